/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, served by no registry): the
 * listener of banners, interstitials and native loaders. Every callback has an empty body.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
