package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;

/**
 * Rows of products to buy: the title, and the store's price when the SKU has one. The VIP popup (BecomeVIPFragment)
 * lists the store's subscriptions and its own rows (buy the item, spend coins, pay on the web), which carry a title
 * only; PurchaseCoinsFragment lists the coin packs. A tap on a row goes to the sub-item listener with the row's SKU.
 */
public class VIPSubscriptionSkuAdapter extends BaseListAdapter<BillingManager.Sku> {

    public VIPSubscriptionSkuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_vip_subscription_sku, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BillingManager.Sku sku = getItem(position);
        holder.tvTitle.setText(sku.getTitle());
        if (StringUtils.isBlank(sku.getPrice())) {
            holder.tvPrice.setVisibility(View.GONE);
        } else {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(sku.getPrice());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, sku, position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvPrice;

        ViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tvSkuTitle);
            tvPrice = (TextView) view.findViewById(R.id.tvSkuPrice);
            ThemeUtils.setviewBackgroundTheme(getContext(), tvTitle, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
            tvPrice.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }
}
