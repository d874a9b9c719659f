/*
 * Contract for one banner ad source: the manager sets it up inside a layout, forwards lifecycle
 * calls to it and asks for its height.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;
import android.widget.LinearLayout;

public interface AbstractBanner {
	public void setupBanner(Activity activity, LinearLayout ln, BannerDisplayManagerInterface manager);
	public AbstractBanner getNextBanner();
	public void resumeBanner();
	public void pauseBanner();
	public void onDestroy();
	public int getHeightAdView();
}
