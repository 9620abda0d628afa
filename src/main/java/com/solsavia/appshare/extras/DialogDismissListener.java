/*
 * Receives the tag of a web dialog that closed after a failed load.
 */
package com.solsavia.appshare.extras;

public interface DialogDismissListener {
    void onDialogDismissed(String tag);
}
