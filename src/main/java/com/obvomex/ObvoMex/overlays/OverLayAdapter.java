package com.obvomex.ObvoMex.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.R;

import java.util.ArrayList;

/**
 * The overlay editor's list. Position 0 is "None"; list item i is shown at position i + 1. The
 * selected position is framed.
 */
public class OverLayAdapter extends RecyclerView.Adapter<OverLayAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onRecyclerViewItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<OverlayOrBgBean> items;
    private final OnItemClickListener listener;
    private int selectedItem = 0;

    public OverLayAdapter(Context context, ArrayList<OverlayOrBgBean> items, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void setSelectedItem(int position) {
        int previous = selectedItem;
        selectedItem = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.overlay_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageDrawable(null);
            holder.none.setVisibility(View.VISIBLE);
        } else {
            holder.none.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(items.get(position - 1).getThumbUrl(), holder.image,
                    DisplayOptions.getInstance().getThumbDisplayOptions());
        }
        holder.itemView.setSelected(position == selectedItem);
        holder.itemView.setBackgroundResource(position == selectedItem ? R.drawable.dotted_border : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onRecyclerViewItemClick(view, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size()) + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView none;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.overlay_item_image);
            none = itemView.findViewById(R.id.overlay_item_none);
        }
    }
}
