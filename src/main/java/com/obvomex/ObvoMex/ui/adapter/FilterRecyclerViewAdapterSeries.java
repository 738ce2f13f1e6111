package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasons of a series in the series player's drawer. A tap picks a season; the player reads
 * the pick ({@link #isGenreSelected()}, {@link #selectedSeasonPosition}) when the drawer closes and
 * can take it back ({@link #previousSelectedPosition}). Locked seasons show a lock, with their price
 * when the store gave one.
 */
public class FilterRecyclerViewAdapterSeries extends RecyclerView.Adapter<FilterRecyclerViewAdapterSeries.ViewHolder> {

    /**
     * Whether several seasons can be picked at once; the series player picks one.
     */
    public boolean IS_MULTIPLE_SELECTION = false;
    /**
     * The picked season's position.
     */
    public int selectedSeasonPosition;
    /**
     * The position picked before the last tap.
     */
    public int previousSelectedPosition;

    private final Context context;
    private final List<GenreItem> items;
    private final List<GenreItem> selectedItems = new ArrayList<>();
    private boolean genreSelected;

    /**
     * @param selectedItems seasons already picked (multiple selection), or null
     * @param items         the seasons, in the order of the series' season list
     */
    public FilterRecyclerViewAdapterSeries(Context context, List<GenreItem> selectedItems, ArrayList<GenreItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<GenreItem>();
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_series_season_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GenreItem item = items.get(position);
        holder.name.setText(item.getName());
        boolean locked = item.getUnlockType() != 0 && !item.isPurchased();
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        String price = locked && item.getSku() != null ? item.getSku().getPrice() : null;
        holder.price.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        holder.price.setText(price);
        holder.check.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setActivated(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean isSelected(int position) {
        if (IS_MULTIPLE_SELECTION) {
            return selectedItems.contains(items.get(position));
        }
        return position == selectedSeasonPosition;
    }

    /**
     * Picks a season in code (no user pick is recorded).
     */
    public void setSelectedPosition(int position) {
        selectedSeasonPosition = position;
        genreSelected = false;
    }

    /**
     * Whether the user picked a season since the selection was last set in code.
     */
    public boolean isGenreSelected() {
        return genreSelected;
    }

    /**
     * The picked season, or null when there is none at that position.
     */
    public GenreItem getSelectedItem() {
        if (selectedSeasonPosition < 0 || selectedSeasonPosition >= items.size()) {
            return null;
        }
        return items.get(selectedSeasonPosition);
    }

    /**
     * The seasons (the live list).
     */
    public List<GenreItem> getAllItems() {
        return items;
    }

    /**
     * Redraws the list after its items or the selection changed.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    private void onItemPicked(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (IS_MULTIPLE_SELECTION) {
            GenreItem item = items.get(position);
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
        } else {
            if (position == selectedSeasonPosition) {
                return;
            }
            previousSelectedPosition = selectedSeasonPosition;
            selectedSeasonPosition = position;
        }
        genreSelected = true;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView price;
        final ImageView lock;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.season_filter_name);
            price = itemView.findViewById(R.id.season_filter_price);
            lock = itemView.findViewById(R.id.season_filter_lock);
            check = itemView.findViewById(R.id.season_filter_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemPicked(getAdapterPosition());
        }
    }
}
