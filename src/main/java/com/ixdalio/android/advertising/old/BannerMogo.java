/*
 * Shows a banner by loading an ad page into a 50 dp tall WebView appended to the layout, passing
 * the device language and app version code as query parameters. Links the page marks with the
 * external-link prefix open in another app, and all other navigation is blocked. If the activity
 * is gone, the manager is asked to move on to the next provider.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixdalio.android.util.AppUtil;

import java.util.Locale;

public class BannerMogo extends BannerNone {

	private WebView webView;

	public BannerMogo(String idBanner) {
		super(idBanner);
	}

	@Override
	public void setupBanner(Activity activityArg,
			LinearLayout rootView, BannerDisplayManagerInterface displayManager) {
		super.setupBanner(activityArg, rootView, displayManager);

		if(activity.get() != null) {
			final WebView wv = new WebView(activity.get());
			webView = wv;
			wv.setBackgroundColor(Color.BLACK);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (50 * activityArg.getResources()
							.getDisplayMetrics().density));
			wv.setLayoutParams(layoutParams);
			wv.setWebViewClient(new WebViewClient() {
				// Returning true for every URL keeps the WebView on the first page. The text after
				// the prefix is parsed as a URI and opened with ACTION_VIEW.
				@Override
				public boolean shouldOverrideUrlLoading(WebView appwv, String url) {
					if (url.contains("mogo:extlink:")) {
						String nurl = url.substring("mogo:extlink:".length());
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(nurl));
						activity.get().startActivity(i);
					}
					return (true);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					wv.setVisibility(View.VISIBLE);
				}
			});

			rootView.addView(wv);
			String locale = Locale.getDefault().toString();
			// For example, "fr_FR" becomes "fr", and an empty locale becomes "en".
			if (locale.length() > 2)
				locale = locale.substring(0, 2);
			if (locale.equals(""))
				locale = "en";

			wv.loadUrl("http://www.ads.example/webapps/"
					+ "webapps_ads.php?" + "prod_id=55&"
					+ "sub_prod=1&" + "plateform=2&" + "lang="
					+ locale + "&" + "version="
					+ AppUtil.getVersionCode(activityArg));
		}
		else if(manager.get() != null) {
			manager.get().alertBannerError();
		}
	}

	@Override
	public void resumeBanner() {
		//Do nothing
	}

	@Override
	public void pauseBanner() {
		//Do nothing
	}

	@Override
	public void onDestroy() {
		// Detaches and destroys the WebView, then clears the field so that a repeat call does
		// nothing.
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public int getHeightAdView() {
		// A fixed value, not measured from the WebView.
		return 60;
	}

}
