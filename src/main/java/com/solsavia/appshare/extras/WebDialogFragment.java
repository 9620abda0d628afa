/*
 * Shows a dialog with a title and an OK button whose body is a web page fetched from a URL.
 * onCreate reads url, title and tag from the arguments built by newInstance and picks a dismiss
 * listener, preferring the parent fragment over the activity. It then either replaces the task
 * fragment under TASK_TAG with a fresh one or, after recreation, finds the retained one. onStart
 * starts the fetch when there is no result; runTask downloads the page into one string and stores
 * it under defaultIndex. onTaskComplete then loads that string into the WebView or, if there is no
 * page, notifies the listener and closes the dialog.
 */
package com.solsavia.appshare.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solsavia.appshare.R;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Dialog that downloads the page at url through a retained TaskFragment and shows it in a
 * WebView. It acts as the task's listener while started.
 */
public class WebDialogFragment extends DialogFragment implements TaskListener {

    // Strings
    private String url, title, tag;

    // DialogDismissListener.
    private DialogDismissListener listener;

    // Tag of the retained task fragment
    private final String TASK_TAG = "html_task";

    // WebView and loading container
    private WebView webView;
    /**
     * showLoading and showWebView always give this container and webView opposite visibilities.
     */
    private LinearLayout loadingContainer;

    // Fragment parameters
    public static WebDialogFragment newInstance(String url, String title, String tag) {
        // The values go into the argument Bundle so onCreate can read them again after the
        // fragment is recreated.
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("tag", tag);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the whole stream into one string, without line breaks
    public String readStream(String tag, InputStream inputStream, Context context) throws IOException {
        BufferedReader bufferedReader = null;
        // Starts empty, so an empty stream returns "". An IOException while reading goes to the
        // caller, which logs it, so a page cut off midway is not taken as the whole.
        String data = "";
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Each readLine drops its line terminator, so a body of "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null)
                data = data + line;
        } finally {
            // Closing the reader also closes inputStream; a failure to close is only logged, so
            // the text read so far is still returned.
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AnalyticsLogger.logException(context, tag, e);
                }
        }
        return data;
    }

    // TaskFragment
    private TaskFragment taskFragment;
    /**
     * True once the current WebView holds the page; onCreateDialog resets it because each new
     * dialog has a fresh, empty WebView.
     */
    private boolean loaded;

    // Default index and its used in a constant for consistency;
    private final int defaultIndex = 0;

    // Shared preferences
    private SharedPreferences preferences;

    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskUpdate(Object progress) {
        // nothing...
    }

    @Override
    public void onTaskComplete(int result) {
        // The int result is not consulted here; the stored result alone decides between showing
        // the page and closing, and on closing the listener gets this dialog's tag first.
        if (!taskFragment.hasResult()) {
            if (listener != null)
                listener.onDialogDismissed(tag);
            getDialog().dismiss();
        } else {
            // The HTML is stored under defaultIndex by runTask.
            webView.loadDataWithBaseURL(null, (String) taskFragment.getResults().get(defaultIndex), "text/html", "utf-8", null);
            loaded = true;
            showWebView();
        }
    }

    public void showWebView() {
        loadingContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public int runTask() {
        Activity activity = getActivity();
        HttpURLConnection urlConnection = null;
        HashMap<Integer, String> map = new HashMap<>();
        String html;
        try {
            // Any failure, such as a bad URL, a connection error or a read error, is logged and
            // returns 1 without storing results.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            html = readStream("WebDialog", urlConnection.getInputStream(), activity);
        } catch (Exception exception) {
            AnalyticsLogger.logException(activity, "WebDialog", exception);
            return 1;
        } finally {
            // Runs on both the success and failure paths, after readStream has consumed the whole
            // body.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Stored under defaultIndex, the key that onTaskComplete and onStart read back.
        map.put(defaultIndex, html);
        taskFragment.setResults(map);
        return -1;
    }

    @Override
    public void onTaskStart() {
        showLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets Back close the dialog.
        setCancelable(true);

        // Arguments
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        tag = getArguments().getString("tag");

        // Listener.
        if (getParentFragment() instanceof DialogDismissListener)
            listener = (DialogDismissListener) getParentFragment();
        else if (getActivity() instanceof DialogDismissListener)
            listener = (DialogDismissListener) getActivity();

        // TaskFragment
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A brand-new dialog removes any leftover task fragment under TASK_TAG so an older page or
        // fetch is not reused; after recreation the retained one is looked up instead.
        if (savedInstanceState == null) {
            Fragment fragment = getActivity().getFragmentManager().findFragmentByTag(TASK_TAG);
            if (fragment != null)
                getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
            taskFragment = TaskFragment.newInstance();
            getActivity().getFragmentManager().beginTransaction().add(taskFragment, TASK_TAG).commit();
        } else
            taskFragment = (TaskFragment) getActivity().getFragmentManager().findFragmentByTag(TASK_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog places it through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.web_dialog, null, false);

        webView = (WebView) view.findViewById(R.id.web_dialog_web_view);
        loadingContainer = (LinearLayout) view.findViewById(R.id.web_dialog_loading_container);

        loaded = false;
        // When a result already exists, as after recreation, the loading view is skipped; loaded
        // being false lets onStart put the kept page into this new WebView.
        if (!taskFragment.hasResult()) showLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(getActivity().getString(android.R.string.ok),
                        new DismissClickListener(this));
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        taskFragment.setListener(this);
        // A running task reports through onTaskComplete. Otherwise, start a fetch if there is no
        // result, or show the kept result once.
        if (!taskFragment.isRunning()) {
            if (!taskFragment.hasResult()) taskFragment.start();
            else if (taskFragment.hasResult() && !loaded) {
                webView.loadDataWithBaseURL(null, (String) taskFragment.getResults().get(defaultIndex), "text/html", "utf-8", null);
                loaded = true;
                showWebView();
            }
        }
    }

    @Override
    public void onStop() {
        taskFragment.setListener(null);
        super.onStop();
    }
}
