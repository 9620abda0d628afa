/*
 * Static helpers. The two version lookups feed getFeedbackInfo, which builds device details for a
 * feedback mail. newBuilder makes a titled AlertDialog.Builder for the caller to finish, and
 * sendFeedbackEmail opens a mail app or falls back to a snackbar.
 */
package com.solsavia.appshare.skytrait;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.solsavia.appshare.R;
import com.solsavia.appshare.settings.SettingsUtils;

/**
 * Static helpers for the app's version, the feedback email and plain dialogs.
 */
public class DialogBuilderFactory {

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The installed versionName, or an empty string when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * App version, device and Android version, as lines for a feedback email.
     */
    public static String getFeedbackInfo(Context context) {
        // Starts with two line breaks so it can follow the user's own text. With versionName 2.1
        // and code 21, the first line reads App version: 2.1 (21).
        return "\n\nApp version: " + getAppVersionName(context) + " (" + getVersionCode(context) + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static AlertDialog.Builder newBuilder(Context context, String message, String title) {
        // Sets only message and title and leaves the buttons to the caller, as ChangelogDialog
        // does.
        return new AlertDialog.Builder(context).setMessage(message).setTitle(title);
    }

    /**
     * Opens the email composer addressed to address. When no app can send email, a snackbar on
     * coordinatorLayout says so instead.
     */
    public static void sendFeedbackEmail(Activity activity, String address, String body, String subject,
                                         CoordinatorLayout coordinatorLayout, SharedPreferences preferences) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        // The address is also passed in EXTRA_EMAIL, next to the URI's recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Checked first because startActivity throws when no activity resolves the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            // The snackbar's length comes from the user's setting through SettingsUtils.
            Snackbar.make(coordinatorLayout, R.string.settings_pref_no_email_app,
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
    }
}
