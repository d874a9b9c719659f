/*
 * Shows a Facebook Audience Network banner as the first child of the given layout, sized by
 * physical screen height, and reports load, click and failure events to analytics. setupBanner
 * stores the activity and manager through the superclass, registers test devices, creates the view
 * once, then sets a listener and loads. A non-network error makes the manager replace this banner
 * with the next provider's. Pause and resume do nothing.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.LogC;

import java.lang.ref.WeakReference;

public class BannerFacebook extends BannerNone {

	private WeakReference<AdView> adViewFB;

	public BannerFacebook(String idBanner) {
		super(idBanner);
	}

	@Override
	public void setupBanner(Activity activityArg,
			final LinearLayout rootView, BannerDisplayManagerInterface displayManager) {
		super.setupBanner(activityArg, rootView, displayManager);
		// Registered on every setup call; these IDs receive test ads.
		AdSettings.addTestDevice("469595a13f180089364e5474a18c4376");
		AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
		AdSettings.addTestDevice("78f9f741091954586997eccbe8b29024");
		AdSettings.addTestDevice("035ce1f351d6a50d7aa0038329d5d19b");
		AdSettings.addTestDevice("63d108e93c55a936c1591f22edc9cd62");
		if (adViewFB == null && activity.get() != null) {
			DisplayMetrics displayMetrics =
					activityArg.getResources().getDisplayMetrics();

			LogC.d("Banners", "metrics.ydpi=" + Float.toString(displayMetrics.ydpi) + ". metrics.heightPixels=" + Float.toString(displayMetrics.heightPixels));
			// Screen height in inches picks the size. 1920 px at 400 ydpi is 4.8, so the 50-high
			// banner; 2560 px at 300 ydpi is about 8.5, so the 90-high one.
			AdSize adSize = displayMetrics.heightPixels / displayMetrics.ydpi > 8 ?
					AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
			adViewFB = new WeakReference<AdView>(new AdView(this.activity.get(), idBanner, adSize));

			// Index 0 places the ad above the layout's existing children.
			rootView.addView(adViewFB.get(), 0);
		}

		// Runs on every call, replacing any earlier listener before reloading.
		if (adViewFB.get() != null) {
			adViewFB.get().setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad,
						AdError adError) {
					String message = "constructViewBanner.onAdFailedToLoad: errorCode="
							+ adError.getErrorCode()
							+ ",message="
							+ adError.getErrorMessage();
					LogC.e("UIBuilder", message);


					// The "FB" prefix separates these failure codes from the Google ones sent
					// under the same event name.
					if (activity != null
							&& activity.get() != null)
						Analytics.getInstance(activity.get()).onEvent("adx-banner-failed", "FB"+String.valueOf(adError.getErrorCode()));

					// a network error (1000) does not switch to the next provider
					if(manager !=null && manager.get() != null && adError.getErrorCode() != AdError.NETWORK_ERROR_CODE)
						manager.get().alertBannerError();

				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLoaded");
					if (activity != null && activity.get() != null )
						Analytics.getInstance(activity.get()).onEvent("adx-banner-loaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLeftApplication");

					if (activity != null && activity.get() != null )
						Analytics.getInstance(activity.get()).onEvent("adx-banner-clicked");

				}

			});

			// Lancer la requete
			adViewFB.get().loadAd();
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
		if (adViewFB != null && adViewFB.get() != null) {
			// The view is destroyed only while it is still attached; the reference itself is kept.
			if (adViewFB.get().getParent() != null) {
				((ViewGroup) adViewFB.get().getParent())
						.removeView(adViewFB.get());
				adViewFB.get().destroy();
			}
		}
	}

	/**
	 * Returns the measured view height, which is 0 before layout.
	 */
	@Override
	public int getHeightAdView() {
		if (adViewFB != null && adViewFB.get() != null) {
			return adViewFB.get().getHeight();
		}
		return 0;
	}

}
