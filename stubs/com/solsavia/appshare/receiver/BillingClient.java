/*
 * All clients share the static owned map, so ownership set by setOwnedForTest or dropped by
 * consumeAsync is seen by every instance and lasts until removed; queries, purchases and consumes
 * throw AppException 6 before startSetup or after dispose.
 */
package com.solsavia.appshare.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service, which is not part of this build. It answers
 * "unpaid": setup succeeds, no item is owned, and every purchase flow ends in a failure result.
 * Only a test may record an owned item, through setOwnedForTest; nothing in the app calls it.
 */
public class BillingClient {
    private static final Map<String, Purchase> owned = new HashMap<>();
    private boolean setUp;

    public BillingClient(Context context, String publicKey) {
    }

    /**
     * For tests only: records sku as owned (or no longer owned), as the store would report it.
     */
    public static void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.put(sku, new Purchase(sku));
        } else {
            owned.remove(sku);
        }
    }

    public void startSetup(BillingInitListener listener) {
        setUp = true;
        listener.onSetupFinished(new OperationResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(PurchaseQueryListener listener) throws AppException {
        checkSetUp();
        listener.onInventoryQueried(new OperationResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    /**
     * No store is reached, so the purchase ends unpaid: 3 is the store's "billing unavailable".
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) throws AppException {
        checkSetUp();
        listener.onPurchaseFinished(new OperationResult(3, "Billing unavailable."), null);
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) throws AppException {
        checkSetUp();
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new OperationResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    /**
     * No store activity is ever started, so no activity result belongs to this client.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setUp = false;
    }

    private void checkSetUp() throws AppException {
        if (!setUp) {
            throw new AppException(6, "Billing is not set up.");
        }
    }
}
