/*
 * Stand-in for Google Mobile Ads (old API): what AdView and PublisherAdView share. A load with an
 * ad unit id shows a plain labelled view and reports onAdLoaded; without an id it reports
 * ERROR_CODE_INVALID_REQUEST. Like the SDK, it answers later, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected abstract AdSize getLoadedSize();

    protected void load(final String label) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // A missing id reports INVALID_REQUEST here, and a missing size falls back to 50
                // dp; the SDK's loadAd throws IllegalStateException when the ad unit id or size is
                // unset.
                if (adUnitId == null || adUnitId.length() == 0) {
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                TextView view = new TextView(getContext());
                view.setText(label);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.LTGRAY);
                AdSize size = getLoadedSize();
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        size != null && size.getHeight() > 0 ? size.getHeight() : 50, getResources().getDisplayMetrics());
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /**
     * Empty here; the SDK pauses the ad's processing, such as refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
