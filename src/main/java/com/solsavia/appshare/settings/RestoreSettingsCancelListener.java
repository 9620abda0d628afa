/*
 * Logs an analytics click event titled restore_settings_cancel when the restore-defaults dialog is
 * cancelled; settings stay as they are, and the owning listener is used only to reach the
 * fragment's activity.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solsavia.appshare.skytrait.AnalyticsLogger;

/**
 * Settings other preference fragment(Restore Settings Cancel)
 */
class RestoreSettingsCancelListener implements DialogInterface.OnClickListener {

    final RestoreSettingsClickListener parent;

    RestoreSettingsCancelListener(RestoreSettingsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Bundle params = new Bundle();
        params.putString("item", "dialog_item");
        params.putString("title", "restore_settings_cancel");
        AnalyticsLogger.logEvent(parent.fragment.getActivity(), "click", params,
        "OtherPreferenceFragment");
    }
}
