/*
 * Shows a list of LockedContentCard entries in a RecyclerView. Each card is drawn with one of
 * three row layouts, chosen by its item type: 1 is a coin cost, 2 is a user level, and any other
 * value is an access-level package row. getItemViewType maps the card type to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the title and
 * icon for that type. Tapping a package title first notifies the optional OnBottomSheetClick
 * listener. It then opens the subscription packages screen or the VIP popup dialog, depending on
 * the card's platform flags.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.listeners.OnBottomSheetClick;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;

public class AccessLevelAdapter extends RecyclerView.Adapter<AccessLevelAdapter.ItemRowViewHolder> {

    private Activity activity;
    private ArrayList<LockedContentCard> items;
    private OnBottomSheetClick bottomSheetClick = null;
    /**
     * View type for package rows, and also the fallback for any item type other than 1 or 2.
     */
    private static final int KEY_VIP_ACCESS_LEVEL = 0;
    private static final String LEVEL = " Level";
    private static final String PACKAGE = " Package";

    public AccessLevelAdapter(OnBottomSheetClick bottomSheetClick, Activity activity, ArrayList<LockedContentCard> items) {
        this.activity = activity;
        this.items = items;
        this.bottomSheetClick = bottomSheetClick;
    }

    @Override
    public int getItemViewType(int position) {

        // Item types other than 1 and 2, such as 0 or 5, keep this default, so an unrecognised
        // type is drawn as a package row.
        int itemViewType = KEY_VIP_ACCESS_LEVEL;
        switch (items.get(position).getItemType()) {
            case 1:
                itemViewType = 1;
                break;

            case 2:
                itemViewType = 2;
                break;
        }
        return itemViewType;
    }

    @Override
    public ItemRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case 1:
                return new ItemRowViewHolder(activity.getLayoutInflater().inflate(R.layout.item_locked_by_coin, parent, false));

            case 2:
                return new ItemRowViewHolder(activity.getLayoutInflater().inflate(R.layout.item_locked_by_user_level, parent, false));

            case 0:
                return new ItemRowViewHolder(activity.getLayoutInflater().inflate(R.layout.item_access_level, parent, false));

        }
        // getItemViewType only returns 0, 1 or 2, so this line is not reached for those values; it
        // lets the method always return a holder.
        return new ItemRowViewHolder(activity.getLayoutInflater().inflate(R.layout.item_access_level, parent, false));
    }


    @Override
    public void onBindViewHolder(ItemRowViewHolder holder, final int position) {
        // Any exception thrown while binding is only printed, and the row keeps whatever was bound
        // before the failure.
        try {

            final LockedContentCard item = items.get(position);
            switch (getItemViewType(position)) {

                case 1:         //coin layout
                    ImageHelper.displayDefaultImage(item.getCoinIconUrl(), holder.coinImg);


                    // When the client's coin name is known, the title joins amount and name with a
                    // space: amount "50" and name "Gems" give "50 Gems". Otherwise the title shows
                    // the amount alone.
                    if (!TextUtils.isEmpty(item.getCoinAmount())) {
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            holder.tv_title.setText(item.getCoinAmount() + " " + AppSession.getInstance().getObvoMexClient().getCoins_name());
                        } else {
                            holder.tv_title.setText(item.getCoinAmount());
                        }
                    }

                    break;

                case KEY_VIP_ACCESS_LEVEL: //Access Level Layout
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        // The title is trimmed before the suffix is added, so " Gold " becomes
                        // "Gold Package".
                        holder.tv_title.setText(item.getTitle().trim() + PACKAGE);
                        holder.tv_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (bottomSheetClick != null) {
                                    bottomSheetClick.onClicked();
                                }

                                // The card is looked up again by the position captured at bind
                                // time, so the list must not change between binding and the tap.
                                // Cards that are neither for Android nor for all platforms go
                                // straight to the VIP popup. Otherwise the packages screen opens,
                                // unless the card is hidden on Android.
                                if (!items.get(position).isAndroid() && !items.get(position).isIs_for_all()) {
                                    showBecomeVipPopUp();
                                } else {
                                    if (!items.get(position).isHide_on_android()) {
                                        //Show packages
                                        Intent intent = new Intent(activity, SubscriptionPackagesActivity.class);
                                        intent.putExtra("fromManageScreen", true);
                                        activity.startActivity(intent);
                                    } else {
                                        //Hidden on Android, show the VIP popup instead
                                        showBecomeVipPopUp();
                                    }
                                }
                            }
                        });
                    }
                    break;

                case 2: //Level Layout
                    ImageHelper.displayDefaultImage(item.getVipIconUrl(), holder.ivVipIcon);

                    if (!TextUtils.isEmpty(item.getTitle())) {
                        // For example, title "VIP" is shown as "VIP Level".
                        holder.tv_title.setText(item.getTitle().trim() + LEVEL);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up all three views in every layout; ids absent from a layout leave that field null.
     * Each bind branch touches only the views of its own layout.
     */
    class ItemRowViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        ImageView coinImg;
        ImageView ivVipIcon;

        ItemRowViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            coinImg = itemView.findViewById(R.id.coinImg);
            ivVipIcon = itemView.findViewById(R.id.ivVipIcon);
        }

    }

    /**
     * Opens a DialogActivity with a dimmed background and a close button. It hosts
     * NewVipPopupFragment when the new subscription flow is enabled, otherwise BecomeVIPFragment.
     */
    private void showBecomeVipPopUp() {
        new DialogActivity.Builder(activity)
                .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                .dimBackground(true)
                .enableCloseButton(true)
                .show();
    }
}
