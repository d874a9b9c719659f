package com.ixdalio.android.advertising.system.native_ads;

/**
 * Builds a fresh native view on every call, since SupplierNativeView calls build on each lookup.
 */
public abstract class AbstractNativeFactory<T extends  AbstractNativeView> {
    /**
     * Build the native view
     * @return the Native view built
     */
    public abstract T build();
}
