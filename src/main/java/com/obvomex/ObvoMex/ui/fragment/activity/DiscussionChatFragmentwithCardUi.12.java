package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * NEW_CARD sends theming through populateThemeInfoForNewCard. Any other value, including null,
     * uses the per-type inline theming.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    public CardLayout cardLayoutView;

    private static class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle, tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvTitleMerchandise);
            tvCaption = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionMerchandise);
            merchandiseLayout = view.findViewById(com.obvomex.ObvoMex.R.id.merchandiseLayout);
            btnBuy = (Button) view.findViewById(com.obvomex.ObvoMex.R.id.btnBuy);
            // The buy button starts hidden, so binding code has to show it explicitly.
            btnBuy.setVisibility(View.GONE);
            // Title and caption are registered in the base holder's localTextViews list.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class NewsArticleViewHolder extends BaseViewHolder {
        TextView tvTitle, tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private NewsArticleViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvTitleArticle);
            tvCaption = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvCaptionArticle);
            articleLayout = view.findViewById(com.obvomex.ObvoMex.R.id.articleLayout);
            btnCallToAction = (Button) view.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
            // The call-to-action button starts hidden until binding shows it.
            btnCallToAction.setVisibility(View.GONE);
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle, tvDiscussionCaption;
        Button btnJoinLiveChat, btnCallToAction;

        private DiscussionViewHolder(View view) {
            super(view);
            tvDiscussionTitle = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) view.findViewById(com.obvomex.ObvoMex.R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) view.findViewById(com.obvomex.ObvoMex.R.id.btnJoinLiveChat);
            btnCallToAction = (Button) view.findViewById(com.obvomex.ObvoMex.R.id.btnCallToAction);
            // Both discussion buttons start hidden, and each must be shown explicitly.
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    /**
     * This is the fallback theme for items that carry none. When it is null, cards get the base
     * colours.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    /**
     * This holder has public fields and no constructor. Its views must be assigned before
     * populatePollImageInfo uses ivOptionImage and pbImageLoading.
     */
    private static class PollOptionHolder {
        public View pollOptionView;
        public ImageView ivOptionImage, ivTickImage;
        public ProgressBar pbImageLoading, percentageDisplay;
        public TextView pollDescription, tvPercentage;
    }

    /**
     * Binds a GIF card. Locked items get a blurred still image, while other items get the animated
     * GIF fitted to the screen width.
     */
    private void populateGIFInfo(final NewsFeedItem item, final BaseViewHolder viewHolder, final View convertView) {
        final int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        AppUtils.changeIndeterminateProgressColor(getContext(), viewHolder.pbImageLoading);
        viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
        // The overlay is hidden first so a recycled view does not keep a stale overlay. On the
        // blurred path it comes back only once the bitmap is ready.
        viewHolder.access_level_overlay.setVisibility(View.GONE);
        String gifUrl = item.getAftyDiscussionImageUrl();
        // Unlock types 1 through 5 take the blurred path: the first frame is loaded as a still
        // bitmap, blurred and shown with the access overlay. Any other unlock type plays the GIF
        // directly.
        if (item.getUnlockType() == 2 || item.getUnlockType() == 4 || item.getUnlockType() == 1 || item.getUnlockType() == 3 || item.getUnlockType() == 5) {
            // The community hero image is used in place of a blank URL, and only on the blurred
            // path. On the direct path a blank URL hides both image views.
            if (StringUtils.isBlank(gifUrl))
                gifUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
            ((GIFViewHolder) viewHolder).blurGifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the blurred image go to the fragment's onClick along with the
                    // item, the row view and the holder.
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            });
            if (StringUtils.isBlank(gifUrl) == false) {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.VISIBLE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The spinner is hidden only when the bitmap arrives.
                        viewHolder.pbImageLoading.setVisibility(View.GONE);
                        // The minimum height is never below 200. A 300x150 bitmap gets 200, and a
                        // 300x400 bitmap gets 400.
                        int minHeight = resource.getHeight() > 200 ? resource.getHeight() : 200;
                        // A square bitmap takes the full screen width as its minimum height, so it
                        // displays square. The width is the system display width, not the view's
                        // width. For example, on a 1080-pixel-wide display a 500x500 image gets a
                        // minimum height of 1080.
                        minHeight = resource.getHeight() == resource.getWidth() ? width : minHeight;
                        ((GIFViewHolder)viewHolder).blurGifImage.setMinimumHeight(minHeight);
                        Bitmap bitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), resource);
                        ((GIFViewHolder) viewHolder).blurGifImage.setImageBitmap(bitmap);
                        // The overlay is shown only after the blurred bitmap is in place.
                        showAccessLevelOverlay(item, viewHolder);
                    }

                };
                Glide.with(getContext())
                        .load(gifUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(target);
            } else {
                ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
                ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
            }
        } else if (!StringUtils.isBlank(gifUrl)) {
            ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
            ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(gifUrl)
                    .asGif()
                    .override(width, width)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(((GIFViewHolder) viewHolder).gifImage);
            // The spinner is hidden as soon as the GIF request is queued, not when the GIF
            // arrives.
            viewHolder.pbImageLoading.setVisibility(View.GONE);

        } else {
            ((GIFViewHolder) viewHolder).blurGifImage.setVisibility(View.GONE);
            ((GIFViewHolder) viewHolder).gifImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the option image only when the option has a URL, with a spinner while it loads.
     */
    private void populatePollImageInfo(final PollsOptionContent pollConteent,
                                       final PollOptionHolder polOptionView,
                                       final int currentRowIndex) {
        final String imgUrl = pollConteent.getImage();
        if (!StringUtils.isBlank(imgUrl)) {
            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(imgUrl,
                    polOptionView.ivOptionImage,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // show progress and hide poll image right away
                            AppUtils.changeIndeterminateProgressColor(getContext(),
                                    polOptionView.pbImageLoading);
                            polOptionView.pbImageLoading.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the image's space in the row while
                            // the spinner shows.
                            polOptionView.ivOptionImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // hide progress on load failure
                            polOptionView.pbImageLoading.setVisibility(View.GONE);
                            // The image view is made visible again even on failure, so the row is
                            // never left with a hidden image.
                            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // hide progress on load success
                            polOptionView.pbImageLoading.setVisibility(View.GONE);
                            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            // hide progress on load cancelled
                            polOptionView.pbImageLoading.setVisibility(View.GONE);
                            // A cancelled load also restores the image and hides the spinner, the
                            // same as completion.
                            polOptionView.ivOptionImage.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // this item does not has an image so hide image loaders
            polOptionView.ivOptionImage.setVisibility(View.GONE);
            polOptionView.pbImageLoading.setVisibility(View.GONE);
        }
    }

    public void setCTALayoutFonts(final BaseViewHolder parent) {
        // The first matching instanceof branch wins, so a holder that extends another listed type
        // gets only that branch's fonts. Holder types not listed get no font changes.
        if (parent instanceof NewsArticleViewHolder) {
            NewsArticleViewHolder articleHolder = (NewsArticleViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", articleHolder.btnCallToAction);
        } else if (parent instanceof DiscussionViewHolder) {
            DiscussionViewHolder discussionHolder = (DiscussionViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussionHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", discussionHolder.btnJoinLiveChat);
        } else if (parent instanceof VideoTrackViewHolder) {
            VideoTrackViewHolder videoTrackHolder = (VideoTrackViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", videoTrackHolder.callToActionButton);
        } else if (parent instanceof ClientChallengeViewHolder) {

            ClientChallengeViewHolder clientChallengeHolder = (ClientChallengeViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.btnCallToAction);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvChallengeCoinAmount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvInstantReward);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", clientChallengeHolder.tvPlusSign);

        } else if (parent instanceof MerchandiseViewHolder) {
            MerchandiseViewHolder merchandiseHolder = (MerchandiseViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", merchandiseHolder.btnBuy);
        } else if (parent instanceof RewardViewHolder) {
            RewardViewHolder rewardHolder = (RewardViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_redeem_lable);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.redeem_button_coin_amount);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", rewardHolder.availableredumptions);
        } else if (parent instanceof PhotoGalleryViewHolder) {
            PhotoGalleryViewHolder photoGalleryHolder = (PhotoGalleryViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnCallToActionGallery);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoGalleryHolder.btnViewGallery);
        } else if (parent instanceof PhotoViewHolder) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", photoHolder.btnCallToActionPhoto);
        } else if (parent instanceof TriviaViewHolder) {
            TriviaViewHolder triviaHolder = (TriviaViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnStartQuiz);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", triviaHolder.btnCompletedQuiz);
        } else if (parent instanceof PollsViewHolder) {
            PollsViewHolder pollsHolder = (PollsViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.tvpollRewardpoints);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVote);
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", pollsHolder.btnVoted);
        } else if (parent instanceof GIFViewHolder) {
            GIFViewHolder gifHolder = (GIFViewHolder) parent;
            FontManager.setFont(getActivity(), "Roboto-Light.ttf", gifHolder.callToActionGIF);
        }
    }

    /**
     * Themes a card in the new layout. Any number of buttons can be passed, and null entries are
     * skipped.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem item, BaseViewHolder parent, Button... actionButtons) {
        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        // An item without its own theme falls back to the main feed theme. If both are null, base
        // colours are applied.
        if (themeInfo == null) themeInfo = mainFeedAsNewsFeedThemeInfo;

        if (themeInfo != null) {
            // Steps run in order inside one try block. A colour that Color.parseColor cannot read
            // stops the rest. For example, a bad card title colour leaves the background and
            // shadow already set, but the buttons and the header are left untouched.
            try {
                parent.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if(!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    parent.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                }else {
                    parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
                }

                // Each button is given the font and tinted with the card title colour, so one
                // unreadable title colour leaves every button unthemed.
                if (actionButtons != null) {
                    for (Button btnCallToAction : actionButtons) {
                        if (btnCallToAction != null) {
                            FontManager.setFont(getContext(), "Roboto-Light.ttf", btnCallToAction);
                            ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction,
                                    Color.parseColor(themeInfo.getCard_title_color()));
                        }
                    }
                }

                // The header is coloured only when the holder has a profile layout and the theme
                // gives a non-blank header colour. Otherwise it keeps its current colour.
                if(parent.userProfileLayout != null && !StringUtils.isBlank(themeInfo.getHeader_background_color())){
                    parent.userProfileLayout.setBackgroundColor(Color.parseColor(themeInfo.getHeader_background_color()));
                }
            } catch (Exception exe) {
                AndroidLogger.logException(exe.getMessage());
            }
        } else { // Base Theme colour applied, if themeInfo is null
            for (Button btnCallToAction : actionButtons) {
                if (btnCallToAction != null) {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", actionButtons);
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
                }
            }
            parent.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
        }
        // In the new card layout the shadow is hidden no matter which theme applied. The shadow
        // colours set above therefore do not show here.
        if(parent.cardShadow != null) {
            parent.cardShadow.setVisibility(View.GONE);
        }
        // Fonts are applied by holder type after theming, so the holder's own buttons end up in
        // Roboto-Light.
        setCTALayoutFonts(parent);
    }

    /**
     * Themes a card with one call-to-action button. The new layout is delegated, and the old
     * layout is coloured inline.
     */
    private void populateThemeInfo(NewsFeedItem item, BaseViewHolder parent, Button btnCallToAction) {
        // A null cardLayoutView is not NEW_CARD, so null takes the old inline path below.
        if(cardLayoutView == CardLayout.NEW_CARD) {
            // The single button is wrapped in a one-element array. A null button reaches the new
            // card path as an array holding null, and the per-element check skips it.
            populateThemeInfoForNewCard(item, parent, btnCallToAction);
            return;
        }

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        if (themeInfo == null) themeInfo = mainFeedAsNewsFeedThemeInfo;

        if (themeInfo != null) {
            try {
                parent.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                // A blank shadow colour falls back to the default shadow colour resource.
                if(!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    parent.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                }else {
                    parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
                }

                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(themeInfo.getCard_title_color()));
                }
            } catch (Exception exe) {
                AndroidLogger.logException(exe.getMessage());
            }
        } else { // Base Theme colour applied, if themeInfo is null
            if (btnCallToAction != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
            }
            parent.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
        }
    }

    /**
     * Trivia variant: the start and completed buttons both take the card title colour.
     */
    private void populateThemeInfoTrivia(NewsFeedItem item, BaseViewHolder parent, Button btnCallToAction, Button btnCompletedQuiz) {

        if(cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(item, parent, btnCallToAction, btnCompletedQuiz);
            return;
        }

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        if (themeInfo == null) themeInfo = mainFeedAsNewsFeedThemeInfo;

        if (themeInfo != null) {
            try {
                parent.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if(!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    parent.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                }else {
                    parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
                }

                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(themeInfo.getCard_title_color()));
                }
                if (btnCompletedQuiz != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCompletedQuiz, Color.parseColor(themeInfo.getCard_title_color()));
                }

            } catch (Exception exe) {
                AndroidLogger.logException(exe.getMessage());
            }
        } else { // Base Theme colour applied, if themeInfo is null

            if (btnCallToAction != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
            }
            if (btnCompletedQuiz != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCompletedQuiz, getThemeColor());
            }
            parent.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
        }
    }

    /**
     * Poll variant: the reward, vote and voted buttons all take the card title colour.
     */
    private void populateThemeInfoPoll(NewsFeedItem item, BaseViewHolder parent, Button btnPollReward, Button btnCallToAction, Button btnVoted) {

        if(cardLayoutView == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(item, parent, btnPollReward, btnCallToAction, btnVoted);
            return;
        }

        NewsFeedThemeInfo themeInfo = item.getThemeInfo();
        if (themeInfo == null) themeInfo = mainFeedAsNewsFeedThemeInfo;

        if (themeInfo != null) {
            try {
                parent.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if(!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                    parent.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
                }else {
                    parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
                }

                if (btnPollReward != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnPollReward, Color.parseColor(themeInfo.getCard_title_color()));
                }
                if (btnCallToAction != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, Color.parseColor(themeInfo.getCard_title_color()));
                }
                if (btnVoted != null) {
                    ThemeUtils.setBtnCallToActionTheme(getContext(), btnVoted, Color.parseColor(themeInfo.getCard_title_color()));
                }

            } catch (Exception exe) {
                AndroidLogger.logException(exe.getMessage());
            }
        } else { // Base Theme colour applied, if themeInfo is null

            if (btnPollReward != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnPollReward, getThemeColor());
            }
            if (btnCallToAction != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnCallToAction, getThemeColor());
            }
            if (btnVoted != null) {
                ThemeUtils.setBtnCallToActionTheme(getContext(), btnVoted, getThemeColor());
            }
            parent.rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            parent.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), com.obvomex.ObvoMex.R.color.default_shadow_color));
        }
    }


}
