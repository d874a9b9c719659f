/*
 * Shows interstitials through Facebook Audience Network, using the placement id given to the
 * constructor. Setup keeps the weak references, creates the ad and registers load and show
 * runnables with the popup manager; a load attaches a listener and requests an ad. Success is
 * reported to the popup manager, and errors other than network errors make the display manager
 * switch provider. Analytics events reuse the dfp-interstitial names, and failure codes are
 * prefixed with "FB".
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.android.util.LogC;

public class InterstitialFacebook extends InterstitialNone {

    /**
     * Created in setup, so load and show both need setup to have run first; destroy checks it for
     * null.
     */
    private InterstitialAd interstitialAd;

    public InterstitialFacebook(String key) {
        super(key);
    }

    @Override
    public void showDfpInterstitial(Object i) {
        // Exceptions from show are caught and printed; the showing event is sent only after show
        // returns normally.
        try {
            interstitialAd.show();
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
        interstitialAd = new InterstitialAd(a, idInterstitial);

        // A test device is registered before any load; test devices receive test ads instead of
        // live ones.
        AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
        if (m != null) {
            m.setLoadInterstitial(new Runnable() {
                @Override
                public void run() {
                    loadDfpInterstitial(interstitialAd);
                }
            });

            m.setShowInterstitial(new Runnable() {
                @Override
                public void run() {
                    showDfpInterstitial(interstitialAd);
                }
            });
        }
    }

    @Override
    public void loadDfpInterstitial(Object i) {
        // Test devices are registered again on every load, before the request starts.
        AdSettings.addTestDevice("ae8082d2f797e4845c69eb4b3cdc2a0d");
        AdSettings.addTestDevice("061f31a073e95982845bacbe56516e6d");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                LogC.e("FlashLight", "onAdFailedToLoad: unknown error code " + adError.getErrorCode() +",message="+adError.getErrorMessage());
                if (activity.get() != null) {
                    Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-failed", "FB" +String.valueOf(adError.getErrorCode()));
                }
                // A network error leaves this provider in place; any other code makes the display
                // manager destroy this object and move to the next provider.
                if (manager.get() != null && adError.getErrorCode()!= AdError.NETWORK_ERROR_CODE){
                manager.get().alertInterstitialError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                Analytics.getInstance(activity.get()).onEvent("dfp-interstitial-loaded");
                // The popup manager is held weakly; if it is gone, the loaded notice is dropped.
                if (popupManager.get() != null) {
                    popupManager.get().onInterstitialLoaded();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        // Releases the SDK ad; the display manager calls this before switching providers and in
        // onDestroy.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

}
