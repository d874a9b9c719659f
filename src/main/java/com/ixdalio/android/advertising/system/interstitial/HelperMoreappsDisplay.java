/*
 * Drives one load-then-show cycle of the moreapps screen. preload starts a load in the device
 * language unless the manager is already ready. The load callbacks move the state to LOADED or
 * tear everything down. show opens the screen only when LOADED and still ready, then records the
 * display on the interval object. A failed load destroys the helper, and preload acts only from
 * CREATED, so it is not retried.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.InterfacePopupInterval;

import java.util.Locale;

public class HelperMoreappsDisplay {
	MoreappsManager 				moreappsManager;
	InterfacePopupInterval			managerPopupInterval;
	
	HelperState						state;
	
	public HelperMoreappsDisplay(MoreappsManager manager, InterfacePopupInterval popupInterval){
		if (manager == null || popupInterval == null) {
			throw new IllegalStateException("Null manager");
		}
		moreappsManager = manager;
		managerPopupInterval = popupInterval;
		state = HelperState.CREATED;
	}
	
	void preload() throws IllegalStateException{
		if (state == HelperState.CREATED) {
			//Moreapps already loaded ?
			if (!moreappsManager.isReady()) {
				state = HelperState.LOADING;
				
				//User device language
				String language = Locale.getDefault().toString().substring(0,2);
				
				moreappsManager.load(language, new TaskListener() {
					
					@Override
					public void onSucceed(Object result) {
						alertLoaded();
					}
					
					@Override
					public void onFailed(Object cause) {
						alertLoadingError();
					}
				});
			}
			else	state = HelperState.LOADED;
		}
	}
	
	boolean isReadyToBeDisplayed(){
		return (state == HelperState.LOADED && moreappsManager.isReady());
	}
	
	void show() throws IllegalStateException{
		// show does not change the state, so each call made while ready opens the screen again.
		if (state == HelperState.LOADED && moreappsManager.isReady()) {
			moreappsManager.showMoreapps();
			alertDisplayed();
		}
	}
	
	void alertDisplayed(){
		if (managerPopupInterval != null)	managerPopupInterval.notifyMoreappsShown();
	}
	
	void alertLoaded(){
		// A success that arrives after destroy is ignored, because the state is no longer LOADING.
		if (state == HelperState.LOADING) 	state = HelperState.LOADED;
	}
	
	void alertLoadingError(){
		destroy();
	}
	
	void destroy(){
		state = HelperState.DESTROYED;
		if (moreappsManager != null) {
			moreappsManager.cancel();
			moreappsManager = null;
		}
		managerPopupInterval = null;
	}
	
	enum HelperState{
		CREATED, LOADING, LOADED, DESTROYED
	};
}
