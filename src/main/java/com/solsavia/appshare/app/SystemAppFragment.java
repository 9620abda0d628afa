/*
 * Supplies the menus, factory and task identity for a fragment that works on system apps. A tapped
 * app gets a popup menu, and a multi-selection gets an action-mode menu. Both are inflated from
 * resources and then trimmed: save and share-APK entries are removed unless the "pref_root"
 * preference is true. The popup also drops launch and shortcut entries when the package has no
 * launcher intent. Clicks are handed to inherited fragment methods.
 */
package com.solsavia.appshare.app;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.solsavia.appshare.R;

public class SystemAppFragment extends AppListFragment {
	
	/**
	 * Creates fragment with search query
	 * 
	 * @param search query
	 * @return fragment instance
	 */
	public static SystemAppFragment newInstance(String search) {
		// A null query yields the same bare fragment as newEmptyInstance, with no arguments set,
		// so getArguments() returns null for it rather than an empty bundle.
		SystemAppFragment myFragment;
		if (search == null) {
			myFragment = SystemAppFragment.newEmptyInstance();
		} else {
			myFragment = new SystemAppFragment();
	
			Bundle args = new Bundle();
			// The query is stored under the key "search" in the fragment arguments.
			args.putString("search", search);
			myFragment.setArguments(args);
		}
		return myFragment;
	}
	
	/**
	 * Creates empty fragment
	 * @return fragment instance
	 */
	public static SystemAppFragment newEmptyInstance() {
		return new SystemAppFragment();
	}
	
	@Override
	public void showItemOptions(AppItem app, View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(R.menu.system_single_app_item, popup.getMenu());

		// Remove launch options there's no launcher intent
		if (getPackageManager().getLaunchIntentForPackage(app.packageName) == null) {
			popup.getMenu().removeItem(R.id.menu_item_launch);
			popup.getMenu().removeItem(R.id.menu_item_shortcut);
		}
		// Remove appshare options if user is not rooted
		if (!preferences.getBoolean("pref_root", false)) {
			popup.getMenu().removeItem(R.id.menu_item_save);
			popup.getMenu().removeItem(R.id.menu_item_share_apk);
		}

		// The listener captures this fragment and the tapped app, so each popup acts on the app it
		// was opened for.
		popup.setOnMenuItemClickListener(new SystemAppMenuListener(this, app));
		popup.show();
	}
	
	@Override
	public int getTaskId() {
		// Returns 1 here, while the unlaunchable fragment returns 2, so the two report different
		// task ids.
		return 1;
	}

	@Override
	public String getServiceTag() {
		return "SystemAppFragment";
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Select-all and invert-selection leave the action mode open and the selection editable.
		// Every other item, including unrecognised ids, ends it with mode.finish(). Share-APK and
		// save reach the same exportApps call, passing true and false respectively.
		switch (item.getItemId()) {
		case R.id.menu_item_select_all:
			selectAll(true);
			break;
		case R.id.menu_item_share_apk:
			exportApps(getSelectedApps(), true);
			mode.finish();
			break;
		case R.id.menu_item_shortcut:
			createShortcuts(getSelectedApps());
			mode.finish();
			break;	
		case R.id.menu_item_select_inverted:
			invertSelection();
			break;
		case R.id.menu_item_save:
			exportApps(getSelectedApps(), false);
			mode.finish();
			break;
		default:
			mode.finish();
		}
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuInflater = mode.getMenuInflater();
		menuInflater.inflate(R.menu.system_multi_app_item, menu);
		
		// This applies the same root check as the popup. The false default applies when the
		// preference has never been written.
		if (!preferences.getBoolean("pref_root", false)) {
			menu.removeItem(R.id.menu_item_save);
			menu.removeItem(R.id.menu_item_share_apk);
		}
		
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed, so it stays as built in
		// onCreateActionMode.
		return false;
	}

}
