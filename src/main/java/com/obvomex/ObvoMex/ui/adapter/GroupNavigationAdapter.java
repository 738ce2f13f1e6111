/*
 * Shows a checkable list of groups and keeps each tap in step with SharedPref. The caller hands
 * over the list with addAll. Each bind sets the check image from the item's local selection flag
 * and attaches a click handler for that row. A click flips the flag, persists it through
 * saveItemState, updates the running totalSelectedItems count and then rebinds every row. When
 * doAddAll is on, row 0 acts as a select-all row: tapping it sets every item, and other taps check
 * it only once every row is selected.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.List;

public class GroupNavigationAdapter extends RecyclerView.Adapter<GroupNavigationAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so clear() and the selection flags change the caller's list
     * too; null until addAll is called.
     */
    private List<GroupItem> items;
    private Context context;
    /**
     * Chooses which id is persisted: _id when true, cms_id otherwise.
     */
    private boolean isForumGroup;
    private OnGroupFilterSubItemClickListener mOnSubItemClickListener;
    private final SharedPref prefs;
    /**
     * Base of one (when doAddAll is on) plus one per selected row after row 0, so a full selection
     * equals getItemCount().
     */
    private int totalSelectedItems;
    // Base selection count: the leading "all" row counts as one when present
    public static int DEFAULT_TOTAL_COUNT;
    private boolean doAddAll = true;

    public GroupNavigationAdapter(Context context, SharedPref prefs, boolean isForumGroup, int totalSelectedItems, boolean doAddAll) {
        this.context = context;
        this.prefs = prefs;
        this.isForumGroup = isForumGroup;
        this.totalSelectedItems = totalSelectedItems;
        this.doAddAll = doAddAll;
        // The field is static, so the most recent constructor or setDoAddAll call decides it for
        // every instance.
        if (doAddAll) {
            DEFAULT_TOTAL_COUNT = 1;
        } else {
            DEFAULT_TOTAL_COUNT = 0;
        }
    }

    public void addAll(List<GroupItem> items) {
        // No rebind happens here; the caller must refresh the view after swapping the list.
        this.items = items;
    }

    @Override
    public GroupNavigationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.aap_navigation_item_first_row, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The tint is applied once when the holder is made, so rebinding never repeats it.
        AppUtils.changeImageViewTintColor(context, holder.ivCheckImage);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (items != null) {
            final GroupItem item = items.get(position);

            setCheck(holder, position);
            holder.tvGenreName.setText(item.getTitle());

            // The listener captures this position; it stays right because every click ends in
            // notifyDataSetChanged, which rebinds all rows.
            setOnClickListener(holder, item, position);
        }
    }

    private void setCheck(ViewHolder holder, final int position) {
        if (items.get(position).isLocallySelected()) {
            holder.ivCheckImage.setImageResource(R.drawable.check);
        } else {
            holder.ivCheckImage.setImageResource(R.drawable.uncheck);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void resetGroupFilter() {
        // Requires a non-null list. Flags are cleared only in memory: nothing is removed from
        // SharedPref and no rebind is triggered here.
        totalSelectedItems = doAddAll ? 1 : 0;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setLocallySelected(false);
        }
    }

    public void clear() {
        if (items != null)
            items.clear();
    }

    public void setDoAddAll(boolean doAddAll) {
        // totalSelectedItems is not recomputed here, so it may still hold the old base.
        this.doAddAll = doAddAll;
        if (doAddAll) {
            DEFAULT_TOTAL_COUNT = 1;
        } else {
            DEFAULT_TOTAL_COUNT = 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGenreName;
        ImageView ivCheckImage;
        View item_root;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGenreName = itemView.findViewById(R.id.tvGenreName);
            ivCheckImage = itemView.findViewById(R.id.ivCheckImage);
            item_root = itemView.findViewById(R.id.item_root);
        }
    }

    private void setOnClickListener(final ViewHolder holder, final GroupItem item, final int position) {
        holder.item_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setLocallySelected(!item.isLocallySelected());
                setCheck(holder, position);
                // Select-all row: its new state is copied to every item and persisted, and the
                // count jumps to getItemCount() or back to the base.
                if (position == 0 && doAddAll) {
                    final boolean isSelected = item.isLocallySelected();
                    totalSelectedItems = isSelected ? getItemCount() : (doAddAll ? 1 : 0);
                    for (int i = 0; i < items.size(); i++) {
                        final GroupItem mItem = items.get(i);
                        mItem.setLocallySelected(isSelected);
                        // Each call targets the clicked holder; the final notifyDataSetChanged is
                        // what redraws the other rows.
                        setCheck(holder, i);
                        saveItemState(mItem);
                    }
                } else {
                    saveItemState(item);
                    // Example with four rows and doAddAll: the count starts at 1, and selecting
                    // rows 1, 2 and 3 gives 2, 3 and 4. Since 4 equals getItemCount(), row 0 is
                    // checked. Unselecting row 2 then gives 3, and row 0 is unchecked.
                    totalSelectedItems = item.isLocallySelected() ? totalSelectedItems + 1 : totalSelectedItems - 1;
                    if (doAddAll && items.size() > 0) {
                        final boolean isAddAllSelected = totalSelectedItems == getItemCount();
                        items.get(0).setLocallySelected(isAddAllSelected);
                        saveItemState(items.get(0));
                    }
                }

                notifyDataSetChanged();
            }
        });
    }

    private void saveItemState(final GroupItem mItem) {
        if (mItem.isLocallySelected()) {
            // The id becomes a string by concatenation, and the same isForumGroup flag is passed
            // on to SharedPref.
            prefs.addGroup("" + (isForumGroup ? mItem.get_id() : mItem.getCms_id()), isForumGroup);
        } else {
            prefs.removeItemIfExist("" + (isForumGroup ? mItem.get_id() : mItem.getCms_id()), isForumGroup);
        }
    }

    public void setOnSubItemClickListener(OnGroupFilterSubItemClickListener mOnSubItemClickListener) {
        this.mOnSubItemClickListener = mOnSubItemClickListener;
    }

    /**
     * Forwards only when a listener is set; otherwise the click is dropped.
     */
    private final void redirectToSubItemClick(View view, GroupItem item, int groupPosition) {
        if (mOnSubItemClickListener != null) {
            mOnSubItemClickListener.onClick(view, item, groupPosition);
        }
    }

    public interface OnGroupFilterSubItemClickListener {
        void onClick(View view, GroupItem item, int groupPosition);
    }

    public int getTotalSelectedItems() {
        return totalSelectedItems;
    }

    /**
     * Should match the items' flags, because click handling only adds or subtracts one from this
     * value.
     */
    public void setTotalSelectedItems(int totalSelectedItems) {
        this.totalSelectedItems = totalSelectedItems;
    }
}
