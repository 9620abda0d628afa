/*
 * Maps SKUs to owned purchases and offers lookup only.
 */
package com.solsavia.appshare.receiver;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned when an inventory query ran, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    public Inventory(Map<String, Purchase> purchases) {
        // Copied, so later changes to the caller's map leave this inventory unchanged. A null map
        // throws here.
        this.purchases = new HashMap<>(purchases);
    }

    /**
     * The purchase of sku, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
