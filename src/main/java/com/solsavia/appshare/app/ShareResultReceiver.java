/*
 * Handles broadcasts about finished background work for one AppListFragment, processing only
 * intents whose "tag" extra equals the fragment's service tag. A status of 1 shows a snackbar
 * whose text depends on the action code and on whether one or several apps were involved. Any
 * other status reads the "files" list and, when the "share" flag is set, passes it to
 * AppUtils.shareFiles.
 */
package com.solsavia.appshare.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.settings.SettingsUtils;

import java.util.ArrayList;

public class ShareResultReceiver extends BroadcastReceiver {

        final AppListFragment fragment;

        public ShareResultReceiver(AppListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The tag comparison makes this receiver ignore results carrying another fragment's
            // service tag, for example anything not tagged "DownloadAppFragment" when attached to
            // the download fragment.
            if (intent.getStringExtra("tag").equals(fragment.getServiceTag())) {
                Bundle extras = intent.getExtras();
                boolean share = extras.getBoolean("share");
                int status = extras.getInt("status");
                int action = extras.getInt("action");
                ArrayList appItems = extras.getParcelableArrayList("apps");
                if (status == 1) {
                    if (action == 1) {
                        // With exactly one app the message is formatted with that app's name; with
                        // more apps a generic text is used. Action codes other than 0 and 1 show
                        // nothing.
                        if (appItems.size() == 1) {
                            // The cast requires the hosting activity to be MainActivity, which
                            // supplies the coordinator layout the snackbar attaches to. The
                            // duration comes from the fragment's preferences.
                            Snackbar.make(((MainActivity) fragment.getActivity()).getCoordinatorLayout(),
                                    String.format(fragment.getString(R.string.app_snackbar_messege_add_single_fail),
                                    ((AppItem) appItems.get(0)).name), SettingsUtils.getSnackbarDuration(fragment.preferences)).show();
                        } else {
                            Snackbar.make(((MainActivity) fragment.getActivity()).getCoordinatorLayout(),
                                    fragment.getString(R.string.app_snackbar_messege_add_multiple_fail),
                                    SettingsUtils.getSnackbarDuration(fragment.preferences)).show();
                        }
                    } else if (action == 0) {
                        if (appItems.size() == 1) {
                            Snackbar.make(((MainActivity) fragment.getActivity()).getCoordinatorLayout(),
                                    String.format(fragment.getString(R.string.app_snackbar_messege_delete_single_fail),
                                    ((AppItem) appItems.get(0)).name), SettingsUtils.getSnackbarDuration(fragment.preferences)).show();
                        } else {
                            Snackbar.make(((MainActivity) fragment.getActivity()).getCoordinatorLayout(),
                                    fragment.getString(R.string.app_snackbar_messege_delete_multiple_fail),
                                    SettingsUtils.getSnackbarDuration(fragment.preferences)).show();
                        }
                    }
                } else {
                    // Every status other than 1 is treated as a result carrying exported files;
                    // without the share flag the files are left as they are.
                    ArrayList apks = (ArrayList) extras.getSerializable("files");
                    if (share) {
                        AppUtils.shareFiles(fragment.getActivity(), apks, fragment.preferences);
                    }
                }
            }
        }
    }
