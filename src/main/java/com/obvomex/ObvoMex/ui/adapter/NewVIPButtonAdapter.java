/*
 * Renders each BillingManager.Sku held by the BaseListAdapter as a single themed button labelled
 * with the sku title. A tap passes the sku and its position to the inherited
 * redirectToSubItemClick. Any exception thrown there is logged instead of propagated, so a failing
 * handler does not crash the click.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class NewVIPButtonAdapter extends BaseListAdapter<BillingManager.Sku> {


    Context mContext;

    public NewVIPButtonAdapter(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BillingManager.Sku sku;
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_vip_popup_button, parent, false);
            holder = new NewVIPButtonAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewVIPButtonAdapter.ViewHolder) convertView.getTag();
        }

        sku = getItem(position);

        // The first button gets a top margin of 0 and every later one gets 8dp converted to
        // pixels. Position 0 therefore sits flush at the top, and position 1 sits dpToPx(8) below
        // it. Both branches set the margin, because a recycled view keeps the margin from its
        // previous position.
        if (position == 0) {

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.btnSkuSubscribe.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.btnSkuSubscribe.getLayoutParams();
            lp.setMargins(lp.leftMargin, AppUtils.dpToPx(mContext, 8), lp.rightMargin, lp.bottomMargin);

        }

        holder.btnSkuSubscribe.setText(sku.getTitle());

        // The listener is recreated on every bind, so it captures the current sku and position.
        holder.btnSkuSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    redirectToSubItemClick(v, sku, position);
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        });

        return convertView;
    }


    /**
     * The button background theme, using the primary color from AppUtils, is applied once when the
     * holder is created, not on every bind.
     */
    private class ViewHolder {
        TextView btnSkuSubscribe;

        public ViewHolder(View view) {
            btnSkuSubscribe = (TextView) view.findViewById(R.id.btnSkuSubscribe);
            ThemeUtils.setviewBackgroundTheme(getContext(), btnSkuSubscribe, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }
}
