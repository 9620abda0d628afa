/*
 * Opens the item options for a list row, reading the holder's current item and menu icon at click
 * time so the menu follows whatever app the recycled row now shows.
 */
package com.solsavia.appshare.app;

import android.view.View;

 class ListMenuClickListener implements View.OnClickListener {

        final AppListViewHolder holder;

        ListMenuClickListener(AppListViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            holder.adapter.fragment.showItemOptions(holder.item, holder.menuView);
        }
    }
