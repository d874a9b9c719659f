/*
 * Stand-in for the Amazon Mobile Ads SDK: an interstitial. A load with an app key registered
 * reports onAdLoaded, without one REQUEST_ERROR; showAd of a loaded ad reports onAdDismissed when
 * the ad is over. Every answer comes later, on the main thread.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean ready = false;
    private boolean showing = false;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = AdRegistration.appKey != null && AdRegistration.appKey.length() > 0;
                if (listener == null) return;
                if (ready) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key"));
                }
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        showing = true;
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) listener.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
