/*
 * Holds one grid cell and binds an AppItem to it: the name, the icon decoded from stored bytes or
 * a stub, and a foreground tint that marks selection. Taps and long presses on the card container
 * are forwarded through the adapter to the owning fragment, along with the menu icon and the
 * current adapter position. The menu icon itself opens the item options through
 * GridMenuClickListener.
 */
package com.solsavia.appshare.app;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;

public class AppGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView nameView;
        private ImageView iconView;
        final AppItemAdapter adapter;
        private View itemView;
        ImageView menuView;
        /**
         * Replaced on each bind, so the click handlers act on the app this recycled holder
         * currently shows.
         */
        AppItem item;
        private View foregroundView;

        public AppGridViewHolder(AppItemAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;
            this.foregroundView = itemView.findViewById(R.id.app_grid_item_foreground);
            this.nameView = (TextView) itemView.findViewById(R.id.app_grid_item_name);
            this.iconView = (ImageView) itemView.findViewById(R.id.app_grid_item_icon);
            this.menuView = (ImageView) itemView.findViewById(R.id.app_grid_item_menu);
            // Listeners go on the card container rather than on the whole item view, so only that
            // area reacts to taps and long presses.
            this.itemView.findViewById(R.id.app_grid_item_card_container).setOnClickListener(this);
            this.itemView.findViewById(R.id.app_grid_item_card_container).setOnLongClickListener(this);
        }

        public void bind(AppItem item) {
            this.item = item;
            nameView.setText(this.item.name);
            // The tint is set in both branches because holders are recycled; without the
            // transparent case a reused cell would keep a stale selected colour.
            if (!this.item.selected) {
                foregroundView.setBackgroundColor(ContextCompat.getColor(adapter.fragment.getActivity(), R.color.transparent));
            } else {
                foregroundView.setBackgroundColor(ContextCompat.getColor(adapter.fragment.getActivity(), R.color.app_grid_item_foreground_selected));
            }
            // The listener reads holder.item when clicked rather than capturing the item, so it
            // still targets the right app after the holder is rebound.
            menuView.setOnClickListener(new GridMenuClickListener(this));
            if (this.item.icon != null) {
                iconView.setImageDrawable(AppUtils.decodeDrawable(adapter.fragment.getActivity(), this.item.icon));
            } else {
                iconView.setImageResource(R.drawable.ic_ui_stub);
            }
        }

        @Override
        public void onClick(View v) {
            adapter.fragment.onItemClick(menuView, item, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The boolean from toggleSelection decides whether the long press counts as consumed.
            return adapter.fragment.toggleSelection(menuView, item, getAdapterPosition());
        }
}
