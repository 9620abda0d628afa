/*
 * Restores default settings when the user confirms: it wipes every stored preference, rewrites
 * defaults from the three settings XML resources, shows a snackbar, sets the activity result to 1
 * and logs an analytics event.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

/**
 * Settings other preference fragment(Restore Settings Confirm)
 */
class RestoreSettingsConfirmListener implements DialogInterface.OnClickListener {

    final RestoreSettingsClickListener parent;

    RestoreSettingsConfirmListener(RestoreSettingsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        // Clearing must come first: setDefaultValues writes only keys that are missing, so without
        // it existing values would stay.
        parent.fragment.preferences.edit().clear().apply();

        // Default values
        PreferenceManager.setDefaultValues(
                parent.fragment.getActivity(), R.xml.settings_advertisement_preference, true);
        // readAgain true matters because setDefaultValues otherwise skips a resource once defaults
        // have been set before, and clear() does not reset that record.
        PreferenceManager.setDefaultValues(
                parent.fragment.getActivity(), R.xml.settings_general_preference, true);
        PreferenceManager.setDefaultValues(
                parent.fragment.getActivity(), R.xml.settings_other_preference, true);

        // The duration is read after the restore, so the default snackbar duration applies.
        Snackbar.make(((SettingsSecondActivity) parent.fragment.getActivity()).getCoordinatorLayout(),
                R.string.settings_snackbar_text_default_settings_restored,
                SettingsUtils.getSnackbarDuration(parent.fragment.preferences)).show();

        parent.fragment.getActivity().setResult(1);

        // Log
        Bundle params = new Bundle();
        params.putString("item", "dialog_item");
        params.putString("title", "restore_settings_yes");
        AnalyticsLogger.logEvent(parent.fragment.getActivity(), "click", params,
        "OtherPreferenceFragment");
    }
}
