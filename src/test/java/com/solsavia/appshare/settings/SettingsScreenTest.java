/*
 * Drives the settings list activity and its second pages under Robolectric through their views,
 * menus and dialogs. A local HttpServer started by serve answers the update check with whatever
 * the served field holds at request time, so a test can switch the reply between checks; null
 * turns it into a 404. The static helpers page, click, idle and snackbar are shared with the
 * purchase page tests, and most end by idling the main looper so posted dialogs, snackbars and
 * results exist before assertions read them. UpShadow takes the place of the system's up
 * navigation and keeps the destination in a static field.
 */
package com.solsavia.appshare.settings;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavia.appshare.App;
import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.SampleDevice;
import com.solsavia.appshare.app.MainScreenTest;
import com.solsavia.appshare.extras.TaskFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings list, its update check and the general and other pages, driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it
     * between requests.
     */
    private volatile String served;

    /** Records where the activity navigates up to, where the system would take over. */
    @Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
    public static class UpShadow {
        /**
         * Last destination handed to navigateUpTo; the test reads it and sets it back to null.
         */
        static Intent up;

        // A client made while this shadow is on; the shared one may predate it.
        @Implementation
        protected static ActivityClient getInstance() {
            return ReflectionHelpers.callConstructor(ActivityClient.class);
        }

        @Implementation
        protected boolean navigateUpTo(IBinder token, Intent destIntent, String resolvedType, int resultCode, Intent resultData) {
            up = destIntent;
            return true;
        }
    }

    @Test
    @Config(shadows = UpShadow.class)
    public void listShowsHeadersAndOpensPages() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.settings_fragment_recycler);
        // Idling lets the adapters bind, so the header and item rows exist as children before they
        // are counted.
        idle();
        ArrayList<String> shown = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        for (int h = 0; h < list.getChildCount(); h++) {
            // Header titles get a leading | so the flat list shows where each header starts, e.g.
            // |App followed by its three items.
            shown.add("|" + ((TextView) list.getChildAt(h).findViewById(R.id.settings_header_title)).getText());
            RecyclerView items = (RecyclerView) list.getChildAt(h).findViewById(R.id.settings_header_recycler);
            for (int i = 0; i < items.getChildCount(); i++) {
                shown.add(((TextView) items.getChildAt(i).findViewById(R.id.settings_item_title)).getText().toString());
                // getCreatedFromResId gives the drawable resource each icon was loaded from; the
                // list is compared in row order.
                icons.add(shadowOf(((ImageView) items.getChildAt(i).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals("[|App, Advertisement, General, Other, |About, Developer, Changelog, Translators, Libraries, |Help, FAQ, Email]",
                shown.toString());
        assertEquals(Arrays.asList(R.drawable.ic_settings_item_advertisement, R.drawable.ic_settings_item_general,
                R.drawable.ic_settings_item_other, R.drawable.ic_settings_item_skytrait, R.drawable.ic_settings_item_changelog,
                R.drawable.ic_settings_item_translators, R.drawable.ic_settings_item_libraries, R.drawable.ic_settings_item_faq,
                R.drawable.ic_settings_item_email), icons);
        // Rebinding the headers keeps one divider per item list.
        list.getAdapter().notifyDataSetChanged();
        // Measuring and laying out at a fixed 1080x4000 makes the list rebind the headers before
        // the decoration counts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A count above 1 would mean the rebind added another divider to a list that already had
        // one.
        for (int h = 0; h < list.getChildCount(); h++)
            assertEquals(1, ((RecyclerView) list.getChildAt(h).findViewById(R.id.settings_header_recycler)).getItemDecorationCount());

        // The "Other" item opens page 2 for a result; the page shows its title and fragment.
        item(list, 0, 2).performClick();
        // The request code equals the page id, 2, which the intent also carries in its extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Intent intent = started.intent;
        // Cleared so later getNextStartedActivity calls do not hand back this intent.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(SettingsSecondActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("settings_fragment", -1));
        // The page is built from the very intent the list produced, so that intent's extra is what
        // picks its title and fragment.
        SettingsSecondActivity page = Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
        assertEquals("Other", page.getSupportActionBar().getTitle());
        assertEquals(page.getColor(R.color.settings_second_background), ((ColorDrawable) page.getCoordinatorLayout().getBackground()).getColor());
        assertTrue(page.getFragmentManager().findFragmentByTag("settings") instanceof OtherPreferenceFragment);

        // The email item: a snackbar while no app can send, the composer once one can.
        item(list, 2, 1).performClick();
        assertEquals("No app can send email", snackbar(activity));
        ComponentName mailer = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registering an activity with a SENDTO, DEFAULT, mailto filter gives the email intent
        // something to resolve to on the second click.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailer, filter);
        item(list, 2, 1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // getSchemeSpecificPart drops the mailto: prefix, leaving only the address.
        assertEquals("mailto feedback@developer.example", intent.getScheme() + " " + intent.getData().getSchemeSpecificPart());

        // The menu's app manager opens this app's system page; the home button goes up to the main screen.
        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_item_app_manager, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS " + "package:com.solsavia.appshare", intent.getAction() + " " + intent.getDataString());
        // The home button is found as an ImageButton in the toolbar's view tree; clicking it sends
        // navigateUpTo into UpShadow.
        for (View view : all(toolbar(activity), new ArrayList<View>())) {
            if (view instanceof ImageButton)
                view.performClick();
        }
        intent = UpShadow.up;
        // Reset because the field is static and would otherwise carry into a later test.
        UpShadow.up = null;
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void checkForUpdateShowsChangelogOrSnackbar() throws Exception {
        HttpServer server = serve();
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Set after setup and before the menu action, so the check fetches a changelog for
            // 2.0.0.
            served = "<Changelogs><Changelog version=\"2.0.0\" date=\"2024-05-01\" link=\"http://developer.example/app.apk\">Faster lists</Changelog></Changelogs>";
            android.view.MenuItem check = toolbar(activity).getMenu().findItem(R.id.menu_item_check_for_update);
            toolbar(activity).getMenu().performIdentifierAction(R.id.menu_item_check_for_update, 0);
            // While the check runs, the menu item carries an action view; it is gone once the
            // dialog appears.
            assertNotNull(check.getActionView());
            // The reply comes from the local server, so the test polls for the dialog fragment
            // instead of idling once.
            SampleDevice.waitFor(() -> activity.getFragmentManager().findFragmentByTag("changelog_dialog") != null);
            assertNull(check.getActionView());
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("changelog_dialog")).getDialog();
            assertEquals("Version 2.0.0 (2024-05-01): Faster lists", shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            // The positive button opens the changelog's link, which is seen once the looper has
            // run.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("http://developer.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());

            // With 1.0.0 served, the check ends in a snackbar saying there is no update rather
            // than in a dialog.
            served = served.replace("2.0.0", "1.0.0");
            assertEquals("No new updates available", checkForUpdate(activity));
            // Null makes the server answer 404 with no body, and a stopped server refuses the
            // connection; both end in the same snackbar.
            served = null;
            assertEquals("Unable to connect", checkForUpdate(activity));
            server.stop(0);
            assertEquals("Unable to connect", checkForUpdate(activity));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void versionComparisonBranches() throws Exception {
        HttpServer server = serve();
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Every served version below is compared with this installed 1.2.3.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2.3";
            SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
            // Each case is the served version, a space and the expected code. The code is -1 for
            // newer: 2.0.0, 1.3.0, and 1.2.10, where 10 must be compared as a number to beat 3. It
            // is 1 for equal, older or empty, and 3 for 1.02.3 and 1.x.3.
            String[] cases = {"2.0.0 -1", "1.3.0 -1", "1.2.10 -1", "1.2.3 1", "1.1.9 1", "0.9.9 1", "1.2.2 1", " 1", "1.02.3 3", "1.x.3 3"};
            for (String c : cases) {
                // The text before the space becomes the version attribute; the case with nothing
                // before the space serves an empty version.
                served = "<Changelog version=\"" + c.substring(0, c.indexOf(' ')) + "\" date=\"d\" link=\"l\">text</Changelog>";
                // runTask is called on the fragment directly and returns the code, with no menu
                // action and no wait.
                int code = fragment.runTask();
                assertEquals(c, c.substring(c.indexOf(' ') + 1), String.valueOf(code));
                // Only a newer version leaves the changelog for the dialog.
                assertEquals(c, code == -1, getTask(activity).hasResult());
                // Cleared so the next case starts with no leftover changelog.
                getTask(activity).clearResult();
            }
            served = null;
            // A 404 reply gives code 2.
            assertEquals(2, fragment.runTask());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The 1200dp height lets the list lay out more rows; findViewById below only finds rows the
     * ListView has created.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void generalPageStoresValuesAndValidatesDialogs() throws Exception {
        // Stored before the page is built, so its text row starts at 7.
        prefs.edit().putString("pref_suggestion_count", "7").apply();
        SettingsSecondActivity activity = page(1);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
        assertEquals("General", activity.getSupportActionBar().getTitle());
        assertEquals("7", ((TextView) fragment.getView().findViewById(R.id.settings_text_preference)).getText().toString());

        choose(fragment, "pref_theme", 1);
        choose(fragment, "pref_search_external", 1);
        click(fragment, "pref_suggestions");
        click(fragment, "pref_root");
        // Picking index 1 stores the string 1 and shows Dark as the theme summary; the two clicks
        // switch suggestions off and leave root false.
        assertEquals("1 1 false false Dark", prefs.getString("pref_theme", null) + " " + prefs.getString("pref_search_external", null)
                + " " + prefs.getBoolean("pref_suggestions", true) + " " + prefs.getBoolean("pref_root", false) + " " + fragment.findPreference("pref_theme").getSummary());
        // None of these four changes sets a result, so it stays RESULT_CANCELED, which is 0.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        choose(fragment, "pref_app_sort", 2);
        // Changing the sort order, by contrast, sets result code 1.
        assertEquals("2 1", prefs.getString("pref_app_sort", null) + " " + shadowOf(activity).getResultCode());
        for (String key : new String[]{"pref_show_details", "pref_banner"}) {
            // Reset before each click so the code 1 read after it comes from that click alone.
            activity.setResult(0);
            click(fragment, key);
            assertEquals(key, "false 1", prefs.getBoolean(key, true) + " " + shadowOf(activity).getResultCode());
        }

        // An empty name is refused; reading back the default App Share shows nothing else was
        // stored.
        assertEquals("The value is empty", answer(fragment, "pref_save_location", "save_directory_dialog", ""));
        assertEquals("App Share", prefs.getString("pref_save_location", "App Share"));
        answer(fragment, "pref_save_location", "save_directory_dialog", "/My Apps/");
        // Leading and trailing slashes are removed, so /My Apps/ is stored as My Apps, and a Move
        // files dialog is offered.
        assertEquals("My Apps", prefs.getString("pref_save_location", null));
        assertEquals("Move files", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The files move to the folder that is stored, under the sanitized name.
        MainScreenTest.grantStorage();
        // The Java literal holds Old\Apps with one backslash, which is removed to give OldApps;
        // the neutral button then starts the move from My Apps.
        answer(fragment, "pref_save_location", "save_directory_dialog", "Old\\Apps");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The service start is recorded on the application, not the activity.
        Intent move = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("My Apps OldApps OldApps", move.getStringExtra("old_dir") + " " + move.getStringExtra("new_dir")
                + " " + prefs.getString("pref_save_location", null));

        assertEquals("The value is empty", answer(fragment, "pref_suggestion_count", "max_suggestions_dialog", ""));
        // 0 and 11 are rejected with the value named in the message, while 10 is accepted below.
        for (String bad : new String[]{"0", "11"})
            assertEquals(bad + " is out of range", answer(fragment, "pref_suggestion_count", "max_suggestions_dialog", bad));
        answer(fragment, "pref_suggestion_count", "max_suggestions_dialog", "10");
        assertEquals("10 10", prefs.getString("pref_suggestion_count", null) + " "
                + ((TextView) fragment.getView().findViewById(R.id.settings_text_preference)).getText());

        // Root can be turned on only in developer mode.
        prefs.edit().putBoolean("pref_developer_mode", true).apply();
        // A new page is built so it starts with developer mode already stored.
        fragment = (PreferenceFragment) page(1).getFragmentManager().findFragmentByTag("settings");
        click(fragment, "pref_root");
        // Unlike the first root click above, this one stores true.
        assertTrue(prefs.getBoolean("pref_root", false));
    }

    @Test
    public void otherPageAsksBeforeDeveloperModeAndRestoresDefaults() throws Exception {
        // The app targets SDK 23, where clearing the preferences reports no null key to listeners.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<Long>(), new HashSet<>(Arrays.asList(119147584L))));
        try {
            SettingsSecondActivity activity = page(2);
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
            // The first click only opens a confirmation; the preference stays false until the
            // positive button is pressed.
            click(fragment, "pref_developer_mode");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Turn on developer mode? false", shadowOf(dialog).getMessage() + " " + prefs.getBoolean("pref_developer_mode", false));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Developer mode enabled", snackbar(activity));
            // Confirming stores true, sets the app-wide flag and sets result code 1.
            assertEquals("true true 1", prefs.getBoolean("pref_developer_mode", false) + " " + App.developerMode + " " + shadowOf(activity).getResultCode());
            // Switching it off needs no dialog and turns the app-wide flag off too.
            activity.setResult(0);
            click(fragment, "pref_developer_mode");
            assertEquals("false false 1", prefs.getBoolean("pref_developer_mode", true) + " " + App.developerMode + " " + shadowOf(activity).getResultCode());

            click(fragment, "pref_analytics");
            // The analytics click clears the app-wide analytics flag.
            assertFalse(App.analyticsEnabled);

            // Reset so the result code read after the restore comes from the restore.
            activity.setResult(0);
            prefs.edit().putString("pref_app_sort", "3").putString("pref_snackbar_duration", "1").putBoolean("pref_banner", false)
                    .putBoolean("pref_advertisement", false).putString("pref_suggestion_count", "5").apply();
            click(fragment, "pref_default_settings");
            // Clicking restore only asks first; the stored values stay unchanged until the dialog
            // is confirmed.
            assertEquals("3", prefs.getString("pref_app_sort", null));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Default settings restored", snackbar(activity));
            // The map is sorted for a stable string; pref_suggestion_count, set to 5 above, is
            // absent afterwards, so restoring removes it rather than writing a default.
            assertEquals("{pref_advertisement=true, pref_analytics=true, pref_app_sort=0, pref_banner=true, pref_developer_mode=false, "
                    + "pref_message_from_developer=1, pref_root=false, pref_search_external=0, pref_show_details=true, "
                    + "pref_snackbar_duration=0, pref_suggestions=true, pref_support_development=true, pref_theme=0}",
                    new TreeMap<>(prefs.getAll()).toString());
            assertEquals("true 1", App.analyticsEnabled + " " + shadowOf(activity).getResultCode());
        } finally {
            // The static app flags and the compatibility override are put back so later tests
            // start from the defaults.
            App.developerMode = false;
            App.analyticsEnabled = true;
            Compatibility.clearOverrides();
        }
    }

    private HttpServer serve() throws Exception {
        // Binds loopback port 80 at one fixed path; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/android/apps/app_share/current_version/current_version.xml", exchange -> {
            // The field is read once so the status, length and body of one exchange agree.
            String body = served;
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            // A length of -1 tells the server there is no body, since the 404 reply carries none.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            // Closing the body stream finishes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String checkForUpdate(SettingsActivity activity) throws Exception {
        // Opens the check from the menu, waits until the task fragment stops running and returns
        // the snackbar text, or null if none was shown.
        toolbar(activity).getMenu().performIdentifierAction(R.id.menu_item_check_for_update, 0);
        SampleDevice.waitFor(() -> !getTask(activity).isRunning());
        return snackbar(activity);
    }

    private static TaskFragment getTask(Activity activity) {
        // Null if no fragment with this tag has been added.
        return (TaskFragment) activity.getFragmentManager().findFragmentByTag("changelog_task");
    }

    static SettingsSecondActivity page(int id) {
        // The id picks the page: 0 advertisement, 1 general, 2 other and 4 about studio, as the
        // tests use them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSecondActivity.class).putExtra("settings_fragment", id);
        SettingsSecondActivity activity = Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
        // Idled so the page's fragment and its rows are ready for findPreference and click.
        idle();
        return activity;
    }

    /** Types value into the text dialog the preference opens and confirms it; gives the snackbar shown. */
    private static String answer(PreferenceFragment fragment, String key, String tag, String value) {
        click(fragment, key);
        // The text dialog is a child fragment of the preference fragment, found by its tag.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.confirm_dialog_value)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return snackbar(fragment.getActivity());
    }

    /** Picks entry index of the list preference's dialog. */
    private static void choose(PreferenceFragment fragment, String key, int index) {
        click(fragment, key);
        // clickOnItem picks the entry by position in the latest dialog, and the idle runs what the
        // pick posts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Taps the preference's row in the page's list. */
    static void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by identity against the Preference object, so a key with no row in the
            // adapter clicks nothing; the view passed is null and the id is the position.
            if (list.getItemAtPosition(i) == fragment.findPreference(key))
                list.performItemClick(null, i, i);
        }
        idle();
    }

    private static View item(RecyclerView list, int header, int item) {
        // Both indexes are positions among laid-out children, first of the header list and then of
        // that header's item list.
        return ((RecyclerView) list.getChildAt(header).findViewById(R.id.settings_header_recycler)).getChildAt(item);
    }

    private static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.settings_activity_tool_bar);
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the newest snackbar in the activity, or null. */
    static String snackbar(Activity activity) {
        // Idled first so a snackbar posted by the last action is in the view tree.
        idle();
        String text = null;
        // Walks the whole decor view; the last match in depth-first order wins.
        for (View view : all(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view.getId() == android.support.design.R.id.snackbar_text)
                text = ((TextView) view).getText().toString();
        }
        return text;
    }

    private static ArrayList<View> all(View view, ArrayList<View> views) {
        // Adds in pre-order, parent before children, into the list passed in, which is also
        // returned.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }
}
