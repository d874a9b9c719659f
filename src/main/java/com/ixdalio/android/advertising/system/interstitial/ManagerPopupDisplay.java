package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.popup.InterfacePopupInterval;

/**
 * On each user action, decides whether to preload or show an interstitial or the moreapps list,
 * following the interval manager's rules.
 */
public class ManagerPopupDisplay {
	Context							context;
	InterfacePopupInterval			managerPopupInterval;
	public HelperInterstitialDisplay			helperInterstitialDisplay;
	public HelperMoreappsDisplay		helperMoreappsDisplay;
	
	boolean attemptingToShowInterstitial;
	boolean attemptingToShowMoreapps;
	
	boolean destroyed;
	boolean paused;
	
	public ManagerPopupDisplay(Context c, InterfacePopupInterval managerInterval,
			HelperInterstitialDisplay helperInterstitial, HelperMoreappsDisplay helperMoreapps){
		context = c;
		managerPopupInterval = managerInterval;
		helperInterstitialDisplay = helperInterstitial;
		helperMoreappsDisplay = helperMoreapps;
		
		attemptingToShowInterstitial = false;
		attemptingToShowMoreapps = false;
	
		destroyed = false;
	}

	public void setDefaultAdvertProvider(AdvertProvider advertProvider) {
		if (advertProvider != null) {
			if (helperInterstitialDisplay != null)	helperInterstitialDisplay.setDefaultAdvertProvider(advertProvider);
		}
	}
	
	Context getContext(){
		return context;
	}
	
	public void destroy(){
		// Guarded so a second destroy does not call into the nulled helpers.
		if (!destroyed) {
			destroyed = true;
			helperMoreappsDisplay.destroy();
			helperInterstitialDisplay.destroy();
			helperInterstitialDisplay = null;
			helperMoreappsDisplay = null;
			managerPopupInterval = null;
			context = null;
		}
	}
	
	/**
	 * Preloads the interstitial if the intervals allow it. False means nothing was started and the
	 * listener will not be called; otherwise it gets onSucceed once the ad is loaded, onFailed if
	 * none could be.
	 */
	public boolean preloadInterstitial(TaskListener listener){
		if (!destroyed && managerPopupInterval.canPreloadInterstitial()) {
			helperInterstitialDisplay.preloadInterstitialInCascade(listener);
			return true;
		}
		return false;
	}

	/**
	 * Shows the loaded interstitial if the intervals allow it and the screen is not paused. True
	 * means it is showing, and the listener gets onSucceed once it is over (onCancelled if the user
	 * left it).
	 */
	public boolean showInterstitialIfPossible(TaskListener listener){
		if (!destroyed && !paused && managerPopupInterval.canDisplayInterstitial()
				&& helperInterstitialDisplay.isReadyToBeDisplayed() && !attemptingToShowMoreapps) {
			attemptingToShowInterstitial = true;
			helperInterstitialDisplay.showInterstitial(listener);
			return true;
		}
		return false;
	}

	public void pause(){
		paused = true;
	}

	public void resume(){
		paused = false;
	}
	
	public void notifyOfUserAction(){
		// After destroy all collaborators are null, so this flag must be checked first.
		if (!destroyed) {
			if (managerPopupInterval.canPreloadInterstitial()) {
				helperInterstitialDisplay.preloadInterstitialInCascade();
			}
			if (managerPopupInterval.canPreloadMoreapps()) {
				helperMoreappsDisplay.preload();
			}
	
			// The interstitial wins when both are allowed. The attempting flags are never cleared,
			// so once one kind is shown, this manager never shows the other.
			if (	managerPopupInterval.canDisplayInterstitial()
					&& helperInterstitialDisplay.isReadyToBeDisplayed() && !attemptingToShowMoreapps) {
				
				attemptingToShowInterstitial = true;
				helperInterstitialDisplay.showInterstitial();
			}
			else if (managerPopupInterval.canDisplayMoreapps()
					&& helperMoreappsDisplay.isReadyToBeDisplayed() && !attemptingToShowInterstitial) {
				
				attemptingToShowMoreapps = true;
				helperMoreappsDisplay.show();
			}
		}
	}
}
