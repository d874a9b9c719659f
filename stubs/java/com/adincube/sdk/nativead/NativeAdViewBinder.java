/*
 * Stand-in for the AdinCube SDK: builds a native ad view from the bound layout. With an app key the
 * title, description and call to action get plain labels and the icon and media a solid colour,
 * then onAdLoaded; without a key onLoadError. It answers later, on the main thread.
 */
package com.adincube.sdk.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdViewBinder {

    private final Activity activity;
    private final NativeAdViewBinding binding;
    private final boolean hasAppKey;

    public NativeAdViewBinder(Activity activity, NativeAdViewBinding binding, boolean hasAppKey) {
        this.activity = activity;
        this.binding = binding;
        this.hasAppKey = hasAppKey;
    }

    public ViewGroup get(final NativeAdViewBinderEventListener listener) {
        final ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(binding.layoutResource, null, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasAppKey) {
                    listener.onLoadError(view, "no app key");
                    return;
                }
                setText(view, binding.titleViewId, "AdinCube ad");
                setText(view, binding.descriptionViewId, "A native ad of the AdinCube stand-in");
                setText(view, binding.callToActionViewId, "Open");
                setColor(view, binding.iconViewId, Color.rgb(255, 140, 0));
                setColor(view, binding.mediaViewId, Color.LTGRAY);
                listener.onAdLoaded(view);
            }
        });
        return view;
    }

    private static void setText(ViewGroup view, int id, String text) {
        View child = id != 0 ? view.findViewById(id) : null;
        if (child instanceof TextView) ((TextView) child).setText(text);
    }

    private static void setColor(ViewGroup view, int id, int color) {
        View child = id != 0 ? view.findViewById(id) : null;
        if (child instanceof ImageView) {
            ((ImageView) child).setImageDrawable(new android.graphics.drawable.ColorDrawable(color));
        } else if (child != null) {
            child.setBackgroundColor(color);
        }
    }
}
