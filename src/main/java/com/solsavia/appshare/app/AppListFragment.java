/*
 * Shows the installed apps of one type as a list or grid, loaded through a task fragment and kept
 * across recreation, and runs per-app actions such as export, share, launch, uninstall and
 * home-screen shortcuts. The TaskFragment is found by a tag built from the subclass's task id and
 * calls back into runTask, onTaskStart and onTaskComplete. Its result map holds key 0, the full
 * sorted list, and key 1, the list on screen (possibly filtered). Search, sort and package changes
 * rewrite both keys so a recreated fragment rebuilds from them. Selection is kept in each
 * AppItem's selected flag, and a toolbar action mode's title shows the count.
 */
package com.solsavia.appshare.app;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.App;
import com.solsavia.appshare.MainActivity;
import com.solsavia.appshare.R;
import com.solsavia.appshare.cache.IconCache;
import com.solsavia.appshare.database.AppItemDatabase;
import com.solsavia.appshare.extras.DividerItemDecoration;
import com.solsavia.appshare.extras.TaskFragment;
import com.solsavia.appshare.extras.TaskListener;
import com.solsavia.appshare.extras.TaskStatusView;
import com.solsavia.appshare.settings.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class AppListFragment extends Fragment implements ActionMode.Callback, TaskListener {

    private ShareResultReceiver localReceiver;
    AppItemAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ActionMode actionMode;
    private IconCache iconCache;
    AppItemDatabase database;
    private RecyclerView recyclerView;
    private boolean pendingShare;
    private PackageManager packageManager;
    private BroadcastReceiver packageReceiver;
    /**
     * Apps waiting for the storage permission before export; onPermissionResult uses them once and
     * then clears them.
     */
    private ArrayList pendingApps;
    private String searchQuery;
    TaskStatusView emptyView;
    /**
     * Combined with getTaskId so that each subclass page has its own TaskFragment in the
     * activity's fragment manager.
     */
    private final String taskTag = "apps_task";
    TaskFragment taskFragment;
    private final String actionsKey = "actions";
    /**
     * Modes passed to AppItemAdapter. An adapter's mode is fixed when it is built, so switching
     * layouts means building a new adapter.
     */
    private final int detailsMode = 0, gridMode = 1;
    public SharedPreferences preferences;
    /**
     * Full unfiltered list in sort order, held under result key 0; search filters from it and the
     * package receiver edits it in place.
     */
    ArrayList allItems;
    /**
     * Last position selected during action mode, used as the start of a range fill in
     * toggleSelection; -1 means no anchor.
     */
    private int anchorPosition = -1;

    public AppListFragment() {
        // Only created here; it is registered in onCreate, which has an activity to register with.
        packageReceiver = new PackageChangeReceiver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = ((App) getActivity().getApplication()).getAppRepository();
        iconCache = ((App) getActivity().getApplication()).getIconCache();
        localReceiver = new ShareResultReceiver(this);
        // The search argument is read only on first creation; after recreation the filtered list
        // comes back from result key 1 instead.
        if (savedInstanceState == null && getArguments() != null) {
            searchQuery = getArguments().getString("search");
        }
        registerPackageReceiver();
        // On first creation any task fragment left under the same tag is removed and a fresh one
        // added, so old results are not reused; on recreation the existing one is looked up with
        // whatever results it holds.
        if (savedInstanceState == null) {
            Fragment task = getActivity().getFragmentManager().findFragmentByTag(taskTag + getTaskId());
            if (task != null)
                getActivity().getFragmentManager().beginTransaction()
                        .remove(task).commit();
            taskFragment = TaskFragment.newInstance();
            getActivity().getFragmentManager().beginTransaction()
                    .add(taskFragment, taskTag + getTaskId()).commit();
        }
        else {
            taskFragment = (TaskFragment) getActivity().getFragmentManager().findFragmentByTag(taskTag + getTaskId());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        emptyView = new TaskStatusView(getActivity(), inflater, (ViewGroup) view, (ViewGroup) view.findViewById(R.id.app_fragment_task_content_container));
        // Layout preference defaults to true, meaning the linear details list; false selects the
        // grid with a column count from resources.
        boolean details = preferences.getBoolean("pref_show_details", true);
        if (details) {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        else {
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.app_fragment_recycler_grid_column));
        }
        // Only when the task already has results (e.g. after rotation) is the adapter built here
        // from key 1; otherwise onStart or onTaskComplete builds it later.
        if (taskFragment.hasResult()) {
            allItems = (ArrayList) taskFragment.getResults().get(0);
            ArrayList items = (ArrayList) taskFragment.getResults().get(1);
            if (details)
                adapter = new AppItemAdapter(this, items, detailsMode);
            else
                adapter = new AppItemAdapter(this, items, gridMode);
        }
        return view;
    }

    public void applySearch(String query) {
        searchQuery = query;
        // Before the adapter exists this only stores the query; runTask filters with it later.
        // Key 1 is replaced so the filtered list survives recreation.
        if (adapter != null) {
            // Filters from the full list rather than the list on screen, so a broader query brings
            // back items a narrower one hid.
            List searchedData = filterApps(searchQuery, allItems);
            taskFragment.getResults().remove(1);
            taskFragment.getResults().put(1, searchedData);
            adapter.syncItems(searchedData);
            if (searchedData.isEmpty()) {
                emptyView.setMessage(getString(R.string.apps_empty));
                emptyView.setImage(R.drawable.ic_ui_task_empty);
                emptyView.showStatus();
            }
            else {
                recyclerView.scrollToPosition(0);
                emptyView.hideStatus();
            }
        }
    }

    /**
     * Case-insensitive substring match on name or package name, after trimming the query; the
     * query must not be null. Example: " Map " becomes "map" and matches the name "Maps Viewer" or
     * the package "com.example.map"; a blank query matches every item because every string
     * contains "".
     */
    private List filterApps(String searchTerm, ArrayList rawAppList) {
        searchTerm = searchTerm.toLowerCase().trim();
        ArrayList<AppItem> apps = new ArrayList<>();
        for (AppItem element : (ArrayList<AppItem>) rawAppList) {
            if (element.name.toLowerCase().contains(searchTerm) || element.packageName.toLowerCase().contains(searchTerm)) {
                apps.add(element);
            }
        }
        return apps;
    }


    @Override
    public void onDestroy() {
        // Pairs with registerPackageReceiver in onCreate.
        getActivity().unregisterReceiver(packageReceiver);
        super.onDestroy();
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears every flag before the mode is dropped so the next action mode starts empty;
        // selectAll(false) does not touch the title.
        selectAll(false);
        actionMode = null;
        ((MainActivity) getActivity()).clearActionMode();
        anchorPosition = -1;
    }

    /**
     * Counts only items in the adapter's current list, so selected items hidden by a search are
     * left out.
     */
    public int countSelected() {
        int selectedItems = 0;
        for (AppItem item : adapter.getItems()) {
            if (item.selected)
                selectedItems++;
        }
        return selectedItems;
    }

    /**
     * Rebuilds the adapter with the same items because the display mode is fixed at construction.
     * Grid layout gets padding on all sides and the list none, matching onViewCreated.
     */
    public void setDetailsLayout(boolean details) {
        if (adapter != null) {
            ArrayList<AppItem> items = adapter.getItems();
            if (details) {
                layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setPadding(0, 0, 0, 0);
                adapter = new AppItemAdapter(this, items, detailsMode);
            }
            else {
                layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.app_fragment_recycler_grid_column));
                int paddingPixel = getResources().getDimensionPixelOffset(R.dimen.app_grid_recycler_padding);
                recyclerView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new AppItemAdapter(this, items, gridMode);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Outside action mode a click opens the item options. Inside it, the click flips the flag and
     * moves the anchor to a newly selected row. updateActionTitle then ends the mode once the
     * count reaches zero.
     */
    public void onItemClick(View view, AppItem item, final int position) {
        if (actionMode == null) {
            showItemOptions(item, view);
        }
        else {
            adapter.getItems().get(position).selected = !adapter.getItems().get(position).selected;
            if (adapter.getItems().get(position).selected)
                anchorPosition = position;
            adapter.notifyItemChanged(position);
            updateActionTitle(countSelected());
        }
    }

    public abstract void showItemOptions(final AppItem item, View view);

    /**
     * Needs storage permission and mounted external storage. It then starts AppExternalService
     * with action 1 and reports by snackbar. Without permission the request is stored and
     * permission asked for with code 1, and onPermissionResult resumes it.
     */
    public void exportApps(ArrayList items, boolean share) {
        if (SettingsUtils.hasStoragePermissions(getActivity())) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(getActivity(), AppExternalService.class);
                intent.putExtra("apps", items);
                intent.putExtra("tag", getServiceTag());
                intent.putExtra("action", 1);
                intent.putExtra("share", share);
                getActivity().startService(intent);
                if (items.size() == 1) {
                    // For one app, no snackbar appears only when sharing an app whose APK AppUtils
                    // reports as already exported.
                    if (!AppUtils.isApkExported(getActivity(), preferences, (AppItem) items.get(0)) || !share) {
                        Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                                String.format(getString(R.string.app_snackbar_messege_add_single_ok), ((AppItem) items.get(0)).name),
                                SettingsUtils.getSnackbarDuration(preferences)).show();
                    }
                }
                else {
                    // For several apps the count is all of them when not sharing, else only those
                    // not yet exported. Example: sharing 3 apps of which 1 is exported reports 2;
                    // a count of 0 shows nothing.
                    int installed = 0;
                    if (!share) {
                        installed = items.size();
                    }
                    else {
                        for (AppItem item : (ArrayList<AppItem>) items) {
                            installed += !AppUtils.isApkExported(getActivity(), preferences, item) ? 1 : 0;
                        }
                    }
                    if (installed != 0)
                        Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                                String.format(getString(R.string.app_snackbar_messege_add_multiple_ok), installed),
                                SettingsUtils.getSnackbarDuration(preferences)).show();
                }
            }
            else
                Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                        getString(R.string.app_snackbar_messege_external_storage_not_mounted),
                        SettingsUtils.getSnackbarDuration(preferences)).show();
        }
        else {
            pendingApps = items;
            pendingShare = share;
            SettingsUtils.ensureStoragePermission(getActivity(), preferences, 1);
        }
    }

    public void openInMarket(AppItem item) {
        try {
            // If no activity handles the market URI, startActivity throws and the snackbar is
            // shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + item.packageName)));
        } catch (Exception e) {
            Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                    getString(R.string.app_snackbar_messege_no_market_installed),
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
    }

    public void openWebSearch(AppItem item) {
        // Setting 0 tries the system web-search intent and falls back to a browser search URL if
        // that throws; 1 goes straight to the URL; any other value does nothing.
        switch (SettingsUtils.getSearchExternal(preferences)) {
            case 0:
                try {
                    startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, item.packageName));
                } catch (Exception e) {
                    Uri baseurl = Uri.parse("http://www.google.com/#q=" + item.packageName);
                    Intent i = new Intent(Intent.ACTION_VIEW, baseurl);
                    startActivity(i);
                }
                break;
            case 1:
                Uri baseurl = Uri.parse("http://www.google.com/#q=" + item.packageName);
                Intent i = new Intent(Intent.ACTION_VIEW, baseurl);
                startActivity(i);
                break;
        }
    }

    public void launchApp(AppItem item) {
        // The launch intent is null for packages without a launcher entry, and that case gets a
        // snackbar.
        Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
        if (intent != null) {
            startActivity(intent);
        } else {
            Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                    String.format(getString(R.string.app_snackbar_messege_no_launch_intent), item.name),
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
    }

    public void uninstallApp(AppItem item) {
        // ACTION_DELETE with a package: URI hands the removal to the system's uninstall screen.
        Uri packageUri = Uri.parse("package:" + item.packageName);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    public void openAppSettings(AppItem item) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", item.packageName, null));
        startActivity(intent);
    }

    public void shareApps(ArrayList items) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Each app adds its name and store link followed by a blank line, so two apps give two
        // blocks. A link to this app is appended when the preference (default on) allows it.
        String shareText = "";
        for (AppItem item : (ArrayList<AppItem>) items) {
            shareText += item.name;
            shareText += "\n" + "https://play.google.com/store/apps/details?id=" + item.packageName + "\n\n";
        }
        if (preferences.getBoolean("pref_support_development", true)) {
            shareText += "\n\n" + String.format(getString(R.string.pref_tag_support_development), getString(R.string.app_name)) + ":" + "\n\n";
            shareText += "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        }
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
    }

    public void selectAll(boolean state) {
        // Notifies only rows whose flag actually changes. The title is refreshed only when
        // selecting; deselecting leaves the mode to the caller.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppItem item = adapter.getItem(i);
            if (item.selected != state) {
                item.selected = state;
                adapter.notifyItemChanged(i);
            }
        }
        if (state)
            updateActionTitle(adapter.getItems().size());
    }

    public void invertSelection() {
        // Flips every visible item and counts those selected after the flip; a count of 0 ends the
        // action mode through updateActionTitle.
        int selected = 0;
        for (AppItem item : adapter.getItems()) {
            item.selected = !item.selected;
            if (item.selected)
                selected++;
        }
        adapter.notifyDataSetChanged();
        updateActionTitle(selected);
    }

    /**
     * Sends the launcher's install-shortcut broadcast for each app that has a launch intent. An
     * icon is added when present, decoded to a bitmap. For a single app without a launch intent it
     * shows a message and returns at once. In a batch such apps are skipped and counted for the
     * summary snackbar.
     */
    public void createShortcuts(ArrayList items) {
        int notCreatedCount = 0;
        for (AppItem item : (ArrayList<AppItem>) items) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
            if (intent != null || items.size() != 1) {
                if (intent != null) {
                    Intent shortcutIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent addIntent = new Intent();
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getPackageManager().getLaunchIntentForPackage(item.packageName));
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.name);
                    if (item.icon != null)
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable) AppUtils.decodeDrawable(getActivity(), item.icon)).getBitmap());
                    boolean allow_duplicate = preferences.getBoolean("pref_duplicate_shortcuts", false);
                    if (!allow_duplicate) {

                    }
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    getActivity().getApplicationContext().sendBroadcast(addIntent);
                }
                else
                    notCreatedCount++;
            }
            else {
                Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                        String.format(getString(R.string.app_snackbar_messege_no_launch_intent), item.name),
                        SettingsUtils.getSnackbarDuration(preferences)).show();
                return;
            }
        }
        // A single app reaching this point had a launch intent, so the named success message is
        // shown; batches report partial or full success from the skipped count.
        if (items.size() == 1) {
            Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                    String.format(getString(R.string.app_snackbar_messege_shortcut_created), ((AppItem) items.get(0)).name),
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
        else if (notCreatedCount > 0) {
            Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                    R.string.app_snackbar_messege_not_all_shortcuts,
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
        else {
            Snackbar.make(((MainActivity) getActivity()).getCoordinatorLayout(),
                    R.string.app_snackbar_messege_shortcut_created_multiple,
                    SettingsUtils.getSnackbarDuration(preferences)).show();
        }
    }

    public void shareApp(AppItem item) {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(item);
        shareApps(apps);
    }

    public void createShortcut(AppItem item) {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(item);
        createShortcuts(apps);
    }

    public void exportApp(AppItem item, boolean share) {
        ArrayList<AppItem> apps = new ArrayList<>();
        apps.add(item);
        exportApps(apps, share);
    }

    /**
     * A count of 0 with an active mode finishes it, which leads to onDestroyActionMode. Otherwise
     * the mode is started if needed. The title reads "1 " plus the singular text, or the count
     * plus the plural text.
     */
    public void updateActionTitle(int selected) {
        if (selected == 0 && actionMode != null) {
            actionMode.finish();
        }
        else {
            if (actionMode == null) {
                actionMode = ((MainActivity) getActivity()).startToolbarActionMode(this);
            }
            actionMode.setTitle(selected == 1 ? "1 " + getString(R.string.app_action_mode_title_selected_single) : selected + " " + getString(R.string.app_action_mode_title_selected_multiple));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean details = preferences.getBoolean("pref_show_details", true);
        // The divider is added once per created view; setDetailsLayout only swaps layout manager
        // and adapter.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.app_list_item_divider));
        if (details) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        else {
            int paddingPixel = getResources().getDimensionPixelOffset(R.dimen.app_grid_recycler_padding);
            recyclerView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        }
        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            if (adapter.getItems().size() == 0) {
                emptyView.setMessage(getString(R.string.apps_empty));
                emptyView.setImage(R.drawable.ic_ui_task_empty);
                emptyView.showStatus();
            }
            else {
                emptyView.hideStatus();
            }
            // Selection flags live in the AppItem objects kept in the task results, so after
            // recreation the mode is restored and its count rebuilt from them.
            if (savedInstanceState != null && savedInstanceState.containsKey(actionsKey) && savedInstanceState.getBoolean(actionsKey))
                updateActionTitle(countSelected());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether a mode was active is saved; the selection itself survives in the items'
        // flags.
        outState.putBoolean(actionsKey, actionMode != null);
        super.onSaveInstanceState(outState);
    }

    public void refreshList() {
        if (adapter != null) {
            setDetailsLayout(preferences.getBoolean("pref_show_details", true));
            // The sort preference is stored as a string and defaults to "0".
            sortApps(Integer.parseInt(preferences.getString("pref_app_sort", "0")));
        }
    }

    /**
     * Every item gets the new sortMode before Collections.sort orders it by AppItem's natural
     * order. The full list is sorted in place. The visible list is copied (same AppItem objects)
     * and synced into the adapter, then both result keys are updated.
     */
    public void sortApps(int sort) {
        if (taskFragment.hasResult()) {
            for (AppItem element : (ArrayList<AppItem>) allItems)
                element.sortMode = sort;
            Collections.sort(allItems);
            taskFragment.getResults().remove(0);
            taskFragment.getResults().put(0, allItems);
        }
        if (adapter != null && adapter.getItems().size() > 0) {
            ArrayList<AppItem> visibleList = (ArrayList<AppItem>) adapter.getItems().clone();
            for (AppItem element : visibleList)
                element.sortMode = sort;
            Collections.sort(visibleList);
            adapter.syncItems(visibleList);
            recyclerView.scrollToPosition(0);
            taskFragment.getResults().remove(1);
            taskFragment.getResults().put(1, visibleList);
        }
    }

    public void registerPackageReceiver() {
        // The package data scheme is required for the filter to match these broadcasts, which
        // carry a package: URI.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        intentFilter.setPriority(10000001);
        getActivity().registerReceiver(packageReceiver, intentFilter);
    }

    public PackageManager getPackageManager() {
        // Looked up from the activity on first use and reused afterwards.
        if (packageManager == null)
            packageManager = getActivity().getPackageManager();
        return packageManager;
    }

    /**
     * Collects from the adapter's current list, so selected items hidden by a search are not
     * returned.
     */
    public ArrayList getSelectedApps() {
        ArrayList<AppItem> selected = new ArrayList<>();
        for (AppItem value : adapter.getItems()) {
            if (value.selected)
                selected.add(value);
        }
        return selected;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Service result broadcasts are received only between onStart and onStop.
        IntentFilter filter = new IntentFilter("com.solsavia.appshare.app.AppExternalService.broadcast");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, filter);
        taskFragment.setListener(this);
        // Three cases when no task is running. With no adapter and no result, loading starts. With
        // a result but no adapter, it is shown. When the adapter already exists, nothing is
        // needed. A running task reports through onTaskComplete once the listener is set.
        if (!taskFragment.isRunning()) {
            if (adapter == null && !taskFragment.hasResult()) {
                taskFragment.start();
            }
            else if (adapter == null) {
                allItems = (ArrayList) taskFragment.getResults().get(0);
                showApps();
            }
        }

    }

    /**
     * Doubles as the app type loaded from the database in runTask and as part of the task fragment
     * tag.
     */
    public abstract int getTaskId();

    /**
     * Passed to AppExternalService as the "tag" extra.
     */
    public abstract String getServiceTag();

    @Override
    public void onStop() {
        // Clears the listener so task callbacks don't reach a stopped fragment.
        taskFragment.setListener(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        super.onStop();
    }

    @Override
    public void onTaskUpdate(Object value) {

    }

    /**
     * Acts only on a two-entry result. Both granted resumes the stored export; any denial shows
     * the permission snackbar. The stored request is dropped in every case.
     */
    public void onPermissionResult(int[] results) {
        if (results.length == 2) {
            if (results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
                if (pendingApps != null) {
                    Intent intent = new Intent(getActivity(), AppExternalService.class);
                    intent.putExtra("apps", pendingApps);
                    intent.putExtra("tag", getServiceTag());
                    intent.putExtra("action", 1);
                    intent.putExtra("share", pendingShare);
                    getActivity().startService(intent);
                }
            } else {
                SettingsUtils.showStoragePermissionSnackbar(getActivity(), preferences, 1);
            }
        }
        pendingApps = null;
        pendingShare = false;
    }

    /**
     * Flips the row's flag, then handles range selection. Example: with anchor 2, selecting 5
     * marks 2, 3 and 4 and moves the anchor to 5. With anchor 6, selecting 3 marks 6, 5 and 4.
     * Deselecting leaves the anchor unchanged; the first toggle just sets it.
     */
    public boolean toggleSelection(View view, AppItem item, final int position) {
        adapter.getItems().get(position).selected = !adapter.getItems().get(position).selected;

        adapter.notifyItemChanged(position);

        // Selecting again while an anchor exists fills the range between anchor and position
        if (anchorPosition != -1 && adapter.getItems().get(position).selected) {
            if (anchorPosition < position) {
                while (anchorPosition < position) {
                    adapter.getItems().get(anchorPosition).selected = true;
                    adapter.notifyItemChanged(anchorPosition);
                    anchorPosition++;
                }
            }
            else {
                while (anchorPosition > position) {
                    adapter.getItems().get(anchorPosition).selected = true;
                    adapter.notifyItemChanged(anchorPosition);
                    anchorPosition--;
                }
            }
            anchorPosition = position;
        } else if (anchorPosition == -1) {
            anchorPosition = position;
        }
        updateActionTitle(countSelected());
        return true;
    }

    @Override
    public void onTaskComplete(int result) {
        // Without results, showApps shows the error state instead.
        if (taskFragment.hasResult()) {
            allItems = (ArrayList) taskFragment.getResults().get(0);
        }
        showApps();
    }

    /**
     * The database is opened if needed, loaded by this page's type and closed again. Items are
     * sorted by the preference and both result keys are filled, key 1 filtered if a query is
     * pending. Returns -1 on success; any exception returns 1 with no results set. The local list
     * shadows the field, which onTaskComplete assigns.
     */
    @Override
    public int runTask() {
        try {
            if (!database.isOpen())
                database.open();
            ArrayList<AppItem> allItems = database.getAppsByType(getTaskId());
            database.close();
            for (AppItem element : allItems)
                element.sortMode = Integer.parseInt(preferences.getString("pref_app_sort", "0"));
            Collections.sort(allItems);
            HashMap data = new HashMap<>();
            data.put(0, allItems);
            if (searchQuery != null)
                data.put(1, filterApps(searchQuery, allItems));
            else data.put(1, allItems);
            taskFragment.setResults(data);
            return -1;
        } catch (Exception exc) {
            return 1;
        }
    }

    public void showApps() {
        // Having no results means runTask failed, so the error state is shown instead of a list.
        if (!taskFragment.hasResult()) {
            emptyView.setMessage(getString(R.string.unable_to_load_apps));
            emptyView.setImage(R.drawable.ic_ui_task_error);
            emptyView.showStatus();
        }
        else {
            // Builds the layout manager and adapter together so mode and layout match the current
            // preference.
            boolean details = preferences.getBoolean("pref_show_details", true);
            ArrayList items = (ArrayList) taskFragment.getResults().get(1);
            if (details) {
                layoutManager = new LinearLayoutManager(getActivity());
                adapter = new AppItemAdapter(this, items, detailsMode);
            }
            else {
                adapter = new AppItemAdapter(this, items, gridMode);
                layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.app_fragment_recycler_grid_column));
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            if (adapter.getItems().size() == 0) {
                emptyView.setMessage(getString(R.string.apps_empty));
                emptyView.setImage(R.drawable.ic_ui_task_empty);
                emptyView.showStatus();
            }
            else {
                emptyView.hideStatus();
            }
        }
    }

    @Override
    public void onTaskStart() {
        // Dropped while loading so onStart and the package receiver don't use stale data.
        adapter = null;
        allItems = null;
    }
}
