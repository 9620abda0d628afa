/*
 * Keeps the RecyclerView's own copy of the app list and brings it in step with new data through
 * single insert, move and remove notifications rather than a full refresh. syncItems runs three
 * passes in order: it drops items missing from the new list, inserts new ones at their target
 * index, then moves the rest into place. The single-item methods also drive the fragment's empty
 * view, hiding it when the first item arrives and showing an empty message when the last one
 * leaves.
 */
package com.solsavia.appshare.app;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppItemAdapter extends RecyclerView.Adapter {

    /**
     * A copy made in the constructor, so later changes to the caller's list do not shift positions
     * the RecyclerView relies on.
     */
    private ArrayList items;
    final AppListFragment fragment;
    /**
     * The one view type used for every row: 0 selects the list layout, any other value the grid
     * layout.
     */
    private int viewType;

    public AppItemAdapter(AppListFragment fragment, ArrayList items, int viewType) {
        this.fragment = fragment;
        this.items = new ArrayList(items);
        this.viewType = viewType;
    }

    private void removeAbsent(List newItems) {
        // Walking backward keeps the indexes of items not yet visited valid when removeItem shifts
        // later items down. Membership is decided by contains, and therefore by AppItem's equals.
        for (int i = items.size() - 1; i >= 0; i--) {
            final AppItem data = (AppItem) items.get(i);
            if (!newItems.contains(data)) {
                removeItem(i);
            }
        }
    }

    private void reorder(List newItems) {
        // Walks the target list from its end and moves each item from its current index to its
        // target index, skipping items that are not present. Example: current [A,B,C] and target
        // [C,A,B]. At index 2, B is found at 1 and moved to give [A,C,B]; at index 1, A is found
        // at 0 and moved to give [C,A,B]; at index 0, C is already in place.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final AppItem data = (AppItem) newItems.get(toPosition);
            final int fromPosition = items.indexOf(data);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void insertMissing(List newItems) {
        // Runs after removeAbsent, so the current list holds only items that are also in newItems.
        // Going in ascending order, every earlier entry of newItems is already present, so the
        // list has at least i entries and insert index i is always in range.
        final int count = newItems.size();
        for (int i = 0; i < count; i++) {
            final AppItem data = (AppItem) newItems.get(i);
            if (!items.contains(data)) {
                insertItem(i, data);
            }
        }
    }

    // Number of items
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Every item uses the same view type
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    // Creates the list holder for type 0, the grid holder otherwise
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
            return new AppListViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_grid_item, parent, false);
            return new AppGridViewHolder(this, v);
        }
    }

    public void insertItem(int position, AppItem item) {
        // Emptiness is checked before the add so the empty view is hidden only on the change from
        // zero items to one.
        boolean empty = items.isEmpty();
        items.add(position, item);
        notifyItemInserted(position);
        if (empty) {
            fragment.emptyView.hideStatus();
        }
    }

    // Binds the item at the position to its holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppGridViewHolder) {
            ((AppGridViewHolder) holder).bind(getItem(position));
        } else if (holder instanceof AppListViewHolder) {
            ((AppListViewHolder) holder).bind(getItem(position));
        }
    }

    public void addSorted(AppItem item) {
        boolean empty = items.isEmpty();
        // binarySearch needs items already sorted by AppItem's natural order. A negative result
        // encodes the insertion point as -(point)-1, so -3 becomes index 2. An equal item already
        // present gives a non-negative result and is not added again.
        int index = Collections.binarySearch(items, item);
        if (index < 0) {
            items.add(-index - 1, item);
            notifyItemInserted(-index - 1);
        }
        if (empty) {
            fragment.emptyView.hideStatus();
        }
    }

    /**
     * The order matters: removing first keeps insertMissing's indexes in range, and reorder runs
     * last to fix the positions of items that were kept.
     */
    public void syncItems(List newItems) {
        removeAbsent(newItems);
        insertMissing(newItems);
        reorder(newItems);
    }

    // Item id is the position
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing and then re-adding at toPosition matches the move that notifyItemMoved reports,
        // so the data and the animation agree.
        final AppItem item = (AppItem) items.remove(fromPosition);

        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public ArrayList<AppItem> getItems() {
        // Returns the live list; changes made through it bypass the change notifications.
        return items;
    }

    public AppItem removeItem(int position) {
        final AppItem item = (AppItem) items.remove(position);
        notifyItemRemoved(position);
        // Only the removal that empties the list turns the empty view on, with the empty-apps
        // message and image set just before it is shown.
        if (items.isEmpty()) {
            fragment.emptyView.setMessage(fragment.getString(R.string.apps_empty));
            fragment.emptyView.setImage(R.drawable.ic_ui_task_empty);
            fragment.emptyView.showStatus();
        }
        return item;
    }

    public AppItem getItem(int position) {
        return (AppItem) items.get(position);
    }
}
