/*
 * Opens ConfirmDialogFragment to edit the maximum suggestion count, pre-filled with the stored
 * value or "3". Its tag must equal maxSuggestionsDialogTag so that onDialogConfirmed range-checks
 * and stores the entry; unlike the save-directory dialog, this one passes true as the last
 * argument.
 */
package com.solsavia.appshare.settings;

import android.preference.Preference;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.ConfirmDialogFragment;

/**
 * Settings general preference fragment(Max Suggestions)
 */
class SuggestionCountClickListener implements Preference.OnPreferenceClickListener {

    final GeneralPreferenceFragment fragment;

    SuggestionCountClickListener(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ConfirmDialogFragment
                .newInstance(
                        fragment.getString(R.string.pref_title_suggestion_count),
                        fragment.getString(R.string.pref_dialog_message_suggestion_count),
                        fragment.preferences.getString("pref_suggestion_count", "3"),
                        "max_suggestions_dialog",
                        fragment.getString(R.string.pref_title_suggestion_count),
                        true
                )
                .show(fragment.getChildFragmentManager(), "max_suggestions_dialog");

        // Returning true marks the click as handled.
        return true;
    }
}
