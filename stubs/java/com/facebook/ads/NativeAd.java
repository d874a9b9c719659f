/*
 * Stand-in for Facebook Audience Network: a native ad. Loads as StandIn says; its texts are plain
 * labels and its images one solid colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }

    private final String placementId;
    private AdListener adListener;
    private boolean loaded = false;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandIn.load(this, placementId, () -> loaded = true, () -> adListener);
    }

    public String getAdTitle() {
        return loaded ? "Facebook ad" : null;
    }

    public String getAdBody() {
        return loaded ? "A native ad of the Audience Network stand-in" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(59, 89, 152)) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(Color.LTGRAY) : null;
    }

    /**
     * Sets one solid colour at once, while the SDK downloads the image from its URL.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(image.color));
        }
    }

    /**
     * Empty in this stub, so taps never report onAdClicked; the SDK wires the view for clicks and
     * impressions.
     */
    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
