/*
 * Backs the video list of the advanced video player, drawing each NewsFeedItem as a row with a
 * title, a topic, a thumbnail and a lock indicator. The adapter tracks the index of the video now
 * playing. setCurrentVideoPosition stores that index and redraws, so the matching row gets the
 * highlight color and a primary-colored play icon, and hasNextVideo and hasPreviousVideo bound
 * navigation by it. The caller sets the colors through setters. The divider color is static and is
 * read only when a row holder is created, so it must be set before rows are inflated.
 * setSubscriberInfo builds LockedContentCard entries (VIP, level and coin cards) that explain why
 * an item is locked, and hands them to a bottom sheet when the lock is tapped.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedVideoPlayerAdapter extends BaseListAdapter<NewsFeedItem> {
    /**
     * Starts at 0, so until it is set the first row is treated as the current video.
     */
    private int currentVideoPosition;
    private Context mContext;

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Only held and returned for callers; nothing in this adapter reads it.
     */
    private NewsFeedPagination pagination;

    private int highlightingColor;
    private int avpColor;
    /**
     * Static so that the static VideoRowHolder can read it in its constructor. The value is shared
     * by every instance of this adapter, so the last value set applies to all of them.
     */
    private static int dividerColor;
    private final int padding;

    public AdvancedVideoPlayerAdapter(Context context) {
        super(context);
        mContext = context;
        // Top padding in pixels for every row after the first, read once from the dimension
        // resource.
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoRowHolder holder;
        // Row recycling: a newly inflated view stores its holder as a tag, and a recycled view
        // reuses that holder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_avp_video_list, null);
            holder = new VideoRowHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (VideoRowHolder) convertView.getTag();
        }


        // Only the first row has no top padding, so the list starts flush and later rows are
        // spaced apart.
        if (position == 0) {
            convertView.setPadding(0, 0, 0, 0);
        } else {
            convertView.setPadding(0, padding, 0, 0);
        }

        NewsFeedItem item = getItem(position);
        setTitleAndTopic(item, holder);

        setSubscriberInfo(item, holder, position);


        // The current row uses the highlight color and every other row uses the plain row color.
        // Both are 0 until the setters are called.
        holder.rowBg.setBackgroundColor(position == currentVideoPosition ? highlightingColor : avpColor);
        return convertView;
    }

    private void setTitleAndTopic(NewsFeedItem item, VideoRowHolder holder) {
        if (item != null && item.getContent() != null) {
            holder.tvTitle.setText(item.getContent().getTitle());
        }

        // Topic sources are tried in order: the theme name (plus the discussion image), then the
        // single-video fields, then the community name.
        if (item != null && item.getThemeInfo() != null) {
            holder.tvTopic.setText(item.getThemeInfo().getName());
            if (item.getAftyDiscussionImageUrl() != null) {
                ImageHelper.displayAvpDefaultImage(item.getAftyDiscussionImageUrl(), holder.ivLogo);
            }
        } else if (item != null && item.isSingleVideoItem()) {
            if (item.getSingleVideoTitle() != null) {
                holder.tvTitle.setText(item.getSingleVideoTitle());
            }
            if (item.getSingleVideoTopic() != null) {
                holder.tvTopic.setText(item.getSingleVideoTopic());
            }
            if (item.getSingleVideoThumb() != null) {
                // A bitmap already held in memory takes precedence over loading the thumbnail URL.
                holder.ivLogo.setImageBitmap(item.getSingleVideoThumb());
            } else {
                ImageHelper.displayAvpDefaultImage(item.getSingleVideoThumbUrl(), holder.ivLogo);
            }
        } else {
            // Also reached when item is null, in which case only the topic changes and the title
            // is left as it was.
            holder.tvTopic.setText(AppSession.getInstance().getCommunity().getName());
        }
    }

    public void setCurrentVideoPosition(int currentVideoPosition) {
        this.currentVideoPosition = currentVideoPosition;
        notifyDataSetChanged();
    }

    public int getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    public boolean hasNextVideo() {
        // With 5 items and current position 3, 4 > 3 gives true; at position 4 it gives false.
        return getCount() - 1 > currentVideoPosition;
    }

    public boolean hasPreviousVideo() {
        // True for any current position of 1 or more.
        return 0 <= currentVideoPosition - 1;
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightingColor = highlightedColor;
    }

    public void setRowColor(int avpColor) {
        this.avpColor = avpColor;

    }

    public void setListBgColor(View listView) {
        if (listView != null) {
            // Gives the list background the same color as its top row, which is highlighted only
            // while video 0 is current.
            listView.setBackgroundColor(currentVideoPosition == 0 ? highlightingColor : avpColor);
        }
    }

    public void setDividerColor(int dividerColor) {
        AdvancedVideoPlayerAdapter.dividerColor = dividerColor;
    }

    /**
     * Views shared by video rows: the play button and the lock overlay. Either field is null if
     * the inflated layout lacks that id.
     */
    public static class AvpViewHolder {

        View rootView;
        ImageView ivPlayBtnSingle;
        View locked_layout;

        public AvpViewHolder(View rootView) {
            this.rootView = rootView;
            ivPlayBtnSingle = rootView.findViewById(R.id.btn_play);
            locked_layout = rootView.findViewById(R.id.locked_layout);
        }
    }

    /**
     * Hides the lock overlay first, so a recycled row never keeps a stale lock. The overlay is
     * shown again if the item has access levels, if a verified user sees self-published or
     * live-chat content with a coin cost, or if the unlock type is 1 or 4. item must not be null.
     * Everything after the hide, including the play-button tint, runs only when item.getAccess()
     * is not null.
     */
    public void setSubscriberInfo(final NewsFeedItem item, AvpViewHolder holder, int position) {
        if (holder.locked_layout != null) {
            holder.locked_layout.setVisibility(View.GONE);
        }
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
        if (item.getAccess() != null) {
            List<String> lockedBy = item.getAccess().getAccessLevels();
            // An empty access-level list adds no VIP or level cards and leaves the overlay hidden
            // at this stage.
            if (lockedBy.size() > 0) {

                if (holder.locked_layout != null) {
                    holder.locked_layout.setVisibility(View.VISIBLE);
                }

                LockedContentCard card = new LockedContentCard();
                card.setItemType(2);   //Key for Item View Type Level
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient() != null ? AppSession.getInstance().getObvoMexClient().getSubscription_controls() : null;

                // The VIP card takes its icon from the subscription controls, chosen by whether
                // the item is locked for trial users. Its title is the program name, or "VIP" when
                // that name is blank or the controls are missing. The card is added only if "VIP"
                // is one of the levels.
                if ((subscriptionControlBean != null) && lockedBy.contains("VIP")) {
                    String videoIcon = subscriptionControlBean.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(videoIcon))
                        card.setVipIconUrl(videoIcon);

                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name()))
                        card.setTitle(subscriptionControlBean.getSubscription_program_name());
                    else if (lockedBy.contains("VIP")) {
                        card.setTitle("VIP");
                    }
                } else if (lockedBy.contains("VIP")) {
                    card.setTitle("VIP");
                }
                if (lockedBy.contains("VIP"))
                    lockedItems.add(card);

                // The user-access-level card is added whether or not "VIP" is present, so an item
                // can show two level cards.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard card1 = new LockedContentCard();
                    card1.setItemType(2);   //Key for Item View Type Level
                    card1.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(card1);
                }

            }

            // A single coin card, whose amount either branch below may set; when both apply, the
            // second branch overwrites the first.
            LockedContentCard card = new LockedContentCard();
            card.setItemType(1); //Key for Item View Type Coin/reward

            int unlockType = item.getUnlockType();
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                // The verified flag is a string, compared case-insensitively with "true".
                if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
                    if (item.getAccess().getCoinAccessCost() > 0) {//verified user and the content has a coin cost
                        if (holder.locked_layout != null) {
                            holder.locked_layout.setVisibility(View.VISIBLE);
                        }
                        if (AppSession.getInstance().getObvoMexClient() != null)
                            card.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                        card.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                    }
                }
            }


            if (unlockType == 1 || unlockType == 4) {   //show lock button and coin card
                if (holder.locked_layout != null) {
                    holder.locked_layout.setVisibility(View.VISIBLE);
                }

                if (AppSession.getInstance().getObvoMexClient() != null)
                    card.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());


                // Reward items show their point cost and all other items show the coin access
                // cost, both formatted by formatRelativeNumber.
                card.setCoinAmount("reward".equals(item.getType()) ? StringUtils.formatRelativeNumber(item.getContent().getPointCost()) : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));


            }

            // The coin card is added only if an amount was set. For example, unlock type 2 on
            // content that is neither self-published nor from live chat adds no coin card.
            if (!TextUtils.isEmpty(card.getCoinAmount())) {
                lockedItems.add(card);
            }

            if (holder.locked_layout != null) {
                // The card list is stored as the overlay's tag, and the click listener captures
                // the same list and item for the bottom sheet.
                holder.locked_layout.setTag(lockedItems);
                holder.locked_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.setContentLockedOnBottomSheet(mContext, lockedItems, item);
                    }
                });
            }

            if (holder.ivPlayBtnSingle != null) {
                int obvomexPrimaryColor = AppUtils.getObvomexPrimaryColorCms(mContext);
                // The current video's play icon is tinted with the CMS primary color, and every
                // other row's icon is tinted white.
                if (position == currentVideoPosition) {
                    holder.ivPlayBtnSingle.setColorFilter(obvomexPrimaryColor, PorterDuff.Mode.SRC_IN);
                } else {
                    holder.ivPlayBtnSingle.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
                holder.ivPlayBtnSingle.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Applies the static divider color once when the holder is created, so recycled rows keep the
     * color they were created with. rowDivider must exist in the layout, because it is used
     * without a null check.
     */
    private static class VideoRowHolder extends AvpViewHolder {

        private final TextView tvTitle;
        private final TextView tvTopic;
        private final View rowBg;
        private final View rowDivider;
        public final ImageView ivLogo;

        private VideoRowHolder(View rootView) {
            super(rootView);
            tvTitle = rootView.findViewById(R.id.meta_data_title);
            tvTopic = rootView.findViewById(R.id.meta_data_feed_topic);
            ivLogo = rootView.findViewById(R.id.meta_data_logo);

            rowBg = rootView.findViewById(R.id.row_root_layour);
            rowDivider = rootView.findViewById(R.id.divider);
            rowDivider.setBackgroundColor(dividerColor);
        }

    }

}
