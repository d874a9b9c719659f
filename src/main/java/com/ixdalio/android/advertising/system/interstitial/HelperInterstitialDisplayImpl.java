/*
 * Walks a provider cascade, keeping one interstitial view at a time. preloadInterstitialInCascade
 * moves from CREATED to LOADING and sets up the first provider's view. Each view reports back
 * through setupInterstitial(this); a load error with willTryAnother calls
 * alertInterstitialLoadingError, which replaces the view with the next provider's. When the
 * cascade is used up, the default provider's view, or the NONE view if the default has no factory,
 * is built once as a last resort. Showing and readiness act only while LOADING.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.GlobalProviderInitializer;
import com.ixdalio.android.popup.InterfacePopupInterval;

public class HelperInterstitialDisplayImpl implements HelperInterstitialDisplay{
	
	InterfacePopupInterval		managerPopupInterval;
	
	//Cascade handling
	Cascade						cascadeProviders;
	SupplierInterstitialView	interstitialViewSupplier;
	/**
	 * Index of the next cascade entry to try; it is reset to 0 at preload and only grows
	 * afterwards.
	 */
	int 						pointerProvider;
	AbstractInterstitial		interstitial;
	HelperState					state;
	AdvertProvider				defaultAdvertProvider;
	
	/**
	 * Never reset, and preload runs only from CREATED, so the fallback view is built at most once
	 * per helper.
	 */
	boolean						lastInterstitialConstructed;
	GlobalProviderInitializer	globalProviderInitializer;
	
	public HelperInterstitialDisplayImpl(Cascade cas, SupplierInterstitialView supplier, InterfacePopupInterval popupInterval){
		defaultAdvertProvider = AdvertProvider.DFP;
		
		//Arguments check
		if (cas == null || supplier == null || popupInterval == null) {
			throw new IllegalStateException("Argument is null");
		}
		interstitialViewSupplier = supplier;
		managerPopupInterval = popupInterval;
		
		//Setting 'none' interstitial view
		interstitialViewSupplier.setFactory(AdvertProvider.NONE, new InterstitialNoneFactory());
		
		
		//Inits
		cascadeProviders = cas;
		pointerProvider = 0;
		state = HelperState.CREATED;
	}

	@Override
	public void setDefaultAdvertProvider(AdvertProvider advertProvider) {
		if (advertProvider != null)		defaultAdvertProvider = advertProvider;
	}

	/**
	 * Providers without a factory get null from the supplier and are skipped by recursion, each
	 * using up one index. With cascade [A, B, C] where only C has a factory, the first call
	 * returns C's view and leaves pointerProvider at 3.
	 */
	AbstractInterstitial getNextInterstitialInCascade(){
		if (pointerProvider < cascadeProviders.getSize()) {
			//Obtaining next provider from cascade
			AdvertProvider advertProvider = cascadeProviders.get(pointerProvider ++);
			//We ask the supplier to give a view for the given provider
			AbstractInterstitial view = interstitialViewSupplier.getInterstitial(advertProvider);
			
			if (view == null) {
				return getNextInterstitialInCascade();
			}
			else	return view;
		}
		else	return null;
	}
	
	@Override
	public void preloadInterstitialInCascade(){
		// Only the first call starts loading; later calls, including those from
		// notifyOfUserAction, do nothing once the state has left CREATED.
		if (state == HelperState.CREATED) {
			state = HelperState.LOADING;
			pointerProvider = 0;
			updateInterstitialIfNecessary();
		}
	}
	
	@Override
	public void showInterstitial(){
		if (state == HelperState.LOADING) {
			interstitial.showInterstitial();
		}
	}
	
	@Override
	public void destroy(){
		// DESTROYED is set first, so an error callback from the view being destroyed cannot start
		// another load through alertInterstitialLoadingError.
		state = HelperState.DESTROYED;
		if (interstitial != null) {
			interstitial.destroy();
			interstitial = null;
		}
		managerPopupInterval = null;
	}
	
	@Override
	public void alertInterstitialLoadingError(){
		if (state == HelperState.LOADING)		updateInterstitialIfNecessary();
	}

	
	@Override
	public void updateInterstitialIfNecessary(){
		if (state == HelperState.LOADING) {
			AbstractInterstitial newInterstitial = getNextInterstitialInCascade();
			
			// The old view is destroyed only when a replacement exists, so the last view stays in
			// place once the cascade and the fallback are used up.
			if (newInterstitial != null) {
				if (interstitial != null) {
					interstitial.destroy();
				}
				interstitial = newInterstitial;
				// The field is assigned before setup so initCommonComponent, run during setup,
				// reads the new view's context.
				interstitial.setupInterstitial(this);
			}
			else if(!lastInterstitialConstructed) {
				lastInterstitialConstructed = true;
				newInterstitial = interstitialViewSupplier.getInterstitial(defaultAdvertProvider);
				if (interstitial != null) {
					interstitial.destroy();
				}
				// NONE is registered in the constructor, so this fallback view is not null.
				if (newInterstitial == null) {
					newInterstitial = interstitialViewSupplier.getInterstitial(AdvertProvider.NONE);
				}
				interstitial = newInterstitial;
				interstitial.setupInterstitial(this);
			}
		}
	}
	
	@Override
	public void initCommonComponent(AdvertProvider advertProvider){
		// Called by the interstitial being set up, whose context starts the shared SDKs.
		if (globalProviderInitializer == null)	globalProviderInitializer = new GlobalProviderInitializer(interstitial.context);
		globalProviderInitializer.initialize(advertProvider);
	}

	@Override
	public void destroyCommonComponent(AdvertProvider advertProvider){
		if (globalProviderInitializer != null)	globalProviderInitializer.destroy(advertProvider);
	}

	@Override
	public void alertInterstitialDisplayed(){
		if (managerPopupInterval != null)	managerPopupInterval.notifyInterstitialShown();
	}
	
	@Override
	public boolean isReadyToBeDisplayed(){
		// With the NONE view this is always false, because InterstitialViewNone never reports
		// ready.
		return (state == HelperState.LOADING && interstitial.isReadyToBeDisplayed());
	}
}
