/*
 * Wraps a DFP publisher interstitial behind the generic InterstitialAd interface. load builds a
 * fresh SDK object, attaches callbacks that forward to the shared listener and record analytics
 * events, then sends a request built by Google.getPublisherAdRequest. show has an effect only
 * after the SDK reports the ad loaded. Closing the ad is reported to the listener as the end of
 * the ad.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

public class DfpInterstitialAd extends InterstitialAd {

	/**
	 * Null until load and again after destroy; show checks it, so calls outside that window do
	 * nothing.
	 */
	private PublisherInterstitialAd interstitial = null;
	private Location location;
	private String adUnitId;
	
	public DfpInterstitialAd (Context context, String adUnitId, Location location) {
		super (context);
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.new: adUnitId="+adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
	}

	@Override
	public void load() {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.load");
		// Each load creates a new SDK object with the unit id, and show and destroy act only on
		// the newest one.
		interstitial = new PublisherInterstitialAd(context);
		interstitial.setAdUnitId (adUnitId);
		
		PublisherAdRequest adRequest = Google.getPublisherAdRequest (location);
		  
		// The listener is attached before loadAd so the load result is delivered to it.
		interstitial.setAdListener (new AdListener() {
		    public void onAdLoaded() {
		    	if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.load.onAdLoaded: listener="+listener);
				Analytics.getInstance(context).onEvent("dfp-interstitial-loaded");
		    	if (listener != null) {
					listener.onAdLoaded (DfpInterstitialAd.this);
				}
		    }
		    
		    @Override
			public void onAdFailedToLoad(int errorCode) {
		    	if (AdFactory.LOG) Log.e ("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode="+errorCode);
		    	// Unlike the other events, the failure event carries the raw error code as a
		    	// second value, while the listener gets the code plus the text from
		    	// Google.getAdmobErrorMessage.
		    	Analytics.getInstance(context).onEvent("dfp-interstitial-failed", String.valueOf(errorCode));
		    	String error = Google.getAdmobErrorMessage (errorCode);
		    	if (AdFactory.LOG) Log.e ("IDMOBILE", "DfpInterstitialAd.load.onAdFailedToLoad: errorCode="+errorCode+" message="+error);
		    	if (listener != null) {
					listener.onAdFailedToLoad(errorCode, error);
				}
			}

			public void onAdOpened() {
				if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.load.onAdOpened");
				Analytics.getInstance(context).onEvent("dfp-interstitial-shown");
			}

			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.load.onAdClosed");
				// The listener hears a close as onAdEnded; opening and clicks go only to
				// analytics.
				if (listener != null) {
					listener.onAdEnded(DfpInterstitialAd.this);
				}
			}

			@Override
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.load.onAdLeftApplication");
				Analytics.getInstance(context).onEvent("dfp-interstitial-clicked");
			}

		});
		
		interstitial.loadAd (adRequest);
		Analytics.getInstance(context).onEvent("dfp-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.show: interstitial="+interstitial+" isLoaded="+(interstitial != null && interstitial.isLoaded()));
		// If the ad has not loaded yet, show does nothing beyond the debug log, so callers should
		// wait for onAdLoaded.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			Analytics.getInstance(context).onEvent("dfp-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpInterstitialAd.destroy");
		// Only the reference is cleared; after this, show is a no-op until load runs again.
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}
}
