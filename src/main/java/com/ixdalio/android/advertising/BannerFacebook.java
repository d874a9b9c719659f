/*
 * Shows a banner from the Facebook ads SDK inside a given LinearLayout. setupBanner stores the
 * activity and manager through BannerNone, registers test devices, creates the view once with a
 * height picked from the screen's physical height, then attaches a listener and loads an ad. Load
 * errors other than a network error call the manager's alertBannerError so the next provider is
 * tried. Load and click events go to Analytics.
 */
package com.ixdalio.android.advertising;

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
	/**
	 * Set once by setupBanner and not cleared by onDestroy, so later setup calls reuse the same
	 * reference.
	 */
	private WeakReference<AdView> adViewFB;
	public BannerFacebook(String idBanner) {
		super(idBanner);
	}
	public void setupBanner(Activity activityArg, LinearLayout ln,
			BannerDisplayManagerInterface manager) {
		// Must run first, because the activity and manager fields read below and in the listener
		// are set here.
		super.setupBanner(activityArg, ln, manager);

		// Set Facebook test devices
		AdSettings.addTestDevice("469595a13f180089364e5474a18c4376");
		AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
		if (adViewFB == null) {
			if (activity.get() != null) {
				DisplayMetrics metrics = activityArg.getResources()
						.getDisplayMetrics();

				LogC.d("Banners",
						"metrics.ydpi=" + Float.toString(metrics.ydpi)
								+ ". metrics.heightPixels="
								+ Float.toString(metrics.heightPixels));
				AdSize size = null;
				// heightPixels / ydpi is the screen height in inches. For example, 1920 px at 420
				// dpi is about 4.6, which gives the 50 dp banner; only screens taller than 8
				// inches get 90 dp.
				if (metrics.heightPixels / metrics.ydpi > 8) {
					// very big device
					size = AdSize.BANNER_HEIGHT_90;
				} else {
					size = AdSize.BANNER_HEIGHT_50;
				}
				adViewFB = new WeakReference<AdView>(new AdView(
						activity.get(), idBanner, size));
				// Index 0 puts the banner before the layout's other children.
				ln.addView(adViewFB.get(), 0);
			}
		}
		
		if (adViewFB != null && adViewFB.get()!=null) {
			adViewFB.get().setAdListener(new AdListener() {
				@Override
				public void onError(Ad arg0, AdError error) {

					String s = "constructViewBanner.onAdFailedToLoad: errorCode="
							+ error.getErrorCode()
							+ ",message="
							+ error.getErrorMessage();
					LogC.e("UIBuilder", s);
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-failed", "FB" + String.valueOf(error.getErrorCode()));
					}
					if (BannerFacebook.this.manager != null && BannerFacebook.this.manager.get() != null) {
						if (error.getErrorCode() != AdError.NETWORK_ERROR_CODE) { // No switch to the next provider on a network error
							BannerFacebook.this.manager.get().alertBannerError();
						}
					}
				}

				@Override 
				public void onAdLoaded(Ad arg0) {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLoaded");
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-loaded");
					}
				}

				@Override
				public void onAdClicked(Ad arg0) {
					LogC.i("UIBuilder", "setupDfpBanner.onAdLeftApplication");
					if (activity!=null && activity.get()!=null) {
						Analytics.getInstance(activity.get()).onEvent("adx-banner-clicked");
					}
				}
			});
			// Initiate a generic request to load it with an ad
			adViewFB.get().loadAd();
		}
	}

	/**
	 * Resume and pause are not forwarded to the view.
	 */
	public void resumeBanner() {
	}

	public void pauseBanner() {
	}

	/**
	 * The view is destroyed only while it still has a parent.
	 */
	public void onDestroy() {
		if (adViewFB != null && adViewFB.get() != null) {
			if (adViewFB.get().getParent() != null) {
				((ViewGroup) adViewFB.get().getParent())
						.removeView(adViewFB.get());
				adViewFB.get().destroy();
			}
		}
	}

	/**
	 * Returns 0 if the view was never created or has been collected.
	 */
	public int getHeightAdView() {
		if (adViewFB != null && adViewFB.get() != null) {
			return adViewFB.get().getHeight();
		} else {
			return 0;
		}
	}
}
