/*
 * Stand-in for Google Mobile Ads (old API): a DFP banner (see BaseAdView for what a load does).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    @Override
    protected AdSize getLoadedSize() {
        return adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public void loadAd(PublisherAdRequest request) {
        load("DFP ad");
    }
}
