/*
 * Immutable record of one owned item, identified only by its SKU.
 */
package com.solsavia.appshare.receiver;

/**
 * An owned in-app item.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
