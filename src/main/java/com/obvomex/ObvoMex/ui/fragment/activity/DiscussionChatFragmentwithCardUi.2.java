package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DiscussionMenuHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MessagePopupMenuHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Discussion chat screen. It shows the originating feed item, cover photo or forum post as a card
 * above the messages, or a live chat with a loader header when the feed item has live chat.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    private static ImageView cardivLike;
    private static TextView like_comment_textView;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    public CardLayout cardLayoutView;
    Bitmap icon;
    private Group forumPostCard;
    private UserDiscussionGroup mGroup;
    private DisplayImageOptions imageOptions;
    private NewsFeedItem newsFeedItem;
    private GalleryDetailTheme galleryDetailTheme;
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private CoverPhotoBean coverPhotoBean;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private LinearLayout layout_to_hide;
    private DiscussionMenuHelper mMenuHelper;
    private MessagePopupMenuHelper mMessageMenuHelper;
    private DiscussionMessageAdapter mAdapter;
    private MutableLiveData<Object> connectSocketLiveData;
    private boolean tempStatus = false;
    private boolean chatEnabled;
    private boolean doShowTimeStamp;
    private Handler videoPlayHandler;
    private boolean isMetaDataEnabled;
    private String messageOrderType = "chronological";
    private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    private boolean isVerified;
    private ImageView upvote;
    private ImageView chron;
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private int width;
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_API);
            addSubscription(TAG_GROUP_DELETE_API);
            addSubscription(TAG_LIKE_GROUP);
            // Unlike the three tags above, this tag has no INSTANCE_ID suffix.
            addSubscription("remove_user_discussion");

        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // Results are dispatched by request type, not by tag, so any of the subscribed tags
            // can reach any case.
            RequestType requestType = response.getRequestType();
            switch (requestType) {
                case IgnoreGroup:
                    // The screen closes on any IgnoreGroup result, successful or not.
                    DiscussionChatFragmentwithCardUi.this.getActivity().finish();
                    break;
                case DeleteSelfForum:
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        DiscussionChatFragmentwithCardUi.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The delete broadcast goes out before finish() so that other
                                // screens listening for action_group_delete learn about the
                                // deletion.
                                LocalBroadcastManager.getInstance(DiscussionChatFragmentwithCardUi.this.getActivity()).sendBroadcast(new Intent("action_group_delete"));
                                DiscussionChatFragmentwithCardUi.this.getActivity().finish();
                            }
                        });

                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case BlockUserFromDiscussion:

                    if (response.isSuccess()) {
                        DiscussionChatFragmentwithCardUi.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // removeBlockedUserMessage runs on the UI thread because it
                                // changes the message list.
                                removeBlockedUserMessage();
                            }
                        });
                    } else {
                        // A failed block still removes the head of the queue, so the next block
                        // result is not matched against this message.
                        deleteUserMsgQueue.poll();
                        getBaseActivity().showResponseError(response);
                    }

                    break;
                case LikeGroup:
                    if (response.isSuccess()) {
                        // reward the user with coins for the like
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            // Coins are awarded only when the client defines a coin_earned
                            // configuration. A like that succeeds without it earns nothing.
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), true, 11, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {
                                    // The coin call finishes later, so the fragment may already be
                                    // gone. Its UI is touched only while it is alive.
                                    if (!DiscussionChatFragmentwithCardUi.this.isAlive()) {
                                        return;
                                    }
                                    if (!result.isSuccess()) {
                                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                    }
                                }
                            });
                        }
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Activity mActivity;

    public DiscussionChatFragmentwithCardUi() {
        // Set in the constructor so the options menu is requested before the fragment is attached.
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has set mGroup and onViewCreated has set layout_to_hide. In live
        // chat that view is the loader header; otherwise it is still null when it reaches the
        // adapter.
        mAdapter = new DiscussionMessageAdapter(getActivity(), mGroup, this, false, 3, layout_to_hide, mListView);
        mAdapter.setIsLiveChat(IS_LIVE_CHAT_ENABLED);
        mAdapter.setOnSubItemClickListener(mMessageClickListener);
        setAdapter(mAdapter);
        if (mAdapter != null) {
            mAdapter.setLiveChat(IS_LIVE_CHAT_ENABLED);
            // Only non-live chats keep a fixed item count.
            if (!IS_LIVE_CHAT_ENABLED) {
                mAdapter.setFixedCount(true);
            } else {
                mAdapter.setFixedCount(false);
            }
            // Theme precedence is the feed item's own theme, then the main feed theme (set only
            // for ad cards, so it may be null), then the gallery theme, then the main theme saved
            // in preferences.
            if (newsFeedItem != null) {
                mAdapter.setThemeObject(newsFeedItem.getThemeInfo() == null ? mainFeedAsNewsFeedThemeInfo : newsFeedItem.getThemeInfo());
            } else if (galleryDetailTheme != null) {
                mAdapter.setThemeObject(galleryDetailTheme);
            } else {
                mAdapter.setThemeObject(SharedPref.getInstance(getActivity()).getMainThemeInfoObject());

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        boolean isLayoutNew = DiscussionChatFragmentwithCardUi.this.getActivity().getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW);
        if (isLayoutNew) {
            cardLayoutView = CardLayout.NEW_CARD;
        } else {
            cardLayoutView = CardLayout.OLD_CARD;
        }
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();

        // Square feed topics use rectangular avatars, and every other shape uses the default
        // avatar options.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The screen width is read once, when the fragment is created.
        width = outMetrics.widthPixels;
        icon = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.waveform);
        isMetaDataEnabled = AppDelegate.getInstance().isMetaDataEnabled();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();

        // Arguments are required. The group comes from the "group" bundle if present, or else from
        // the JSON stored under "group_key" in SharedPref.
        if (getArguments().getBundle("group") != null) {
            mGroup = UserDiscussionGroup.formBundle(getArguments().getBundle("group"));
        } else {
            mGroup = UserDiscussionGroup.formBundle(new Gson()
                    .fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
        }


        // The "newsfeeditem" bundle may hold a NewsFeedItem or a CoverPhotoBean. If it holds
        // neither, both stay null and the screen is treated as opened from the forum.
        if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof NewsFeedItem) {
            newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            if (newsFeedItem != null) {
                if (newsFeedItem.isAdCard()) {
                    mainFeedAsNewsFeedThemeInfo = AppUtils.getMainFeedThemeAsNewsFeedThemeInfo(getActivity());
                }
                // The item comes in from arguments and may still carry a playing flag. Clearing it
                // keeps the card from opening in a playing state.
                newsFeedItem.getContent().setPlaying(false);
            }
        } else if (ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem")) instanceof CoverPhotoBean) {
            coverPhotoBean = (CoverPhotoBean) ConversionHelper.objectFromBundle(getArguments().getBundle("newsfeeditem"));
            galleryDetailTheme = coverPhotoBean.getTheme();
        }
        if ((newsFeedItem == null) && (coverPhotoBean == null)) {
            setFromForum(true);
        } else {
            setFromForum(false);
        }
        // Live chat applies only to feed items whose content has a live chat. Every other case
        // uses comment-screen mode.
        IS_LIVE_CHAT_ENABLED = newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created();
        setFromCommentScreen(!IS_LIVE_CHAT_ENABLED);
        // fall back to a DiscussionGroup, or else to the REST Group object
        if (mGroup == null) {
            DiscussionGroup group = null;
            if (getArguments().getBundle("group") != null) {
                group = DiscussionGroup.formBundle(getArguments().getBundle("group"));
            } else {
                group = DiscussionGroup.formBundle(new Gson()
                        .fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class).toBundle());
            }
            if (group != null) {
                mGroup = new UserDiscussionGroup();
                mGroup.setCreatedDate(group.getCreatedDate());
                mGroup.setName(group.getName());
                mGroup.setObjectId(group.getObjectId());
                mGroup.setCreatedBy(group.getCreatedById());
            } else {
                // This is the last fallback, used when the group bundle cannot be read as either
                // discussion type. It is also the only place that sets forumPostCard, which the
                // forum branch of onResume depends on.
                fromRestObject();
            }
        }

        mMessageMenuHelper = new MessagePopupMenuHelper(getBaseActivity());
        mMenuHelper = new DiscussionMenuHelper(getBaseActivity(), mGroup);

        // The hosting activity may optionally receive invite-code events.
        if (getActivity() instanceof DiscussionMenuHelper.DiscussionInviteCodeListener) {
            mMenuHelper.setDiscussionInviteCodeListener((DiscussionMenuHelper.DiscussionInviteCodeListener) getActivity());
        }
        videoPlayHandler = new Handler();
        connectSocketLiveData = new MutableLiveData<>();
        // The observer is bound to this fragment's lifecycle, so each value set on
        // connectSocketLiveData calls startListenGroupChat on the main thread, and only while the
        // fragment is at least started.
        connectSocketLiveData.observe(this, Object -> {
            startListenGroupChat();
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Stops audio player callbacks while the fragment is paused.
            AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts may have changed on other screens while this one was hidden. Feed and forum cards
        // copy only the comment count, and only when it differs. Cover photos copy comments, likes
        // and the liked flag every time.
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments likedItem = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (likedItem != null) {
                if (likedItem.comments != newsFeedItem.getTotalComments()) {
                    newsFeedItem.setTotalComments(likedItem.comments);
                    updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
            getCurrentAAPPlayingSong(newsFeedItem);
        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker.LikeAndComments likedItem = LikeAndCommentTracker.getInstance().getItem(coverPhotoBean.get_id());
            if (likedItem != null) {
                coverPhotoBean.setTotalComments(likedItem.comments);
                coverPhotoBean.setHas_liked(likedItem.hasLiked);
                coverPhotoBean.setLikes_count(likedItem.likes);
                setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        } else if (forumPostCard != null) {
            LikeAndCommentTracker.LikeAndComments likedItem = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (likedItem != null) {
                if (likedItem.comments != forumPostCard.getMessagesCount()) {
                    forumPostCard.setMessages_count(likedItem.comments);
                    updateLikeAndCommentsforGroup(forumPostCard, cardivLike, like_comment_textView);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
        if (getActivity() != null) {
            KeyBoard.hide(getActivity());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation. A non-blank community ordering overrides the chronological
        // default, and live chat always forces chronological.
        messageOrderType = "chronological";
        if (AppSession.getInstance().getCommunity() != null) {
            if (!StringUtils.isBlank(AppSession.getInstance().getCommunity().getComment_ordering())) {
                messageOrderType = AppSession.getInstance().getCommunity().getComment_ordering();
            }
        }
        if (IS_LIVE_CHAT_ENABLED)
            messageOrderType = "chronological";
        // Verified only when the value equals "true" ignoring case. A blank or null value counts
        // as unverified.
        if (!StringUtils.isBlank(AppDelegate.getInstance()
                .getDataContext().getLocalUser().getIsVerified())) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        } else {
            isVerified = false;
        }
        if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
            Bundle args = getArguments();
            // A missing "status" reads as false, which removes the chat input.
            chatEnabled = args.getBoolean("status");
            if (!chatEnabled) {
                removeChatLayout();
                tempStatus = true;
            }
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setBackButtonListener(this);
        }
        if (chron != null) {
            chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        if (upvote != null) {
            upvote.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        hideOrShowActionIcon();
        // Non-live screens show the card above the messages. Live chat instead adds a loader
        // header one screen tall, so the list opens on the loader.
        if (!IS_LIVE_CHAT_ENABLED) {
            addCardUi(view);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            if (mActivity != null) {
                View loaderView = mActivity.getLayoutInflater()
                        .inflate(R.layout.discussion_chat_loader_view, getmListView(), false);
                layout_to_hide = loaderView.findViewById(R.id.layout_to_hide);
                ProgressBar pb = loaderView.findViewById(
                        R.id.progressbar);
                AppUtils.changeIndeterminateProgressColor(mActivity, pb);
                layout_to_hide.setLayoutParams(params);
                ((OverScrollListView) mListView).addHeaderView(layout_to_hide);
            }
        }
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            setMentionEnabled();
            //set same color as links color in feed
            if (newsFeedItem != null) {
                if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getCard_link_color() != null) {
                    // The theme's link color must be a string that Color.parseColor accepts, such
                    // as "#RRGGBB", or this throws IllegalArgumentException.
                    setMentionColor(Color.parseColor(newsFeedItem.getThemeInfo().getCard_link_color()));
                } else if (mainFeedAsNewsFeedThemeInfo != null && mainFeedAsNewsFeedThemeInfo.getCard_link_color() != null) {
                    setMentionColor(Color.parseColor(mainFeedAsNewsFeedThemeInfo.getCard_link_color()));
                }
            } else {
                // Without a feed item, mentions use the CMS primary color.
                setMentionColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }


        }
    }

    @Override
    protected int getHintID() {
        // Verified users always see the generic hint, even in live chat.
        if ((!StringUtils.isBlank(AppDelegate.getInstance()
                .getDataContext().getLocalUser().getIsVerified())) &&
                AppDelegate.getInstance()
                .getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {
            return R.string.message_hint;
        } else if (IS_LIVE_CHAT_ENABLED) {
            return R.string.live_chat_message_hint;
        }
        return R.string.message_hint;
    }


    @Deprecated
    private void fromRestObject() {
        Group group = null;
        if (getArguments().getBundle("group") != null) {
            group = (Group) ConversionHelper.objectFromBundle(getArguments().getBundle("group"));
        } else {
            group = new Gson().fromJson(SharedPref.getInstance(getBaseActivity()).getValueByKey("group_key", ""), Group.class);
        }
        // Keeping the REST group lets onResume sync its message count with LikeAndCommentTracker.
        forumPostCard = group;
        mGroup = new UserDiscussionGroup();
        mGroup.setCreatedDate(group.getCreateDate());
        mGroup.setName(group.getName());
        mGroup.setObjectId(group.getId());
        // getCreatedBy() must be non-null here, or this line throws.
        mGroup.setCreatedBy(group.getCreatedBy().getId());
    }


    /**
     * Chosen in onCreate from the IS_CARD_LAYOUT_NEW boolean resource.
     */
    public enum CardLayout {
        OLD_CARD, NEW_CARD;
    }


}
