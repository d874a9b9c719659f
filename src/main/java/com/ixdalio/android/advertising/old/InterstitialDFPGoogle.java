/*
 * Shows interstitials through Google Mobile Ads, using the ad unit id passed to the constructor.
 * setupDfpInterstitial stores the shared weak references, creates the InterstitialAd and gives the
 * popup manager load and show runnables, which is how the popup manager drives the ad later. Each
 * load builds a request and attaches a listener. The listener reports a successful load to the
 * popup manager and every failure to the display manager, and each stage is recorded in analytics.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialDFPGoogle extends InterstitialNone {

    /**
     * Created in setupDfpInterstitial; load and show both use this field and ignore their
     * argument.
     */
    private InterstitialAd interstitial;

    public InterstitialDFPGoogle(String key) {
	super(key);
    }

    @Override
    public void showDfpInterstitial(Object i) {

	// Any exception from show is caught and printed; the showing event is sent only if show did
	// not throw.
	try {
	    interstitial.show();
            // The activity is held weakly and may be gone; analytics needs it as a context, so the
            // event is skipped when it is null.
            if (activity.get() != null) {
                Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-showing");
            }
        } catch (   Exception e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void setupDfpInterstitial(Activity a, PopupManager m, InterstitialDisplayManagerInterface interstitialDisplayManagerInterface) {
	super.setupDfpInterstitial(a, m, interstitialDisplayManagerInterface);
	// The ad unit id is set right after creation, before any loadAd call uses it.
	interstitial = new InterstitialAd(a);
	interstitial.setAdUnitId(idInterstitial);
	if (m != null) {
	    m.setLoadInterstitial(new Runnable() {
		@Override
		public void run() {
		    loadDfpInterstitial(interstitial);
		}
	    });

	    m.setShowInterstitial(new Runnable() {
		@Override
		public void run() {
		    showDfpInterstitial(interstitial);
		}
	    });
	}
    }

    /**
     * Builds a request in which the listed test devices receive test ads, attaches a fresh
     * listener, and then starts the load.
     */
    @Override
    public void loadDfpInterstitial(Object i) {
	// Create ad request.
	AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("A1981A2966CBB80067C3FFE785E45757")
		.addTestDevice("F052DA8C1D74799A88B77B83AD1822CC")
		.addTestDevice("2674A80E1847B3686ED98036191BE1AC")
		.addTestDevice("87055F4623C4340FDA41D0C59EC849C8").build();

	// The listener is set before loadAd so that callbacks for this request reach it.
	interstitial.setAdListener(new AdListener() {
	    @Override
	    public void onAdLoaded() {
                if (activity.get() != null) {
                    Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loaded");
                }
                if (popupManager.get() != null) {
                    popupManager.get().onInterstitialLoaded();
                }

	    }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogC.e("FlashLight", "onAdFailedToLoad: errorCode=" + errorCode);
            // The switch only chooses a readable log line; analytics receives the raw numeric
            // code.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR");
                break;

                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST");
                break;

                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
                break;

                case AdRequest.ERROR_CODE_NO_FILL:
                LogC.e("FlashLight", "onAdFailedToLoad: ERROR_CODE_NO_FILL");
                break;

                default:
                LogC.e("FlashLight", "onAdFailedToLoad: unknown error " + errorCode); 
                break;                          
        }

        if (activity.get() != null) {
            Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-failed", String.valueOf(errorCode));
        }
        // Every failure code here, network errors included, asks the display manager to switch to
        // the next provider.
        if (manager.get() != null){
        manager.get().alertInterstitialError();
        }
        }

	    @Override
	    public void onAdOpened() {
                LogC.i("FlashLight", "onAdOpened");
		// "shown" is recorded when the ad opens, separately from the "showing" event that
		// showDfpInterstitial sends.
		if (activity.get() != null) {
                    Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-shown");
		}
	    }

	    @Override
	    public void onAdClosed() {
		LogC.i("FlashLight", "onAdClosed");
	    }

	    @Override
	    public void onAdLeftApplication() {
                LogC.i("FlashLight", "onAdLeftApplication");
		// Leaving the app from an open ad is recorded as a click.
		if (activity.get() != null) {
                    Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-clicked");
		}
	    }
	});
        interstitial.loadAd(adRequest);
        if (activity.get() != null) {
            Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loading");
        }
    }

    /**
     * Nothing to release; the ad object is simply replaced on the next setup.
     */
    @Override
    public void destroy() {

    }

}
