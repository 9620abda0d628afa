/*
 * Single callback that delivers an inventory query's outcome and the items found.
 */
package com.solsavia.appshare.receiver;

/**
 * Told the owned items found by BillingClient.queryInventoryAsync.
 */
public interface PurchaseQueryListener {
    void onInventoryQueried(OperationResult result, Inventory inventory);
}
