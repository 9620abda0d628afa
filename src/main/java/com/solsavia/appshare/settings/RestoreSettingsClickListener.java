/*
 * Handles a click on the restore-defaults preference by showing a confirmation dialog built by
 * DialogBuilderFactory; yes runs RestoreSettingsConfirmListener and cancel runs
 * RestoreSettingsCancelListener, both given this listener to reach the fragment.
 */
package com.solsavia.appshare.settings;

import android.preference.Preference;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

/**
 * Settings other preference fragment(Default Settings)
 */
class RestoreSettingsClickListener implements Preference.OnPreferenceClickListener {

    final OtherPreferenceFragment fragment;

    RestoreSettingsClickListener(OtherPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        DialogBuilderFactory
                .newBuilder(fragment.getActivity(),
                        fragment.getString(R.string.settings_dialog_messege_restore_settings),
                        fragment.getString(R.string.settings_dialog_title_restore_settings))
                .setPositiveButton(android.R.string.yes, new RestoreSettingsConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new RestoreSettingsCancelListener(this))
                .show() ;

        // Returning true marks the click as handled.
        return true;
    }
}
