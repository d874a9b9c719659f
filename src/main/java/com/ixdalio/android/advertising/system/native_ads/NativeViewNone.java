/*
 * A native view that does nothing on setup or destroy and supplies no view, since
 * getNativeViewSpecific returns null.
 */
package com.ixdalio.android.advertising.system.native_ads;

import android.view.View;

class NativeViewNone extends AbstractNativeView {

    @Override
    protected void setupNativeSpecific() {

    }

    @Override
    protected View getNativeViewSpecific() {
        return null;
    }

    @Override
    protected void destroySpecific() {
    }
}
