/*
 * Holds the inflated banner row shown at position 0 of the navigation list; it binds no data and
 * handles no clicks.
 */
package com.solsavia.appshare.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BannerViewHolder extends RecyclerView.ViewHolder {

    private View view;

    // Adapter that created this holder
    final NavigationAdapter adapter;

    public BannerViewHolder(NavigationAdapter adapter, View view) {
        super(view);

        // Important root Items
        this.adapter = adapter;
        this.view = view;
    }
}
