/*
 * Callback that gives back the consumed purchase with the outcome of consuming it.
 */
package com.solsavia.appshare.receiver;

/**
 * Told when BillingClient.consumeAsync has finished.
 */
public interface ConsumeListener {
    void onConsumeFinished(Purchase purchase, OperationResult result);
}
