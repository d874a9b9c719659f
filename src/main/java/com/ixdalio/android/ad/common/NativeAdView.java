package com.ixdalio.android.ad.common;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A native ad (or a banner shown in a native slot) of one network, laid out inside its own
 * RelativeLayout. Each view starts loading on its own once built.
 */
public abstract class NativeAdView extends RelativeLayout implements Ad {

    protected AdListener listener = null;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Colour of the ad's own texts; a view that draws none ignores it.
     */
    public void setTextColor(int color) {
    }

    public abstract void destroy();

    public abstract void resume();

    public abstract void pause();

    public abstract AdNetwork getAdNetwork();
}
