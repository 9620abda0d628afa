/*
 * Feeds the list of settings headers to a RecyclerView, one row per header. onCreateViewHolder
 * inflates a header row and passes this adapter to the HeaderViewHolder, so the holder can reach
 * the fragment field for its context and resources. onBindViewHolder hands the header at each
 * position to that holder, which builds its own nested grid of items.
 */
package com.solsavia.appshare.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;

public class HeadersAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements must be SettingsHeader objects; getHeader casts each one, so any
     * other element type fails with ClassCastException on bind.
     */
    private ArrayList headers;
    /**
     * Package-visible so the view holders can reach the fragment, including ItemViewHolder through
     * ItemsAdapter for item clicks.
     */
    final SettingsFragment fragment;

    public HeadersAdapter(SettingsFragment fragment, ArrayList headers) {
        super();
        this.fragment = fragment;
        this.headers = headers;
    }

    @Override
    public int getItemCount() {
        return headers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so onCreateViewHolder ignores viewType.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeaderViewHolder vh = (HeaderViewHolder) holder;
        vh.bindHeader(getHeader(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header, parent, false);
        return new HeaderViewHolder(this, v);
    }

    public SettingsHeader getHeader(int position) {
        return ((SettingsHeader) headers.get(position));
    }

    /**
     * Returns the same list instance, which SettingsFragment saves as a parcelable list.
     */
    public ArrayList getHeaders() {
        return headers;
    }
}
