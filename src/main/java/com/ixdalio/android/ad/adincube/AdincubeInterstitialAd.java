/*
 * Drives AdinCube's single, SDK-wide interstitial. load() resets the loaded flag, marks this
 * instance as the owner of the global event listener, and installs a new listener. That listener
 * forwards caching, errors and closing to the inherited listener and counts every event in
 * analytics. show() displays the ad only when the SDK reports one ready for the activity;
 * otherwise it records a not-ready event. destroy clears the SDK listener only if this instance
 * registered it last, so destroying an older instance leaves a newer one's callbacks in place.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.util.Log;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeInterstitialEventListener;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeInterstitialAd extends InterstitialAd {

	private final static String TAG = "IDMOBILE";
	private final static boolean LOG = AdFactory.LOG;

	// params
	private Activity activity = null;
	private String adincubeAppKey = null;
	
	private boolean loaded = false;

	/**
	 * This is static because the SDK holds one interstitial listener for the whole process; it
	 * records which instance installed it.
	 */
	private static AdincubeInterstitialAd registered = null;
	
	public AdincubeInterstitialAd(Activity activity, String key) {
		super(activity);
		this.activity = activity;
		
		adincubeAppKey = key;
		Adincube.initAdincube(adincubeAppKey);
	}
	
	@Override
	public void load() {
		if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load");
		loaded = false;
		registered = this;

		// init is called on every load with the activity held by this instance.
		AdinCube.Interstitial.init(activity);

		AdinCube.Interstitial.setEventListener(new AdinCubeInterstitialEventListener(){

			@Override
			public void onAdCached() {
				if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load.onAdCached");
				Analytics.getInstance(context).onEvent("adincube-interstitial-loaded");
				// onAdCached can fire more than once. loaded is cleared on each load(), so only the
				// first cached ad of each load reaches onAdLoaded.
				if (!loaded) {
					loaded = true;
					if (listener != null) {
						listener.onAdLoaded(AdincubeInterstitialAd.this);
					}
				}
			}

			@Override
			public void onAdShown() {
				if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load.onAdShown");
				Analytics.getInstance(context).onEvent("adincube-interstitial-shown");
			}

			// Any SDK error is reported to the listener as a load failure with code 0, whatever
			// stage it came from.
			@Override
			public void onError(String s) {
				if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load.onError: " + s);
				Analytics.getInstance(context).onEvent("adincube-interstitial-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}	

			@Override
			public void onAdClicked() {
				if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load.onAdClicked");
				Analytics.getInstance(context).onEvent("adincube-interstitial-clicked");
				
			}

			// Closing the ad is reported as "skipped", both to analytics and to the listener.
			@Override
			public void onAdHidden() {
				if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.load.onAdHidden");
				Analytics.getInstance(context).onEvent("adincube-interstitial-skipped");
				if (listener != null) {
					listener.onAdSkipped(AdincubeInterstitialAd.this);
				}
			}
        });

		Analytics.getInstance(context).onEvent("adincube-interstitial-loading");
	}

	@Override
	public void show() {
    	if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.show");
    	// When no ad is ready, the listener gets no callback from show; only the analytics event
    	// records it.
    	if (AdinCube.Interstitial.isReady(activity)) {
    		if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.show: showing");
    		Analytics.getInstance(context).onEvent("adincube-interstitial-showing");
    		AdinCube.Interstitial.show(activity);
    	} else {
    		if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.show: not ready");
    		Analytics.getInstance(context).onEvent("adincube-interstitial-failed-notready");
    	}
	}

	@Override
	public void destroy() {
		if (LOG) Log.i(TAG, "AdincubeInsterstitialAd.destroy");
		// Comparing against the static owner keeps an older instance from removing the listener a
		// newer load installed.
		if (registered == this) {
			AdinCube.Interstitial.setEventListener(null);
			registered = null;
		}
		activity = null;
		adincubeAppKey = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

}
