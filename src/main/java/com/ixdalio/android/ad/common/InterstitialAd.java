package com.ixdalio.android.ad.common;

import android.content.Context;

/**
 * A full-screen ad of one network (or a combo of several): load() first, then show() once loaded.
 */
public abstract class InterstitialAd implements Ad {

    protected Context context;
    protected AdListener listener = null;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    public abstract AdNetwork getAdNetwork();
}
