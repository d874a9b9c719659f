package com.ixdalio.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store reported in one query: the owned items and the prices of the items asked for.
 */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    final Map<String, String> prices = new HashMap<String, String>();

    /** The purchase of this sku, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The store's formatted price of this sku, or null when the store gave none. */
    public String getPrice(String sku) {
        return prices.get(sku);
    }
}
