/*
 * Callbacks the interstitial wrappers use to report failures and user actions to their owning
 * manager.
 */
package com.ixdalio.android.advertising;

import java.util.ArrayList;

public interface InterstitialDisplayManagerInterface {

    public void setListProviders(ArrayList<AdvertProvider> newList);

    public void alertInterstitialError();

    public void notifyPopupManagerOfAction();

    public void onDestroy();
}
