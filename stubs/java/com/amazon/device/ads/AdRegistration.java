/*
 * Stand-in for the Amazon Mobile Ads SDK: the app-wide registration. The app key set here is what
 * the stand-in interstitial needs to load.
 */
package com.amazon.device.ads;

public class AdRegistration {

    static String appKey;

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
