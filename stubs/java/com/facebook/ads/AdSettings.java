/*
 * Stand-in for Facebook Audience Network: SDK settings. The stand-in serves no real ad, so test
 * devices change nothing.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
