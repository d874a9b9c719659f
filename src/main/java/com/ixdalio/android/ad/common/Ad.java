package com.ixdalio.android.ad.common;

/**
 * Any ad of the library (banner, native or interstitial), as handed back to an {@link AdListener}.
 */
public interface Ad {
}
