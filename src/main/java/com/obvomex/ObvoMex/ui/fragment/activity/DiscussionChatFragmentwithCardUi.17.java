package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener {

    /**
     * Binds one discussion card for a group, inflating the card layout only when no recycled view
     * is given. Returns the view to display.
     */
    public final View getView(View convertView, Group group) {

        final Holder.DiscussionItemHolder holder;
        // Rows are recycled through the holder stored in the tag. Any visibility or listener set
        // below must be set on every path, or a recycled row shows the previous group's state.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.discuaaion_card_layout, null);
            holder = new Holder().new DiscussionItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder.DiscussionItemHolder) convertView.getTag();
        }

        AppUtils.changeLikeCommentShareOnCondition(holder.ivLike, holder.ivComment, holder.ivCardActionMenu);
        // Promotion groups skip all author, text, media and listener binding. Only trending,
        // verified and tag state below is applied to them.
        if (!group.isPromotion()) {

            AppSession.getInstance().getMainUser();
            /*
             * Set profile/user details
             */
            holder.tvUserName.setText(group.getCreatedBy().getDisplayName());
            ImageHelper.displayAvatarImage(group.getCreatedBy().getThumbImgUrl(), holder.ivUserPicture);

            String name = group.getName();
            if (StringUtils.isBlank(name)) {
                holder.tvDiscussionTitle.setVisibility(View.GONE);
            } else {
                holder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                holder.tvDiscussionTitle.setOnMentionNameClickListener(new ClickableSpanListener() {
                    @Override
                    public void onMentionNameClicked(String name) {
                        // The fragment may be detached by the time a mention is tapped, so nothing
                        // opens without a context.
                        if (getContext() != null) {
                            // When the profile-access flag is on and the viewer is a VIP, a popup
                            // opens instead of the profile. It shows NewVipPopupFragment or
                            // BecomeVIPFragment depending on the subscription flag.
                            if (AppUtils.isAccessToUserProfileToVip() && AppSession.getInstance().getMainUser().isObvoMexVip()) {
                                new DialogActivity.Builder(getContext())
                                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                        .dimBackground(true)
                                        .enableCloseButton(true)
                                        .show();
                            } else {
                                ApplicationPager.openUserProfile(getContext(), name);
                            }
                        }
                    }
                });

                // Set discussion name along with mentions and url
                if (MakeMojiProxy.isEnabled()) {
                    MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(name), holder.tvDiscussionTitle);
                } else {
                    holder.tvDiscussionTitle.setText(name);
                }

                // A movement method is needed for mention, hashtag and URL spans to respond to
                // taps.
                holder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                holder.tvDiscussionTitle.setLinksClickable(true);
                holder.tvDiscussionTitle.setMentionTagEnabled(true);
                holder.tvDiscussionTitle.setHashTagEnabled(true);
            }


            // The edited icon shows whenever the group has any last-update time.
            if (group.getLastUpdateTime() != null) {
                holder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                holder.ivEdited.setVisibility(View.GONE);
            }


            // The link preview uses the last URL in the title, and only when the post has no photo
            // or video. Its source order is the group's own preview data, then the shared cache
            // keyed by that URL, and only then a fresh load.
            List<String> lastUrl = AppUtils.extractUrls(name);
            if (lastUrl.size() > 0 && !group.hasPhoto() && !group.hasVideo()) {

                String lastLinkUrl = lastUrl.get(lastUrl.size() - 1);

                // The inflated layout may not contain a preview view, so the preview is then
                // skipped.
                if (holder.lay_web_link_preview != null) {
                    if (group.hasLinkPreviewData()) {
                        holder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), name);
                    } else {
                        if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(lastLinkUrl)) {
                            holder.lay_web_link_preview.loadLinkPreviewData(
                                    LinkPreviewDataCache.getInstance().getLinkPreviewData(lastLinkUrl), name);
                        } else {
                            holder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                            holder.lay_web_link_preview.initializeWebLinkPreview(lastUrl.get(lastUrl.size() - 1),
                                    0, name, null);
                        }
                    }
                }
            } else { // set media url or image
                holder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                holder.tvDiscussionTitle.setLinksClickable(true);



                if (group.hasPhoto() || group.hasVideo()) {
                    holder.ivDiscussionImage.setVisibility(View.VISIBLE);
                    // A failed or cancelled load hides the whole image block. The play icon is
                    // shown only after a successful load, and only for videos.
                    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String paramString, View paramView) {
                            AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                            holder.pbImageLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
                            holder.forumImageLayout.setVisibility(View.GONE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
                            holder.forumImageLayout.setVisibility(View.VISIBLE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            if (group.hasVideo()) {
                                holder.ivDiscussionPlayIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivDiscussionPlayIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String paramString, View paramView) {
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                            holder.forumImageLayout.setVisibility(View.GONE);
                        }
                    };

                    ImageHelper.displayDefaultImageWithListener(group.getImgThumbUrl(), holder.ivDiscussionImage,
                            imageLoadingListener);


                } else {


                    holder.forumImageLayout.setVisibility(View.GONE);
                    holder.ivDiscussionImage.setVisibility(View.GONE);
                }


            }

            // The relative time is worked out at bind time and does not change until the row is
            // bound again.
            holder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));


            // The liked state is read before the counts are refreshed and is passed to the theming
            // step to choose the like icon colour.
            boolean isLiked = group.isLikedBy();

            updateLikeAndCommentsforGroup(group, holder.ivLike, holder.tvCommentsText);

            holder.ivDiscussionPlayIcon.setVisibility(View.GONE);


            holder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Listeners are replaced on every bind so a recycled row acts on the group it
            // currently shows, not an earlier one.
            holder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });


            holder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });

            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });

            holder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.ivDiscussionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });

            holder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });

            holder.tvCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, group);
                }
            });


            // The level is lower-cased so the tier checks below can use plain equals. The level
            // must be non-null, as must getCreatedBy(), which is dereferenced here without a
            // check.
            String supportLevel = group.getCreatedBy().getLevel().toLowerCase();
            String obvoMexLevelStr = AppUtils.getSupporterLevelDisplay(supportLevel, group.getCreatedBy().getDisplayLevel());

            String vipUser = "";
            if (group.getCreatedBy().isObvoMexVip()) {
                // The VIP label comes from the client's subscription program name and falls back
                // to "VIP" when that is blank.
                vipUser = AppSession.getInstance().getObvoMexClient().getSubscription_controls()
                        .getSubscription_program_name();
                if (StringUtils.isBlank(vipUser)) {
                    vipUser = "VIP";
                }
            }


            // For the four supporter tiers, the VIP program name is put in front with a " - "
            // separator. For example, "VIP" and "Gold" give "VIP - Gold". A blank level text gives
            // just the VIP name, which may itself be blank.
            if (supportLevel.equals("platinum") || supportLevel.equals("gold") || supportLevel.equals("silver") || supportLevel.equals("bronze")) {
                if (StringUtils.isBlank(obvoMexLevelStr)) {
                    obvoMexLevelStr = vipUser;
                } else {
                    obvoMexLevelStr = vipUser + " - " + obvoMexLevelStr;
                }
            }


            if (!StringUtils.isBlank(obvoMexLevelStr)) {
                if (StringUtils.isBlank(vipUser)) {
                    // When no VIP name applies, the first two characters are dropped. For example,
                    // " - Gold" becomes " Gold".
                    obvoMexLevelStr = obvoMexLevelStr.substring(2);
                }
            }


            boolean enableMoreActions = false;


            boolean isVerified = false;
            if (group.getCreatedBy() != null) {
                // The verified flag is a string. Only "true" or "1", in any case, count as
                // verified.
                if (!TextUtils.isEmpty(group.getCreatedBy().getVerified())) {
                    if (group.getCreatedBy().getVerified().equalsIgnoreCase("true")
                            || group.getCreatedBy().getVerified().equalsIgnoreCase("1")) {
                        isVerified = true;
                    }
                }
            }

            // Guests get no more-options menu on posts by verified authors.
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (isVerified) {
                    holder.ivMoreOptions.setVisibility(View.GONE);
                } else {
                    holder.ivMoreOptions.setVisibility(View.VISIBLE);
                }
            } else {
                // For a signed-in user, only the author of the post, matched by username ignoring
                // case, keeps the menu on a verified author's card.
                enableMoreActions = group.getCreatedBy() != null && group.getCreatedBy().getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername()) ? true : false;
                if (!enableMoreActions && isVerified) {
                    holder.ivMoreOptions.setVisibility(View.GONE);
                } else {
                    holder.ivMoreOptions.setVisibility(View.VISIBLE);
                }
            }


            holder.tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            holder.tvUserLevel.setText(obvoMexLevelStr);

            // Theming runs last so the card colours from the theme override the primary colours
            // set just above.
            populateThemeInfo(holder, isLiked);


        }
        AppUtils.changeImageViewTintColor(getContext(), holder.ivTrending_icon);

        // These start hidden so a recycled row never shows a badge left over from an earlier
        // group.
        holder.ivVerfied.setVisibility(View.GONE);
        holder.tvVerified.setVisibility(View.GONE);

        if (group.getCreatedBy() != null) {
            if (group.getCreatedBy().isObvoMexVip()) {
                AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            }
        }

        // A verified or tagged author shows the verified label and icon in place of the level
        // text.
        if (group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) {
            holder.tvVerified.setText(group.getCreatedBy().getVerified_user_label(getActivity()));
            AppUtils.setVerifiedDrawable(getContext(), group.getCreatedBy().getVerified_user_icon(), holder.ivVerfied);
            holder.ivVerfied.setVisibility(View.VISIBLE);
            holder.tvVerified.setVisibility(View.VISIBLE);
            holder.tvUserLevel.setVisibility(View.GONE);
            holder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }


        if (group.isTrending()) {
            holder.trendingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.trendingLayout.setVisibility(View.GONE);
        }

        // When groups are inactive, the tag view's visibility is left as it was.
        if (AppUtils.isGroupActive()) {
            // If group active then show tag view otherwise gone
            setGroupTags(holder.tagView, group);
        }


        return convertView;
    }

    /**
     * Shows the group's forum tags. A null or empty tag list hides the container.
     */
    private void setGroupTags(TagView tagContainerLayout, Group group) {
        /**
         * Set group tags in tags container.
         */

        ArrayList<GroupItem> tags = group.getForum_groups();
        if (tags == null) {
            tagContainerLayout.setVisibility(View.GONE);
            return;
        }
        if (tags.size() == 0) {
            tagContainerLayout.setVisibility(View.GONE);
            return;
        }

        tagContainerLayout.setVisibility(View.VISIBLE);
        tagContainerLayout.addTags(tags);
    }

    /**
     * Returns the direct child of rootViewForum that holds the action bar for the current card
     * layout, either actionsLayoutnew or actionsLayout. Returns null when no such child exists.
     */
    private View setIncludeId(View convertView) {
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayoutnew) {
                    return rootView.getChildAt(i);
                }
            }
        } else {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayout) {
                    return rootView.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Applies the saved theme colours to the card. When no theme is stored, only the link colour
     * and the more-options tint change.
     */
    private void populateThemeInfo(Holder.DiscussionItemHolder holder, boolean isLiked) {
        holder.tvDiscussionTitle.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvDiscussionTitle.setLinksClickable(true);

        FeaturedFeeds themeinfo = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        // This tint is overwritten below when the theme defines a title colour.
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (themeinfo != null) {
            if (!StringUtils.isBlank(themeinfo.getCard_bg_color())) {
                // Theme colours go through Color.parseColor, which throws IllegalArgumentException
                // on a string it cannot parse, such as one without a leading '#'.
                holder.rootView.setBackgroundColor(Color.parseColor(themeinfo.getCard_bg_color()));
            } else {
                holder.rootView.setBackgroundColor(Color.WHITE);
            }
            if (!StringUtils.isBlank(themeinfo.getCard_sub_text_color())) {
                holder.ivCardActionMenu.setColorFilter(Color.parseColor(themeinfo.getCard_sub_text_color()));
                holder.ivComment.setColorFilter(Color.parseColor(themeinfo.getCard_sub_text_color()));
            }
            // A liked post uses the accent button colour, or the theme colour if none is set. An
            // unliked post uses the sub-text colour.
            if (isLiked) {
                if (!StringUtils.isBlank(themeinfo.getCard_abutton_color())) {
                    holder.ivLike.setColorFilter(Color.parseColor(themeinfo.getCard_abutton_color()));
                } else {
                    holder.ivLike.setColorFilter(getThemeColor());
                }
            } else {
                if (!StringUtils.isBlank(themeinfo.getCard_sub_text_color())) {
                    holder.ivLike.setColorFilter(Color.parseColor(themeinfo.getCard_sub_text_color()));
                }
            }
            if (!StringUtils.isBlank(themeinfo.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(themeinfo.getCard_text_color()));
            }
            if (!StringUtils.isBlank(themeinfo.getCard_title_color())) {
                holder.tvTime.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(themeinfo.getCard_title_color()));
                holder.trendingtext.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tvUserName.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tvUserLevel.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tvVerified.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tvCommentsText.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tv_comment_count.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
                holder.tv_like_count.setTextColor(Color.parseColor(themeinfo.getCard_title_color()));
            } else {
                holder.tvUserName.setTextColor(Color.BLACK);
                holder.tvUserLevel.setTextColor(getThemeColor());
            }
            if (!StringUtils.isBlank(themeinfo.getCard_shadow_color())) {
                holder.cardShadow.setBackgroundColor(Color.parseColor(themeinfo.getCard_shadow_color()));
            } else {
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
            }
        }
    }

}
