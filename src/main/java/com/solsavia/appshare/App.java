/*
 * Creates the app database and the icon cache once per process in onCreate, and loads two global
 * switches from the default preferences. Other components reach the shared instances through this
 * Application's getters.
 */
package com.solsavia.appshare;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solsavia.appshare.cache.IconCache;
import com.solsavia.appshare.database.AppItemDatabase;

/**
 * Holds the one app database and icon cache, and the analytics and developer mode switches read
 * from the preferences at start.
 */
public class App extends Application {

    /**
     * Static so any class can read them directly; until onCreate runs they hold these defaults.
     */
    public static boolean analyticsEnabled = true;
    public static boolean developerMode;

    private AppItemDatabase appRepository;
    private IconCache iconCache;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        analyticsEnabled = preferences.getBoolean("pref_analytics", true);
        developerMode = preferences.getBoolean("pref_developer_mode", false);
        appRepository = new AppItemDatabase(this);
        // Created after the database, because the cache is handed it.
        iconCache = new IconCache(this, 0, appRepository);
    }

    public AppItemDatabase getAppRepository() {
        return appRepository;
    }

    public IconCache getIconCache() {
        return iconCache;
    }
}
