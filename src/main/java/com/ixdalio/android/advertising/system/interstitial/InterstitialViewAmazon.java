/*
 * Adapts the Amazon interstitial SDK to AbstractInterstitial. setupInterstitialSpecific registers
 * the app key, builds the ad on the stored activity and starts a load with geolocation targeting.
 * Each listener callback logs an analytics event, and load, failure and shown are also forwarded
 * to the base class. showInterstitialSpecific and isReadyToBeDisplayedSpecific dereference
 * interstitialAd, so setup must run before either.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

/**
 * Amazon interstitial
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String amazonAppKey : Amazon application key</li>
 * </ul>
 * 
 */
class InterstitialViewAmazon extends AbstractInterstitial {

	private String amazonAppKey;
	private InterstitialAd interstitialAd;
	/**
	 * InterstitialAd is built on this Activity, not on the context passed to super.
	 */
	private Activity activity;

	public InterstitialViewAmazon(Context ctxt, String amazonAppKey, Activity activity) {
		super(ctxt);
		this.amazonAppKey = amazonAppKey;
		this.activity = activity;
	}

	@Override
	protected void showInterstitialSpecific() {
		// Uses the same test as isReadyToBeDisplayedSpecific, so a call while not ready or already
		// showing does nothing.
		if (!interstitialAd.isShowing() && interstitialAd.isReady()) {
			interstitialAd.showAd();
		}
	}

	@Override
	protected void setupInterstitialSpecific() {

		AdRegistration.enableTesting(true);
		// The key is set process-wide through the static AdRegistration before the ad is created.
		AdRegistration.setAppKey(amazonAppKey);

		interstitialAd = new InterstitialAd(activity);
		AdTargetingOptions opt = new AdTargetingOptions().enableGeoLocation(true);
		interstitialAd.setListener(new AdListener() {

			@Override
			public void onAdLoaded(Ad ad, AdProperties properties) {
				Analytics.getInstance(context).onEvent("amazon-interstitial-loaded");
				onInterstitialLoaded();
			}

			@Override
			public void onAdFailedToLoad(Ad ad, AdError error) {
				Analytics.getInstance(context).onEvent("amazon-interstitial-failed");
				// NETWORK_ERROR yields false. Every other error code yields true.
				boolean validFailed = !error.getCode().equals(AdError.ErrorCode.NETWORK_ERROR);
				onInterstitialFailedToLoad(validFailed);
			}

			@Override
			public void onAdExpanded(Ad ad) {
				// Expansion is what counts as the ad being shown.
				Analytics.getInstance(context).onEvent("amazon-interstitial-shown");
				onInterstitialShown();
			}

			// Dismiss and collapse are only logged, not forwarded to the base class.
			@Override
			public void onAdDismissed(Ad ad) {
				Analytics.getInstance(context).onEvent("amazon-interstitial-dismissed");
			}

			@Override
			public void onAdCollapsed(Ad ad) {
				Analytics.getInstance(context).onEvent("amazon-interstitial-collapsed");
			}
		});

		interstitialAd.loadAd(opt);
	}

	/**
	 * interstitialAd is kept and nothing is released.
	 */
	@Override
	protected void destroySpecific() {
		// no specific destroy
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		return !interstitialAd.isShowing() && interstitialAd.isReady();
	}
}
