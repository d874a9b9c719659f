/*
 * Adapts a single ComboInterstitialAd to HelperInterstitialDisplay, with no cascade. Preloading
 * attaches a listener and loads, readiness follows onAdLoaded, and showing happens at most once
 * per instance, recording the display on the interval object. The cascade and common-component
 * hooks are empty here.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.combo.ComboInterstitialAd;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.popup.InterfacePopupInterval;

public class HelperComboInterstitialDisplay implements HelperInterstitialDisplay {
	private ComboInterstitialAd 	interstitialAd = null;
	private boolean					ready = false;
	/**
	 * Set after the first show and never cleared, not even by destroy, so later showInterstitial
	 * calls do nothing, even with a new listener.
	 */
	private boolean 				shown = false;
	/**
	 * Read by the ad listener when the ad ends or is skipped; the no-argument showInterstitial
	 * keeps whatever listener was set before.
	 */
	private TaskListener			showListener = null;
	
	private InterfacePopupInterval	managerPopupInterval = null;
	
	public HelperComboInterstitialDisplay(
			ComboInterstitialAd interstitialAd,
			InterfacePopupInterval managerPopupInterval
			){
		this.managerPopupInterval = managerPopupInterval;
		this.interstitialAd = interstitialAd;
	}
	
	@Override
	public void setDefaultAdvertProvider(AdvertProvider advertProvider) {
		// Nothing to do
	}
	
	@Override
	public void preloadInterstitialInCascade() {
		// With null the load outcome is not reported, but ready is still set on load.
		preloadInterstitialInCascade(null);
	}

	@Override
	public void preloadInterstitialInCascade(final TaskListener preloadListener) {
		// The listener is attached before load so the loaded callback cannot be missed. Only
		// onAdLoaded changes state; the outcome goes to the preload listener, and the end of a
		// shown ad to the listener given to showInterstitial.
		interstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdSkipped(Ad ad) {
				if (showListener != null)	showListener.onCancelled();
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				ready = true;
				if (preloadListener != null)	preloadListener.onSucceed(ad);
			}
			
			@Override
			public void onAdFailedToLoad(int error, String message) {
				if (preloadListener != null)	preloadListener.onFailed(message);
			}

			@Override
			public void onAdEnded(Ad ad) {
				if (showListener != null)	showListener.onSucceed(ad);
			}
		});
		interstitialAd.load();
	}
	
	@Override
	public void showInterstitial() {
		if (!shown) {
			// After destroy the ad is null, so nothing is shown and shown keeps its value.
			if (interstitialAd != null) {
				interstitialAd.show();
				// shown is set as soon as show() is called, not when the ad reports that it
				// appeared.
				shown = true;
				if (managerPopupInterval != null)	managerPopupInterval.notifyInterstitialShown();
			}
		}
	}
	
	@Override
	public void showInterstitial(TaskListener listener) {
		showListener = listener;
		showInterstitial();
	}
	
	@Override
	public void destroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		managerPopupInterval = null;
		// Cleared so isReadyToBeDisplayed reports false once the ad is released.
		ready = false;
	}
	
	@Override
	public void alertInterstitialLoadingError() {
		// Nothing to do
	}
	
	@Override
	public void updateInterstitialIfNecessary() {
		// Nothing to do
	}
	
	@Override
	public void alertInterstitialDisplayed() {
		// Nothing to do
	}
	
	@Override
	public void initCommonComponent(AdvertProvider advertProvider) {
		// Nothing to do
	}
	
	@Override
	public void destroyCommonComponent(AdvertProvider advertProvider) {
		// Nothing to do
	}
	
	@Override
	public boolean isReadyToBeDisplayed() {
		return ready;
	}
}
