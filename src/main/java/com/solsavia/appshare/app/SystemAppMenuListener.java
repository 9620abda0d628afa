/*
 * Routes a click in one system app's popup menu to the matching action on the owning fragment. The
 * action always targets the single app given at construction.
 */
package com.solsavia.appshare.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solsavia.appshare.R;

/**
 * Menu listener for when a app menu item is clicked in fragment.
 */
class SystemAppMenuListener implements PopupMenu.OnMenuItemClickListener {
	final SystemAppFragment fragment;
	final AppItem item;
	
	SystemAppMenuListener(SystemAppFragment fragment, AppItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem selected) {
		// Recognised ids return true to consume the click. Any other id returns false, leaving the
		// click unhandled.
		switch (selected.getItemId()) {
		case R.id.menu_item_share_apk:
			fragment.exportApp(item, true);
			return true;
		case R.id.menu_item_shortcut:
			fragment.createShortcut(item);
			return true;
		case R.id.menu_item_save:
			fragment.exportApp(item, false);
			return true;
		case R.id.menu_item_launch:
			fragment.launchApp(item);
			return true;
		case R.id.menu_item_details:
			fragment.openAppSettings(item);
			return true;
		case R.id.menu_item_search_external:
			fragment.openWebSearch(item);
			return true;
		}
		return false;
	}

}
