package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Chat screen for one discussion group, shown under its post card. It reacts to socket broadcasts
 * for new, edited, deleted and confirmed messages and handles taps on message rows.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener,
        Popup.DefaultPopupClickListener {

    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    public static final String MESSAGEID_SEPERATOR_LEFT = "<!<@aam<#<";
    public static final String MESSAGEID_SEPERATOR_RIGHT = ">!>@aam>#>";
    public static final String APPROVE_KEY = "kMessage#Approved$=Key";
    public static final String UNAPPROVE_KEY = "kMessage#UnApproved$=Key";
    public static final String ACTION_IGNORE = "action_ignore";
    public static final String ACTION_GROUP_DELETE = "action_group_delete";
    public static final String MESSAGE_ENDCHAT = "kMessage#End$#Chat$=Key";
    public static boolean isreplyRefresh = false;
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * These fields are static, so they are shared by every instance of this fragment, not held per
     * screen.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    private static ImageView cardivLike;
    private static TextView tvComment_Count;
    private static TextView tvLike_Count;
    private static TextView like_comment_textView;
    /**
     * A random id is generated once for each fragment object. It is appended to each request tag
     * below, so two instances never share a tag.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    public CardLayout cardLayoutView;
    private MutableLiveData<Object> connectSocketLiveData;
    private String replytoID;
    private String rootMessageIdOfReply;
    private String lastSyncMessageDate = null;
    private long currentSongDuration;
    private long songTotalDuration;
    private boolean isEditingComment;
    private int lastPosition;
    private boolean isVideoPlayerAlreadyOpen;
    private Handler videoPlayHandler;
    private RoundProgress roundProgress;
    private boolean isInGroup = false;
    private List<DiscussionMessage> initialList;
    private UserDiscussionGroup mGroup;
    private MessagesLoader mMessageLoader;
    private DiscussionMessageAdapter mAdapter;
    private boolean chatEnabled;
    private boolean isVerified;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private TextView noItemTextView;
    private boolean isMetaDataEnabled;
    private boolean isApproved = false;
    private String messageIdApproved = "";
    private boolean tempStatus = false;

    /**
     * Default ordering, sent along with every reply-thread fetch.
     */
    private String messageOrderType = "chronological";

    private GalleryDetailTheme galleryDetailTheme;
    private CoverPhotoBean coverPhotoBean;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private boolean doShowTimeStamp;
    private DisplayImageOptions imageOptions;
    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private TextView viewPreviousComments;
    private TextView footerViewPreviousComments;
    private LinearLayout listFooterLayout;
    private LinearLayout listHeaderLayout;
    private Activity mActivity;
    private boolean isPhotourl = false;
    /**
     * Taken from this object's hashCode when the fragment is created, so it stays the same for the
     * whole life of the instance.
     */
    private int billingManagerRequestToken = this.hashCode();
    /**
     * Clears the flag so that a video player can be opened again once this runs.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private boolean isFetchDataMethodCalled = false;
    private int width;

    private ImageView ivAudioPlayerState;
    private ProgressBar audioProgressBar;
    private TextView tvAudioDuration;
    private ImageView chron;
    private ImageView upvote;
    private NewsFeedItem newsFeedItem;
    private NewsFeedItem currentPlayingSong;
    // MediaPlayer to play song
    private MediaPlayer mediaPlayerOutSide;
    private AudioPlayerInterface audioPlayerInterface;
    private boolean ispreviousCommentsTextClicked = false;
    private Button btnDownload;
    private ProgressBar downloadProgressBar;
    /**
     * Messages are handled first in, first out.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private DiscussionMessage editedDiscussionMessage;
    private boolean isHoloIcon = false;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private View bottomSeperatorLine;
    private View upperSeperatorLine;
    private View footerBottomSeperatorLine;
    private View footerUpperSeperatorLine;
    Bitmap icon;
    private LinearLayout layout_to_hide;
    private Group forumPostCard;
    int count;
    private final OnSubItemClickListener<DiscussionMessage> mMessageClickListener =
            new OnSubItemClickListener<DiscussionMessage>() {
                @Override
                public void onClick(View view, DiscussionMessage message, int position) {
                    // Every tap except on the message text needs a signed-in, non-guest user.
                    // Guests can still open reply threads.
                    int id = view.getId();
                    if (id != R.id.message_text) {
                        if (!getBaseActivity().checkGuestUserWithWarning()) {
                            return;
                        }
                    }
                    switch (id) {

                        case R.id.message_more:
                            if (getBaseActivity().checkGuestUserWithWarning()) {
                                showMessageMenu(view, message);
                            }
                            break;
                        case R.id.message_text:

                            // Reply messages for the tapped thread are fetched from its last reply
                            // id onward, in the current messageOrderType.
                            RestContext.getUserGroupReplyMessages(message.getRootMessageId(), DiscussionChatFragmentwithCardUi.this.mGroup.getObjectId(), message.getLastReplyMessageId(), messageOrderType);
                            break;
                        case R.id.message_reply:

                            MainUser user = AppDelegate.getUserManager().getUser();
                            String discussionOwnerID = message.getCreatedById();
                            user.getId().equalsIgnoreCase(discussionOwnerID);

                            // A reply to a reply keeps the thread's root and targets the tapped
                            // message. A reply to a top-level message uses that message as both
                            // root and target, so every reply stays under one top-level thread.
                            if (message.isReply()) {
                                rootMessageIdOfReply = message.getRootMessageId();
                                replytoID = message.getObjectId();
                            } else {
                                rootMessageIdOfReply = message.getObjectId();
                                replytoID = message.getObjectId();
                            }
                            onReplyClick(message);
                            break;
                        case R.id.user_avatar:

                            // Without a main user the tap does nothing. When profile access is
                            // restricted to VIPs, non-VIP users see the VIP offer instead of the
                            // profile.
                            MainUser mainUser = AppSession.getInstance().getMainUser();
                            if (mainUser == null)
                                return;
                            if (AppUtils.isAccessToUserProfileToVip() && !mainUser.isObvoMexVip()) {
                                new DialogActivity.Builder(getActivity())
                                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                        .dimBackground(true)
                                        .enableCloseButton(true)
                                        .show();
                            } else {
                                GuestUser user2 = GuestUser.from(message.getCreatedByUser());
                                ApplicationPager.openProfile(getActivity(), user2.toBundle());
                            }
                            break;
                        case R.id.attachment:
                            showImage(message);
                            break;
                        case R.id.tvUserName:
                            if (getBaseActivity().checkGuestUserWithWarning()) {
                                // Tapping your own name does not insert a mention of yourself.
                                if (!message.getCreatedByUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername())) {
                                    addMentionText(message.getCreatedByUsername(), message.getCreatedByUser().getFullName());
                                }
                            }
                            break;
                        case R.id.ivLike:
                            likeMessage(message);
                            break;
                        case R.id.ivdisLike:
                            dislikeMessage(message);
                            break;
                    }
                }
            };
    private final BroadcastReceiver mNotificationReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    if ("com.obvomex.ObvoMex.intent.action.message_count_recieved".equals(intent.getAction())) {

                        // A missing extra gives -1, and any negative count is ignored. The
                        // progress dialog is dismissed either way.
                        int messaeCount = intent.getIntExtra("totalmessageCount", -1);
                        dismissProgressDialog();
                        if (messaeCount >= 0) {
                            updateComentCountWhenMessageRecieved(messaeCount);
                        }
                    } else if ("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS".equals(intent.getAction())) {
                        // Membership is read again from the data context, and the options menu is
                        // rebuilt so its items match the new state.
                        DiscussionChatFragmentwithCardUi.this.isInGroup = AppDelegate.getDataContext().isUserGroup(DiscussionChatFragmentwithCardUi.this.mGroup.getObjectId());
                        getActivity().invalidateOptionsMenu();
                    } else if ("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED".equals(intent.getAction())) {
                        String mError = intent.getStringExtra(SocketIOService.KEY_ERROR);
                        getBaseActivity().showMsgServerError(mError, true);

                    } else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED".equals(intent.getAction())) {
                        PopupUtils.showPopup(getActivity(), R.string.message_reported);

                    } else if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(intent.getAction())) {
                        PopupUtils.showPopup(getActivity(), R.string.group_reported);

                    } else if ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED".equals(intent.getAction())) {
                        String localId = intent.getStringExtra("localId");
                        String messageRootReplyId = intent.getStringExtra("rootMessageId");

                        // A non-blank localId marks a message that was sent from this device, so
                        // the comment coin reward is credited. The count update in the other
                        // branch is skipped in that case.
                        if (!StringUtils.isBlank(localId)) {

                            ObvoMexClient response = AppSession.getInstance().getObvoMexClient();
                            if (response.getCoin_earned() != null) {
                                CoinManager.incrementUserBalanceAsync(response.getCoin_earned().getComment(), 0, true, 10, new OnResultListener<Response>() {

                                    @Override
                                    public void onResult(Response response) {
                                        // The error is shown only while the fragment is still
                                        // alive, because the result can arrive after the fragment
                                        // has gone.
                                        if (!response.isSuccess() && isAlive()) {

                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                        }
                                    }
                                });
                            }
                        } else {
                            // Here the count is read as a long extra. A missing extra gives -1,
                            // which leaves the shown count unchanged.
                            long messaeCount = intent.getLongExtra("totalmessageCount", -1);
                            if (messaeCount >= 0) {
                                updateComentCountWhenMessageRecieved(messaeCount);
                            }
                        }

                        // A message that carries a root id is a reply. Instead of being inserted,
                        // it triggers a reload of the whole list, so none of the checks below run
                        // for it.
                        if (!StringUtils.isBlank(messageRootReplyId)) {
                            reloadListWithExistingData();
                            return;
                        }
                        DiscussionMessage message = DiscussionMessage.formBundle(intent.getBundleExtra("message"));

                        // Messages with no group, or for any other group, are dropped, so the list
                        // only ever holds this discussion's messages.
                        if (message == null || message.getGroupId() == null || !message.getGroupId().equals(DiscussionChatFragmentwithCardUi.this.mGroup.getObjectId())) {
                            return;
                        }

                        // A message counts as outgoing only when its creator id equals the
                        // signed-in user's id. A null creator is treated as incoming.
                        boolean isOutgoingMessage = message.getCreatedById() != null && message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId());

                        if (!isOutgoingMessage) {
                            // The empty-state text is hidden before the first item is added, so it
                            // never shows over a message.
                            if (DiscussionChatFragmentwithCardUi.this.mAdapter.getCount() == 0) {
                                tvNoContent.setVisibility(View.GONE);
                            }
                            DiscussionChatFragmentwithCardUi.this.mAdapter.addOrUpdateRemoteItem(message, localId);
                            // initialList is kept in step with the adapter when it exists, so
                            // later reloads from it include remote messages.
                            if (initialList != null) {
                                initialList.add(message);
                            }
                            animateScrollListToBottom();
                        } else {
                            // the server confirmed a message sent from here: update the local copy
                            if (!StringUtils.isBlank(localId)) {

                                // The server has confirmed a message sent from here, so the local
                                // copy, still keyed by localId, takes the server's object id,
                                // photo, actual text and update time. The list is redrawn only
                                // when the displayed text differs.
                                int size = DiscussionChatFragmentwithCardUi.this.mAdapter.getCount();

                                for (int index = 0; index < size; index++) {
                                    DiscussionMessage discussionMessage = mAdapter.getItem(index);
                                    if (discussionMessage.getObjectId().equals(localId)) {
                                        discussionMessage.setObjectId(message.getObjectId());
                                        discussionMessage.setPhotoUrl(message.getPhotoUrl());
                                        discussionMessage.setActualText(message.getActualText());
                                        discussionMessage.setLastUpdateTime(message.getLastUpdateTime());
                                        if (!discussionMessage.getText().equals(message.getText())) {
                                            discussionMessage.setText(message.getText());
                                            mAdapter.notifyDataSetChanged();

                                        }
                                    }
                                }
                            }

                            // Sending a message in a group the user has not joined also adds the
                            // group to the user's groups.
                            if (!isInGroup) {
                                RestContext.addUserGroup(DiscussionChatFragmentwithCardUi.this.mGroup.getObjectId());
                            }
                        }
                    } else if ("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED".equals(intent.getAction())) {
                        reloadListWithExistingData();
                    } else if ("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE".equals(intent.getAction())) {

                        if (intent == null || intent.getBundleExtra("message") == null) {
                            return;
                        }
                        DiscussionMessage deletedMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                        removeConversation(deletedMessage, true);
                    } else if ("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE".equals(intent.getAction())) {
                        if (intent.getBundleExtra("message") == null) {
                            return;
                        }
                        DiscussionMessage editedDiscussionMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                        editDiscussionMessage(editedDiscussionMessage);

                    } else if ("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION".equals(intent.getAction())) {
                        if (intent == null || intent.getBundleExtra("message") == null) {
                            return;
                        }
                        DiscussionMessage directMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                        showIgnoreUserDialog(directMessage);
                    } else if ("action_network_change".equals(intent.getAction())) {
                        // A reconnect is only requested when the device is online. Observers of
                        // connectSocketLiveData react to each new value.
                        if (AppDelegate.getInstance().isOnline()) {
                            connectSocketLiveData.setValue(new Object());
                        }
                    } else if ("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION".equals(intent.getAction())) {

                        DiscussionMessage directMessage = DiscussionMessage.formBundle(intent.getBundleExtra("message"));
                        showRemoveUserFromDiscussionDialog(directMessage);

                    } else if ("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE".equals(intent.getAction())) {
                        disableChatLayout();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        // The success text names the creator of forumPostCard, so that card must
                        // be set before this broadcast arrives.
                        showUserRemoveSuccessfullAlert((getString(R.string.ignore_user_successfull_msg, forumPostCard.getCreatedBy().getDisplayName())));
                    } else if ("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED".equalsIgnoreCase(intent.getAction())) {
                        String messageId = intent.getStringExtra("itemID");
                        String textMessage = intent.getStringExtra("message");
                        String imageUrl = intent.getStringExtra("image");
                        String actualText = intent.getStringExtra("actual_text");
                        String updateTime = intent.getStringExtra("last_updated");
                        // The existing message is found by its itemID and updated in place with
                        // the new text, actual text, image and update time.
                        mAdapter.updateMessage(messageId, textMessage, actualText, imageUrl, updateTime);
                    }
                }
            };
    private Handler updateHandler = new Handler();
    int delay = 1000;
    // Keeps the round progress in step with the media player until its position stops changing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Progress is tracked in tenths of a second: a position of 12,345 ms gives 123.
                // Polling ends once that value equals count, and otherwise re-posts itself every
                // delay milliseconds.
                if (count != mediaPlayerOutSide.getCurrentPosition() / 100) {
                    roundProgress.setProgress(mediaPlayerOutSide.getCurrentPosition() / 100);
                    updateHandler.postDelayed(runnable, delay);
                } else {
                    updateHandler.removeCallbacks(runnable);
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
                updateHandler.postDelayed(runnable, delay);
            }
        }
    };
}
