/*
 * Stand-in for the Amazon Mobile Ads SDK: targeting options (none change the stand-in ad).
 */
package com.amazon.device.ads;

public class AdTargetingOptions {

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
