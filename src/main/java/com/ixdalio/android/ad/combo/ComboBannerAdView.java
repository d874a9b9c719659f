/*
 * Wraps one banner, picked from a priority list of ad networks, inside this layout, and falls back
 * down that list when a banner fails to load. The configuration (activity, factory, cascade, size,
 * location, language) comes from setup or the setters, and the factory must be set before the
 * cascade. load picks the current network, asks the factory for a child banner and adds it as the
 * only child view. A listener built in load receives the child's failures and advances a shared
 * cascade index, swapping the child for the next network's banner until the list runs out.
 * Lifecycle calls go to the child, and destroy clears the state back to its unstarted form.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

/**
 * A layout for integrating best available banner ad.
 */
public class ComboBannerAdView extends BannerAdView {

    /**
     * Must be set before setCascade and before load, since both dereference it; destroy sets it
     * back to null.
     */
    private AdFactory factory = null;
    /**
     * Holds the list as filtered by the factory, not the caller's list; its order is the fallback
     * order.
     */
    private List<AdNetwork> cascade = null;
    private Activity activity = null;
    /**
     * The one child view in use; null until the factory returns a banner, and again after destroy.
     */
    private BannerAdView innerBanner = null;
    private AdNetwork currentNetwork = null;
    /**
     * Index into cascade of the network last handed out; -1 means none has been tried yet, so the
     * first getNextAdNetwork returns entry 0.
     */
    private int currentCascadeIndex = -1;
    private Location location = null;
    private String language = null;
    private String adSize = null;
    /**
     * Rebuilt on every load and passed to each child the factory creates, so child failures come
     * back to this view and drive the cascade.
     */
    private AdListener fallbackListener = null;

    /**
     * Fills all configuration at once through setup, so the factory passed here must not be null.
     */
    @Deprecated
    public ComboBannerAdView(Activity activity, final AdFactory factory, final List<AdNetwork> cascade, final String adSize,
                             final Location location, final String language) {
        super(activity);
        setup(activity, factory, cascade, adSize, location, language);
    }

