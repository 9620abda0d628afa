/*
 * Callbacks a ConfirmDialogFragment reports to. The tag tells apart several dialogs that share one
 * parent.
 */
package com.solsavia.appshare.extras;

/**
 * Implemented by the parent fragment of a ConfirmDialogFragment; each call carries the dialog's tag.
 */
public interface DialogResultListener {
    void onDialogConfirmed(String tag, String value);

    void onDialogCanceled(String tag);

    void onDialogDismissed(String tag);
}
