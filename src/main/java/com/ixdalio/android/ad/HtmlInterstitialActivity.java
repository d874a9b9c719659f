/*
 * Shows an HTML string full-screen, with no title bar, in a transparent WebView centered in a
 * RelativeLayout. On a first launch the HTML and the "refresh" and "scale" strings come from the
 * launching Intent. On re-creation they come from the saved Bundle, which onSaveInstanceState
 * fills under the same keys, so a re-created instance renders the same content. The WebView is
 * paused, resumed and destroyed along with the activity.
 */
package com.ixdalio.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class HtmlInterstitialActivity extends Activity {

	private String htmlString = null;
	private String refresh = null;
	private String scale = null;
	
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView at the end of onCreate, because the framework
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The attributes object is changed in place and then passed back on the next line, so the
		// window applies the fullscreen flag.
		getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(getWindow().getAttributes());

		// A null Bundle marks a fresh launch; if there is also no Intent, all three strings stay
		// null.
		if (savedInstanceState == null) {
			if (AdFactory.LOG) Log.e("IDMOBILE", "HtmlInterstitialActivity.onCreate: new instance");
			// new instance
			Intent intent = getIntent();
			if (intent != null) {
				htmlString = intent.getStringExtra("htmlstring");
				refresh = intent.getStringExtra("refresh");
				scale = intent.getStringExtra("scale");
			}
		} else {
			if (AdFactory.LOG) Log.e("IDMOBILE", "HtmlInterstitialActivity.onCreate: re-creation");
			// re-creation
			htmlString = savedInstanceState.getString("htmlstring");
			refresh = savedInstanceState.getString("refresh");
			scale = savedInstanceState.getString("scale");
		}
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// WRAP_CONTENT with CENTER_IN_PARENT keeps a small page centered, and the transparent
		// background lets the layout show around it.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (AdFactory.LOG) Log.d("IDMOBILE", "HtmlInterstitialActivity.onCreate: htmlString=" + htmlString);

		webview = new WebView(this);
		webview.setLayoutParams(params);
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// loadDataWithBaseURL takes the HTML as-is in UTF-8, whereas loadData would need the
		// content encoded first.
		webview.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

		layout.addView(webview);
		
		setContentView(layout);
	}

	@Override
	protected void onPause() {
		// Forwarding pause and resume lets the WebView suspend and restart its own work together
		// with the activity.
		if (webview != null) {
			webview.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webview != null) {
			webview.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Each activity instance builds its own WebView, so it is released whenever this instance
		// is destroyed, including when the system re-creates the activity.
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (AdFactory.LOG) Log.d("IDMOBILE", "HtmlInterstitialActivity.onSaveInstanceState: htmlString=" + htmlString);
		outState.putString("htmlstring", htmlString);
		outState.putString("refresh", refresh);
		outState.putString("scale", scale);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    // This runs after onCreate with the same Bundle, so it reassigns the values onCreate
	    // already read.
	    htmlString = savedInstanceState.getString("htmlstring");
	    refresh = savedInstanceState.getString("refresh");
	    scale = savedInstanceState.getString("scale");
	    if (AdFactory.LOG) Log.d("IDMOBILE", "HtmlInterstitialActivity.onRestoreInstanceState: htmlString=" + htmlString);
	}
	
}
