/*
 * Wraps the Google Mobile Ads interstitial in the same contract, using the id as ad unit. Setup
 * creates the ad and registers load and show Runnables that pass the ad object, which the methods
 * ignore in favour of the field. Each load builds a request, installs a listener and starts
 * loading. On success the listener notifies the popup manager, and on every failure it asks the
 * display manager for another provider. Analytics events track loading, loaded, failed, opened and
 * clicked, and each weak reference is null-checked before use.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialDFPGoogle extends InterstitialNone {

	private InterstitialAd interstitial;

	public InterstitialDFPGoogle(String idInterstitial) {
		super(idInterstitial);
	}

	@Override
	public void showDfpInterstitial(Object interst) {
		try {
			// Any exception from show() is caught and printed; the showing event is sent only if
			// show returned normally and the activity is still reachable.
			interstitial.show();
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
		
		interstitial = new InterstitialAd(_activity);
		interstitial.setAdUnitId(idInterstitial);
		
		if (_popupManager != null) {
			_popupManager.setLoadInterstitial(new Runnable() {
				public void run() {
					loadDfpInterstitial(interstitial);
				}
			});

			_popupManager.setShowInterstitial(new Runnable() {
				public void run() {
					showDfpInterstitial(interstitial);
				}
			});
		}
	}

	public void loadDfpInterstitial(Object interstitialObject) {
		// Devices listed with addTestDevice receive test ads for this request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("A1981A2966CBB80067C3FFE785E45757")
				.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
				.addTestDevice("2674A80E1847B3686ED98036191BE1AC")
				.addTestDevice("87055F4623C4340FDA41D0C59EC849C8")
				.build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (activity.get() != null) {
					Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loaded");
				}
				
				if (popupManager.get() != null) {
					popupManager.get().onInterstitialLoaded();
				}
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				LogC.e("FlashLight", "onAdFailedToLoad: errorCode="+errorCode);
				
				// The switch only logs a label; analytics receives the raw number, e.g. "3".
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_NO_FILL");
					break;
				default:
					LogC.e("FlashLight", "onAdFailedToLoad: unknown error " + errorCode);
					break;
				}
				
				if (activity.get() != null) {
					Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-failed", String.valueOf(errorCode));
				}
				
				// Unlike the Amazon and Facebook wrappers, network errors also trigger a provider
				// switch here.
				if (manager.get() != null) {
					manager.get().alertInterstitialError();
				}
			}
			
			@Override
			public void onAdOpened() {
				LogC.i("FlashLight", "onAdOpened");
				
				if (activity.get() != null) {
					// "shown" comes from the SDK callback, separate from "showing" sent by
					// showDfpInterstitial.
					Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-shown");
				}
			}
			
			@Override
			public void onAdClosed() {
				LogC.i("FlashLight", "onAdClosed");
			}
			
			@Override
			public void onAdLeftApplication() {
				LogC.i("FlashLight", "onAdLeftApplication");
				
				if (activity.get() != null) {
					Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-clicked");
				}
			}
		});

		// The listener is installed before loadAd so this request's callbacks reach it.
		interstitial.loadAd(adRequest);

		if (activity.get() != null) {
			Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loading");
		}
	}

	/**
	 * Releases nothing.
	 */
	@Override
	public void destroy() {
	}
}
