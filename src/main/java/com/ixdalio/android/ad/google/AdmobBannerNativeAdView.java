/*
 * Wraps a Google Mobile Ads AdView in a container that fills its parent and centers the banner. No
 * request is made at construction: on the first nonzero size, the pixel size is converted to dp,
 * the biggest banner that fits is chosen, and the ad unit and size are set before a single load.
 * adRequest doubles as the flag that a request was made, so later resizes do not reload. Load,
 * failure and click callbacks are reported to analytics with the chosen size, and load and failure
 * also go to the listener.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

public class AdmobBannerNativeAdView extends NativeAdView {

	private AdView adView = null;
	private String adUnitId = null;

	/**
	 * Non-null only after a request was sent from onSizeChanged; destroy sets it back to null.
	 */
	private AdRequest adRequest = null;
	/**
	 * Chosen in onSizeChanged before loadAd, so the listener callbacks that build event names from
	 * it run after it is set.
	 */
	private AdSize adSize = null;
	private Location location = null;

    public AdmobBannerNativeAdView(Context context, String adUnitId, Location location) {
    	super(context);

    	if (AdFactory.LOG) {
    		Log.i("IDMOBILE", "AdmobBannerNativeAdView: new instance: adUnitId=" + adUnitId);
    	}

    	this.adUnitId = adUnitId;
    	this.location = location;

    	adView = new AdView(getContext());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The event name carries the chosen size in dp, for example
                // "admob-native-loaded-320x50".
                Analytics.getInstance(getContext()).onEvent("admob-native-loaded-" + adSize.getWidth() + "x" + adSize.getHeight());
                if (listener != null) {
                    listener.onAdLoaded(AdmobBannerNativeAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "AdmobBannerNativeAdView.onAdFailedToLoad: errorCode=" + errorCode + " message=" + message);
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-failed-" + adSize.getWidth() + "x" + adSize.getHeight());
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode, message);
                }
            }

            @Override
            public void onAdOpened() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdOpened");
                }
            }

            @Override
            public void onAdClosed() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdmobBannerNativeAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("admob-native-clicked");
            }
    	});

        // Fills the parent while the banner itself has a fixed size, so centering keeps it in the
        // middle of any extra space.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        addView(adView);

        if (AdFactory.LOG) {
        	Log.v("IDMOBILE", "AdmobBannerNativeAdView.init: width=" + getWidth() + " height=" + getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if (AdFactory.LOG) {
    		Log.i("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
    	}
    	super.onSizeChanged(w, h, oldw, oldh);

    	if (h > 0 && w > 0) {
        	// Only the first usable size sends a request; later size changes leave the loaded
        	// banner alone.
        	if (adRequest == null) {
            	final double density = getResources().getDisplayMetrics().density;
                // Converts pixels to dp and rounds down, for example 1080 px at density 3.0 gives
                // 360 dp.
                final int width = (int) Math.floor(w / density);
                final int height = (int) Math.floor(h / density);

            	if (AdFactory.LOG) {
            		Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: dpi, width=" + width + " height=" + height);
            	}

                // Set only when the AdView has no ad unit yet.
                if (adView.getAdUnitId() == null) {
                    adView.setAdUnitId(adUnitId);
                }

                adSize = Google.getBiggestSize(width, height);
            	if (AdFactory.LOG) {
            		Log.d("IDMOBILE", "AdmobBannerNativeAdView.onSizeChanged: adSize=" + adSize);
            	}
                // A null result means no banner size fits; adRequest stays null, so a later larger
                // size change tries again.
                if (adSize == null) {
                    Analytics.getInstance(getContext()).onEvent("admob-native-failed-toosmall-" + width + "x" + height);
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no size resolved for " + width + "x" + height);
                    }
                } else {
                    adView.setAdSize(adSize);

                    adRequest = Google.getAdRequest(location);

                    adView.loadAd(adRequest);

                    Analytics.getInstance(getContext()).onEvent("admob-native-loading-" + adSize.getWidth() + "x" + adSize.getHeight());
                }
        	}
    	}
    }

    /**
     * Only used if called before the first nonzero size, because the id is copied into the AdView
     * at that point.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (adRequest != null) {
			// Clearing the request also clears the once-only guard in onSizeChanged.
			adRequest = null;
		}
	}

	@Override
	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}
}
