/*
 * Handles clicks in one app's popup menu, forwarding each known item to a fragment action for the
 * app captured at construction. These actions include uninstall and market actions.
 */
package com.solsavia.appshare.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solsavia.appshare.R;

class UnlaunchableMenuListener implements PopupMenu.OnMenuItemClickListener {
	final UnlaunchableAppFragment fragment;
	final AppItem item;
	
	UnlaunchableMenuListener(UnlaunchableAppFragment fragment, AppItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem selected) {
		// Known ids return true to consume the click. Unknown ids fall through to false.
		switch (selected.getItemId()) {
		case R.id.menu_item_share_market:
			fragment.shareApp(item);
			return true;
		case R.id.menu_item_share_apk:
			fragment.exportApp(item, true);
			return true;
		case R.id.menu_item_save:
			fragment.exportApp(item, false);
			return true;
		case R.id.menu_item_uninstall:
			fragment.uninstallApp(item);
			return true;
		case R.id.menu_item_market_link:
			fragment.openInMarket(item);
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
