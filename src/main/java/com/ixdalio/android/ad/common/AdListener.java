package com.ixdalio.android.ad.common;

/**
 * Outcome of an ad: loaded, failed to load (with the network's code and message), or over once
 * shown (ended after it ran, skipped when the user left it).
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onAdFailedToLoad(int errorCode, String message);

    void onAdEnded(Ad ad);

    void onAdSkipped(Ad ad);
}
