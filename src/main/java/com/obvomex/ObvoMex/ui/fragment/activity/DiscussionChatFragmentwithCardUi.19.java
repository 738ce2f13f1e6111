package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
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
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DiscussionChatFragmentwithCardUi extends
        BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {


    private DiscussionMessageAdapter mAdapter;
    /**
     * Starts in chronological order, and only the getter reads this field.
     */
    private String messageOrderType = "chronological";
    private ImageView chron, upvote;
    private View bottomSeperatorLine;
    private TextView noItemTextView;
    private List<DiscussionMessage> initialList;
    /**
     * A FIFO queue of messages whose authors are pending removal. Each call to
     * removeBlockedUserMessage consumes exactly one entry.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    public CardLayout cardLayoutView;
    private Activity mActivity;
    /**
     * These are static, so every instance of this fragment shares the same views. requestLike and
     * setLikeCommentsNewCard write to these shared views, not to the views passed in.
     */
    private static TextView tvLike_Count, tvComment_Count, like_comment_textView;
    private static ImageView cardivLike;
    private boolean isHoloIcon = false;
    private NewsFeedItem newsFeedItem;
    private Group forumPostCard;
    private CoverPhotoBean coverPhotoBean;
    private GalleryDetailTheme galleryDetailTheme;

    /**
     * Theme used for a feed item that carries no theme of its own.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * Builds the like and comment summary for a feed item, tints the like icon and broadcasts the
     * new counts. An exception at any step is only logged, and every later step is skipped,
     * including the broadcast.
     */
    private void updateLikeAndCommentsforFeeds(NewsFeedItem feedItem, ImageView ivLike, TextView txtLikenComments) {
        int n_message_count = 0;
        try {
            NewsFeedThemeInfo newsFeedThemeInfo = null;
            // With no comments, the summary is hidden here. The likes block below shows it again
            // if there are likes.
            if (feedItem.getTotalComments() == 0) {
                if (noItemTextView != null) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
                bottomSeperatorLine.setVisibility(View.GONE);
                txtLikenComments.setVisibility(View.GONE);
            } else {
                n_message_count = feedItem.getTotalComments();
                txtLikenComments.setVisibility(View.VISIBLE);
                txtLikenComments.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments,
                        n_message_count, n_message_count)));
            }

            if (feedItem.getLikes_count() > 0) {
                int n_like_count = feedItem.getLikes_count();
                txtLikenComments.setVisibility(View.VISIBLE);
                // n_message_count stays 0 when there are no comments, so only the likes text is
                // shown. Otherwise the combined text replaces the comment-only text set above. For
                // example, 3 likes and 2 comments give the likes plural, a space, then the
                // comments plural.
                if (n_message_count > 0)
                    txtLikenComments.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                            n_like_count, n_like_count) + " " + mActivity.getResources().getQuantityString(R.plurals.comments,
                            n_message_count, n_message_count)));
                else
                    txtLikenComments.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                            n_like_count, n_like_count)));
            }

            if (feedItem.getThemeInfo() != null) {
                newsFeedThemeInfo = feedItem.getThemeInfo();
            } else {
                newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
            }

            // The theme is used only when its action button colour is non-empty. The footer and
            // sub-text colours are parsed without that check, and a malformed colour throws into
            // the catch below.
            if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getCard_abutton_color())) {

                if (feedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    // Liked items take the action button colour. Unliked items take the footer
                    // text colour on new cards and the sub-text colour on old cards.
                    ivLike.setColorFilter(Color.parseColor(newsFeedThemeInfo.getCard_abutton_color()));
                } else {
                    if (cardLayoutView == CardLayout.NEW_CARD)
                        ivLike.setColorFilter(Color.parseColor(newsFeedThemeInfo.getFooter_text_color()));
                    else
                        ivLike.setColorFilter(Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color()));
                }

            } else {
                if (feedItem.isLikedBy(null))
                    ivLike.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                else
                    ivLike.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_text_color));
            }

            if (cardLayoutView == CardLayout.NEW_CARD) {
                // New cards also show separate counts in the shared static count views.
                updateLikeAndCommentsforFeeds(feedItem, ivLike, txtLikenComments, tvLike_Count, tvComment_Count);
            }

                // The broadcast is skipped when the fragment is detached. Receivers get the item
                // id, comment count, liked flag and like count.
                if(getActivity()!=null) {
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
                    intent.putExtra("itemID", feedItem.getId());
                    intent.putExtra("comment_count", feedItem.getTotalComments());
                    intent.putExtra("is_liked", feedItem.getHas_liked());
                    intent.putExtra("like_count", feedItem.getLikes_count());
                    getActivity().sendBroadcast(intent);
                }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Only ad cards announce a change, and only while the fragment is attached.
     */
    private void updateAdsLikeCommentCount(NewsFeedItem feedItem) {
        if (getActivity() == null)
            return;
        if (!feedItem.isAdCard())
            return;
        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intent.putExtra("itemID", feedItem.getId());
        getActivity().sendBroadcast(intent);
    }

    /**
     * Inflates a new card view on every call. isHoloIcon is refreshed first because the like click
     * handler below reads it.
     */
    public View getView(CoverPhotoBean coverPhotoBean) {
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            // isHoloIcon keeps its previous value when the client has no icon.
            isHoloIcon = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1;
        }
        View view = View.inflate(getContext(), cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_gallery_list_image_new :
                R.layout.item_gallery_list_image, null);
        AppUtils.setProgressColor(getContext(), view, R.id.progressbar);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        AppUtils.changeLikeCommentShareOnCondition(viewHolder.ivLike, viewHolder.ivComment, viewHolder.ivShare);
        if (StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
            viewHolder.txtCaption.setVisibility(View.GONE);
            viewHolder.top_margin.setVisibility(View.GONE);
        } else {
            viewHolder.top_margin.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setVisibility(View.VISIBLE);
            viewHolder.txtCaption.setText(coverPhotoBean.getImage_caption());
            viewHolder.txtCaption.setMovementMethod(new SensibleLinkMovementMethod());
            viewHolder.txtCaption.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        viewHolder.img.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        displayImage(coverPhotoBean, viewHolder);
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), viewHolder.ivLike, viewHolder.tvComment);
        // The click handlers act on the fragment's own cover photo, not on the parameter
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendInteractionEventForCoverPhoto(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);
                DiscussionChatFragmentwithCardUi.this.coverPhotoBean.setTheme(galleryDetailTheme);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setAction("action_photo_gallery");
                intent.setData(Uri.parse(DiscussionChatFragmentwithCardUi.this.coverPhotoBean.getLarge_url()));
                intent.putExtra("Bundle", DiscussionChatFragmentwithCardUi.this.coverPhotoBean.toBundle());
                startActivity(intent);
            }
        });

        viewHolder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // The icon is swapped before requestLike, which returns without changes when
                    // the photo is already liked.
                    if (isHoloIcon) {
                        ((ImageView) v).setImageResource(R.drawable.like_new);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    // requestLike updates the shared static like views, not the views of this
                    // holder.
                    requestLike(DiscussionChatFragmentwithCardUi.this.coverPhotoBean);
                }
            }
        });
        viewHolder.ivShare.setVisibility(View.VISIBLE);
        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showCardMenu(DiscussionChatFragmentwithCardUi.this.coverPhotoBean, getmListView(), v);
            }
        });

        // A malformed theme colour is logged here and leaves the remaining default colours in
        // place.
        if (galleryDetailTheme != null) {
            try {
                viewHolder.txtCaption.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.tvComment.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.ivComment.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                viewHolder.ivShare.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                if (coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                    viewHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
                else
                    viewHolder.ivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }

        if (cardLayoutView == CardLayout.NEW_CARD) {
            if (coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                if (isHoloIcon) {
                    viewHolder.ivLike.setImageResource(R.drawable.like_new);
                } else {
                    viewHolder.ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                }
            }

            if (viewHolder.actionsLayout != null) {
                if (galleryDetailTheme.getFooter_background_color() != null &&
                        !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                    viewHolder.actionsLayout.setBackgroundColor(Color.parseColor(
                            galleryDetailTheme.getFooter_background_color()));
                }
            }
            if (galleryDetailTheme.getFooter_text_color() != null &&
                    !StringUtils.isBlank(galleryDetailTheme.getFooter_text_color())) {
                viewHolder.tvLikeCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
                viewHolder.tvCommentCount.setTextColor(Color.parseColor(galleryDetailTheme.getFooter_text_color()));
            }

        }
        return view;

    }

    /**
     * On new cards a count of zero is hidden, but its text is still set, so showing the view later
     * displays the right number. The combined summary text is hidden because the counts replace
     * it.
     */
    private void setLikeCommentsNewCard(int comment_count, int like_count, TextView tvComment, ImageView ivLike) {
        if (tvLike_Count != null) {
            if (like_count == 0) {
                tvLike_Count.setVisibility(View.GONE);
            } else {
                tvLike_Count.setVisibility(View.VISIBLE);
            }
            tvLike_Count.setText(String.valueOf(like_count));
        }
        if (tvComment_Count != null) {
            if (comment_count == 0) {
                tvComment_Count.setVisibility(View.GONE);
            } else {
                tvComment_Count.setVisibility(View.VISIBLE);
            }
            tvComment_Count.setText(String.valueOf(comment_count));
        }
        if (tvComment != null) {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * The same summary rules as for feed items apply. Comments alone show the comments plural,
     * likes alone show the likes plural, and both together show "likes comments". With no
     * comments, the empty-list text is shown and the separator is hidden.
     */
    private void setLikesAndCommentsForCverPhoto(int comment_count, int like_count, ImageView ivLike, TextView tvLikeComment) {
        if (comment_count == 0) {
            tvLikeComment.setVisibility(View.GONE);
            if (noItemTextView != null) noItemTextView.setVisibility(View.VISIBLE);

            bottomSeperatorLine.setVisibility(View.GONE);
        } else {
            tvLikeComment.setVisibility(View.VISIBLE);
            tvLikeComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments,
                    comment_count, comment_count)));
        }

        if (like_count > 0) {
            tvLikeComment.setVisibility(View.VISIBLE);
            if (comment_count > 0) {
                tvLikeComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                        like_count, like_count) + " " + mActivity.getResources().getQuantityString(R.plurals.comments,
                        comment_count, comment_count)));

            } else {
                tvLikeComment.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes,
                        like_count, like_count)));
            }
        }

        if (cardLayoutView == CardLayout.NEW_CARD) {
            setLikeCommentsNewCard(comment_count, like_count, tvLikeComment, ivLike);
        }
    }

    /**
     * Every terminal callback hides the progress bar. Failed and cancelled loads fall back to the
     * placeholder thumbnail.
     */
    private void displayImage(CoverPhotoBean coverPhotoBean, final ViewHolder viewHolder) {
        ImageHelper.displayDefaultImageWithListener(coverPhotoBean.getThumbnail_url(), viewHolder.img, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.thumb_big);
            }
        });
    }


    // Updates the like optimistically and reverts it if the request fails
    private void requestLike(final CoverPhotoBean coverPhotoBean) {
        // An already-liked photo is left alone, so repeated taps never count a like twice. There
        // is no unlike path here.
        if (coverPhotoBean.isLikedBy(AppSession.getInstance().getMainUser().getId()))
            return;
        // Optimistic update: the count and liked flag change and the UI refreshes before the
        // request is sent.
        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() + 1);
        coverPhotoBean.setHas_liked(1);
        setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);
        if (galleryDetailTheme != null)
            cardivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getGrid_button_pressed_color()));
        // The network call runs off the UI thread. The failure path touches views only through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!RestContext.likePhotoGalleryItem(coverPhotoBean).isSuccess()) {
                        // On a failed request, the optimistic increment and the liked flag are
                        // rolled back, then the UI is redrawn with the original count.
                        coverPhotoBean.setLikes_count(coverPhotoBean.getLikes_count() - 1);
                        coverPhotoBean.setHas_liked(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);
                                if (galleryDetailTheme != null)
                                    cardivLike.setColorFilter(Color.parseColor(galleryDetailTheme.getText_color()));
                            }
                        });
                    } else {
                        AppUtils.sendLikeeventForCoverPhoto(coverPhotoBean);
                        // The tracker records the counts after the like, including the increment.
                        LikeAndCommentTracker.getInstance().addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked());
                        // Coins are rewarded only when the client defines a coin amount.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 0, "", "", false, true, 11);
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).start();
    }


    public String getMessageOrderType() {
        return messageOrderType;
    }


    /**
     * Stops at the first message with a matching id, so at most one entry is removed.
     */
    private void removeDeletedMesssageFromInitialMessageList(DiscussionMessage message) {
        for (int i = 0; i < initialList.size(); i++) {
            if (initialList.get(i).getId() == message.getId()) {
                initialList.remove(i);
                break;
            }
        }
    }

    private void removeDeletedMesssageFromInitialMessageList(String userId) {
        // Matches are collected first and removed together, so indices do not shift during the
        // loop. Messages without a creator are kept.
        List<DiscussionMessage> removableItems = new ArrayList<DiscussionMessage>();
        for (int i = 0; i < initialList.size(); i++) {
            DiscussionMessage msg = initialList.get(i);
            User createdByUser = msg.getCreatedByUser();
            if (createdByUser != null) {
                if (createdByUser.getObjectId().equals(userId))
                    removableItems.add(msg);
            }
        }
        if (removableItems.size() > 0)
            initialList.removeAll(removableItems);
    }

    /**
     * Visibility follows the first non-null source, in the order feed item, cover photo, forum
     * card. The community upvoting type is applied afterwards and can override it. NONE always
     * hides both icons.
     */
    private void hideOrShowActionIcon() {
        if (chron == null || upvote == null)
            return;

        if (newsFeedItem != null) {
            if (newsFeedItem.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (coverPhotoBean != null) {
            if (coverPhotoBean.getTotalComments() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        } else if (forumPostCard != null) {
            if (forumPostCard.getMessagesCount() > 0) {
                chron.setVisibility(View.VISIBLE);
                upvote.setVisibility(View.VISIBLE);
            } else {
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
            }
        }

        switch (AppSession.getInstance().getCommunity().getCommentUpvotingType()) {
            case NONE:
                chron.setVisibility(View.GONE);
                upvote.setVisibility(View.GONE);
                break;
            case UP_VOTING:
                // Only UP_VOTING and LIKE change the icon. Any other type leaves the current
                // image.
                upvote.setImageResource(R.drawable.graph);
                break;

            case LIKE:
                upvote.setImageResource(R.drawable.ic_like_circle);
                break;
        }
    }

    public void removeUserFromDiscussion(String userId, String discussionId) {
        APIRequest.Builder builderTag = RequestBuilder.getBuilder();
        // Path ids are passed in the order user id, then discussion id.
        builderTag.setPathIds(userId, discussionId);
        AppDelegate.getAPIClient().request(RequestType.BlockUserFromDiscussion, builderTag.build(), "remove_user_discussion");
    }

    /**
     * Needs at least one queued message, because poll returns null on an empty queue and the first
     * comparison would then throw. Every message by the same author is removed, not just the
     * queued one.
     */
    private void removeBlockedUserMessage() {
        // The loop iterates over a copy, so removing from the adapter while looping does not throw
        // ConcurrentModificationException.
        List<DiscussionMessage> presentList = new ArrayList<>(mAdapter.getAllItems());
        DiscussionMessage removableMessage = deleteUserMsgQueue.poll();
        for (DiscussionMessage presentMessage : presentList) {

            if (removableMessage.getCreatedById().equals(presentMessage.getCreatedById())) {
                mAdapter.remove(presentMessage);
            }
        }
        // initialList is copied for the same reason before entries are removed from it.
        List<DiscussionMessage> initList = new ArrayList<>(initialList);
        for (DiscussionMessage intialMesg : initList) {
            if (removableMessage.getCreatedById().equals(intialMesg.getCreatedById())) {
                initialList.remove(intialMesg);
            }
        }

        // The total comment count comes from the number returned by the data context's removal,
        // which runs after the in-memory lists are pruned.
        updateTotalComments(AppDelegate.getDataContext().removeDiscussionMessageByUserId(removableMessage));
        mAdapter.addOrUpdateItems(mAdapter.getAllItems());
        updateUnapprovedLay();
        mAdapter.notifyDataSetChanged();
        hideOrShowActionIcon();
        // The ignore flag is saved before the success alert is shown.
        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
        showUserRemoveSuccessfullAlert(getString(R.string.remove_user_from_discussion_successfull, removableMessage.getCreatedByUsername()));
    }
}
