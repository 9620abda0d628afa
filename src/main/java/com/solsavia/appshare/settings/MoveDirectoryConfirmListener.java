/*
 * Positive button of the move-directory dialog: passes the directories captured when the dialog
 * was built to moveSaveDirectory with deleteOld false, which then checks permission and storage
 * before starting the service.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;

/**
 * Settings general preference fragment(Move Save Directory In MoveDirectoryDialog)
 */
class MoveDirectoryConfirmListener implements DialogInterface.OnClickListener {

    final GeneralPreferenceFragment fragment;
    final String oldDir;
    final String newDir;

    MoveDirectoryConfirmListener(GeneralPreferenceFragment fragment, String oldDir, String newDir) {
        this.fragment = fragment;
        this.oldDir = oldDir;
        this.newDir = newDir;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.moveSaveDirectory(oldDir, newDir, false);
    }
}
