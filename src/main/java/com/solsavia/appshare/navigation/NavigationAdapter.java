/*
 * Feeds the navigation drawer list: an optional banner row followed by one row per NavigationItem.
 * When the fragment's bannerEnabled flag is set, position 0 is the banner (view type 1) and every
 * later position is shifted down by one to index items. Otherwise every position is an item (view
 * type 2). Holders keep a reference to this adapter so they can reach the fragment's flags and
 * selection.
 */
package com.solsavia.appshare.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;

class NavigationAdapter extends RecyclerView.Adapter {

    // Main fragment and items
    final NavigationFragment fragment;
    private ArrayList items;

    public NavigationAdapter(NavigationFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size();
        // With three items and the banner on, the count is 4.
        if (fragment.bannerEnabled) itemCount += 1;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && fragment.bannerEnabled ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new NavigationItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false));
        } else if (viewType == 1) {
            return new BannerViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_banner, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NavigationItemViewHolder) {
            // Example: with the banner on, position 1 binds item 0 and position 3 binds item 2.
            int pos = fragment.bannerEnabled ? position - 1 : position;
            ((NavigationItemViewHolder) holder).bind(getItem(pos));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList getItems() {
        return items;
    }

    public NavigationItem getItem(int position) {
        return (NavigationItem) items.get(position);
    }
}
