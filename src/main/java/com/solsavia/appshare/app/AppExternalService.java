/*
 * Takes a request from an intent's extras and performs it in onHandleIntent, on the service's
 * worker thread. It reports back by local broadcast, so only receivers in this process hear it.
 * Delete and export go item by item through AppUtils, and the move goes through moveFiles. The
 * status stays 0 unless some step fails, and all items are tried either way.
 */
package com.solsavia.appshare.app;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the file work of the app lists and the general settings off the main thread, one request
 * at a time. Action 0 deletes the exported copies of "apps", action 1 exports them (reusing an
 * existing copy when sharing) and action 2 moves the save folder "old_dir" to "new_dir". Every run
 * ends with a local broadcast carrying the request's tag, action, share and apps, the status (1
 * on any failure) and the exported files.
 */
public class AppExternalService extends IntentService {

    public AppExternalService() {
        super("AppExternalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An unknown or missing action matches no case, so no work is done and a broadcast with
        // status 0 still goes out.
        int action = intent.getIntExtra("action", -1);
        boolean share = intent.getBooleanExtra("share", false);
        // Actions 0 and 1 loop over this list, so they need apps in the intent; action 2 never
        // reads it.
        ArrayList<AppItem> apps = intent.getParcelableArrayListExtra("apps");
        ArrayList<File> files = new ArrayList<>();
        int status = 0;
        switch (action) {
            case 0:
                for (AppItem app : apps) {
                    if (AppUtils.deleteApk(this, preferences, app) != 0)
                        status = 1;
                }
                break;
            case 1:
                for (AppItem app : apps) {
                    // A null file marks that app as failed and is left out of files, so files can
                    // be shorter than apps.
                    File file = AppUtils.exportApk(this, preferences, app, new ExportProgressListener(this, app.name), !share);
                    if (file == null)
                        status = 1;
                    else
                        files.add(file);
                }
                break;
            case 2:
                // Both folder names are relative to the external storage root.
                status = moveFiles(new File(Environment.getExternalStorageDirectory(), intent.getStringExtra("old_dir")),
                        new File(Environment.getExternalStorageDirectory(), intent.getStringExtra("new_dir")),
                        intent.getBooleanExtra("delete_old", false));
                break;
        }
        Intent result = new Intent("com.solsavia.appshare.app.AppExternalService.broadcast");
        // Echoed back so a receiver can tell which request this result belongs to.
        result.putExtra("tag", intent.getStringExtra("tag"));
        result.putExtra("action", action);
        result.putExtra("share", share);
        result.putExtra("status", status);
        result.putParcelableArrayListExtra("apps", apps);
        result.putExtra("files", files);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Copies every file of the old folder into the new one, deleting each source and then the old
     * folder when deleteOld is set. A new folder that is the old one or inside it is refused with
     * 1; an old folder that does not exist has nothing to move.
     */
    private int moveFiles(File oldDir, File newDir, boolean deleteOld) {
        if (AppUtils.isAncestor(oldDir, newDir))
            return 1;
        // listFiles returns null when the old folder is missing or is not a directory, which
        // counts as success with nothing moved.
        File[] oldFiles = oldDir.listFiles();
        if (oldFiles == null)
            return 0;
        // The new folder is created only when missing; if that fails, nothing is copied.
        if (!newDir.exists() && !newDir.mkdirs())
            return 1;
        int status = 0;
        for (File file : oldFiles) {
            // Subfolders are not copied; a failed copy sets status 1, but the remaining files are
            // still tried.
            if (file.isFile() && AppUtils.copyFile(this, file, new File(newDir, file.getName()), deleteOld) != 0)
                status = 1;
        }
        // The old folder is deleted only when every copy succeeded. The result of delete is not
        // checked, so a folder still holding subfolders stays and the status is unchanged.
        if (deleteOld && status == 0)
            oldDir.delete();
        return status;
    }
}
