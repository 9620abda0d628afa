/*
 * Keeps one background job alive across activity recreation. start hands the current listener to a
 * Worker AsyncTask, and the code returned by runTask comes back through onPostExecute into running
 * and successful. results is a separate slot that callers fill and clear to carry data across
 * recreation; completion never writes to it.
 */
package com.solsavia.appshare.extras;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Retained headless fragment that runs its listener's runTask on a background thread. Its results
 * and running state survive activity recreation; callbacks go on the main thread to the listener
 * set at that moment, and are skipped while none is set.
 */
public class TaskFragment extends Fragment {

    private TaskListener listener;
    private Worker worker;
    /**
     * volatile, so a value set on one thread is seen by reads on another.
     */
    private volatile HashMap results;
    private boolean running, successful;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, together with worker and the flags, when the activity is destroyed
        // for a configuration change.
        setRetainInstance(true);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs runTask of the listener set now, even if that listener is cleared before it returns.
     */
    public void start() {
        // Set before onTaskStart runs, so the listener already sees isRunning as true.
        running = true;
        if (listener != null)
            listener.onTaskStart();
        // A new Worker is made on every call. Calling start again while one runs replaces worker,
        // so later publishProgress calls go to the newer task.
        worker = new Worker(listener);
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isRunning() {
        return running;
    }

    // True when the last run returned -1
    public boolean isSuccessful() {
        return successful;
    }

    public boolean hasResult() {
        return results != null;
    }

    public HashMap getResults() {
        return results;
    }

    public void setResults(HashMap results) {
        this.results = results;
    }

    public void clearResult() {
        results = null;
    }

    // Called from runTask; the listener receives progress in onTaskUpdate on the main thread.
    public void publishProgress(Object progress) {
        // Must follow start, because worker is null until then. The AsyncTask's own
        // publishProgress posts the value to the main thread.
        worker.update(progress);
    }

    private class Worker extends AsyncTask<Void, Object, Integer> {

        final TaskListener task;

        Worker(TaskListener task) {
            this.task = task;
        }

        void update(Object progress) {
            publishProgress(progress);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return task.runTask();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Reads the fragment's current listener rather than task, so updates reach a listener
            // attached after recreation.
            if (listener != null)
                listener.onTaskUpdate(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            running = false;
            // Only -1 counts as success, so a result of 0 or 1 leaves successful false.
            successful = result == -1;
            if (listener != null)
                listener.onTaskComplete(result);
        }
    }
}
