/*
 * Shows interstitial ads through the Amazon ads SDK, using the weak references that
 * InterstitialNone stores. setupDfpInterstitial must run first: it registers the app key, creates
 * the ad, and gives the popup manager two runnables that later call load and show. A load installs
 * a listener that reports success to the popup manager and non-network failures to the display
 * manager, which then moves to another provider. Each stage is recorded as an analytics event.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialAmazon extends InterstitialNone {

    /**
     * Passed to AdRegistration.enableTesting during setup; with false, test mode is not enabled.
     */
    private static final boolean TESTING_ENABLED = false;

    /**
     * Created in setupDfpInterstitial; show skips while it is null, and load expects setup to have
     * run first.
     */
    private InterstitialAd interstitialAd;

    public InterstitialAmazon(String key) {
        super(key);
    }

    @Override
    public void showDfpInterstitial(Object oInterstitialAd) {
        // Does nothing while the activity is finishing or before setup has created the ad.
        if (!activity.get().isFinishing() && interstitialAd != null) {
            LogC.e("MainActivity", "onShowDfpInterstitial");


            // Any exception from the SDK is caught and printed, so a failed show does not reach
            // the caller; the showing event is sent only when showAd returns without throwing.
            try {
                interstitialAd.showAd();
                Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-showing");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void loadDfpInterstitial(Object oInterstitialAd) {
        // The argument is only logged; the ad that loads is always the field created in setup,
        // which is why the load runnable passes null.
        LogC.e("MainActivity", "loadAmazonInterstitial: interstitial=" + oInterstitialAd);

        AdTargetingOptions opt = new AdTargetingOptions().enableGeoLocation(true);

        // The listener is attached before loadAd so that callbacks for this request reach it.
        interstitialAd.setListener(new AdListener() {
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                LogC.i("MainActivity", "onAdLoaded");
                Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-loaded");
                LogC.d("MainActivity", "onAdLoaded: calling onInterstitialLoaded");
                // The popup manager is held weakly and may already be gone; in that case the
                // loaded notice is dropped.
                PopupManager pm = popupManager.get();
                if (pm != null) {
                    pm.onInterstitialLoaded();
                }
            }

            public void onAdFailedToLoad(Ad ad, AdError error) {
                LogC.e("MainActivity", "onAdFailedToLoad: ad=" + ad + " error=" + error);

                // Maps the SDK error code to a label for logs and analytics; any code not listed
                // here stays "unknown".
                String errorString = "unknown";
                switch (error.getCode()) {
                    case NETWORK_ERROR:
                        errorString = "NETWORK_ERROR";
                        break;

                    case NETWORK_TIMEOUT:
                        errorString = "NETWORK_TIMEOUT";
                        break;

                    case NO_FILL:
                        errorString = "NO_FILL";
                        break;

                    case INTERNAL_ERROR:
                        errorString = "INTERNAL_ERROR";
                        break;

                    case REQUEST_ERROR:
                        errorString = "REQUEST_ERROR";
                        break;

                    default:
                        errorString = "unknown";
                }

                // A NETWORK_ERROR leaves this provider in place; any other code, for example
                // NO_FILL, calls alertInterstitialError, which destroys this object and loads the
                // next provider's interstitial.
                if (manager.get() != null && error.getCode() != AdError.ErrorCode.NETWORK_ERROR){
                    manager.get().alertInterstitialError();
                }

                LogC.e("MainActivity", "onAdFailedToLoad: " + errorString + ", " + error.getMessage());
                Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-failed", errorString);
            }

            public void onAdExpanded(Ad ad) {
                LogC.i("MainActivity", "onAdExpanded: ad=" + ad);
            }

            public void onAdDismissed(Ad ad) {
                LogC.i("MainActivity", "onAdDismissed: ad=" + ad);
            }

            public void onAdCollapsed(Ad ad) {
                LogC.i("MainActivity", "onAdCollapsed: ad=" + ad);
            }
        });

        // The loading event is sent once the request has been started, before its outcome is
        // known.
        interstitialAd.loadAd(opt);

        Analytics.getInstance(activity.get()).onEvent("amazon-interstitial-loading");

    }
    
    @Override
    public void setupDfpInterstitial(Activity a, PopupManager m, InterstitialDisplayManagerInterface interstitialDisplayManagerInterface) {
	// The superclass stores the weak references first, so the listener callbacks can reach the
	// activity and managers.
	super.setupDfpInterstitial(a, m, interstitialDisplayManagerInterface);
        AdRegistration.enableTesting(TESTING_ENABLED);
	// The key given to the constructor serves as the app key; it is registered before the
	// InterstitialAd is created.
	AdRegistration.setAppKey(idInterstitial);
        interstitialAd = new InterstitialAd(a);

        // With no popup manager, no runnables are registered, and the ad loads only when the
        // display manager calls loadDfpInterstitial directly, as it does after an error.
        if (m != null) {
            m.setLoadInterstitial(new Runnable() {
                @Override
                public void run() {
                    LogC.i("MainActivity", "setupAmazonInterstitial.setLoadInterstitial.run");
                    loadDfpInterstitial(null);
                }
            });

            m.setShowInterstitial(new Runnable() {
                @Override
                public void run() {
                    LogC.i("MainActivity", "setupAmazonInterstitial.setShowInterstitial.run");
                    showDfpInterstitial(null);
                }
            });
        }
    }

    /**
     * Releases nothing; the display manager calls this before it switches providers.
     */
    public void destroy() {
    }

}
