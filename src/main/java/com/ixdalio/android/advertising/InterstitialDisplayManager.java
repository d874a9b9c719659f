package com.ixdalio.android.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixdalio.android.popup.PopupManager;

import java.util.ArrayList;

/**
 * Picks an interstitial from an ordered provider list and falls back down the list when one fails
 * to load. The list comes from the cache or the defaults first, then from the network.
 */
public class InterstitialDisplayManager implements InterstitialDisplayManagerInterface, AdProviderNetworkManager.OnProvidersFetchedListener {
    
    private Activity activity;
    public String URLAffiche;

    private PopupManager popupManager;

    public AbstractInterstitial interstitial;
    private AdvertProvider priorityProvider;
    private ArrayList<AdvertProvider> providers;
    
    /**
     * Swapping the list and resetting the pointer happen together under this lock.
     */
    private final Object lockProviders = new Object();
    
    /**
     * Index in providers of the provider in use. At or past the end, getNextInterstitial yields
     * InterstitialNone.
     */
    private int pointersProviders;

    private ArrayList<AdvertProvider> defaultLocalProviderList;
    private boolean advertisingEnabled = true;

    private InterstitialViewProviderInterface interstitialViewProvider;


    public InterstitialDisplayManager(Activity _activity,
                                      PopupManager _popupManager, String URLAffiche,
                                      InterstitialViewProviderInterface interstitialViewProvider, boolean advertisingEnabled) {
        activity = _activity;
        popupManager = _popupManager;
        this.URLAffiche = URLAffiche;
        this.advertisingEnabled = advertisingEnabled;
        this.interstitialViewProvider = interstitialViewProvider;

        // Order used when nothing is cached: Facebook first, then DFP.
        defaultLocalProviderList = new ArrayList<AdvertProvider>(0);
        defaultLocalProviderList.add(AdvertProvider.FACEBOOK);
        defaultLocalProviderList.add(AdvertProvider.DFP);
    }

    public void setPriorityProvider(AdvertProvider provider) {
        priorityProvider = provider;
    }

    /**
     * Initialise le gestionnaire en utilisant d'abord la liste des providers enregistrée
     * (ou celle par défaut) puis en interrogeant le réseau pour obtenir une configuration à jour.
     */
    public void initSetup() {
        SharedPreferences prefs = activity.getSharedPreferences("Providers", Context.MODE_PRIVATE);
        // Each URL gets its own cache entry, keyed by the decimal text of URLAffiche.hashCode(). A
        // null parse result falls back to the defaults.
        String serializedProviders = prefs.getString(Integer.toString(URLAffiche.hashCode()), "");
        ArrayList<AdvertProvider> providers = AdProviderNetworkManager.getListProvidersFromString(serializedProviders);

        if (providers == null) {
            providers = defaultLocalProviderList;
        }

        // Installing a list now lets an interstitial be chosen immediately. The fetched list later
        // replaces it through onProvidersFetched.
        setListProviders(providers);
        //Ensuite, on la récupère depuis le réseau, sinon, on utilisera la précédente
        AdProviderNetworkManager.updateListProviders(activity, URLAffiche, this);

        // When advertising is disabled, interstitial stays null and the popup manager is aborted.
        if (advertisingEnabled) {
            interstitial = getNextInterstitial();
            interstitial.setupDfpInterstitial(activity, popupManager, this);
            popupManager.notifyStart();
        } else {
            popupManager.abort();
        }

    }

    /**
     * Notifie le PopupManager de l'action de l'utilisateur et retarde dc l'apparition d'une popup
     */
    public void notifyPopupManagerOfAction() {
        if (popupManager != null) {
            popupManager.notifyAction();
        }
    }

    /**
     * Initialise la nouvelle liste de providers
     * @param newList
     */
    public void setListProviders(ArrayList<AdvertProvider> newList) {

        if (newList!=null) {
            synchronized (lockProviders) {
                ArrayList<AdvertProvider> newProviders = new ArrayList<AdvertProvider>(0);
                // The priority provider is put ahead of the list, so it is tried first. It only
                // affects lists set after setPriorityProvider is called. If the list also contains
                // it, it appears twice.
                if (priorityProvider!=null) {
                    newProviders.add(priorityProvider);
                }
                newProviders.addAll(newList);
                providers = newProviders;
                // Restarting at the first provider discards any fallback progress made on the old
                // list.
                pointersProviders = 0;
            }
        }
    }

    /**
     * Méthode de callback appelée quand les providers ont été lus depuis
     * le réseau
     * @param newList : nouvelle liste
     */
    @Override
    public void onProvidersFetched(ArrayList<AdvertProvider> newList) {
        setListProviders(newList);
    }


    /**
     * Lors de la détection d'une erreur de chargement d'interstitiel suite à
     * son appel
     */
    public void alertInterstitialError() {
        // The failed provider is destroyed and skipped, and the next one is set up and loaded at
        // once. With [FACEBOOK, DFP], a Facebook failure leads to DFP. A DFP failure then gives
        // InterstitialNone, whose load does nothing, so the chain stops there.
        if (interstitial!=null) {
            interstitial.destroy();
        }
        pointersProviders++;
        interstitial = getNextInterstitial();
        interstitial.setupDfpInterstitial(activity, popupManager, this);
        interstitial.loadDfpInterstitial(null);
    }

    /**
     * Méthode à appeler quand la vue communicant avec le gestionnaire
     * est etruite afin de libérer les vues d'interstitiels
     */
    public void onDestroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (popupManager != null) {
            popupManager.abort();
        }
    }

    /**
     * Fournit le prochain interstitiel à utiliser
     * @return interstitiel à utiliser
     */
    public AbstractInterstitial getNextInterstitial() {
        // A provider whose getter returns null (no key set) is skipped by advancing the pointer
        // and recursing. Recursion ends when the pointer reaches the end of the list. The pointer
        // is left on the provider actually chosen.
        AbstractInterstitial interst;
        if (pointersProviders < providers.size()) {
            switch (providers.get(pointersProviders)) {
                case FACEBOOK :
                    // Facebook is only used from API 11. Below that, control falls through to the
                    // DFP case.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        interst = interstitialViewProvider.getFacebookInterstitial();
                        if (interst == null) {
                            // The post-increment moves past this provider before the retry.
                            if (pointersProviders++ != -1223) {
                                interst = getNextInterstitial();
                            }
                        }
                        break;
                    }
                    // En dessous de l'API 11, on utilise DFP à la place de Facebook
                case DFP :
                    interst = interstitialViewProvider.getDFPGoogleInterstitial();
                    if (interst == null) {
                        if (pointersProviders++ != -1223) {
                            interst = getNextInterstitial();
                        }
                    }
                    break;
                // NONE yields an inert interstitial and does not move on to later providers.
                case NONE : {
                    interst = new InterstitialNone(null);
                    break;
                }
                case AMAZON : {
                    interst = interstitialViewProvider.getAmazonInterstitial();
                    if (interst == null) {
                        if (pointersProviders++ != -1223) {
                            interst = getNextInterstitial();
                        }
                    }
                    break;
                }
                // Unrecognised entries are skipped.
                default: {
                    pointersProviders++;
                    interst = getNextInterstitial();
                }
                break;
            }
        } else {
            interst = new InterstitialNone(null);
        }

        return interst;
    }

}
