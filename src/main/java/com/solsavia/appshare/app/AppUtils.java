/*
 * Static helpers behind the app list. They build AppItem records from PackageManager data, write
 * an app's APK into a folder on external storage named by the "pref_save_location" preference,
 * check for or delete that copy, and send exported files through a share chooser. The export,
 * existence check and path lookup build the same path (storage root, save folder, package name
 * with dots turned into dashes, ".apk") and only do so when storage permission is granted and
 * media is mounted; deleteApk reuses the lookup. Most failures are logged through AnalyticsLogger
 * and reported as null or a nonzero code rather than thrown.
 */
package com.solsavia.appshare.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.solsavia.appshare.R;
import com.solsavia.appshare.settings.SettingsUtils;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AppUtils {
    /**
     * Returns 0 on success and 1 otherwise. An existing destination is deleted first; if that
     * delete fails, nothing is copied and 1 is returned. The source is removed only after a
     * complete copy, and only when deleteSource is set.
     */
    public static int copyFile(Context context, File src, File dest, boolean deleteSource) {
        int result = 1;

        if (!dest.exists() || dest.delete()) {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns a count that is not positive.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
                out.close();

                if (deleteSource) {
                    src.delete();
                }

                result = 0;
            } catch (Exception e) {
                AnalyticsLogger.logException(context, "AppUtils", e);
            }
        }

        return result;
    }

    public static Drawable decodeDrawable(Context context, byte [] iconBytes) {
        Drawable d = null;
        try {
            // Any exception, including one from a null array, is logged and null is returned.
            Bitmap b = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            d = new BitmapDrawable(context.getResources(), b);
        } catch (Exception e) {
            AnalyticsLogger.logException(context, "AppUtils", e);
        }
        return d;
    }

    /**
     * Fills an AppItem from the package's ApplicationInfo: label, package name, APK path and that
     * file's size in bytes, install time in milliseconds, version code and icon. An exception at
     * any step discards the partial item and returns null, so callers must handle null.
     */
    public static AppItem createAppItem(Context context, PackageManager pm, PackageInfo packageInfo) {
        AppItem app = null;

        try {
            app = new AppItem();

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            app.name = applicationInfo.loadLabel(pm).toString();

            app.packageName = applicationInfo.packageName;

            app.sourceDir = applicationInfo.sourceDir;

            // File.length gives 0 when the path cannot be read, so size can be zero without any
            // error.
            app.size = new File(app.sourceDir).length();

            // If neither the first install time nor the file date is available, getInstallDate
            // returns null and getTime throws here. The catch below then drops the whole item.
            app.installDate = getInstallDate(pm, applicationInfo).getTime();

            app.versionCode = packageInfo.versionCode;

            Drawable icon = applicationInfo.loadIcon(pm);

            if (icon != null) {
                // Only bitmap-backed icons are stored, as PNG bytes; other drawable types leave
                // icon null, and the holders then show a stub image.
                if (icon instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) icon).getBitmap();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    app.icon = stream.toByteArray();
                }
            }

            // 1: system app, 2: no launcher entry, 0: launchable app
            if (app.sourceDir.contains("/system")) {
                app.type = 1;
            } else if (pm.getLaunchIntentForPackage(app.packageName) == null) {
                app.type = 2;
            } else {
                app.type = 0;
            }
        } catch (Exception e) {
            AnalyticsLogger.logException(context, "AppUtils", e);

            app = null;
        }

        return app;
    }

    public static AppItem createAppItemByPackage(Context context, PackageManager pm, String pkgName) {
        AppItem app;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);

            app = createAppItem(context, pm, packageInfo);
        } catch (Exception e) {
            AnalyticsLogger.logException(context, "AppUtils", e);
            app = null;
        }

        return app;
    }

    /**
     * Copies the APK to the save folder and returns the destination file. It returns null when
     * permission or mounted storage is missing, the folder cannot be created, an old copy cannot
     * be deleted, or the copy fails. An existing copy is returned untouched unless override is
     * set.
     */
    public static File exportApk(Context context, SharedPreferences prefs, AppItem app, ProgressListener listener, boolean override) {
        File result = null;

        if (SettingsUtils.hasStoragePermissions(context) &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    prefs.getString("pref_save_location", "App Share") + "/");
            result = new File(storageDir, app.packageName.replace(".", "-") + ".apk");

            File apkFile = new File(app.sourceDir);

            // A newly created folder cannot hold an old copy, so the existence check is needed
            // only in the else branch.
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null;
                }
            } else {
                if (result.exists()) {
                    if (!override) {
                        return result;
                    } else if (!result.delete()) {
                        return null;
                    }
                }
            }

            try (InputStream input = new BufferedInputStream(new FileInputStream(apkFile));
                 OutputStream output = new BufferedOutputStream(new FileOutputStream(result))) {
                int count;
                byte data[] = new byte[1024];

                // Example: for a 5,000,000-byte APK the threshold is 500,000. Once the running
                // count passes it (after 489 chunks, 500,736 bytes), the count resets and progress
                // rises by 10. A final 100 is sent after the copy finishes.
                int total = 0;
                long fileSize = apkFile.length();
                listener.onProgress(0);

                int prevProgress = 0;

                // Progress is reported in steps of ten percent
                while ((count = input.read(data, 0, 1024)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    if (total > fileSize / 10) {
                        total = 0;
                        prevProgress += 10;
                        listener.onProgress(prevProgress);
                    }
                }

                output.flush();

                input.close();
                output.close();

                listener.onProgress(100);
            } catch (Exception e) {
                AnalyticsLogger.logException(context, "AppUtils", e);
                result = null;
            }
        }

        return result;
    }

    public static String getMimeType(String uri) {
        // Treats the text after the last dot as the extension, so "/x/com-foo.apk" gives "apk". A
        // path without a dot uses the whole path as the lookup key. The MimeTypeMap lookup returns
        // null for an unknown extension.
        String[] comp = uri.split("\\.");
        String type = comp[comp.length - 1];

        if (type != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }

        return null;
    }

    /**
     * Uses the APK file's modification time, or null when the file is missing.
     */
    public static Date getLastModified(ApplicationInfo applicationInfo) {
        File file = new File(applicationInfo.sourceDir);
        return file.exists() ? new Date(file.lastModified()) : null;
    }

    /**
     * Prefers the package's first install time and falls back to the APK file's modification time;
     * the result is null only when both are unavailable.
     */
    public static Date getInstallDate(PackageManager packageManager, ApplicationInfo applicationInfo) {
        return firstNonNull(
                getFirstInstallTime(packageManager, applicationInfo),
                getLastModified(applicationInfo));
    }

    /**
     * Returns the first non-null argument in order, or null when every argument is null or none
     * are passed.
     */
    public static Date firstNonNull(Date... dates) {
        for (Date d : dates) {
            if (d != null) {
                return d;
            }
        }

        return null;
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent with one file Uri per entry and shows a chooser. The
     * MIME type is taken from the first file only, so files must be non-empty.
     * FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity to start it.
     */
    public static void shareFiles(Context context, ArrayList files, SharedPreferences preferences) {
        Intent intentShareFile = new Intent();

        ArrayList<Uri> uris = new ArrayList<>();

        intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
        intentShareFile.setType(AppUtils.getMimeType(((File)files.get(0)).getAbsolutePath()));

        ArrayList<String> list = new ArrayList<>();

        // When the preference is on (it defaults to true), a text naming the app and giving its
        // store page address is put into the list sent as EXTRA_TEXT.
        if (preferences.getBoolean("pref_support_development", true)) {
            list.add("\n\n\n\n\n" + String.format(context.getString(R.string.pref_tag_support_development),
                    context.getString(R.string.app_name)) + ":\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }

        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

        intentShareFile.putExtra(Intent.EXTRA_TEXT, list);

        Iterator<File> iterator = files.iterator();

        while (iterator.hasNext()) {
            uris.add(Uri.fromFile(iterator.next()));
        }

        intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intentShareFile, context.getString(R.string.utils_share_via)));
    }

    /**
     * True only when permission is granted, storage is mounted and a file exists at the export
     * path; the file's contents and version are not checked.
     */
    public static boolean isApkExported(Context context, SharedPreferences prefs, AppItem app) {
        boolean result = false;
        if (SettingsUtils.hasStoragePermissions(context) &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    prefs.getString("pref_save_location", "App Share") + "/");
            File apkFile = new File(storageDir, app.packageName.replace(".", "-") + ".apk");

            if (apkFile.exists()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Canonicalises both paths so symbolic links and ".." segments are resolved, then walks up the
     * descendant's parents. A path counts as its own ancestor.
     */
    public static boolean isAncestor(File ancestor, File descendant) {
        try {
            ancestor = ancestor.getCanonicalFile();

            File file = descendant.getCanonicalFile();

            while (file != null) {
                if (ancestor.equals(file)) {
                    return true;
                }

                file = file.getParentFile();
            }

            return false;
        } catch (Exception e) {
        }

        // Paths that cannot be resolved count as nested
        return true;
    }

    /**
     * Returns the path exportApk writes to without touching the disk, or null when permission or
     * mounted storage is lacking.
     */
    public static File getApkFile(Context context, SharedPreferences prefs, AppItem app) {
        File result = null;

        if (SettingsUtils.hasStoragePermissions(context) &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    prefs.getString("pref_save_location", "App Share") + "/");

            result = new File(storageDir, app.packageName.replace(".", "-") + ".apk");
        }

        return result;
    }

    public static Date getFirstInstallTime(PackageManager packageManager, ApplicationInfo applicationInfo) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
            // The field is read by reflection. Any failure, such as a missing field or package,
            // yields null so that getInstallDate can fall back.
            long firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
            return new Date(firstInstallTime);

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns 0 when there was nothing to delete or the file was deleted, and 1 when an existing
     * file could not be removed. A null path (no permission or storage) also returns 0.
     */
    public static int deleteApk(Context context, SharedPreferences prefs, AppItem app) {
        int result = 0;

        File apkFile = getApkFile(context, prefs, app);

        if (apkFile != null) {
            try {
                if (apkFile.exists() && !apkFile.delete()) {
                    result = 1;
                }
            } catch (Exception e) {
                AnalyticsLogger.logException(context, "AppUtils", e);
            }
        }

        return result;
    }
}
