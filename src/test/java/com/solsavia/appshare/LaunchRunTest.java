/*
 * Drives a launch under Robolectric. SampleDevice installs fake packages, and start builds each
 * activity the previous one requested. After that the test waits for the list adapter, checks the
 * listed names, and reads the database to confirm that the system and hidden apps were stored with
 * their file size, version code and install time.
 */
package com.solsavia.appshare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solsavia.appshare.app.AppItem;
import com.solsavia.appshare.app.AppItemAdapter;
import com.solsavia.appshare.database.AppItemDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as a launcher starts it, on a device holding sample apps: the launcher activity
 * is resolved from the manifest, and each activity the app opens is followed until MainActivity
 * shows. Prints the page title and the apps it lists (README's start command runs this alone).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRunTest {

    @Test
    public void launcherRunScansAppsAndShowsMainScreen() throws Exception {
        SampleDevice.install();
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = start(intent);
        // Each turn waits for the current activity to request the next one. If none is requested
        // within ten seconds, waitFor fails the test.
        while (!(activity instanceof MainActivity)) {
            SampleDevice.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the queued intent, so the next turn waits for a new
            // request.
            activity = start(shadowOf(application).getNextStartedActivity());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // The adapter is not there yet when the activity comes up, so the main looper is run until
        // it appears.
        SampleDevice.waitFor(() -> list.getAdapter() != null);
        System.out.println("Page: " + activity.getTitle());
        ArrayList<String> names = new ArrayList<>();
        for (AppItem item : ((AppItemAdapter) list.getAdapter()).getItems()) {
            System.out.println("  " + item.name + " (" + item.packageName + ")");
            names.add(item.name);
        }
        // Keyboard, which has no user-app path, and Sync Service, which has no launcher entry, are
        // not in this list.
        assertEquals("[App Share, Notes]", names.toString());

        // The splash scan stored every sample app with its details and type.
        AppItemDatabase database = ((App) application).getAppRepository();
        database.open();
        // The asserts below require type 1 to hold the system app and type 2 the app without a
        // launcher entry.
        AppItem system = (AppItem) database.getAppsByType(1).get(0);
        AppItem hidden = (AppItem) database.getAppsByType(2).get(0);
        assertEquals("Keyboard " + SampleDevice.SYSTEM_APP, system.name + " " + system.packageName);
        assertEquals(SampleDevice.HIDDEN_APP, hidden.packageName);
        // The size must equal the APK file's byte length, which is 26 for the text SampleDevice
        // writes for this package.
        assertEquals(new java.io.File(hidden.sourceDir).length(), hidden.size);
        // 7 is the versionCode that SampleDevice gives every sample package.
        assertEquals(7, hidden.versionCode);
        assertEquals(true, hidden.installDate > 0);
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component; a class that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opened " + type.getSimpleName());
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // views can be queried.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
