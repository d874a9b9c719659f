/*
 * Wraps a Facebook banner view. setupSpecific builds the view, choosing its height from the
 * physical screen height, attaches a listener and starts a load. The listener reports success, or
 * any non-network failure, back to the manager. destroyBannerSpecific detaches the view from any
 * parent and then destroys it.
 */
package com.ixdalio.android.advertising.system.banner;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Facebook banner
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idFacebook : Facebook placement id</li>
 * </ul>
 * 
 */
public class BannerViewFacebook extends AbstractBanner {

	/**
	 * Content description identifying this banner view.
	 */
	public static String CONTENT_DESCRIPTION = "FacebookBanner";

	/**
	 * Set in setupSpecific. While it is null, getHeightAdView returns 0 and destroyBannerSpecific
	 * does nothing.
	 */
	AdView adViewFB;
	String idFacebook;
	AdListener adListener;

	public BannerViewFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}

	/**
	 * The manager shows the view once loaded.
	 */
	@Override
	protected void setupSpecific() {
		adViewFB = getAdView();
		adListener = getAdListener();
		adViewFB.setAdListener(adListener);
		adViewFB.loadAd();
	}

	@Override
	public void resumeBanner() {
	}

	@Override
	public void pauseBanner() {
	}

	@Override
	protected void destroyBannerSpecific() {
		if (adViewFB != null) {
			if (adViewFB.getParent() != null) {
				((ViewGroup) adViewFB.getParent()).removeView(adViewFB);
			}
			adViewFB.destroy();
		}
	}

	@Override
	public int getHeightAdView() {
		if (adViewFB != null) {
			return adViewFB.getHeight();
		} else {
			return 0;
		}
	}

	AdView getAdView() {
		DisplayMetrics dMetrics = bannerDisplayManager.getContext().getResources().getDisplayMetrics();

		// heightPixels / ydpi gives the screen height in inches. A 1920 px screen at 480 dpi is 4
		// inches and gets BANNER_HEIGHT_50. A 2560 px screen at 300 dpi is about 8.5 inches and
		// gets BANNER_HEIGHT_90.
		AdView adView = new AdView(bannerDisplayManager.getContext(), this.idFacebook, (dMetrics.heightPixels / dMetrics.ydpi > 8f) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
		adView.setContentDescription(CONTENT_DESCRIPTION);

		// Test devices are registered globally through the static AdSettings, and again each time
		// a view is built.
		AdSettings.addTestDevice("469595a13f180089364e5474a18c4376");
		AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
		AdSettings.addTestDevice("78f9f741091954586997eccbe8b29024");
		AdSettings.addTestDevice("035ce1f351d6a50d7aa0038329d5d19b");
		AdSettings.addTestDevice("63d108e93c55a936c1591f22edc9cd62");

		return adView;
	}

	/**
	 * The listener reports through bannerDisplayManager. Clicks are ignored.
	 */
	AdListener getAdListener() {

		return new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// error code 1000 (network error) is not reported
				if (adError.getErrorCode() != AdError.NETWORK_ERROR_CODE) {
					// Only errors whose code differs from NETWORK_ERROR_CODE reach the manager.
					bannerDisplayManager.onBannerErrorLoading();
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Passes the adViewFB field rather than the ad argument, so it uses whatever view
				// the field holds when the callback fires.
				alertManagerBannerLoaded(adViewFB);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		};
	}
}
