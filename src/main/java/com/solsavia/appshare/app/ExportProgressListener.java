/*
 * Turns export progress into one ongoing notification. Each value below 100 redraws the bar under
 * a fixed id, and any value of 100 or more removes the notification.
 */
package com.solsavia.appshare.app;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the export of one app as a progress notification, removed once the copy reaches 100.
 */
class ExportProgressListener implements ProgressListener {

    /**
     * Static and the same for every instance, so two exports running at once update and cancel one
     * shared notification.
     */
    private static final int notificationId = 1;
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    ExportProgressListener(Context context, String appName) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setOngoing(true);
    }

    @Override
    public void onProgress(int progress) {
        if (progress < 100) {
            // The maximum is 100 and the bar is not indeterminate, so a progress of 40 fills 40%
            // of it.
            builder.setProgress(100, progress, false);
            manager.notify(notificationId, builder.build());
        } else {
            manager.cancel(notificationId);
        }
    }
}
