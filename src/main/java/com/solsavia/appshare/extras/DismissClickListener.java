/*
 * Closes the dialog it is attached to when its button is pressed; WebDialogFragment uses it for
 * the OK button.
 */
package com.solsavia.appshare.extras;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final WebDialogFragment owner;

    DismissClickListener(WebDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
