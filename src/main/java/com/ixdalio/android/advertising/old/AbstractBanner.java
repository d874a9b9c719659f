/*
 * Contract every banner implements: set up inside a layout with a manager to notify on failure,
 * then resumed, paused, destroyed and asked for its height.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.widget.LinearLayout;

public interface AbstractBanner {

	void setupBanner(Activity activityArg, LinearLayout rootView, BannerDisplayManagerInterface displayManager);
	void resumeBanner();
	void pauseBanner();
	void onDestroy();
	int getHeightAdView();
}
