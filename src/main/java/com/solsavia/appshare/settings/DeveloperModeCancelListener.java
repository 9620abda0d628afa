/*
 * Logs an analytics click event titled developer_mode_cancel when the developer-mode dialog is
 * cancelled; DeveloperModeClickListener already turned the switch off, so logging is all that
 * happens here.
 */
package com.solsavia.appshare.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solsavia.appshare.skytrait.AnalyticsLogger;

/**
 * Settings other preference fragment(Developer Mode Cancel)
 */
class DeveloperModeCancelListener implements DialogInterface.OnClickListener {

    /**
     * The owning click listener, used only to reach its fragment's activity for the log call.
     */
    final DeveloperModeClickListener parent;

    DeveloperModeCancelListener(DeveloperModeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Bundle params = new Bundle();
        params.putString("item", "dialog_item");
        params.putString("title", "developer_mode_cancel");
        AnalyticsLogger.logEvent(parent.fragment.getActivity(), "click", params,
                "OtherPreferenceFragment");
    }
}
