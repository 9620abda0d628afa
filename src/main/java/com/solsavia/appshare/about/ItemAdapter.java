/*
 * Inner adapter for one header's items, where each row is an about item card bound by
 * ItemViewHolder. Holders reach the fragment for icons and clicks through headerAdapter.fragment.
 */
package com.solsavia.appshare.about;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter {

	final HeaderAdapter headerAdapter;
	private ArrayList items;	

    public ItemAdapter(HeaderAdapter headerAdapter, ArrayList items) {
    	this.headerAdapter = headerAdapter;
        this.items = items;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    	View view = inflater.inflate(R.layout.about_item, parent, false);
    	return new ItemViewHolder(this, view);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
    	itemViewHolder.bind(getItem(position));
    }
    
    @Override
    public int getItemViewType(int position) {
        // All cards share one layout, so a single constant view type is enough; -1 serves only as
        // that type's identifier.
        return -1;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }

    public AboutItem getItem(int position) {
    	// Items come from the raw list filled by AboutXmlHandler, so each entry is cast back to
    	// AboutItem.
    	return (AboutItem)items.get(position);
    }	
}
