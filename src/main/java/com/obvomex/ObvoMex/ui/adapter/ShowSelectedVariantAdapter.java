/*
 * Shows the selected variants as rows, each with a variant name and a variant title. One of two
 * row layouts is chosen once, by the type passed to the constructor. Every row in one adapter uses
 * that same layout, because onCreateViewHolder ignores viewType.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;

import java.util.List;

public class ShowSelectedVariantAdapter extends RecyclerView.Adapter<ShowSelectedVariantAdapter.MyViewHolder> {

    public static final int HORIZONTAL_ROW = 1;
    public static final int VERTICAL_ROW = 2;
    /**
     * The constructor overwrites this default of 1.
     */
    private int type = 1;
    public Context mContext;
    private List<VariantSelModel> arlModel;


    public ShowSelectedVariantAdapter(int type, Context mContext, List<VariantSelModel> arlModel) {
        this.mContext = mContext;
        this.arlModel = arlModel;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View rootView = null;


        // type must be HORIZONTAL_ROW or VERTICAL_ROW. Any other value leaves rootView null, and
        // building the holder then throws because RecyclerView.ViewHolder rejects a null itemView.
        switch (type) {
            case HORIZONTAL_ROW:
                rootView = layoutInflater.inflate(R.layout.row_show_variant, parent, false);
                break;
            case VERTICAL_ROW:
                rootView = layoutInflater.inflate(R.layout.row_show_variant_vertical, parent, false);
                break;
        }
        MyViewHolder holder = new MyViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The name goes to tvTitle and the title goes to tvType.
        VariantSelModel model = arlModel.get(position);
        // Empty or null names and titles clear the recycled text.
        if (!TextUtils.isEmpty(model.getVariantName())) {
            holder.tvTitle.setText(model.getVariantName());
        } else {
            holder.tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(model.getVariantTitle())) {
            holder.tvType.setText(model.getVariantTitle());
        } else {
            holder.tvType.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // arlModel must be non-null. It is held by reference, so outside changes appear after the
        // caller notifies the adapter.
        return arlModel.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

}
