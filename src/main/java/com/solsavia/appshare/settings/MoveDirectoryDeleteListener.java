/*
 * Neutral button of the move-directory dialog: works like the positive button except that
 * moveSaveDirectory receives deleteOld true, which reaches AppExternalService as the delete_old
 * extra.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;

/**
 * Settings general preference fragment(Move Save Directory In MoveDirectoryDialog and delete old)
 */

class MoveDirectoryDeleteListener implements DialogInterface.OnClickListener {

    final GeneralPreferenceFragment fragment;
    final String oldDir;
    final String newDir;

    MoveDirectoryDeleteListener(GeneralPreferenceFragment fragment, String oldDir, String newDir) {
        this.fragment = fragment;
        this.oldDir = oldDir;
        this.newDir = newDir;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.moveSaveDirectory(oldDir, newDir, true);
    }
}
