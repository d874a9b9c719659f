package com.ixdalio.android.advertising.system.native_ads;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;

/**
 * Walks the provider cascade: each load error tries the next cascade provider, then the default
 * provider once, then the NONE view.
 */
public class ManagerNativeDisplay {
    /**
     * Contains Native Factory
     **/
    SupplierNativeView supplierNativeView;
    /**
     * Contains all Advert Provider to displayView
     **/
    Cascade cascadeProviders;
    /**
     * Current amout of Cascaded Advert Provider loaded
     **/
    int pointerProvider;
    /**
     * Current native Advert Provider displayed
     **/
    AbstractNativeView abstractNativeView;
    /**
     * Default AdvertProvider to displayed
     **/
    AdvertProvider defaultAdvertProvider = AdvertProvider.DFP;
    /**
     * LinearLayout container of native view
     */
    LinearLayout containerAd;
    /**
     * View displayed
     **/
    boolean nativeReadyToBeDisplayed = false,lastNativeConstructed;

    public ManagerNativeDisplay(SupplierNativeView supplierNativeView, Cascade cascade) {
        this.supplierNativeView = supplierNativeView;
        cascadeProviders = cascade;
    }

    public ManagerNativeDisplay(SupplierNativeView supplierNativeView, Cascade cascade,LinearLayout linearLayout) {
        this.supplierNativeView = supplierNativeView;
        cascadeProviders
                = cascade;
        this.containerAd = linearLayout;
    }

    public void setContainerAd(LinearLayout containerAd) {
        // A null container keeps the current one. If a view has already loaded, it is moved into
        // the new container.
        if (containerAd != null) {
            if (nativeReadyToBeDisplayed && this.containerAd != null)
                this.containerAd.removeView(abstractNativeView.getNativeViewSpecific());
            this.containerAd = containerAd;
            if (nativeReadyToBeDisplayed) {
                this.containerAd.removeAllViews();
                this.containerAd.addView(abstractNativeView.getNativeViewSpecific());
            }
        }
    }

    public void setDefaultAdvertProvider(AdvertProvider defaultProvider) {
        if (defaultProvider != null)
            this.defaultAdvertProvider = defaultProvider;
    }

    /**
     * Launch the load of the native view
     */
    public void loadNativeCascade() {
        updateCascadeIfNecessary();
    }

    /**
     * Update the cascade creates a new Native view and loads
     */
    void updateCascadeIfNecessary() {
        // Cascade providers are tried in order. Once they run out, the default provider is tried
        // exactly once, guarded by lastNativeConstructed.
        AbstractNativeView currentAbstractNativeView = getNextNativeInCascade();
        if (currentAbstractNativeView != null) {
            // The old view is destroyed before the next is set up, so its late callbacks no longer
            // reach this manager.
            if (abstractNativeView != null)
                abstractNativeView.destroyNative();
            abstractNativeView = currentAbstractNativeView;
            nativeReadyToBeDisplayed = false;
            abstractNativeView.setupNative(this);
        } else if (!lastNativeConstructed){
            lastNativeConstructed = true;
            nativeReadyToBeDisplayed = false;
            currentAbstractNativeView = supplierNativeView.getNative(defaultAdvertProvider);
            if (abstractNativeView != null)
                abstractNativeView.destroyNative();
            if(currentAbstractNativeView != null){
                abstractNativeView = currentAbstractNativeView;
            }else{
                // NONE gets a factory in SupplierNativeView's constructor and entries are never
                // removed, so this lookup finds a factory.
                abstractNativeView = supplierNativeView.getNative(AdvertProvider.NONE);
            }
            abstractNativeView.setupNative(this);
        }
    }

    /**
     * Query the next Native view
     * @return the next native view, null if no native remaining
     */
    AbstractNativeView getNextNativeInCascade() {
        // Providers with no registered factory are skipped by recursing. pointerProvider advances
        // either way, so each provider is tried at most once.
        if (pointerProvider < cascadeProviders.getSize()) {
            AdvertProvider nextAdvertProvider = cascadeProviders.get(pointerProvider++);
            AbstractNativeView postNextNativeView = supplierNativeView.getNative(nextAdvertProvider);
            if (postNextNativeView != null)
                return postNextNativeView;
            else
                return getNextNativeInCascade();
        } else {
            return null;
        }

    }

    /**
     * The callback called by the Native view when an error has occur
     */
    void onNativeLoadingError() {
        // After the cascade and the default provider are used up, further errors change nothing.
        updateCascadeIfNecessary();
    }

    /**
     * The callback called by the Native view when native view is ready to be displayed
     */
    void onNativeReadyToBeDisplayed(View viewNative) {
        // Remembered so that a container set later through setContainerAd still receives the view.
        nativeReadyToBeDisplayed = true;
        if (containerAd != null) {
            containerAd.removeAllViews();
            containerAd.addView(viewNative);
        }
    }
    /**
     * Destroys the current native view and empties the container
     */
    public void onDestroy() {
        // pointerProvider and lastNativeConstructed are not reset, so a later loadNativeCascade
        // resumes where the cascade stopped.
        nativeReadyToBeDisplayed = false;
        if (abstractNativeView != null)
            abstractNativeView.destroyNative();
        if (containerAd != null)
            containerAd.removeAllViews();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
