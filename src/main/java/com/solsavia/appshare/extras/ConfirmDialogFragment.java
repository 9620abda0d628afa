/*
 * Builds an AlertDialog around one EditText from arguments packed by newInstance, so the dialog
 * can be rebuilt from its Bundle. OK passes the typed text and the tag to the parent fragment, and
 * Cancel passes only the tag. Every dismissal then reports the tag again, so a single OK or Cancel
 * tap produces two callbacks. When the parent fragment does not implement DialogResultListener,
 * all three callbacks are dropped.
 */
package com.solsavia.appshare.extras;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.solsavia.appshare.R;

/**
 * Text-entry dialog. Its answer goes, with its tag, to the parent fragment when that is a
 * DialogResultListener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private EditText valueView;

    /**
     * Every value goes into the arguments Bundle rather than fields, because the framework
     * recreates a fragment through its no-arg constructor and keeps only its arguments.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String value, String tag,
                                                    String hint, boolean numeric) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("value", value);
        args.putString("tag", tag);
        args.putString("hint", hint);
        args.putBoolean("numeric", numeric);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looked up on each call instead of stored, so it always follows the current parent fragment.
     * With no parent, or a parent that is not a listener, it returns null.
     */
    private DialogResultListener getListener() {
        return getParentFragment() instanceof DialogResultListener ? (DialogResultListener) getParentFragment() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String tag = args.getString("tag");
        // Inflated with a null root because the AlertDialog takes charge of the view's layout.
        View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_dialog, null, false);
        valueView = (EditText) view.findViewById(R.id.confirm_dialog_value);
        valueView.setHint(args.getString("hint"));
        // TYPE_CLASS_NUMBER without the signed or decimal flags accepts digits only.
        if (args.getBoolean("numeric"))
            valueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A restored dialog gets back the text typed before recreation.
        valueView.setText(args.getString("value"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // valueView is read at click time, so the listener gets what the user
                        // typed rather than the initial value.
                        if (getListener() != null)
                            getListener().onDialogConfirmed(tag, valueView.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getListener() != null)
                            getListener().onDialogCanceled(tag);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached after OK and Cancel too, because both buttons dismiss the dialog, and also on
        // back or an outside tap. The tag is read from the arguments again because the
        // onCreateDialog local is not in scope here.
        if (getListener() != null)
            getListener().onDialogDismissed(getArguments().getString("tag"));
    }
}
