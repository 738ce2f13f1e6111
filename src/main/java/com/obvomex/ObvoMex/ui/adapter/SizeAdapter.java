package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The shirt sizes a subscription's merchandise comes in, in a row; one is picked at a time, in
 * the community colour.
 */
public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeViewHolder> {

    private static final String[] SIZES = {"XS", "S", "M", "L", "XL", "XXL"};

    private final Context context;
    /**
     * The picked size's position; -1 for none.
     */
    public int selected = -1;

    public SizeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The picked size, or null when none is picked.
     */
    public String getSelectedSize() {
        return selected >= 0 && selected < SIZES.length ? SIZES[selected] : null;
    }

    /**
     * Lays the sizes out in a row when the list has no layout manager of its own.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int side = AppUtils.dpToPx(context, 44);
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setGravity(Gravity.CENTER);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SizeViewHolder holder, int position) {
        int primary = AppUtils.getObvomexPrimaryColorCms(context);
        boolean picked = position == selected;
        holder.sizeView.setText(SIZES[position]);
        holder.sizeView.setTextColor(picked ? Color.WHITE : primary);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setStroke(AppUtils.dpToPx(context, 1), primary);
        background.setColor(picked ? primary : Color.TRANSPARENT);
        holder.sizeView.setBackground(background);
        holder.sizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position != selected) {
                    selected = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return SIZES.length;
    }

    static class SizeViewHolder extends RecyclerView.ViewHolder {
        final TextView sizeView;

        SizeViewHolder(TextView view) {
            super(view);
            sizeView = view;
        }
    }
}
