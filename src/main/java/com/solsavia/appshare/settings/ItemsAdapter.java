/*
 * Supplies the items of one settings header to that header's nested RecyclerView; HeaderViewHolder
 * creates a new instance on every bind. It keeps the header adapter only so ItemViewHolder can
 * reach the fragment, and casts each element of its raw list to SettingsItem when binding.
 */
package com.solsavia.appshare.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter {

    final HeadersAdapter headerAdapter;
    /**
     * Each element must be a SettingsItem, or getItem throws ClassCastException.
     */
    private ArrayList items;

    public ItemsAdapter(HeadersAdapter headerAdapter, ArrayList items) {
        super();
        this.headerAdapter = headerAdapter;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so onCreateViewHolder always inflates the same item layout.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder vh = (ItemViewHolder) holder;
        vh.bindItem(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        // Passing this adapter lets the holder follow headerAdapter to the fragment when tapped.
        return new ItemViewHolder(this, v);
    }

    public SettingsItem getItem(int position) {
        return (SettingsItem) items.get(position);
    }

}
