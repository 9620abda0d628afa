/*
 * Action for the retry button on the storage-permission snackbar; a tap requests storage
 * permissions again using the request code captured at construction.
 */
package com.solsavia.appshare.settings;

import android.app.Activity;
import android.view.View;

final class StoragePermissionClickListener implements View.OnClickListener {

    final Activity activity;
    final int requestCode;

    StoragePermissionClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        SettingsUtils.requestStoragePermission(activity, requestCode);
    }
}
