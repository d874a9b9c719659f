/*
 * Stand-in for the Inneractive SDK: a banner. Once the SDK is started, a load with an app id shows
 * a plain labelled view and reports loaded; otherwise it reports INVALID_INPUT. It answers later,
 * on the main thread.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InneractiveAdView extends FrameLayout {

    public enum AdType {
        Banner
    }

    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView adView);

        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);

        void inneractiveBannerClicked(InneractiveAdView adView);

        void inneractiveBannerExpanded(InneractiveAdView adView);

        void inneractiveBannerCollapsed(InneractiveAdView adView);

        void inneractiveBannerResized(InneractiveAdView adView);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private final String appId;
    private InneractiveBannerAdListener listener;

    public InneractiveAdView(Context context, String appId, AdType adType) {
        super(context);
        this.appId = appId;
    }

    /**
     * Empty here, so the banner never reloads by itself, unlike the SDK, whose banner refreshes at
     * this interval.
     */
    public void setRefreshInterval(int seconds) {
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing: a started SDK and non-empty app id always give a fixed grey 50 dp label,
     * and only INVALID_INPUT is ever reported.
     */
    public void loadAd() {
        InneractiveAdManager.post(new Runnable() {
            @Override
            public void run() {
                if (!InneractiveAdManager.canLoad(appId)) {
                    if (listener != null) listener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.INVALID_INPUT);
                    return;
                }
                TextView view = new TextView(getContext());
                view.setText("Inneractive ad");
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
                if (listener != null) listener.inneractiveBannerLoaded(InneractiveAdView.this);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
