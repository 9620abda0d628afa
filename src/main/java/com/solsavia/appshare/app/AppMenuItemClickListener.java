/*
 * Maps an entry chosen in the single-app popup menu to the matching action on the download
 * fragment, for the one app the listener was created with. Save and share-APK both call exportApp
 * and differ only in the boolean argument. Ids it does not know return false, so the event is
 * reported as unhandled.
 */
package com.solsavia.appshare.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solsavia.appshare.R;

class AppMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        final AppDownloadFragment fragment;
        final AppItem app;

        AppMenuItemClickListener(AppDownloadFragment fragment, AppItem app) {
            this.fragment = fragment;
            this.app = app;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Starts as true and only the default branch clears it, so every recognised id reports
            // the click as handled.
            boolean result = true;

            switch (item.getItemId()) {
                case R.id.menu_item_save:
                    fragment.exportApp(app, false);
                    break;
                case R.id.menu_item_share_market:
                    fragment.shareApp(app);
                    break;
                case R.id.menu_item_share_apk:
                    fragment.exportApp(app, true);
                    break;
                case R.id.menu_item_shortcut:
                    fragment.createShortcut(app);
                    break;
                case R.id.menu_item_uninstall:
                    fragment.uninstallApp(app);
                    break;
                case R.id.menu_item_launch:
                    fragment.launchApp(app);
                    break;
                case R.id.menu_item_details:
                    fragment.openAppSettings(app);
                    break;
                case R.id.menu_item_market_link:
                    fragment.openInMarket(app);
                    break;
                case R.id.menu_item_search_external:
                    fragment.openWebSearch(app);
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }
    }
