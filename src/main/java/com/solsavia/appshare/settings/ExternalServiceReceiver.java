/*
 * Receives the local broadcasts GeneralPreferenceFragment registers for between onStart and
 * onStop, and returns early for any whose tag extra differs from that fragment's tag or whose
 * status extra is not 1.
 */
package com.solsavia.appshare.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for receiving messages from {@link com.solsavia.appshare.app.AppExternalService}
 */

public class ExternalServiceReceiver extends BroadcastReceiver {

    final GeneralPreferenceFragment fragment;

    public ExternalServiceReceiver(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!intent.getStringExtra("tag").equals(fragment.tag)
                || intent.getExtras().getInt("status") != 1) {
            return;
        }
    }
}
