package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.Popup;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * These four fields are static, so every instance of this fragment shares them. Each
     * DiscussionItemHolder or ViewHolder constructor overwrites them, and they point at the views
     * of whichever holder was built last.
     */
    private static TextView tvLike_Count, tvComment_Count,like_comment_textView;
    private static ImageView cardivLike;
    private NewsFeedItem newsFeedItem;
    private CoverPhotoBean coverPhotoBean;
    private LinearLayout listHeaderLayout;
    private Group forumPostCard;
    private boolean ispreviousCommentsTextClicked = false;
    public CardLayout cardLayoutView;

    /**
     * Picks the first card source with a positive count, checked in this order: newsFeedItem, then
     * coverPhotoBean, then forumPostCard. The "more" labels appear for position > 3 until previous
     * comments are clicked, and for position >= 10 after that. For example, position 5 shows them
     * before the click and hides them after.
     */
    private void handleVisibilityOfLables(int position) {
        if (newsFeedItem != null && newsFeedItem.getTotalComments()>0) {
            if(ispreviousCommentsTextClicked? position >=10 : position> 3)
                handleVisibilityOfMoreTextAccordingOrderType();
            else
                makeVisibilityOffForAllMoreLables();
            changeVisibilityOfNoTextLable(false);
        } else if (coverPhotoBean != null && coverPhotoBean.getTotalComments()>0) {
            if(ispreviousCommentsTextClicked? position >=10 : position> 3)
                handleVisibilityOfMoreTextAccordingOrderType();
            else
                makeVisibilityOffForAllMoreLables();
            changeVisibilityOfNoTextLable(false);
        } else if (forumPostCard != null && forumPostCard.getMessagesCount() > 0) {
            if (ispreviousCommentsTextClicked ? position >= 10 : position > 3)
                handleVisibilityOfMoreTextAccordingOrderType();
            else
                makeVisibilityOffForAllMoreLables();
            changeVisibilityOfNoTextLable(false);
        } else {
            // With no comments on any source, the flag is forced on, so if comments appear later
            // the stricter threshold of 10 applies.
            ispreviousCommentsTextClicked = true;
            changeVisibilityOfNoTextLable(true);
            makeVisibilityOffForAllMoreLables();
        }
        // Runs after every branch, so position 0 never shows a "more" label, whatever the counts
        // are.
        if (position == 0) {
            makeVisibilityOffForAllMoreLables();
        }
    }
    @Override
    public void onAutoResume() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onDownloadCompletion() {

    }



    @Override
    public void onError(String msg) {

    }

    @Override
    public void onShowProgress() {

    }



    @Override
    public boolean doHandleLockAudio() {
        // Always false, whatever the audio state.
        return false;
    }

    @Override
    public void resetPlayerInfo(int currentMsgID) {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void showDownloadingOptions() {

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an edit result with RESULT_OK is handled. A null Group from the bundle leaves the
        // card unchanged.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
                final Group group = (Group) ConversionHelper.objectFromBundle(bundle);
                if (group != null) {
                    onGroupUpdated(group);
                }
            }
        }
    }

    /**
     * Relies on the card being child 0 of listHeaderLayout. That view is re-bound with the updated
     * group.
     */
    private void onGroupUpdated(final Group group) {
        View view = this.listHeaderLayout.getChildAt(0);
        this.getView(view, group);
    }

    /**
     * ViewHolder compares cardLayoutView against this enum. DiscussionItemHolder instead compares
     * cardLayoutType against NewsFeedAdapter.CardLayout, which is a different type.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    private class Holder {

        private class DiscussionItemHolder {
            private ImageView ivUserPicture;
            private TextView tvUserName;
            private TextView tvTime;
            private MentionTextView tvDiscussionTitle;
            private final TagView tagView;
            private ImageView ivDiscussionImage;
            private ImageView ivLike;
            private ImageView ivComment;
            private TextView tvCommentsText;
            private TextView tvUserLevel;
            private ImageView ivEdited;
            private ImageView ivCardActionMenu;
            private TextView tvVerified;
            private ImageView ivVerfied;
            private ProgressBar pbImageLoading;
            private View rootView;
            private ImageView ivTrending_icon;
            private ImageView ivMoreOptions;
            private View cardShadow;
            private View divider_newsfeeditem;
            private View trendingLayout;
            private View actionsLayout;
            private TextView trendingtext, tv_like_count, tv_comment_count;
            private ImageView ivDiscussionPlayIcon;
            public WebLinkUrlLayout lay_web_link_preview;
            private View forumImageLayout;

            /**
             * The ivLike, ivComment and ivCardActionMenu found on the root view are later replaced
             * by the ones found in includeView. Only the later lookups survive.
             */
            public DiscussionItemHolder(View view) {
                lay_web_link_preview = (WebLinkUrlLayout) view.findViewById(R.id.lay_web_link_preview);
                ivUserPicture = (ImageView) view.findViewById(R.id.ivUserPicture);
                tvUserName = (TextView) view.findViewById(R.id.tvUserName);
                tvTime = (TextView) view.findViewById(R.id.tvTime);
                tvDiscussionTitle = (MentionTextView) view.findViewById(R.id.tvDiscussionTitle);
                tagView = (TagView) view.findViewById(R.id.tag_group);
                ivDiscussionImage = (ImageView) view.findViewById(R.id.ivDiscussionImage);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                ivComment = (ImageView) view.findViewById(R.id.ivComment);
                tvCommentsText = (TextView) view.findViewById(R.id.tv_comment);
                tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
                ivEdited = (ImageView) view.findViewById(R.id.iv_edited);
                ivCardActionMenu = (ImageView) view.findViewById(R.id.ivCardActionMenu);
                tvVerified = (TextView) view.findViewById(R.id.tvVerified);
                ivVerfied = (ImageView) view.findViewById(R.id.ivVerified);
                pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading);
                rootView = view.findViewById(R.id.rootViewForum);
                ivTrending_icon = (ImageView) view.findViewById(R.id.ivTrending_icon);
                ivMoreOptions = (ImageView) view.findViewById(R.id.iv_more_options);

                // Clears only the bottom padding and keeps the other three sides.
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), 0);
                }
                cardShadow = view.findViewById(R.id.cardShadow);
                divider_newsfeeditem = view.findViewById(R.id.divider_newsfeeditem);
                actionsLayout = view.findViewById(R.id.actionsLayout);
                // cardShadow is used without a null check, so the layout must contain it. The
                // divider is optional.
                cardShadow.setVisibility(View.GONE);
                if (divider_newsfeeditem != null) {
                    divider_newsfeeditem.setVisibility(View.GONE);
                }
                trendingtext = (TextView) view.findViewById(R.id.tvTrending);
                trendingLayout = view.findViewById(R.id.tvTrendinglayout);
                ivDiscussionPlayIcon = (ImageView) view.findViewById(R.id.ivDiscussionPlayIcon);
                forumImageLayout = view.findViewById(R.id.forum_image_layout);
                // Writes to the shared static fields, replacing views stored by any earlier
                // holder.
                like_comment_textView = tvCommentsText;
                cardivLike = ivLike;
                // This hides the root-level comment icon only. The includeView lookup below swaps
                // in a different instance that is not hidden here.
                ivComment.setVisibility(View.GONE);
                tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
                tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
                tvComment_Count = tv_comment_count;
                tvLike_Count = tv_like_count;
                View includeView = setIncludeId(view);
                // NEW_CARD shows actionsLayoutnew and hides actionsLayout; any other value does
                // the reverse. Both branches read the same ids from includeView.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    view.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.actionsLayoutnew).setVisibility(View.VISIBLE);
                    ivLike = (ImageView) includeView.findViewById(R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(R.id.ivCardActionMenu);
                } else {
                    view.findViewById(R.id.actionsLayout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.actionsLayoutnew).setVisibility(View.GONE);
                    ivLike = (ImageView) includeView.findViewById(R.id.ivLike);
                    ivComment = (ImageView) includeView.findViewById(R.id.ivComment);
                    ivCardActionMenu = (ImageView) includeView.findViewById(R.id.ivCardActionMenu);
                }
                // Overwrites the value set above, so the shared cardivLike ends up as the
                // includeView like icon.
                cardivLike = ivLike;
            }
        }


        private class AdColonyHolder {
            public LinearLayout header_layout;
            public TextView advertiser_name;
            public TextView ad_title;
            public LinearLayout contentContainer;
        }
    }

    private void showMoreOptionsPopup(final NewsFeedItem objectFromKey, final View view) {
          // Report and delete are removed, so edit is the only entry that does anything. Picking
          // any other remaining item has no effect.
          List<PopupItem> list = AppUtils.getCardMenuPopupList(getContext());
        AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
        AppUtils.showPopup(getActivity(), listView, view, objectFromKey, list).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object popupItem, Popup.DefaultPopupClickListener callback) {
                if (Constants.CardOptionsPopUp.values()[position] == Constants.CardOptionsPopUp.MENU_EDIT) {
                    editSelfPublishFeed(objectFromKey);
                }
            }
        });
    }
    private void editSelfPublishFeed(NewsFeedItem objectFromKey) {
        Intent intent = new Intent(getContext(), PublishActivity.class);
        // The item travels as JSON under "news_feed_item". PublishActivity must read that same
        // key.
        String newsFeedItemstr = ConversionHelper.objectToJson(objectFromKey);
        intent.putExtra("news_feed_item", newsFeedItemstr);
        startActivity(intent);
    }
    private static class PhotoGalleryViewHolder extends BaseViewHolder {
        TextView tvGalleryTitle;
        TextView tvGalleryCaption;
        Button btnViewGallery;
        CustomViewPager slideViewPager;
        LinearLayout dotLayout;
        Button btnCallToActionGallery;
        View btnViewGalleryLayout;

        private PhotoGalleryViewHolder(View view) {
            super(view);
            tvGalleryTitle = (TextView) view.findViewById(R.id.tvGalleryTitle);
            tvGalleryCaption = (TextView) view.findViewById(R.id.tvGalleryCaption);
            btnViewGallery = (Button) view.findViewById(R.id.btnViewGallery);
            slideViewPager = (CustomViewPager) view.findViewById(R.id.imageSliderViewpager);
            dotLayout = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
            btnCallToActionGallery = (Button) view.findViewById(R.id.btnCallToActionGallery);
            btnViewGalleryLayout = view.findViewById(R.id.view_gallery_button_layout);
            btnViewGalleryLayout.setVisibility(View.GONE);
            btnViewGallery.setVisibility(View.GONE); //only show call to action button

            // Title and caption are registered in localTextViews along with the other text views
            // of the holder.
            localTextViews.add(tvGalleryTitle);
            localTextViews.add(tvGalleryCaption);
        }
    }

    private static class PollOptionHolder {
        public TextView pollDescription;
        public ProgressBar percentageDisplay;
        public ImageView ivTickImage;
        public ImageView ivOptionImage;
        public ProgressBar pbImageLoading;
        public TextView tvPercentage;
        public View pollOptionView;
    }

    private static class PollsViewHolder extends BaseViewHolder {
        TextView tvPollTitle;
        TextView tvQuizCaption;
        TextView tvPollEarnText;
        TextView tvpollRewardpoints;
        ImageView ivPollCoin;
        LinearLayout polls_option_layout;
        Button btnVote;
        Button btnVoted;
        /**
         * Sized for exactly four options. More than four children in poll_options_layout would
         * overflow the array; fewer leave trailing null entries.
         */
        PollOptionHolder[] optionHolderArray = new PollOptionHolder[4];

        private PollsViewHolder(View view) {
            super(view);
            tvPollTitle = (TextView) view.findViewById(R.id.tvPollsTitle);
            tvQuizCaption = (TextView) view.findViewById(R.id.tvQuizCaption);

            tvpollRewardpoints = (TextView) view.findViewById(R.id.tvpollCoinAmount);
            tvPollEarnText = (TextView) view.findViewById(R.id.tvpollEarnText);
            ivPollCoin = (ImageView) view.findViewById(R.id.ivpollCoinIcon);
            btnVote = (Button) view.findViewById(R.id.btnvote);
            btnVoted = (Button) view.findViewById(R.id.btnvoted);

            polls_option_layout = (LinearLayout) view.findViewById(R.id.poll_options_layout);
            // Reward text and coin icon are hidden in this fragment. tvpollRewardpoints stays
            // visible.
            tvPollEarnText.setVisibility(View.GONE);
            ivPollCoin.setVisibility(View.GONE);
            for (int i = 0; i < polls_option_layout.getChildCount(); i++) {
                PollOptionHolder pollOptionHolder = new PollOptionHolder();
                pollOptionHolder.pollOptionView = polls_option_layout.getChildAt(i);
                // The tag holds the option's index within poll_options_layout, matching its slot
                // in optionHolderArray.
                pollOptionHolder.pollOptionView.setTag(i);
                pollOptionHolder.pollDescription = (TextView) pollOptionHolder.pollOptionView.findViewById(R.id.tvpoll_option_name);
                pollOptionHolder.percentageDisplay = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(R.id.poll_option_result_percentage_view);
                pollOptionHolder.tvPercentage = (TextView) pollOptionHolder.pollOptionView.findViewById(R.id.tvpoll_option_result_percetage);
                pollOptionHolder.ivTickImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(R.id.poll_option_tick_image);
                pollOptionHolder.ivOptionImage = (ImageView) pollOptionHolder.pollOptionView.findViewById(R.id.ivImage);
                pollOptionHolder.pbImageLoading = (ProgressBar) pollOptionHolder.pollOptionView.findViewById(R.id.pbImageLoading);
                optionHolderArray[i] = pollOptionHolder;
            }
            localTextViews.add(tvPollTitle);
            localTextViews.add(tvQuizCaption);
            localTextViews.add(tvpollRewardpoints);
            localTextViews.add(tvPollEarnText);
        }
    }

    private static class TriviaViewHolder extends BaseViewHolder {
        TextView tvQuizTitle;
        TextView tvQuizCaption;
        TextView tvQuizEarnText;
        TextView tvQuizRewardPoint;
        ImageView ivquizCoinIcon;
        ImageView ivChallengeCoinIcon;
        Button btnStartQuiz;
        Button btnCompletedQuiz;

        private TriviaViewHolder(View view) {
            super(view);
            tvQuizTitle = (TextView) view.findViewById(R.id.tvQuizTitle);
            tvQuizCaption = (TextView) view.findViewById(R.id.tvQuizCaption);
            tvQuizRewardPoint = (TextView) view.findViewById(R.id.tvQuizCoinAmount);
            tvQuizEarnText = (TextView) view.findViewById(R.id.tvquizEarnText);
            btnStartQuiz = (Button) view.findViewById(R.id.btnStartQuiz);
            btnCompletedQuiz = (Button) view.findViewById(R.id.btnCompleteQuiz);
            ivChallengeCoinIcon = (ImageView) view.findViewById(R.id.ivquizCoinIcon);
            // Both quiz buttons and all reward views are hidden, leaving only title and caption.
            btnStartQuiz.setVisibility(View.GONE);
            btnCompletedQuiz.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            tvQuizEarnText.setVisibility(View.GONE);
            tvQuizRewardPoint.setVisibility(View.GONE);
            localTextViews.add(tvQuizTitle);
            localTextViews.add(tvQuizCaption);
        }
    }

    public class ViewHolder {
        ImageView img;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivShare;
        TextView txtCaption;
        View progressBar;
        TextView tvComment;
        View top_margin;
        View actionsLayout;
        TextView tvLikeCount;
        TextView tvCommentCount;

        public ViewHolder(View paramView) {
            txtCaption = (TextView) paramView.findViewById(R.id.txt_caption);
            tvComment = (TextView) paramView.findViewById(R.id.tv_comment);
            img = (ImageView) paramView.findViewById(R.id.list_image);

            ivLike = (ImageView) paramView.findViewById(R.id.ivLike);
            ivComment = (ImageView) paramView.findViewById(R.id.ivComment);
            // Hidden by default and shown again only for NEW_CARD.
            ivComment.setVisibility(View.GONE);
            ivShare = (ImageView) paramView.findViewById(R.id.ivCardActionMenu);
            progressBar = paramView.findViewById(R.id.loaderView);
            top_margin = paramView.findViewById(R.id.gallery_list_top_margin);
            // Replaces the shared static references with this holder's views.
            like_comment_textView = tvComment;
            cardivLike = ivLike;
            // The count views and fonts are set up only for NEW_CARD. Otherwise tvLikeCount and
            // tvCommentCount stay null, and the static count fields keep their previous values.
            if (cardLayoutView == CardLayout.NEW_CARD) {
                ivComment.setVisibility(View.VISIBLE);
                actionsLayout = paramView.findViewById(R.id.footer);
                tvLikeCount = (TextView) paramView.findViewById(R.id.tv_like_count);
                tvCommentCount = (TextView) paramView.findViewById(R.id.tv_comment_count);
                FontManager.setFont(getContext(), "Roboto-Light.ttf",tvLikeCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf",tvCommentCount);
                FontManager.setFont(getContext(), "Roboto-Light.ttf",txtCaption);
                tvLike_Count = tvLikeCount;
                tvComment_Count = tvCommentCount;
            }
        }
    }
}
