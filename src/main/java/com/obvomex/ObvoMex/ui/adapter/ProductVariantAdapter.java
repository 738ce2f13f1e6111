/*
 * Lists product variant types, each row showing the type's title above a horizontal nested
 * RecyclerView of that type's values. Every bind builds a fresh VariantAdapter for the row and
 * passes it the same OnProductVariantSelected listener, so a selection in any row reports to one
 * place. The list of types is kept as given and indexed directly by position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.listeners.OnProductVariantSelected;

import java.util.List;

public class ProductVariantAdapter extends RecyclerView.Adapter<ProductVariantAdapter.MyViewHolder> {

    private List<VariantTypes> arlModel;
    public Context mContext;
    private OnProductVariantSelected onItemSelectedListener;

    public ProductVariantAdapter(OnProductVariantSelected onItemSelectedListener, Context context, List<VariantTypes> models) {
        mContext = context;
        arlModel = models;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_product_variant, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        VariantTypes model = arlModel.get(position);

        // A null or empty title is set to blank, so a recycled row does not keep the previous
        // type's title.
        if (!TextUtils.isEmpty(model.title)) {
            holder.tvTitle.setText(model.title);
        } else {
            holder.tvTitle.setText("");
        }


        // When a type has no values, the nested adapter is cleared, so a recycled row does not
        // show the values of the type it held before.
        if (model.variant_type_values != null && model.variant_type_values.size() > 0) {
            VariantAdapter adapter = new VariantAdapter(onItemSelectedListener, mContext, arlModel.get(position).variant_type_values);
            holder.rvVType.setAdapter(adapter);
        } else {
            holder.rvVType.setAdapter(null);
        }

    }


    @Override
    public int getItemCount() {
        return arlModel.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvVType;
        private TextView tvTitle;

        /**
         * The horizontal layout manager is attached once per holder and reused across binds.
         * Nested scrolling is turned off, so the inner list does not join the parent's nested
         * scrolling.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            rvVType = (RecyclerView) itemView.findViewById(R.id.rvVType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            rvVType.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            rvVType.setNestedScrollingEnabled(false);

        }
    }
}
