/*
 * Provides the same factory, popup and multi-select flow as the system app fragment, but uses its
 * own menu resources and applies no filtering. Every inflated entry is shown, whatever the
 * preferences or launcher intent. Multi-select adds a market share action, and single-item clicks
 * go through UnlaunchableMenuListener.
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

public class UnlaunchableAppFragment extends AppListFragment {
	
	/**
	 * Creates fragment with search query
	 * 
	 * @param search query
	 * @return fragment instance
	 */
	public static UnlaunchableAppFragment newInstance(String search) {
		// A null query returns a bare instance with no arguments set. Otherwise the query is
		// stored under "search".
		UnlaunchableAppFragment myFragment;
		if (search == null) {
			myFragment = UnlaunchableAppFragment.newEmptyInstance();
		} else {
			myFragment = new UnlaunchableAppFragment();
	
			Bundle args = new Bundle();
			args.putString("search", search);
			myFragment.setArguments(args);
		}
		return myFragment;
	}
	
	/**
	 * Creates empty fragment
	 * @return fragment instance
	 */
	public static UnlaunchableAppFragment newEmptyInstance() {
		return new UnlaunchableAppFragment();
	}

	@Override
	public void showItemOptions(AppItem app, View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		MenuInflater menuInflater = popup.getMenuInflater();
		menuInflater.inflate(R.menu.unlaunchable_single_app_item, popup.getMenu());

		// The listener is bound to this fragment and the tapped app.
		popup.setOnMenuItemClickListener(new UnlaunchableMenuListener(this, app));
		popup.show();
	}
	
	@Override
	public int getTaskId() {
		// Task id 2, distinct from the system fragment's 1.
		return 2;
	}

	@Override
	public String getServiceTag() {
		return "UnlaunchableAppFragment";
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Only select-all and invert-selection keep the action mode open. Each action on the
		// selection, and any unrecognised id, finishes it.
		switch (item.getItemId()) {
		case R.id.menu_item_select_all:
			selectAll(true);
			break;
		case R.id.menu_item_save:
			// Save passes false and share-APK passes true to the same exportApps call.
			exportApps(getSelectedApps(), false);
			mode.finish();
			break;
		case R.id.menu_item_share_apk:
			exportApps(getSelectedApps(), true);
			mode.finish();
			break;
		case R.id.menu_item_share_market:
			shareApps(getSelectedApps());
			mode.finish();
			break;
		case R.id.menu_item_select_inverted:
			invertSelection();
			break;
		case R.id.menu_item_shortcut:
			createShortcuts(getSelectedApps());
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
		menuInflater.inflate(R.menu.unlaunchable_multi_app_item, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports no menu change, so the menu stays as inflated.
		return false;
	}

}
