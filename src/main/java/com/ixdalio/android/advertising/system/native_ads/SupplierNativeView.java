package com.ixdalio.android.advertising.system.native_ads;

import com.ixdalio.android.ad.common.AdvertProvider;

import java.util.HashMap;

/**
 * Maps each AdvertProvider to the factory for its native view. NONE is present from construction,
 * and entries are only added or replaced.
 */
public class SupplierNativeView {
    
    /**
     * Mapping AdvertProvider with Factory
     */
    HashMap<AdvertProvider, AbstractNativeFactory> mapFactories;
    
    public SupplierNativeView() {
       mapFactories = new HashMap<AdvertProvider, AbstractNativeFactory>();
        mapFactories.put(AdvertProvider.NONE, new FactoryNativeViewNone());
    }
    
    /**
     * Get the native view via the Advert Provider
     *
     * @param advertProvider Advert provider used to get the native view
     * @return The native view, null if no view available
     */
    public AbstractNativeView getNative(final AdvertProvider advertProvider) {
        // Builds a new view on every call. Returns null for a null provider or one with no
        // factory.
        return advertProvider != null && mapFactories.containsKey(advertProvider) ?
            mapFactories.get(advertProvider).build() :
            null;
    }

    /**
     * Set the Native factory by Advert provider
     * @param nativeViewProvider
     *         Advert provider
     * @param abstractNativeFactory
     *         Factory to contructs the native view
     */
    public void setFactory(AdvertProvider nativeViewProvider, AbstractNativeFactory abstractNativeFactory) {
        // Null arguments are ignored. An existing factory for the same provider, NONE included, is
        // replaced.
        if(abstractNativeFactory != null && nativeViewProvider != null)
            mapFactories.put(nativeViewProvider, abstractNativeFactory);
    }
}
