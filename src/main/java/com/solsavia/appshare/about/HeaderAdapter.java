/*
 * Outer list adapter with one row per AboutHeader. Each row is inflated from the header layout and
 * bound by HeaderViewHolder, which builds an inner ItemAdapter for that header's items. The
 * fragment field is package-visible so the inner holders can reach its column count, icon and
 * click callbacks.
 */
package com.solsavia.appshare.about;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;

public class HeaderAdapter extends RecyclerView.Adapter {
    
	final AboutFragment fragment;
	private ArrayList headers;
    
    public HeaderAdapter(AboutFragment fragment, ArrayList headers) {
    	this.fragment = fragment;
        this.headers = headers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.about_header, parent, false);
    	return new HeaderViewHolder(this, view);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
    	headerViewHolder.bind(getHeader(position));
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every row uses the same header layout, so one constant view type is enough.
        return 0;
    }
    
    @Override
    public int getItemCount() {
        return headers.size();
    }
    
    /**
     * Headers come from the raw list filled by AboutXmlHandler, so each entry is cast back here.
     */
    public AboutHeader getHeader(int position) {
    	return (AboutHeader)headers.get(position);
    }
    
}
