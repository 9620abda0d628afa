/*
 * Shows one settings item as an icon and a title and forwards taps on the whole row to the
 * settings fragment, reached through the items adapter and its header adapter. bindItem has to run
 * before any tap is handled, because onClick passes the stored item, which stays null until the
 * first bind.
 */
package com.solsavia.appshare.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private SettingsItem item;
    /**
     * Package-visible link back up the adapter chain, used only to reach the fragment in onClick.
     */
    final ItemsAdapter itemsAdapter;

    private View rootView;

    public ItemViewHolder(ItemsAdapter itemsAdapter, View itemView) {
        super(itemView);

        //Stores the reference to parent adapter and rootView
        this.itemsAdapter = itemsAdapter;
        rootView = itemView;

        //Obtain the UI component
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.settings_item_title);

        //Set listener
        rootView.setOnClickListener(this);
    }

    /**
     * Runs again whenever the holder is reused, so replacing item here makes later clicks report
     * the entry currently shown.
     */
    public void bindItem(SettingsItem item) {
        this.item = item;

        //Update UI component
        iconView.setImageResource(this.item.iconRes);
        titleView.setText(this.item.title);
    }

    @Override
    public void onClick(View view) {
        //Delegate to the settings fragment
        itemsAdapter.headerAdapter.fragment.onItemClick(view, item);
    }
}
