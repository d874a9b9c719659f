/*
 * Wraps a fixed 300x250 AdinCube banner inside a NativeAdView. The constructor sets the app key,
 * builds the centered banner, and wires SDK events to analytics and to the inherited listener. It
 * then adds the banner and starts loading immediately, so callbacks reach only a listener that is
 * set before the SDK reports back. destroy releases the banner, while pause and resume do nothing.
 */
package com.ixdalio.android.ad.adincube;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.BannerView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

/**
 * This ad view is a 300x250 banner within a NativeAdView.
 */
public class Adincube300x250BannerNativeAdView extends NativeAdView {

	private String adincubeAppKey = null;

	private BannerView bannerView = null;
	
	public Adincube300x250BannerNativeAdView(final Activity activity, String key) {
		super(activity);

		adincubeAppKey = key;
		Adincube.initAdincube(adincubeAppKey);
		
        bannerView = AdinCube.Banner.createView(activity, AdinCube.Banner.Size.BANNER_300x250);
        bannerView.setGravity(Gravity.CENTER);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerView.setLayoutParams(params);
        
        // Load errors and general errors are handled alike: both are counted as "failed" and
        // reported with code 0 and the SDK's message.
        AdinCube.Banner.setEventListener(bannerView, new AdinCubeBannerEventListener() {
			
			@Override
			public void onLoadError(BannerView bannerView, String s) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}
			
			@Override
			public void onError(BannerView bannerView, String s) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-failed");
				if (listener != null) {
					listener.onAdFailedToLoad(0, s);
				}
			}
			
			// Shown and clicked events are only counted in analytics; the listener is not told
			// about them.
			@Override
			public void onAdShown(BannerView bannerView) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-shown");
			}
			
			@Override
			public void onAdLoaded(BannerView bannerView) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-loaded");
				if (listener != null) {
					listener.onAdLoaded(Adincube300x250BannerNativeAdView.this);
				}
			}
			
			@Override
			public void onAdClicked(BannerView bannerView) {
				Analytics.getInstance(getContext()).onEvent("adincube-native-clicked");
			}
		});

        addView(bannerView);
        // Loading starts here in the constructor, so this view has no separate load step.
        bannerView.load();
	}

	@Override
	public void destroy() {
		// The null check makes a second destroy call do nothing, because the first call sets
		// bannerView to null.
		if (bannerView != null) {
			bannerView.destroy();
			removeAllViews();
			bannerView = null;
			adincubeAppKey = null;
		}
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void pause() {
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADINCUBE;
	}

}
