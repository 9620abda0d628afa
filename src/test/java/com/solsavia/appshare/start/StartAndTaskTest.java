/*
 * Drives the start screens, main page and settings through Robolectric against the app's own
 * AppItemDatabase and default SharedPreferences, which the fields reach from the test application.
 * store seeds rows the pages read, names reads what a list's adapter holds, and next takes one
 * started activity at a time from the queue. Several tests hold the database's monitor so that the
 * page's background load blocks in open(), which lets them recreate or stop the activity mid-run
 * and only then let the load go on. Preference keys such as pref_data_loaded, pref_app_opens and
 * pref_advertisement decide which screen StartActivity and SplashActivity open.
 */
package com.solsavia.appshare.start;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavia.appshare.App;
import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.SampleDevice;
import com.solsavia.appshare.app.AppItem;
import com.solsavia.appshare.app.AppItemAdapter;
import com.solsavia.appshare.database.AppItemDatabase;
import com.solsavia.appshare.extras.TaskFragment;
import com.solsavia.appshare.settings.SettingsSecondActivity;
import com.solsavia.appshare.skytrait.AdHelper;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path (StartActivity, the splash scan, ads and analytics switches) and the shared task
 * fragment, status view and text dialog, driven through the screens that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The same repository the activities read, so rows written by store are what the pages load
     * and what the splash test counts.
     */
    private final AppItemDatabase database = ((App) app).getAppRepository();

    /** Stores launchable apps (type 0) as the splash scan would. */
    private void store(String... names) {
        // Opened and closed around the inserts; holding the open connection past this method would
        // tie up the database the page loads from.
        database.open();
        for (String name : names) {
            AppItem item = new AppItem();
            item.name = name;
            // Derived from the name, so "Notes" is stored as com.example.notes with source
            // /data/app/com.example.notes/base.apk.
            item.packageName = "com.example." + name.toLowerCase();
            item.sourceDir = "/data/app/" + item.packageName + "/base.apk";
            database.insertApp(item);
        }
        database.close();
    }

    private static String names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        // The list must already have its AppItemAdapter: on a list with no adapter this throws,
        // which is why callers wait for one first.
        for (AppItem item : ((AppItemAdapter) list.getAdapter()).getItems())
            names.add(item.name);
        return names.toString();
    }

    private String next() {
        // Robolectric removes the intent it returns, so each call yields the next launch and null
        // once none is left; tests also call next() just to drain a launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void pageLoadSurvivesRecreationMidRunAndKeepsItsResults() throws Exception {
        store("Notes", "Alarm");
        ActivityController<MainActivity> controller;
        TaskFragment task;
        // While the test holds the database, the page's load waits in database.open().
        synchronized (database) {
            // setup() runs create, start and resume, which starts the load; because this thread
            // holds the lock, the task is still running at the assertion.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            task = (TaskFragment) controller.get().getFragmentManager().findFragmentByTag("apps_task0");
            assertTrue(task.isRunning());
            // Recreating while the load is blocked must keep the same fragment instance under
            // "apps_task0", not start a second task.
            controller.recreate();
            assertSame(task, controller.get().getFragmentManager().findFragmentByTag("apps_task0"));
        }
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler);
        SampleDevice.waitFor(() -> list.getAdapter() != null);
        // Stored as Notes then Alarm, but shown sorted by name.
        assertEquals("[Alarm, Notes]", names(list));
        assertTrue(task.isSuccessful());

        // The kept results show at once after another recreation: a reload could not pass the lock.
        synchronized (database) {
            // Still inside the lock, so a fresh load would block and leave the new list without an
            // adapter; names would then fail.
            controller.recreate();
            assertEquals("[Alarm, Notes]", names((RecyclerView) controller.get().findViewById(R.id.recycler)));
        }
    }

    @Test
    public void stoppedPageGetsNoCallbackAndShowsTheResultWhenStartedAgain() throws Exception {
        store("Notes");
        ActivityController<MainActivity> controller;
        synchronized (database) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Stopped while the load is still blocked, so the result arrives only after the page
            // has stopped.
            controller.pause().stop();
        }
        TaskFragment task = (TaskFragment) controller.get().getFragmentManager().findFragmentByTag("apps_task0");
        SampleDevice.waitFor(() -> !task.isRunning());
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler);
        // No adapter means the finished task did not call back into the stopped page.
        assertNull(list.getAdapter());
        controller.start();
        // start() alone delivers the kept result, with no wait needed.
        assertEquals("[Notes]", names(list));
    }

    @Test
    public void statusViewShowsEmptyMessageAndImageAndHidesAgain() throws Exception {
        store("Notes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        TextView message = (TextView) activity.findViewById(R.id.task_status_message);
        ImageView image = (ImageView) activity.findViewById(R.id.task_status_image);
        SampleDevice.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.isShown() && !message.isShown());

        SearchView search = (SearchView) activity.findViewById(R.id.main_search_view);
        // "zzz" matches no stored app; the filter runs on text change, since the query is not
        // submitted.
        search.setQuery("zzz", false);
        assertTrue(message.isShown() && image.isShown() && !list.isShown());
        assertEquals(app.getString(R.string.apps_empty), message.getText().toString());
        assertEquals(R.drawable.ic_ui_task_empty, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The list behind the message holds no hidden apps for selection or sorting to act on.
        assertEquals("[]", names(list));

        // Clearing the query restores the list and hides the status view again.
        search.setQuery("", false);
        assertTrue(list.isShown() && !message.isShown());
    }

    private static void typeIntoPreferenceDialog(ListView list, String key, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(null, i, i);
        // Idle the main looper so the dialog opened by the click is showing before it is looked
        // up.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirm_dialog_value)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted, so the value is saved before the caller reads the
        // preferences.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void valuesTypedInTextDialogsReachGeneralSettingsUnderTheirTags() {
        // Extra 1 opens the general settings screen inside SettingsSecondActivity.
        Intent intent = new Intent(app, SettingsSecondActivity.class).putExtra("settings_fragment", 1);
        SettingsSecondActivity activity = Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        typeIntoPreferenceDialog(list, "pref_suggestion_count", "7");
        typeIntoPreferenceDialog(list, "pref_save_location", "Backups");
        assertEquals("7", prefs.getString("pref_suggestion_count", null));
        assertEquals("Backups", prefs.getString("pref_save_location", null));
    }

    @Test
    public void scanEndsWithErrorToastOnlyFromThirtyFailedPackages() throws Exception {
        // Each pass installs one package whose APK path is then cleared, so the scan cannot build
        // an item for it.
        for (int k = 0; k < 30; k++) {
            PackageInfo info = SampleDevice.install(app, "com.example.broken" + k, "Broken",
                    new File(app.getCacheDir(), "broken" + k + ".apk"), true);
            // No APK path: createAppItem gives null for this package.
            info.applicationInfo.sourceDir = null;
            // At k == 28 there are 29 broken packages: one below the count at which the scan gives
            // up.
            if (k == 28) {
                // 29 failed packages still load.
                ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
                SampleDevice.waitFor(() -> splash.get().isFinishing());
                assertEquals(MainActivity.class.getName(), next());
                // Cleared so the final splash scans again instead of skipping the scan because
                // data is loaded.
                prefs.edit().putBoolean("pref_data_loaded", false).commit();
            }
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SampleDevice.waitFor(() -> splash.get().isFinishing());
        assertEquals(app.getString(R.string.CRITICAL_ERROR), ShadowToast.getTextOfLatestToast());
        // After the error toast no screen is launched and pref_data_loaded stays false, so the
        // next launch scans again.
        assertNull(next());
        assertFalse(prefs.getBoolean("pref_data_loaded", true));
    }

    @Test
    public void laterLaunchesOpenMainScreenAndEveryFourthWithAdsTheSplash() {
        // Marks a later launch: data already scanned, at database version 2.
        prefs.edit().putBoolean("pref_data_loaded", true).putInt("pref_database_version", 2).commit();
        List<String> opened = new ArrayList<>();
        for (int open = 1; open <= 4; open++) {
            Robolectric.buildActivity(StartActivity.class).setup();
            opened.add(next());
        }
        String main = MainActivity.class.getName();
        // Opens 1 to 4 give main, main, main, splash: only the fourth goes through the splash.
        assertEquals(Arrays.asList(main, main, main, SplashActivity.class.getName()), opened);

        // With ads off the eighth open goes straight on, and there is no interstitial.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With ads on, loading an interstitial yields an ad.
        assertNotNull(AdHelper.loadInterstitial(activity, new SplashAdListener(null), "unit"));
        // Drains the fifth open so the later next() sees only the eighth.
        next();
        // The next launch becomes the eighth, a multiple of four that would show the splash if ads
        // were on.
        prefs.edit().putBoolean("pref_advertisement", false).putInt("pref_app_opens", 7).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(main, next());
        assertNull(AdHelper.loadInterstitial(activity, new SplashAdListener(null), "unit"));
    }

    @Test
    public void splashWithDataLoadedWaitsWithoutScanning() throws Exception {
        SampleDevice.install();
        store("Notes");
        prefs.edit().putBoolean("pref_data_loaded", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // peek leaves the intent queued so next() below can take and check it.
        SampleDevice.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next());
        // The splash comes back into view once its ad has closed: the main screen is not opened twice.
        splash.pause().stop().start();
        assertNull(next());
        database.open();
        // A scan would have replaced the stored list with the installed sample apps.
        assertEquals(1, database.getAppsByType(0).size());
        assertEquals(0, database.getAppsByType(1).size());
        database.close();
    }

    @Test
    public void analyticsLogsOnlyWhileEnabled() {
        // analyticsEnabled is static, so it is saved here and put back in finally to keep other
        // tests unaffected.
        boolean enabled = App.analyticsEnabled;
        try {
            // Every call runs once with analytics off and once with it on; the counts below expect
            // output from the enabled pass only.
            for (boolean on : new boolean[]{false, true}) {
                App.analyticsEnabled = on;
                AnalyticsLogger.logEvent(app, "share", new Bundle(), "Tag");
                AnalyticsLogger.logException(app, "Tag", new Exception("boom"));
                AnalyticsLogger.setUserProperty(app, "theme", "dark");
            }
            assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
            assertEquals(1, ShadowLog.getLogsForTag("AnalyticsLogger").size());
        } finally {
            App.analyticsEnabled = enabled;
        }
    }

    private static AppItem item(String name, String packageName, long size, long installDate) {
        AppItem item = new AppItem();
        item.name = name;
        item.packageName = packageName;
        item.size = size;
        item.installDate = installDate;
        return item;
    }

    @Test
    public void appItemsSortBySortModeAndMatchByPackage() {
        AppItem beta = item("beta", "com.b", 10, 300), upper = item("Alpha", "com.c", 30, 100), lower = item("alpha", "com.a", 20, 200);
        // Expected per mode: 0 by name, with alpha ahead of Alpha; 1 by package; 2 by size, 30,
        // 20, 10; 3 by install date, newest first.
        String[] expected = {"[com.a, com.c, com.b]", "[com.a, com.b, com.c]", "[com.c, com.a, com.b]", "[com.b, com.a, com.c]"};
        for (int mode = 0; mode < 4; mode++) {
            // A new list in the same start order for each mode, so one mode's result never seeds
            // the next.
            List<AppItem> items = Arrays.asList(beta, upper, lower);
            for (AppItem item : items)
                item.sortMode = mode;
            Collections.sort(items);
            List<String> packages = new ArrayList<>();
            for (AppItem item : items)
                packages.add(item.packageName);
            assertEquals("sort mode " + mode, expected[mode], packages.toString());
        }
        AppItem renamed = item("Beta 2", "com.b", 99, 1);
        // Same package, different name, size and date: equality and hashCode follow packageName
        // alone, so indexOf finds beta at index 2.
        assertEquals(beta, renamed);
        assertEquals(beta.hashCode(), renamed.hashCode());
        assertEquals(2, Arrays.asList(upper, lower, beta).indexOf(renamed));
        assertFalse(beta.equals(upper));
    }
}
