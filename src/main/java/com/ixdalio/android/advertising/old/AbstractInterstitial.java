/*
 * Contract for interstitial ads: set up with an activity, popup manager and display manager, then
 * loaded, shown and finally destroyed.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;

import com.ixdalio.android.popup.PopupManager;

public interface AbstractInterstitial {
	void setupDfpInterstitial(Activity activity, PopupManager popupManager, InterstitialDisplayManagerInterface displayManager);

	void loadDfpInterstitial(Object obj);

	void showDfpInterstitial(Object obj);

	void destroy();
}
