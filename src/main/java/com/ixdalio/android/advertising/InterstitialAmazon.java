/*
 * Wraps the Amazon interstitial SDK in the setup, load and show contract inherited from
 * InterstitialNone. setupDfpInterstitial must run first: it stores the weak references, registers
 * the app key, creates the ad, and gives the popup manager two Runnables that call
 * loadDfpInterstitial and showDfpInterstitial. Loading installs a listener. On success it tells
 * the popup manager, and on failure it asks the display manager to switch provider. Analytics
 * events are logged along the way, and the interst argument is ignored.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialAmazon extends InterstitialNone {
	
	/**
	 * Passed to AdRegistration.enableTesting on each setup; false asks the SDK for normal ads.
	 */
	private static final boolean TESTING_ENABLED = false;
	
	private InterstitialAd interstitialAd;

	public InterstitialAmazon(String idInterstitial) {
		super(idInterstitial);
	}

	@Override
	public void showDfpInterstitial(Object interst) {
		// Shows only while the activity is not finishing and setup has created the ad; exceptions
		// from showAd are caught and printed so they do not escape the popup Runnable.
		if (!activity.get().isFinishing() && interstitialAd != null) {
			LogC.e("MainActivity", "onShowDfpInterstitial");
			
			try {
				interstitialAd.showAd();
				Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-showing");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs setup first because interstitialAd is dereferenced. Each call replaces the listener,
	 * then starts an asynchronous load. The "loading" event is sent right after the request,
	 * before any callback.
	 */
	public void loadDfpInterstitial(Object interst) {
		LogC.e("MainActivity", "loadAmazonInterstitial: interstitial="+interst);
		
		AdTargetingOptions adOptions = new AdTargetingOptions().enableGeoLocation(true);
		
		interstitialAd.setListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad ad, AdProperties adProperties) {
				LogC.i("MainActivity", "onAdLoaded");
				
				Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-loaded");
				
				LogC.d("MainActivity", "onAdLoaded: calling onInterstitialLoaded");
				popupManager.get().onInterstitialLoaded();
			}
			@Override
			public void onAdFailedToLoad(Ad ad, AdError error) {
				LogC.e("MainActivity", "onAdFailedToLoad: ad="+ad+" error="+error);
				
				String errorStr = "unknown";
				// Turns the SDK error code into a label for logs and analytics; any other code
				// keeps "unknown".
				switch(error.getCode()) {
				case NETWORK_ERROR:
					errorStr = "NETWORK_ERROR";
					break;
				case NETWORK_TIMEOUT:
					errorStr = "NETWORK_TIMEOUT";
					break;
				case NO_FILL:
					errorStr = "NO_FILL";
					break;
				case INTERNAL_ERROR:
					errorStr = "INTERNAL_ERROR";
					break;
				case REQUEST_ERROR:
					errorStr = "REQUEST_ERROR";
					break;
				default:
					break;
				}
				
				// Only NETWORK_ERROR is excluded, so NETWORK_TIMEOUT or NO_FILL still makes the
				// manager move to its next provider.
				if (manager.get() != null) {
					// ne pas afficher l'alerte en cas de problème de réseau, inutile pour l'utilisateur
					if (error.getCode()!=AdError.ErrorCode.NETWORK_ERROR) {
						manager.get().alertInterstitialError();
					}
				}
				
				// logguer quand même les erreurs dues au réseau
				LogC.e("MainActivity", "onAdFailedToLoad: "+errorStr+", "+error.getMessage());
				
				Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-failed", errorStr);
			}
			@Override
			public void onAdExpanded(Ad ad) {
				LogC.i("MainActivity", "onAdExpanded: ad="+ad);
			}
			@Override
			public void onAdDismissed(Ad ad) {
				LogC.i("MainActivity", "onAdDismissed: ad="+ad);
			}
			@Override
			public void onAdCollapsed(Ad ad) {
				LogC.i("MainActivity", "onAdCollapsed: ad="+ad);
			}
		});
		
		interstitialAd.loadAd(adOptions);
		
		Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-loading");
	}

	/**
	 * Releases nothing.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public void setupDfpInterstitial(Activity _activity, PopupManager _popupManager, InterstitialDisplayManagerInterface interstitialDisplayManager) {
		super.setupDfpInterstitial(_activity, _popupManager, interstitialDisplayManager);
		
		AdRegistration.enableTesting(InterstitialAmazon.TESTING_ENABLED);
		// The constructor's id is used as the SDK app key.
		AdRegistration.setAppKey(idInterstitial);
		
		interstitialAd = new InterstitialAd(_activity);
		
		if (_popupManager != null) {
			// The Runnables capture this instance, so the popup manager drives whichever wrapper
			// last ran setup.
			_popupManager.setLoadInterstitial(new Runnable() {
				public void run() {
					LogC.i("MainActivity", "setupAmazonInterstitial.setLoadInterstitial.run");
					
					loadDfpInterstitial(null);
				}
			});
			_popupManager.setShowInterstitial(new Runnable() {
				public void run() {
					LogC.i("MainActivity", "setupAmazonInterstitial.setShowInterstitial.run");
					
					showDfpInterstitial(null);
				}
			});
		}
	}
}
