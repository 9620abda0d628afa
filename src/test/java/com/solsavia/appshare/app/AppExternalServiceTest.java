/*
 * Runs AppExternalService synchronously on mounted storage with the storage permissions granted,
 * and checks the files it leaves in the save folder and the status it broadcasts. The setup reuses
 * MainScreenTest to store the sample apps and set the shared app and prefs fields, points the save
 * location at "Exports", and collects every local broadcast the service sends into results.
 * Requests carry a "test" tag and an action code; as the tests use them, 1 exports, 0 deletes and
 * 2 moves a folder, and the broadcast status is 0 on success and 1 on failure. Some tests start
 * the service through MainActivity's menus and run the intent it queued.
 */
package com.solsavia.appshare.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.SampleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solsavia.appshare.app.MainScreenTest.app;
import static com.solsavia.appshare.app.MainScreenTest.choose;
import static com.solsavia.appshare.app.MainScreenTest.open;
import static com.solsavia.appshare.app.MainScreenTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppExternalService on mounted storage with the storage permission granted: export,
 * share, delete and move of APK files, and a failure reported on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExternalServiceTest {
    /**
     * Every broadcast the service sent during a test, in order of delivery.
     */
    private final List<Intent> results = new ArrayList<>();
    private File exports;

    @Before
    public void mountStorage() throws Exception {
        // Runs MainScreenTest's setup, which fills its static app and prefs fields used here, so
        // it must come before anything else.
        new MainScreenTest().storeSampleApps();
        MainScreenTest.grantStorage();
        // The save location is a folder name relative to external storage, as the exports field
        // below resolves it.
        MainScreenTest.prefs.edit().putString("pref_save_location", "Exports").commit();
        exports = new File(Environment.getExternalStorageDirectory(), "Exports");
        // The receiver sits on the local broadcast manager, so intents reach it only when the main
        // looper runs; run idles for that reason.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.solsavia.appshare.app.AppExternalService.broadcast"));
    }

    /**
     * Builds an item per package from the package manager; the packages must already be installed
     * on the sample device.
     */
    static Intent request(int action, String... packages) {
        ArrayList<AppItem> apps = new ArrayList<>();
        for (String name : packages)
            apps.add(AppUtils.createAppItemByPackage(app, app.getPackageManager(), name));
        // The tag is sent back in the broadcast, which is how a page tells its own results from
        // others.
        return new Intent(app, AppExternalService.class).putExtra("tag", "test").putExtra("action", action)
                .putParcelableArrayListExtra("apps", apps);
    }

    static Intent move(String oldDir, String newDir, boolean deleteOld) {
        // A move names its folders and whether the old one is removed, and carries no apps.
        return new Intent(app, AppExternalService.class).putExtra("tag", "test").putExtra("action", 2)
                .putExtra("old_dir", oldDir).putExtra("new_dir", newDir).putExtra("delete_old", deleteOld);
    }

    /** Runs the request through the service; returns the status its broadcast carries. */
    int run(Intent request) {
        // handleIntent runs the service's work on the test thread, so the files are in place when
        // it returns.
        Robolectric.buildIntentService(AppExternalService.class, request).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The status of the latest broadcast, or -1 if it has none; with no broadcast at all this
        // throws.
        return results.get(results.size() - 1).getIntExtra("status", -1);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Lists a folder as sorted "name: contents" pairs, or "missing" when the folder does not
     * exist.
     */
    static String contents(File dir) throws Exception {
        String[] names = dir.list();
        if (names == null)
            return "missing";
        Arrays.sort(names);
        List<String> files = new ArrayList<>();
        for (String name : names)
            files.add(name + ": " + read(new File(dir, name)));
        return files.toString();
    }

    /**
     * Both sample APKs exported: dots in the package name become dashes in the file name.
     */
    static final String BOTH = "[com-example-keyboard.apk: apk of com.example.keyboard, com-example-notes.apk: apk of com.example.notes]";

    @Test
    public void saveWritesEachApkUnderTheSaveFolder() throws Exception {
        exports.mkdirs();
        // A stale copy already in the folder must be overwritten by the save.
        Files.write(new File(exports, "com-example-notes.apk").toPath(), "old copy".getBytes());
        assertEquals(0, run(request(1, SampleDevice.USER_APP, SampleDevice.SYSTEM_APP)));
        assertEquals(BOTH, contents(exports));
        Intent result = results.get(0);
        // Tag and action are sent back, and a plain save reports share as false.
        assertEquals("test 1 false", result.getStringExtra("tag") + " " + result.getIntExtra("action", -1) + " " + result.getBooleanExtra("share", true));
        // Files are listed in request order: the user app first, then the system app.
        assertEquals(Arrays.asList(new File(exports, "com-example-notes.apk"), new File(exports, "com-example-keyboard.apk")),
                result.getSerializableExtra("files"));

        // A nested save folder is created with its missing parent.
        MainScreenTest.prefs.edit().putString("pref_save_location", "Backups/Apps").commit();
        assertEquals(0, run(request(1, SampleDevice.USER_APP, SampleDevice.SYSTEM_APP)));
        assertEquals(BOTH, contents(new File(Environment.getExternalStorageDirectory(), "Backups/Apps")));
    }

    @Test
    public void shareSendsAChooserWithTheExportedFile() throws Exception {
        MainActivity activity = open();
        // Sharing from the menu queues a service intent; run takes it off the application's queue.
        choose(activity, 1, R.id.menu_item_share_apk);
        assertEquals(0, run(shadowOf(app).getNextStartedService()));
        File apk = new File(exports, "com-example-notes.apk");
        assertEquals("apk of com.example.notes", read(apk));
        // The started activity is a chooser whose wrapped intent sends the exported file as a
        // stream.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(apk)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Sharing again reuses the existing copy.
        Files.write(apk.toPath(), "kept".getBytes());
        choose(activity, 1, R.id.menu_item_share_apk);
        run(shadowOf(app).getNextStartedService());
        assertEquals("kept", read(apk));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deleteRemovesExportedCopies() throws Exception {
        run(request(1, SampleDevice.USER_APP, SampleDevice.SYSTEM_APP));
        assertEquals(0, run(request(0, SampleDevice.USER_APP, SampleDevice.SYSTEM_APP)));
        assertEquals("[]", contents(exports));

        // A copy that cannot be deleted fails the run.
        new File(exports, "com-example-notes.apk/part").mkdirs();
        assertEquals(1, run(request(0, SampleDevice.USER_APP)));
    }

    @Test
    public void moveCarriesTheFilesToTheNewFolder() throws Exception {
        run(request(1, SampleDevice.USER_APP, SampleDevice.SYSTEM_APP));
        File root = Environment.getExternalStorageDirectory();
        // Without delete_old the files are copied and the old folder keeps its own.
        assertEquals(0, run(move("Exports", "Moved", false)));
        assertEquals(BOTH, contents(new File(root, "Moved")));
        assertEquals(BOTH, contents(exports));

        // With delete_old the old folder is removed once its files are moved.
        assertEquals(0, run(move("Moved", "Final", true)));
        assertEquals(BOTH, contents(new File(root, "Final")));
        assertFalse(new File(root, "Moved").exists());

        // A folder inside the old one is refused.
        assertEquals(1, run(move("Final", "Final/inner", true)));
        assertEquals(BOTH, contents(new File(root, "Final")));
    }

    @Test
    public void failedSaveShowsTheFailureSnackbarOnItsPageOnly() throws Exception {
        MainActivity activity = open();
        choose(activity, 1, R.id.menu_item_save);
        Intent save = shadowOf(app).getNextStartedService();
        // Reading the snackbar lets the "Saving" message time out, so the later checks see only
        // new snackbars.
        snackbar(activity);
        // Deleting the app's source file makes the save fail.
        new File(((AppItem) save.getParcelableArrayListExtra("apps").get(0)).sourceDir).delete();

        // A broadcast for another page is ignored.
        run(new Intent(save).putExtra("tag", "SystemAppFragment"));
        assertNull(snackbar(activity));
        assertEquals(1, run(save));
        assertEquals("Could not save Notes", snackbar(activity));
    }
}
