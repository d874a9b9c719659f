package com.ixdalio.android.ad.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A banner of one network (or a combo of several), laid out inside its own RelativeLayout. Nothing
 * is requested before load().
 */
public abstract class BannerAdView extends RelativeLayout implements Ad {

    protected AdListener listener = null;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * True for a banner that can't be added again once removed from its parent, so a new one must
     * be built.
     */
    public boolean mustRecreateWhenRemoved() {
        return false;
    }

    public abstract void load();

    public abstract void destroy();

    public abstract void resume();

    public abstract void pause();

    public abstract String getAdId();

    public abstract AdNetwork getAdNetwork();
}
