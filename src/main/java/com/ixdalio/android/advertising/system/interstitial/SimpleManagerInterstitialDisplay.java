/*
 * Cascade loader with no popup intervals. loadInterstitialCascade resets the position and sets up
 * the first provider's view, falling back once to the default provider or NONE when the cascade
 * runs out. Views report through the setupInterstitial(this) overload. A load marks the current
 * view as loaded and tells the listener; a load error is only forwarded to the listener.
 * getCurrentlyLoadedInterstitial gives the view to the caller once it has loaded.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

public class SimpleManagerInterstitialDisplay {
	Cascade 									cascadeProviders;
	
	int 										pointerProvider;
	
	AbstractInterstitial						abstractInterstitial;
	SupplierInterstitialView						supplierInterstitialView;
	InterstitialManagerListener					interstitialManagerListener;
	
	boolean										interstitialLoaded;
	AdvertProvider								defaultAdvertProvider;
	/**
	 * loadInterstitialCascade does not reset this, so the fallback view is built at most once per
	 * manager.
	 */
	boolean										lastNativeConstructed;
	
	public SimpleManagerInterstitialDisplay(Cascade cascade, SupplierInterstitialView supplier){
		// DFP stays the fallback provider unless setDefaultAdvertProvider is given a non-null one.
		defaultAdvertProvider = AdvertProvider.DFP;
		cascadeProviders = cascade;
		supplierInterstitialView = supplier;
	}
	
	public void setInterstitialManagerListener(InterstitialManagerListener listener){
		interstitialManagerListener = listener;
	}
	
	public void setDefaultAdvertProvider(AdvertProvider advertProvider) {
		if (advertProvider != null)		defaultAdvertProvider = advertProvider;
	}
	
	public void loadInterstitialCascade(){
		pointerProvider = 0;
		// Cleared first so getCurrentlyLoadedInterstitial returns null until the new view reports
		// a load.
		interstitialLoaded = false;
		updateInterstitialIfNecessary();
	}
	
	void updateInterstitialIfNecessary(){
		AbstractInterstitial newInterstitial = getNextInterstitialFromCascade();
		
		if (newInterstitial != null) {
			if (abstractInterstitial != null) {
				abstractInterstitial.destroy();
			}
			abstractInterstitial = newInterstitial;
			// Setting up with this manager routes the view's loaded and load-error callbacks here.
			abstractInterstitial.setupInterstitial(this);
		}
		else if(!lastNativeConstructed) {
			lastNativeConstructed = true;
			newInterstitial = supplierInterstitialView.getInterstitial(defaultAdvertProvider);
			if (abstractInterstitial != null) {
				abstractInterstitial.destroy();
			}
			if (newInterstitial == null) {
				newInterstitial = supplierInterstitialView.getInterstitial(AdvertProvider.NONE);
			}
			abstractInterstitial = newInterstitial;
			abstractInterstitial.setupInterstitial(this);
		}
	}
	
	/**
	 * Skips providers with no factory, using up one index each. With cascade [A, B] and no factory
	 * for either, it returns null and leaves pointerProvider at 2, so the caller turns to the
	 * fallback.
	 */
	AbstractInterstitial getNextInterstitialFromCascade(){
		if (pointerProvider < cascadeProviders.getSize()) {
			//Obtaining next provider from cascade
			AdvertProvider advertProvider = cascadeProviders.get(pointerProvider ++);
			//We ask the supplier to give a view for the given provider
			AbstractInterstitial view = supplierInterstitialView.getInterstitial(advertProvider);
			
			if (view == null) {
				return getNextInterstitialFromCascade();
			}
			else	return view;
		}
		else	return null;
	}
	
	public void destroy(){
		// The field stays set, but the view's destroy sets abortDisplay and drops its link here,
		// so no further callbacks arrive from it.
		if (abstractInterstitial != null) {
			abstractInterstitial.destroy();
		}
	}
	
	public AbstractInterstitial getCurrentlyLoadedInterstitial(){
		if (interstitialLoaded)	return abstractInterstitial;
		else return null;
	}
	
	void onInterstitialLoaded(){
		// Replaced views were destroyed, which cleared their link to this manager, so only the
		// current view can set this flag.
		interstitialLoaded = true;
		if (interstitialManagerListener != null)	interstitialManagerListener.onInterstitialLoaded();
	}
	
	void onInterstitialLoadingError(){
		if (interstitialManagerListener != null)	interstitialManagerListener.onInterstitialLoadingError();
	}
	
	public static interface InterstitialManagerListener{
		public void onInterstitialLoaded();
		public void onInterstitialLoadingError();
	}
}
