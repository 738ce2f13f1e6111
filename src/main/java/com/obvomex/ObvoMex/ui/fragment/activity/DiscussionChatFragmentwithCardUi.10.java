package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat fragment that draws discussion messages with news-feed style cards. It fills the card
 * header, the lock badge and the like/comment footer.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Only the NEW_CARD value changes anything here: it lets populateUserInfo show or hide
     * tvDivisionView.
     */
    public CardLayout cardLayoutView;
    private DisplayImageOptions imageOptions;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private boolean doShowTimeStamp;
    private Activity mActivity;


    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Static, so one value is shared by every instance. A call to setFeedType on one fragment
     * changes what getFeedType returns on all of them.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * Fills the card header and the lock badge, without the square-avatar and division-view
     * handling of populateUserInfo. Unlock type 6 shows the badge here even when getAccess() is
     * null.
     */
    private void populateUserInfoAAP(final NewsFeedItem item, BaseViewHolder viewHolder, boolean isSetAvatar) {
        NewsFeedThemeInfo themeInfo = item.getThemeInfo();

        // With no theme on the item, the header falls back to the community icon and the client's
        // card header title.
        if (null != themeInfo) {
            if (isSetAvatar) {
                ImageHelper.displayAvatarImage(themeInfo
                        .getLogo_image(), viewHolder.ivUserPicture);
            }
            viewHolder.tvUserName.setText(themeInfo.getName());
        } else {
            if (isSetAvatar) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(),
                        viewHolder.ivUserPicture);
            }
            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String byline = AppUtils.getBylineText(themeInfo);

        if (!StringUtils.isBlank(byline)) {
            viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            viewHolder.tvUserSubHeaderText.setText(byline);
        } else {
            viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // The badge starts hidden, and only the branches below make it visible again.
        viewHolder.locked_layout.setVisibility(View.GONE);

        // Cards for the bottom sheet, in display order: the user access level text card (type 2)
        // comes first and the coin card (type 1) is added last. It is final because the click
        // listener captures it.
        final ArrayList<LockedContentCard> map = new ArrayList<>();
        // The badge is a third of the full display width, taken from the system resources and not
        // the window. For example, 1080 px gives 360 px, and integer division drops the remainder.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

        viewHolder.locked_layout.setLayoutParams(linp);

        // When the flag is false, tvTime's visibility is not touched here.
        if (doShowTimeStamp) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        // Coin-cost card. It goes into map only if a coin amount ends up non-empty.
        LockedContentCard data = new LockedContentCard();
        data.setItemType(1);
        SubscriptionControlBean subscription_controls;

        if (item.getUnlockType() == 6) {
            viewHolder.locked_layout.setVisibility(View.VISIBLE);

            if (item.getUnlockType() == 6
                    || item.getUnlockType() == 7) {


                BillingManager.Sku sku = item.getSku();
                if (sku != null) {
                    sku.getPrice();
                }

            }
        }


        if (item.getAccess() != null) {

            List<String> accessLevels = item.getAccess().getAccessLevels();

            LockedContentCard data2 = new LockedContentCard();
            data2.setItemType(2);

            if (accessLevels.size() > 0) {
            viewHolder.locked_layout.setVisibility(View.VISIBLE);

                LockedContentCard subs_data = new LockedContentCard();
                subs_data.setItemType(2);

                subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

                if (subscription_controls == null || !accessLevels.contains("VIP")) {
                    if (accessLevels.contains("VIP")) {
                        subs_data.setTitle("VIP");
                    }


                } else {

                    String smallVipIconUrl = subscription_controls.getSubscription_small_icon(item.getAccess().isLockedForTrialUser()
                    );

                    if (!StringUtils.isBlank(smallVipIconUrl)) {
                        subs_data.setVipIconUrl(smallVipIconUrl);
                    }

                    if (!StringUtils.isBlank(subscription_controls.getSubscription_program_name())) {
                    subs_data.setTitle(subscription_controls.getSubscription_program_name());
                    } else if (accessLevels.contains("VIP")) {
                        subs_data.setTitle("VIP");
                    }
                }

                // The user's access level text becomes its own type-2 card, but only when the item
                // lists at least one access level.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {

                    LockedContentCard accessLevelText = new LockedContentCard();
                    accessLevelText.setItemType(2);
                    accessLevelText.setTitle(item.getAccess().getUserAccessLevelText());
                    map.add(accessLevelText);
                }
            }

            final int unlockType = item.getUnlockType();
            // The coin price of the item's own live-chat or self-published content shows only for
            // a verified local user and a cost above zero. The blank check comes first because
            // isVerified is a string compared case-insensitively against "true".
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
                    if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0) {
                        viewHolder.locked_layout.setVisibility(View.VISIBLE);
                        if (AppSession.getInstance().getObvoMexClient() != null)
                            data.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                        data.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                    }
                }
            }

            // These unlock types always show the badge. For 6 and 7 the cost stays an empty
            // string. That replaces any coin amount set just above, so no coin card is added for
            // them.
            if (unlockType == 1 || unlockType == 4 ||
                    unlockType == 6 ||
                    unlockType == 7) {


                viewHolder.locked_layout.setVisibility(View.VISIBLE);

                if (AppSession.getInstance().getObvoMexClient() != null)
                    data.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                String cost = "";

                if (unlockType == 6
                        || unlockType == 7) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                    item.getSku();

                } else {
                    // Reward items are priced in points from the content; all other types use the
                    // coin cost from access.
                    if ("reward".equals(item.getType())) {
                        cost = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        cost = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                }
                data.setCoinAmount(cost);
            }
        }

        // With no amount the coin card is skipped, and map may be empty or hold only the access
        // level card.
        if (!TextUtils.isEmpty(data.getCoinAmount())) {
            map.add(data);
        }
        // The tag holds the same list object the click listener uses.
        viewHolder.locked_layout.setTag(map);
        viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setContentLockedOnBottomSheet(mActivity, map, item);
            }
        });
        // Group tags are only touched while groups are active. Otherwise tagView keeps whatever
        // state it had.
        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, item);
        }

    }

    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> map, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetDialogFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", map);
        bundle.putBundle("bundle_extras_key", item.toBundle());
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.show(((BaseActivity)mActivity).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    /**
     * Fills the card header and lock badge for the current card layout. The item's theme wins,
     * then the main feed theme, then the community icon and client header title.
     */
    private void populateUserInfo(final NewsFeedItem item, BaseViewHolder viewHolder, boolean isSetAvatar) {

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        if (themeInfo == null) {
            themeInfo = mainFeedAsNewsFeedThemeInfo;
        }

        ImageView logoIv;
        logoIv = viewHolder.ivUserPicture;

        // The square shape uses the square ImageView and hides the round one, and the opposite for
        // other shapes. The avatar is loaded into whichever view stays visible.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            logoIv.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            logoIv = viewHolder.ivUserPictureSquare;
        } else {
            logoIv.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);

            logoIv = viewHolder.ivUserPicture;

        }

        if (null != themeInfo) {
            if (isSetAvatar) {
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), logoIv, imageOptions);
            }
            viewHolder.tvUserName.setText(themeInfo.getName());
        } else {
            if (isSetAvatar) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(),
                        logoIv, imageOptions);
            }
            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String byline = AppUtils.getBylineText(themeInfo);

        if (!StringUtils.isBlank(byline)) {
            viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            viewHolder.tvUserSubHeaderText.setText(byline);
        } else {
            viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        // Runs after the theme-based fill, so anything it writes to these views replaces the
        // values set above.
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(item, viewHolder.tvUserSubHeaderText,
                viewHolder.tvUserName, logoIv, imageOptions);

        // The badge starts hidden, and only the branches below make it visible again.
        viewHolder.locked_layout.setVisibility(View.GONE);

        // Cards for the bottom sheet: the access level text card first, the coin card last. It is
        // final because the click listener captures it.
        final ArrayList<LockedContentCard> map = new ArrayList<>();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // A third of the full display width, e.g. 1080 px gives 360 px.
        LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

        viewHolder.locked_layout.setLayoutParams(linp);

        if (doShowTimeStamp) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), getContext(), false));
        }

        LockedContentCard data = new LockedContentCard();
        data.setItemType(1);
        SubscriptionControlBean subscription_controls;

        // In this layout type 6 keeps the badge hidden at this point. It becomes visible only
        // through the unlock-type branch below, which needs getAccess() to be non-null.
        if (item.getUnlockType() == 6) {
            viewHolder.locked_layout.setVisibility(View.GONE);

            if (item.getUnlockType() == 6
                    || item.getUnlockType() == 7) {


                BillingManager.Sku sku = item.getSku();
                if (sku != null) {
                    sku.getPrice();
                }

            }
        }

        if (item.getAccess() != null) {

            List<String> accessLevels = item.getAccess().getAccessLevels();

            LockedContentCard data2 = new LockedContentCard();
            data2.setItemType(2);

            if (accessLevels.size() > 0) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);


                LockedContentCard subs_data = new LockedContentCard();
                subs_data.setItemType(2);

                subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

                if (subscription_controls == null || !accessLevels.contains("VIP")) {
                    if (accessLevels.contains("VIP")) {
                        subs_data.setTitle("VIP");
                    }


                } else {
                    String smallVipIconUrl = subscription_controls
                            .getSubscription_small_icon(item.getAccess().isLockedForTrialUser());

                    if (!StringUtils.isBlank(smallVipIconUrl)) {
                        subs_data.setVipIconUrl(smallVipIconUrl);
                    }

                    if (!StringUtils.isBlank(subscription_controls.getSubscription_program_name())) {
                        subs_data.setTitle(subscription_controls.getSubscription_program_name());
                    } else if (accessLevels.contains("VIP")) {
                        subs_data.setTitle("VIP");
                    }
                }

                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {

                    LockedContentCard accessLevelText = new LockedContentCard();
                    accessLevelText.setItemType(2);
                    accessLevelText.setTitle(item.getAccess().getUserAccessLevelText());
                    map.add(accessLevelText);
                }
            }

            final int unlockType = item.getUnlockType();
            // the division view is hidden unless the coin cost card of a verified user's own post is shown
            boolean isCoinCostShown = false;
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified())) {
                    // The blank check guards equalsIgnoreCase on the isVerified string. The coin
                    // price of the item's own content shows only for a verified local user and a
                    // cost above zero.
                    if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0) {
                        viewHolder.locked_layout.setVisibility(View.VISIBLE);
                        if (AppSession.getInstance().getObvoMexClient() != null)
                            data.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                        data.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                        if (cardLayoutView == CardLayout.NEW_CARD && viewHolder.tvDivisionView != null) {
                            viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                        }
                        isCoinCostShown = true;
                    }
                }
            }
            if (!isCoinCostShown) {
                if (cardLayoutView == CardLayout.NEW_CARD && viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }


            // This branch decides the division view last. It is visible for unlock types 1, 4, 6
            // and 7 and hidden for all others, even when the coin cost was shown above.
            if (unlockType == 1 || unlockType == 4 ||
                    unlockType == 6 ||
                    unlockType == 7) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);

                if (AppSession.getInstance().getObvoMexClient() != null)
                    data.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());

                // For types 6 and 7 this empty cost replaces any amount set above, so the coin
                // card is not added.
                String cost = "";

                if (unlockType == 6
                        || unlockType == 7) {
                    item.getSku();

                } else {
                    // Reward items are priced in points from the content; others use the coin cost
                    // from access.
                    if ("reward".equals(item.getType())) {
                        cost = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        cost = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                }

                data.setCoinAmount(cost);
                if (cardLayoutView == CardLayout.NEW_CARD && viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                }
            } else {
                if (cardLayoutView == CardLayout.NEW_CARD && viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }

        }




        // With no amount the coin card is skipped.
        if (!TextUtils.isEmpty(data.getCoinAmount())) {
            map.add(data);
        }
        viewHolder.locked_layout.setTag(map);

        viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setContentLockedOnBottomSheet(mActivity, map, item);
            }
        });

        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, item);
        }

    }

    /**
     * A null or empty group list hides the tag view. Otherwise the tags are added to it.
     */
    private void setGroupTags(TagView tv, NewsFeedItem item) {
        ArrayList<GroupItem> lst = item.getForum_groups();
        if (lst == null) {
            tv.setVisibility(View.GONE);
            return;
        }
        if (lst.size() == 0) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setVisibility(View.VISIBLE);
        tv.addTags(lst);


    }

    public NewsFeedAdapter.FeedType getFeedType() {
        return feedType;
    }

    /**
     * Ignored while the card layout is NEW_CARD. Otherwise it changes the shared static value for
     * every instance.
     */
    public void setFeedType(NewsFeedAdapter.FeedType feedType) {

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            return;
        }

        DiscussionChatFragmentwithCardUi.feedType = feedType;

    }



    /**
     * The new card layout is handed off whole. The old layout sets counts, the action listener and
     * icon colours here.
     */
    private void populateDiscussionDetails(NewsFeedItem item, BaseViewHolder viewHolder, final View convertView) {

        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item, viewHolder, convertView);
        } else {
            AppUtils.changeLikeCommentShareOnCondition(viewHolder.ivLike, viewHolder.ivComment, viewHolder.ivCardActionMenu);
            // Stays 0 when there are no comments, so the likes text below leaves out the comment
            // part.
            int commentNum = 0;
            if (item.getTotalComments() == 0) {
                viewHolder.tvComment.setVisibility(View.GONE);
            } else {
                commentNum = item.getTotalComments();
                viewHolder.tvComment.setVisibility(View.VISIBLE);

                viewHolder.tvComment.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(com.obvomex.ObvoMex.R.plurals.comments, commentNum,
                                StringUtils.formatRelativeNumber(commentNum))));
            }

            // Likes and comments share tvComment. For example, 3 likes and 2 comments give the
            // likes plural, a space, then the comments plural. With both counts at 0, tvComment
            // stays hidden.
            if (item.getLikes_count() > 0) {

                int likesNum = item.getLikes_count();
                viewHolder.tvComment.setVisibility(View.VISIBLE);

                if (commentNum > 0)
                    viewHolder.tvComment.setText(Html
                            .fromHtml(mActivity.getResources().getQuantityString(com.obvomex.ObvoMex.R.plurals.likes, likesNum, StringUtils.formatRelativeNumber(likesNum)) + " " +
                                    mActivity.getResources().getQuantityString(com.obvomex.ObvoMex.R.plurals.comments,
                                            commentNum, StringUtils.formatRelativeNumber(commentNum))));
                else
                    viewHolder.tvComment.setText(Html
                            .fromHtml(mActivity.getResources().getQuantityString(com.obvomex.ObvoMex.R.plurals.likes,
                                    likesNum, StringUtils.formatRelativeNumber(likesNum))));
            }



            // One listener serves the action menu and, for items not yet liked, the like icon.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.ivCardActionMenu.setOnClickListener(onClickListener);

            // The theme falls back to the main feed theme, the same as in the header.
            NewsFeedThemeInfo themeInfo = item.getThemeInfo();
            if (themeInfo == null)
                themeInfo = mainFeedAsNewsFeedThemeInfo;

                // Color.parseColor throws IllegalArgumentException on a malformed colour string.
                // The catch logs it and leaves every filter not yet applied unchanged.
                try {
                    // With no theme or no button colour, the icons use the default text colour. A
                    // liked item's like icon takes the CMS primary colour instead.
                    if (themeInfo == null || TextUtils.isEmpty(themeInfo.getCard_abutton_color())) {
                        viewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(
                                getContext(), com.obvomex.ObvoMex.R.color.default_text_color));
                        viewHolder.ivComment.setColorFilter(ContextCompat.getColor(
                                getContext(), com.obvomex.ObvoMex.R.color.default_text_color));
                        // A like listener is attached only for items the main user has not liked.
                        if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                            viewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));

                        } else {
                            viewHolder.ivLike.setColorFilter(ContextCompat.getColor(
                                    getContext(), com.obvomex.ObvoMex.R.color.default_text_color));
                            viewHolder.ivLike.setOnClickListener(onClickListener);
                        }

                    } else {

                        if (!TextUtils.isEmpty(themeInfo.getFooter_text_color())) {
                            viewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                            viewHolder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                        }

                        // Applied after the sub-text colour, so a liked item's icon ends in the
                        // button colour.
                        if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                            viewHolder.ivLike.setColorFilter(Color.parseColor(themeInfo.getCard_abutton_color()));
                        } else {
                            viewHolder.ivLike.setOnClickListener(onClickListener);
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
        }


    }

}
