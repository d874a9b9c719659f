/*
 * Stand-in for the Inneractive SDK: an interstitial. Once the SDK is started, a load with an app id
 * reports loaded, otherwise INVALID_INPUT; showAd of a loaded ad reports shown, then dismissed.
 * Every answer comes later, on the main thread.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private final String appId;
    private InneractiveInterstitialAdListener listener;
    private boolean ready = false;

    public InneractiveInterstitialView(Context context, String appId) {
        this.appId = appId;
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests nothing: readiness hangs only on a started SDK and a non-empty app id, so
     * connection errors never come.
     */
    public void loadAd() {
        InneractiveAdManager.post(new Runnable() {
            @Override
            public void run() {
                ready = InneractiveAdManager.canLoad(appId);
                if (listener == null) return;
                if (ready) {
                    listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
                } else {
                    listener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.INVALID_INPUT);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Opens no screen: a ready ad reports shown, then dismissed one main-thread turn later,
     * whereas the SDK waits for the user to close it.
     */
    public void showAd() {
        if (!ready) return;
        ready = false;
        InneractiveAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.inneractiveInterstitialShown(InneractiveInterstitialView.this);
                InneractiveAdManager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.inneractiveInterstitialDismissed(InneractiveInterstitialView.this);
                    }
                });
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
