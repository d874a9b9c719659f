/*
 * Stand-in for the AdinCube SDK: the native ad listener.
 */
package com.adincube.sdk.nativead;

import android.view.ViewGroup;

public interface NativeAdViewBinderEventListener {

    void onLoadError(ViewGroup viewGroup, String error);

    void onAdLoaded(ViewGroup viewGroup);

    void onAdClicked(ViewGroup viewGroup);
}
