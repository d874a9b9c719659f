package com.ixdalio.android.ad.common;

/**
 * The kinds of ad, each with its own ids and its own cascade.
 */
public enum AdType {
    BANNER, INTERSTITIAL, NATIVE
}
