/*
 * Handles the negative button of the help-translate dialog by only logging a "translate_no_thanks"
 * click event, since AlertDialog closes the dialog on any button press by itself.
 */
package com.solsavia.appshare.about;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solsavia.appshare.skytrait.AnalyticsLogger;

class NoThanksListener implements DialogInterface.OnClickListener {
    final TranslatorFragment fragment;

    NoThanksListener(TranslatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("item", "dialog_item");
        bundle.putString("title", "translate_no_thanks");
        AnalyticsLogger.logEvent(fragment.getActivity(), "click", bundle, "TranslatorFragment");
    }
}
