/*
 * Callback pair telling listeners whether ads should be shown or hidden.
 */
package com.ixdalio.ellehoroscopelib.billing;

public interface OnAdsPurchaseChangeListener {

    void onAdsShouldAppear();

    void onAdsShouldDisappear();

}
