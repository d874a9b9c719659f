/*
 * Shows a Presage interstitial: setup hands the context to the SDK and starts it, and each show
 * call asks it to serve an "interstitial" ad. A boolean gate allows only one request at a time. It
 * is cleared before a request and set again when no ad is found, on an error, or when the ad is
 * closed. Found, shown, missing, failed and closed outcomes are logged to Analytics, and found,
 * shown and failed ones are also forwarded to the base class callbacks. Destroying pauses the SDK.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.ixdalio.android.analytics.Analytics;

import io.presage.Presage;
import io.presage.utils.IADHandler;

class InterstitialViewOgury extends AbstractInterstitial {
    /**
     * True when a new request may start; false from the moment a request is made until it ends
     * with no ad, an error or the ad being closed.
     */
    boolean readyToTryADisplay = true;

    public InterstitialViewOgury(Context ctxt) {
        super(ctxt);
    }

    @Override
    protected void setupInterstitialSpecific() {
        Presage.getInstance().setContext(context);
        Presage.getInstance().start();
    }

    @Override
    protected void showInterstitialSpecific() {
        // While a request or a displayed ad is still pending, the call does nothing.
        if (readyToTryADisplay) {
            readyToTryADisplay = false;
            Presage.getInstance().adToServe("interstitial", new IADHandler() {
                @Override
                public void onAdNotFound() {
                    readyToTryADisplay = true;
                    Analytics.getInstance(context).onEvent("ogury-interstitial-noad");
                    onInterstitialFailedToLoad(true);
                }

                @Override
                public void onAdFound() {
                    Analytics.getInstance(context).onEvent("ogury-interstitial-adfound");
                    onInterstitialLoaded();
                }

                @Override
                public void onAdClosed() {
                    Analytics.getInstance(context).onEvent("ogury-interstitial-closed");
                    readyToTryADisplay = true;
                }

                @Override
                public void onAdError(int code) {
                    readyToTryADisplay = true;
                    Analytics.getInstance(context).onEvent("ogury-interstitial-failed");
                    onInterstitialFailedToLoad(true);
                }

                @Override
                public void onAdDisplayed() {
                    Analytics.getInstance(context).onEvent("ogury-interstitial-shown");

                    onInterstitialShown();
                }
            });
        }
    }

    @Override
    protected void destroySpecific() {
        Presage.getInstance().pause();
    }

    @Override
    protected boolean isReadyToBeDisplayedSpecific() {
        return true;
    }


}
