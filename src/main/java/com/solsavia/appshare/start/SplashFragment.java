/*
 * Runs a one-time load on the splash screen, then leaves for MainActivity. On first create it puts
 * a fresh TaskFragment in place under a tag and requests an interstitial ad. onStart makes this
 * fragment the task's listener and may start the task, and onStop removes it. runTask has two
 * paths. If a preference says the app list is already stored, it just waits three seconds.
 * Otherwise it empties the database and stores one AppItem for each installed package, showing
 * each package's label as it goes. On completion the outcome is saved to that preference, and the
 * fragment then shows an error, shows the ad, or opens MainActivity.
 */
package com.solsavia.appshare.start;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavia.appshare.App;
import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.app.AppItem;
import com.solsavia.appshare.app.AppUtils;
import com.solsavia.appshare.database.AppItemDatabase;
import com.solsavia.appshare.extras.TaskFragment;
import com.solsavia.appshare.extras.TaskListener;
import com.solsavia.appshare.skytrait.AdHelper;
import com.solsavia.appshare.skytrait.AnalyticsLogger;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.List;

public class SplashFragment extends Fragment implements TaskListener {
    /**
     * This is the failure threshold for the scan: 29 failed packages still give -1, and 30 or more
     * give 1.
     */
    public final int maxFailures = 30;

    private final String taskTag = "splash_task";
    private final String loadingTextKey = "loading_text";

    private InterstitialAd ad;
    private TaskFragment task;
    private TextView loadingText;
    private AppItemDatabase database;
    private SharedPreferences preferences;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onTaskComplete(final int result) {
        // Storing the outcome lets StartActivity skip the splash next time. A stored false sends
        // the next launch back here for another scan.
        preferences.edit().putBoolean("pref_data_loaded", task.isSuccessful()).apply();
        if (!task.isSuccessful()) {
            Toast.makeText(getActivity(), R.string.CRITICAL_ERROR, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (ad != null && ad.isLoaded()) {
            ad.show();
        } else {
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    /**
     * Blocks the calling thread. If the sleep throws, the exception is logged rather than
     * rethrown, so the wait simply ends early.
     */
    public void pauseFor(final long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (final Exception e) {
            AnalyticsLogger.logException(getActivity(), "SplashFragment", e);
        }
    }

    @Override
    public void onTaskUpdate(final Object appName) {
        // appName must be a String; runTask publishes package labels.
        loadingText.setText(String.format(getString(R.string.splash_screen_loading_text), (String) appName));
    }

    @Override
    public int runTask() {
        int failCount = -1;
        HashMap data = new HashMap<>();
        final Activity context = getActivity();
        final boolean isLoaded = preferences.getBoolean("pref_data_loaded", false);
        // The data is already stored, so a fixed three-second delay is the only work and a
        // placeholder result is set.
        if (isLoaded) {
            pauseFor(3000);
            data.put(0, "ooohhboyrickwhatyagonnadohuthisisjustsomedata");
            task.setResults(data);
        } else {
            // The database is opened only if needed and is closed again after the scan.
            if (!database.isOpen()) {
                database.open();
            }
            /**
             * Clear all previous database entries
             */
            database.deleteAll();
            final PackageManager pm = context.getPackageManager();
            final List<PackageInfo> packages = pm.getInstalledPackages(0);
            int failures = 0;
            // Each package is handled on its own. A null item or any exception counts as one
            // failure and the loop goes on, so one bad package does not stop the scan.
            for (int k = 0; k < packages.size(); k++) {
                try {
                    final String label = packages.get(k).applicationInfo.loadLabel(pm).toString();
                    // The label is published before the item is built, so it is shown even for
                    // packages that then fail.
                    task.publishProgress(label);
                    final AppItem item = AppUtils.createAppItem(getActivity(), pm, packages.get(k));
                    if (item != null) {
                        database.insertApp(item);
                    } else {
                        failures++;
                    }
                } catch (final Exception e) {
                    AnalyticsLogger.logException(context, "SplashFragment", e);
                    failures++;
                }
            }
            database.close();
            data.put(0, "oooooboyrickeherewegoagain");
            task.setResults(data);
            // For example, 12 failures give -1 and 30 failures give 1.
            failCount = failures < maxFailures ? -1 : 1;
        }
        return failCount;
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = ((App) getActivity().getApplication()).getAppRepository();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // On a fresh create, any leftover task fragment with this tag is removed and replaced by a
        // new one. After recreation, the fragment found by the tag is used instead.
        if (savedInstanceState == null) {
            final Fragment fragment = getActivity().getFragmentManager().findFragmentByTag(taskTag);
            if (fragment != null) {
                getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            task = TaskFragment.newInstance();
            getActivity().getFragmentManager().beginTransaction().add(task, taskTag).commit();
        } else {
            task = (TaskFragment) getActivity().getFragmentManager().findFragmentByTag(taskTag);
        }
        // A new interstitial load is requested on every create. The listener holds this fragment
        // so it can leave the splash when the ad closes.
        ad = AdHelper.loadInterstitial(getActivity(), new SplashAdListener(this), "ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.splash_fragment, container, false);
        loadingText = (TextView) view.findViewById(R.id.splash_fragment_loading);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty label is saved, so onViewCreated restores text only when one had been
        // shown.
        if (loadingText.getText().length() > 0) {
            outState.putString(loadingTextKey, loadingText.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This fragment is the task's listener only between onStart and onStop, when its activity
        // and views are usable.
        task.setListener(this);
        // A task that finished while stopped is handled here the same way as in onTaskComplete. An
        // unsuccessful task is started again. A splash that is already finishing, as after its ad
        // closed, has opened the main screen and does nothing more.
        if (!task.isRunning() && !getActivity().isFinishing()) {
            if (!task.isSuccessful()) {
                task.start();
            } else if (ad != null && ad.isLoaded()) {
                ad.show();
            } else {
                getActivity().finish();
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        }
    }

    @Override
    public void onStop() {
        task.setListener(null);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Puts back the last label shown before recreation, if one was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(loadingTextKey)) {
                loadingText.setText(savedInstanceState.getString(loadingTextKey));
            }
        }
    }
}
