package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    /**
     * Static and shared by all instances. It is the second theme fallback after the item's own
     * theme.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    private Activity mActivity;
    private int  width;
    /**
     * Shared by every row. setSocialImage sets it just before starting a load, and the completion
     * callback reads it later to choose between the blurred-photo layout and the thumbnail layout.
     */
    private boolean isPhotourl=false;




    /**
     * setImage checks for this holder type to size the image to the row width.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle, cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;


        private VideoWithMetaDataViewHolder(View rootView) {
            super(rootView);

            cardTitle = rootView.findViewById(R.id.meta_data_title);
            cardTopic = rootView.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = rootView.findViewById(R.id.meta_data_logo);
            topRightLayout = rootView.findViewById(R.id.topRightLayout);

        }
    }


    /**
     * Binds the comment and like counts and the footer colours. A count of zero hides its counter
     * instead of showing "0".
     */
    private void populateDiscussionDetailsForNewCard(final NewsFeedItem item, final BaseViewHolder discussionViewHolder, View row) {
        discussionViewHolder.tvComment.setVisibility(View.GONE);
        int comments = item.getTotalComments();

        if (comments == 0) {
            if (discussionViewHolder.tvCommentCount != null)
                discussionViewHolder.tvCommentCount.setVisibility(View.GONE);
        } else {
            if (discussionViewHolder.tvCommentCount != null) {
                discussionViewHolder.tvCommentCount.setVisibility(View.VISIBLE);
                discussionViewHolder.tvCommentCount.setText(StringUtils.formatRelativeNumber(comments));
            }
        }
        int likes = item.getLikes_count();
        if (likes > 0) {
            if (discussionViewHolder.tvLikeCount != null) {
                discussionViewHolder.tvLikeCount.setVisibility(View.VISIBLE);
                discussionViewHolder.tvLikeCount.setText(StringUtils.formatRelativeNumber(likes));

            }
        } else {
            if (discussionViewHolder.tvLikeCount != null) {
                discussionViewHolder.tvLikeCount.setVisibility(View.GONE);

            }
        }
        AppUtils.changeLikeCommentShareOnCondition(discussionViewHolder.ivLike, discussionViewHolder.ivComment,
                discussionViewHolder.ivCardActionMenu);
        final View.OnClickListener onFeedItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, row, discussionViewHolder);
            }
        };

        discussionViewHolder.ivCardActionMenu.setOnClickListener(onFeedItemClickListener);

        // The theme comes from the item's own theme first, then the shared static themeAttr, then
        // the main feed theme. If all three are null, the default-colour branch below is used.
        NewsFeedThemeInfo tempThemeInfo ;

        if (item.getThemeInfo() != null) {
            tempThemeInfo = item.getThemeInfo();
        } else {
            tempThemeInfo = themeAttr;
        }
        if (tempThemeInfo == null)
            tempThemeInfo = mainFeedAsNewsFeedThemeInfo;

        // Color.parseColor throws on a malformed colour string. Any failure here skips the
        // remaining colour and font steps for this row, and the exception is only logged.
        try {
            if (tempThemeInfo != null && !TextUtils.isEmpty(tempThemeInfo.getFooter_text_color())) {

                    discussionViewHolder.ivCardActionMenu.setColorFilter(Color.parseColor(tempThemeInfo.getFooter_text_color()));
                    discussionViewHolder.ivComment.setColorFilter(Color.parseColor(tempThemeInfo.getFooter_text_color()));
                    discussionViewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeInfo.getFooter_text_color()));
                // An item the main user has already liked gets the accent colour, and this method
                // does not attach the click handler to it. Only unliked items get the like button
                // wired to onClick.
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    discussionViewHolder.ivLike.setColorFilter(Color.parseColor(tempThemeInfo.getCard_abutton_color()));
                }else{
                    discussionViewHolder.ivLike.setOnClickListener(onFeedItemClickListener);
                }
                // The footer background is tinted only when the theme provides a background
                // colour. Otherwise the layout keeps its current background.
                if (discussionViewHolder.discussionActionsLayout != null&&tempThemeInfo.getFooter_background_color()!=null)
                    discussionViewHolder.discussionActionsLayout.setBackgroundColor(Color.parseColor(tempThemeInfo.getFooter_background_color()));

                if (discussionViewHolder.tvLikeCount != null)
                    discussionViewHolder.tvLikeCount.setTextColor(Color.parseColor(tempThemeInfo.getFooter_text_color()));
                if (discussionViewHolder.tvCommentCount != null)
                    discussionViewHolder.tvCommentCount.setTextColor(Color.parseColor(tempThemeInfo.getFooter_text_color()));

            }
            else {
                    discussionViewHolder.ivCardActionMenu.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                    discussionViewHolder.ivComment.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    discussionViewHolder.ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                }
                else{
                    discussionViewHolder.ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
                    discussionViewHolder.ivLike.setOnClickListener(onFeedItemClickListener);
                }

            }

            if (discussionViewHolder.tvComment != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", discussionViewHolder.tvCommentCount);
            if (discussionViewHolder.tvLikeCount != null)
                FontManager.setFont(getContext(), "Roboto-Light.ttf", discussionViewHolder.tvLikeCount);

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Both badges start hidden and are shown only when the item carries access info. This keeps
     * recycled rows from keeping a previous item's lock state.
     */
    private void setMetaDataSubscriberInfo(final NewsFeedItem item, VideoWithMetaDataViewHolder holder) {
        holder.topRightLayout.setVisibility(View.GONE);
        holder.locked_layout.setVisibility(View.GONE);
        final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();

        if (item.getAccess() != null) {
            List<String> accessLevel = item.getAccess().getAccessLevels();

            holder.topRightLayout.setVisibility(View.VISIBLE);

            LockedContentCard vipCard = new LockedContentCard();
            vipCard.setItemType(2);
            // With no access levels the lock layout stays hidden unless the unlock type below is 1
            // or 4.
            if (accessLevel.size() > 0) {
                holder.locked_layout.setVisibility(View.VISIBLE);

                LockedContentCard lockedItem = new LockedContentCard();
                lockedItem.setItemType(2);

                SubscriptionControlBean subscription_controls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                // The VIP title prefers the client's subscription program name and falls back to
                // the literal "VIP".
                if (subscription_controls != null && accessLevel.contains("VIP")) {
                    String vipIcon = subscription_controls.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(vipIcon)) {

                        lockedItem.setVipIconUrl(vipIcon);
                    }

                    if (!StringUtils.isBlank(subscription_controls.getSubscription_program_name())) {

                        lockedItem.setTitle(subscription_controls.getSubscription_program_name());
                    } else if (accessLevel.contains("VIP")) {

                        lockedItem.setTitle("VIP");
                    }
                } else if (accessLevel.contains("VIP")) {

                    lockedItem.setTitle("VIP");
                }

                // The user's access-level text becomes its own type-2 entry in the bottom-sheet
                // list.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard concentTitle = new LockedContentCard();
                    concentTitle.setItemType(2);
                    concentTitle.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(concentTitle);
                }

            }

            int unlockType = item.getUnlockType();
            LockedContentCard card = new LockedContentCard();
            card.setItemType(1);

            // The coin price is shown only for live-chat or self-published items, when the local
            // user's verified flag equals "true" (ignoring case) and the coin cost is positive.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0) {
                    holder.topRightLayout.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null)
                        card.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                    card.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                }
            }
            // Unlock types 1 and 4 always show the lock badge. For these, the amount overrides any
            // price set above: reward items are priced in points, and everything else in coins.
            if (unlockType == 1 || unlockType == 4) {
                holder.locked_layout.setVisibility(View.VISIBLE);
                AppSession.getInstance().getObvoMexClient();
                card.setCoinAmount("reward".equals(item.getType()) ? StringUtils.formatRelativeNumber(item.getContent().getPointCost()) : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));

            }
            // The coin card is added only when an amount was set, so the bottom-sheet list can
            // contain just the access-level text, or nothing at all.
            if (!TextUtils.isEmpty(card.getCoinAmount()))
                lockedItems.add(card);
            holder.locked_layout.setTag(lockedItems);

            // The listener captures this row's list and item. Rebinding a recycled row replaces it
            // with a new one.
            holder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setContentLockedOnBottomSheet(mActivity, lockedItems, item);
                }
            });


        }

    }

    private void populateCardImageInfo(final NewsFeedItem item, final BaseViewHolder viewHolder, final View row) {

        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, row, viewHolder);
            }
        });
        viewHolder.pbImageLoading.setVisibility(View.GONE);

        if (viewHolder.access_level_overlay != null)
            viewHolder.access_level_overlay.setVisibility(View.GONE);

         // These video-like types, and social items whose action is "video", get the play icon.
         // Every other type has it hidden.
         if (item.getType().toLowerCase().equals("video") || item.getType().toLowerCase().equals("movie") || item.getType().toLowerCase().equals("seasonepisode")|| item.getType().toLowerCase().equals("movieextra")|| item.getType().toLowerCase().equals("episode") || item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("seasonextra")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if ((item.getType().toLowerCase().equals("socialitem")) &&
                (item.getContent().getAction().equalsIgnoreCase("video"))) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else viewHolder.ivVideoPlayerState.setVisibility(View.GONE);

        String imageUrl=null;
        // Movie, season and episode types take the content thumbnail's original URL. All other
        // types use the discussion image URL.
        if (item.getType().toLowerCase().equalsIgnoreCase("movie")||item.getType().toLowerCase().equalsIgnoreCase("movieextra")||item.getType().toLowerCase().equalsIgnoreCase("season")||item.getType().toLowerCase().equalsIgnoreCase("seasonepisode")||item.getType().toLowerCase().equalsIgnoreCase("episode")||
                item.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
            imageUrl= item.getContent().getImages().getThumbnail().getOriginalUrl();

        }
       else
        imageUrl = item.getAftyDiscussionImageUrl();

        int unlockType = item.getUnlockType();
        // Locked items (unlock types 1 to 5) with no image of their own fall back to the community
        // hero image, so the overlay has a picture behind it.
        if (unlockType == 2 || unlockType == 4 || unlockType == 1 || unlockType == 3 || unlockType == 5) {
            if (StringUtils.isBlank(imageUrl)) {
                imageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            }
        }
        // Facebook social items use the social layout instead of ivImage. The URL passed is null
        // because setSocialImage chooses its own image.
        if (item.getType().toLowerCase().equals("socialitem") && item.getContent().getNetwork().equals("facebook")) {

            if (viewHolder.relativeLayoutSocial != null)

                viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
            viewHolder.ivImage.setVisibility(View.GONE);

            setSocialImage(null, viewHolder, item, row);


        } else {
            if (viewHolder.relativeLayoutSocial != null)
                viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            setImage(imageUrl, viewHolder, item);
        }
       
    }

    /**
     * Referral cards always use the content's card image and never show the play icon.
     */
    private void populateReferralCardImageInfo(final NewsFeedItem item, final BaseViewHolder viewHolder, final View row) {
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussionChatFragmentwithCardUi.this.onClick(view, item, row, viewHolder);
            }
        });
        viewHolder.pbImageLoading.setVisibility(View.GONE);

        viewHolder.access_level_overlay.setVisibility(View.GONE);

        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
        String imageUrl = item.getContent().getCard_image();

        setImage(imageUrl, viewHolder, item);

    }

    /**
     * Prefers the thumbnail. If the thumbnail URL is blank, it falls back to the photo and shows
     * it over two blurred copies of itself.
     */
    private void setSocialImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item, final View row) {
        NewsFeedItemContentImages images=item.getContent().getImages();
        NewsFeedItemContentImages.Image photobaner=images.getPhoto();
        images.getBanner();
        NewsFeedItemContentImages.Image thumbnail=images.getThumbnail();

        String photourl=photobaner.getOriginalUrl();
        String thumbnailurl=thumbnail.getOriginalUrl();
        // Clears the blurred copies first, so a recycled row does not show the previous item's
        // blur while the new image loads.
        viewHolder.ivSocialBlur1.setImageBitmap(null);
        viewHolder.ivSocialBlur2.setImageBitmap(null);
        viewHolder.ivSocialBlur1.invalidate();
        viewHolder.ivSocialBlur2.invalidate();

        ImageView imageView = null;
        if(!StringUtils.isBlank(thumbnailurl)) {
            imageUrl = thumbnailurl;
            isPhotourl = false;

            viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DiscussionChatFragmentwithCardUi.this.onClick(view, item, row, viewHolder);
                }
            });
            imageView = viewHolder.ivThumbnail;
        }else
            {

                // In the photo path every social image view gets a no-op click listener. This
                // replaces any handler left from an earlier bind, so taps do nothing.
                if(viewHolder.ivSocialBlur1 !=null)
                {
                    viewHolder.ivSocialBlur1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });}
                if(viewHolder.ivSocialBlur2 !=null)
                {
                viewHolder.ivSocialBlur2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });}
                if(viewHolder.ivPhoto !=null)
                {
                    viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });}
                if(viewHolder.ivThumbnail !=null)
                {
                    viewHolder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });}
            imageUrl = photourl;
                isPhotourl=true;
            imageView = viewHolder.ivPhoto;
            viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // With no usable URL the whole social layout is hidden.
        if(!StringUtils.isBlank(imageUrl)){

            ImageHelper.displayDefaultImage(imageUrl, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                }



                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.VISIBLE);
                    viewHolder.ivImage.setVisibility(View.GONE);

                    // Photo mode shows the photo over both blurred copies. Thumbnail mode shows
                    // only the thumbnail.
                    if(isPhotourl) {
                        viewHolder.ivSocialBlur1.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur2.setVisibility(View.VISIBLE);
                        viewHolder.ivPhoto.setVisibility(View.VISIBLE);
                        viewHolder.ivThumbnail.setVisibility(View.GONE);

                        Bitmap imageBlur =ImageUtils.blurSocialImage(AppDelegate.getInstance().getContext(),bitmap);
                        viewHolder.ivSocialBlur1.setImageBitmap(imageBlur);
                        viewHolder.ivSocialBlur2.setImageBitmap(imageBlur);

                    }
                    else
                    {
                        viewHolder.ivPhoto.setVisibility(View.GONE);
                        viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
                        viewHolder.ivSocialBlur1.setVisibility(View.GONE);
                        viewHolder.ivSocialBlur2.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.GONE);
                    viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
                }
            });
        }else {
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);

        }
    }


    /**
     * Loads the card image and applies lock treatment once it arrives. A blank URL hides the image
     * view entirely.
     */
    private void setImage(String imageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        if (!StringUtils.isBlank(imageUrl)) {

            viewHolder.ivImage.setVisibility(View.VISIBLE);


            ImageHelper.displayDefaultImage(imageUrl, viewHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if(viewHolder instanceof VideoWithMetaDataViewHolder){

                        // Stretches the image to the "width" field and keeps the feed's aspect
                        // ratio, so the row reserves its final size before the bitmap arrives. For
                        // example, width 1080 with a 1920x1080 feed image gives a ratio of 0.5625
                        // and a height of 607. The feed image width must be nonzero here.
                        viewHolder.ivImage.getLayoutParams().width = width;

                        float ratio = (float) width
                                / item.getFeed_image_width();

                        viewHolder.ivImage.getLayoutParams().height = (int) (ratio * item.getFeed_image_height());
                    }
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);


                }



                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);

                    // Video items skip all lock treatment. The overlay is hidden and the play icon
                    // is shown, whatever the unlock type.
                    if (item.getType().toLowerCase().equals("video")) {
                        if (viewHolder.access_level_overlay != null)
                            viewHolder.access_level_overlay.setVisibility(View.GONE);

                        viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                        return;
                    }


                    // locked content: blur where needed and show the access level overlay
                    if (item.getUnlockType() == 2 || item.getUnlockType() == 4|| item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5|| item.getUnlockType() == 6|| item.getUnlockType() == 7) {
                        try {
                            Bitmap imageBlur;
                            // Only series, photo, gif and reward images are blurred. Other locked
                            // types keep the sharp image under the overlay.
                            if (item.getType().toLowerCase().equals("series") || item.getType().toLowerCase().equals("photo") || item.getType().toLowerCase().equals("gif")||item.getType().toLowerCase().equals("reward")) {
                                 imageBlur = ImageUtils.blur(AppDelegate.getInstance().getContext(), bitmap);

                            } else
                                imageBlur = bitmap;
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(imageBlur);

                            // Live-chat items are further darkened with a semi-transparent black
                            // tint drawn over the image.
                            if (item.getContent().isLive_chat_created())
                                ((ImageView) view).setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                        } catch (NoSuchMethodError e) {
                            AndroidLogger.logException(e.getMessage());
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        if (viewHolder.access_level_overlay != null) {
                            showAccessLevelOverlay(item, viewHolder);
                        }
                        viewHolder.ivVideoPlayerState.setVisibility(View.GONE);


                    } else {
                        if (viewHolder.access_level_overlay != null)
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // On cancel the image view stays visible and only the spinner is removed.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);

        }
    }



}
