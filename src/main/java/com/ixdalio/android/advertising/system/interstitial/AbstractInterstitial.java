/*
 * Base class for one provider's interstitial: the public final methods guard the subclass hooks,
 * and the protected callbacks let a subclass report loading and display back to whichever owner
 * set it up. An owner calls one setupInterstitial overload (display helper or simple manager),
 * which stores that owner and then runs setupInterstitialSpecific. After destroy, showing and
 * readiness no longer reach the subclass.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.content.Context;

public abstract class AbstractInterstitial {
	protected Context 						context;
	SimpleManagerInterstitialDisplay 		interstitialManager;
	protected HelperInterstitialDisplay 	helperInterstitialDisplay;
	
	/**
	 * Set only by destroy; once true, showInterstitial does nothing and isReadyToBeDisplayed
	 * answers false without asking the subclass.
	 */
	protected boolean						abortDisplay = false;
	
	public AbstractInterstitial(Context ctxt){
		context = ctxt;
	}
	
	public final void setupInterstitial(HelperInterstitialDisplay helper){
		helperInterstitialDisplay = helper;
		setupInterstitialSpecific();
	}
	
	public final void setupInterstitial(SimpleManagerInterstitialDisplay listener){
		interstitialManager = listener;
		setupInterstitialSpecific();
	}
	
	public final void showInterstitial(){
		if (abortDisplay) 	return;
		showInterstitialSpecific();
	}
	
	public final void destroy(){
		abortDisplay = true;
		// Only the manager link is dropped here; the helper link stays set.
		interstitialManager = null;
		destroySpecific();
	}
	
	final protected boolean isReadyToBeDisplayed(){
		return (abortDisplay? false : isReadyToBeDisplayedSpecific());
	}
	
	/**
	 * The simple manager is always told; the helper is told only when willTryAnother is true,
	 * which for HelperInterstitialDisplayImpl sets up the next provider in its cascade.
	 */
	protected final void onInterstitialFailedToLoad(boolean willTryAnother){
		if (interstitialManager != null) {
			interstitialManager.onInterstitialLoadingError();
		}
		
		if (willTryAnother  && helperInterstitialDisplay != null) {
			helperInterstitialDisplay.alertInterstitialLoadingError();
		}
	}
	
	protected final void onInterstitialShown(){
		if (helperInterstitialDisplay != null)
			helperInterstitialDisplay.alertInterstitialDisplayed();
	}
	
	protected final void onInterstitialLoading(){
	}
	
	protected final void onInterstitialLoaded(){
		if (interstitialManager != null) {
			interstitialManager.onInterstitialLoaded();
		}
	}
	
	protected abstract boolean isReadyToBeDisplayedSpecific();
	
	protected abstract void setupInterstitialSpecific();
	protected abstract void showInterstitialSpecific();
	protected abstract void destroySpecific();
}
