/*
 * Stand-in for Facebook Audience Network: the AdChoices mark of a native ad, a small "Ad" label.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("Ad");
    }
}
