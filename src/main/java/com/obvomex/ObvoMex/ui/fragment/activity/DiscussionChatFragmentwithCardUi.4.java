package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.loader.content.Loader;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

public class DiscussionChatFragmentwithCardUi
        extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * These views are static and so are shared by every instance of this fragment.
     */
    private static ImageView cardivLike;
    private static TextView like_comment_textView;
    private boolean chatEnabled;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private UserDiscussionGroup mGroup;
    private DiscussionMessageAdapter mAdapter;
    private MessagesLoader mMessageLoader;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private CoverPhotoBean coverPhotoBean;
    private NewsFeedItem newsFeedItem;
    private Group forumPostCard;
    private boolean isVerified;
    private boolean tempStatus = false;
    private String messageOrderType = "chronological";
    private List<DiscussionMessage> initialList;
    private boolean isFetchDataMethodCalled = false;
    private int lastPosition;
    private boolean ispreviousCommentsTextClicked = false;

    /**
     * Lets the loader read the current message count each time it is asked.
     */
    private interface OffsetCounter {
        int getOffset();
    }
    /**
     * Exactly one card source is updated, checked in order: feed item, then cover photo, then
     * forum post. When none is set, only the action icon is refreshed. The count argument is
     * applied only on the decrease paths.
     */
    private void changeCommentCount(boolean negative, boolean sendEvent, int count) {
        if (newsFeedItem != null) {
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            LikeAndCommentTracker.LikeAndComments lc = tracker.getItem(newsFeedItem.getId());
            if (lc != null) {
                if (negative) {
                    lc.comments -= count;
                } else {
                    lc.comments += count;
                }
            }

            if (negative) {
                newsFeedItem.decreaseTotalComments(count);
            } else {
                newsFeedItem.increaseTotalCommentsbyOne();
            }

            updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);
            mAdapter.notifyDataSetChanged();
            String metales_moduletype = newsFeedItem.getType();

            // Audio tracks and videos are reported under the video engagement category instead of
            // their own type.
            if (metales_moduletype.equalsIgnoreCase("audiotrack") || metales_moduletype.equalsIgnoreCase("video")) {
                metales_moduletype = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            }

            if (sendEvent) {
                String feedTilte = newsFeedItem.getDisplayTitle(getContext(), true);
                // When the display title is blank, the label falls back to "No <type> title",
                // using the lowercased type. A ClientChallenge type is first mapped to the
                // challenge event type.
                if (StringUtils.isBlank(feedTilte)) {
                    String type = newsFeedItem.getType();
                    if (type != null) {
                        if (type.toLowerCase().equalsIgnoreCase("ClientChallenge".toLowerCase())) {
                            type = GoogleAnalyticsProvider.GA_EVENT_TYPE_CHALLENGE;
                        }
                    }
                    if(newsFeedItem.getType() != null)
                        if (newsFeedItem.getType().equalsIgnoreCase("audiotrack")) type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                        else if (newsFeedItem.getType().equalsIgnoreCase("video")) type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                        else if (newsFeedItem.getType().equalsIgnoreCase("video") && newsFeedItem.getContent().getVr_player() == 1) type = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
                    if (!StringUtils.isBlank(type)) {
                        type = type.toLowerCase();
                    }
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(metales_moduletype, "Feed Content Commented", newsFeedItem.getMeta_tags().getLableValue("No " + type + " title"));
                } else {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(metales_moduletype, "Feed Content Commented", newsFeedItem.getMeta_tags().getLableValue(feedTilte));
                }
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Commented", AppUtils.getEventPropsCommented(getActivity(), null, newsFeedItem));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);
            }
        } else if (coverPhotoBean != null) {
            // Unlike the other cards, the cover photo entry is written to the tracker with addItem
            // from the bean's current totals, not adjusted in place.
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            if (negative) {
                coverPhotoBean.decreaseTotalComments(count);
            } else {
                coverPhotoBean.increasemessageCountbyOne();
            }
            // The tracker entry is rewritten from the bean after its count changes, so both hold
            // the same total.
            tracker.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked());
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);

            mAdapter.notifyDataSetChanged();

            if (sendEvent) {
                String likeAction = "Feed Content Commented";
                String title = "";
                if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                    title = coverPhotoBean.getImage_caption();
                }
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(CoverPhotoBean.TYPE, likeAction, title);
                AppDelegate.getInstance().getAnalyticsProvider().recordEvent(likeAction, getEventPropsCommented(coverPhotoBean));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedComment", false, null, false, null, null, null, null, null);
            }
        } else if (forumPostCard != null) {
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            LikeAndCommentTracker.LikeAndComments lc = tracker.getItem(forumPostCard.getId());
            if (lc != null) {
                if (negative) {
                    lc.comments -= count;
                } else {
                    lc.comments += count;
                }
            }

            if (negative) {
                forumPostCard.decreaseTotalComments(count);
            } else {
                forumPostCard.increaseMessages_countByone();
            }

            updateLikeAndCommentsforGroup(forumPostCard, cardivLike, like_comment_textView);

            mAdapter.notifyDataSetChanged();
            if (sendEvent) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(forumPostCard.getTypeGA(), "Forum Post Commented", forumPostCard.getName());

                AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Forum Post Commented", AppUtils.getEventPropsCommented(getActivity(), forumPostCard, null));
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumComment", false, null, false, null, null, null, null, null);
            }
        }
        hideOrShowActionIcon();
    }

    /**
     * The argument is used as the new absolute comment total and cast to int. It is not a delta.
     */
    private void updateComentCountWhenMessageRecieved(long currentTimeMillisecConverted) {
        if (newsFeedItem != null) {
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            LikeAndCommentTracker.LikeAndComments lc = tracker.getItem(newsFeedItem.getId());
            if (lc != null) {
                lc.comments = (int) currentTimeMillisecConverted;
            }
            newsFeedItem.setTotalComments((int) currentTimeMillisecConverted);
            updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);
            updateLikeCommentCountsForAds(currentTimeMillisecConverted);
            mAdapter.notifyDataSetChanged();

        } else if (coverPhotoBean != null) {
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            coverPhotoBean.setTotalComments((int) currentTimeMillisecConverted);
            // This happens after setTotalComments so the tracker receives the new total.
            tracker.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getHas_liked());
            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);
            mAdapter.notifyDataSetChanged();

        } else if (forumPostCard != null) {
            final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
            LikeAndCommentTracker.LikeAndComments lc = tracker.getItem(forumPostCard.getId());
            if (lc != null) {
                lc.comments = (int) currentTimeMillisecConverted;
            }
            forumPostCard.setMessages_count((int) currentTimeMillisecConverted);
            updateLikeAndCommentsforGroup(forumPostCard, cardivLike, like_comment_textView);
            mAdapter.notifyDataSetChanged();
        }
        hideOrShowActionIcon();
    }

    private void updateLikeCommentCountsForAds(long currentTimeMillisecConverted) {
        // The same total is pushed to the ad pool so ad cards showing this feed item stay in step.
        ManualAdPoolManager.getInstance().updateCommentCount(newsFeedItem.getId(), (int) currentTimeMillisecConverted);
        updateAdsLikeCommentCount(newsFeedItem);
    }

    private void likeMessage(DiscussionMessage message) {
        final String action;
        // Like and dislike are mutually exclusive. Liking a disliked message first clears the
        // dislike, so one tap can give likes +1 and dislikes -1.
        if (message.getLiked()) {
            message.setLiked(false);
            message.setLikesCount(message.getLikesCount() - 1);
            action = "unlike";
        } else {
            if (message.isDiliked()) {
                message.setDiliked(false);
                message.setDisLikesCount(message.getDisLikesCount() - 1);
            }
            message.setLiked(true);
            message.setLikesCount(message.getLikesCount() + 1);
            action = "like";
        }
        // Replies and top-level messages are persisted through separate data-context calls, so the
        // isReply flag decides which store is updated.
        if (message.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(message);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(message);
        }
        // Local state and storage change before the server request, so the list reflects the vote
        // immediately.
        RestContext.likeMessage(message.getObjectId(), action);
        mAdapter.notifyDataSetChanged();
    }

    private void dislikeMessage(DiscussionMessage message) {
        final String action;
        if (message.isDiliked()) {
            message.setDiliked(false);
            message.setDisLikesCount(message.getDisLikesCount() - 1);
            action = "undislike";
        } else {
            // This mirrors likeMessage. Disliking a liked message drops the like first.
            if (message.getLiked()) {
                message.setLiked(false);
                message.setLikesCount(message.getLikesCount() - 1);
            }
            message.setDiliked(true);
            message.setDisLikesCount(message.getDisLikesCount() + 1);
            action = "dislike";
        }
        if (message.isReply()) {
            AppDelegate.getDataContext().updateReplyDiscussionMessage(message);
        } else {
            AppDelegate.getDataContext().updateDiscussionMessage(message);
        }
        RestContext.dislikeMessage(message.getObjectId(), action);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A photo takes precedence over a YouTube link. With neither set, nothing opens.
     */
    private void showImage(DiscussionMessage message) {
        String url = message.getPhotoUrl();
        if (url != null) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            url = message.getYoutubeLink();
            if (url != null) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse(url));
                startActivity(browseIntent);
            }
        }
    }

    /// Popup Menu Methods
    protected void showMessageMenu(View view, DiscussionMessage message) {
        mMessageMenuHelper.showPopupMenu(view, mGroup, message, newsFeedItem, getmListView());
    }


    @Override
    protected void fetchData() {
        // Only the first call shows the wait dialog and clears cached messages for this group.
        // Later refreshes keep the cache and just refetch.
        if (!isFetchDataMethodCalled) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
            isFetchDataMethodCalled = true;
        }
        startRefreshing();
        RestContext.getUserDiscussions(false);
        RestContext.getUserGroupMessages(mGroup.getObjectId(), messageOrderType, false);
    }

    @Override
    public Loader<List<DiscussionMessage>> onCreateLoader(int id, Bundle args) {
        mMessageLoader = new MessagesLoader(getActivity(), mGroup.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                // The loader reads the offset each time it pages, so it always matches the
                // adapter's current size. It is 0 before the adapter exists.
                return mAdapter == null ? 0 : mAdapter.getCount();
            }
        });
        return mMessageLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<DiscussionMessage>> loader, List<DiscussionMessage> list) {
        super.onLoadFinished(loader, list);
        try {
            // While older comments have not been requested, the latest result is kept as the
            // initial list. After the click, this snapshot stays frozen.
            if (!ispreviousCommentsTextClicked) {
                initialList = list;
            }

            // Upvoting order lists from the top and listens for scrolls past the bottom.
            // Chronological order switches to normal transcript mode, but only when live chat is
            // off.
            if (messageOrderType.equals("upvoting")) {
                mListView.setStackFromBottom(false);
                startScrollListener.setIsListenToBottomScrollOver(true);
                mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            } else {
                if (!IS_LIVE_CHAT_ENABLED) {
                    mListView.setTranscriptMode(130);
                    mListView.setStackFromBottom(false);
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    startScrollListener.setIsListenToBottomScrollOver(false);
                }
            }

            // If messages not available show don't have any message label
            if (list.size() > 0)
                dismissProgressDialog();
            // With nothing loaded and nothing shown, the empty label replaces all "more" labels.
            if (mAdapter.isEmpty() && list.isEmpty()) {
                changeVisibilityOfNoTextLable(true);
                makeVisibilityOffForAllMoreLables();
            } else if (!mAdapter.isEmpty() && mAdapter.getCount() > list.size()) {
                changeVisibilityOfNoTextLable(false);
                if (messageOrderType.equals("upvoting")) {
                    scrollListToPosition(lastPosition);
                } else {
                    scrollListToPosition(list.size());
                }
            } else if (!list.isEmpty()) {
                changeVisibilityOfNoTextLable(false);
                if (messageOrderType.equals("upvoting")) {
                    scrollListToPosition(lastPosition);
                } else {
                    scrollListToPosition(list.size());
                }
            }
            handleVisibilityOfLables(list != null ? list.size() : 0);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void showKeyBoard(boolean isShow) {
        if (isShow) {
            requestFocus();
            KeyBoard.show(getActivity());
        } else {
            requestFocus();
            KeyBoard.hide(getActivity());
        }
    }


    //Edit Discussion Message Start Here.

    private boolean isEditingComment;
    private DiscussionMessage editedDiscussionMessage;

    /**
     * The edit state lasts until onEditClosed resets it. The reply bar is reused to show the
     * editing hint.
     */
    private void editDiscussionMessage(DiscussionMessage msg) {
        isEditingComment = true;
        editedDiscussionMessage = msg;
        setCommentBoxText(editedDiscussionMessage.getActualText());
        setEditedImage(editedDiscussionMessage.getPhotoThumbUrl());
        labelReplyTo.setHint(R.string.editing);
        replyToLayout.setVisibility(View.VISIBLE);
        replyToLayout.requestLayout();
        requestFocus();
        KeyBoard.show(getActivity());
    }

    @Override
    protected void onEditClosed() {
        isEditingComment = false;
        editedDiscussionMessage = null;
    }

    @Override
    protected void onImageRemoved() {
        // Removing the image during an edit clears the photo URL on the message being edited.
        // Outside an edit, this does nothing.
        if (isEditingComment) {
            if (editedDiscussionMessage != null)
                editedDiscussionMessage.setPhotoUrl(null);
        }
    }

    private void removeConversation(DiscussionMessage discussionMessage) {
        removeConversation(discussionMessage, false);
    }

    /**
     * With isDeleteComment true, the count, storage and list are all updated. With false, the
     * message is only dropped from the list and storage, and a refresh starts if the list is now
     * empty. Both paths send the removal to the server.
     */
    private void removeConversation(DiscussionMessage discussionMessage, boolean isDeleteComment) {
        mAdapter.remove(discussionMessage);
        if (isDeleteComment) {
            // Deleting a top-level comment also removes its replies from the count. For example, a
            // comment with 3 replies lowers the total by 4, and a reply lowers it by 1.
            changeCommentCount(true, false, discussionMessage.isReply() ? 1 : discussionMessage.getTotal_reply_messages() + 1);
            // The initial snapshot is only touched while it is still live, that is, before older
            // comments were requested.
            if(!ispreviousCommentsTextClicked)
                removeDeletedMesssageFromInitialMessageList(discussionMessage);
            // Storage and list rebuild happen only for messages that have a server id.
            if (!StringUtils.isBlank(discussionMessage.getObjectId())) {

                if (discussionMessage.isReply()) {
                    AppDelegate.getDataContext().removeReplyDiscussionMessage(discussionMessage);
                } else {
                    AppDelegate.getDataContext().removeDiscussionMessage(discussionMessage);
                }

                // With nested comments on, the list is rebuilt from stored data. Otherwise the
                // adapter's current items are re-added as they are.
                if (AppUtils.isNestedCommentsEnabled()) {
                    reloadListWithExistingData();
                } else {
                    mAdapter.addOrUpdateItems(mAdapter.getAllItems());
                }
            }
            RestContext.removeMessage(discussionMessage.getObjectId());
            updateUnapprovedLay();
            hideOrShowActionIcon();
        } else {
            if (mAdapter.isEmpty()) {
                startRefreshing();
            }
            if (discussionMessage != null && discussionMessage.getObjectId() != null)
                AppDelegate.getDataContext().removeDiscussionMessage(discussionMessage);
            RestContext.removeMessage(discussionMessage.getObjectId());
            mAdapter.addOrUpdateItems(mAdapter.getAllItems());
            updateUnapprovedLay();
        }
    }


    @Override
    public boolean onBackButtonPressed() {
        // Back is consumed first by the emoji input, then by ending a live chat for a verified
        // user. Returning false leaves back handling to the activity.
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
            return MakeMojiProxy.onBackPressed(mojiInputLayout);
        } else if (isVerified && IS_LIVE_CHAT_ENABLED && chatEnabled) {
            endChat();
            return true;
        }
        return false;
    }


    @Override
    public void onDefaultPopupClick(int stateValue, Object data) {
        // stateValue must be a valid PopupId ordinal, or values()[stateValue] throws
        // ArrayIndexOutOfBoundsException.
        Constants.PopupId itemId = Constants.PopupId.values()[stateValue];
        if (data instanceof Group) {
            final Group group = (Group) data;
            switch (itemId) {
                case MENU_REPORT:
                    reportGroupRequest(group);
                    break;
                case MENU_DELETE_DISCUSSION:
                    deleteUserDiscussion(group);
                    break;

                case COPYLINK:
                    AppUtils.copyStringToClipboard(getActivity(), AppUtils.getShareUrl(false, group.getId(), false));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Without a caption, the content name is an empty string. With a null bean, the map is
     * returned empty.
     */
    public HashMap<String, Object> getEventPropsCommented(CoverPhotoBean coverPhotoBean) {
        HashMap<String, Object> eventProps = new HashMap<>();
        if (coverPhotoBean != null) {
            String item_id = "";
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                item_id = coverPhotoBean.getImage_caption();
            }
            eventProps.put("Content Type", CoverPhotoBean.TYPE);
            eventProps.put("Feed Content Name", AppUtils.checkAndReturenMaxCharaterLimit(item_id));
        }
        return eventProps;
    }
    ////New Design Methods
    public void updateUnapprovedLay(){
        if(mAdapter.getUnApprovedList().size()>0){
            if(isVerified && !tempStatus){
                mUnApprovedMsgLay.setVisibility(View.VISIBLE);
                showUnapprovedView(mAdapter.getUnApprovedList().get(0));
            }else{
                mUnApprovedMsgLay.setVisibility(View.GONE);
            }
        }else{
            mUnApprovedMsgLay.setVisibility(View.GONE);
        }
    }
}
