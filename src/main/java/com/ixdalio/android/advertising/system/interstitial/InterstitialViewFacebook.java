/*
 * Adapts the Facebook interstitial to AbstractInterstitial. setupInterstitialSpecific creates the
 * ad, registers test devices, attaches a listener and loads. Each listener callback except
 * dismissal logs an analytics event, and load, failure and display are also forwarded to the base
 * class. The showing flag gates both showing and readiness, and destroySpecific destroys the ad.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.analytics.Analytics;

/**
 * Facebook interstitial
 * 
 * <b>Supported parameters</b>
 * <ul>
 * <li>String idFacebook : Facebook placement id</li>
 * </ul>
 * 
 */
class InterstitialViewFacebook extends AbstractInterstitial {

	/**
	 * Set true on the first show and never reset, so each instance shows at most one ad and
	 * reports not ready afterwards.
	 */
	boolean showing = false;
	private String idFacebook;
	private InterstitialAd interstitialAd;

	public InterstitialViewFacebook(Context ctxt, String idFacebook) {
		super(ctxt);
		this.idFacebook = idFacebook;
	}

	@Override
	protected void showInterstitialSpecific() {
		// Show the interstitial
		if (interstitialAd.isAdLoaded() && !showing) {
			// The flag is set before show(), so a repeated call cannot show the ad again.
			showing = true;
			interstitialAd.show();
		}
	}

	@Override
	protected void setupInterstitialSpecific() {
		interstitialAd = new InterstitialAd(context, idFacebook);

		// Registered through the static AdSettings, so they apply to every Facebook ad in the
		// process.
		AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
		AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");

		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				Analytics.getInstance(context).onEvent("facebook-interstitial-loaded");
				onInterstitialLoaded();
			}

			@Override
			public void onAdClicked(Ad ad) {
				Analytics.getInstance(context).onEvent("facebook-interstitial-clicked");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Analytics.getInstance(context).onEvent("facebook-interstitial-failed");
				// error code 1000 (network error) is not a valid failure
				boolean validFailed = (adError.getErrorCode() != AdError.NETWORK_ERROR_CODE);
				// Only NETWORK_ERROR_CODE gives false.
				onInterstitialFailedToLoad(validFailed);
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				Analytics.getInstance(context).onEvent("facebook-interstitial-shown");
				onInterstitialShown();
			}

			// Dismissal is neither logged nor forwarded.
			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

		});

		interstitialAd.loadAd();
	}

	@Override
	protected void destroySpecific() {
		// interstitialAd is dereferenced without a check, so setup must have run.
		interstitialAd.destroy();
	}

	@Override
	protected boolean isReadyToBeDisplayedSpecific() {
		// ready when loaded and not already shown
		return interstitialAd.isAdLoaded() && !showing;
	}
}
