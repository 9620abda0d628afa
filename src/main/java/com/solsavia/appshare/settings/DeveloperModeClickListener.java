package com.solsavia.appshare.settings;

import android.preference.Preference;
import android.preference.SwitchPreference;

import com.solsavia.appshare.App;
import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

/**
 * Settings other preference fragment(Developer Mode)
 */
class DeveloperModeClickListener implements Preference.OnPreferenceClickListener {

    final OtherPreferenceFragment fragment;

    DeveloperModeClickListener(OtherPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {

        // A SwitchPreference toggles and persists itself before this listener runs, so true here
        // means the user has just switched it on. It is turned back off until the dialog confirms;
        // switching it off needs no dialog, and clears the app-wide flag at once.
        if (fragment.preferences.getBoolean("pref_developer_mode", false)) {

            ((SwitchPreference) preference).setChecked(false);
            DialogBuilderFactory
                    .newBuilder(fragment.getActivity(),
                            fragment.getString(R.string.settings_dialog_messege_developer_mode),
                            fragment.getString(R.string.settings_dialog_title_developer_mode))
                    .setPositiveButton(android.R.string.yes, new DeveloperModeConfirmListener(this, preference))
                    .setNegativeButton(android.R.string.cancel, new DeveloperModeCancelListener(this))
                    .show() ;
        } else {
            App.developerMode = false;
            fragment.getActivity().setResult(1);
        }

        return true;
    }
}
