/*
 * Callback that AppUtils.exportApk feeds with percentages: 0 first, then steps of 10, and 100 at
 * the end.
 */
package com.solsavia.appshare.app;

public interface ProgressListener {
    public void onProgress(int progress);
}
