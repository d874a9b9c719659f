/*
 * Shows an AdMob banner of a named standard size, centred horizontally in its container. The
 * constructor fixes the size and ad unit id on the SDK view and attaches callbacks, but the
 * network request is sent only when load is called. Callbacks forward load results to the shared
 * listener and record analytics events that carry the banner size or error label. destroy detaches
 * and releases the SDK view and nulls the field, after which resume and pause do nothing.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.Locale;

public class GoogleBannerAdView extends BannerAdView {
	
	/**
	 * Null after destroy; the callbacks and lifecycle methods check it.
	 */
	private AdView adView;
	private String adUnitId;
	private Location location;
	
	public GoogleBannerAdView (Context context, String adUnitId, String size, Location location) {
		super (context);
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".new: adUnitId="+adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
		init(size);
	}
	
	@Override
	public String getAdId() {
		return adUnitId;
	}
	
	private void init (String size) {
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".init: size="+size);
		setGravity (Gravity.CENTER_HORIZONTAL);
		
		adView = new AdView (getContext ());
		adView.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Unknown size names become BANNER inside Google.parse, so construction goes ahead with a
		// bad name.
		AdSize adSize = Google.parse (size);
		if (AdFactory.LOG) Log.i("IDMOBILE", this+".init: adSize="+adSize);
		adView.setAdSize (adSize);
		// Size and unit id are both set here, before load can send a request.
		adView.setAdUnitId (adUnitId);
		addView (adView);
		
		if (AdFactory.LOG) Log.d ("IDMOBILE", this+".init: size="+adSize+" adId="+adUnitId);
		
		adView.setAdListener (new AdListener () {
			@Override
			public void onAdLoaded () {
				if (AdFactory.LOG) Log.i ("IDMOBILE", GoogleBannerAdView.this+".onAdLoaded");
				// A load that completes after destroy finds adView null; it records only a generic
				// event and does not call the listener.
				if (adView == null) {
					Analytics.getInstance(getContext()).onEvent("admob-banner-loaded");
				} else {
					Analytics.getInstance(getContext()).onEvent("admob-banner-loaded-"+adView.getAdSize().getWidth()+"x"+adView.getAdSize().getHeight());
					if (listener != null) {
						listener.onAdLoaded (GoogleBannerAdView.this);
					}
				}
			}
			
			@Override
			public void onAdFailedToLoad (int errorCode) {
				if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: errorCode="+errorCode);
				String error = "";
				// The SDK code becomes an uppercase label for the listener, and analytics uses it
				// lowercased, e.g. "admob-banner-failed-no_fill".
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
					error = "INTERNAL_ERROR";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
					error = "INVALID_REQUEST";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
					error = "NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: ERROR_CODE_NO_FILL");
					error = "NO_FILL";
					break;
				default:
					if (AdFactory.LOG) Log.e ("IDMOBILE", GoogleBannerAdView.this+".onAdFailedToLoad: unknown error "+errorCode);
					error = "UNKNOWN";
					break;
				}
				// Locale.US keeps the lowercasing independent of the device language.
				Analytics.getInstance(getContext()).onEvent("admob-banner-failed-"+error.toLowerCase(Locale.US));
				if (listener != null) {
					listener.onAdFailedToLoad (errorCode, error);
				}
			}
			
			@Override
			public void onAdOpened () {
				if (AdFactory.LOG) Log.i ("IDMOBILE", GoogleBannerAdView.this+".onAdOpened");
			}
			
			@Override
			public void onAdClosed () {
				if (AdFactory.LOG) Log.i ("IDMOBILE", GoogleBannerAdView.this+".onAdClosed");
			}
			
			@Override
			public void onAdLeftApplication () {
				if (AdFactory.LOG) Log.i ("IDMOBILE", GoogleBannerAdView.this+".onAdLeftApplication");
				Analytics.getInstance(getContext()).onEvent("admob-banner-clicked");
			}
		});
	}
	
	@Override
	public void destroy () {
		if (AdFactory.LOG) Log.i ("IDMOBILE", this+".destroy: adView="+adView);
		if (adView != null) {
			// The SDK view is detached from this container before it is destroyed.
			removeAllViews();
			adView.destroy ();
			adView = null;
		}
	}

	@Override
	public void resume () {
		if (adView != null) {
			adView.resume ();
		}
	}

	@Override
	public void pause () {
		if (adView != null) {
			adView.pause ();
		}
	}

	@Override
	public AdNetwork getAdNetwork () {
		return AdNetwork.ADMOB;
	}
	
	/**
	 * We override that method to use dedicated Google classes
	 */
	@Override
	public void load () {
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = Google.getAdRequest(location);
		// The event names the size set at construction, e.g. "admob-banner-loading-320x50" for
		// BANNER.
		adView.loadAd (adRequest);
		Analytics.getInstance(getContext()).onEvent("admob-banner-loading-"+adView.getAdSize().getWidth()+"x"+adView.getAdSize().getHeight());
	}

	@Override
    public String toString() {
        // Class name plus hex identity hash; it prefixes this class's log lines so separate
        // banners can be told apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
