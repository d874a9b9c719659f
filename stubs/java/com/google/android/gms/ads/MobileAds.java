/*
 * Stand-in for Google Mobile Ads (old API): SDK start with the AdMob app id. Nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
