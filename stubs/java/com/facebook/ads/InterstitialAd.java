/*
 * Stand-in for Facebook Audience Network: an interstitial. Loads as StandIn says; show of a loaded
 * ad reports onInterstitialDisplayed, then onInterstitialDismissed, later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, () -> loaded = true, () -> adListener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        StandIn.post(() -> {
            if (adListener != null) adListener.onInterstitialDisplayed(this);
            StandIn.post(() -> {
                if (adListener != null) adListener.onInterstitialDismissed(this);
            });
        });
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
