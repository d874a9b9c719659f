/*
 * Callback contract for switching ads off or back on.
 */
package com.ixdalio.ellehoroscopelib.billing;

public interface OnNoAdsPurchasedListener {
	public void onAdsShouldDisappear();

	public void onAdsShouldAppear();
}
