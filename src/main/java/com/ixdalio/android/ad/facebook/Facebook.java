package com.ixdalio.android.ad.facebook;

import com.facebook.ads.AdSettings;

/**
 * Shared helpers for the Facebook Audience Network ads.
 */
public class Facebook {

    /**
     * The hashed ids of our own devices, which get test ads instead of real ones.
     */
    private static final String[] TEST_DEVICES = {
            "03c412a41ca74e88690fbb3448a4bfcc",
            "067b08b331f5ed98d142b6d7ecee4dea",
            "46d5e870c8974a37d2531400fca1cc9b",
            "63624675d192ad8c70e0cb602d4bfff7",
            "78a5d28508001f2ff235698d548c70cc",
            "ae00002ba41d538dc772df314b5453d4"
    };

    public static void registerFacebookTestDevices() {
        for (int i = 0; i < TEST_DEVICES.length; i++) {
            AdSettings.addTestDevice(TEST_DEVICES[i]);
        }
    }
}
