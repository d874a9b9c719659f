/*
 * Hosts an AdinCube banner whose size the SDK chooses, laid out full width at the bottom center.
 * The constructor sets the app key and builds the banner with its event listener but does not load
 * it; load() starts the request. Every SDK event is counted in analytics, and load success and
 * failure are also passed to the inherited listener. destroy releases the banner and clears the
 * activity and key.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdincubeBannerAdView extends BannerAdView {
	
	private String adincubeAppKey = null;

	private Activity activity = null;
	
	private BannerView bannerView;
	
	public AdincubeBannerAdView(final Activity activity, String key) {
		super(activity);
		this.activity = activity;

		adincubeAppKey = key;
		Adincube.initAdincube(adincubeAppKey);
		
		init();
	}
	
	private void init() {
        bannerView = AdinCube.Banner.createView(activity, AdinCube.Banner.Size.BANNER_AUTO);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These are LinearLayout params, so BOTTOM | CENTER_HORIZONTAL applies only when the
        // parent lays children out as a LinearLayout.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerView.setLayoutParams(params);
        
        AdinCube.Banner.setEventListener(bannerView, new AdinCubeBannerEventListener() {
			@Override
			public void onAdLoaded(BannerView bannerView) {
				Analytics.getInstance(activity).onEvent("adincube-banner-loaded");
				if (listener != null) {
					listener.onAdLoaded(AdincubeBannerAdView.this);
				}
			}
			
			@Override
			public void onLoadError(BannerView bannerView, String s) {
				// Load errors and general errors are treated the same way: both are counted as
				// "failed" and report code 0 with the SDK's message.
				Analytics.getInstance(activity).onEvent("adincube-banner-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}
			
			@Override
			public void onError(BannerView bannerView, String s) {
				Analytics.getInstance(activity).onEvent("adincube-banner-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}
			
			@Override
			public void onAdShown(BannerView bannerView) {
				Analytics.getInstance(activity).onEvent("adincube-banner-shown");
			}
			
			@Override
			public void onAdClicked(BannerView bannerView) {
				Analytics.getInstance(activity).onEvent("adincube-banner-clicked");
			}
		});
        
        addView(bannerView);
	}
	
	@Override
	public void destroy() {
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
		// The activity and key are cleared even when the banner was already released by an earlier
		// call.
		activity = null;
		adincubeAppKey = null;
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void pause() {
	}

	/**
	 * The ad id reported for this view is the app key, so it becomes null after destroy.
	 */
	@Override
	public String getAdId() {
		return adincubeAppKey;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}
		
	@Override
	public void load() {
		AdinCube.Banner.load(bannerView);
		// The "loading" event is recorded right after the request is made, not when it completes.
		Analytics.getInstance(activity).onEvent("adincube-banner-loading");
	}
	
	@Override
	public boolean mustRecreateWhenRemoved() {
		return true;
	}
	
}
