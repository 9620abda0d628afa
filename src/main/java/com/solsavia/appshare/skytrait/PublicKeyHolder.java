/*
 * A single static getter that supplies the key string the billing code checks purchases with.
 */
package com.solsavia.appshare.skytrait;

/**
 * Holds the store's public key that the billing client checks purchases with.
 */
public class PublicKeyHolder {

    /**
     * No key is made for this build: the billing client is a stand-in that reaches no store, so
     * this is empty.
     */
    public static String getPublicKey() {
        return "";
    }
}
