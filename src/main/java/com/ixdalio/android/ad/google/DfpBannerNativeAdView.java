/*
 * Wraps a DFP publisher banner in a container that fills its parent, and reports load results to
 * the shared listener and to analytics. The constructor builds the inner view and its callbacks,
 * but no request is sent until layout gives the container a positive size. At that point
 * onSizeChanged converts pixels to dp, asks Google.getBiggestSize for the largest format that
 * fits, and loads once. The adSize and adRequest fields hold that first successful choice, and
 * adRequest staying null is what lets a later resize try again. Lifecycle calls pass straight
 * through to the inner view.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class DfpBannerNativeAdView extends NativeAdView {

	/**
	 * Created in init from the constructor, so it is set for the object's whole life; the null
	 * checks in destroy, resume and pause only guard against that changing.
	 */
	private PublisherAdView adView = null;
	/**
	 * Also serves as a "request already sent" flag: it is set only just before loadAd, so each
	 * positive size change tries again while it is null.
	 */
	private PublisherAdRequest adRequest = null;
	/**
	 * The format picked on the first size that fits; the failure callback reads it, which works
	 * because it is set before loadAd.
	 */
	private AdSize adSize;
	private String adUnitId;
	private Location location;

	public DfpBannerNativeAdView(Context context, String adUnitId, Location location) {
		super(context);		
		if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
		init();
	}

	private void init() {
		adView = new PublisherAdView(this.getContext()); 
		adView.setAdListener(new AdListener () {
			
			@Override
			public void onAdLoaded () {
				// Width and height are converted to dp by truncation and only logged; the
				// analytics event names the requested format instead, e.g.
				// "dfp-native-loaded-300x600".
				double density = getResources ().getDisplayMetrics ().density;
				int widthDp = (int)((float)adView.getWidth() / density);
				int heightDp = (int)((float)adView.getHeight() / density);
				if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.onAdLoaded: width="+widthDp+" height="+heightDp);
				Analytics.getInstance(getContext()).onEvent("dfp-native-loaded-"+adSize.getWidth()+"x"+adSize.getHeight());
				if (listener != null) {
					listener.onAdLoaded(DfpBannerNativeAdView.this);
				}
			}
			
			@Override
			public void onAdFailedToLoad (int errorCode) {
				String error = Google.getAdmobErrorMessage (errorCode);
				if (AdFactory.LOG) Log.e ("IDMOBILE", "DfpBannerNativeAdView.onAdFailedToLoad: errorCode="+errorCode+" message="+error);
				Analytics.getInstance(getContext()).onEvent("dfp-native-failed-"+adSize.getWidth()+"x"+adSize.getHeight());
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, error);
				}
			}

			@Override
			public void onAdOpened () {
				if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.onAdOpened");
			}
			
			@Override
			public void onAdClosed () {
				if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.onAdClosed");
			}
			
			@Override
			public void onAdLeftApplication () {
				if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.onAdLeftApplication");
				Analytics.getInstance(getContext()).onEvent("dfp-native-clicked");
			}
		});
		
		// The inner view fills this container and the gravity centres its content, so a format
		// smaller than the measured area sits in the middle.
		adView.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity (Gravity.CENTER);
		addView (adView);
	}
	
	/**
	 * The DFP ad size can only be resolved once the view knows its size,
	 * so the size is chosen and the ad requested here, the first time
	 * both dimensions are positive.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);
		super.onSizeChanged (w, h, oldw, oldh);
		if (h > 0 && w > 0) {
			if (adRequest == null) {
				double density = getResources ().getDisplayMetrics ().density;
				// Flooring keeps the dp size from rounding up past the real space: at density 2.0,
				// w=721 px gives 360.5 and so 360 dp.
				int widthDp = (int)Math.floor (w / density);
				int heightDp = (int)Math.floor (h / density);
				if (AdFactory.LOG) Log.d ("IDMOBILE", "DfpBannerNativeAdView.onSizeChanged: dpi, width="+widthDp+" height="+heightDp);
				
				// The SDK takes the unit id only once, so a retry after a size that fits nothing
				// keeps the id already set.
				if (adView.getAdUnitId () == null) {
					adView.setAdUnitId (adUnitId);
				}
				adSize = Google.getBiggestSize (widthDp, heightDp);
				// Null means no listed format fits, e.g. a 320x40 dp strip. adRequest stays null,
				// so the listener hears a failure with code 0 and a later, larger size retries.
				if (adSize == null) {
					Analytics.getInstance(getContext()).onEvent("dfp-native-failed-toosmall-"+widthDp+"x"+heightDp);
					if (listener != null) {
						listener.onAdFailedToLoad(0, "no size resolved for "+widthDp+"x"+heightDp);
					}
				} else {
					// Only one size is offered, so the delivered creative matches the computed
					// format.
					adView.setAdSizes (adSize);
					
					adRequest = Google.getPublisherAdRequest (location);
					adView.loadAd (adRequest);
					Analytics.getInstance(getContext()).onEvent("dfp-native-loading-"+adSize.getWidth()+"x"+adSize.getHeight());
				}
			}
		}
	}

	@Override
	public AdNetwork getAdNetwork () {
		return AdNetwork.DFP;
	}

	@Override
	public void destroy () {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpBannerNativeAdView.destroy");
		// Releases the SDK view; clearing adRequest below drops the only reference to the last
		// request.
		if (adView != null) {
			adView.destroy ();
		}
		if (adRequest != null) {
			adRequest = null;
		}
	}

	@Override
	public void resume() {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpBannerNativeAdView.resume");
		if (adView != null) {
			adView.resume ();
		}
	}

	@Override
	public void pause () {
		if (AdFactory.LOG) Log.i ("IDMOBILE", "DfpBannerNativeAdView.pause");
		if (adView != null) {
			adView.pause ();
		}
	}
}
