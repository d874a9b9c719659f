/*
 * Maps each provider to a factory and builds a new interstitial on every request. A null or
 * unregistered provider yields null, which the cascade walkers treat as a provider to skip.
 */
package com.ixdalio.android.advertising.system.interstitial;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

public class SupplierInterstitialView {
	HashMap<AdvertProvider, AbstractInterstitialFactory> 	mapFactories;
	
	public SupplierInterstitialView(){
		mapFactories = new HashMap<AdvertProvider, AbstractInterstitialFactory>();
	}

	public AbstractInterstitial getInterstitial(AdvertProvider advertProvider){
		return (advertProvider != null? (mapFactories.containsKey(advertProvider)? mapFactories.get(advertProvider).build() : null) : null);
	}
	
	public void setFactory(AdvertProvider advertProvider, AbstractInterstitialFactory interstitialFactory){
		// A null provider or factory is ignored, and a second factory for the same provider
		// replaces the first.
		if (interstitialFactory != null && advertProvider != null)		mapFactories.put(advertProvider, interstitialFactory);
	}
}
