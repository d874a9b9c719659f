/*
 * Stand-in for Google Mobile Ads (old API): a DFP interstitial; it behaves as the stand-in
 * InterstitialAd (loaded or INVALID_REQUEST, then shown and closed).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd {

    private final InterstitialAd interstitial;

    public PublisherInterstitialAd(Context context) {
        interstitial = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        interstitial.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        interstitial.setAdListener(adListener);
    }

    public void loadAd(PublisherAdRequest request) {
        interstitial.loadAd(null);
    }

    public boolean isLoaded() {
        return interstitial.isLoaded();
    }

    public void show() {
        interstitial.show();
    }
}
