/*
 * Keeps a fragment's lists in step with package installs and removals. Each add or remove
 * broadcast updates the database asynchronously, the full list, the adapter and both task result
 * keys. Events are ignored while the fragment has no adapter.
 */
package com.solsavia.appshare.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Class to receive package changed events.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    final AppListFragment fragment;

    PackageChangeReceiver(AppListFragment applistFragment) {
        fragment = applistFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null && intent.getAction() != null && fragment.adapter != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                String data = intent.getDataString();
                // The package name is everything after the first colon, e.g.
                // "package:com.example.app" gives "com.example.app".
                String packageName = data.substring(data.indexOf(":") + 1, data.length());
                AppItem packageItem = AppUtils.createAppItemByPackage(fragment.getActivity(), fragment.getPackageManager(), packageName);
                // A null item means no entry could be built for the package, so nothing changes.
                // Otherwise it is stored, and it joins the lists only on the page of its own type
                // (the page's task id is the type it lists), in the page's sort order.
                if (packageItem != null)
                    fragment.database.insertAppAsync(packageItem);
                if (packageItem != null && packageItem.type == fragment.getTaskId()) {
                    packageItem.sortMode = Integer.parseInt(fragment.preferences.getString("pref_app_sort", "0"));
                    // A negative result encodes the insertion point as -(index)-1, so -3 inserts
                    // at index 2, keeping the full list sorted; an item already found is not added
                    // again.
                    int searchIndex = Collections.binarySearch(fragment.allItems, packageItem);
                    if (searchIndex < 0) {
                        fragment.allItems.add((-searchIndex) - 1, packageItem);
                    }
                    fragment.adapter.addSorted(packageItem);
                    fragment.taskFragment.getResults().remove(0);
                    fragment.taskFragment.getResults().put(0, fragment.allItems);
                    fragment.taskFragment.getResults().remove(1);
                    fragment.taskFragment.getResults().put(1, fragment.adapter.getItems());
                }
            }
            else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
                String data = intent.getDataString();
                String packageName = data.substring(data.indexOf(":") + 1, data.length());
                // Removal is stored whatever the page's type; only the first match in each list is
                // removed, and both result keys are then replaced.
                fragment.database.deleteAppAsync(packageName);
                for (int i = 0; i < fragment.allItems.size(); i++) {
                    if (((AppItem) fragment.allItems.get(i)).packageName.equals(packageName)) {
                        fragment.allItems.remove(i);
                        break;
                    }
                }
                fragment.taskFragment.getResults().remove(0);
                fragment.taskFragment.getResults().put(0, fragment.allItems);
                for (int i = 0; i < fragment.adapter.getItems().size(); i++) {
                    if (fragment.adapter.getItems().get(i).packageName.equals(packageName)) {
                        fragment.adapter.removeItem(i);
                        break;
                    }
                }
                fragment.taskFragment.getResults().remove(1);
                fragment.taskFragment.getResults().put(1, fragment.adapter.getItems());
            }
        }
    }
}
