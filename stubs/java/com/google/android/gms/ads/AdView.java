/*
 * Stand-in for Google Mobile Ads (old API): an AdMob banner (see BaseAdView for what a load does).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    @Override
    protected AdSize getLoadedSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
        load("AdMob ad");
    }
}