    public ComboBannerAdView(Context context) {
        super(context);
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context);
        // The layout constructors leave factory and cascade null, so both have to be set before
        // load.
        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs);
        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyleAttr);
        init(context);
    }

    public ComboBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.new: context="+context+" attrs="+attrs+" defStyleAttr="+defStyleAttr+" defStyleRes="+defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Only an Activity context is captured automatically; with any other context setActivity
        // must be called before load.
        if(context instanceof Activity) {
            setActivity((Activity) context);
        }
    }

    /**
     * @param activity {@link android.app.Activity}
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param factory {@link AdFactory}
     */
    public void setAdFactory(AdFactory factory) {
        this.factory = factory;
    }

    /**
     * Set ads providers cascade.  The list order represents the actual priorities.  Remove a provider from the list if
     * you don't want to use it again.
     * @param cascade list of AD mobs provider
     */
    public void setCascade(List<AdNetwork> cascade) {
        // The factory is needed to filter the list, which is why it must come first.
        if(factory == null) throw new IllegalStateException("Do set AdFactory before Cascade");
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setCascade: implemented cascade="+this.cascade);
    }

    /**
     * Useful only for Amazon provider, else no effect
     * @param adSize only for Amazon AD mob
     */
    public void setAdSize(String adSize) {
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setAdSize: adSize="+adSize);
        this.adSize = adSize;
    }

    /**
     * location in order to get ad based on zone position
     * @param location location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * language in order to get ad based on zone and recognized language
     * @param language string
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setup(Activity activity, final AdFactory factory, final List<AdNetwork> cascade, final String adSize,
                      final Location location, final String language) {
        this.activity = activity;
        this.factory = factory;
        // A null factory throws NullPointerException on this call.
        this.cascade = factory.getImplementedCascade(AdType.BANNER, cascade);
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.setup: implemented cascade="+this.cascade);
        this.location = location;
        this.language = language;
        this.adSize = adSize;
    }

    /**
     * Advances the index but stops it at the last entry: with cascade [A, B, C], successive calls
     * return A, B, C, C, C. Returns null for a null or empty cascade.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork result = null;
        if(cascade != null && cascade.size() != 0) {
            if(currentCascadeIndex < cascade.size() - 1) {
                currentCascadeIndex++;
            }
            if(AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+ cascade.get(currentCascadeIndex));
            result = cascade.get(currentCascadeIndex);
        }
        return result;
    }

    @Override
    public void load() {
        // Only failures change state here; the success, end and skip callbacks take no action.
        fallbackListener = new AdListener() {
            public void onAdLoaded(Ad ad) { }

            public void onAdFailedToLoad(int errorCode, String message) {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: code="+errorCode+" message="+message);

                if(AdFactory.LOG) Log.d("IDMOBILE", "ComboBannerAdView.onAdFailedToLoad: cascade="+cascade+" currentCascadeIndex="+currentCascadeIndex);
                if(cascade != null) {
                    // The index stops at the last entry, so this check keeps the last network from
                    // being retried; once it is reached, only an analytics event is recorded.
                    if(currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        setNewInnerBanner();
                    } else {
                        Analytics.getInstance(getContext()).onEvent("combo-banner-failed");
                    }
                }
            }

            public void onAdEnded(Ad ad) { }

            public void onAdSkipped(Ad ad) { }
        };

        // A network chosen earlier is kept, so a repeat load reloads that network, including the
        // last one after the whole cascade has failed.
        if(currentNetwork == null) currentNetwork = getNextAdNetwork();
        setNewInnerBanner();
    }

    /**
     * Makes the child match currentNetwork and starts its load: it builds a child when there is
     * none, reloads it when its network already matches, and otherwise destroys and replaces it.
     */
    private void setNewInnerBanner() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner+" factory="+factory);
        if(innerBanner == null) {
            innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize, location, language, fallbackListener);
            if (innerBanner == null) {
                // The outer listener hears about a missing first child with code 0; the cascade is
                // not advanced in this case.
                if (listener != null) {
                    listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
                }
                return;
            }
            addView(innerBanner);
            innerBanner.load();
        } else {
            if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: currentNetwork="+currentNetwork+" innerBanner.getAdNetwork="+innerBanner.getAdNetwork());
            // if the network already there, just reload
            if(innerBanner.getAdNetwork() == currentNetwork) {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: just loading");
                innerBanner.load();
            } else {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: destroying");
                // The old child is destroyed and detached before its replacement is added, so the
                // layout never holds two banners.
                innerBanner.destroy();
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: removeAllViews");
                removeAllViews();
                innerBanner = factory.getNewBannerAdView(activity, currentNetwork, true, adSize, location, language, fallbackListener);
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboBannerAdView.setNewInnerBanner: innerBanner="+innerBanner);
                // If the factory returns null here, innerBanner stays null and the next call takes
                // the creation branch.
                if(innerBanner != null) {
                    addView(innerBanner);
                    innerBanner.load();
                }
            }
        }
    }

    @Override
    public AdNetwork getAdNetwork() {
        // Reports the network of the child on screen, and COMBO before one exists.
        return innerBanner == null ? AdNetwork.COMBO : innerBanner.getAdNetwork();
    }

    @Override
    public void destroy() {
        if(innerBanner != null) {
            innerBanner.destroy();
            removeAllViews();
        }
        factory = null;
        cascade = null;
        activity = null;
        innerBanner = null;
        currentNetwork = null;
        // Resetting the index to -1 lets a later load start again at the head of the cascade, once
        // factory and cascade have been set again.
        currentCascadeIndex = -1;
        location = null;
        fallbackListener = null;
    }

    @Override
    public void resume() {
        if(innerBanner != null) {
            // Lifecycle calls are forwarded as they are; before a child exists they do nothing.
            innerBanner.resume();
        }
    }

    @Override
    public void pause() {
        if(innerBanner != null) {
            innerBanner.pause();
        }
    }

    @Override
    public String getAdId() {
        return "combo";
    }

}
