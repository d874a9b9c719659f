/*
 * Wraps the Facebook Audience Network interstitial in the same contract. Setup creates the ad from
 * the id, registers a test device and hands load and show Runnables to the popup manager. Loading
 * installs a listener, then calls loadAd. On success it notifies the popup manager. On error it
 * sends analytics with an "FB" prefix and asks the display manager to switch provider unless the
 * error is a network error. Event names match the DFP wrapper's, so the two differ only by that
 * prefix.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialFacebook extends InterstitialNone {

	private InterstitialAd interstitialAd;

	public InterstitialFacebook(String idInterstitial) {
		super(idInterstitial);
	}

	@Override
	public void showDfpInterstitial(Object interst) {
		try {
			interstitialAd.show();
			if (activity.get() != null) {
				Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-showing");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setupDfpInterstitial(Activity _activity,
			PopupManager _popupManager, InterstitialDisplayManagerInterface interstitialDisplayManagerInterface) {
		super.setupDfpInterstitial(_activity, _popupManager, interstitialDisplayManagerInterface);
		interstitialAd = new InterstitialAd(_activity, idInterstitial);
		// Runs on every setup, so the device is registered again each time a wrapper is built.
		AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
		if (_popupManager != null) {
			_popupManager.setLoadInterstitial(new Runnable() {
				public void run() {
					loadDfpInterstitial(interstitialAd);
				}
			});

			_popupManager.setShowInterstitial(new Runnable() {
				public void run() {
					showDfpInterstitial(interstitialAd);
				}
			});
		}
	}

	public void loadDfpInterstitial(Object interstitialObject) {
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
				String errorCodeStr = "unknown";
				// With only a default branch, every code becomes "unknown error code
				// N,message=...".
				switch (error.getErrorCode()) {
				default:
					errorCodeStr = "unknown error code " + error.getErrorCode()+",message="+error.getErrorMessage();
					break;
				}

				LogC.e("FlashLight", "onAdFailedToLoad: " + errorCodeStr);

				if (activity.get() != null) {
					// For example, error code 1000 is reported as "FB1000".
					Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-failed", "FB" + String.valueOf(error.getErrorCode()));
				}

				// A connectivity error keeps this provider; every other error makes the manager
				// move on.
				if (manager.get() != null) {
					//Code d'erreur Facebook pour un problème de connexion
					if(error.getErrorCode()!=AdError.NETWORK_ERROR_CODE) {
						manager.get().alertInterstitialError();
					}
				}

			}

			@Override
			public void onAdLoaded(Ad ad) {
				Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loaded");
				if (popupManager.get()!=null) popupManager.get().onInterstitialLoaded();
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		interstitialAd.loadAd();
	}

	@Override
	public void destroy() {
		// Frees the SDK ad if setup created one; the display manager calls destroy before
		// replacing its wrapper.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
	}
}
