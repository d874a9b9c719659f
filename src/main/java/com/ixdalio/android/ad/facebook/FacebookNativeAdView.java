/*
 * Shows one Facebook native ad inside this container, requested as soon as the view is
 * constructed. The layout is inflated and filled by showAd, which runs from two places: from the
 * load callback if the view already has a nonzero size, or from the first nonzero size change
 * otherwise. adView stays null until a layout is inflated, and that null check is what keeps a
 * second trigger from inflating again. Colors and layout ids are kept in fields so they reach a
 * layout inflated later. pause and destroy unregister the ad's views, and resume registers them
 * again.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdView extends NativeAdView {

    private static final boolean BACKGROUND_CLICKABLE = false;

    private String placementId;

    /**
     * Created once in init and never replaced, so every callback compares against this same
     * instance.
     */
    private NativeAd nativeAd;
    /**
     * Null until showAd inflates a layout; the onAdLoaded and onSizeChanged paths both read it as
     * the "already shown" flag.
     */
    private ViewGroup adView;
    /**
     * Built once on the first successful showAd and then reused.
     */
    private AdChoicesView adChoicesView;

    /**
     * Stored so that a color set before inflation is still applied when showAd builds the layout.
     */
    private int backgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;

    /**
     * showAd reads the title, call-to-action, icon and ad-choices views of these layouts without
     * null checks, so replacement layouts need those views; body, social context and media may be
     * left out.
     */
    private int imageLayoutResId = R.layout.view_facebook_native_ad;
    private int videoLayoutResId = R.layout.view_facebook_video_native_ad;

    public FacebookNativeAdView(Context context, String placementId) {
        super(context);
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".new: placementId=" + placementId);
        }
        this.placementId = placementId;
        // Starts the network load right away, before the view has any size, so the ad can be ready
        // by the first layout pass.
        init();
    }

    /**
     * Only affects a layout that has not been inflated yet; once adView exists, changing these ids
     * has no effect.
     */
    public void setLayoutResourceIds(int layoutImage, int layoutVideo) {
        this.imageLayoutResId = layoutImage;
        this.videoLayoutResId = layoutVideo;
    }

    private void init() {
        if (AdFactory.TEST_ADS) {
            Facebook.registerFacebookTestDevices();
        }

        nativeAd = new NativeAd(getContext(), placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (AdFactory.LOG) {
                    Log.e("IDMOBILE", FacebookNativeAdView.this + ".onError: errorCode=" + error.getErrorCode() + " errorMessage=" + error.getErrorMessage());
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-failed");
                // The SDK's own code and message are passed through unchanged to the listener.
                if (listener != null) {
                    listener.onAdFailedToLoad(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", FacebookNativeAdView.this + ".onAdLoaded: ad=" + ad + " nativeAd=" + nativeAd + " listener=" + listener + " adView=" + adView);
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-loaded");
                // Only handle the ad currently held by this view
                if (ad == nativeAd) {
                    // Get the ad's call to action
                    final String adCallToAction = nativeAd.getAdCallToAction();
                    // Check if it's null, empty or "null". If it is, treat that as an error.
                    if (adCallToAction == null || "".equals(adCallToAction) || "null".equals(adCallToAction)) {
                        Analytics.getInstance(getContext()).onEvent("facebook-native-null");
                        if (listener != null) {
                            listener.onAdFailedToLoad(0, "call-to-action is null");
                        }
                    } else {
                        // Showing needs a nonzero size; if the view is still 0x0, onSizeChanged
                        // will call showAd later, and the adView check stops a second inflation if
                        // that already happened.
                        if (getWidth() > 0 && getHeight() > 0) {
                            if (adView == null) {
                                showAd();
                            }
                        }
                        // Loaded is reported even when nothing is on screen yet, because showing
                        // may wait for the first nonzero size.
                        if (listener != null) {
                            listener.onAdLoaded(FacebookNativeAdView.this);
                        }
                    }
                } else {
                    if (AdFactory.LOG) {
                        Log.e("IDMOBILE", FacebookNativeAdView.this + ".onAdLoaded: ad is different than nativeAd, ad=" + ad + " nativeAd=" + nativeAd);
                    }
                    Analytics.getInstance(getContext()).onEvent("facebook-native-different");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", FacebookNativeAdView.this + ".onAdClicked: ad=" + ad);
                }
                Analytics.getInstance(getContext()).onEvent("facebook-native-clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // nop
            }
        });

        // Called only after the listener is set, so that no callback is lost.
        nativeAd.loadAd();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", FacebookNativeAdView.this + ".setBackgroundColor: color=" + color + " adView=" + adView);
        }
        // The color goes to both this container and, if present, the inflated layout, and is
        // stored for a layout inflated later.
        super.setBackgroundColor(color);
        backgroundColor = color;
        if (adView != null) {
            adView.setBackgroundColor(color);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Stored first, so a layout inflated later still picks up this color.
        textColor = color;
        if (adView != null) {
            setAdViewTextColor();
        }
    }

    /**
     * The title view is required here, while the body is optional because some layouts do not
     * contain it.
     */
    private void setAdViewTextColor() {
        ((TextView)adView.findViewById(R.id.native_ad_title)).setTextColor(textColor);
        if (adView.findViewById(R.id.native_ad_body) != null) {
            ((TextView)adView.findViewById(R.id.native_ad_body)).setTextColor(textColor);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored; on the first nonzero size with no adView the ad is shown, and
        // later resizes do nothing because adView is then set.
        if (h > 0 && w > 0) {
            if (adView == null && nativeAd != null) {
                showAd();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".onAttachedToWindow");
        }
    }

    private void showAd() {
        if (AdFactory.LOG) {
            Log.i("IDMOBILE", this + ".showAd: android.os.Build.VERSION.SDK_INT=" + android.os.Build.VERSION.SDK_INT);
        }
        if (AdFactory.LOG) {
            Log.v("IDMOBILE", this + ".showAd: nativeAd=" + nativeAd + " getAdCallToAction=" + nativeAd.getAdCallToAction());
        }

        String adCallToAction = nativeAd.getAdCallToAction();
        // This matches the check in onAdLoaded. An empty or literal "null"
        // call to action leaves adView null, so no views are registered and nothing is shown.
        if (adCallToAction == null || "".equals(adCallToAction) || "null".equals(adCallToAction)) {
            // Returning here leaves adView null, so a later size change will call showAd again.
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Add the Ad view into the ad container.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (AdFactory.LOG) {
                Log.v("IDMOBILE", this + ".showAd: view_facebook_native_ad");
            }
            // Passing this view as the parent with attachToRoot false gives the layout its
            // parent's layout params without attaching it; addView below does the attaching.
            adView = (ViewGroup) inflater.inflate(imageLayoutResId, FacebookNativeAdView.this, false);

        } else {
            try {
                if (AdFactory.LOG) {
                    Log.v("IDMOBILE", this + ".showAd: view_facebook_video_native_ad");
                }
                adView = (ViewGroup) inflater.inflate(videoLayoutResId, FacebookNativeAdView.this, false);
            } catch (InflateException e) {
                // Fall back to the image layout
                Log.e("IDMOBILE", this + ".showAd: InflateException inflating MediaView", e);
                Analytics.getInstance(getContext()).onEvent("facebook-mediaview-failed-" + android.os.Build.VERSION.SDK_INT);
                adView = (ViewGroup) inflater.inflate(imageLayoutResId, FacebookNativeAdView.this, false);
            }
        }

        // Colors are applied here because setBackgroundColor and setTextColor could only store
        // them while adView was null.
        adView.setBackgroundColor(backgroundColor);
        setAdViewTextColor();

        addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);

        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);

        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        if (AdFactory.LOG) {
            Log.v("IDMOBILE", this + ".showAd: getAdSocialContext=" + nativeAd.getAdSocialContext());
        }
        // Social context and body are optional in the layout, unlike the call-to-action and title
        // set without checks.
        if (nativeAdSocialContext != null) {
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        }
        nativeAdCallToAction.setText(adCallToAction);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        if (nativeAdBody != null) {
            nativeAdBody.setText(nativeAd.getAdBody());
        }

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        View nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        if (AdFactory.LOG) {
            Log.v("IDMOBILE", this + ".showAd: nativeAdMedia=" + nativeAdMedia);
        }
        // A MediaView receives the whole ad, a plain ImageView gets the cover image, and when
        // there is no media view nothing is shown in that slot.
        if (nativeAdMedia != null) {
            if (nativeAdMedia instanceof MediaView) {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this + ".showAd: setting rich media");
                }
                MediaView mediaView = (MediaView)nativeAdMedia;
                mediaView.setNativeAd(nativeAd);

            } else {
                if (AdFactory.LOG) {
                    Log.i("IDMOBILE", this + ".showAd: setting image media");
                }
                NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                NativeAd.downloadAndDisplayImage(adCoverImage, (ImageView) nativeAdMedia);
            }
        }

        // Guarded so only one choices view is ever added, even if showAd were reached again.
        if (adChoicesView == null) {
            FrameLayout frame = (FrameLayout)adView.findViewById(R.id.native_ad_adchoices);
            adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
            frame.addView(adChoicesView, 0);
        }

        // Any of these may be null for a given layout; registerViewsForInteraction drops nulls
        // before registering.
        registerViewsForInteraction(new View[] { nativeAdMedia, nativeAdIcon, nativeAdTitle, nativeAdCallToAction });

        Analytics.getInstance(getContext()).onEvent("facebook-native-shown");
    }

    /**
     * Null entries are removed, and nothing is registered while adView is null, so this is safe to
     * call from resume before the ad is shown.
     */
    private void registerViewsForInteraction(View[] mediaView) {
        List<View> clickableViews = new ArrayList<View>();
        for (int i = 0; i < mediaView.length; i++) {
            if (mediaView[i] != null) {
                clickableViews.add(mediaView[i]);
            }
        }

        if (nativeAd != null && adView != null) {
            nativeAd.registerViewForInteraction(adView, clickableViews);
        }
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            // Only unregisters the views; the NativeAd instance and adView stay in place.
            nativeAd.unregisterView();
        }
    }

    /**
     * Finds the same four views that showAd registered and registers them again after pause; it
     * does nothing if the ad was never shown.
     */
    @Override
    public void resume() {
        if (adView != null) {
            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
            View nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            registerViewsForInteraction(new View[] { nativeAdMedia, nativeAdIcon, nativeAdTitle, nativeAdCallToAction });
        }
    }

    @Override
    public void pause() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.FACEBOOK;
    }

    @Override
    public String toString() {
        // Gives short log labels such as "FacebookNativeAdView@1a2b3c", which the log lines above
        // rely on to tell instances apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
