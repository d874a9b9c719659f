/*
 * Stand-in for Google Mobile Ads (old API): an AdMob banner (see BaseAdView for what a load does).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
