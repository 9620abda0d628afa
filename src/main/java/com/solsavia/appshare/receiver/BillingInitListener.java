/*
 * Single callback carrying the setup outcome and its message.
 */
package com.solsavia.appshare.receiver;

/**
 * Told when BillingClient.startSetup has finished.
 */
public interface BillingInitListener {
    void onSetupFinished(OperationResult result);
}
