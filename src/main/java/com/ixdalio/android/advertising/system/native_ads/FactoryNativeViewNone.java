/*
 * Produces a new NativeViewNone on every build call, with no configuration.
 */
package com.ixdalio.android.advertising.system.native_ads;

public class FactoryNativeViewNone extends AbstractNativeFactory<NativeViewNone> {

    @Override
    public NativeViewNone build() {
        return new NativeViewNone();
    }
}
