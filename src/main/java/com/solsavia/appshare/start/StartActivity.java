/*
 * A launcher step that counts app opens, records the current version code, then starts either the
 * splash or MainActivity and finishes itself. The splash is chosen when the stored app list is
 * missing or has been invalidated by a database version change. It is also chosen on every fourth
 * open while ads are enabled.
 */
package com.solsavia.appshare.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.skytrait.DialogBuilderFactory;

public class StartActivity extends Activity {
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The count starts from 0, so the first launch stores 1.
        final int appOpens = preferences.getInt("pref_app_opens", 0) + 1;
        preferences.edit().putInt("pref_app_opens", appOpens).apply();
        final int newVersionNumber = DialogBuilderFactory.getVersionCode(this);
        final int newDatabaseVersion = 2;
        // A missing key reads as -1.
        final boolean isFirstTime = preferences.getInt("pref_version_number", -1) != newVersionNumber;
        if (isFirstTime) {
            preferences.edit().putInt("pref_version_number", newVersionNumber).apply();
        }
        final boolean showAd = preferences.getBoolean("pref_advertisement", true);
        if (appOpens % 5 == 0) {
        }
        // A missing key reads as 1, so it differs from 2. The stored version is then set to 2 and
        // pref_data_loaded is cleared, which forces a rescan on the splash.
        final int oldDatabaseVersion = preferences.getInt("pref_database_version", 1);
        final boolean updateDb = newDatabaseVersion != oldDatabaseVersion;
        boolean loadData = preferences.getBoolean("pref_data_loaded", false);
        if (updateDb) {
            preferences.edit().putInt("pref_database_version", newDatabaseVersion).putBoolean("pref_data_loaded", false).apply();
            loadData = false;
        }
        // For example, with ads on and data loaded, open 8 shows the splash and open 9 goes
        // straight to MainActivity. Unloaded data always shows the splash.
        final boolean showSplash = (appOpens % 4 == 0 && showAd) || !loadData;
        if (showSplash) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
