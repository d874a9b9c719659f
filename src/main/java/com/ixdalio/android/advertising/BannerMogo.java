/*
 * Shows a banner page in a WebView appended to the given layout, full width and 50 dp high. The
 * page is loaded with the device language and the app version code as query parameters. Links with
 * the mogo:extlink: prefix open outside the app. Lifecycle calls do nothing, and failures are
 * never reported to the manager.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixdalio.android.util.AppUtil;

import java.util.Locale;

public class BannerMogo extends BannerNone {

	public BannerMogo(String idBanner) {
		super(idBanner);
	}

	public void setupBanner(Activity activityArg, LinearLayout ln,
			BannerDisplayManagerInterface manager) {
		super.setupBanner(activityArg, ln, manager);

		// A new WebView is created and appended on every setup call. It depends on the activity
		// set by super.setupBanner.
		WebView wv = new WebView(activity.get());
		wv.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams layoutParamsWV = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * activityArg .getResources().getDisplayMetrics().density));
		wv.setLayoutParams(layoutParamsWV);

		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView viewx,
					String url) {
				// The prefix is stripped and the rest is opened as an ACTION_VIEW intent in a new
				// task. Returning true for every URL keeps the WebView from navigating by itself.
				if (url.startsWith("mogo:extlink:")) {
					String nurl = url.substring("mogo:extlink:".length());
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData(Uri.parse(nurl));
					activity.get().startActivity(i);
				}
				return true;
			}

			public void onPageFinished(WebView viewx, String url) {
				wv.setVisibility(View.VISIBLE);
			}

		});
		ln.addView(wv);
		String lang = Locale.getDefault().toString();
		// Locale strings such as fr_FR are cut to their two-letter language, fr.
		if (lang.length() > 2)
			lang = lang.substring(0, 2);
		if (lang.equals(""))
			lang = "en";

		wv.loadUrl("https://www.banners.example/webapps/webapps_ads.php?prod_id=55&sub_prod=1&plateform=2&"
				+ "lang="
				+ lang
				+ "&version="
				+ AppUtil.getVersionCode(activityArg));
	}

	public void resumeBanner() {
	}

	public void pauseBanner() {
	}

	public void onDestroy() {
	}

	public int getHeightAdView() {
		return 60; // Fixed height
	}
}
