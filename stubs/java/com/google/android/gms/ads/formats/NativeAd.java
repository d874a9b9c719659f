/*
 * Stand-in for Google Mobile Ads (old API): base of the native ad formats and their images.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
