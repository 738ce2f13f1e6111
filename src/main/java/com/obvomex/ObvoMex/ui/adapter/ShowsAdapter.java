/*
 * Binds feed items to show cards in a RecyclerView. Each card has a thumbnail with a loader, an
 * optional "new" banner, a friends-viewed count, and a title whose first letter is upper-cased,
 * all tinted by an optional MovieThemeInfo. With type 2, each row also gets a lock badge that
 * setSubscriberInfo builds from the item's access levels, unlock type and coin or point cost.
 * Tapping the badge passes the collected cards to a bottom sheet. The list starts empty and is
 * replaced by notify_items or grown by addAll, and row clicks report the adapter position and the
 * item to the listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.widget.FriendsWhoViewedLL;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowsAdapter extends RecyclerView.Adapter<ShowsAdapter.ViewHolder> {
    OnClickListItemListener listener;
    private ArrayList<NewsFeedItem> moviesItems;
    private Context context;
    private MovieThemeInfo movieThemeInfo;
    private NewsFeedPagination pagination;
    /**
     * Row mode. Only the value 2 turns on the lock badge in onBindViewHolder.
     */
    private int type;

    public ShowsAdapter(int type, Context context, OnClickListItemListener listener) {
        this.context = context;
        this.listener = listener;
        // Starts empty, so getItemCount returns 0 until notify_items or addAll supplies data.
        moviesItems = new ArrayList<>();
        this.type = type;

    }

    /**
     * Takes the caller's list by reference and redraws all rows. A null list makes getItemCount
     * throw.
     */
    public void notify_items(ArrayList<NewsFeedItem> moviesItems) {
        this.moviesItems = moviesItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_shows, parent, false);
        return new ViewHolder(v);
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public NewsFeedPagination getPagination() {
        return this.pagination;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {

            final NewsFeedItem item = moviesItems.get(position);

            if (item != null) {
                // A null anywhere in the content, images and thumbnail chain throws here. The
                // outer catch then skips every remaining step for this row, including the banner,
                // count and title.
                ImageHelper.displayMovieImage(item.getContent().getImages().getThumbnail().getOriginalUrl(), holder.imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        holder.imageView.setImageResource(android.R.color.transparent);
                        AppUtils.changeIndeterminateProgressColor(context, holder.loaderview);

                        holder.loaderview.setVisibility(View.VISIBLE);
                        // Brought to the front so the spinner draws above the image.
                        holder.loaderview.bringToFront();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        holder.loaderview.setVisibility(View.GONE);
                        if (loadedImage == null) {
                            return;
                        }
                        holder.imageView.setImageBitmap(loadedImage);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        holder.loaderview.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        holder.loaderview.setVisibility(View.GONE);
                    }
                });
                if (item.getContent().is_new_banner_enabled()) {
                    ImageHelper.displayMovieImage(item.getContent().getNew_banner_image(), holder.newImageView, new SimpleImageLoadingListener());
                }


                // Banner visibility is set on both branches, so a recycled row does not keep the
                // previous item's banner.
                if (item.getContent().is_new_banner_enabled()) {
                    ImageHelper.displayMovieImage(item.getContent().getNew_banner_image(), holder.newImageView, new SimpleImageLoadingListener());
                    if (item.getContent().is_new_banner_enabled())
                        holder.newImageView.setVisibility(View.VISIBLE);
                    else holder.newImageView.setVisibility(View.GONE);
                } else {
                    holder.newImageView.setVisibility(View.GONE);
                }

                // Kept in its own catch so a widget failure does not stop the count and title from
                // being set.
                try {
                    holder.layoutWhoView.checkifFriendsWhoViewdEnabled(item.getFriend_view_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.tvCount.setText(String.valueOf(item.getFriend_view_count()));

                try {
                    // Upper-cases only the first character, so "lost" becomes "Lost". An empty
                    // title makes substring(0, 1) throw, which is logged and leaves the row's
                    // previous text.
                    String title = item.getDisplayTitle(context);
                    holder.textView.setText(title.substring(0, 1).toUpperCase() + title.substring(1, title.length()));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (movieThemeInfo != null) {

                    setTextViewColor(holder.tvCount, movieThemeInfo.getNumber_of_views_color());
                    setTextViewColor(holder.textView, movieThemeInfo.getTitle_color());

                    // The icon tint uses the same color as the count. An invalid color string
                    // throws into the outer catch.
                    holder.viewUserIcon.setColorFilter(Color.parseColor(movieThemeInfo.getNumber_of_views_color()));

                    // With the gradient off, the title background is removed and the count shadow
                    // is hidden.
                    if (!movieThemeInfo.is_gradient_visible()) {
                        holder.textView.setBackground(null);
                        holder.ivCountShadow.setVisibility(View.GONE);
                    }
                }
            }

            // This also runs when item is null. setSubscriberInfo then throws on item.getAccess(),
            // and the catch below hides the lock badge.
            if (type == 2)
                setSubscriberInfo(item, holder, position);
        } catch (Exception e) {
            e.printStackTrace();
            // On any binding failure in type 2, the badge is hidden so a recycled row does not
            // show a stale lock.
            if (type == 2 && holder.locked_layout != null)
                holder.locked_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, and the exception
     * propagates to the caller's catch.
     */
    private void setTextViewColor(TextView tvTitle, String mTitle_color) {
        tvTitle.setTextColor(Color.parseColor(mTitle_color));
    }


    @Override
    public int getItemCount() {
        return moviesItems.size();
    }

    /**
     * Appends without notifying. data must be non-null, because ArrayList.addAll throws on null.
     */
    public void addAll(List<NewsFeedItem> data) {
        moviesItems.addAll(data);
    }

    public void setThemeInfo(MovieThemeInfo themeInfo) {
        this.movieThemeInfo = themeInfo;
    }

    public interface OnClickListItemListener {
        void onClickItem(View view, int position, NewsFeedItem item);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<NewsFeedItem> getAllItems() {
        return this.moviesItems;
    }


    /**
     * Builds the lock badge for one row by collecting cards in order: a VIP card when the levels
     * include "VIP", a text card for the user's access-level text, then a coin card if any branch
     * set a coin amount. For example, levels ["VIP"] with no access text, unlockType 1 and a
     * "reward" item with point cost 50 give [VIP card, coin card from formatRelativeNumber(50)].
     */
    public void setSubscriberInfo(final NewsFeedItem item, ViewHolder holder, int position) {

        final List<Object> lockedItems = new ArrayList<>();


        // Hidden first, so a recycled row, or an item without access info, shows no badge unless a
        // rule below turns it on.
        if (holder.locked_layout != null)
            holder.locked_layout.setVisibility(View.GONE);


        if (item.getAccess() != null) {
            // A null list throws at the size check below, so non-null is assumed.
            List<String> accessLevels = item.getAccess().getAccessLevels();
            // Built for every item with access info, but added to the list only if a coin amount
            // is set later.
            final LockedContentCard coinAccessCard = new LockedContentCard();
            coinAccessCard.setItemType(1);

            if (accessLevels.size() > 0) {
                if (holder.locked_layout != null)
                    holder.locked_layout.setVisibility(View.VISIBLE);

                LockedContentCard vipAccessCard = new LockedContentCard();
                vipAccessCard.setItemType(2);

                // The AppSession client must be non-null here. Its subscription controls may be
                // null, in which case the title falls back to plain "VIP".
                SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (subscriptionControls != null && accessLevels.contains("VIP")) {

                    // The icon depends on whether the item is locked for trial users. A blank URL
                    // leaves the card without an icon.
                    String iconUrl = subscriptionControls.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(iconUrl))
                        vipAccessCard.setVipIconUrl(iconUrl);

                    if (!StringUtils.isBlank(subscriptionControls.getSubscription_program_name()))
                        vipAccessCard.setTitle(subscriptionControls.getSubscription_program_name());
                    else {
                        if (accessLevels.contains("VIP"))
                            vipAccessCard.setTitle("VIP");
                    }
                } else {
                    if (accessLevels.contains("VIP"))
                        vipAccessCard.setTitle("VIP");
                }
                if (accessLevels.contains("VIP"))
                    lockedItems.add(vipAccessCard);


                // Added whenever the access info supplies text, independent of VIP, with the same
                // itemType 2 as the VIP card.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard subscriptionTextCard = new LockedContentCard();
                    subscriptionTextCard.setItemType(2);
                    subscriptionTextCard.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(subscriptionTextCard);
                }
            }

            int unlockType = item.getUnlockType();
            // This branch sets a coin amount only for live-chat or self-published content, only
            // when the local user's verified flag is the string "true" in any case, and only for a
            // positive cost.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                    if (item.getAccess().getCoinAccessCost() > 0) {
                        if (holder.locked_layout != null)
                            holder.locked_layout.setVisibility(View.VISIBLE);
                        if (AppSession.getInstance().getObvoMexClient() != null)
                            coinAccessCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                        final double coinCost = item.getAccess().getCoinAccessCost();
                        coinAccessCard.setCoinAmount(StringUtils.formatRelativeNumber(coinCost));
                    }
                }
            }

            // Unlock types 1 and 4 always set a coin amount, overwriting any set above. Reward
            // items are priced by point cost and others by coin access cost.
            if (unlockType == 1 || unlockType == 4) {
                if (holder.locked_layout != null)
                    holder.locked_layout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null)
                    coinAccessCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                coinAccessCard.setCoinAmount("reward".equals(item.getType())
                        ? StringUtils.formatRelativeNumber(item.getContent().getPointCost())
                        : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
            }

            // The coin card joins the list only when some branch set an amount. An empty or null
            // amount leaves it out.
            if (!TextUtils.isEmpty(coinAccessCard.getCoinAmount())) {
                lockedItems.add(coinAccessCard);
            }

            if (holder.locked_layout != null) {
                // The tag carries the same card list that the click handler passes to the bottom
                // sheet.
                holder.locked_layout.setTag(lockedItems);
                holder.locked_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lockedItems and item are captured per bind. Each bind with access info
                        // installs a new listener for the current item.
                        AppUtils.setContentLockedOnBottomSheet(context, lockedItems, item);
                    }
                });
            }

        }


    }

    /**
     * Looks up its child views once. locked_layout is null-checked at each use in this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FriendsWhoViewedLL layoutWhoView;
        ImageView imageView, viewUserIcon, newImageView, ivCountShadow;
        TextView textView, tvCount;
        ProgressBar loaderview;
        ImageView ivPlayBtnSingle;

        View locked_layout;


        public ViewHolder(View itemView) {
            super(itemView);
            layoutWhoView = (FriendsWhoViewedLL) itemView.findViewById(R.id.layout_who_view);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            newImageView = (ImageView) itemView.findViewById(R.id.newImageView);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            viewUserIcon = (ImageView) itemView.findViewById(R.id.viewUserIcon);
            ivCountShadow = (ImageView) itemView.findViewById(R.id.ivCountShadow);
            loaderview = (ProgressBar) itemView.findViewById(R.id.loaderview);
            newImageView = (ImageView) itemView.findViewById(R.id.newImageView);
            ivPlayBtnSingle = (ImageView) itemView.findViewById(R.id.btn_play);

            locked_layout = itemView.findViewById(R.id.locked_layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive while the position is NO_POSITION, such as during removal or a
            // pending data change, are dropped instead of indexing the list.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            listener.onClickItem(view, adapterPosition, moviesItems.get(adapterPosition));
        }
    }

}
