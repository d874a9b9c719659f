/*
 * Stand-in for Google Mobile Ads (old API): native ad options. The stand-in loader needs none.
 */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
