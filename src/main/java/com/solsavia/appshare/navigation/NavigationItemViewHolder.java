/*
 * Binds one navigation row and reports clicks to the fragment. bind sets the title and icon, then
 * shows the indicator only on the row whose item index matches the fragment's selectedIndex.
 * onClick computes that same index and passes it to onItemSelected.
 */
package com.solsavia.appshare.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;

public class NavigationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private NavigationItem item;

    private View itemView;
    private TextView titleView;
    private ImageView iconView;
    private View indicatorView;

    // Adapter that created this holder
    final NavigationAdapter adapter;

    public NavigationItemViewHolder(NavigationAdapter adapter, View view) {
        super(view);

        // Important root items.
        this.adapter = adapter;
        itemView = view;

        // ViewHolder View Assignments.
        titleView = (TextView) itemView.findViewById(R.id.navigation_item_title);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        indicatorView = itemView.findViewById(R.id.navigation_item_indicator);

        // The whole row is clickable, not just the title or icon.
        itemView.setOnClickListener(this);
    }

    public void bind(NavigationItem item) {
        this.item = item;
        titleView.setText(this.item.title);
        iconView.setImageResource(this.item.icon);
        // Item index, skipping the banner row when it is shown
        int pos = adapter.fragment.bannerEnabled ? getAdapterPosition() - 1 : getAdapterPosition();
        // Example: with the banner on, adapter position 2 is item 1, so its indicator shows only
        // when selectedIndex is 1.
        indicatorView.setVisibility(pos == adapter.fragment.selectedIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Uses the same banner offset as bind, so the index sent matches the one the indicator was
        // drawn for.
        int pos = adapter.fragment.bannerEnabled ? getAdapterPosition() - 1 : getAdapterPosition();
        adapter.fragment.onItemSelected(view, item, pos);
    }
}
