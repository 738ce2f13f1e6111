package com.obvomex.ObvoMex.picker.photo_editing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;

import java.util.List;

/**
 * The photo editor's list of filter previews; the chosen one is framed and reported to the
 * callback with its position.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    private final List<ThumbnailItem> dataSet;
    private final ThumbnailCallback thumbnailCallback;
    private int selectedPosition = 0;

    public ThumbnailsAdapter(List<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_editing_thumbnail_item, parent, false);
        return new ThumbnailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbnailsViewHolder holder, int position) {
        ThumbnailItem item = dataSet.get(position);
        holder.thumbnail.setImageBitmap(item.image);
        holder.label.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.dotted_border : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = clicked;
                notifyItemChanged(previous);
                notifyItemChanged(clicked);
                thumbnailCallback.onThumbnailClick(dataSet.get(clicked).filter, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView label;

        ThumbnailsViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.photo_editing_thumbnail);
            label = itemView.findViewById(R.id.photo_editing_thumbnail_label);
        }
    }
}
