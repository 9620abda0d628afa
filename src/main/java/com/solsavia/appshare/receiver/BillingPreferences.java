/*
 * Thin pass-through to a SharedPreferences instance; the Context argument is not kept.
 */
package com.solsavia.appshare.receiver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the billing pages record what was bought. It reads and writes the preferences it is given.
 */
public class BillingPreferences {
    private final SharedPreferences preferences;

    public BillingPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Changes made through the returned editor take effect only once the caller commits or applies
     * it.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
