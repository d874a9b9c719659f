/*
 * Loads one interstitial from a priority list of ad networks and moves on to the next network when
 * a load fails. The constructor fixes the activity, the factory-filtered cascade, the location and
 * the language. load creates a listener that every inner interstitial reports to, and
 * setInnerInterstitial asks the factory for an interstitial of the current network and loads it.
 * Two flags coordinate show and load: when show comes before the load finishes, the ad is shown
 * from the loaded callback instead of being reported to the outer listener.
 */
package com.ixdalio.android.ad.combo;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;

import java.util.List;

public class ComboInterstitialAd extends InterstitialAd {

    // members
    private InterstitialAd innerInterstitialAd = null;
    private Activity activity = null;
    private AdFactory factory = null;
    private List<AdNetwork> cascade = null;
    private Location location = null;
    private String language = null;
    /**
     * -1 until the first network is picked; getNextAdNetwork stops it at the last index.
     */
    private int currentCascadeIndex = -1;
    private AdListener fallbackListener = null;
    private AdNetwork currentNetwork = null;
    /**
     * Set by show; while true, a finished load displays the ad instead of notifying the outer
     * listener.
     */
    private boolean doShow = false;
    /**
     * Marks that the ad has been displayed, so the next load clears both flags and waits for a
     * fresh show call.
     */
    private boolean shown = false;

    public ComboInterstitialAd(Activity activity, final AdFactory factory, final List<AdNetwork> cascade, final Location location, final String language) {
        super(activity);
        this.activity = activity;
        this.factory = factory;
        // Keeps only the networks the factory can serve as interstitials, in the caller's order;
        // the factory must not be null.
        this.cascade = factory.getImplementedCascade(AdType.INTERSTITIAL, cascade);
        if(AdFactory.LOG) Log.d("IDMOBILE", "ComboInterstitialAd.new: implemented cascade="+this.cascade);
        this.location = location;
        this.language = language;
    }

    /**
     * With cascade [A, B], successive calls return A, B, B; a null or empty cascade gives null.
     */
    private AdNetwork getNextAdNetwork() {
        AdNetwork result = null;
        if(cascade != null && cascade.size() != 0) {
            if(currentCascadeIndex < cascade.size() - 1) {
                currentCascadeIndex++;
            }
            if(AdFactory.LOG) Log.d("IDMOBILE", "ComboInterstitialAd.getNextAdNetwork: currentNetwork="+currentNetwork+", returns "+ cascade.get(currentCascadeIndex));
            result = cascade.get(currentCascadeIndex);
        }
        return result;
    }

    @Override
    public AdNetwork getAdNetwork() {
        return AdNetwork.COMBO;
    }

    @Override
    public void load() {
        // After an ad has been displayed, a new load starts without a pending show request.
        if(shown) {
            doShow = false;
            shown = false;
        }
        fallbackListener = new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if(AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.onAdLoaded: doShow="+doShow+" shown="+shown);
                // show was called before this load completed, so the ad is displayed now.
                if(doShow) {
                    shown = true;
                    if(innerInterstitialAd == null) {
                        if(AdFactory.LOG) Log.e("IDMOBILE", "ComboInterstitialAd.onAdLoaded: innerInterstitialAd is null, cascade="+cascade+" currentCascadeIndex="+currentCascadeIndex);
                    } else {
                        innerInterstitialAd.show();
                    }
                } else {
                    if(listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String message) {
                if(AdFactory.LOG) Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: doShow="+doShow+" shown="+shown);
                // A failed load means nothing is on screen, so the displayed flag is cleared
                // before falling back.
                shown = false;

                if(cascade != null) {
                    // The index stops at the last entry, so this check keeps the last failed
                    // network from being retried endlessly. When nothing is left, the outer
                    // listener is told.
                    if(currentCascadeIndex < cascade.size() - 1) {
                        currentNetwork = getNextAdNetwork();
                        setInnerInterstitial();
                    } else {
                        if(AdFactory.LOG) Log.e("IDMOBILE", "ComboInterstitialAd.onAdFailedToLoad: no more network to try");
                        Analytics.getInstance(activity).onEvent("combo-interstitial-failed");
                        if(listener != null) {
                            listener.onAdFailedToLoad(errorCode, message);
                        }
                    }
                }
            }

            @Override
            public void onAdEnded(Ad ad) {
                // End and skip events go straight through to the outer listener.
                if(listener != null) {
                    listener.onAdEnded(ad);
                }
            }

            @Override
            public void onAdSkipped(Ad ad) {
                if(listener != null) {
                    listener.onAdSkipped(ad);
                }
            }
        };

        // Keeps a network chosen earlier, so repeat loads stay on it rather than restarting the
        // cascade.
        if(currentNetwork == null) {
            currentNetwork = getNextAdNetwork();
        }
        setInnerInterstitial();
    }

    /**
     * Reuses the current inner interstitial when its network already matches; otherwise it
     * destroys it and asks the factory for a new one, then starts loading.
     */
    private void setInnerInterstitial() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.setInnerInterstitial: currentNetwork="+currentNetwork);
        if(innerInterstitialAd == null) {
            innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
            if (innerInterstitialAd == null) {
                if (listener != null) {
                    // Code 0 with this message reports that the factory gave no interstitial; the
                    // cascade is not advanced.
                    listener.onAdFailedToLoad(0, "no interstitial");
                }
                return;
            }
        } else {
            // a different network is current, replace the inner interstitial
            if (innerInterstitialAd.getAdNetwork() != currentNetwork) {
                innerInterstitialAd.destroy();
                innerInterstitialAd = factory.getNewInterstital(activity, currentNetwork, true, location, language, fallbackListener);
                if (innerInterstitialAd == null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(0, "no interstitial");
                    }
                    return;
                }
            }
        }
        if(innerInterstitialAd != null) {
            innerInterstitialAd.load();
        }
    }

    @Override
    public void show() {
        if(AdFactory.LOG) Log.i("IDMOBILE", "ComboInterstitialAd.show: innerInterstitialAd="+innerInterstitialAd+" doShow="+doShow+" shown="+shown);
        // Recorded even when no inner ad exists yet, so the loaded callback can show the ad later.
        doShow = true;
        if(innerInterstitialAd != null) {
            shown = true;
            innerInterstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if(innerInterstitialAd != null) {
            innerInterstitialAd.destroy();
        }
        innerInterstitialAd = null;
        activity = null;
        factory = null;
        cascade = null;
        location = null;
        language = null;
        // Returns the index to its unstarted value; no setter here restores the factory after
        // this.
        currentCascadeIndex = -1;
        fallbackListener = null;
        currentNetwork = null;
    }

}
