/*
 * Chooses which ad network supplies the interstitial and falls back through an ordered provider
 * list when one fails. initSetup seeds the list from a string cached in shared preferences, or
 * Facebook then DFP, and asks AdProviderNetworkManager to refresh it. It then builds the first
 * interstitial and starts the popup manager. On each load error, alertInterstitialError destroys
 * the current interstitial, advances the pointer, and sets up and loads the next one.
 * setListProviders replaces the list and resets the pointer, placing the optional priority
 * provider first.
 */
package com.ixdalio.android.advertising.old;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixdalio.android.popup.PopupManager;

import java.util.ArrayList;

public class InterstitialDisplayManager implements InterstitialDisplayManagerInterface,
	AdProviderNetworkManager.OnProvidersFetchedListener {

    /**
     * The interstitial currently in use; it is replaced each time alertInterstitialError runs.
     */
    public AbstractInterstitial interstitial;
    private ArrayList<AdvertProvider> providers;
    private AdvertProvider priorityProvider;
    /**
     * Index of the current provider in providers; any value at or past the end makes
     * getNextInterstitial fall back to DFP.
     */
    private int pointersProviders;
    private final Object lockProviders = new Object();
    private Activity activity;
    private PopupManager popupManager;
    public String URLAffiche;
    private InterstitialViewProviderInterface interstitialViewProvider;
    /**
     * Used when nothing stored for this URL can be turned into a list.
     */
    private ArrayList<AdvertProvider> defaultLocalProviderList;

    public InterstitialDisplayManager(Activity a, PopupManager p, String URLDisplayName, InterstitialViewProviderInterface viewProvider) {
	activity = a;
	popupManager = p;
	URLAffiche = URLDisplayName;
	interstitialViewProvider = viewProvider;

	defaultLocalProviderList = new ArrayList<AdvertProvider>(0);
	defaultLocalProviderList.add(AdvertProvider.FACEBOOK);
	defaultLocalProviderList.add(AdvertProvider.DFP);

    }

    public void setPriorityProvider(AdvertProvider e) {
	priorityProvider = e;
    }

    public void initSetup(){
	SharedPreferences sharedPreferences = activity.getSharedPreferences("Providers", Context.MODE_PRIVATE);

	// The cache key is the hash of the display URL, so each URL keeps its own stored list.
	String hashcode = Integer.toString(URLAffiche.hashCode());
	
	// An empty string is read when nothing is stored; a null result falls back to the default
	// list.
	ArrayList<AdvertProvider> providersFetchedByLocal = AdProviderNetworkManager.getListProvidersFromString(sharedPreferences.getString(hashcode, ""));

	if (providersFetchedByLocal == null) {
	    providersFetchedByLocal = defaultLocalProviderList;
	}

	// The local list is set before the network update is requested; if onProvidersFetched is
	// called later, it replaces the list and resets the pointer to 0.
	setListProviders(providersFetchedByLocal);
	AdProviderNetworkManager.updateListProviders(activity, URLAffiche, this);

	// getNextInterstitial reads providers.size(), so the list must already be set at this point.
	interstitial = getNextInterstitial();
	interstitial.setupDfpInterstitial(activity, popupManager, this);
	// notifyStart comes after setup, so the load and show runnables are already registered with
	// the popup manager.
	popupManager.notifyStart();
    }

    @Override
    public void notifyPopupManagerOfAction() {
        if (popupManager != null) {
            popupManager.notifyAction();
        }
    }

    @Override
    public void setListProviders(ArrayList<AdvertProvider> p) {
        // A null list is ignored, and the current list stays in place.
        if (p != null) {
	    // The new list is built and swapped in under the lock; for example, priority AMAZON with p
	    // [FACEBOOK, DFP] gives [AMAZON, FACEBOOK, DFP] with the pointer at 0, and duplicates are
	    // kept.
	    synchronized (lockProviders) {
		ArrayList<AdvertProvider> result = new ArrayList<AdvertProvider>(0);

		if (priorityProvider != null) {
		    result.add(priorityProvider);
		}
                result.addAll(p);

		providers = result;
		pointersProviders = 0;
	    }
	}
    }

    /**
     * Called with the refreshed list; it goes through setListProviders, so a null list is ignored.
     */
    public void onProvidersFetched(ArrayList<AdvertProvider> fetchedProviders) {
	setListProviders(fetchedProviders);
    }

    @Override
    public void alertInterstitialError() {
	if (interstitial != null) {
	    interstitial.destroy();
	}

	// Skips the failed provider; for example, with [FACEBOOK, DFP] and Facebook failing, the
	// pointer moves from 0 to 1 and a DFP interstitial is built and loaded at once, without
	// waiting for the popup manager.
	pointersProviders = pointersProviders + 1;
	interstitial = getNextInterstitial();
	interstitial.setupDfpInterstitial(activity, popupManager, this);
	interstitial.loadDfpInterstitial(null);
    }

    @Override
    public void onDestroy() {
	if (interstitial != null) {
	    interstitial.destroy();
	}
	if (popupManager != null) {
	    popupManager.abort();
	}
    }

    public AbstractInterstitial getNextInterstitial() {
	AbstractInterstitial result = null;
	AdvertProvider e;

	// Past the end of the list, DFP is used as the last choice.
	if (pointersProviders < providers.size()) {
	    e = providers.get(pointersProviders);
	} else {
	    e = AdvertProvider.DFP;
	}

	switch (e) {
	case FACEBOOK:
	    // Facebook is used only on API 15 (ICE_CREAM_SANDWICH_MR1) or later; older devices fall
	    // through to the DFP case, and a missing Facebook key advances the pointer and tries the
	    // next provider.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		result = interstitialViewProvider.getFacebookInterstitial();
		if (result == null) {
		    if (pointersProviders++ != -1223) {
			result = getNextInterstitial();
		    }
		}
		break;
	    }
	    // older devices fall back to DFP
	case DFP:
	    // With no Google key, the search ends with InterstitialNone once the pointer is past the
	    // end, and otherwise advances; for example, [FACEBOOK] with no keys gives FACEBOOK null,
	    // pointer 1, DFP null, 1 >= 1, and so InterstitialNone.
	    result = interstitialViewProvider.getDFPGoogleInterstitial();
	    if (result == null) {
		if (pointersProviders >= providers.size()) {
		    result = new InterstitialNone(null);
		} else if (pointersProviders++ != -1223) {
		    result = getNextInterstitial();
		}
	    }
	    break;
	// NONE yields an interstitial that loads and shows nothing.
	case NONE:
	    result = new InterstitialNone(null);
	    break;
	case AMAZON:
	    result = interstitialViewProvider.getAmazonInterstitial();
	    if (result == null) {
		if (pointersProviders++ != -1223) {
		    result = getNextInterstitial();
		}
	    }
	    break;
	// Any other provider value is skipped by moving to the next index.
	default:
	    pointersProviders++;
	    result = getNextInterstitial();
	    break;
	}

	return result;
    }

}
