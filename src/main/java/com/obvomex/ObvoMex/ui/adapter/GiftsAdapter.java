/*
 * Binds SwagContent gifts to rows showing the gift image, its price shortened by
 * StringUtils.formatRelativeNumber, and the client's coin icon. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

public class GiftsAdapter extends BaseListAdapter<SwagContent> {

    public GiftsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SwagContent gift = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_gift, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The coin icon is loaded only when a client is present; otherwise the coin view is left
        // as it was.
        if(AppSession.getInstance().getObvoMexClient()!=null)
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), holder.ivCoin);
        holder.tvCoinCost.setText(StringUtils.formatRelativeNumber(gift.getPrice()));
        // The gift image goes through the badge image loader rather than the default one.
        ImageHelper.displayBadgeImage(gift.getImgUrl(), holder.ivGiftIcon);
        return convertView;
    }

    /**
     * Holds the three child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView ivGiftIcon;
        TextView tvCoinCost;
        ImageView ivCoin;

        private ViewHolder(View v) {
            ivGiftIcon = (ImageView) v.findViewById(R.id.ivGiftIcon);
            tvCoinCost = (TextView) v.findViewById(R.id.tvCoinCost);
            ivCoin = (ImageView) v.findViewById(R.id.ivCoin);
        }
    }
}
