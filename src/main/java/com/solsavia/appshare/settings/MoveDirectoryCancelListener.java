/*
 * Negative button of the move-directory dialog: no files are moved, while the new save location,
 * already stored by onDialogConfirmed, stays in place.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;

/**
 * Settings general preference fragment(Cancel Save Directory In MoveDirectoryDialog)
 */
class MoveDirectoryCancelListener implements DialogInterface.OnClickListener {

    final GeneralPreferenceFragment fragment;

    MoveDirectoryCancelListener(GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
