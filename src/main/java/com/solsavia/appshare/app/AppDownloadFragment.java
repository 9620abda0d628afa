/*
 * Specializes the shared app list fragment for the download screen. Factory methods build it with
 * or without a "search" argument. A popup menu sends single-app actions to
 * AppMenuItemClickListener, and the multi-select action mode sends the same kinds of actions to
 * the batch methods inherited from AppListFragment. ShareResultReceiver only processes broadcasts
 * whose tag equals the value returned by getServiceTag here.
 */
package com.solsavia.appshare.app;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.solsavia.appshare.R;

public class AppDownloadFragment extends AppListFragment {
    /**
     * A null query falls back to newInstance, so the fragment gets no arguments bundle at all;
     * otherwise the query is stored under the "search" key.
     */
    public static AppDownloadFragment newSearchInstance(String query) {
        AppDownloadFragment fragment;

        if(query == null) {
            fragment = newInstance();
        } else {
            fragment = new AppDownloadFragment();
            Bundle args = new Bundle();
            args.putString("search", query);
            fragment.setArguments(args);
        }

        return fragment;
    }

    public static AppDownloadFragment newInstance() {
        return new AppDownloadFragment();
    }


    @Override
    public void showItemOptions(final AppItem app, View v) {
        // The popup is anchored to the tapped view, which the holders pass as their menu icon. Its
        // listener is bound to this one app, so the chosen entry acts on just that item.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.download_single_app_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new AppMenuItemClickListener(this, app));
        popupMenu.show();
    }

    @Override
    public int getTaskId() {
        return 0;
    }

    @Override
    public String getServiceTag() {
        return "DownloadAppFragment";
    }

    /**
     * Select-all and invert leave the action mode open so the selection can keep changing; every
     * other id ends it, including unknown ones. Save and share-APK both go through exportApps and
     * differ only in the boolean flag. Returning true marks each click as handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item_select_all:
                selectAll(true);
                break;
            case R.id.menu_item_save:
                exportApps(getSelectedApps(), false);
                actionMode.finish();
                break;
            case R.id.menu_item_share_market:
                shareApps(getSelectedApps());
                actionMode.finish();
                break;
            case R.id.menu_item_share_apk:
                exportApps(getSelectedApps(), true);
                actionMode.finish();
                break;
            case R.id.menu_item_shortcut:
                createShortcuts(getSelectedApps());
                actionMode.finish();
                break;
            case R.id.menu_item_select_inverted:
                invertSelection();
                break;
            default:
                actionMode.finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.download_multi_app_item, menu);
        return true;
    }

    /**
     * Returning false tells the framework that the menu inflated in onCreateActionMode was not
     * changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }
}
