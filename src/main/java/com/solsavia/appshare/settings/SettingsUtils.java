/*
 * Static helpers for the settings screens: storage-permission checks and requests, mapping an item
 * id to the fragment that shows it, reading numeric preferences stored as strings, cleaning a
 * folder name, reporting preferences to analytics, and building the default header and item lists.
 * Each item id that createSettingsHeaders assigns has a case in createFragment except 9, which
 * SettingsFragment handles itself by opening a feedback email.
 */
package com.solsavia.appshare.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.about.ChangelogFragment;
import com.solsavia.appshare.about.FaqFragment;
import com.solsavia.appshare.about.LibrariesFragment;
import com.solsavia.appshare.about.SkytraitFragment;
import com.solsavia.appshare.about.TranslatorFragment;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import java.util.ArrayList;

public class SettingsUtils {

    /**
     * The rationale path shows a snackbar and requests again only if the user taps Retry; the
     * other path shows the system dialog straight away.
     */
    public static void ensureStoragePermission(Activity activity, SharedPreferences preferences, int requestCode) {
        //Explain the permission if the user denied it before
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showStoragePermissionSnackbar(activity, preferences, requestCode);
        } else { //Request permissions
            requestStoragePermission(activity, requestCode);
        }
    }

    /**
     * For an activity of neither known type coordinatorLayout stays null, so no snackbar appears
     * and no request is made.
     */
    public static void showStoragePermissionSnackbar(Activity activity, SharedPreferences preferences, int requestCode) {
        CoordinatorLayout coordinatorLayout = null;
        if (activity instanceof MainActivity) {
            coordinatorLayout = ((MainActivity) activity).getCoordinatorLayout();
        } else if (activity instanceof SettingsSecondActivity){
            coordinatorLayout = ((SettingsSecondActivity) activity).getCoordinatorLayout();
        }
        if (coordinatorLayout != null) {
            //Show snackbar to inform user why we need this permission
            Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getString(R.string.external_permission_access),
                    getSnackbarDuration(preferences)).setAction(R.string.utils_retry, new StoragePermissionClickListener(activity, requestCode));
            snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.snackbar_action_text));
            snackbar.show();
        }
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // Write and read are requested together, because hasStoragePermissions returns true only
        // when both are granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean hasStoragePermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ids 3 and 9, like any unknown id, fall to the default and return null, so callers must
     * handle a null fragment.
     */
    public static Fragment createFragment(int id) {
        Fragment fragment;
        switch (id) {
            case 0:
                fragment = AdvertisementSettingsFragment.newInstance();
                break;
            case 1:
                fragment = GeneralPreferenceFragment.newInstance();
                break;
            case 2:
                fragment = OtherPreferenceFragment.newInstance();
                break;
            case 4:
                fragment = SkytraitFragment.newInstance();
                break;
            case 5:
                fragment = ChangelogFragment.create();
                break;
            case 6:
                fragment = TranslatorFragment.newInstance();
                break;
            case 7:
                fragment = LibrariesFragment.create();
                break;
            case 8:
                fragment = FaqFragment.create();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    public static int getTheme(SharedPreferences preferences) {
        // The preference is stored as a string, so a value that is not a number makes
        // Integer.parseInt throw NumberFormatException; a missing key reads as "0".
        return Integer.parseInt(preferences.getString("pref_theme", "0"));
    }

    public static int getSearchExternal(SharedPreferences preferences) {
        // Same string-to-int parsing as getTheme, with the same "0" fallback.
        return Integer.parseInt(preferences.getString("pref_search_external", "0"));
    }

    /**
     * Stored "0", or a missing key, gives LENGTH_SHORT; any other number keeps LENGTH_LONG, for
     * example "1" falls to the default case and returns LENGTH_LONG.
     */
    public static int getSnackbarDuration(SharedPreferences preferences) {
        int duration = Snackbar.LENGTH_LONG;
        switch (Integer.parseInt(preferences.getString("pref_snackbar_duration", "0"))) {
            case 0:
                duration = Snackbar.LENGTH_SHORT;
                break;
            default:
                break;
        }
        return duration;
    }

    public static int getMessageFromDeveloper(SharedPreferences preferences) {
        // The fallback here is "1", not "0", so an unset preference reads as 1.
        return Integer.parseInt(preferences.getString("pref_message_from_developer", "1"));
    }

    //Sanitize the input string. The string should be a valid folder name
    public static String sanitizeFileName(String str) {
        // The regex matches a single backslash, so every backslash is removed before the slash
        // checks.
        str = str.replaceAll("\\\\", "");
        // A lone "/" would be empty after trimming, so it becomes the default folder name instead.
        if (str.equals("/")) {
            str = "App Share";
        } else {
            // Truncation to 127 characters happens before trimming, so the result can be shorter;
            // for example "/abc/" becomes "abc".
            if (str.length() > 127) {
                str = str.substring(0, 127);
            }
            //Remove all "/" at the beginning and at the end of the string
            while (str.indexOf("/") == 0) {
                str = str.substring(1, str.length());
            }
            // The length check is needed because for "" both lastIndexOf and length() - 1 are -1,
            // and substring(0, -1) would throw; "///" reaches this loop as "" and is returned
            // empty.
            while (str.length() > 0 && str.lastIndexOf("/") == str.length() - 1) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * Each preference is sent as a string user property. The string defaults match those used by
     * getTheme, getSnackbarDuration and getMessageFromDeveloper, so an unset value is reported as
     * it would be read.
     */
    public static void reportPreferences(Context context, SharedPreferences preferences) {
        AnalyticsLogger.setUserProperty(context, "pref_advertisement", String.valueOf(preferences.getBoolean("pref_advertisement", true)));
        AnalyticsLogger.setUserProperty(context, "pref_analytics", String.valueOf(preferences.getBoolean("pref_analytics", true)));
        AnalyticsLogger.setUserProperty(context, "pref_support_development", String.valueOf(preferences.getBoolean("pref_support_development", true)));
        AnalyticsLogger.setUserProperty(context, "pref_developer_mode", String.valueOf(preferences.getBoolean("pref_developer_mode", false)));
        AnalyticsLogger.setUserProperty(context, "pref_play_service", String.valueOf(preferences.getBoolean("pref_play_service", false)));
        AnalyticsLogger.setUserProperty(context, "pref_theme", String.valueOf(preferences.getString("pref_theme", "0")));
        AnalyticsLogger.setUserProperty(context, "pref_banner", String.valueOf(preferences.getBoolean("pref_banner", true)));
        AnalyticsLogger.setUserProperty(context, "pref_snackbar_duration", String.valueOf(preferences.getString("pref_snackbar_duration", "0")));
        AnalyticsLogger.setUserProperty(context, "pref_message_from_developer", String.valueOf(preferences.getString("pref_message_from_developer", "1")));
        AnalyticsLogger.setUserProperty(context, "pref_show_details", String.valueOf(preferences.getBoolean("pref_show_details", true)));
        AnalyticsLogger.setUserProperty(context, "pref_app_sort", String.valueOf(preferences.getString("pref_app_sort", "0")));
        AnalyticsLogger.setUserProperty(context, "pref_suggestions", String.valueOf(preferences.getBoolean("pref_suggestions", true)));
        AnalyticsLogger.setUserProperty(context, "pref_save_location", String.valueOf(preferences.getString("pref_save_location", "App Share")));
        AnalyticsLogger.setUserProperty(context, "pref_duplicate_shortcuts", String.valueOf(preferences.getBoolean("pref_duplicate_shortcuts", false)));
        AnalyticsLogger.setUserProperty(context, "pref_root", String.valueOf(preferences.getBoolean("pref_root", false)));
    }

    /**
     * Builds three headers in display order: app, about, help. The last SettingsItem argument is
     * the id that SettingsFragment.onItemClick acts on, and the list is later cast element by
     * element by HeadersAdapter.
     */
    public static ArrayList createSettingsHeaders(Context context) {
        ArrayList headers = new ArrayList();
        SettingsHeader header;

        //App Settings Header
        header = new SettingsHeader(context.getString(R.string.settings_header_app), 0);
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_advertisement), R.drawable.ic_settings_item_advertisement,
                0));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_general), R.drawable.ic_settings_item_general,
                1));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_other), R.drawable.ic_settings_item_other,
                2));
        // App header holds ids 0 to 2, which createFragment maps to the advertisement, general and
        // other settings fragments.
        headers.add(header);

        //About Settings Header
        header = new SettingsHeader(context.getString(R.string.settings_header_about), 2);
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_skytrait), R.drawable.ic_settings_item_skytrait,
                4));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_changelog), R.drawable.ic_settings_item_changelog,
                5));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_translators), R.drawable.ic_settings_item_translators,
                6));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_libraries), R.drawable.ic_settings_item_libraries,
                7));
        // About header holds ids 4 to 7; id 3 is not assigned to any item.
        headers.add(header);

        //Help & Feedback Header
        header = new SettingsHeader(context.getString(R.string.settings_header_help), 1);
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_faq), R.drawable.ic_settings_item_faq,
                8));
        header.items.add(new SettingsItem(context.getString(R.string.settings_item_email), R.drawable.ic_settings_item_email,
                9));
        // Help header holds id 8, which createFragment maps to the FAQ fragment, and id 9, which
        // onItemClick turns into a feedback email instead of opening a screen.
        headers.add(header);

        return headers;
    }
}
