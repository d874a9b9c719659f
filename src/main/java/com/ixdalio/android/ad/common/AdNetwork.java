package com.ixdalio.android.ad.common;

/**
 * The ad networks a cascade can name; COMBO is a view that walks a cascade of the others.
 */
public enum AdNetwork {
    NONE, MOGOADS, ADMOB, ADMOB_ADVANCED, FACEBOOK, AMAZON, DFP, DFP_ADVANCED, OGURY, INNERACTIVE, ADINCUBE, MOPUB, HUAWEI,
    INAPP, COMBO
}
