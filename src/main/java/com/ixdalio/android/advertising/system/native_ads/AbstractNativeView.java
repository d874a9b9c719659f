package com.ixdalio.android.advertising.system.native_ads;

import android.view.View;

public abstract class AbstractNativeView {
    /**
     * The ManagerNative used to re display native view
     **/
    protected ManagerNativeDisplay managerNativeDisplay;
    /**
     * setup the native view
     * @param managerNativeDisplay the container of Native view
     */
    public void setupNative(ManagerNativeDisplay managerNativeDisplay) {
       // Assigned before setupNativeSpecific so callbacks fired during setup already reach the
       // manager.
       this.managerNativeDisplay = managerNativeDisplay;
        setupNativeSpecific();
    }

    /**
     * setup Specifically  the native view
     */
    protected abstract void setupNativeSpecific();

    /**
     * Destroy native view
     */
    public void destroyNative() {
        destroySpecific();
        // Cleared after destroySpecific so late callbacks from a destroyed view hit the null
        // checks below and are ignored.
        managerNativeDisplay = null;
    }

    /**
     * Destroy Specifically native view
     */
    protected abstract void destroySpecific();

    /**
     * Get View the native displayed
     * @return the native view
     */
    protected abstract View getNativeViewSpecific();

    /**
     * Only the last provider's failure moves the manager on; earlier failures are ignored here.
     */
    protected final void onNativeFailedToLoad(boolean isLastAdvertProvider) {
        if(isLastAdvertProvider){
            if(managerNativeDisplay != null) {
                managerNativeDisplay.onNativeLoadingError();
            }
        }
    }

    protected final void onNativeLoaded(View viewNative){
        if(managerNativeDisplay != null){
            managerNativeDisplay.onNativeReadyToBeDisplayed(viewNative);
        }
    }

}
