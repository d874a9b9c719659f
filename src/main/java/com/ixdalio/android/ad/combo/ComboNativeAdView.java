/*
 * Shows one native ad view, chosen from a priority list of ad networks, and replaces it with the
 * next network's view when the current one fails to load. Both constructors store the
 * configuration and the factory-filtered cascade, then call init. init builds the fallback
 * listener, picks the first network and asks the factory for a child view at once, so the child
 * exists as soon as construction ends. Child failures advance a shared cascade index and rebuild
 * the child through setInnerNative, while success goes to the outer listener. Pause, resume and
 * destroy are passed to the child.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboNativeAdView extends NativeAdView {

    /**
     * Stay null with the first constructor and reach the factory as null; the second constructor
     * boxes its int arguments.
     */
    private Integer backgroundColor = null;
    private Integer textColor = null;

    private NativeAdView innerNative = null;
    private Activity activity = null;
    private AdFactory factory = null;
    private List<AdNetwork> cascade = null;
    private Location location = null;
    private String language = null;
    private String countryIso2 = null;
    private String region = null;
    /**
     * -1 means no network has been picked yet; init moves it to 0 for a non-empty cascade.
     */
    private int currentCascadeIndex = -1;
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * @param activity {@link android.app.Activity}
     * @param factory {@link AdFactory}
     * @param cascade list of AD mobs provider
     * @param location location in order to get ad based on zone position
     * @param language language in order to get ad based on zone and recognized language
     */
    public ComboNativeAdView(Activity activity, AdFactory factory, final List<AdNetwork> cascade, Location location, String language, String countryIso2, String region) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        // Only networks the factory can serve as native ads remain, in the caller's priority
        // order.
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.new: cascade="+cascade+", implemented cascade="+this.cascade);
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        // Centers the child inside this layout.
        setGravity(Gravity.CENTER);
        // Runs the first network selection and child creation during construction, so every field
        // that init reads must already be set above it.
        init();
    }

    /**
     * @param activity {@link android.app.Activity}
     * @param factory {@link AdFactory}
     * @param cascade list of AD mobs provider
     * @param location location in order to get ad based on zone position
     * @param language language in order to get ad based on zone and recognized language
     * @param backgroundColor ARGB button background color
     * @param textColor ARGB button text color
     */
    public ComboNativeAdView(Activity activity, AdFactory factory, final List<AdNetwork> cascade, Location location, String language, String countryIso2, String region,
                             int backgroundColor, int textColor) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        this.cascade = factory.getImplementedCascade(AdType.NATIVE, cascade);
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.new: cascade="+cascade+", implemented cascade="+this.cascade);
        this.location = location;
        this.language = language;
        this.countryIso2 = countryIso2;
        this.region = region;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        setGravity(Gravity.CENTER);
        init();
    }

    private void init() {
        fallbackListener = new AdListener() {

            // Success is logged here and passed on to the outer listener.
            public void onAdLoaded(Ad ad) {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdLoaded: ad="+ad+" listener="+listener+" cascade="+cascade);
                if(listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: cascade="+cascade);

                if(cascade != null) {
                    // The index stops at the last entry, so without this check the last failed
                    // network would be chosen again. When every network has failed, an
                    // analytics event is sent and the outer listener is told.
                    if(currentCascadeIndex < cascade.size() -1) {
                        // The next call advances the index by one: with [A, B, C], after A fails,
                        // B is chosen.
                        currentNetwork = getNextAdNetwork();
                        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: setting fallback network "+currentNetwork);
                        setInnerNative();
                    } else {
                        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.load.onAdFailedToLoad: no more network to try listener="+listener);
                        Analytics.getInstance(activity).onEvent("combo-native-failed");
                        if(listener != null) {
                            listener.onAdFailedToLoad(errorCode, errorMessage);
                        }
                    }
                }
            }

            public void onAdEnded(Ad ad) { }

            public void onAdSkipped(Ad ad) { }
        };

        // During construction currentNetwork is always null, so the first cascade entry is chosen,
        // or null if the cascade is empty.
        if(currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }
        setInnerNative();
    }

    /**
     * Stops the index at the last entry: [A, B] gives A, B, B on three calls; a null or empty
     * cascade gives null.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork result = null;
        if (cascade != null && cascade.size() != 0) {
            if (currentCascadeIndex < cascade.size() - 1) {
                currentCascadeIndex++;
            }
            if(AdFactory.LOG) Log.d("IDMOBILE", "ComboNativeAdView.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+ cascade.get(currentCascadeIndex));
            result = cascade.get(currentCascadeIndex);
        }
        return result;
    }

    /**
     * Makes the child view match currentNetwork: it creates the child on first use, leaves it when
     * the network already matches, and otherwise destroys, removes and recreates it.
     */
    private void setInnerNative() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.setInnerNative: innerNative="+innerNative+" paddingLeft="+paddingLeft+" paddingTop="+paddingTop+" paddingRight="+paddingRight+" paddingBottom="+paddingBottom);

        // if no native at all
        if(innerNative == null) {
            if(AdFactory.LOG) Log.v("IDMOBILE", "ComboNativeAdView.setInnerNative: getting new innerNative");
            innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
            if (innerNative == null) {
                if (listener != null) {
                    // Code 0 tells the outer listener that the factory gave no view; no later
                    // network is tried from here.
                    listener.onAdFailedToLoad(0, "no native for network " + currentNetwork);
                }
                return;
            }
            // The child fills this layout in both directions.
            innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(innerNative);
        } else {
            // if not the right network, destroy and load
            if(innerNative.getAdNetwork() != currentNetwork) {
                // The old child is destroyed and detached before the new one is added, so at most
                // one child is held.
                innerNative.destroy();
                removeAllViews();
                innerNative = factory.getNewNativeAdView(activity, currentNetwork, true, language, location, countryIso2, region, backgroundColor, textColor, fallbackListener);
                // A null result leaves innerNative null, so the next call goes through the
                // creation branch.
                if(innerNative != null) {
                    innerNative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    addView(innerNative);
                }
            }
        }

        if(AdFactory.LOG) Log.v("IDMOBILE", "ComboNativeAdView.setInnerNative: calling postInvalidate");
        // postInvalidate requests a redraw through the view's message queue, so it also works off
        // the UI thread.
        postInvalidate();
    }

    @Override
    public AdNetwork getAdNetwork() {
        // Always COMBO, unlike the banner, which reports its child's network.
        return AdNetwork.COMBO;
    }

    @Override
    public void destroy() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.destroy: innerNative="+innerNative);
        if(innerNative != null) {
            innerNative.destroy();
            removeAllViews();
        }
        innerNative = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        // init runs only from the constructors, so a destroyed view does not rebuild its child.
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

    @Override
    public void resume() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.resume: innerNative="+innerNative);
        if(innerNative != null) {
            // Lifecycle calls reach the child only when one exists.
            innerNative.resume();
        }
    }

    @Override
    public void pause() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboNativeAdView.pause: innerNative="+innerNative);
        if(innerNative != null) {
            innerNative.pause();
        }
    }
}
