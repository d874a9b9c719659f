package com.ixdalio.android.advertising.system.banner;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.android.ad.common.AdvertProvider;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.GlobalProviderInitializer;

/**
 * Cette classe permet de gérer la cascade des protagonistes
 */
public class ManagerBannerDisplay {

    private Context activity;
    /*
     * Layout ad container
     */
    private LinearLayout layoutContainer;
    /*
     * Le supplier qui permettra de construire les banners spécifiques
     */
    private SupplierBannerView bannerViewSupplier;
    /*
     *  Le pointer qui parcourt chaque element de la cascade
     */
    private Cascade cascade;
    /**
     * Index of the next cascade entry to try. It moves past every tried entry and is reset to 0
     * only by onDestroy.
     */
    private int pointerProvider;
    /*
     * Le provider par défaut à affiché si la cascade ne renvoit rien
     */
    AdvertProvider defaultAdvertProvider;
    /*
     * Banner en cours de constructuction
     */
    AbstractBanner banner;
    /*
     * Boolean car dernier banner fait rien si il est construit => permet de dire si ok / ko aux autres
     */
    boolean lastBannerConstructed = false;
    /*
     * Permet de savoir si la vue d'un banner a été chargée
     */
    boolean bannerReadyToBeDisplayed;
    /*
     * Démarre et arrête les SDK partagés par plusieurs banners
     */
    private GlobalProviderInitializer globalProviderInitializer;

    public ManagerBannerDisplay(Context activity, Cascade cascade, SupplierBannerView supplierBannerView) {
        if (cascade == null || supplierBannerView == null) {
            // The layout may be null here and can be set later with setLayoutContainer.
            throw new IllegalStateException("Cascade, supplier or layout is null");
        }
        this.activity = activity;
        this.cascade = cascade;
        this.bannerViewSupplier = supplierBannerView;
        pointerProvider = 0;
        // DFP is the fallback once the cascade is exhausted, unless setDefaultProvider changes it.
        defaultAdvertProvider = AdvertProvider.DFP;
    }

    public ManagerBannerDisplay(Context activity, Cascade cascade, SupplierBannerView supplierBannerView, LinearLayout layoutContainer) {
        if (cascade == null || supplierBannerView == null) {
            throw new IllegalStateException("Cascade, supplier or layout is null");
        }
        this.activity = activity;
        this.cascade = cascade;
        this.layoutContainer = layoutContainer;
        this.bannerViewSupplier = supplierBannerView;
        pointerProvider = 0;
        defaultAdvertProvider = AdvertProvider.DFP;
    }

    public void setLayoutContainer(LinearLayout layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    public void setDefaultProvider(AdvertProvider provider) {
        // provider must not be null
        if (provider != null) {
            defaultAdvertProvider = provider;
        }
    }

    public void startBannerCascade() {
        updateCascadeIfNecessary();
    }

    public void onResume(){
        if(banner != null) {
            banner.resumeBanner();
        }
    }

    public void onPause(){
        if(banner != null) {
            banner.pauseBanner();
        }
    }

    /**
     * Rewinds the pointer but leaves banner and lastBannerConstructed set, so a later start
     * retries the cascade but never the default fallback again.
     */
    public void onDestroy(){
        if(banner != null) {
            banner.destroyBannerSpecific();
        }
        if (layoutContainer != null) {
            layoutContainer.removeAllViews();
        }
        pointerProvider = 0;
    }

    public int getHeightAdView(){
        if(banner != null){
            return banner.getHeightAdView();
        } else {
            return 0;
        }
    }

    public Context getContext(){
        return activity;
    }

    void initCommonComponent(AdvertProvider provider) {
        if (globalProviderInitializer == null) {
            globalProviderInitializer = new GlobalProviderInitializer(activity);
        }
        globalProviderInitializer.initialize(provider);
    }

    void destroyCommonComponent(AdvertProvider provider) {
        if (globalProviderInitializer != null) {
            globalProviderInitializer.destroy(provider);
        }
    }

    /**
     * Skips providers with no factory, with recursion depth at most the cascade size. Returns null
     * once the cascade is exhausted.
     */
    AbstractBanner getNextBannerInCascade() {

        AbstractBanner adViewReturned = null;

        if (pointerProvider < cascade.getSize()) {

            AdvertProvider advertProvider = cascade.get(pointerProvider++);

            // get banner from provider
            adViewReturned = bannerViewSupplier.getBanner(advertProvider);

            // if no banner for this provider, go to next provider, recursively
            if (adViewReturned == null) {
                adViewReturned = getNextBannerInCascade();
            }
        }

        return adViewReturned;
    }

    /**
     * Each call moves one step: the next buildable cascade entry, then the default provider once,
     * or NONE if the default has no factory. After that, calls do nothing, so an error from the
     * fallback banner ends the chain.
     */
    void updateCascadeIfNecessary() {

        // get next banner in the hierarchy
        AbstractBanner potentialBannerToReplace = getNextBannerInCascade();

        // replace it if not null
        if (potentialBannerToReplace != null) {
                // destroy actual banner
                if (banner != null) {
                    // Destroyed before the new one is set up, so only one banner is active at a
                    // time.
                    banner.destroyBannerSpecific();
                }
                banner = potentialBannerToReplace;
                banner.setupBanner(this);
        } else {
            if (!lastBannerConstructed) {
                // Set before building, so an error reported during the fallback's setupBanner
                // cannot start a second fallback.
                lastBannerConstructed = true;
                // playing to default ad network, no errors
                AbstractBanner newBestBanner = bannerViewSupplier.getBanner(defaultAdvertProvider);

                // destroy actual banner
                if (banner != null) {
                    banner.destroyBannerSpecific();
                }
                // if nothink construct, get dummy banner view
                if (newBestBanner == null) {
                    // NONE always has a factory from SupplierBannerView's constructor, and
                    // setFactory never maps it to null, so banner is non-null here.
                    newBestBanner = bannerViewSupplier.getBanner(AdvertProvider.NONE);
                }
                banner = newBestBanner;

                // now, manage to fill the object
                banner.setupBanner(this);
            }

        }

    }

    void onBannerErrorLoading() {
        updateCascadeIfNecessary();
    }

    /**
     * Replaces whatever the container holds. Without a container the flag is still set but the
     * view is not shown.
     */
    void onBannerLoaded(View viewBanner) {
        bannerReadyToBeDisplayed = true;
        if(null != layoutContainer) {
            layoutContainer.removeAllViews();
            layoutContainer.addView(viewBanner);
        }
    }

    public void hideBanner() {
        if (layoutContainer != null) {
            if (banner != null) {
                banner.pauseBanner();
            }
            // INVISIBLE keeps the container's space in the layout, unlike GONE.
            layoutContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showBanner() {
        if (layoutContainer != null) {
            layoutContainer.setVisibility(View.VISIBLE);
            if (banner != null) {
                banner.resumeBanner();
            }
        }
    }
}
