/*
 * Holds the ad unit id that DFPNativeView passes to its AdLoader.
 */
package com.ixdalio.android.advertising.system.native_ads;

public class ConfigDFPNativeView {

    String placementId;

    public ConfigDFPNativeView(String placeId) {
        this.placementId = placeId;
    }

}
