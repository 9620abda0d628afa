/*
 * Fakes an installed-app list in Robolectric's package manager and backs each entry with a small
 * file on disk, so code that reads paths or sizes finds real files. install puts the user and
 * hidden apps under data/app and the system app under system/app, all inside the app's cache
 * directory. waitFor lets tests poll for work that finishes on other threads.
 */
package com.solsavia.appshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a device holding a few installed sample apps (a launchable user app, a system app
 * and an app without a launcher entry), each with a real APK file, and a wait that runs the main
 * looper until a condition holds while background work goes on.
 */
public class SampleDevice {
    public static final String USER_APP = "com.example.notes";
    public static final String SYSTEM_APP = "com.example.keyboard";
    public static final String HIDDEN_APP = "com.example.service";

    /**
     * Set by install() and null until then.
     */
    public static File root;

    public static void install() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Placed under the app's cache directory, so the fake paths can be written.
        root = new File(context.getCacheDir(), "device");
        install(context, USER_APP, "Notes", new File(root, "data/app/" + USER_APP + "/base.apk"), true);
        // The system/app path is the only thing that sets this package apart, since no system flag
        // is set in its ApplicationInfo.
        install(context, SYSTEM_APP, "Keyboard", new File(root, "system/app/Keyboard/Keyboard.apk"), true);
        // Not launchable, so no MAIN/LAUNCHER filter is registered for it.
        install(context, HIDDEN_APP, "Sync Service", new File(root, "data/app/" + HIDDEN_APP + "/base.apk"), false);
    }

    public static PackageInfo install(Context context, String packageName, String label, File apk, boolean launchable) throws IOException {
        // Creates the missing folders first, because FileOutputStream does not.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The content is only a label. Its byte length is what size checks compare against:
            // apk of plus com.example.service comes to 7 + 19 = 26 bytes.
            out.write(("apk of " + packageName).getBytes("UTF-8"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Every package gets the same version code and first-install time; the test checks for 7
        // and a positive install date.
        info.versionCode = 7;
        info.firstInstallTime = 1500000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        // The label is set both as nonLocalizedLabel, which loadLabel returns without looking up
        // resources, and as name.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            // A made-up activity class; only its launcher filter matters.
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            // Added only when absent, so installing the same package twice in one run does not
            // duplicate it.
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
        return info;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Condition condition) throws Exception {
        // The deadline is checked after each try, so the condition is always checked at least
        // once, even when it is already late.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the queued main-thread messages, such as AsyncTask results posted from
            // pool threads, which would otherwise stay queued in the paused test looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // A short sleep gives background threads time to progress before the next pass.
            Thread.sleep(20);
        }
    }
}
