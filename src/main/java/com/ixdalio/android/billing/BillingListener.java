package com.ixdalio.android.billing;

import java.util.List;

/**
 * Told by Billing, on the main thread, which SKUs the user has paid for.
 */
public interface BillingListener {

    /** Once per setup, after it returned: the paid SKUs among those given to setup (may be empty). */
    void onBillingSetup(List<String> purchasedSkus);

    /** A purchase of this SKU went through. */
    void onPurchase(String sku);
}
