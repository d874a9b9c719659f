/*
 * Callbacks that report the results of an inventory query, a purchase and a consumption, each with
 * a success flag.
 */
package com.ixdalio.android.billing;

public interface OnBillingEventListener {
	void onQueryInventoryFinished(boolean validOneTime, boolean isSubscribed, boolean success);
	void onPurchase(String product, boolean success);
	void onConsumeFinished(String product, boolean success);
}
