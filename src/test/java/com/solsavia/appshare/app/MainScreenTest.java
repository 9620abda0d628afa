/*
 * Tests MainActivity against the SampleDevice apps, which the setup installs and stores in the app
 * database before each test. It covers its three pages, drawer, search, per-app popup menus,
 * multi-select action mode, package broadcasts, settings results and storage permission results.
 * The static app and prefs fields are shared with AppExternalServiceTest, which runs this setup
 * itself. Helpers open the activity and wait for the page's adapter, lay the RecyclerView out at a
 * fixed size so rows can be read, tap rows and pick popup entries, and read the snackbar. Started
 * activities and services queue on the application shadow and are consumed in order by started,
 * opened and service.
 */
package com.solsavia.appshare.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solsavia.appshare.App;
import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.SampleDevice;
import com.solsavia.appshare.database.AppItemDatabase;
import com.solsavia.appshare.settings.SettingsActivity;
import com.solsavia.appshare.start.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen on SampleDevice's apps stored in the database: pages, drawer, search, the app
 * menus of the three pages, selection, package changes and the results the screen receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static so other test classes and the static helpers can reach them; reassigned by every
     * setup run.
     */
    static Application app;
    static SharedPreferences prefs;

    @Before
    public void storeSampleApps() throws Exception {
        // Packages are installed first because building an app item reads them from the package
        // manager.
        SampleDevice.install();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Stores this app plus the user, system and hidden sample apps; each is filed by its type,
        // which picks the page it shows on.
        store(app.getPackageName(), SampleDevice.USER_APP, SampleDevice.SYSTEM_APP, SampleDevice.HIDDEN_APP);
    }

    /**
     * Opens the repository for the inserts and closes it again.
     */
    static void store(String... packages) {
        AppItemDatabase database = ((App) app).getAppRepository();
        database.open();
        for (String name : packages)
            database.insertApp(AppUtils.createAppItemByPackage(app, app.getPackageManager(), name));
        database.close();
    }

    static void install(String packageName, String label, String path, boolean launchable) throws Exception {
        // The path is relative to SampleDevice.root; tests below show a path under system/app
        // makes a system app and one under data/app a user app.
        SampleDevice.install(app, packageName, label, new File(SampleDevice.root, path), launchable);
    }

    public static void grantStorage() {
        // Both grants and the mounted state are needed before the export menu entries start the
        // service instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's adapter is set only after its apps are loaded, so callers wait for it.
        SampleDevice.waitFor(() -> page(activity).adapter != null);
        return activity;
    }

    static AppListFragment page(MainActivity activity) {
        return (AppListFragment) activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static RecyclerView laidOut(Activity activity, int id) {
        // Idling first runs pending posts, such as an adapter change, before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // A fixed 480 by 4000 size forces the RecyclerView to lay out its rows so they can be
        // read; only rows fitting that height count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The names the page's list shows, or its status message when the list is hidden. */
    static String shown(MainActivity activity) {
        RecyclerView list = laidOut(activity, R.id.recycler);
        // The list's parent is hidden when the page shows its status, such as "No apps found".
        if (((View) list.getParent()).getVisibility() != View.VISIBLE)
            return ((TextView) activity.findViewById(R.id.task_status_message)).getText().toString();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_list_item_name);
            // Grid rows use a different name view, so the list id falls back to the grid one.
            if (name == null)
                name = (TextView) list.getChildAt(i).findViewById(R.id.app_grid_item_name);
            names.add(name.getText().toString());
        }
        return names.toString();
    }

    static View row(MainActivity activity, int position) {
        return laidOut(activity, R.id.recycler).getChildAt(position);
    }

    /** Taps the row and picks a menu entry; the popup's menu is returned. */
    static PopupMenu choose(MainActivity activity, int position, int item) {
        // Tapping a row opens its popup menu, which the shadow records as the latest.
        row(activity, position).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /** The text of the snackbar on show; the snackbar is then left to time out and go. */
    static String snackbar(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // The text is read first, then ten seconds pass so the snackbar times out and a later call
        // does not see it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return text == null ? null : text.getText().toString();
    }

    static Intent started() {
        // Takes the next started activity off the application's queue.
        return shadowOf(app).getNextStartedActivity();
    }

    static String opened() {
        Intent intent = started();
        // Action and data, for example "android.intent.action.DELETE package:com.example.notes".
        return intent.getAction() + " " + intent.getData();
    }

    /**
     * Null when no service was started; each call consumes one queued start.
     */
    static String service() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null)
            return null;
        List<String> packages = new ArrayList<>();
        for (Object item : (ArrayList) intent.getExtras().get("apps"))
            packages.add(((AppItem) item).packageName);
        // The short class name ".app.AppExternalService" loses its first five characters, giving
        // "AppExternalService", followed by tag, action, share flag and package names.
        return intent.getComponent().getShortClassName().substring(5) + " " + intent.getStringExtra("tag") + " "
                + intent.getIntExtra("action", -1) + " " + intent.getBooleanExtra("share", false) + " " + packages;
    }

    static ActionMode actionMode(MainActivity activity) throws Exception {
        // The action mode is held in a private field, read by reflection; it is null when no
        // selection mode is active.
        Field field = MainActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    /** Waits until the background database tasks started so far have run. */
    static List<String> stored(int type) throws Exception {
        // AsyncTask's serial executor runs tasks in submission order, so once this empty task has
        // run, every database task queued before it has finished.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        AppItemDatabase database = ((App) app).getAppRepository();
        database.open();
        List<String> names = new ArrayList<>();
        // Names come back in the table's stored order, not sorted.
        for (Object item : database.getAppsByType(type))
            names.add(((AppItem) item).name);
        database.close();
        return names;
    }

    static String suggested(CursorAdapter suggestions, String text) {
        // Runs the suggestion query on this thread and reads the display names from column 1.
        Cursor cursor = suggestions.runQueryOnBackgroundThread(text);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext())
            names.add(cursor.getString(1));
        cursor.close();
        return names.toString();
    }

    @Test
    public void mainScreenShowsThePageOfTheStoredIndex() throws Exception {
        MainActivity user = open();
        // The title names the page and the default list is sorted by name.
        assertEquals("Apps [App Share, Notes]", user.getTitle() + " " + shown(user));
        assertFalse(laidOut(user, R.id.recycler).getLayoutManager() instanceof GridLayoutManager);
        assertFalse(shadowOf(user).callGetThemeResId() == R.style.AppTheme_Dark);
        prefs.edit().putInt("pref_navigation_index", 1).commit();
        MainActivity system = open();
        assertEquals("System apps [Keyboard]", system.getTitle() + " " + shown(system));
        prefs.edit().putInt("pref_navigation_index", 2).commit();
        MainActivity hidden = open();
        assertEquals("Unlaunchable apps [Sync Service]", hidden.getTitle() + " " + shown(hidden));

        // By package name, as a grid, in the dark theme.
        prefs.edit().putInt("pref_navigation_index", 0).putString("pref_app_sort", "1")
                .putBoolean("pref_show_details", false).putString("pref_theme", "1").commit();
        MainActivity grid = open();
        assertEquals("[Notes, App Share]", shown(grid));
        assertTrue(laidOut(grid, R.id.recycler).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(grid).callGetThemeResId());

        ((App) app).getAppRepository().open();
        ((App) app).getAppRepository().deleteAll();
        assertEquals("No apps found", shown(open()));
    }

    @Test
    public void drawerOpensPagesSettingsAndRefresh() throws Exception {
        MainActivity activity = open();
        RecyclerView drawer = laidOut(activity, R.id.navigation_fragment_recycler);
        List<String> titles = new ArrayList<>();
        // Child 0 is a header without an item title, so page titles start at child 1.
        for (int i = 1; i < drawer.getChildCount(); i++)
            titles.add(((TextView) drawer.getChildAt(i).findViewById(R.id.navigation_item_title)).getText().toString());
        assertEquals("[Apps, System apps, Unlaunchable apps]", titles.toString());
        assertNull(drawer.getChildAt(0).findViewById(R.id.navigation_item_title));

        // Child 2 is the second page, so selecting it stores navigation index 1.
        drawer.getChildAt(2).performClick();
        SampleDevice.waitFor(() -> page(activity).adapter != null);
        assertEquals("System apps [Keyboard]", activity.getTitle() + " " + shown(activity));
        assertEquals(1, prefs.getInt("pref_navigation_index", 0));

        activity.findViewById(R.id.navigation_button_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Settings is started for a result with request code 2.
        assertEquals(SettingsActivity.class.getName() + " 2", settings.intent.getComponent().getClassName() + " " + settings.requestCode);

        // Refresh clears the data-loaded flag, starts the splash screen and finishes the main
        // screen.
        activity.findViewById(R.id.navigation_button_refresh).performClick();
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(prefs.getBoolean("pref_data_loaded", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersByNameOrPackageAndSuggestsStoredNames() throws Exception {
        MainActivity activity = open();
        SearchView search = (SearchView) activity.findViewById(R.id.main_search_view);
        // Matching ignores case; "solsavia" matches App Share through its package name.
        search.setQuery("NOT", false);
        assertEquals("[Notes]", shown(activity));
        search.setQuery("solsavia", false);
        assertEquals("[App Share]", shown(activity));
        search.setQuery("zzz", false);
        assertEquals("No apps found", shown(activity));
        search.setQuery("", false);
        assertEquals("[App Share, Notes]", shown(activity));

        CursorAdapter suggestions = search.getSuggestionsAdapter();
        assertEquals("[Notes]", suggested(suggestions, "NOTE"));
        // Suggestions include Keyboard from the system page, so they are not limited to the
        // current page.
        assertEquals("[App Share, Notes, Keyboard]", suggested(suggestions, "e"));
        // The count setting caps the suggestions and disabling them leaves none.
        prefs.edit().putString("pref_suggestion_count", "2").commit();
        assertEquals("[App Share, Notes]", suggested(suggestions, "e"));
        prefs.edit().putBoolean("pref_suggestions", false).commit();
        assertEquals("[]", suggested(suggestions, "e"));

        // A page opened while searching gets the query.
        search.setQuery("note", false);
        // The system page opens with the query "note" already applied, and it holds no match.
        activity.setCurrentPage(1);
        SampleDevice.waitFor(() -> page(activity) instanceof SystemAppFragment && page(activity).adapter != null);
        assertEquals("No apps found", shown(activity));
    }

    @Test
    public void userAppMenuEntriesGiveTheirIntents() throws Exception {
        grantStorage();
        MainActivity activity = open();
        // Row 1 is Notes, since App Share sorts first.
        choose(activity, 1, R.id.menu_item_save);
        assertEquals("AppExternalService DownloadAppFragment 1 false [com.example.notes]", service());
        assertEquals("Saving Notes", snackbar(activity));
        choose(activity, 1, R.id.menu_item_share_apk);
        assertEquals("AppExternalService DownloadAppFragment 1 true [com.example.notes]", service());

        choose(activity, 1, R.id.menu_item_share_market);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Notes\nhttps://play.google.com/store/apps/details?id=com.example.notes\n"));

        // Lets any earlier snackbar time out before the shortcut message is read.
        snackbar(activity);
        choose(activity, 1, R.id.menu_item_shortcut);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is the shortcut request, which carries the launch intent of the
        // app's main activity.
        Intent shortcut = sent.get(sent.size() - 1), launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT Notes com.example.notes.Main", shortcut.getAction() + " "
                + shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + launch.getComponent().getClassName());
        assertEquals("Shortcut to Notes created", snackbar(activity));

        choose(activity, 1, R.id.menu_item_uninstall);
        assertEquals(Intent.ACTION_DELETE + " package:com.example.notes", opened());
        choose(activity, 1, R.id.menu_item_launch);
        assertEquals("com.example.notes.Main", started().getComponent().getClassName());
        choose(activity, 1, R.id.menu_item_details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.notes", opened());
        choose(activity, 1, R.id.menu_item_market_link);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.notes", opened());
        choose(activity, 1, R.id.menu_item_search_external);
        assertEquals("com.example.notes", started().getStringExtra(android.app.SearchManager.QUERY));
        // Setting "1" swaps the search intent for a web URL opened with ACTION_VIEW.
        prefs.edit().putString("pref_search_external", "1").commit();
        choose(activity, 1, R.id.menu_item_search_external);
        assertEquals(Intent.ACTION_VIEW + " http://www.google.com/#q=com.example.notes", opened());
    }

    static String entries(PopupMenu popup) {
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++)
            titles.add(popup.getMenu().getItem(i).getTitle());
        return titles.toString();
    }

    @Test
    public void systemAppMenuOffersSaveAndShareOnlyWithRoot() throws Exception {
        grantStorage();
        prefs.edit().putInt("pref_navigation_index", 1).commit();
        MainActivity activity = open();
        // Without root the system menu has no save or share entries; launch is the entry picked.
        assertEquals("[Create shortcut, Launch, App details, Search the web]", entries(choose(activity, 0, R.id.menu_item_launch)));
        assertEquals("com.example.keyboard.Main", started().getComponent().getClassName());
        choose(activity, 0, R.id.menu_item_details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.keyboard", opened());

        // With root, share and save are offered and start the service tagged with this page.
        prefs.edit().putBoolean("pref_root", true).commit();
        choose(activity, 0, R.id.menu_item_share_apk);
        assertEquals("AppExternalService SystemAppFragment 1 true [com.example.keyboard]", service());
        choose(activity, 0, R.id.menu_item_save);
        assertEquals("AppExternalService SystemAppFragment 1 false [com.example.keyboard]", service());
    }

    @Test
    public void unlaunchableAppMenuEntriesGiveTheirIntents() throws Exception {
        grantStorage();
        prefs.edit().putInt("pref_navigation_index", 2).commit();
        MainActivity activity = open();
        // An unlaunchable app can still be saved and shared.
        choose(activity, 0, R.id.menu_item_save);
        assertEquals("AppExternalService UnlaunchableAppFragment 1 false [com.example.service]", service());
        choose(activity, 0, R.id.menu_item_share_apk);
        assertEquals("AppExternalService UnlaunchableAppFragment 1 true [com.example.service]", service());
        choose(activity, 0, R.id.menu_item_share_market);
        assertTrue(((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Sync Service\nhttps://play.google.com/store/apps/details?id=com.example.service"));
        List<String> opened = new ArrayList<>();
        for (int item : new int[]{R.id.menu_item_uninstall, R.id.menu_item_market_link, R.id.menu_item_details, R.id.menu_item_search_external}) {
            choose(activity, 0, item);
            opened.add(opened());
        }
        // The external search carries no data, so its data prints as null.
        assertEquals("[" + Intent.ACTION_DELETE + " package:com.example.service, " + Intent.ACTION_VIEW + " market://details?id=com.example.service, "
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.service, " + Intent.ACTION_WEB_SEARCH + " null]", opened.toString());

        // Its batch shortcut for an app without a launcher entry says so.
        row(activity, 0).performLongClick();
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_item_shortcut, 0);
        assertEquals("Sync Service cannot be launched", snackbar(activity));
    }

    @Test
    public void longPressSelectsRangesAndActionModeRunsBatchActions() throws Exception {
        grantStorage();
        // Two more user apps make four rows, sorted by name: App Share, Atlas, Maps, Notes.
        install("com.example.atlas", "Atlas", "data/app/atlas/base.apk", true);
        install("com.example.maps", "Maps", "data/app/maps/base.apk", true);
        store("com.example.atlas", "com.example.maps");
        MainActivity activity = open();
        assertEquals("[App Share, Atlas, Maps, Notes]", shown(activity));
        row(activity, 0).performLongClick();
        assertEquals("1 app selected", actionMode(activity).getTitle());
        // A second long press selects the whole range from the first: rows 0 to 3 give 4 apps.
        row(activity, 3).performLongClick();
        assertEquals("4 apps selected", actionMode(activity).getTitle());
        // Inverting a full selection leaves nothing, which ends the action mode.
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_item_select_inverted, 0);
        assertNull(actionMode(activity));

        row(activity, 1).performLongClick();
        // In selection mode a tap toggles: Maps is added, App Share added then removed, leaving
        // Atlas and Maps.
        row(activity, 2).performClick();
        row(activity, 0).performClick();
        row(activity, 0).performClick();
        assertEquals("2 apps selected", actionMode(activity).getTitle());
        // A batch action ends the mode and clears the selection once the service is started.
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        assertEquals("AppExternalService DownloadAppFragment 1 false [com.example.atlas, com.example.maps]", service());
        assertEquals("Saving 2 apps", snackbar(activity));
        assertNull(actionMode(activity));
        assertEquals(0, page(activity).countSelected());

        row(activity, 3).performLongClick();
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_item_select_all, 0);
        assertEquals("4 apps selected", actionMode(activity).getTitle());
    }

    @Test
    public void installedOrRemovedPackageFollowsItsOwnPageAndTheTable() throws Exception {
        MainActivity activity = open();
        // Installed under system/app, Clock is stored with type 1 next to Keyboard and leaves the
        // user page unchanged.
        install("com.example.clock", "Clock", "system/app/Clock/Clock.apk", true);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clock")));
        assertEquals("[App Share, Notes]", shown(activity));
        assertEquals("[Keyboard, Clock]", stored(1).toString());

        install("com.example.maps", "Maps", "data/app/maps/base.apk", true);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        // The page re-sorts by name while the table keeps insertion order.
        assertEquals("[App Share, Maps, Notes]", shown(activity));
        assertEquals("[App Share, Notes, Maps]", stored(0).toString());

        // Removal drops the app from both the page and the table.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        assertEquals("[App Share, Maps]", shown(activity));
        assertEquals("[App Share, Maps]", stored(0).toString());
    }

    @Test
    public void settingsResultRefreshesPageAndDrawer() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.navigation_button_settings).performClick();
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        prefs.edit().putString("pref_app_sort", "1").putBoolean("pref_show_details", false).putBoolean("pref_banner", false).commit();
        // Result code 1 makes the screen re-read the settings: package order, a grid, and a drawer
        // without its banner.
        shadowOf(activity).receiveResult(settings, 1, null);
        assertEquals("[Notes, App Share]", shown(activity));
        assertTrue(laidOut(activity, R.id.recycler).getLayoutManager() instanceof GridLayoutManager);
        RecyclerView drawer = laidOut(activity, R.id.navigation_fragment_recycler);
        // Without the banner the drawer has only the three page rows, so child 0 already has a
        // title.
        assertEquals(3, drawer.getChildCount());
        assertEquals("Apps", ((TextView) drawer.getChildAt(0).findViewById(R.id.navigation_item_title)).getText().toString());
    }

    @Test
    public void storagePermissionAnswerReachesThePendingExport() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED;
        MainActivity activity = open();
        // Without the permission the share asks for it with request code 1 instead of starting the
        // service.
        choose(activity, 1, R.id.menu_item_share_apk);
        assertNull(service());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantStorage();
        // The granted answer starts the pending share; a second answer finds nothing pending and
        // starts nothing.
        activity.onRequestPermissionsResult(1, storage, new int[]{granted, granted});
        assertEquals("AppExternalService DownloadAppFragment 1 true [com.example.notes]", service());
        activity.onRequestPermissionsResult(1, storage, new int[]{granted, granted});
        assertNull(service());

        // A denial, on a fresh screen: the framework cancels a second request of one screen.
        shadowOf(app).denyPermissions(storage);
        MainActivity denied = open();
        choose(denied, 1, R.id.menu_item_save);
        // A denial starts nothing and explains in a snackbar why storage is needed.
        denied.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access is needed to save apps", snackbar(denied));
        assertNull(service());
    }
}
