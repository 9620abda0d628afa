/*
 * Holds one row of the list layout and binds an AppItem to it: package name, label, icon, install
 * date, APK size and a selection tint. The date format is fetched once when the holder is created
 * and reused on every bind. Clicks and long clicks on the whole row go through the adapter to the
 * fragment, and the row's menu icon opens item options through ListMenuClickListener.
 */
package com.solsavia.appshare.app;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.appshare.R;

import java.text.DateFormat;

public class AppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView dateView;

        private TextView sizeView;

        private TextView nameView;

        private TextView packageView;

        private ImageView iconView;

        final AppItemAdapter adapter;

        private View itemView;

        /**
         * The short date format from the system settings, taken from the fragment's activity once
         * per holder.
         */
        private DateFormat dateFormat;

        ImageView menuView;

        AppItem item;

        private View foregroundView;

        public AppListViewHolder(AppItemAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.dateFormat = android.text.format.DateFormat.getDateFormat(this.adapter.fragment.getActivity());
            this.itemView = itemView;
            this.foregroundView = this.itemView.findViewById(R.id.app_list_item_foreground);
            this.packageView = (TextView) this.itemView.findViewById(R.id.app_list_item_package);
            this.nameView = (TextView) this.itemView.findViewById(R.id.app_list_item_name);
            this.iconView = (ImageView) this.itemView.findViewById(R.id.icon);
            this.menuView = (ImageView) this.itemView.findViewById(R.id.app_list_item_menu);
            this.dateView = (TextView) this.itemView.findViewById(R.id.app_list_item_date);
            this.sizeView = (TextView) this.itemView.findViewById(R.id.app_list_item_size);
            // Unlike the grid cell, the whole row receives click and long-click events.
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(AppItem item) {
            this.item = item;
            // Both branches set a colour because a recycled row would otherwise keep the tint of
            // the app it showed before.
            if (!this.item.selected) {
                foregroundView.setBackgroundColor(ContextCompat.getColor(adapter.fragment.getActivity(), R.color.transparent));
            } else {
                foregroundView.setBackgroundColor(ContextCompat.getColor(adapter.fragment.getActivity(), R.color.app_list_item_foreground_selected));
            }

            packageView.setText(this.item.packageName);
            nameView.setText(this.item.name);
            if (this.item.icon != null) {
                iconView.setImageDrawable(AppUtils.decodeDrawable(adapter.fragment.getActivity(), this.item.icon));
            } else {
                iconView.setImageResource(R.drawable.ic_ui_stub);
            }
            // installDate holds milliseconds, filled from Date.getTime in AppUtils.createAppItem,
            // and is boxed so DateFormat.format accepts it as an Object.
            dateView.setText(dateFormat.format(Long.valueOf(this.item.installDate)));
            // size is the APK's length in bytes; formatFileSize turns it into a short string with
            // a unit such as kB or MB.
            sizeView.setText(Formatter.formatFileSize(adapter.fragment.getActivity(), this.item.size));
            // The listener reads holder.item at click time, so it follows rebinding.
            menuView.setOnClickListener(new ListMenuClickListener(this));
        }

        @Override
        public void onClick(View v) {
            adapter.fragment.onItemClick(menuView, item, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press toggles selection, and its boolean result is returned as the consumed
            // flag.
            return adapter.fragment.toggleSelection(menuView, item, getAdapterPosition());
        }
}
