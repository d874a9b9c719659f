/*
 * Holds the placement id that FacebookNativeView uses to create its NativeAd.
 */
package com.ixdalio.android.advertising.system.native_ads;

public class ConfigFacebookNativeView {

    String placementId;

    public ConfigFacebookNativeView(String placeId) {
        this.placementId = placeId;
    }


}
