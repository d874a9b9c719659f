/*
 * Callbacks that interstitials use to report load errors and user actions, and that owners use to
 * replace the provider list or to tear down.
 */
package com.ixdalio.android.advertising.old;

import java.util.ArrayList;

public interface InterstitialDisplayManagerInterface {
    void alertInterstitialError();
    void setListProviders(ArrayList<AdvertProvider> p);
    void onDestroy();
    void notifyPopupManagerOfAction();
}
