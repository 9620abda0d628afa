/*
 * Opens ConfirmDialogFragment to edit the save directory, pre-filled with the stored location or
 * "App Share" when none is stored. The dialog tag must equal GeneralPreferenceFragment's
 * saveDirectoryDialogTag, because onDialogConfirmed picks its branch by that tag; the dialog lives
 * in the fragment's child fragment manager.
 */
package com.solsavia.appshare.settings;

import android.preference.Preference;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.ConfirmDialogFragment;

/**
 * Settings general preference fragment(Save Directory)
 */
class SaveDirectoryClickListener implements Preference.OnPreferenceClickListener {

    final GeneralPreferenceFragment fragment;

    SaveDirectoryClickListener(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ConfirmDialogFragment
                .newInstance(
                        fragment.getString(R.string.pref_title_save_directory),
                        fragment.getString(R.string.settings_dialog_message_save_directory),
                        fragment.preferences.getString("pref_save_location", "App Share"),
                        "save_directory_dialog",
                        fragment.getString(R.string.pref_title_save_directory),
                        false
                )
                .show(fragment.getChildFragmentManager(), "save_directory_dialog");

        // Returning true marks the click as handled.
        return true;
    }
}
