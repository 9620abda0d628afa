/*
 * Binds one AboutHeader to a title and a nested RecyclerView laid out as a vertical staggered
 * grid, whose column count comes from the fragment. Each bind hands the header's items to a new
 * ItemAdapter, which keeps the chain back to the fragment.
 */
package com.solsavia.appshare.about;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.solsavia.appshare.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
	
	final HeaderAdapter adapter;
	private View view;
	private AboutHeader header;
	
	private TextView titleView;
	private RecyclerView itemList;
	private ItemAdapter itemAdapter;
	private StaggeredGridLayoutManager layoutManager;
	
	public HeaderViewHolder(HeaderAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		this.view = view;
		titleView = (TextView)view.findViewById(R.id.about_header_title);
		itemList = (RecyclerView)view.findViewById(R.id.about_header_recycler);
		// The layout manager is created once per holder and set again on each bind of the same
		// inner list.
		layoutManager = new  StaggeredGridLayoutManager(adapter.fragment.getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
	}
	
	public void bind(AboutHeader header) {
		this.header = header;
		// An empty title hides the title view. Setting VISIBLE in the other branch matters because
		// a recycled holder may have been hidden for an earlier header.
		if(this.header.title.isEmpty())
			titleView.setVisibility(View.GONE);
		else {
			titleView.setText(this.header.title);
			titleView.setVisibility(View.VISIBLE);
		}
		itemAdapter = new ItemAdapter(this.adapter, this.header.items);
		itemList.setHasFixedSize(true);
		itemList.setLayoutManager(layoutManager);
		itemList.setAdapter(itemAdapter);
	}
}
