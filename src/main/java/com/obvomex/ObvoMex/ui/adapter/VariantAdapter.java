package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.listeners.OnProductVariantSelected;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * The values of one variant type of a product (its sizes, its colours...), in a row. Picking one
 * marks it selected and the type's other values not, and tells the listener its id.
 */
public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.ValueViewHolder> {

    private final OnProductVariantSelected onItemSelectedListener;
    private final Context context;
    private final List<VariantTypes.VariantTypeValue> values;

    public VariantAdapter(OnProductVariantSelected onItemSelectedListener, Context context, List<VariantTypes.VariantTypeValue> values) {
        this.onItemSelectedListener = onItemSelectedListener;
        this.context = context;
        this.values = values;
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(context, 36));
        int margin = AppUtils.dpToPx(context, 4);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setMinWidth(AppUtils.dpToPx(context, 48));
        int padding = AppUtils.dpToPx(context, 12);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        return new ValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ValueViewHolder holder, int position) {
        VariantTypes.VariantTypeValue value = values.get(position);
        int primary = AppUtils.getObvomexPrimaryColorCms(context);
        holder.valueView.setText(value.getValue());
        holder.valueView.setTextColor(value.isSelected ? Color.WHITE : primary);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(context, 4));
        background.setStroke(AppUtils.dpToPx(context, 1), primary);
        background.setColor(value.isSelected ? primary : Color.TRANSPARENT);
        holder.valueView.setBackground(background);
        holder.valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                for (int i = 0; i < values.size(); i++) {
                    values.get(i).setSelected(i == position);
                }
                notifyDataSetChanged();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelect(values.get(position)._id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    static class ValueViewHolder extends RecyclerView.ViewHolder {
        final TextView valueView;

        ValueViewHolder(TextView view) {
            super(view);
            valueView = view;
        }
    }
}
