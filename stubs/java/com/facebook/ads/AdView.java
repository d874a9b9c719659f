/*
 * Stand-in for Facebook Audience Network: a banner. A load with a placement id shows a plain
 * labelled view (see StandIn).
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fetches nothing over the network, unlike the SDK: after a main-thread post it fills the
     * banner with a grey "Facebook ad" label as high as the AdSize.
     */
    public void loadAd() {
        StandIn.load(this, placementId, () -> {
            TextView view = new TextView(getContext());
            view.setText("Facebook ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.LTGRAY);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.height, getResources().getDisplayMetrics());
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }, () -> adListener);
    }

    @Override
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
