/*
 * Shows one AboutItem as a card with a title, a subtitle and an optional action icon, and forwards
 * taps on the card to the fragment's onItemClick with the item last bound. Both the icon and the
 * click behaviour come from the AboutFragment subclass, reached through the two adapters.
 */
package com.solsavia.appshare.about;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	final ItemAdapter adapter;
	private View view;	
	private AboutItem item;
	
	private TextView subTitleView;
	private ImageView actionView;
	private TextView titleView;


	public ItemViewHolder(ItemAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		this.view = view;
		subTitleView = (TextView)this.view.findViewById(R.id.about_item_sub_title);
		actionView = (ImageView)this.view.findViewById(R.id.about_item_action);
		titleView = (TextView)this.view.findViewById(R.id.about_item_title);
		// The listener is set once; the item field, replaced on every bind, decides which item a
		// tap reports.
		this.view.findViewById(R.id.about_item_card_container).setOnClickListener(this);
	}
	
	public void bind(AboutItem item) {
		this.item = item;
		titleView.setText(this.item.title);
		subTitleView.setText(this.item.subtitle);
		// -1 means no icon. The icon is hidden explicitly so a recycled card does not keep an icon
		// from an earlier item.
		if(this.adapter.headerAdapter.fragment.getItemIcon(this.item) != -1) {
			actionView.setImageResource(this.adapter.headerAdapter.fragment.getItemIcon(this.item));
			actionView.setVisibility(View.VISIBLE);
		} else
			actionView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		this.adapter.headerAdapter.fragment.onItemClick(view, item);
	}
}
