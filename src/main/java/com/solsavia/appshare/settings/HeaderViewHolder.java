package com.solsavia.appshare.settings;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.DividerItemDecoration;

/**
 * Row for one header: a title plus a nested RecyclerView grid of that header's items.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private GridLayoutManager gridLayoutManager;
    private RecyclerView itemsRecycler;
    private TextView titleView;
    private ItemsAdapter itemsAdapter;
    private SettingsHeader header;
    final HeadersAdapter parentAdapter;

    private View rootView;

    public HeaderViewHolder(final HeadersAdapter parentAdapter, View itemView) {
        super(itemView);

        //Stores the reference to parent adapter and rootView
        this.parentAdapter = parentAdapter;
        rootView = itemView;

        //Obtain the UI component
        titleView = (TextView) itemView.findViewById(R.id.settings_header_title);
        itemsRecycler = (RecyclerView) itemView.findViewById(R.id.settings_header_recycler);

        //Check for column number of the RecyclerView
        gridLayoutManager = new GridLayoutManager(parentAdapter.fragment.getActivity(), parentAdapter.fragment.getResources().getInteger(R.integer.settings_header_recycler_grid_column));
        // The divider is added once per holder, so rebinding does not stack it.
        itemsRecycler.addItemDecoration(new DividerItemDecoration(parentAdapter.fragment.getActivity(), R.drawable.settings_item_divider));
    }

    /**
     * Each bind creates a new ItemsAdapter for the header's items, replacing the one from the
     * previous header shown in this row.
     */
    public void bindHeader(SettingsHeader header) {
        //Stores the reference to header
        this.header = header;

        //Update titleView
        titleView.setText(this.header.title);

        //Construct adapter for itemsRecycler
        itemsAdapter = new ItemsAdapter(parentAdapter, this.header.items);

        //Update the RecyclerView
        itemsRecycler.setHasFixedSize(true);
        itemsRecycler.setLayoutManager(gridLayoutManager);
        itemsRecycler.setAdapter(itemsAdapter);
    }
}
