/*
 * Shows a DFP banner using an ordered list of ad unit ids tried one after another. index marks the
 * current id: when a load fails and ids remain, the current PublisherAdView is destroyed and
 * replaced by a new one for the next id, and the load is repeated. Only a failure on the last id
 * reaches the listener. Nothing is requested until load() is called. When there is more than one
 * id, analytics event names get an "-#index" suffix.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerAdView extends BannerAdView {

	private PublisherAdView adView = null;
	/**
	 * The order of this list is the order in which ids are tried; index only moves forward.
	 */
	private List<String> adUnitIds = null;

	/**
	 * Never reset, so once the last id has been tried, every later load uses that id.
	 */
	private int index = 0;

	private AdSize adSize = null;
	/**
	 * A single listener shared by every PublisherAdView built here, so it reads index and
	 * adUnitIds at the time each callback runs.
	 */
	private AdListener adListener = null;
	private Location location = null;

	public DfpBannerAdView(Context context, String adUnitId, String size, Location location) {
    	super(context);

    	if (AdFactory.LOG) {
    		Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitId=" + adUnitId);
    	}

        adUnitIds = new ArrayList<String>();
        adUnitIds.add(adUnitId);
        this.location = location;

        init(size);
    }

	/**
	 * The list is used as given and must hold at least one id, because setupPublisherAdView reads
	 * the entry at index right away.
	 */
	public DfpBannerAdView(Context context, List<String> adUnitIds, String size, Location location) {
    	super(context);

    	if (AdFactory.LOG) {
    		Log.i("IDMOBILE", "DfpBannerAdView: new instance: adUnitIds=" + adUnitIds);
    	}

        this.adUnitIds = adUnitIds;
        this.location = location;

    	init(size);
	}

	/**
	 * Returns the id currently being tried, or null for a null or empty list.
	 */
	@Override
	public String getAdId() {
		if (adUnitIds == null || adUnitIds.size() == 0) {
			return null;
		}
		return adUnitIds.get(index);
	}

	/**
	 * Keeps exactly one child: the previous PublisherAdView is destroyed and removed before its
	 * replacement is added.
	 */
	private void setupPublisherAdView() {
		if (getChildCount() > 0) {
			if (AdFactory.LOG) {
				Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: destroying and removing existing PublisherAdView");
			}
			((PublisherAdView)getChildAt(0)).destroy();
			removeAllViews();
		}
		adView = new PublisherAdView(getContext());
		adView.setId(ViewUtil.generateViewId());

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner spans the full width and
		// wraps its height.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));

		adView.setAdSizes(adSize);
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerAdView.setupPublisherAdView: index=" + index + " adUnitId=" + adUnitIds.get(index));
		}
		adView.setAdUnitId(adUnitIds.get(index));
		adView.setAdListener(adListener);

		addView(adView);
	}

	private void init(String size) {
		// Parsed once, and the same size is used for every ad unit in the list.
		adSize = Google.parse(size);

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "DfpBannerAdView.init: adSize=" + adSize);
		}

		adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            	if (AdFactory.LOG) {
            		Log.i("IDMOBILE", "DfpBannerAdView.onAdLoaded");
            	}

            	String adIdSuffix = "";
                // For example, with three ids and index 1 the event is "dfp-banner-loaded-#1";
                // with a single id it is "dfp-banner-loaded".
                if (adUnitIds.size() > 1) {
                	adIdSuffix = "-#" + index;
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-loaded" + adIdSuffix);

                if (listener != null) {
                    listener.onAdLoaded(DfpBannerAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = Google.getAdmobErrorMessage(errorCode);
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: index=" + index + " errorCode=" + errorCode + " message=" + message);
                }

                String adIdSuffix = "";
                if (adUnitIds.size() > 1) {
                	adIdSuffix = "-#" + index;
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-failed" + adIdSuffix);

                // With two ids, a failure at index 0 moves to index 1, builds a new view and loads
                // again; a failure at index 1 is passed to the listener.
                if (index == adUnitIds.size()-1) {
                	if (AdFactory.LOG) {
                        Log.e("IDMOBILE", "DfpBannerAdView.onAdFailedToLoad: last index reached, listener=" + listener);
                        }
                	if (listener != null) {
                        listener.onAdFailedToLoad(errorCode, message);
                    }
                } else {
                	index++;
                	setupPublisherAdView();
                	load();
                }
            }

            @Override
            public void onAdOpened() {
            	if (AdFactory.LOG) {
            		Log.i("IDMOBILE", "DfpBannerAdView.onAdOpened");
            	}
            }

            @Override
            public void onAdClosed() {
            	if (AdFactory.LOG) {
            		Log.i("IDMOBILE", "DfpBannerAdView.onAdClosed");
            	}
            }

            @Override
            public void onAdLeftApplication() {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", "DfpBannerAdView.onAdLeftApplication");
                }
                Analytics.getInstance(getContext()).onEvent("dfp-banner-clicked");
            }
    	};

    	// The first view is built during construction, but the request waits for load().
    	setupPublisherAdView();
    }

    @Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
			// Set to null and removed from the layout, so setupPublisherAdView finds no child to
			// destroy afterwards.
			adView = null;
			removeAllViews();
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
	public void load() {
		// A fresh request is built on each call, so each id in the list is requested with the same
		// location.
		PublisherAdRequest adRequest = Google.getPublisherAdRequest(location);

		adView.loadAd(adRequest);

		String adIdSuffix = "";
        if (adUnitIds.size() > 1) {
        	adIdSuffix = "-#" + index;
        }
        Analytics.getInstance(getContext()).onEvent("dfp-banner-loading" + adIdSuffix);
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.DFP;
	}
}
