/*
 * Handles the positive button of the developer-mode dialog: it shows a confirmation snackbar, sets
 * the app-wide App.developerMode flag, sets the activity result to 1, re-checks the switch and
 * logs an analytics click. DeveloperModeClickListener unchecked the switch before showing the
 * dialog, so this is where it is actually switched on.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;

import com.solsavia.appshare.App;
import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

/**
 * Settings other preference fragment(Developer Mode Confirm)
 */
class DeveloperModeConfirmListener implements DialogInterface.OnClickListener {

    final DeveloperModeClickListener parent;
    final Preference preference;

    DeveloperModeConfirmListener(DeveloperModeClickListener parent, Preference preference) {
        this.parent = parent;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The cast requires the fragment to be hosted by SettingsSecondActivity, whose coordinator
        // layout anchors the snackbar; the duration comes from the stored snackbar-duration
        // preference.
        Snackbar.make(((SettingsSecondActivity) parent.fragment.getActivity()).getCoordinatorLayout(),
                R.string.settings_snackbar_text_developer_mode_enabled,
                SettingsUtils.getSnackbarDuration(parent.fragment.preferences)).show();

        App.developerMode = true;
        parent.fragment.getActivity().setResult(1);
        ((SwitchPreference) preference).setChecked(true);

        // Log
        Bundle params = new Bundle();
        params.putString("item", "dialog_item");
        params.putString("title", "developer_mode_enabled");
        AnalyticsLogger.logEvent(parent.fragment.getActivity(), "click", params,
                "OtherPreferenceFragment");
    }
}
