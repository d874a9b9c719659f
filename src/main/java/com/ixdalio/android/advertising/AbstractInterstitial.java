/*
 * Contract for an interstitial ad source that is set up with an activity, a popup manager and a
 * display manager, then loaded, shown and destroyed.
 */
package com.ixdalio.android.advertising;

import android.app.Activity;

import com.ixdalio.android.popup.PopupManager;

public interface AbstractInterstitial {
	
	public void setupDfpInterstitial(Activity activity,
			PopupManager popupManager, InterstitialDisplayManagerInterface manager);
	public void loadDfpInterstitial(final Object layoutOfSplashToRemove);
	public void showDfpInterstitial(Object layoutOfSplashToRemove);
	public void destroy();
}
