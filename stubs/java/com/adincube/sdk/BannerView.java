/*
 * Stand-in for the AdinCube SDK: a banner view (see AdinCube for what a load does).
 */
package com.adincube.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BannerView extends RelativeLayout {

    AdinCubeBannerEventListener listener;
    private final AdinCube.Banner.Size size;
    private boolean destroyed = false;

    BannerView(Context context, AdinCube.Banner.Size size) {
        super(context);
        this.size = size;
    }

    public void load() {
        AdinCube.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (!AdinCube.hasAppKey()) {
                    if (listener != null) listener.onLoadError(BannerView.this, "no app key");
                    return;
                }
                // A grey text label stands in for the ad; the SDK fetches a real ad over the
                // network.
                TextView view = new TextView(getContext());
                view.setText("AdinCube ad");
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.LTGRAY);
                boolean big = size == AdinCube.Banner.Size.BANNER_300x250;
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(view, new LayoutParams(big ? (int) (300 * density) : LayoutParams.MATCH_PARENT, (int) ((big ? 250 : 50) * density)));
                if (listener != null) listener.onAdLoaded(BannerView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
