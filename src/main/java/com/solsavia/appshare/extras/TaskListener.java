/*
 * Callbacks a TaskFragment drives: onTaskStart first, then runTask off the main thread, then any
 * updates, then a single onTaskComplete.
 */
package com.solsavia.appshare.extras;

/**
 * Listener of a TaskFragment. runTask runs on a background thread and returns -1 on success and
 * any other code on failure; the other callbacks arrive on the main thread.
 */
public interface TaskListener {
    void onTaskStart();

    int runTask();

    void onTaskUpdate(Object progress);

    void onTaskComplete(int result);
}
