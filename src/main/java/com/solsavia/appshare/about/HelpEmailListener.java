/*
 * Handles the positive button of the help-translate dialog. It passes the host activity, app
 * version name, app name, the activity's coordinator layout and the fragment's preferences to
 * DialogBuilderFactory.sendFeedbackEmail, then logs a "translate_email" click event.
 */
package com.solsavia.appshare.about;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solsavia.appshare.R;
import com.solsavia.appshare.settings.SettingsSecondActivity;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

class HelpEmailListener implements DialogInterface.OnClickListener {

    final TranslatorFragment fragment;

    HelpEmailListener(TranslatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the fragment to be attached to a SettingsSecondActivity; any other
        // host throws ClassCastException here, before the event is logged.
        DialogBuilderFactory.sendFeedbackEmail(fragment.getActivity(), "feedback@examplestudio.example", DialogBuilderFactory.getAppVersionName(fragment.getActivity()), fragment.getString(R.string.app_name), ((SettingsSecondActivity) fragment.getActivity()).getCoordinatorLayout(), fragment.getPreferences());
        Bundle bundle = new Bundle();
        bundle.putString("item", "dialog_item");
        bundle.putString("title", "translate_email");
        AnalyticsLogger.logEvent(fragment.getActivity(), "click", bundle, "TranslatorFragment");
    }

}
