/*
 * Fluent builder that wires a ManagerPopupDisplay. build checks the four required values, gets the
 * provider cascade for afficheId from ManagerCascadeAdsProvider for the chosen store, and restores
 * the popup intervals. It then gives one shared interval object to both the interstitial and the
 * moreapps helper.
 */
package com.ixdalio.android.advertising.system.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.moreapps.MoreappsManager;
import com.ixdalio.android.popup.ManagerPopupInterval;

public class BuilderManagerPopup {
	Integer							store;
	Integer							afficheId;
	MoreappsManager					moreappsManager;
	/**
	 * Starts empty and is not exposed by this builder; HelperInterstitialDisplayImpl adds the NONE
	 * factory to it.
	 */
	SupplierInterstitialView		supplierInterstitialView;
	Context							context;
	AdvertProvider 					defaultAdvertProvider;
	
	public BuilderManagerPopup(Activity ctxt) {
		context = ctxt;
		supplierInterstitialView = new SupplierInterstitialView();
	}
	
	public BuilderManagerPopup setStore(int s){
		store = s;
		return this;
	}
	
	public BuilderManagerPopup setAfficheId(int id) {
		afficheId = id;
		return this;
	}

	public BuilderManagerPopup setMoreappsManager(MoreappsManager m) {
		moreappsManager = m;
		return this;
	}
	
	public BuilderManagerPopup setDefaultAdvertProvider(AdvertProvider provider) {
		defaultAdvertProvider = provider;
		return this;
	}
	
	public ManagerPopupDisplay build(){
		// defaultAdvertProvider is optional; when it is null, ManagerPopupDisplay ignores it and
		// the helper keeps DFP.
		if (store == null || context == null || afficheId == null || moreappsManager == null) {
			throw new IllegalStateException("Builder not correctly initialized");
		}
		ManagerCascadeAdsProvider managerCascadeAdsProvider = new ManagerCascadeAdsProvider(context);
		// The store is set before getCascadeForContainer looks up the cascade for afficheId.
		managerCascadeAdsProvider.setStore(store); 
		Cascade cascade = managerCascadeAdsProvider.getCascadeForContainer(afficheId);
		
		ManagerPopupInterval managerPopupInterval = new ManagerPopupInterval(context);
		managerPopupInterval.restoreConfigFromPreferencesIfNecessary();
		
		// The same interval object goes to both helpers and the manager, so a display recorded by
		// either helper is seen by the manager's checks.
		HelperInterstitialDisplay helperInterstitialDisplay = new HelperInterstitialDisplayImpl(cascade, supplierInterstitialView, managerPopupInterval);
		HelperMoreappsDisplay helperMoreappsDisplay = new HelperMoreappsDisplay(moreappsManager, managerPopupInterval);
		
		ManagerPopupDisplay managerPopupDisplay = new ManagerPopupDisplay(context, managerPopupInterval,
				helperInterstitialDisplay, helperMoreappsDisplay);
		managerPopupDisplay.setDefaultAdvertProvider(defaultAdvertProvider);
		
		return managerPopupDisplay;
	}
}
