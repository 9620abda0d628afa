/*
 * Single callback that ends a purchase flow, carrying its outcome and any purchase.
 */
package com.solsavia.appshare.receiver;

/**
 * Told how a purchase flow ended. The purchase is null when the result is a failure.
 */
public interface PurchaseFinishedListener {
    void onPurchaseFinished(OperationResult result, Purchase purchase);
}
