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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.AbsListView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import androidx.appcompat.widget.Toolbar;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.net.Uri;
import android.widget.ListView;
import androidx.loader.content.Loader;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.HashMap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import android.graphics.drawable.Drawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.utils.DateUtils;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View.OnClickListener;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.Locale;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import android.text.Html;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.widget.TagView;
import java.util.ArrayList;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import java.text.NumberFormat;
import java.util.Currency;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import android.graphics.Typeface;
import android.util.TypedValue;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.WebLinkUrlLayout;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import android.annotation.SuppressLint;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import java.util.Arrays;
import java.util.Date;

/**
 * Chat screen for one discussion group, shown under its post card. It reacts to socket broadcasts
 * for new, edited, deleted and confirmed messages and handles taps on message rows.
 *
 * Discussion chat screen. It shows the originating feed item, cover photo or forum post as a card
 * above the messages, or a live chat with a loader header when the feed item has live chat.
 *
 * Builds the chat cards for news feed items. The playback and download fields below are rebound to
 * the views of whichever card was built last, so callbacks update that card only.
 *
 * Builds one feed card view per call for each content type: it inflates a new layout, tags the
 * view with its holder and fills it from the NewsFeedItem, and it never reuses a view that was
 * passed in.
 *
 * A discussion chat fragment that builds feed item cards, either photo gallery, GIF or poll. Each
 * card uses the old or the new layout depending on cardLayoutView.
 *
 * Chat fragment that draws discussion messages with news-feed style cards. It fills the card
 * header, the lock badge and the like/comment footer.
 *
 * Handles taps on the feed cards shown inside a discussion chat, and tracks download state for one
 * download button and progress bar.
 *
 * Chat screen for a discussion group with its post shown as a card. It handles taps on the card
 * (menu, media, like, author) and the edit, delete, report and ignore actions.
 *
 * Chat fragment that shows discussion messages as cards, with one view holder type per card kind.
 * Each holder looks up its views by id once, when it is constructed. If an id is missing from the
 * inflated layout, findViewById returns null. A cast to the wrong widget type throws
 * ClassCastException when the holder is built.
 */
@SuppressWarnings("unchecked")
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener,
        Popup.DefaultPopupClickListener {

    // 0 -> old card layout
    // 1 -> new card layout
    /**
     * ViewHolder compares cardLayoutView against this enum. DiscussionItemHolder instead compares
     * cardLayoutType against NewsFeedAdapter.CardLayout, which is a different type.
     *
     * Chosen in onCreate from the IS_CARD_LAYOUT_NEW boolean resource.
     *
     * Chooses between the old and new discussion card layouts in getDiscussionView.
     *
     * Selects between the old and new layout resource for each card type; it is read when each
     * card is inflated.
     *
     * NEW_CARD sends theming through populateThemeInfoForNewCard. Any other value, including null,
     * uses the per-type inline theming.
     */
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
    /**
     * Static and shared by all instances. It is the second theme fallback after the item's own
     * theme.
     */
    public static NewsFeedThemeInfo themeAttr = null;
    /**
     * Static, so one value is shared by every instance. A call to setFeedType on one fragment
     * changes what getFeedType returns on all of them.
     *
     * These fields are static, so they are shared by every instance of this fragment, not held per
     * screen.
     */
    private static NewsFeedAdapter.FeedType feedType = NewsFeedAdapter.FeedType.REGULAR_FEED;
    /**
     * These views are static and so are shared by every instance of this fragment.
     */
    private static ImageView cardivLike;
    /**
     * These four fields are static, so every instance of this fragment shares them. Each
     * DiscussionItemHolder or ViewHolder constructor overwrites them, and they point at the views
     * of whichever holder was built last.
     *
     * These views are static and shared by every instance. requestLike redraws whichever views
     * were assigned last.
     *
     * These are static, so every instance of this fragment shares the same views. requestLike and
     * setLikeCommentsNewCard write to these shared views, not to the views passed in.
     */
    private static TextView tvLike_Count, tvComment_Count,like_comment_textView;
    /**
     * A random id is generated once for each fragment object. It is appended to each request tag
     * below, so two instances never share a tag.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
	/**
	 * INSTANCE_ID keeps the delete request tag distinct for each fragment instance.
	 */
	private final String TAG_GROUP_DELETE_API = "discussionsfragment_requests_delete_group" + INSTANCE_ID;
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    /**
     * INSTANCE_ID gives each fragment instance its own tag for like requests.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
	/**
	 * Only NEW_CARD selects the "_new" layouts; OLD_CARD and null both fall through to the old
	 * layouts, because the check is a plain == comparison.
	 *
	 * Selects which card layouts are inflated
	 *
	 * This chooses between the old and the new card layouts. Null behaves as OLD_CARD.
	 *
	 * Only the NEW_CARD value changes anything here: it lets populateUserInfo show or hide
	 * tvDivisionView.
	 */
	public CardLayout cardLayoutView;
    private MutableLiveData<Object> connectSocketLiveData;
    private String replytoID;
    private String rootMessageIdOfReply;
    private String lastSyncMessageDate = null;
    private long currentSongDuration;
    private long songTotalDuration;
    //Edit Discussion Message Start Here.

    private boolean isEditingComment;
    private int lastPosition;
    private boolean isVideoPlayerAlreadyOpen = false;
    private Handler videoPlayHandler;
    /**
     *  Points to the {@link BaseViewHolder#roundProgress} of currently playing card
     *  Used to show progress of user currently playing track.
     *  This has to be updated everytime when the current card change
     */
    private RoundProgress roundProgress;
    /**
     * Whether the user belongs to the group whose messages are shown.
     */
    private boolean isInGroup = false;
    private List<DiscussionMessage> initialList;
	/* Instance members */
	private UserDiscussionGroup mGroup;
    private MessagesLoader mMessageLoader;
    private DiscussionMessageAdapter mAdapter;
    private boolean chatEnabled;
    private boolean isVerified;
    public boolean IS_LIVE_CHAT_ENABLED = false;
    private TextView noItemTextView;
    /**
     * When true, video cards are built by getVideoViewWithMetaData.
     */
    private boolean isMetaDataEnabled;
    private boolean isApproved = false;
    private String messageIdApproved = "";
    private boolean tempStatus = false;

    /**
     * Starts in chronological order, and only the getter reads this field.
     *
     * Default ordering, sent along with every reply-thread fetch.
     */
    private String messageOrderType = "chronological"; // or "upvoting"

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
    /**
     * Used for string lookups in the advance audio card, so it must be set before that card is
     * built.
     *
     * Strings and drawables come from here. It must be set before any card view is built.
     */
    private Activity mActivity;
    /**
     * Shared by every row. setSocialImage sets it just before starting a load, and the completion
     * callback reads it later to choose between the blurred-photo layout and the thumbnail layout.
     */
    private boolean isPhotourl=false;
    /**
     * Fixed at construction and passed with every purchase request from this fragment, so billing
     * requests can be told apart per instance.
     *
     * Taken from this object's hashCode when the fragment is created, so it stays the same for the
     * whole life of the instance.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * This clears the open flag, ending the one-second window in which repeat taps are ignored.
     *
     * Clears the flag so that a video player can be opened again once this runs.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private boolean isFetchDataMethodCalled = false;
    /**
     * This width is the basis for the gallery slider height.
     */
    private int width;

    /**
     *  Points to the {@link BaseViewHolder#ivAudioPlayerState} of currently playing card
     *  This has to be updated everytime when the current card change
     */
    private ImageView ivAudioPlayerState;
    /**
     *  Points to the {@link BaseViewHolder#audioProgressBar} of currently playing card
     *  This has to be updated everytime when the current card change
     */
    private ProgressBar audioProgressBar;
    /**
     * Duration label of the current plain audio card; only getAudioView sets it.
     */
    private TextView tvAudioDuration;
    private ImageView chron;
    private ImageView upvote;
    private NewsFeedItem newsFeedItem;
    /**
     * points to the current card which is currently playing
     */
    private NewsFeedItem currentPlayingSong;
    // MediaPlayer to play song
    private MediaPlayer mediaPlayerOutSide;
    private AudioPlayerInterface audioPlayerInterface;
    private boolean ispreviousCommentsTextClicked = false;
    /**
     * Download button of the last advance audio card built.
     */
    private Button btnDownload;
    private ProgressBar downloadProgressBar;
    /**
     * A FIFO queue of messages whose authors are pending removal. Each call to
     * removeBlockedUserMessage consumes exactly one entry.
     *
     * Messages are handled first in, first out.
     */
    private Queue<DiscussionMessage> deleteUserMsgQueue = new LinkedList<>();
    private DiscussionMessage editedDiscussionMessage;
    private boolean isHoloIcon = false;
    /**
     * This is the fallback theme for items that carry none. When it is null, cards get the base
     * colours.
     *
     * Theme used for a feed item that carries no theme of its own.
     */
    private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;
    private View bottomSeperatorLine;
    private View upperSeperatorLine;
    private View footerBottomSeperatorLine;
    // Footer Line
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

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("action_network_change");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DELETE_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_REMOVED_FROM_DISCUSSION_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REMOVE_USER_FROM_DISCUSSION");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.REPLY_DISCUSSION_MESSAGE_ADDED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.message_count_recieved");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.EDIT_MESSAGE");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");


        // Registered in onStart and unregistered in onStop, so broadcasts are only handled while
        // the fragment is visible. Not exported: only this app's own broadcasts reach it.
        ContextCompat.registerReceiver(getActivity(), mNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sets a fresh value on every start, so active observers are notified each time.
        connectSocketLiveData.setValue(new Object());


    }

    private void startListenGroupChat() {
        // Connects the socket first when it is down, so listening is requested on a connected
        // service.
        if (!SocketIOService.isSocketConnected()) {
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
        SocketIOService.Launcher.startListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        // Inside this branch IS_LIVE_CHAT_ENABLED is true, so the up arrow is hidden. Every other
        // case shows it and clears the title.
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), !IS_LIVE_CHAT_ENABLED);
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
            ActionBarUtils.setTitle(getBaseActivity(), "");
        }
        disableChatLayout(forumPostCard);

    }

    @Override
    protected CharSequence getTitle() {
        if (IS_LIVE_CHAT_ENABLED && chatEnabled) {
            return getString(R.string.livechat);
        } else {
            return getString(R.string.discussion_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A blank flag counts as not verified. Any case of "true" counts as verified.
        // onPrepareOptionsMenu and onSendMessage both rely on this value being set here.
        if (!(StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()))) {
            isVerified = AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true");
        } else {
            isVerified = false;
        }
        // Live chat for a verified user, or an ended (not chatEnabled) live chat, uses the live
        // chat bar. A plain discussion uses the bar with ordering toggles. Only an active live
        // chat for an unverified user falls through to the menu helper.
        if ((isVerified && IS_LIVE_CHAT_ENABLED)) {
            setCustomActionBar();
        } else if (IS_LIVE_CHAT_ENABLED && !chatEnabled) {
            setCustomActionBar();
        } else if (!IS_LIVE_CHAT_ENABLED) {

            BaseActivity baseActivity = (BaseActivity) getBaseActivity();
            if (baseActivity == null) {
                return;
            }
            View customView = baseActivity.getLayoutInflater().inflate(R.layout.discussionchatcustomactionbar, null);
            TextView title = (TextView) customView.findViewById(R.id.custom_header_title);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Caps the title at half the screen width, e.g. 1080 px gives 540 px, which leaves
            // room for the ordering icons.
            title.setMaxWidth((int) (width * 0.5));// displaying only half of the width
            ActionBarUtils.setCustomView(baseActivity, customView);
            ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
            // This relies on setCustomView having attached the inflated view directly to a
            // Toolbar. Otherwise the cast or getParent fails.
            Toolbar toolbar = (Toolbar) customView.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
            AppUtils.changeMenuItemColor(getContext(), toolbar.getNavigationIcon());
            AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_header_title));
            AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
            chron = customView.findViewById(R.id.toolbar_chron);
            upvote = customView.findViewById(R.id.toolbar_upvote);

            AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);

            final ImageView imageViewBack = customView.findViewById(R.id.toolbar_btn_back);

            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Tints the active ordering icon with the primary colour and resets the other one to
            // the header tint.
            if (messageOrderType.equals("chronological")) {
                chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);
            } else if (messageOrderType.equals("upvoting")) {
                upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
                AppUtils.changeHeaderImageViewTintColor(getContext(), chron);
            }


            TextView text = (TextView) customView.findViewById(R.id.custom_header_title);
            text.setText(getTitle());
            hideOrShowActionIcon();

            chron.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("chronological");
                }
            });

            upvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderButtonClicked("upvoting");
                }
            });

        } else {
            mMenuHelper.onCreateOptionMenu(menu, inflater);
        }

    }

    private void setCustomActionBar() {
        BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        View customView = baseActivity.getLayoutInflater().inflate(R.layout.custom_action_bar_live_chat, null);
        ActionBarUtils.setCustomView(baseActivity, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(baseActivity, true);
        // An active chat shows the end button with no up arrow. An ended chat shows the up arrow,
        // hides the end button and titles the bar with the archived label.
        if (chatEnabled) {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, false);
            customView.findViewById(R.id.custom_bar_live_chat_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endChat();
                }
            });
        } else {
            ActionBarUtils.setDisplayHomeAsUpEnabled(baseActivity, true);
            try {
                // Any failure, such as a missing news feed item or content, falls back to the
                // label with a trailing space.
                String date = getDate(newsFeedItem.getContent().getTitle());
                if (date != null)
                    ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " " + date);
                else
                    ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            } catch (Exception e) {
                ((TextView) customView.findViewById(R.id.custom_bar_title)).setText(getString(R.string.archived_chat_lable) + " ");
            }
            getNoTextField().setText(getString(R.string.loading_convertation));
            customView.findViewById(R.id.custom_bar_live_chat_end).setVisibility(View.INVISIBLE);

        }
        Toolbar toolbar = (Toolbar) customView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        AppUtils.changeMenuItemColor(getContext(), toolbar.getNavigationIcon());
        AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_bar_title));
        AppUtils.setTextColorOnToggle(getContext(), customView.findViewById(R.id.custom_bar_live_chat_end));
        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());
    }

    // Extracts a "from <month> <day>, <year>" fragment from the title
    private String getDate(String t) {
        if (t == null) return null;
        // The first word may be any word characters, while the two other parts must be digits.
        // Only the first match is returned.
        Pattern pattern = Pattern.compile("from\\s\\w+\\s\\d+,\\s\\d+");
        Matcher matcher = pattern.matcher(t);
        if (matcher.find()) {
            return matcher.group();
        } else return null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if ((isVerified && IS_LIVE_CHAT_ENABLED))
            return;
        if (IS_LIVE_CHAT_ENABLED && !chatEnabled)
            return;
        if (IS_LIVE_CHAT_ENABLED && isVerified && !tempStatus) {
            mMenuHelper.removeMenu(menu);
        } else if (IS_LIVE_CHAT_ENABLED) {
            mMenuHelper.updateMenu(menu, isInGroup);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper sees every selected id before leave and end chat are handled here.
        mMenuHelper.onItemSelected(item.getItemId());
        if (item.getItemId() == R.id.menu_leave) {
            getActivity().onBackPressed();
        }
        if (item.getItemId() == R.id.end_chat) {
            endChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Errors here, such as the receiver not being registered, are logged so that the
            // socket listener below is still stopped.
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        SocketIOService.Launcher.stopListenGroupChat(getActivity(), mGroup.getObjectId(), mGroup.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The item listener is detached before the adapter reference is dropped.
        mAdapter.setOnSubItemClickListener(null);
        mAdapter = null;
        mGroup = null;
        mMenuHelper = null;
        mMessageMenuHelper = null;
    }

    @Override
    protected boolean loadMore() {
        // An empty or released adapter has no sync point, so nothing is requested.
        if (mAdapter != null && !mAdapter.isEmpty()) {

            DiscussionMessageAdapter.LastSyncMessageDetail mLastSyncMessageDetail = mAdapter.getLastSyncedId();

            // If the adapter's last sync date matches the one the previous request used, another
            // request would fetch the same page. Paging stops here: the "more" labels are hidden
            // and false is returned.
            if (lastSyncMessageDate != null) {
                if (mLastSyncMessageDetail.lastSyncDate != null &&
                        mLastSyncMessageDetail.lastSyncDate.equals(lastSyncMessageDate)) {
                    makeVisibilityOffForAllMoreLables();
                    return false;
                }
            }

            // The date is recorded before the request is sent, so the next loadMore call can tell
            // whether anything new arrived.
            lastSyncMessageDate = mLastSyncMessageDetail.lastSyncDate;
            // The current messageOrderType is passed, so extra pages follow the ordering chosen in
            // the toolbar.
            RestContext.getUserGroupMessages(mGroup.getObjectId(), mLastSyncMessageDetail, messageOrderType);
            startRefreshing();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onSendMessage(String text, String youtubeUrl, String vimeoUrl, Bitmap image) {
        if (IS_LIVE_CHAT_ENABLED) {
            User localUser = AppDelegate.getInstance().getDataContext().getLocalUser();
            if (localUser != null && !"true".equalsIgnoreCase(localUser.getIsVerified())) {
                text = "kMessage#UnApproved$" + "=Key" + text;
            } else if (localUser != null && "true".equalsIgnoreCase(localUser.getIsVerified())) {
                if (isApproved) {
                    // A pending approval embeds messageIdApproved between the marker strings.
                    // isApproved is then cleared, so only the next verified message carries it.
                    text = "kMessage#Approved$" + "=Key" + "<!<@aam<#<" + messageIdApproved + ">!>@aam>#>" + text;
                    isApproved = false;
                } else {
                    text = "kMessage#Approved$" + "=Key" + text;
                }
            }
        }
        // The edit path updates the existing message in place. isBitmapSet tells the service
        // whether a new image came with the edit, and the edit state is reset afterwards.
        if (isEditingComment) {
            boolean isBitmapSet = false;
            if (image != null) {
                editedDiscussionMessage.setBitmap(image);
                isBitmapSet = true;
            }
            editedDiscussionMessage.setText(text);
            editedDiscussionMessage.setActualText(text);
            editedDiscussionMessage.setVerified_user_label(AppSession.getInstance().getMainUser().getVerified_user_label());
            editedDiscussionMessage.setVerified_user_icon(AppSession.getInstance().getMainUser().getVerified_user_icon());
            mAdapter.addOrUpdateItem(editedDiscussionMessage);
            MessagesService.updateDiscussionMessage(getActivity(), editedDiscussionMessage.getObjectId(), editedDiscussionMessage.getText(), youtubeUrl, vimeoUrl, isBitmapSet);
            isEditingComment = false;
            editedDiscussionMessage = null;
        } else {
            String messageID;
            // initialList is only passed until the previous comments text has been clicked.
            if (!ispreviousCommentsTextClicked) {
                messageID = mAdapter.addLocalMessage(text, image, isVerified, initialList,
                        rootMessageIdOfReply, replytoID);
            } else {
                //in case user click on previous comment text
                messageID = mAdapter.addLocalMessage(text, image, isVerified, rootMessageIdOfReply, replytoID);
            }

            if (noItemTextView != null)
                noItemTextView.setVisibility(View.GONE);

            // A message is sent as a reply only when nested comments are enabled and a root id is
            // set. The root id is then cleared so the next message goes to the group.
            if (AppUtils.isNestedCommentsEnabled() && !StringUtils.isBlank(rootMessageIdOfReply)) {
                MessagesService.sendReplyDiscussionMessage(getActivity(), rootMessageIdOfReply,
                        mGroup.getObjectId(), replytoID, text, youtubeUrl, vimeoUrl, messageID);
                setRootMessageIdNull();
            } else {
                MessagesService.sendDiscussionMessage(getActivity(), mGroup.getObjectId(),
                        text, youtubeUrl, vimeoUrl, messageID);
            }

            if (newsFeedItem != null) {
                // The ad's comment count is pushed as the stored total plus this one message.
                updateLikeCommentCountsForAds((newsFeedItem.getTotalComments() + 1));
            }
            changeCommentCount(false, true, 1);
            if (IS_LIVE_CHAT_ENABLED && text.contains("kMessage#UnApproved$" + "=Key"))
                showInfoDialog(R.string.livechat, R.string.unapproved_questionSubmitted);

            scrollListToBottom();
        }
    }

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

    private void showUnapprovedView(final DiscussionMessage message) {
        ImageHelper.displayAvatarImage(message.getCreatedByUser().getPhotoThumbUrl(), authorImage);

        username.setText(message.getCreatedByUsername());

        String messageText1 = message.getText();
        // Strip the approval marker keys before showing the message
        if (messageText1.contains("kMessage#UnApproved$=Key")) {
            messageText1 = messageText1.replace("kMessage#UnApproved$=Key", "");
        } else if (messageText1.contains("kMessage#Approved$=Key")) {
            messageText1 = messageText1.replace("kMessage#Approved$=Key", "");
        }
        if (MakeMojiProxy.isEnabled())
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(messageText1), messageText);
        else
            messageText.setText(messageText1);

        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        if (message.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
        } else {
            chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
            messageText.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
        }

        // The preview is made visible whenever the message has a photo, but the thumbnail loads
        // only when the full photo URL is non-null.
        if (message.hasPhoto()) {
            final String photoUrl = message.getPhotoUrl();
            previewImage.setVisibility(View.VISIBLE);
            if (photoUrl != null)
                ImageHelper.displayPhotoImage(message.getPhotoThumbUrl(), previewImage);
        }

        // The YouTube preview is consulted only for photo-less messages. With neither a photo nor
        // a preview, the image is hidden.
        if (!message.hasPhoto()) {
            String photoUrl = message.getYoutubePreview();
            if (photoUrl != null) {
                previewImage.setVisibility(View.VISIBLE);
                ImageHelper.displayPhotoImage(photoUrl, previewImage);
            } else {
                previewImage.setVisibility(View.GONE);
            }
        }
        authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestUser user = GuestUser.from(message.getCreatedByUser());
                ApplicationPager.openProfile(getActivity(), user.toBundle());
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(message);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping drops the head of the unapproved list, so the message shown here is
                // taken to be the first entry. The guard makes an empty or null list a no-op
                // before the conversation is removed.
                if (mAdapter.getUnApprovedList() != null && mAdapter.getUnApprovedList().size() > 0) {
                    mAdapter.getUnApprovedList().remove(0);
                }

                showKeyBoard(false);
                clearChatBox();
                removeConversation(message);
            }
        });

        btnAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which message is being answered and opens the keyboard for the reply.
                // Nothing in this listener clears these fields again.
                isApproved = true;
                showKeyBoard(true);
                messageIdApproved = message.getObjectId();
            }
        });
    }

    private void endChat() {
        showDialog(getString(R.string.end_live_chat_msg));
    }


    /**
     * The network call runs off the main thread. Dialog and send work that touches views goes back
     * through runOnUiThread.
     */
    private void executeChatCardApi() {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }

                Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "0", newsFeedItem.getContent().getId() + "",
                        false, false, false, false, false, false, 0, -1, 4);
                // A failed response dismisses the progress dialog and reports the error before
                // returning, so no end marker is sent.
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }
                NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                if (newsFeedResponse == null) {
                    dismissProgressDialog();
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The end-of-chat marker is sent as an ordinary chat message, so it
                            // must be posted on the UI thread.
                            send("kMessage#End$#Chat$=Key");
                        }
                    });
                }
                dismissProgressDialog();
            }
        }).start();
    }

    private void showDialog(String message) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name),
                message,
                "ButtonDialogFragment"
        );

        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Does nothing while chat is still enabled. The dialog is posted through a Handler on the
     * calling thread's looper, so it shows after the current work finishes.
     */
    public void showEndChatDialog(final String msg) {

        if (chatEnabled) {
            return;
        }

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                        getString(R.string.client_name),
                        msg,
                        "ButtonDialogFragment"
                );
                builder.addButton("ok", getString(R.string.button_ok));
                // This dialog has its own listener, so its "ok" closes the activity and never
                // reaches onDialogAction, which would otherwise start the end-chat API call.
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        if (!StringUtils.isBlank(action) && action.equals("ok")) {
                            getActivity().finish();
                        }
                    }
                });
                builder.showDialog(getActivity());
            }
        });
    }


    /**
     * Verified users skip the dialog and go straight to the feed with the back stack cleared.
     * Everyone else sees a dialog whose "success" action is handled in onDialogAction.
     */
    public void showSuccessEndDialog(String msg) {

        User user = AppDelegate.getInstance().getDataContext().getLocalUser();
        if (user != null && "true".equalsIgnoreCase(user.getIsVerified())) {
            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(
                getString(R.string.client_name),
                msg,
                "ButtonDialogFragment"
        );

        builder.addButton("success", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getActivity());
    }

    /**
     * Action keys map to the buttons built in showDialog ("cancel", "ok") and showSuccessEndDialog
     * ("success"). Blank or unknown actions are ignored.
     */
    @Override
    public void onDialogAction(String tag, String action) {

        if (StringUtils.isBlank(action)) {
            return;
        }

        if (action.equals("cancel")) {
            return;
        } else if (action.equals("ok")) {
            executeChatCardApi();
        } else if (action.equals("success")) {
            // The chat layout is removed only for cards whose live chat has been created.
            if (newsFeedItem != null && newsFeedItem.getContent().isLive_chat_created()) {
                removeChatLayout();
                tempStatus = true;
            }
        }
    }


    private void addCardUi(final View rootView) {

        // Each separator is a separate View instance because one View can have only one parent.
        // Reusing an instance in both header and footer would throw.
        upperSeperatorLine = getSeperatorLine();
        bottomSeperatorLine = getSeperatorLine();

        footerUpperSeperatorLine = getSeperatorLine();
        footerBottomSeperatorLine = getSeperatorLine();

        View cardView = getCardViewAccordingCardOject();
        // Intialisation

        if (cardView != null) {
            cardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            noItemTextView = getNoTextViewObject(getString(R.string.start_convertation), true);
            viewPreviousComments = getNoTextViewObject(getString(R.string.view_previous_comments), false);
            listHeaderLayout = getRootLinearLayout();
            // Header child order is fixed: card, separator, empty-state text, "view previous"
            // label, separator.
            listHeaderLayout.addView(cardView, 0);
            listHeaderLayout.addView(upperSeperatorLine, 1);
            listHeaderLayout.addView(noItemTextView, 2);
            listHeaderLayout.addView(viewPreviousComments, 3);
            listHeaderLayout.addView(bottomSeperatorLine, 4);

            footerViewPreviousComments = getNoTextViewObject(getString(R.string.view_more_comments), false);
            listFooterLayout = getRootLinearLayout();
            // The load-more progress view is moved into this footer, so it must not already belong
            // to another parent, or addView throws.
            listFooterLayout.addView(mLoadMoreFooterProgress, 0);
            listFooterLayout.addView(footerUpperSeperatorLine, 1);
            listFooterLayout.addView(footerViewPreviousComments, 2);
            listFooterLayout.addView(footerBottomSeperatorLine, 3);
            // All "more" labels start hidden and are only revealed by later state changes.
            makeVisibilityOffForAllMoreLables();
            final OverScrollListView listView = (OverScrollListView) mListView;
            // Header and footer are added as selectable rows. On older Android versions ListView
            // accepts them only before an adapter is set.
            listView.addHeaderView(listHeaderLayout, null, true);
            listView.addFooterView(listFooterLayout, null, true);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Apply theme
            setThemeOfList(listView, rootView);

            viewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });

            // Footer view for More comments
            footerViewPreviousComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewMoreCommentClicked(listView);
                }
            });
        }
    }

    public View getView(NewsFeedItem feedItem) {
        // Matching is case-insensitive. Any unknown type falls back to the discussion card.
        switch (feedItem.getType().toLowerCase()) {
            case "discussion":
                return getDiscussionView(feedItem);

            case "video":
                return getVideoView(feedItem, false);

            case "audiotrack":
                // The IS_AAP_ENABLED switch picks the advanced audio views, with albums and
                // playlists getting the playlist variant.
                if (Constants.IS_AAP_ENABLED) {
                    if (feedItem.isAudioAlbum() || feedItem.isAudioPlaylist()) {
                        return getAdvanceAudioPlaylistView(feedItem);
                    } else {
                        return getAdvanceAudioView(feedItem);
                    }
                } else {
                    return getAudioView(feedItem);
                }

            case "socialitem":
                return getSocialItemView(feedItem);

            case "clientchallenge":
                return getClientChallengeView(feedItem);

            case "article":
                return getNewsArticleView(feedItem, false);

            case "product":
                return getMerchandiseView(feedItem);

            case "reward":
                return getRewardView(feedItem);

            case "photo":
                if (feedItem.getContent() != null) {
                    // A child card type of 1 selects the gallery view. Any other value, or missing
                    // content, uses the single-photo view.
                    if (feedItem.getContent().getChild_card_type() == 1) {
                        return getPhotoGalleryView(feedItem);
                    } else {
                        return getPhotoView(feedItem, false);
                    }
                } else {
                    return getPhotoView(feedItem, false);
                }

            case "comic":
                return getComicView(feedItem);

            case "quiz":
                return getTriviaView(feedItem);
            case "poll":
                return getPollView(feedItem);
            case "gif":
                return getGIFView(feedItem, false);
            case "movie":
                return getMovieView(feedItem);
            case "movieextra":
                return getMovieView(feedItem);
            case "seasonepisode":
            case "episode":
                return getMovieView(feedItem);
            case "season":
                return getSeriesView(feedItem);
            case "series":
            case "seasonextra":
                return getSeriesView(feedItem);

            case "deal":
                return getDealsView(feedItem);

            case "articleadvertisement":
                return getNewsArticleView(feedItem, true);

            case "gifadvertisement":
                return getGIFView(feedItem, true);
            case "photoadvertisement":
                return getPhotoView(feedItem, true);
            case "videoadvertisement":
                return getVideoView(feedItem, true);

            default:
                return getDiscussionView(feedItem);
        }
    }

    private View getDiscussionView(NewsFeedItem feedItem) {
        // NEW_CARD selects the new discussion layout. Any other value, including null, uses the
        // old one.
        View v = View.inflate(getContext(), this.cardLayoutView == CardLayout.NEW_CARD
                ? R.layout.item_newsfeed_discussion_new : R.layout.item_newsfeed_discussion, null);

        DiscussionViewHolder viewHolder = new DiscussionViewHolder(v);
        v.setTag(viewHolder);

        if (viewHolder.cardLayout != null) {
            // Bottom padding is zeroed so the card sits directly on the separator added under it
            // in the list header.
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        // Setting live chat button color
        viewHolder.btnJoinLiveChat.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(feedItem, viewHolder);
        populateDiscussionDetails(feedItem, viewHolder, v);
        populateCardImageInfo(feedItem, viewHolder, v);
        populateThemeInfo(feedItem, viewHolder, null);

        String caption = feedItem.getContent().getCaption();
        // Live-chat cards hide the title and action menu and disable comment taps. The comment
        // icon shows only on the new layout.
        if (feedItem.getContent().isLive_chat_created()) {
            viewHolder.tvDiscussionTitle.setVisibility(View.GONE);
            if (this.cardLayoutView == CardLayout.NEW_CARD) {
                viewHolder.ivComment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivComment.setVisibility(View.GONE);
            }
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);
            viewHolder.tvComment.setOnClickListener(null);


            // When status is false, the join button is hidden and the caption loses its trailing
            // ten characters.
            if (feedItem.getContent().isStatus()) {
                viewHolder.btnCallToAction.setVisibility(View.GONE);
            } else {
                viewHolder.btnJoinLiveChat.setVisibility(View.GONE);

                // Drop the trailing time part of the caption
                if (caption.length() >= 10 && (caption.contains("am") || caption.contains("pm"))) {
                    // String.replace drops every occurrence of the last ten characters, not just
                    // the tail, so identical text earlier in the caption is removed too. For
                    // example, a 25-character caption has characters 15 to 24 taken as the
                    // pattern. The trim runs only when the caption has at least 10 characters and
                    // contains "am" or "pm" anywhere.
                    caption = caption.replace(caption.substring(caption.length() - 10, caption.length()), "");
                }
            }
        } else {
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);
            viewHolder.tvDiscussionTitle.setText(feedItem.getContent().getTitle());
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        // Every branch ends with the call-to-action hidden, whatever was set above.
        viewHolder.btnCallToAction.setVisibility(View.GONE);

        // An empty or null caption hides the caption view instead of showing blank space.
        if (TextUtils.isEmpty(caption)) {
            viewHolder.tvDiscussionCaption.setVisibility(View.GONE);
        } else {
            viewHolder.tvDiscussionCaption.setVisibility(View.VISIBLE);
            viewHolder.tvDiscussionCaption.setText(caption);
        }



        // Only views registered in localTextViews get the card's text color.
        setTextColor(viewHolder.localTextViews, feedItem);
        return v;
    }

    /**
     * Both buttons start hidden. getDiscussionView only hides them further, so nothing shown here
     * makes them visible again.
     */
    private static class DiscussionViewHolder extends BaseViewHolder {
        TextView tvDiscussionTitle;
        TextView tvDiscussionCaption;
        Button btnJoinLiveChat;
        Button btnCallToAction;

        private DiscussionViewHolder(View v) {
            super(v);
            tvDiscussionTitle = (TextView) v.findViewById(R.id.tvDiscussionTitle);
            tvDiscussionCaption = (TextView) v.findViewById(R.id.tvDiscussionCaption);
            btnJoinLiveChat = (Button) v.findViewById(R.id.btnJoinLiveChat);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Both discussion buttons start hidden, and each must be shown explicitly.
            // Both buttons start hidden. The discussion layout must contain both ids, or
            // construction throws NullPointerException.
            btnCallToAction.setVisibility(View.GONE);
            btnJoinLiveChat.setVisibility(View.GONE);
            // Title and caption are registered so setTextColor recolors them with the rest of the
            // card's text.
            localTextViews.add(tvDiscussionTitle);
            localTextViews.add(tvDiscussionCaption);
        }
    }

    // region private method to handle the card view creation

        /**
         * Advance Audio Card View
         */
        private View getAdvanceAudioView(NewsFeedItem item) {
            // Set on every build of an advance audio card, not only when playback starts, so it
            // follows the last card built.
            currentPlayingSong = item;
            // Only NEW_CARD picks the new layouts; OLD_CARD or a null cardLayoutView falls back to
            // the old ones.
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_advance_audio_new : R.layout.item_newsfeed_advance_audio;
            View convertView = View.inflate(getContext(), resId, null);
            final AdvanceAudioTrackViewHolder viewHolder = new AdvanceAudioTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            btnDownload = viewHolder.btnDownload;

            // A card in mid-download shows the progress bar at the item's percent and offers
            // "stop"; otherwise the bar is hidden and the button offers "start".
            if (!item.isDownloading()) {
                viewHolder.btnDownload.setText(mActivity.getString(R.string.text_start_download));
                viewHolder.downloadProgressBar.setVisibility(View.GONE);
            } else {
                viewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                Drawable progressDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.aap_download_progress, android.R.id.progress);
                viewHolder.downloadProgressBar.setProgressDrawable(progressDrawable);
                viewHolder.downloadProgressBar.setProgress(item.getPercent());
                viewHolder.btnDownload.setText(mActivity.getString(R.string.text_stop_download));
            }

            populateUserInfo(item, viewHolder);

            populateThemeInfo(item, viewHolder, viewHolder.btnAddToPlaylist);
            populateThemeInfo(item, viewHolder, viewHolder.btnPlayNow);
            populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
            populateThemeInfo(item, viewHolder, viewHolder.btnDownload);
            populateThemeInfo(item, viewHolder, null);
            populateDiscussionDetails(item, viewHolder, convertView);
            setTextColor(viewHolder.localTextViews, item);
            viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

            // Content, images and promo must all be non-null here, or this chain throws.
            ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);

            // Rebinds the shared playback and download fields to this card so progress updates
            // reach its views.
            roundProgress = viewHolder.roundProgressWav;
            ivAudioPlayerState = viewHolder.ivAudioPlayerState;
            downloadProgressBar = viewHolder.downloadProgressBar;

            viewHolder.tvAudioName.setText(item.getContent().getName());
            // A missing album or a blank album title both leave the album label empty.
            String albumName = null;
            if (item.getContent().getAlbum() != null) {
                albumName = item.getContent().getAlbum().getTitle();
            }
            if (!StringUtils.isBlank(albumName)) {
                viewHolder.tvAlbumNameAAP.setText(albumName);
            } else {
                viewHolder.tvAlbumNameAAP.setText("");
            }


            if (!item.getContent().isPlaying()) {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            } else {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };
            viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);

            viewHolder.audioImageLayout.setOnClickListener(clickListener);
            viewHolder.cardLayout.setOnClickListener(clickListener);
            setTextColor(viewHolder.localTextViews, item);
            // get buttons from settings
            AapSetting aapSetting = AppUtils.getAapSetting();
            // Without app settings all three buttons stay hidden. Download is offered only while
            // the item is below 100 percent, so at 100 it never shows.
            boolean isAddToPlaylist = false;
            boolean isPlayNow = false;
            boolean isDownload = false;
            if (aapSetting != null) {
                isAddToPlaylist = aapSetting.isAdd_to_playlist();
                isPlayNow = aapSetting.isPlay_now();
                isDownload = aapSetting.isDownload() && item.getPercent() < 100;
            }

            final String releaseDate = DateUtils.formatReleaseDate(item.getContent().getRelease_date());
            final String duration = AppUtils.getFormatedDuration(item.getContent().getDuration());
            if (!StringUtils.isBlank(releaseDate)) {
                viewHolder.tvReleaseDate.setVisibility(View.VISIBLE);
                viewHolder.tvReleaseDate.setText(getContext().getString(R.string.released_date) + " " + releaseDate);
            } else {
                viewHolder.tvReleaseDate.setVisibility(View.GONE);
                viewHolder.tvReleaseDate.setText("");
            }

            if (!StringUtils.isBlank(duration)) {
                viewHolder.tvAudioDuration.setText(duration);
                viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAudioDuration.setText("");
                viewHolder.tvAudioDuration.setVisibility(View.GONE);
            }
            // show and hide add to playlist
            if (isAddToPlaylist) {
                viewHolder.btnAddToPlaylist.setVisibility(View.VISIBLE);
                viewHolder.btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnAddToPlaylist.setVisibility(View.GONE);
            }

            // show and hide play now

            if (isPlayNow) {
                viewHolder.btnPlayNow.setVisibility(View.VISIBLE);
                viewHolder.btnPlayNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnPlayNow.setVisibility(View.GONE);
            }
            // show and hide download

            if (isDownload) {
                viewHolder.btnPlayNow.setVisibility(View.GONE);
                viewHolder.btnPlayNow.setOnClickListener(null);
                viewHolder.btnDownload.setVisibility(View.VISIBLE);
                viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnDownload.setVisibility(View.GONE);
            }

            // A purchase URL wins over both play now and download. This block must stay after
            // theirs, or they would show again; add to playlist is left as it is.
            if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
                viewHolder.btnBuy.setVisibility(View.VISIBLE);
                viewHolder.btnPlayNow.setVisibility(View.GONE);
                viewHolder.btnDownload.setVisibility(View.GONE);
                viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });
            } else {
                viewHolder.btnBuy.setVisibility(View.GONE);
            }


            // A setting of 1 shows the description in place of the waveform. The description falls
            // back to the caption, and if both are blank the label keeps its inflated text.
            if (AppUtils.getAapSetting() != null && AppUtils.getAapSetting().isWaveform_or_description() == 1) {
                viewHolder.tvAudioDescri.setVisibility(View.VISIBLE);
                if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getAap_description())) {
                    viewHolder.tvAudioDescri.setText(item.getContent().getAap_description());
                } else {
                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getCaption())) {
                        viewHolder.tvAudioDescri.setText(item.getContent().getCaption());
                    }
                }
                viewHolder.waveFormLayout.setVisibility(View.GONE);
            } else {
                viewHolder.tvAudioDescri.setVisibility(View.GONE);
                viewHolder.waveFormLayout.setVisibility(View.VISIBLE);
            }

            // Not every layout has this view. It is shown only for self-published content when the
            // user's verified flag reads "true", in any letter case.
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && !StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
                        }
                    });

                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        // Color.parseColor throws IllegalArgumentException for a colour string it
                        // cannot parse.
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }
            // Any non-null last update time marks the card as edited.
            if(item.getLastUpdateTime() != null) {
                viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * New AAP Album and Playlist Card View Item
         */
        private View getAdvanceAudioPlaylistView(NewsFeedItem item) {
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_playlist_new : R.layout.item_newsfeed_audio_playlist;
            View convertView = View.inflate(getContext(), resId, null);
            final AdvanceAudioPlaylistViewHolder viewHolder = new AdvanceAudioPlaylistViewHolder(convertView);
            convertView.setTag(viewHolder);

            populateUserInfoAAP(item, viewHolder);
            populateDiscussionDetails(item, viewHolder, convertView);
            populateThemeInfo(item, viewHolder, viewHolder.btnListenToPlaylist);
            setTextColor(viewHolder.localTextViews, item);
            ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
            viewHolder.ivCardActionMenu.setVisibility(View.GONE);

            viewHolder.tvPlaylistName.setText(item.getContent().getTitle());
            if(item.isAudioAlbum()){
                // For albums the button text gets the app's own word for an album filled in.
                viewHolder.btnListenToPlaylist.setText(String.format(getContext().getString(R.string.listen_to_album), AppUtils.getAlbumDynamicName(getContext())));
            }
            else{
                viewHolder.btnListenToPlaylist.setText(getContext().getString(R.string.listen_to_playlist));
            }

            final String releaseDate = DateUtils.formatReleaseDate(item.getCardDateAsString());
            final String songOrTrackText = AppDelegate.getInstance().getSongName(getContext());

            // The count is always 1. With a date the format gets (1, song or track word, date);
            // without one it reads, for example, "1 track".
            viewHolder.tvSongCountAndReleaseDate.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(releaseDate)) {
                viewHolder.tvSongCountAndReleaseDate.setText(getContext().getString(R.string.song_value_date_text, 1, songOrTrackText, releaseDate));
            } else {
                viewHolder.tvSongCountAndReleaseDate.setText("1 " + songOrTrackText);
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.btnListenToPlaylist.setOnClickListener(clickListener);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);

            return convertView;
        }

        /**
         * Audio track card item
         */
        private View getAudioView(NewsFeedItem item) {

            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_audio_new : R.layout.item_newsfeed_audio;
            View convertView = View.inflate(getContext(), resId, null);
            final AudioTrackViewHolder viewHolder = new AudioTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            populateUserInfo(item, viewHolder);
            populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
            populateDiscussionDetails(item, viewHolder, convertView);
            setTextColor(viewHolder.localTextViews, item);
            viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(item.getContent().getImages().getPromo().getOriginalUrl(), viewHolder.ivAudioImage);
            roundProgress = viewHolder.roundProgressWav;
            viewHolder.tvAudioName.setText(item.getContent().getName());
            viewHolder.tvCaption.setText(item.getContent().getCaption());

            if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
                viewHolder.btnBuy.setVisibility(View.GONE);
                viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                    }
                });

            } else {
                viewHolder.btnBuy.setVisibility(View.GONE);
            }

            ivAudioPlayerState = viewHolder.ivAudioPlayerState;
            audioProgressBar = viewHolder.audioProgressBar;
            tvAudioDuration = viewHolder.tvAudioDuration;

            if (!item.getContent().isPlaying()) {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
            } else {
                viewHolder.ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
            }

            // While buffering, the play/pause icon is swapped for the spinner.
            if (item.getContent().isBufering()) {
                viewHolder.ivAudioPlayerState.setVisibility(View.GONE);
                viewHolder.audioProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivAudioPlayerState.setVisibility(View.VISIBLE);
                viewHolder.audioProgressBar.setVisibility(View.GONE);
            }

            // A known progress max, in milliseconds, takes priority over the stored duration. For
            // example 215999 ms becomes 215 s, because integer division drops the remainder.
            int duration = 0;
            if (item.getContent().getProgressMaxTime() > 0) {
                // convert milliseconds to seconds
                duration = (int) (item.getContent().getProgressMaxTime() / 1000);
            } else {
                duration = item.getContent().getDuration();
            }
            String strDuration = AppUtils.getFormatedDuration(duration);
            if (!StringUtils.isBlank(strDuration)) {
                viewHolder.tvAudioDuration.setText(strDuration);
                viewHolder.tvAudioDuration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAudioDuration.setText("");
                viewHolder.tvAudioDuration.setVisibility(View.GONE);
            }
            if (item.getContent().isRunningMediaState()) {
                // A max of 100 is taken as not yet set, so the max becomes progressMaxTime only
                // once. Progress is then in the same units as that max.
                if (viewHolder.roundProgressWav.getMax() == 100) {
                    viewHolder.roundProgressWav.setMax(item.getContent().getProgressMaxTime());
                }
                viewHolder.roundProgressWav.setProgress(item.getContent().getProgressTimeChanged());
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };
            // The round progress view rides on the tag so the shared click handler can reach this
            // card's progress view from the clicked view.
            viewHolder.audioImageLayout.setTag(viewHolder.roundProgressWav);
            viewHolder.audioImageLayout.setOnClickListener(clickListener);
            viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Video card item
         */
        private View getVideoView(NewsFeedItem item, final boolean isAd) {

            // In metadata mode the whole card comes from getVideoViewWithMetaData, and isAd is not
            // passed on.
            if (isMetaDataEnabled) {
                return getVideoViewWithMetaData(item);
            }
            int resId = cardLayoutView == CardLayout.NEW_CARD ? R.layout.item_newsfeed_video_new : R.layout.item_newsfeed_video;
            View convertView = View.inflate(getContext(), resId, null);
            final VideoTrackViewHolder viewHolder = new VideoTrackViewHolder(convertView);
            convertView.setTag(viewHolder);
            // set the tint color of Vr video icon
            AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrVidIcon);
            // Only the bottom padding is cleared; the other sides keep their layout values. Some
            // layouts lack cardLayout.
            if (viewHolder.cardLayout != null) {
                viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
            }
            populateUserInfo(item, viewHolder);
            populateDiscussionDetails(item, viewHolder, convertView);
            populateCardImageInfo(item, viewHolder, convertView);
            setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);
            // The call-to-action button starts hidden, even though a listener and theme are
            // applied to it further down.
            viewHolder.callToActionButton.setVisibility(View.GONE);
            viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

            // set caption
            if (!StringUtils.isBlank(item.getContent().getCaption())) {
                viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
                viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
            } else {
                viewHolder.tvVideoCaption.setVisibility(View.GONE);
            }
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (item.getContent().isVREnabled()) {
                viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
                // The VR icon image is fetched only when one is configured. Otherwise the tinted
                // icon from the layout stays.
                if(obvomexClient.getVr_video_icon() != null && !obvomexClient.getVr_video_icon().equals("")) {
                    ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                        {
                            super.onLoadingComplete(imageUri, view, bitmap);
                            // A failed load leaves the icon already shown.
                            if (bitmap == null) {
                                return;
                            }
                            viewHolder.vrVidIcon.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                viewHolder.vrVidIcon.setVisibility(View.GONE);
            }
            if(item.getContent().isEnable_live_streaming()) {
                viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                    {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        // A failed load leaves the icon already shown.
                        if (bitmap == null) {
                            return;
                        }
                        viewHolder.liveStreamingIcon.setImageBitmap(bitmap);
                    }
                });
            } else {
                viewHolder.liveVrConatiner.setVisibility(View.GONE);
            }
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
                }
            };

            viewHolder.videoLayout.setOnClickListener(clickListener);
            viewHolder.callToActionButton.setOnClickListener(clickListener);
            setTextColor(viewHolder.localTextViews, item);
            populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);

            // Same rule as the audio card: shown only for self-published content with the user's
            // verified flag "true".
            if (viewHolder.ivMoreOptions != null) {
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (item.getContent().isSelf_published() && !StringUtils.isBlank(mainUser.getVerified()) && mainUser.getVerified().equalsIgnoreCase("true")) {
                    viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
                        }
                    });
                    if (item.getThemeInfo() != null && item.getThemeInfo().getCard_title_color() != null) {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item.getThemeInfo().getCard_title_color()));
                    } else {
                        AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
                    }
                } else {
                    viewHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            }
            if(item.getLastUpdateTime() != null) {
               viewHolder.ivEdited.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivEdited.setVisibility(View.GONE);
            }

            return convertView;
        }

        // endregion


    /**
     * Shares the articleLayout and btnCallToAction ids with the news article holder. Its title and
     * caption come from the generic tvTitle and tvCaption ids instead of the article-specific
     * ones.
     */
    private static class ComicViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View articleLayout;
        Button btnCallToAction;

        private ComicViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            articleLayout = v.findViewById(R.id.articleLayout);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Comic cards start with the call-to-action hidden. getComicView shows it only when
            // the content has somewhere to go.
            btnCallToAction.setVisibility(View.GONE);
            // Views added to localTextViews are the ones setTextColor recolours for the item's
            // theme.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * The only non-static holder here. Each instance keeps a reference to the enclosing fragment
     * instance.
     */
    private class DealsViewHolder extends BaseViewHolder {
        TextView tvDealsTitle;
        TextView tvDealCaption;
        TextView distance;
        Button viewDeatil;
        View buttonLayout;

        private DealsViewHolder(View v) {
            super(v);
            // The deal title and caption are read from the quiz ids, so the deal layout must
            // declare tvQuizTitle and tvQuizCaption.
            tvDealsTitle = (TextView) v.findViewById(R.id.tvQuizTitle);
            tvDealCaption = (TextView) v.findViewById(R.id.tvQuizCaption);
            distance = (TextView) v.findViewById(R.id.textDistance);
            viewDeatil = (Button) v.findViewById(R.id.btnviewDetail);
            buttonLayout = v.findViewById(R.id.button_layout);
            // The whole button row, including viewDeatil, starts hidden. The layout must contain
            // button_layout, or this throws NullPointerException.
            // The button row starts hidden when the holder is built. getDealsView sets the
            // button's label and listener but never changes this row's visibility.
            buttonLayout.setVisibility(View.GONE);
            // The distance text is themed together with the title and caption.
            localTextViews.add(tvDealsTitle);
            localTextViews.add(tvDealCaption);
            // Also registers the distance label, so this holder adds three views to localTextViews
            // instead of two.
            localTextViews.add(distance);
        }
    }

    private static class SocialItemViewHolder extends BaseViewHolder{
        TextView tvTitle;
        TextView tvCaption;

        View socialItemLayout;

        private SocialItemViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitlesocial);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionsocial);
            socialItemLayout = itemView.findViewById(R.id.socialItemLayout);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * The only holder that registers nothing in localTextViews. Its title and topic are therefore
     * outside that list.
     *
     * setImage checks for this holder type to size the image to the row width.
     */
    private static class VideoWithMetaDataViewHolder extends BaseViewHolder {
        TextView cardTitle;
        TextView cardTopic;
        CircularImageView ivCardLogo;
        View topRightLayout;

        private VideoWithMetaDataViewHolder(View v) {
            super(v);
            cardTitle = (TextView) v.findViewById(R.id.meta_data_title);
            cardTopic = (TextView) v.findViewById(R.id.meta_data_feed_topic);
            ivCardLogo = (CircularImageView) v.findViewById(R.id.meta_data_logo);
            topRightLayout = v.findViewById(R.id.topRightLayout);
        }
    }


    private View getMovieView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout choice follows cardLayoutView: NEW_CARD picks the new layout and any other
        // value, including null, picks the old one. Inflating with a null parent drops the
        // layout-params attributes of the layout's root view.
        View convertView = inflater.inflate((cardLayoutView==CardLayout.NEW_CARD)? R.layout.item_newsfeed_movie_new : R.layout.item_newsfeed_movie, null);
        final MovieViewHolder viewHolder = new MovieViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.callToActionButton);
        // This runs after populateThemeInfo, so the button stays hidden on movie cards whatever
        // that call did to its visibility. The listener set on it below never fires while it is
        // gone.
        viewHolder.callToActionButton.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvVideoTitle.setText(item.getContent().getTitle());

        //show video caption.
        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvVideoCaption.setVisibility(View.VISIBLE);
            viewHolder.tvVideoCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvVideoCaption.setVisibility(View.GONE);
        }

        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();

        if(item.getContent().isVREnabled()) {
            viewHolder.vrVidIcon.setVisibility(View.VISIBLE);
            // With a null or empty VR icon URL the icon is still shown, with the layout's default
            // image.
            if(obvomexClient.getVr_video_icon() !=null && !obvomexClient.getVr_video_icon().equals("")) {
                ImageLoader.getInstance().loadImage(obvomexClient.getVr_video_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // A failed or empty load leaves the icon from the layout in place while
                        // the icon stays visible.
                        if (loadedImage == null) {
                            return;
                        }

                        viewHolder.vrVidIcon.setImageBitmap(loadedImage);
                    }

                });
            }

        } else {
            viewHolder.vrVidIcon.setVisibility(View.GONE);
        }

        if(item.getContent().isEnable_live_streaming()) {
            // display live icon
            viewHolder.liveVrConatiner.setVisibility(View.VISIBLE);
            // Unlike the VR icon, this URL is passed to the loader without a null or empty check.
            ImageLoader.getInstance().loadImage(obvomexClient.getLive_streaming_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            if (loadedImage == null) {
                                return;
                            }

                            viewHolder.liveStreamingIcon.setImageBitmap(loadedImage);
                        }

                    }
            );
        } else {
            viewHolder.liveVrConatiner.setVisibility(View.GONE);
        }

        // Every tappable part of the card routes to the fragment's shared onClick with the item,
        // the root view and the holder. The clicked view tells that handler which action was
        // meant.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.videoLayout.setOnClickListener(onClickListener);
        viewHolder.callToActionButton.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }

    /**
     * This card gets no user info, no theme info and no click listeners, only the image, metadata
     * and subscriber info.
     */
    private View getVideoViewWithMetaData(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate(R.layout.item_newsfeed_video_with_metadata, null);
        final VideoWithMetaDataViewHolder viewHolder = new VideoWithMetaDataViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateCardImageInfo(item, viewHolder, convertView);
        setMetaData(item, viewHolder);
        setMetaDataSubscriberInfo(item, viewHolder);

        return convertView;
    }

    private void setMetaData(NewsFeedItem item, VideoWithMetaDataViewHolder viewHolder) {
        viewHolder.cardTitle.setText(item.getContent().getTitle());
        if (item.getThemeInfo() != null) {
            viewHolder.cardTopic.setText(item.getThemeInfo().getName());
            // The theme logo is drawn without a border. The community fallback below leaves the
            // border width unchanged.
            viewHolder.ivCardLogo.setBorderWidth(0);
            ImageHelper.displayAvatarImage(item.getThemeInfo().getLogo_image(), viewHolder.ivCardLogo);
        } else {
            // With no theme, the card falls back to the current community's name and icon, so a
            // community must be set in the session.
            viewHolder.cardTopic.setText(AppSession.getInstance().getCommunity().getName());
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), viewHolder.ivCardLogo);
        }

        // LinkMovementMethod lets links inside the title receive taps.
        viewHolder.cardTitle.setMovementMethod(new LinkMovementMethod());

        // A theme link colour is used only when it starts with "#", for example "#FF6600"; any
        // other value, including a colour name, falls back to the app's primary colour. With a
        // theme present, its card_link_color must not be null, or startsWith throws before the
        // fallback is reached.
        if (item.getThemeInfo() != null && item.getThemeInfo().getCard_link_color().startsWith("#")) {
            viewHolder.cardTitle.setLinkTextColor(Color.parseColor(item.getThemeInfo().getCard_link_color()));
        } else {
            viewHolder.cardTitle.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.obvomex_primary_color));
        }
    }

    private View getSocialItemView(final NewsFeedItem item) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView==CardLayout.NEW_CARD)? R.layout.item_newsfeed_socialitem_new: R.layout.item_newsfeed_socialitem, null);
        final SocialItemViewHolder viewHolder = new SocialItemViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        // This overload takes a false flag. The picture is then set below from the social network.
        populateUserInfo(item, viewHolder,false);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        if (!StringUtils.isBlank(item.getContent().getTitle())) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(item.getContent().getTitle());
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption())) {
            viewHolder.tvCaption.setVisibility(View.VISIBLE);
            viewHolder.tvCaption.setText(item.getContent().getCaption());
        } else {
            viewHolder.tvCaption.setVisibility(View.GONE);
        }

        //set social media icon corner
        ImageView userPic = feedTopicShape== ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE?viewHolder.ivUserPictureSquare:viewHolder.ivUserPicture;

        if(feedTopicShape== ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE){
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
        }

        // Network names are matched exactly and case-sensitively, and getNetwork() must not be
        // null. Any other network shows the community icon, shaped by imageOptions.
        if (item.getContent().getNetwork().equals("instagram")) {
            if(feedTopicShape!= ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.insta_round_icn);
            }else{
                userPic.setImageResource(R.drawable.insta_square_icn);
            }
        } else if (item.getContent().getNetwork().equals("twitter")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.card_avatar_twitter);
            } else {
                userPic.setImageResource(R.drawable.card_avatar_twitter_square);
            }
        } else if (item.getContent().getNetwork().equals("facebook")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.card_avatar_facebook);
            } else {
                userPic.setImageResource(R.drawable.card_avatar_facebook_square);
            }
        } else if (item.getContent().getNetwork().equals("tumblr")) {
            if (feedTopicShape != ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                userPic.setImageResource(R.drawable.tumbler);
            } else {
                userPic.setImageResource(R.drawable.tumbler_square);
            }
        } else {
            ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), userPic, imageOptions);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.socialItemLayout.setOnClickListener(onClickListener);

        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);

        // Social cards have no call-to-action button, so none is passed. Here the theme is applied
        // after the text colour, not before as on other cards.
        populateThemeInfo(item,viewHolder,null);
        return convertView;
    }


    private View getClientChallengeView(final NewsFeedItem item) {
        // child card type 1 is the referral card
        if (item.getContent() != null && item.getContent().getChild_card_type() == 1) {
            return getChallengeReferralCardType(item);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_challenge_new : R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        // The coin and instant-reward views are always hidden on challenge cards in this fragment.
        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);
        viewHolder.ivCardActionMenu.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }


    /**
     * Unlike the other card builders, the referral card keeps the layout's bottom padding. Its
     * image comes from populateReferralCardImageInfo, and the whole card is clickable, with the
     * action menu hidden.
     */
    private View getChallengeReferralCardType(final NewsFeedItem item) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_challenge_new : R.layout.item_newsfeed_challenge, null);
        final ClientChallengeViewHolder viewHolder = new ClientChallengeViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateUserInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);
        populateDiscussionDetails(item, viewHolder, convertView);

        populateReferralCardImageInfo(item, viewHolder, convertView);

        // The referral CTA text is set after populateThemeInfo, so it replaces any label the theme
        // call put on the button.
        viewHolder.btnCallToAction.setText(AppDelegate.getInstance().getReferralProgramCtaText());

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        viewHolder.challengeCoinLayout.setVisibility(View.GONE);
        viewHolder.tvInstantReward.setVisibility(View.GONE);
        viewHolder.ivCardActionMenu.setVisibility(View.GONE);

        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });
        viewHolder.btnCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        });

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }


    private View getDealsView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_deals_new : R.layout.item_newsfeed_deals, null);
        final DealsViewHolder viewHolder = new DealsViewHolder(convertView);
        convertView.setTag(viewHolder);

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.viewDeatil);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };
        viewHolder.tvDealsTitle.setText(item.getContent().getTitle());

        // A null caption or one of only whitespace hides the caption view instead of leaving an
        // empty line.
        if (item.getContent().getCaption() != null && !item.getContent().getCaption().trim().isEmpty()) {
            viewHolder.tvDealCaption.setText(item.getContent().getCaption());
            viewHolder.tvDealCaption.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDealCaption.setVisibility(View.GONE);
        }

        viewHolder.tvDealsTitle.setOnClickListener(onClickListener);
        viewHolder.tvDealCaption.setOnClickListener(onClickListener);
        // A blank call-to-action falls back to the localized "view detail" label.
        String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ? getContext().getString(R.string.cta_lable_view_detail) : item.getContent().getCallToAction();

        viewHolder.viewDeatil.setText(cta);
        viewHolder.viewDeatil.setOnClickListener(onClickListener);
        viewHolder.cardLayout.setOnClickListener(onClickListener);
        setTextColor(viewHolder.localTextViews, item);
        // Links in the distance text do not react to taps, so a tap there does not follow a link.
        viewHolder.distance.setLinksClickable(false);

        return convertView;
    }


    private View getComicView(final NewsFeedItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View convertView = inflater.inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_comic_new : R.layout.item_newsfeed_comic, null);
        final ComicViewHolder viewHolder = new ComicViewHolder(convertView);
        convertView.setTag(viewHolder);

        // clear the card's bottom padding
        if (viewHolder.cardLayout != null) {
            viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
                    viewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, viewHolder);

        populateDiscussionDetails(item, viewHolder, convertView);

        populateCardImageInfo(item, viewHolder, convertView);

        populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

        viewHolder.tvTitle.setText(item.getContent().getTitle());
        viewHolder.tvCaption.setText(item.getContent().getCaption());

        // The call-to-action is shown only when the content has a non-blank, valid URL or
        // non-blank internal content. Otherwise the button stays hidden, as set in
        // ComicViewHolder.
        if (item.getContent() != null && ((!StringUtils.isBlank(item.getContent().getUrl()) && AppUtils.isValidUrl(item.getContent().getUrl())) ||
                !StringUtils.isBlank(item.getContent().getInternalContent()))) {
            // A blank call-to-action label falls back to "Read Comic".
            String cta = (StringUtils.isBlank(item.getContent().getCallToAction())) ? "Read Comic" : item.getContent().getCallToAction();
            viewHolder.btnCallToAction.setText(cta);
            viewHolder.btnCallToAction.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnCallToAction.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
            }
        };

        viewHolder.articleLayout.setOnClickListener(onClickListener);
        viewHolder.btnCallToAction.setOnClickListener(onClickListener);

        setTextColor(viewHolder.localTextViews, item);

        return convertView;
    }

	private View getNewsArticleView(final NewsFeedItem item, boolean isAd) {
		View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_article_new:R.layout.item_newsfeed_article, null);
		final NewsArticleViewHolder viewHolder = new NewsArticleViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			// Only the bottom padding is cleared; left, top and right keep the layout's values.
			// Some layouts have no cardLayout, hence the null check.
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		// Runs after the user info is filled in and only acts on ads; for non-ads the sub-header
		// is left as populateUserInfo set it.
		setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		// A blank caption is hidden rather than shown empty.
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);

		populateThemeInfo(item, viewHolder, viewHolder.btnCallToAction);

		return convertView;
	}

	/**
	 * Sponsored text is shown only if the item is an ad, sponsoring is enabled and the text is not
	 * blank; otherwise an ad's sub-header is hidden.
	 */
	private void setSponseredTextIfAd(boolean isAd, NewsFeedItem item, TextView tvUserSubHeaderText) {
		if (isAd) {
			final String sponsored_text;
			if (item.getContent().isEnableSponsored()) {
				sponsored_text = item.getContent().getSponsored_text();
			} else {
				sponsored_text = null;
			}
			if (!StringUtils.isBlank(sponsored_text)) {
				tvUserSubHeaderText.setVisibility(View.VISIBLE);
				tvUserSubHeaderText.setText(sponsored_text);
			} else {
				tvUserSubHeaderText.setVisibility(View.GONE);
			}
		}
	}

	private View getMerchandiseView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_merchandise_new:R.layout.item_newsfeed_merchandise, null);
		final MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());
		// Caps the buy button at half of the whole display width, not this fragment's width; on a
		// 1080 px wide screen the cap is 540 px.
		int reqWidth = (Resources.getSystem().getDisplayMetrics().widthPixels) / 2; // max width of buy button
		viewHolder.btnBuy.setMaxWidth(reqWidth);
		// The button and the whole merchandise area share one listener; every path calls onClick
		// with the same item, view and holder, so the target is told apart only by v.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};
		viewHolder.btnBuy.setOnClickListener(clickListener);
		viewHolder.merchandiseLayout.setOnClickListener(clickListener);
		viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});
		viewHolder.tvCaption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});

		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	private View getPhotoView(final NewsFeedItem item, boolean isAd) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_photo_new:R.layout.item_newsfeed_photo, null);
		final PhotoViewHolder viewHolder = new PhotoViewHolder(convertView);
		convertView.setTag(viewHolder);

		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}

		AppUtils.changeImageViewTintColor(getContext(), viewHolder.vrPanoImage);

		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		setSponseredTextIfAd(isAd, item, viewHolder.tvUserSubHeaderText);

		// The call-to-action is hidden before it is passed to populateThemeInfo below.
		viewHolder.btnCallToActionPhoto.setVisibility(View.GONE);
		if (!StringUtils.isBlank(item.getContent().getTitle())) {
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(item.getContent().getTitle());
		} else {
			viewHolder.tvTitle.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}

		viewHolder.photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});

		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

			// The VR badge icon loads asynchronously and is written into this holder's image view
			// when it arrives. A null bitmap leaves the view as it was, still visible.
			ImageLoader.getInstance().loadImage(client.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null) return;

					viewHolder.vrPanoImage.setImageBitmap(loadedImage);
				}
			});
		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionPhoto);
		if (viewHolder.ivMoreOptions != null) {
			MainUser user = AppSession.getInstance().getMainUser();
			// The verified flag is a string; the isBlank check runs first so equalsIgnoreCase is
			// never called on null, and only "true" in any letter case shows the options menu for
			// self-published photos.
			if (item.getContent().isSelf_published() && !StringUtils.isBlank(user.getVerified()) && user
					.getVerified().equalsIgnoreCase("true")) {
				viewHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				viewHolder.ivMoreOptions.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DiscussionChatFragmentwithCardUi.this.showMoreOptionsPopup(item, v);
					}
				});
				// A null theme or null title color keeps the default tint; the color string goes
				// to Color.parseColor unchanged.
				if (item.getThemeInfo()!=null && item.getThemeInfo().getCard_title_color() != null) {
					AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions, Color.parseColor(item
							.getThemeInfo().getCard_title_color()));
				} else {
					AppUtils.changeImageViewTintColor(getContext(), viewHolder.ivMoreOptions);
				}
			} else {
				viewHolder.ivMoreOptions.setVisibility(View.GONE);
			}
		}
		// Any non-null last update time shows the edited marker; its value is not checked.
		if (item.getLastUpdateTime() != null) {
			viewHolder.ivEdited.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivEdited.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View getSeriesView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_series_new:R.layout.item_newsfeed_series, null);
		final SeriesViewHolder viewHolder = new SeriesViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(), viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder, convertView);
		populateCardImageInfo(item, viewHolder, convertView);


		viewHolder.btnCallToActionViewSeries.setVisibility(View.GONE);
		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
		if (!StringUtils.isBlank(item.getContent().getTitle())) {
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(item.getContent().getTitle());
		} else {
			viewHolder.tvTitle.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(item.getContent().getCaption())) {
			viewHolder.tvCaption.setVisibility(View.VISIBLE);
			viewHolder.tvCaption.setText(item.getContent().getCaption());
		} else {
			viewHolder.tvCaption.setVisibility(View.GONE);
		}

		viewHolder.photoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		});
		if (item.getContent().isVr_photo()) {
			viewHolder.vrPanoImage.setVisibility(View.VISIBLE);
			ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();

			ImageLoader.getInstance().loadImage(client.getVr_photo_icon(), ImageHelper.sAudioWaveOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null) return;

					viewHolder.vrPanoImage.setImageBitmap(loadedImage);
				}
			});
		} else {
			viewHolder.vrPanoImage.setVisibility(View.GONE);
		}
		populateThemeInfo(item, viewHolder, viewHolder.btnCallToActionViewSeries);
		setTextColor(viewHolder.localTextViews, item);
		return convertView;
	}

	private View getRewardView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_reward_new:R.layout.item_newsfeed_reward, null);
		final RewardViewHolder viewHolder = new RewardViewHolder(convertView);
		convertView.setTag(viewHolder);
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);

		viewHolder.ivCardActionMenu.setVisibility(View.GONE);

		// The main user is read once here and used for the unlock check below.
		final MainUser user = AppSession.getInstance().getMainUser();
		// The string form of the content id is the key for both the unlock check and the stored
		// redemption count, so the two must stay in the same format.
		final String rewardId = String.valueOf(item.getContent().getId());

		viewHolder.tvTitle.setText(item.getContent().getTitle());
		viewHolder.tvCaption.setText(item.getContent().getCaption());

		AppUtils.changeDrawableStrokColor(getContext(), viewHolder.btnReward.getBackground());

		if (item.getContent().display_quantity_available()) {
			viewHolder.availableredumptions.setVisibility(View.VISIBLE);
			// The count is grouped with the device locale, so 12345 shows as "12,345" in an
			// English locale and "12.345" in a German one.
			viewHolder.availableredumptions.setText(getContext().getString(R.string.remaining,
					String.format(Locale.getDefault(), "%,d", item.getContent().getQuantity_available())));
		} else {
			viewHolder.availableredumptions.setVisibility(View.GONE);
		}
		if (AppSession.getInstance().getObvoMexClient() != null) {
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder
					.redeem_button_coin_icon);
		}

		// Rewards that are not unlocked always show the coin icon, the redeem label and the point
		// cost.
		if (user.hasUnlockedContent(rewardId)) {
			// True only when the follow-up URL is blank and the virtual prize URL is not; in that
			// case an unlocked reward shows the "view reward" label without the coin icon or the
			// redeem label.
			if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
					&& (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils
					.isBlank(item
					.getContent().getVirtualPrizeUrl()))) {
				// virtual prize: no coins view
				viewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
				viewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);
				viewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
			} else {
				viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
				viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent()
						.getPointCost()));
			}
		} else {
			viewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
			viewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent()
					.getPointCost()));
		}

		// A blank or missing card title color falls back to getThemeColor(); a non-blank value
		// that Color.parseColor cannot read throws instead of falling back.
		if (item.getThemeInfo() != null && !StringUtils.isBlank(item.getThemeInfo().getCard_title_color())) {
			viewHolder.redeem_button_redeem_lable.setTextColor(Color.parseColor(item.getThemeInfo()
					.getCard_title_color()));
			viewHolder.redeem_button_coin_amount.setTextColor(Color.parseColor(item.getThemeInfo()
					.getCard_title_color()));

			// setColor below replaces the empty gradient with a solid transparent fill, so only
			// the 3 px stroke in the card title color is drawn, with corners of radius 1 px.
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1);
			drawable.setStroke(3, Color.parseColor(item.getThemeInfo().getCard_title_color()));
			drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);
			viewHolder.availableredumptions.setTextColor(Color.parseColor(item.getThemeInfo().getCard_title_color
					()));
		} else {
			viewHolder.redeem_button_redeem_lable.setTextColor(getThemeColor());
			viewHolder.redeem_button_coin_amount.setTextColor(getThemeColor());

			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(1);
			drawable.setStroke(3, getThemeColor());
			drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			viewHolder.btnReward.setBackground(drawable);
			// Without a card color, the remaining-count text keeps a fixed grey while the button
			// follows the theme color.
			viewHolder.availableredumptions.setTextColor(Color.parseColor("#545454"));
		}

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};
		viewHolder.cardLayout.setOnClickListener(clickListener);
		viewHolder.btnReward.setOnClickListener(clickListener);

		// if max redemption is reached for user then dim the button
		if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(item.getContent()
				.getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {
			// Rewards that match the virtual prize condition are never dimmed, whatever their
			// redemption count.
			viewHolder.btnReward.setAlpha(1f);
		} else {
			// The count comes from local preferences, keyed by the logged-in user's id and this
			// reward id. A max_redemption_per_user of 0 therefore dims the button even before the
			// first redemption.
			int currentNoOfRedemption = ObvomexPrefs.getAppPrefs(getContext())
					.getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardId);
			if (currentNoOfRedemption >= item.getContent().getMax_redemption_per_user()) {
				viewHolder.btnReward.setAlpha(0.60f);
			} else {
				viewHolder.btnReward.setAlpha(1f);
			}
		}

		setTextColor(viewHolder.localTextViews, item);
		// Called with no button because reward cards style their own button above.
		populateThemeInfo(item, viewHolder, null);
		return convertView;
	}

	private View getTriviaView(final NewsFeedItem item) {
		final View convertView = View.inflate(getContext(), (cardLayoutView==CardLayout.NEW_CARD)?R.layout.item_newsfeed_quiz_new:R.layout.item_newsfeed_quiz, null);
		final TriviaViewHolder viewHolder = new TriviaViewHolder(convertView);
		convertView.setTag(viewHolder);
		if (viewHolder.cardLayout != null) {
			viewHolder.cardLayout.setPadding(viewHolder.cardLayout.getPaddingLeft(), viewHolder.cardLayout.getPaddingTop(),
					viewHolder.cardLayout.getPaddingRight(), 0);
		}
		populateUserInfo(item, viewHolder);
		populateDiscussionDetails(item, viewHolder,convertView);
		populateCardImageInfo(item, viewHolder, convertView);
		// Trivia theming runs twice: first without buttons, then again after setTextColor with the
		// start and completed buttons.
		populateThemeInfoTrivia(item, viewHolder, null,null);

		viewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);
		viewHolder.tvQuizTitle.setText(item.getContent().getTitle());
		viewHolder.tvQuizCaption.setText(item.getContent().getCaption());
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, viewHolder);
			}
		};

		viewHolder.ivCardActionMenu.setOnClickListener(clickListener);
		setTextColor(viewHolder.localTextViews, item);
		populateThemeInfoTrivia(item, viewHolder, viewHolder.btnStartQuiz, viewHolder.btnCompletedQuiz);
		return convertView;
	}

	/**
	 * The call-to-action starts hidden. Title and caption are registered in localTextViews so that
	 * setTextColor recolors them.
	 */
	private static class NewsArticleViewHolder extends BaseViewHolder {
		Button btnCallToAction;

		TextView tvTitle;
		TextView tvCaption;
		View articleLayout;

		private NewsArticleViewHolder(View itemView) {
			super(itemView);

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitleArticle);
			tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionArticle);
			articleLayout = itemView.findViewById(R.id.articleLayout);
			btnCallToAction = (Button) itemView.findViewById(R.id.btnCallToAction);

			// The call-to-action button starts hidden until binding shows it.
			// The call-to-action button starts hidden. The layout must contain btnCallToAction, or
			// this line throws NullPointerException.
			btnCallToAction.setVisibility(View.GONE);
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

	/**
	 * The buy button starts hidden here; getMerchandiseView still sets its width cap and click
	 * listener.
	 */
	private static class MerchandiseViewHolder extends BaseViewHolder {
		TextView tvTitle;
		TextView tvCaption;
		Button btnBuy;
		View merchandiseLayout;

		private MerchandiseViewHolder(View itemView) {
			super(itemView);

			tvTitle = (TextView) itemView.findViewById(R.id.tvTitleMerchandise);
			tvCaption = (TextView) itemView.findViewById(R.id.tvCaptionMerchandise);
			merchandiseLayout = itemView.findViewById(R.id.merchandiseLayout);
			btnBuy = (Button) itemView.findViewById(R.id.btnBuy);

			// The buy button starts hidden, so binding code has to show it explicitly.
			// Called directly on the lookup result, so this layout must contain btnBuy, or
			// construction throws NullPointerException. The button is hidden only here, at
			// creation. Visibility set on a reused holder later is not reset by the constructor.
			btnBuy.setVisibility(View.GONE);
			// Title and caption are registered in the base holder's localTextViews list.
			localTextViews.add(tvTitle);
			localTextViews.add(tvCaption);
		}
	}

    ///////////////////////////////////////////////////////////////////////////
    // ListView functions
    ///////////////////////////////////////////////////////////////////////////
    private View getPhotoGalleryView(final NewsFeedItem item)
    {
        // Any value other than NEW_CARD, including null, inflates the old layout.
        final View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_news_feed_photogallery_new : R.layout.item_news_feed_photogallery, null);
        final PhotoGalleryViewHolder photoGalleryViewHolder = new PhotoGalleryViewHolder(convertView);

        convertView.setTag(photoGalleryViewHolder);

        if (photoGalleryViewHolder.cardLayout != null)
        {
            // Only the bottom padding is zeroed, and the other three sides keep their values. The
            // null check covers layouts that have no cardLayout view.
            photoGalleryViewHolder.cardLayout.setPadding(photoGalleryViewHolder.cardLayout.getPaddingLeft(), photoGalleryViewHolder.cardLayout.getPaddingTop(), photoGalleryViewHolder.cardLayout.getPaddingRight(), 0);
        }

        ViewGroup.LayoutParams layoutParams = photoGalleryViewHolder.slideViewPager.getLayoutParams();
        // The slider gets a 16:9 height derived from the width field, e.g. 1080 px wide gives
        // (int)(1080 * 0.5625) = 607 px, with the fraction truncated. The params object is changed
        // in place rather than set again.
        layoutParams.height = (int)(width * 0.5625);
        photoGalleryViewHolder.slideViewPager.invalidate();

        populateUserInfo(item, photoGalleryViewHolder);
        populateDiscussionDetails(item, photoGalleryViewHolder, convertView);
        populateThemeInfoTrivia(item, photoGalleryViewHolder, photoGalleryViewHolder.btnViewGallery, photoGalleryViewHolder.btnCallToActionGallery);
        photoGalleryViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        photoGalleryViewHolder.tvGalleryTitle.setText(item.getContent().getTitle());
        photoGalleryViewHolder.btnCallToActionGallery.setVisibility(View.GONE);

        // Only a count of exactly 1 takes the singular label, so zero and all larger counts read
        // as plural.
        String photoLabel = (item.getContent().getGallery_images_count() == 1) ? mActivity.getString(R.string.photo) : mActivity.getString(R.string.photos);

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.VISIBLE);
            photoGalleryViewHolder.tvGalleryCaption.setText(item.getContent().getCaption());
        }
        else
        {
            photoGalleryViewHolder.tvGalleryCaption.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCallToAction()))
        {
            photoGalleryViewHolder.btnViewGallery.setText(item.getContent().getCallToAction());
        }
        else
        {
            // Fallback text is the view-gallery label, the image count and the photo label, joined
            // by single spaces.
            photoGalleryViewHolder.btnViewGallery.setText(mActivity.getString(R.string.view_gallery) + " " + item.getContent().getGallery_images_count() + " " + photoLabel);
        }

        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The cap is half the whole display width from system metrics, e.g. 1080 px gives 540 px.
        photoGalleryViewHolder.btnViewGallery.setMaxWidth(screenWidth / 2);

        final SliderAdapter sliderAdapter = new SliderAdapter(item.getContent().getCover_images());
        photoGalleryViewHolder.slideViewPager.setAdapter(sliderAdapter);

        // Page dots only make sense with two or more slides.
        if (sliderAdapter.getCount() > 1)
        {
            photoGalleryViewHolder.dotLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            photoGalleryViewHolder.dotLayout.setVisibility(View.GONE);
        }

        // Dots are built even for a single slide. They stay hidden by the visibility set above.
        // A card without its own theme gets grey dots.
        final String dotColor = item.getThemeInfo() != null ? item.getThemeInfo().getCard_sub_text_color() : "#CCCCCC";
        final ImageView[] dots = setUiPageViewController(photoGalleryViewHolder.dotLayout, sliderAdapter, dotColor);

        photoGalleryViewHolder.slideViewPager.setPagingEnabled(true);
        photoGalleryViewHolder.slideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            /**
             * On change of page.
             *
             * @param position Page current position.
             */
            public void onPageSelected(int position)
            {
                if (sliderAdapter.getCount() > 1)
                {
                    // change icon color.
                    for (int i = 0; i < sliderAdapter.getCount(); i++)
                    {
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                        // Every dot is reset to the unselected drawable tinted with the card
                        // sub-text color, then only the current page's dot gets the selected one.
                        // The color string must be one Color.parseColor accepts, or this throws.
                        drawable.setColorFilter(Color.parseColor(dotColor), PorterDuff.Mode.SRC_OVER);
                        // dots is indexed by page, so it must have one entry per adapter page.
                        dots[i].setImageDrawable(drawable);
                    }

                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
                    Drawable newDrawable = AppUtils.changeDrawableSolidColor(mActivity, drawable);
                    dots[position].setImageDrawable(newDrawable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        photoGalleryViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, photoGalleryViewHolder);
            }
        });

        setTextColor(photoGalleryViewHolder.localTextViews, item);
        // This runs again after setTextColor, so whatever it sets on the two gallery buttons is
        // applied last.
        populateThemeInfoTrivia(item, photoGalleryViewHolder, photoGalleryViewHolder.btnViewGallery, photoGalleryViewHolder.btnCallToActionGallery);
        return convertView;
    }

    private View getGIFView(final NewsFeedItem item, final boolean isSuitableAd)
    {
        final View convertView = View.inflate(getContext(), (cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_news_feed_gif_new : R.layout.item_news_feed_gif, null);

        final GIFViewHolder gifViewHolder = new GIFViewHolder(convertView);
        convertView.setTag(gifViewHolder);

        if (gifViewHolder.cardLayout != null)
        {
            gifViewHolder.cardLayout.setPadding(gifViewHolder.cardLayout.getPaddingLeft(), gifViewHolder.cardLayout.getPaddingTop(), gifViewHolder.cardLayout.getPaddingRight(), 0);
        }
        // Both quiz buttons take the primary color configured for the app.
        gifViewHolder.btnStartQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        gifViewHolder.btnCompleteQuiz.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        populateUserInfo(item, gifViewHolder);
        populateDiscussionDetails(item, gifViewHolder, convertView);
        setSponseredTextIfAd(isSuitableAd, item, gifViewHolder.tvUserSubHeaderText);

        //Hide GIF call to action button
        gifViewHolder.callToActionGIF.setVisibility(View.GONE);

        if (!StringUtils.isBlank(item.getContent().getTitle()))
        {
            gifViewHolder.tvTitle.setVisibility(View.VISIBLE);
            gifViewHolder.tvTitle.setText(item.getContent().getTitle());
        }
        else
        {
            gifViewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            gifViewHolder.tvDescription.setVisibility(View.VISIBLE);
            gifViewHolder.tvDescription.setText(item.getContent().getCaption());
        }
        else
        {
            gifViewHolder.tvDescription.setVisibility(View.GONE);
        }

        setTextColor(gifViewHolder.localTextViews, item);
        // GIF content is filled in last, after the texts and their colors are set.
        populateGIFInfo(item, gifViewHolder, convertView);
        return convertView;
    }

    private View getPollView(final NewsFeedItem item)
    {
        final View convertView = LayoutInflater.from(getContext()).inflate((cardLayoutView == CardLayout.NEW_CARD) ? R.layout.item_newsfeed_polls_new : R.layout.item_newsfeed_polls, null);
        final PollsViewHolder pollsViewHolder = new PollsViewHolder(convertView);
        convertView.setTag(pollsViewHolder);

        if (pollsViewHolder.cardLayout != null)
        {
            pollsViewHolder.cardLayout.setPadding(pollsViewHolder.cardLayout.getPaddingLeft(), pollsViewHolder.cardLayout.getPaddingTop(), pollsViewHolder.cardLayout.getPaddingRight(), 0);
        }

        populateUserInfo(item, pollsViewHolder);
        populateDiscussionDetails(item, pollsViewHolder, convertView);
        populateCardImageInfo(item, pollsViewHolder, convertView);
        populateThemeInfoPoll(item, pollsViewHolder, pollsViewHolder.btnVote, pollsViewHolder.btnVoted, null);
        pollsViewHolder.ivCardActionMenu.setVisibility(View.VISIBLE);

        if (!StringUtils.isBlank(item.getContent().getCaption()))
        {
            pollsViewHolder.tvQuizCaption.setVisibility(View.VISIBLE);
            pollsViewHolder.tvQuizCaption.setText(item.getContent().getCaption());
        }
        else
        {
            pollsViewHolder.tvQuizCaption.setVisibility(View.GONE);
        }

        final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        pollsViewHolder.btnVoted.setMaxWidth(screenWidth / 2);

        // Completion is looked up by the item id as a string. It decides between the results view
        // and the voting view below.
        boolean hasCompletedPoll = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));

        final List<PollsOptionContent> pollsOptionContentlist = item.getContent().getOptions();
        String coins_name = this.getString(R.string.label_coins);

        // The resource label is used as the coin name unless a client exists with a non-blank
        // coins name.
        if ((AppSession.getInstance().getObvoMexClient() != null) && (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())))
        {
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        if (hasCompletedPoll)
        {
            pollsViewHolder.tvPollEarnText.setVisibility(View.GONE);
            pollsViewHolder.ivPollCoin.setVisibility(View.GONE);

            //Poll Result Label
            pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0)
            {
                pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " "
                        + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            }
            else
            {
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            pollsViewHolder.btnVote.setVisibility(View.GONE);
            pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);

            // A completed poll shows the earn-more text only when an ad follow-up is allowed.
            if (item.getContent().isAllow_ad_followup())
            {
                pollsViewHolder.btnVoted.setText(R.string.earn_more_point);
            }
            else
            {
                pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
            }
        }
        else //If user not yet vote
        {
            if (AppSession.getInstance().getObvoMexClient() != null)
            {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), pollsViewHolder.ivPollCoin);
            }

            pollsViewHolder.tvPollTitle.setText(item.getContent().getTitle());
            if (item.getContent().getTotal_points() > 0)
            {
                pollsViewHolder.tvPollEarnText.setVisibility(View.VISIBLE);
                pollsViewHolder.ivPollCoin.setVisibility(View.VISIBLE);
                double earnPoints = item.getContent().getTotal_points();
                pollsViewHolder.tvpollRewardpoints.setText(StringUtils.formatRelativeNumber(earnPoints, 1000000L, 2) + " " + coins_name);
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
            }
            else
            {
                pollsViewHolder.tvPollEarnText.setVisibility(View.GONE);
                pollsViewHolder.ivPollCoin.setVisibility(View.GONE);
                pollsViewHolder.tvpollRewardpoints.setVisibility(View.GONE);
            }

            pollsViewHolder.btnVote.setVisibility(View.VISIBLE);
            pollsViewHolder.btnVoted.setVisibility(View.GONE);
        }

        // The stored choice is keyed by both the current user id and the item id.
        final long choosenPollOptionId = ObvomexPrefs.getAppPrefs(getContext()).getChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId());
        // The layout has four option rows. Rows from size up to pollCount are hidden, so an empty
        // list hides all four. The code assumes no more than pollCount options, since each option
        // is indexed straight into optionHolderArray.
        final int pollCount = 4;
        final int size = pollsOptionContentlist.size();

        // If options are less than 4, hide empty options
        for (int i = size; i < pollCount; i++)
        {
            pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
        }

        for (int i = 0; i < size; i++)
        {
            final PollsOptionContent pollsOptionContent = pollsOptionContentlist.get(i);
            final PollOptionHolder pollOptionView = pollsViewHolder.optionHolderArray[i];
            pollOptionView.pollOptionView.setVisibility(View.VISIBLE);
            pollOptionView.pollDescription.setText(pollsOptionContent.getDescription());

            //Populate poll image
            populatePollImageInfo(pollsOptionContent, pollOptionView, i);

            //Restore Checked or UnChecked
            if (item.getContent().getIndexOfChoosenPollOptionId() == i)
            {
                Drawable checkedDrawable = getPollCheckedDrawable();
                checkedDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_checkbox_selected_bg, R.id.wl_checkbox_sel_bg_shape);
                pollOptionView.ivTickImage.setImageDrawable(checkedDrawable);
            }
            else
            {
                pollOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
            }

            // If user completed poll, show progress
            if (hasCompletedPoll)
            {
                Drawable pollProgressDrawable;

                // The highlighted bar uses the option id stored in prefs for this user and item.
                // The tick above uses the item's own chosen index, so the two can differ.
                if (choosenPollOptionId == pollsOptionContent.get_id())
                {
                    pollProgressDrawable = AppUtils.changeDrawableLayerList(getContext(), R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress);
                }
                else
                {
                    pollProgressDrawable = getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey);
                }

                pollOptionView.percentageDisplay.setProgressDrawable(pollProgressDrawable);
                // The same value drives the bar and the label. For example, 42 sets progress to 42
                // and the label reads "42%".
                pollOptionView.percentageDisplay.setProgress(pollsOptionContent.getPercentage());
                pollOptionView.tvPercentage.setText(pollsOptionContent.getPercentage() + "%");
                // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not
                // shift when results replace the checkbox.
                pollOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                pollOptionView.tvPercentage.setVisibility(View.VISIBLE);
                pollOptionView.percentageDisplay.setVisibility(View.VISIBLE);
            }
            else
            {
                pollOptionView.ivTickImage.setVisibility(View.VISIBLE);
                pollOptionView.tvPercentage.setVisibility(View.GONE);
                pollOptionView.percentageDisplay.setVisibility(View.GONE);
            }

            pollOptionView.pollOptionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While login and registration are skipped, option taps do nothing at all.
                    if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
                    {
                        return;
                    }

                    // Guests are sent to the sign-in screen, and nothing is selected.
                    if (AppSession.getInstance().getMainUser().isGuest())
                    {
                        Intent pendingIntentSplashGuestSignIn = new Intent(getContext(), TransparentActivity.class);
                        pendingIntentSplashGuestSignIn.putExtra("SplashContainerFragmentGuestSignIn", true);
                        getContext().startActivity(pendingIntentSplashGuestSignIn);
                        return;
                    }

                    if (!userHasAccess(item))
                    {
                        return;
                    }

                    // The choice can only change while the content is still locked. It updates the
                    // item in memory, not the stored prefs.
                    if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())))
                    {
                        // Mark as selected
                        item.getContent().setChoosen_poll_option_id(item.getContent().getOptions().get((int)v.getTag()).get_id());

                        // Update tick images
                        for (int i = 0; i < pollsOptionContentlist.size(); i++)
                        {
                            PollOptionHolder pollOptionView = pollsViewHolder.optionHolderArray[i];

                            // Comparing with == works because v is one of these row views, so its
                            // tag is the very same object. Tags taken from a different source
                            // would never match by identity.
                            if (v.getTag() == pollOptionView.pollOptionView.getTag())
                            {
                                pollOptionView.ivTickImage.setImageDrawable(getPollCheckedDrawable());
                            }
                            else
                            {
                                pollOptionView.ivTickImage.setImageDrawable(getPollUncheckedDrawable());
                            }
                        }
                    }
                }
            });
        }

        pollsViewHolder.btnVote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Voting goes through the shared card click handler only while the content is
                // still locked.
                if (!AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(item.getId())))
                {
                    DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, pollsViewHolder);
                }
            }
        });

        // This listener is empty on purpose. Setting any click listener makes the card clickable,
        // so taps on the card body are consumed here and not passed on.
        pollsViewHolder.cardLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        pollsViewHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DiscussionChatFragmentwithCardUi.this.onClick(v, item, convertView, pollsViewHolder);
            }
        });

        setTextColor(pollsViewHolder.localTextViews, item);
        return convertView;
    }

    /**
     * On Lollipop and later the drawable is resolved against the activity theme. Older releases
     * use the one-argument call.
     */
    private Drawable getPollCheckedDrawable()
    {
        Drawable checkedDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            checkedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg, mActivity.getTheme());
        }
        else
        {
            checkedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_selected_bg);
        }

        return checkedDrawable;
    }

    private Drawable getPollUncheckedDrawable()
    {
        Drawable uncheckedDrawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            uncheckedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg, mActivity.getTheme());
        }
        else
        {
            uncheckedDrawable = mActivity.getResources().getDrawable(R.drawable.poll_checkbox_unselected_bg);
        }

        return uncheckedDrawable;
    }

    /**
     * These are the views of one poll option row: its description, image, tick, result bar and
     * percentage.
     *
     * This holder has public fields and no constructor. Its views must be assigned before
     * populatePollImageInfo uses ivOptionImage and pbImageLoading.
     */
    private static class PollOptionHolder
    {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
        public ProgressBar pbImageLoading;
    }

    ///////////////////////////////////////////////////////////////////////////
    // User info
    ///////////////////////////////////////////////////////////////////////////
    private void populateUserInfo(final NewsFeedItem item, final BaseViewHolder baseViewHolder)
    {
        populateUserInfo(item, baseViewHolder, true);
    }

    /**
     * Same as the three-argument AAP overload with the flag set to true.
     */
    private void populateUserInfoAAP(final NewsFeedItem item, final BaseViewHolder baseViewHolder)
    {
        populateUserInfoAAP(item, baseViewHolder, true);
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
                if (accessLevels.contains("VIP")) {
                    map.add(subs_data);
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
                if (accessLevels.contains("VIP")) {
                    map.add(subs_data);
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
                if (accessLevel.contains("VIP")) {
                    lockedItems.add(lockedItem);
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

    /**
     * Applies card colours from the item's theme, falling back to the main feed theme. Any
     * exception, such as an unparsable colour string, is only logged and stops the loop. Views
     * after the failing one keep their previous colours.
     */
    private void setTextColor(ArrayList<TextView> textViews, NewsFeedItem newsFeedItem) {
        if (cardLayoutView == CardLayout.NEW_CARD) {
            setTextColorNewCard(textViews, newsFeedItem);
        } else {
            try {
                NewsFeedThemeInfo newsFeedThemeInfo = newsFeedItem.getThemeInfo();
                if (newsFeedThemeInfo == null)
                    newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;

                // A theme counts only when it has a card title colour. Without one, the fixed grey
                // defaults below are used, even if other theme colours are set.
                if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getCard_title_color())) {
                    for (TextView textView : textViews) {
                        // Caption views take the card text colour. When that colour is null they
                        // fall through to the title colour like every other view.
                        if (newsFeedThemeInfo.getCard_text_color() != null &&
                                (textView.getId() == R.id.tvCaption
                                        || textView.getId() == R.id.tvVideoCaption
                                        || textView.getId() == R.id.tvChallengeCaption
                                        || textView.getId() == R.id.tvDiscussionCaption
                                        || textView.getId() == R.id.tvQuizCaption
                                        || textView.getId() == R.id.tvCaptionArticle
                                        || textView.getId() == R.id.tvCaptionMerchandise
                                        || textView.getId() == R.id.tvCaptionsocial
                                        || textView.getId() == R.id.tvGalleryCaption
                                        || textView.getId() == R.id.tvAlbumName)) {
                            textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
                        } else {
                            textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                        }

                        // The user name and level views never get the link movement method; every
                        // other view does.
                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                            // The link colour is applied only when it starts with "#"; a missing
                            // one keeps the default link colour.
                            if (newsFeedThemeInfo.getCard_link_color() != null && newsFeedThemeInfo.getCard_link_color().startsWith("#")) {
                                textView.setLinkTextColor(Color.parseColor(newsFeedThemeInfo.getCard_link_color()));
                            }
                        }
                    }
                } else {
                    for (TextView textView : textViews) {
                        if (textView.getId() == R.id.tvCaption
                                || textView.getId() == R.id.tvVideoCaption
                                || textView.getId() == R.id.tvChallengeCaption
                                || textView.getId() == R.id.tvDiscussionCaption
                                || textView.getId() == R.id.tvQuizCaption
                                || textView.getId() == R.id.tvCaptionArticle
                                || textView.getId() == R.id.tvCaptionMerchandise
                                || textView.getId() == R.id.tvCaptionsocial
                                || textView.getId() == R.id.tvGalleryCaption
                                || textView.getId() == R.id.tvAlbumName) {
                            textView.setTextColor(Color.parseColor("#7a787a"));
                        } else {
                            textView.setTextColor(Color.parseColor("#545454"));
                        }
                        if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                            textView.setMovementMethod(new SensibleLinkMovementMethod());
                        }
                    }
                }

            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }

    }

    /**
     * In the new layout only the header views are recoloured. Everything else keeps its layout
     * colour and only gets a font.
     */
    private void setTextColorNewCard(ArrayList<TextView> textViews, NewsFeedItem newsFeedItem) {

        try {
            NewsFeedThemeInfo newsFeedThemeInfo = newsFeedItem.getThemeInfo();
            if (newsFeedThemeInfo == null)
                newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;

            // Fonts and link handling are set only when the theme has a header text colour.
            // Otherwise this method leaves every view untouched.
            if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getHeader_text_color())) {
                for (TextView textView : textViews) {
                    // The null check guards only the colour step. The id checks below still run on
                    // the same view.
                    if (textView != null && newsFeedThemeInfo.getHeader_text_color() != null && newsFeedThemeInfo.getHeader_text_color().startsWith("#") &&
                            (
                                    textView.getId() == R.id.tvUserName
                                            || textView.getId() == R.id.tvUserLevel
                                            || textView.getId() == R.id.tvCoinAmount
                                            || textView.getId() == R.id.tvLevel
                                            || textView.getId() == R.id.ivtvTime
                            )) {
                        textView.setTextColor(Color.parseColor(newsFeedThemeInfo.getHeader_text_color()));
                    }
                    // Title views get the medium font; every other view, including headers and
                    // captions, gets the light font.
                    if ((textView.getId() == R.id.tvTitle
                            || textView.getId() == R.id.tvVideoTitle
                            || textView.getId() == R.id.tvPollsTitle
                            || textView.getId() == R.id.tvChallengeTitle
                            || textView.getId() == R.id.tvDiscussionTitle
                            || textView.getId() == R.id.tvQuizTitle
                            || textView.getId() == R.id.tvTitleArticle
                            || textView.getId() == R.id.tvTitleMerchandise
                            || textView.getId() == R.id.tvTitlesocial
                            || textView.getId() == R.id.tvGalleryTitle)) {
                        FontManager.setFont(this.getContext(), "Roboto-Medium.ttf", textView);
                    } else {
                        FontManager.setFont(this.getContext(), "Roboto-Light.ttf", textView);
                    }
                    if (textView.getId() != R.id.tvUserLevel && textView.getId() != R.id.tvUserName) {
                        textView.setMovementMethod(new SensibleLinkMovementMethod());
                    }
                }


            }

        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    private int getThemeColor() {
        // Without a live fragment there is no activity to read the CMS colour from, so plain gray
        // is returned.
        if (!isAlive())
            return Color.GRAY;

        return AppUtils.getObvomexPrimaryColorCms(getActivity());
    }

    /**
     * Only photo, gif and reward items get an overlay; the type match ignores case. For those
     * types the overlay is always shown. An unlock type not listed below leaves the holder's texts
     * and icon visibility as they were.
     */
    private void showAccessLevelOverlay(NewsFeedItem newsFeedItem, BaseViewHolder baseViewHolder) {
        if (newsFeedItem.getType().toLowerCase().equals("photo") || newsFeedItem.getType().toLowerCase().equals("gif") || newsFeedItem.getType().toLowerCase().equals("reward")){
            String s1;
            switch (newsFeedItem.getUnlockType1()) {
                case 2: // VIP only
                    s1 = String.format(getContext().getString(R.string.vip_only_text), AppUtils.getVIPName(getContext()));
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                    AppUtils.setVIPIconLarge(baseViewHolder.ivVipIconOverlay);

                    break;
                case 3: // access level text
                    s1 = newsFeedItem.getAccess().getAccessLevelDisplayText(getContext()) + ", " + getContext().getString(R.string.tap_to_unlock);
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    break;
                case 4: // locked content
                case 5:
                case 7:
                    s1 = getContext().getString(R.string.content_is_locked) + " " + getContext().getString(R.string.tap_to_unlock);
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    break;
                case 1: // unlock with coins
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
                    String s = "";
                    baseViewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), baseViewHolder.ivVipIconOverlay);
                        s = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    String cost = "";
                    // Rewards are priced by the content's point cost; every other type uses the
                    // access coin cost.
                    if("reward".equals(newsFeedItem.getType().toLowerCase()))
                        cost = StringUtils.formatRelativeNumber(newsFeedItem.getContent().getPointCost());
                    else
                        cost = StringUtils.formatRelativeNumber(newsFeedItem.getAccess().getCoinAccessCost());
                    // With no client, the coin name is empty and the text is just the cost
                    // followed by a space.
                    s1 = cost + " " + s;
                    baseViewHolder.vip_only_text.setText(s1);
                    baseViewHolder.tap_to_join_text.setText(getContext().getString(R.string.tap_to_unlock));
                    break;
                case 6: // in-app purchase
                    baseViewHolder.tap_to_join_text.setVisibility(View.GONE);
                    baseViewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                    BillingManager.Sku sku = newsFeedItem.getSku();
                    if (sku != null) {
                        s1 = sku.getPrice() + " - " + getContext().getString(R.string.tap_to_purchase);
                        baseViewHolder.vip_only_text.setText(s1);
                    } else {
                        // Without a SKU only the device currency symbol is shown, with no amount.
                        s1 = getCurrency() + " - " + getContext().getString(R.string.tap_to_purchase);
                        baseViewHolder.vip_only_text.setText(s1);
                    }
                    break;
            }
            baseViewHolder.access_level_overlay.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrency() {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country.
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    /**
     * Rebuilds the page dots, one per slider page, with the first marked as selected. With 0 or 1
     * page no dots are drawn and null is returned. Callers must handle that.
     */
    private ImageView[] setUiPageViewController(LinearLayout linearLayoutDots, SliderAdapter mSliderAdapter,  String backgroundSlideColor) {
        int dotsCount = mSliderAdapter.getCount();
        ImageView[] dots = null;

        if (linearLayoutDots.getChildCount() > 0)
            linearLayoutDots.removeAllViews();

        if (dotsCount > 1) {
            dots = new ImageView[dotsCount];

            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(mActivity);
                Drawable non_selected_item_dot = mActivity.getResources().getDrawable(R.drawable.non_selected_item_dot);
                // backgroundSlideColor must be a colour string Color.parseColor accepts, or this
                // throws.
                non_selected_item_dot.setColorFilter(Color.parseColor(backgroundSlideColor), PorterDuff.Mode.SRC_OVER);
                dots[i].setImageDrawable(non_selected_item_dot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int dimness = (int) getContext().getResources().getDimension(R.dimen.space_between_viewpager_dots);
                // Each dot gets the margin on both sides, so adjacent dots sit two margins apart.
                params.setMargins(dimness, 0, dimness, 0);

                linearLayoutDots.addView(dots[i], params);
            }

            //set the selected dot
            Drawable selectedDrawable = mActivity.getResources().getDrawable(R.drawable.selected_item_dot);
            Drawable changeDrawableSolidColor = AppUtils.changeDrawableSolidColor(mActivity, selectedDrawable);
            dots[0].setImageDrawable(changeDrawableSolidColor);
        }

        return dots;
    }

    /**
     * Returns true only when the item can be opened now. Every locked case shows its own dialog
     * and returns false, including the coin case, whose unlock finishes later.
     */
    private boolean userHasAccess(final NewsFeedItem newsFeedItem) {

        // With login skipped, every item counts as accessible and no dialog is shown.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;

        // Cleared first so the only saved item is the one stored by the 4/7 case below.
        SharedPref.getInstance(getContext()).removeSavedNewsFeedItem();

        // Unlock types not listed here, for example 0, are treated as open.
        switch (newsFeedItem.getUnlockType()) {
            case 4:
            case 7:
                new DialogActivity.Builder(getContext()).vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();

                // remembered so it can be opened again after the VIP popup
                SharedPref.getInstance(getContext()).saveNewsFeedItemObject(newsFeedItem);
                return false;

            // Same popup as 4/7, but the item is not saved for reopening.
            case 2:
            case 8:
                new DialogActivity.Builder(getContext()).vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();

                return false;


            case 1:
                unlockCoinCard(newsFeedItem);
                return false;


            case 3:
                String coin = getString(R.string.label_coins).toLowerCase();

                // A blank client coin name falls back to the localized "coins" label.
                if (AppSession.getInstance().getObvoMexClient() != null
                        && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                String msg = getContext().getString(R.string.warning_msg_not_enough_status, coin);
                Button neutralButton = new AlertDialog.Builder(getContext())
                        .setMessage(msg)
                        .setNeutralButton(R.string.button_ok, null)
                        .show().getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    neutralButton.setAllCaps(false);
                }

                return false;
        }

        return true;
    }




    /**
     * Confirms a coin unlock, or explains a short balance. Nothing is spent until the user
     * confirms.
     */
    private void unlockCoinCard(final NewsFeedItem newsFeedItem) {
        String coin = getString(R.string.label_coins).toLowerCase();

        if (AppSession.getInstance().getObvoMexClient() != null) {
            coin = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final String coinSting = coin;

        //check if coin balance is enough before sending transaction request
        MainUser mainUser = AppSession.getInstance().getMainUser();

        // The check is strict, so a balance equal to the cost is enough. Example: cost 50 and
        // balance 50 goes on to the confirmation.
        if (newsFeedItem.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            AlertDialog alertDialog;
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String msg;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                msg = getContext().getString(R.string.warning_msg_not_enough_coins, coin);
            } else {
                msg = getContext().getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coin, coin);
            }

            // OK opens the coin purchase screen only when purchasing is enabled. Otherwise it just
            // closes the dialog.
            AlertDialog.Builder ok = new AlertDialog.Builder(getContext()).setMessage(msg).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (canPurchaseCoins) {
                        Intent intent = new Intent(getContext(), ProfileActivity.class);
                        intent.setAction("show_purchase_coin");
                        getContext().startActivity(intent);
                    }
                }
            });
            // Cancel is offered only when OK leads somewhere.
            if (canPurchaseCoins) {
                ok.setNegativeButton(R.string.cancel, null);
            }
            alertDialog = ok.create();

            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
        } else {

            // The cost is formatted with the default locale's grouping. Example: 1500 shows as
            // "1,500" in a US locale.
            String message = mActivity.getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(newsFeedItem.getAccess().getCoinAccessCost()), coinSting);

            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(newsFeedItem);

                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.show();
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
            btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn.setAllCaps(false);
            }
        }
    }

    /**
     * mActivity must be a DiscussionActivity here, or the cast throws.
     */
    private void requestUnlockCard(final NewsFeedItem newsFeedItem) {
        ((DiscussionActivity)mActivity).showProgressDialog(R.string.dialog_msg_wait);

        // The balance is decremented first. The unlock is recorded only after that succeeds.
        CoinManager.decrementUserBalanceAsync(newsFeedItem.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is gone. In that case nothing is
                // touched, not even the progress dialog.
                if (!isAlive())
                    return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                MainUser user = AppSession.getInstance().getMainUser();
                // Recorded locally before the server call, so the card reads as unlocked at once.
                // The ID is stored as a string.
                user.addUnlockedContent("" + newsFeedItem.getId());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(user.getId(), newsFeedItem.getId());
                // The unlock request's result is not observed here.
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
        });
    }

    /**
     * Routes a tap on any view of a feed card by view id. Most branches follow the same order:
     * analytics interaction event, engaged event, guest check, then access check. Because of that
     * order, events are recorded even when the user is then refused.
     */
    public void onClick(View view, final NewsFeedItem item, final View audioImageLayout, BaseViewHolder mViewHolder) {
        switch (view.getId()) {
            case R.id.btn_download:
                // A download starts only for items the user can access.
                if (userHasAccess(item)) {

                    downloadSong(item);
                    // This must run after downloadSong, because the label and progress bar follow
                    // the item's downloading state as it stands after that call.
                    changeButtonText(item);
                }

                break;
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:
                // Types are compared after lowercasing, so matching is case-insensitive. A null
                // type would throw here. Video cards skip the interaction event in this branch.
                if (!item.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // The VR check runs before every type check, so a VR photo always opens the
                // cardboard viewer whatever its type. The order after that is video, movie,
                // series, social, then the photo-viewer fallback.
                if (item.getContent()
                        .isVr_photo()) {
                    Intent intent = new Intent(getActivity(), CardBoardInfoActivity.class);
                    intent.putExtra("is_vr_image_enabled", true);
                    intent.putExtra("extra_card_id", item.getId());
                    intent.putExtra("vr_video_file_title", item.getContent()
                            .getTitle());
                    intent.putExtra("vr_pano_image_url", item.getAftyDiscussionImageUrlForLargePhoto());

                    AppUtils.setExtraIntentInVR(intent, getContext());

                    ObvoMexClient mObvoMexClientObj;
                    mObvoMexClientObj = AppSession.getInstance()
                            .getObvoMexClient();

                    // If no client is in the session, the theme and alert extras are left out and
                    // the viewer opens without them. When a client exists, its shape must be
                    // non-null for toString.
                    if (mObvoMexClientObj != null) {
                        intent.putExtra("app_theme_color", mObvoMexClientObj.getAppThemeColor());
                        intent.putExtra("vr_alert_icon", mObvoMexClientObj.getVr_alert_icon());
                        intent.putExtra("vr_alert_description", mObvoMexClientObj.getVr_alert_description());
                        intent.putExtra("extra_avtar_image_shape", mObvoMexClientObj.getShape()
                                .toString());
                    }

                    startActivity(intent);
                    return;
                }
                if (item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    playVideo(item);
                    return;
                }
                if (item.getType()
                        .toLowerCase()
                        .equals("movie") || item.getType()
                        .toLowerCase()
                        .equals("movieextra")) {
                    playVideoMovies(item);
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("seasonepisode") || item.getType()
                        .toLowerCase()
                        .equals("episode") || item.getType()
                        .toLowerCase()
                        .equals("episode") || item.getType()
                        .toLowerCase()
                        .equalsIgnoreCase("series") || item.getType()
                        .toLowerCase()
                        .equalsIgnoreCase("seasonextra")) {
                    playVideoSeries(item);
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("socialitem")) {
                    playVideoSocial(item);
                    return;
                }
                // Fallback for the remaining types. The photo viewer opens only when a feed filter
                // exists for this card type and it does not lock photos to content. With no
                // filter, the tap does nothing beyond the events already sent.
                FeedFilter mFeedFilter = AppSession.getInstance()
                        .getFeedsFilterByCardType(item.getType());

                if (mFeedFilter != null && !mFeedFilter.isLockPhotoToContent()) {
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    // Cards with child_card_type 1 show their card image. All others show the
                    // large photo URL.
                    intent.setData(Uri.parse(item.getContent()
                                                     .getChild_card_type() == 1 ? item.getContent()
                            .getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intent);
                }
                break;
            case R.id.btnReward:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                // The guest check comes before the access check. A guest therefore sees the guest
                // warning, not the access response.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                unlockRewardCard(item, mViewHolder);
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // A quiz counts as completed only when the user has unlocked it and it has no
                // instant reward. Quizzes with an instant reward can be started again.
                if (AppSession.getInstance()
                            .getMainUser()
                            .hasUnlockedContent(String.valueOf(item.getId())) && item.getContent()
                        .getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                // The quiz screen receives the whole feed item serialized as JSON.
                intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                startActivity(intent);
                break;
            case R.id.btnvote:
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // An option id of -1 means no poll option has been chosen yet. In that case a
                // warning is shown instead of sending the vote.
                if (item.getContent()
                        .getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item, mViewHolder);
                } else {

                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;
            case R.id.ivLike:
                // Liking needs only a non-guest user. It has no access check and sends no
                // analytics.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike(item);
                }
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // The argument order must match the GalleryDetailTheme constructor. All colors
                // come from the card content.
                GalleryDetailTheme mGalleryTheme = new GalleryDetailTheme(item.getContent()
                                                                                  .getGallery_header_title(), item.getContent()
                                                                                  .getBackground_color(), item.getContent()
                                                                                  .getText_color(), item.getContent()
                                                                                  .getHeader_background_color(), item.getContent()
                                                                                  .getGrid_button_pressed_color(), item.getContent()
                                                                                  .getHeader_text_color(), item.getContent()
                                                                                  .getList_seperator_color(), item.getContent()
                                                                                  .getMessage_bubble_color(), item.getContent()
                                                                                  .getMessage_text_color());
                // The gallery id is not a constructor argument, so it is set separately before the
                // theme is bundled.
                mGalleryTheme.set_id(item.getContent()
                                             .getId());
                Intent intentgallery = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intentgallery.putExtra("GALLERY_THEME", mGalleryTheme.toBundle());
                getActivity().startActivity(intentgallery);
                break;
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                if (!StringUtils.isBlank(item.getContent()
                                                 .getCta_button_url())) {
                    // The fourth argument is the inverse of the open-externally flag. It is false
                    // when the content asks to open outside the app on Android. Nothing opens for
                    // a blank URL.
                    AppUtils.openUrl(getActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), item.getContent()
                                             .getCta_button_url(), item.getContent()
                                             .isOpen_externally_on_android() ? false : true, true, null);
                }
                break;
            case R.id.gifiImage_blur:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // A tap on the blurred GIF only records events and checks access. Nothing is
                // opened from here.
                break;

            case R.id.tvTitleArticle:
            case R.id.articleLayout:
            case R.id.tvCaptionArticle:
            case R.id.cardLayout:
            case R.id.tvCaption:
            case R.id.tvTitle:
            case R.id.btnCallToAction:
            case R.id.topRightLayout:
                // Switch cases share one scope, so isUnlockReward is declared here but is also in
                // scope for the btnCompleteQuiz case below. That case assigns it before reading
                // it.
                boolean isUnlockReward;
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                // Only client challenges require a non-guest user in this group.
                if (item.getType()
                        .toLowerCase()
                        .equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // A card with child_card_type 1 takes every tap in this group. Only the
                // call-to-action button opens the referral detail screen; other views return
                // silently. This check runs before any type-based routing.
                if (item.getContent()
                            .getChild_card_type() == 1) {
                    if (view.getId() == R.id.btnCallToAction) {
                        Intent intentReferral = new Intent(getActivity(), ReferralDetailActivity.class);
                        intentReferral.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                        startActivity(intentReferral);
                    }
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("clientchallenge")) {

                    // This uses the same completed rule as quizzes. A non-empty alert description
                    // from the content replaces the default message.
                    if (AppSession.getInstance()
                                .getMainUser()
                                .hasUnlockedContent(String.valueOf(item.getId())) && item.getContent()
                            .getInstantReward() == null) {

                        String message = getString(R.string.message_challenge_already_completed);
                        if (item.getContent()
                                    .getAlert_description() != null && item.getContent()
                                    .getAlert_description()
                                    .length() > 0) {
                            message = item.getContent()
                                    .getAlert_description();
                        }
                        if (item.getContent()
                                    .getAlert_button_title() != null && item.getContent()
                                    .getAlert_button_title()
                                    .length() > 0) {
                            item.getContent()
                                    .getAlert_button_title();
                        }


                        getBaseActivity().showWarningDialog(message);
                        return;
                    }
                    Intent intent1 = new Intent(getActivity(), ChallengeDetailActivity.class);

                    intent1.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                    startActivity(intent1);
                } else if ((view.getId() == R.id.btnCallToAction || view.getId() == R.id.tvCaptionArticle || view.getId() == R.id.tvTitleArticle) && item.getType()
                        .toLowerCase()
                        .equals("article")) {

                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                  .getUrl())) {
                        // Coins are awarded only when the client has a coin configuration. The
                        // reward is requested before the URL opens.
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance()
                                                .getObvoMexClient()
                                                .getCoin_earned()
                                                .getRead_article(), item.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), item.getContent()
                                                 .isUse_restricted_internal_browser(), item.getContent()
                                                 .getUrl(), false, false, null);
                    }else if (item.getContent() !=null && !StringUtils.isBlank(item.getContent()
                            .getInternalContent())){
                        if (AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned() != null && item.getType()
                                .toLowerCase()
                                .equals("article")) {
                            rewardCoins(AppSession.getInstance()
                                            .getObvoMexClient()
                                            .getCoin_earned()
                                            .getRead_article(), item.getType(), "", false,
                                    false);
                        }
                    }
                } else if ((item.getType()
                        .toLowerCase()
                        .equals("comic")) || (item.getType()
                        .toLowerCase()
                        .equals("article"))) {
                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                  .getUrl())) {
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null && item.getType()
                                    .toLowerCase()
                                    .equals("article")) {
                            // This path rewards coins through the activity's rewardCoins, which
                            // takes an extra trailing argument. The other paths here use the
                            // fragment's rewardCoins.
                            getBaseActivity().rewardCoins(AppSession.getInstance()
                                                                  .getObvoMexClient()
                                                                  .getCoin_earned()
                                                                  .getRead_article(), item.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), item.getContent()
                                                 .isUse_restricted_internal_browser(), item.getContent()
                                                 .getUrl(), false, false, null);
                    } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                          .getInternalContent())) {
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null && item.getType()
                                    .toLowerCase()
                                    .equals("article")) {
                            rewardCoins(AppSession.getInstance()
                                                .getObvoMexClient()
                                                .getCoin_earned()
                                                .getRead_article(), item.getType(), "", false, false);
                        }
                        // Internal content opens in a web view titled from the content, with the
                        // lowercased type passed along.
                        ApplicationPager.openWebView(getBaseActivity(), item.getContent()
                                                             .getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());
                    }

                }
                break;
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                AppUtils.openPopupAddToPlaylist(getActivity(), item, false, null);
                break;
            case R.id.btnCompleteQuiz:
                // This case only warns when the quiz is already completed without an instant
                // reward. Otherwise it does nothing after sending the events.
                isUnlockReward = AppSession.getInstance()
                        .getMainUser()
                        .hasUnlockedContent(String.valueOf(item.getId()));
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (isUnlockReward && item.getContent()
                        .getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
            case R.id.audioImageLayoutAAP:
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // With the advanced audio player enabled, albums and playlists open their own
                // player screens, and any other item opens the player with its bundle. Without it,
                // the item plays inline through audioImageLayout.
                if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        openPlayerForAlbum(item);
                    } else if (item.isAudioPlaylist()) {
                        openPlayerForPlaylist(item);
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                    }
                } else {
                    playFeedAudio(item, audioImageLayout);
                }

                break;
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.tvTitleMerchandise:
            case R.id.videoLayout:
            case R.id.btnBuy:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
                if (!item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }

                // Audio tracks link to their Google Play URL. Every other type uses the content
                // URL.
                String contentUrl = item.getType()
                        .toLowerCase()
                        .equals("audiotrack") ? item.getContent()
                        .getGooglePlayUrl() : item.getContent()
                        .getUrl();
                if (item.getType()
                        .toLowerCase()
                        .equals("audiotrack")) {
                    // audio tracks open nothing from here
                } else if (view.getId() == R.id.btnBuy && item.getType()
                        .toLowerCase()
                        .equals("product")) {

                    // For products, the URL opens first and the merch-click coins are requested
                    // after it.
                    AppUtils.openUrl(getBaseActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), contentUrl, false, false, null);
                    if (AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance()
                                            .getObvoMexClient()
                                            .getCoin_earned()
                                            .getClick_merch(), item.getType(), "", false, false);
                    }

                } else if (view.getId() == R.id.articleLayout && item.getType()
                        .toLowerCase()
                        .equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), contentUrl, false,false, null);
                    if (AppSession.getInstance()
                            .getObvoMexClient()
                            .getCoin_earned() != null && item.getType()
                            .toLowerCase()
                            .equals("article")) {
                        rewardCoins(AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned()
                                .getRead_article(), item.getType(), "", false, false);
                    }
                }

                break;
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(item)) {
                    return;
                }
                // An item that is neither an album nor a playlist is ignored.
                if (item.isAudioAlbum()) {
                    openPlayerForAlbum(item);
                } else if (item.isAudioPlaylist()) {
                    openPlayerForPlaylist(item);
                }
                break;
            case R.id.ivCardActionMenu:
                // The card menu opens without guest or access checks.
                getBaseActivity().showCardMenu(item, getmListView(), view);
                break;
        }
    }

    /**
     * Shows the start label and hides the progress bar when the item is not downloading. While it
     * downloads, it shows the bar at the item's percent with the stop label. mActivity,
     * btnDownload and downloadProgressBar must be set before this is called.
     */
    private void changeButtonText(NewsFeedItem item) {
        if (!item.isDownloading()) {
            btnDownload.setText(mActivity.getString(R.string.text_start_download));
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            int progressLayoutResId = R.drawable.aap_download_progress;
            // Recolors the progress layer of the layer list, identified by android.R.id.progress,
            // before the progress value is applied.
            downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), progressLayoutResId, android.R.id.progress));
            downloadProgressBar.setProgress(item.getPercent());
            btnDownload.setText(mActivity.getString(R.string.text_stop_download));
        }

    }

    /**
     * Opens the album player only when the album has at least one active track. Otherwise it shows
     * a one-button dialog. The host activity must be a BaseActivity for the cast.
     */
    private void openPlayerForAlbum(NewsFeedItem item) {
        if (item.getContent()
                    .getActive_audio_tracks_count() > 0) {
            Album album = new Album();
            album.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.ALBUM));
        }

    }

    /**
     * Opens the playlist player only when the playlist has at least one active track. Otherwise it
     * shows a one-button dialog. The host activity must be a BaseActivity for the cast.
     */
    private void openPlayerForPlaylist(NewsFeedItem item) {
        if (item.getContent()
                    .getActive_audio_tracks_count() > 0) {
            Playlist playlist = new Playlist();
            playlist.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.PLAYLIST));
        }
    }

    /**
     * Opens a reward card. A card that has only a virtual prize URL (blank follow-up URL,
     * non-blank prize URL) skips the per-user limit check. Any other card may be redeemed only
     * while the locally stored redemption count is below getMax_redemption_per_user(). Otherwise
     * the limit-reached dialog is shown.
     */
    private void unlockRewardCard(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        final String contentId = String.valueOf(item.getContent().getId());
        // The first clause reduces to "follow-up URL blank and virtual prize URL set". The same
        // test appears in requestRedeemReward at 213 and 238, so keep all three in step.
        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                        (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))

                || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId)
                < item.getContent().getMax_redemption_per_user()) {

            // Once such a card is unlocked, its prize URL is opened directly. No dialog is shown
            // and no coins are charged again.
            if (mainUser.hasUnlockedContent(contentId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {

                AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(), false, false, null);

            } else {
                String initialTitle = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    initialTitle = item.getContent().getInitial_message_title();
                }
                String pointName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    pointName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                // A cost equal to the balance counts as affordable. Only a strictly higher cost
                // leads to the not-enough-coins dialog.
                if (item.getContent().getPointCost() > mainUser.getCoinBalance()) {
                    boolean canBuyCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    String initialMessage = canBuyCoins ?
                            getString(R.string.message_redeem_reward_not_enough_coins, pointName) :
                            getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, pointName, pointName);
                    ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(initialTitle, initialMessage);
                    if (canBuyCoins) {
                        dialogBuilder.addButton("buy_coins", getString(R.string.button_buy_more_coins, pointName))
                                .addButton("cancel", getString(R.string.button_cancel))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String s, String s1) {
                                        // The keys compared here must match the keys given to
                                        // addButton above.
                                        if (s1.equals("buy_coins")) {
                                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                            intent.setAction("show_purchase_coin");
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } else {
                        dialogBuilder.addButton("ok", getString(R.string.button_ok));
                    }
                    dialogBuilder.showDialog(getBaseActivity());
                } else {
                    // The cost is formatted with locale grouping, so 12500 shows as "12,500" in a
                    // US locale.
                    String initialMessage = getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(item.getContent().getPointCost()), pointName);

                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        initialMessage = item.getContent().getInitial_message_description();
                    }

                    String buttonContent = getString(R.string.button_redeem);

                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        buttonContent = item.getContent().getRedeem_button_text();
                    }

                    new ButtonDialogFragment.Builder(initialTitle, initialMessage)
                            .addButton("redeem", buttonContent)
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String s, String s1) {
                                    if (s1.equals("redeem")) {
                                        requestRedeemReward(item, mViewHolder);
                                    }
                                }
                            }).showDialog(getActivity());
                }
            }
        } else {
            // Reached when a card with a redemption limit has used all of it on this device.
            ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
            dialogBuilder.addButton("ok", getString(R.string.button_ok))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String s, String s1) {
                            if (s1.equals("ok")) {

                            }
                        }
                    });
            dialogBuilder.showDialog(getBaseActivity());
        }
    }

    /**
     * Sends the redemption and, on success, updates the local count, the card's quantity and its
     * view holder, then shows the follow-up dialog.
     */
    private void requestRedeemReward(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The response can arrive after the fragment has gone. Returning here keeps
                // getString and getContext from running without a host.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {

                    // This is the exact complement of the test at 61. The local count grows only
                    // for cards that are limited by it, never for cards that have only a virtual
                    // prize URL.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) ||
                            (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {

                        ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));

                    }

                    // Lowers the available quantity on the in-memory item. The "remaining" label
                    // at 230 then shows the new value without a reload.
                    item.getContent().decreaseQuantity_availableByOne();

                    String followUpTitle = getString(R.string.title_congrats);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                        followUpTitle = item.getContent().getFollow_up_message_title();
                    }

                    String followUpMessage = getContext().getString(R.string.text_redeem_info);

                    // Remaining redemptions are the maximum minus the count just stored. For
                    // example, a maximum of 3 with a count of 1 gives "2".
                    if ((StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) > 0))) {
                        followUpMessage = getContext().getString(R.string.text_redeem_info_no_url, "" + (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))));
                    }

                    // When nothing remains, the limit warning is appended to the standard info
                    // text. A non-blank follow-up description at 179 still replaces either
                    // message.
                    if ((StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) == 0))) {
                        followUpMessage = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                    }

                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                        followUpMessage = item.getContent().getFollow_up_message_description();
                    }
                    String buttonCText = getString(R.string.button_view_reward);
                    if (!StringUtils.isBlank( item.getContent().getFollow_up_ext_button_label())) {
                        buttonCText = item.getContent().getFollow_up_ext_button_label();
                    }
                    final ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(followUpTitle, followUpMessage);

                    // A "redeem" button is added only when there is a URL to open. Without either
                    // URL, the dialog has just the OK button.
                    if (!(StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl() ))  ) {
                        dialogBuilder.addButton("redeem", buttonCText);
                        dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                    } else {
                        dialogBuilder.addButton("cancel", getString(R.string.button_ok));

                    }

                    dialogBuilder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String s, String s1) {
                            if (s1.equals("redeem")) {
                                // The follow-up URL takes precedence over the virtual prize URL
                                // when both are set.
                                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {

                                    AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getFollow_up_ext_url(), false, false, null);
                                } else  if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) ) {
                                    AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(), false, false, null);
                                }
                            }
                        }
                    });
                    dialogBuilder.showDialog(getActivity());

                    // Only a reward holder's views are refreshed in place. For other holders, the
                    // adapter refresh at 251 is all that happens.
                    if (mViewHolder instanceof RewardViewHolder) {
                        RewardViewHolder rewardViewHolder = (RewardViewHolder)mViewHolder;
                        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                                (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))    ) {

                            // Cards with only a virtual prize URL drop the coin icon and label, so
                            // the button reads as "view reward" instead of a price.
                            rewardViewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                            rewardViewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);

                            rewardViewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
                        } else {

                            rewardViewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                            rewardViewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                            rewardViewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent().getPointCost()));

                        }

                        if (item.getContent().display_quantity_available()) {
                            rewardViewHolder.availableredumptions.setVisibility(View.VISIBLE);
                            rewardViewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", item.getContent().getQuantity_available())));

                        } else {
                            rewardViewHolder.availableredumptions.setVisibility(View.GONE);

                        }

                        final String contentId = String.valueOf(item.getContent().getId());
                        // Cards with only a virtual prize URL stay fully opaque. Others dim to 0.6
                        // once the local count reaches the maximum.
                        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                                (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) ) {

                            rewardViewHolder.btnReward.setAlpha(1F);
                        } else {
                            if ( ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId) >= item.getContent().getMax_redemption_per_user()) {
                                rewardViewHolder.btnReward.setAlpha(0.6f);
                            } else {

                                rewardViewHolder.btnReward.setAlpha(1F);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showResponseError(response);
                }
            }
        });

    }

    /**
     * Sends the chosen option and copies the returned percentages into the item. It then reports
     * feed completion and, if that succeeds, redraws the poll card with results.
     */
    private void requestPollsVote(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        // The option id is read once here. The vote sent, the id saved at 296 and the highlighted
        // row at 332 all use this one value.
        final long chosenPollOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(chosenPollOptionId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {

                    // A successful vote response is expected to be a PollsOption. Any other type
                    // throws here.
                    PollsOption pollsOption = (PollsOption)response;

                    // Maps option id to new percentage. Local options whose id is absent from the
                    // response keep their old percentage. If an id repeats, the last one wins.
                    HashMap<Long, Integer> itemUpdated = new HashMap<>();
                    int i;
                    for (i = 0; i < pollsOption.getOptions().size(); i++) {
                        itemUpdated.put(pollsOption.getOptions().get(i).get_id(), pollsOption.getOptions().get(i).getPercentage());
                    }
                    for (i = 0; i < item.getContent().getOptions().size(); i++) {
                        if (itemUpdated.containsKey(item.getContent().getOptions().get(i).get_id())) {
                            item.getContent().getOptions().get(i).setPercentage(itemUpdated.get(item.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    final MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Completion is reported only after a successful vote. Attempts, the analytics
                    // event and the saved choice all depend on it succeeding.
                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (response.isSuccess()) {

                                FeedCompletionResponse feedCompletion = (FeedCompletionResponse) response;
                                mainUser.setUser_attempts(feedCompletion.getUser_attempts());
                                AppSession.getInstance().setMainUser(mainUser);
                                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

                                // The choice is saved only after completion succeeds. If
                                // completion fails, the item keeps the new percentages but no
                                // choice is stored.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), chosenPollOptionId);
                                dismissProgressDialog();
                                if (mViewHolder instanceof PollsViewHolder) {
                                    PollsViewHolder pollsViewHolder = (PollsViewHolder)mViewHolder;

                                    pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());

                                    pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                    pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                    pollsViewHolder.btnVote.setVisibility(View.GONE);
                                    pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);

                                    if (item.getContent().isAllow_ad_followup()) {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                    } else {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
                                    }

                                    long votedOption = chosenPollOptionId;
                                    int i;
                                    // optionHolderArray is indexed by option position. The loops
                                    // below assume at most four options.
                                    int optionLength = item.getContent().getOptions().size();
                                    // Hide the option rows that this poll does not use
                                    for (i = item.getContent().getOptions().size(); i < 4; i++) {
                                        pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                    }

                                    for (i = 0; i < optionLength; i++) {

                                        PollsOptionContent dataItem = item.getContent().getOptions().get(i);
                                        final PollOptionHolder polOptionView = pollsViewHolder.optionHolderArray[i];

                                        polOptionView.pollOptionView.setVisibility(View.VISIBLE);
                                        polOptionView.pollDescription.setText(dataItem.getDescription());

                                        populatePollImageInfo(dataItem, polOptionView, i);

                                        // The voted option gets the blue bar and every other
                                        // option the grey one.
                                        if (votedOption == dataItem.get_id()) {
                                            polOptionView.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(
                                                    getContext(),
                                                    R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                                        } else {
                                            polOptionView.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                                        }

                                        polOptionView.percentageDisplay.setProgress(dataItem.getPercentage());
                                        polOptionView.tvPercentage.setText(dataItem.getPercentage() + "%");
                                        // The tick is hidden once results are shown. The
                                        // percentage text and bar take its place.
                                        polOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                                        polOptionView.tvPercentage.setVisibility(View.VISIBLE);
                                        polOptionView.percentageDisplay.setVisibility(View.VISIBLE);

                                    }
                                    // Redraws the list so adapter-bound rows match the updated
                                    // item.
                                    mAdapter.notifyDataSetChanged();

                                }
                            } else {
                                dismissProgressDialog();
                                showResponseError(response);
                                return;
                            }

                        }
                    });

                } else {
                    getBaseActivity().showResponseError(response);
                }
            }
        });

    }

    private void requestLike(final NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem newsFeedItem) {
                // The like and comment views are updated first, then the whole list is redrawn so
                // the changed item shows its new state.
                updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void playVideo(NewsFeedItem feed) {
        // The reward is attempted before the open guard, so a repeat tap still calls rewardCoins.
        // The video time gate there keeps it from paying twice. No contentAction is passed, so
        // only a feed type of "video" gets gated.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            // Repeat taps within about one second of opening a player are ignored. The VR branch
            // has no such guard.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(feed, mActivity, this);
            }
        } else {

            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // Here the label is resolved through the item's meta tags. The movie and series
            // variants send the raw "V_" + id instead.
            String eventLabel = feed.getMeta_tags().getLableValue("V_" + feed.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            // Black is used when no main theme object is stored.
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                // The avatar shape and icons are added only when the client object exists.
                // getShape() must then be non-null.
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            // The app theme color is added only when the whole session chain exists and the color
            // is set.
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }
    }

    private void playVideoMovies(NewsFeedItem feed) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                // Movies start at position 0 with no extra options.
                AppUtils.playVideoForMovies(0, feed, mActivity, this, null);
            }
        } else {
            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            String eventLabel = "V_" + feed.getContent().getId();
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }
    }

    private void playVideoSeries(NewsFeedItem feed) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                // Series go through the "shows" path using the content id and title, starting at
                // 0.
                AppUtils.playVideoForMoviesAndSeries("shows", feed.getContent().getId(), 0, null, mActivity, this, feed.getContent().getTitle(), null);
            }
        } else {

            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            String eventLabel = "V_" + feed.getContent().getId();
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }

    }

    private void playVideoSocial(NewsFeedItem feed) {
        // A null filter counts the same as a locked filter in the branches below.
        FeedFilter mFeedFilter = AppSession.getInstance().getFeedsFilterByCardType(feed.getType());
        // The action is compared case-insensitively and must not be null. Actions other than link,
        // video or photo do nothing.
        if (feed.getContent().getAction().equalsIgnoreCase("link")) {
            // With no filter for this card type, or one locked to content, the item opens its URL.
            // Otherwise its image is shown full screen.
            if (mFeedFilter == null || mFeedFilter.isLockPhotoToContent()) {
                // The URL opens only when it is non-blank and the client has a coin_earned config.
                // No coins are granted on this path.
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // A child card type of 1 shows the card image. Every other type uses the large
                // discussion photo URL.
                intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (feed.getContent().getAction().equalsIgnoreCase("video")) {
            // A URL wins over internal content. Either way the watch-video reward is attempted
            // before opening.
            if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), feed.getContent().getAction(), false, false);
                }
                AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
            } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), feed.getContent().getAction(), false, false);
                }
                ApplicationPager.openWebView(getBaseActivity(), feed.getContent().getInternalContent(), "socialitem", feed.getContent().getIc_title());
            }
        } else if (feed.getContent().getAction().equalsIgnoreCase("photo")) {
            if (mFeedFilter == null || mFeedFilter.isLockPhotoToContent()) {
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        }
    }

    private void rewardCoins(double amount, String contentType, String contentAction, boolean isFixedReward, boolean silentTransaction) {
        // Rewards without their own id are sent with rewardId 0.
        rewardCoins(amount, 0, contentType, contentAction, isFixedReward, silentTransaction);
    }

    private void rewardCoins(double amount, int rewardId, String contentType, String contentAction, boolean isFixedReward, boolean silentTransaction) {
        // Guests and a missing user never earn coins, so callers may call this without checking.
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            return;
        }

        // Get Current Date
        String currentDate = DateUtils.getTodayDate();
        // Product and article rewards share one stored day and one counter per type. These types
        // never go through the video time gate below.
        if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
            // at most two product and two article rewards per day
            if ((SharedPref.getInstance(getActivity()).getCurrentDate() != null) && (currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate()))) {

                if (contentType.toLowerCase().equals("product")) {
                    if (SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                        return;
                    }
                } else if (contentType.toLowerCase().equals("article")) {
                    if (SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                        return;
                    }
                }
            } else {
                // The stored day is missing or is not today, so both counters start from zero
                // again. A new day therefore resets product and article together, even if only one
                // of them is being rewarded.
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            // This is reached only after the cap check, so the stored count equals the rewards
            // granted today. For example, a count of 2 makes the third product reward that day
            // return before anything is credited.
            if (contentType.toLowerCase().equals("product")) {
                if (SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                }
            } else if (contentType.toLowerCase().equals("article")) {
                if (SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            }
        } else if (!isFixedReward && (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) {
            long curtime = System.currentTimeMillis();
            long starttime = SharedPref.getInstance(getActivity()).getTimeofVedioReward();
            boolean status = AppUtils.isTimeIsGreatorThanThreeMinute(curtime, starttime);
            if (status) {
                // The timestamp is saved only when a reward goes through. A rejected attempt does
                // not move the window forward.
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else {
                // Too soon since the last video reward: nothing is credited and no request is
                // sent.
                return;
            }
        }
        // reward type code chosen by content type
        CoinManager.incrementUserBalanceAsync(amount, rewardId, silentTransaction, isFixedReward ? 5 :
                contentType.toLowerCase().equals("product") ? 9 :
                        contentType.toLowerCase().equals("article") ? 7 :
                                (!isFixedReward && (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) ? 6 : contentType.toLowerCase().equals("product") ? 8 : -1,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        // The result can arrive after the fragment is gone. Skip any UI work in
                        // that case.
                        if (!isAlive()) {
                            return;
                        }
                        // Only failures are reported. A successful credit shows nothing here.
                        if (!response.isSuccess()) {
                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                        }
                    }
                });
    }

    public void showInAppPurchasePopup(final NewsFeedItem feed) {
        final Dialog d = new Dialog(getBaseActivity());
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_inapp_purchase);

        // set to match parent
        Window window = d.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // A transparent window background lets the layout's own background show, not the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        d.show();


        TextView tvInappPrice = (TextView) d.findViewById(R.id.inapp_pop_up_text);

        LinearLayout inappContainer = (LinearLayout) d.findViewById(R.id.emoji_root_layout);

        // The container takes the primary color configured for the app.
        inappContainer.setBackgroundColor(com.obvomex.ObvoMex.utils.AppUtils.getObvomexPrimaryColorCms(getContext()));

        Button btnBuy = (Button) d.findViewById(R.id.button_buy_inapp);

        final BillingManager.Sku sku = feed.getSku();

        // Without a SKU the price text keeps its layout default, and Buy only closes the dialog.
        if (sku != null) {
            tvInappPrice.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        // if button is clicked, close the custom dialog
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request the in-app purchase
                if (sku != null) {
                    ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                // The dialog closes whether or not a purchase was requested. The purchase result
                // is handled by the billing manager, not here.
                d.dismiss();
            }
        });

        Button btnCancel = (Button) d.findViewById(R.id.button_cancel_inapp);
        // if button is clicked, close the custom dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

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
                            // When the profile-access flag is on and the viewer is not a VIP, a
                            // popup opens instead of the profile. It shows NewVipPopupFragment or
                            // BecomeVIPFragment depending on the subscription flag.
                            if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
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
                if (StringUtils.isBlank(vipUser) && obvoMexLevelStr.startsWith(" - ")) {
                    // When no VIP name applies, the first two characters of a " - " prefix are
                    // dropped. For example, " - Gold" becomes " Gold".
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


    public void onClick(View v, Group model) {
        switch (v.getId()) {
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(model, getmListView(), v, this);
                break;
            case R.id.ivDiscussionImage:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), model, null);
                AppUtils.sendEngagedevent(getActivity(), model, null);
                if (model.hasVideo()) {
                    Intent intent = new Intent(mActivity, InternalVideoPlayer.class);
                    intent.putExtra("url", model.getVideoFullUrl());
                    intent.putExtra("card_content_id",model.getId());
                    startActivity(intent);
                } else {
                    showImage(model);
                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // Liking your own post, or a post already liked, sends no request, so the count is
                // never raised twice for the same user.
                if (model.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()) || model.isLikedBy())
                    return;
                likeGroup(model.getId(), model);

                // The like is shown at once and rolled back if the server call fails
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // requestSync blocks, so it runs on this worker thread; anything that
                        // touches views or the adapter has to go back through runOnUiThread.
                        Response response = requestLikeGroupSync(model);
                        if (!response.isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The rollback runs on the UI thread because it updates views
                                    // and the adapter.
                                    removelikeGroup(model.getId(), model);
                                }
                            });
                        } else {
                            // The shared tracker is updated only after the server confirms the
                            // like. It is keyed by the header card's id and is skipped when there
                            // is no header card or no tracked entry for it.
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndComments != null) {
                                    likeAndComments.likes += 1;
                                    likeAndComments.isLikedByMainUser = true;
                                    likeAndComments.hasLiked = 1;
                                }
                            }
                            TammAnalyticsManager.callNewTammAnalytics("feed_forum",
                                    "ForumLike",
                                    false, null, false, null,
                                    null, null, null, null);
                            // Coins are credited only when the client has a coin_earned
                            // configuration.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 0, true, 11, new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(final Response response) {
                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
                break;
            case R.id.iv_more_options:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showMoreOptionsPopup(v, model);
                break;

            case R.id.ivUserPicture:
            case R.id.tvUserName:

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), model, null);
                AppUtils.sendEngagedevent(getActivity(), model, null);
                // Analytics and engagement events are sent before the guest check, so a guest's
                // tap is still recorded.
                if (!getBaseActivity().checkGuestUserWithWarning()) return;

                MainUser user = AppSession.getInstance().getMainUser();
                // Without a signed-in main user the tap does nothing.
                if (user == null){
                    break;
                }

                // When profile access is limited to VIP users, a non-VIP user gets the
                // subscription popup instead of the profile; which popup is chosen depends on the
                // new-subscription flag.
                if (AppUtils.isAccessToUserProfileToVip() && !user.isObvoMexVip()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else {
                    ApplicationPager.openProfile(getActivity(), model.getCreatedBy().toBundle());
                }
                break;

            default:
                break;
        }
    }

    private void showMoreOptionsPopup(View v, final Group model) {

        List<PopupItem> list = AppUtils.getCardMenuPopupListForumPost(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {

            // The owner of a post may edit or delete it but not report or ignore themselves;
            // anyone else may report or ignore but not edit or delete. Ids are compared ignoring
            // case.
            if (model.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());

            } else {
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }
            // Verified authors can be neither reported nor ignored
            if (model.getCreatedBy() != null && !StringUtils.isBlank(model.getCreatedBy().getVerified())) {
                // The verified flag is a string; only "true" or "1", in any case, counts as
                // verified.
                if (model.getCreatedBy().getVerified().equalsIgnoreCase("true") || model.getCreatedBy().getVerified().equalsIgnoreCase("1")) {
                    AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                    AppUtils.removeItem(list, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
                }
            }

        }
        AppUtils.showPopup(getActivity(), getmListView(), v, model, list)
                .setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
                    @Override
                    public void onPopupItemClick(int position, Object obj, Popup.DefaultPopupClickListener defaultPopupClickListener) {
                        // The position is turned into a CardOptionsPopUp constant by ordinal, so
                        // it must lie within values(); any other value throws
                        // ArrayIndexOutOfBoundsException.
                        switch (Constants.CardOptionsPopUp.values()[position]) {
                            case MENU_EDIT:
                                editUserDiscussion(model);
                                break;
                            case MENU_DELETE:
                                deleteUserDiscussion(model);
                                break;
                            case MENU_REPORT:
                                reportGroupRequest(model);
                                break;
                            case MENU_START_IGNORE_USER:
                                showIgnoreUserDialog(model.getCreatedBy());
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    private void showIgnoreUserDialog(final GuestUser model) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, model.getDisplayName()));
        dialog.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog is closed before the ignore request starts.
                dialog.dismiss();
                requestIgnoreUser(model);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // AlertDialog creates its buttons only when the dialog is shown, so getButton is called
        // after show() and may still return null.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnPositive.setAllCaps(false);
        }
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnNegative.setAllCaps(false);
        }
    }

    private void requestIgnoreUser(final GuestUser model) {
        // The progress dialog is dismissed on both the failure and the success path.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The author's id is passed as the path id of the IgnoreUser request.
                builder.setPathIds(model.getId());
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build());
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On success the ignored id is added to the local user and saved, the
                            // host activity is finished unless already finishing, the
                            // action_ignore broadcast is sent and the author's cached discussion
                            // messages are removed.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(model.getId());
                            AppDelegate.getUserManager().save();


                            if (getActivity() != null && !getActivity().isFinishing())
                                getActivity().finish();
                            // The application context is used so the broadcast does not depend on
                            // the activity that was just finished.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(model.getId());

                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                }
            }
        }).start();
    }

    private void deleteUserDiscussion(final Group model) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local interactions for the group are deleted right after the delete
                        // request is issued, without waiting for or checking its result here.
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(model);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(model.getId());
                    }
                }).setNegativeButton(R.string.button_no, null).create();
        alertDialog.show();

        // The android.app.AlertDialog button constants are the DialogInterface values, so they
        // work with this androidx dialog.
        Button neutralButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            neutralButton.setAllCaps(false);
        }

        Button negativeButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void editUserDiscussion(final Group model) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, model.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group model) {
        final String url = model.getImgFullUrl();
        // A post without an image URL ignores the tap.
        if (url == null) {
            return;
        }
        final Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void likeGroup(final String id, Group group) {
        AppUtils.sendLikedevent(mActivity, group, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);

        // Both callers pass the group's own id, so the count always changes here.
        if (group.getId().equals(id)) {
            group.increaseLikeCount();
        }
        // The shared like icon and summary views are refreshed, then the list is redrawn.
        updateLikeAndCommentsforGroup(group, cardivLike, like_comment_textView);
        mAdapter.notifyDataSetChanged();

    }

    private void removelikeGroup(final String id, Group group) {
        if (group.getId().equals(id)) {
            group.decreaseLikeCount();
        }
        updateLikeAndCommentsforGroup(group, cardivLike, like_comment_textView);
        mAdapter.notifyDataSetChanged();
    }

    private void reportGroupRequest(Group model) {
        RestContext.reportGroup(model.getId());
    }

    private Response requestLikeGroupSync(final Group model) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        builder.setPathIds(model.getId());
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }


    private void updateLikeAndCommentsforGroup(final Group group, final ImageView likeIv,
                                               final TextView commentView) {
        AppSession.getInstance().getMainUser();
        int noOfLikes = group.getLikes_count();
        boolean isLiked = group.isLikedBy();
        FeaturedFeeds featurePost = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        if (isLiked) {
            // Theme colours go through Color.parseColor, which throws IllegalArgumentException on
            // a string it cannot read, such as one without a leading '#'.
            if (featurePost != null && !StringUtils.isBlank(featurePost.getCard_abutton_color())) {
                likeIv.setColorFilter(Color.parseColor(featurePost.getCard_abutton_color()));
            } else
               likeIv.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()));

        } else if (likeIv != null) {
            if (featurePost != null && !StringUtils.isBlank(featurePost.getCard_sub_text_color())) {
                likeIv.setColorFilter(Color.parseColor(featurePost.getCard_sub_text_color()));
            } else
                likeIv.setColorFilter(getActivity().getResources().getColor(android.R.color.darker_gray));
        }

        if (likeIv != null)
            likeIv.invalidate();

        int commentCount = group.getMessagesCount();

        // With no comments, the empty-state text is shown and the separator, summary line and
        // comment counter are hidden.
        if (commentCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);

            bottomSeperatorLine.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            if (tvComment_Count != null)
                tvComment_Count.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            // The plural form is chosen from the raw count, while the shown number comes from
            // formatRelativeNumber. Html.fromHtml lets the plural strings carry markup.
            commentView.setText(Html.fromHtml(mActivity.getResources()
                    .getQuantityString(R.plurals.comments,
                            commentCount, StringUtils.formatRelativeNumber(commentCount))));

            if (tvComment_Count != null) {
                tvComment_Count.setVisibility(View.VISIBLE);
                tvComment_Count.setText(StringUtils.formatRelativeNumber(commentCount));
            }

        }
        // Likes bring back the summary line even when there are no comments. For example, 3 likes
        // and 0 comments shows only the likes text, while 3 likes and 2 comments shows the likes
        // text, a space and then the comments text.
        if (noOfLikes > 0) {
            commentView.setVisibility(View.VISIBLE);
            if (commentCount > 0) {
                commentView.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.likes,
                                noOfLikes, StringUtils.formatRelativeNumber(noOfLikes))
                        + " " + mActivity.getResources()
                        .getQuantityString(R.plurals.comments,
                                commentCount, StringUtils.formatRelativeNumber(commentCount))));
            } else {
                commentView.setText(Html.fromHtml(mActivity.getResources()
                        .getQuantityString(R.plurals.likes,
                                noOfLikes, StringUtils.formatRelativeNumber(noOfLikes))));
            }

            if (tvLike_Count != null) {
                tvLike_Count.setVisibility(View.VISIBLE);
                tvLike_Count.setText(StringUtils.formatRelativeNumber(noOfLikes));
            }
        } else {
            if (tvLike_Count != null) {
                tvLike_Count.setVisibility(View.GONE);
            }
        }

    }


    private void updateLikeAndCommentsforFeeds(NewsFeedItem feeds, final ImageView likeIv,
                                               final TextView commentView, TextView tvLikeCount,
                                               TextView tvCommentCount) {

        // The summary line is always hidden for feed items. Zero counts use INVISIBLE rather than
        // GONE, so the counters keep their space in the layout.
        commentView.setVisibility(View.GONE);

        if (tvLikeCount != null) {
            if (feeds.getLikes_count() == 0) {
                tvLikeCount.setVisibility(View.INVISIBLE);
            } else {
                tvLikeCount.setVisibility(View.VISIBLE);
                // The like count is shown as a plain number, while the comment count goes through
                // formatRelativeNumber.
                tvLikeCount.setText(String.valueOf(feeds.getLikes_count()));
            }
        }

        if (tvCommentCount != null) {
            if (feeds.getTotalComments() == 0) {
                tvCommentCount.setVisibility(View.INVISIBLE);
            } else {
                tvCommentCount.setVisibility(View.VISIBLE);
                tvCommentCount.setText(StringUtils.formatRelativeNumber(feeds.getTotalComments()));
            }
        }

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

            if (viewHolder.actionsLayout != null && galleryDetailTheme != null) {
                if (galleryDetailTheme.getFooter_background_color() != null &&
                        !StringUtils.isBlank(galleryDetailTheme.getFooter_background_color())) {
                    viewHolder.actionsLayout.setBackgroundColor(Color.parseColor(
                            galleryDetailTheme.getFooter_background_color()));
                }
            }
            if (galleryDetailTheme != null && galleryDetailTheme.getFooter_text_color() != null &&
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


    /**
     * This asks for confirmation. OK removes the message's author from its group; cancel does
     * nothing.
     */
    private void showRemoveUserFromDiscussionDialog(final DiscussionMessage message) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(getString(R.string.menu_remove_message_from_discussion_msg))
                ;
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The message is queued before the removal request starts. The queue is first-in
                // first-out, so several removals keep the order in which they were confirmed.
                deleteUserMsgQueue.add(message);
                removeUserFromDiscussion(message.getCreatedById(), message.getGroupId());
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = alert.create();
        dialog.show();

        // The buttons are styled only after show(), once the dialog's views exist. The null check
        // covers a dialog that has no such button.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null)
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }


    /**
     * Only the first non-null card type is updated, checked in this order: feed item, cover photo,
     * forum post. Feed and forum entries in the tracker change only if they already exist. The
     * cover photo entry is always rewritten from the bean's new totals.
     */
    private void updateTotalComments(int deleteCount) {
        if (newsFeedItem != null) {
            LikeAndCommentTracker.LikeAndComments obj = LikeAndCommentTracker.getInstance().getItem(newsFeedItem.getId());
            if (obj != null) {
                obj.comments--;
            }
            newsFeedItem.decreaseTotalComments(deleteCount);
            updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);

        } else if (coverPhotoBean != null) {
            LikeAndCommentTracker obj = LikeAndCommentTracker.getInstance();
            coverPhotoBean.decreaseTotalComments(deleteCount);

            obj.addItem(coverPhotoBean.get_id(), coverPhotoBean.getLikes_count(), coverPhotoBean.getTotalComments(), coverPhotoBean.getAftyDiscussionId(), true, coverPhotoBean.getHas_liked());

            setLikesAndCommentsForCverPhoto(coverPhotoBean.getTotalComments(), coverPhotoBean.getLikes_count(), cardivLike, like_comment_textView);

        } else if (forumPostCard != null) {

            LikeAndCommentTracker.LikeAndComments obj = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
            if (obj != null) {
                obj.comments--;
            }
            forumPostCard.decreaseTotalComments(deleteCount);

            updateLikeAndCommentsforGroup(forumPostCard, cardivLike, like_comment_textView);

        }
    }

    /**
     * This is a single-button notice that shows the given text under the client name title.
     */
    private void showUserRemoveSuccessfullAlert(String successMessage) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(successMessage)
                ;
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog dialog = alert.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }

    @Override
    public void onDissmissProgress() {
        onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {
        // The app audio player is shared, and it reports on every playlist item. Its events only
        // count here when the playing item has the same id as this screen's feed item.
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                // Progress is kept in units of duration/100, with integer division, so the ring's
                // max and its position share one scale. For example, a duration of 183000 gives a
                // max of 1830, and 199 gives 1.
                songTotalDuration = (duration/100);
                roundProgress.setMax(songTotalDuration);
            }
    }

    @Override
    public void onPlayingNextSong(int position) {
        try {
            // This assumes the playlist holds NewsFeedItem entries. A bad cast or a bad position
            // is caught below and only logged. The progress is reset on every track change, not
            // just for this item.
            currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
            roundProgress.setProgress(0);
            if (currentPlayingSong != null && newsFeedItem != null)
                if (!currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                    if (ivAudioPlayerState != null) {
                        ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                    }
                    mAdapter.notifyDataSetChanged();
                }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    public void refreshSong() {
        // Nothing is done unless the app audio flag is on and the player has a current audio.
        if (Constants.IS_AAP_ENABLED) {
            if (audioPlayerInterface != null && audioPlayerInterface.getCurrentAudio() != null) {
                if (currentPlayingSong != null && newsFeedItem != null)
                    if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                        if (audioPlayerInterface.isPlaying()) {
                            currentPlayingSong.getContent().setPlaying(true);
                            if (ivAudioPlayerState != null) {
                                ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                            }
                        } else {
                            currentPlayingSong.getContent().setPlaying(false);
                            if (ivAudioPlayerState != null) {
                                ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                            }
                        }
                        // The ring is restored from the paused position, so a song paused
                        // elsewhere shows where it stopped.
                        seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                        mAdapter.notifyDataSetChanged();
                    }
            }
        }
    }

    @Override
    public void onSongResume() {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(true);
                if (ivAudioPlayerState != null) {
                    ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                }
                mAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onSongPause() {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setPlaying(false);
                if (ivAudioPlayerState != null) {
                    ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                }
                mAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onTimeChange(long duration) {
        seekPositionChange(duration);
    }

    private void seekPositionChange(final long duration) {
        if (currentPlayingSong != null && newsFeedItem != null)
            if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                roundProgress.setMax(audioPlayerInterface.getPlayer().getSongDuration() / 100);
                // This uses the same /100 scale as the max set just above. If only one of the two
                // were changed, the ring would never fill, or would fill too early.
                currentSongDuration = (duration / 100);
                // The ring and the adapter are only touched on the UI thread, whichever thread
                // delivered the time change.
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roundProgress.setProgress(currentSongDuration);
                        roundProgress.postInvalidateDelayed(500);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
    }

    /**
     * This registers the fragment for callbacks on the shared player and picks up the song that is
     * already playing. It returns quietly when there is no app audio setting. Any failure, such as
     * no current audio, is swallowed, and it is logged only when it has a message.
     */
    public void getCurrentAAPPlayingSong(NewsFeedItem newsFeedItem) {
        try {
            if (AppUtils.getAapSetting() == null)
                return;
            if (AppUtils.getAapSetting().is_aap_enable()) {
                // The application context is passed, so the player is not tied to this activity's
                // lifetime.
                audioPlayerInterface = AudioPlayerInterface.getInstance(getActivity().getApplicationContext());
                audioPlayerInterface.addAudioPlayerCallback(this);

                currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
                refreshSong();
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                AndroidLogger.logException(ex.getMessage());
            }

        }
    }

    /**
     * Content fields are added only for a cover photo. A blank caption is sent as an empty name. A
     * longer caption is cut to 1024 characters, so a 1500-character caption sends only its first
     * 1024. "Shared Via" is always set.
     */
    public HashMap<String, Object> getEventProps(String source) {

        HashMap<String, Object> props = new HashMap<>();
        if (coverPhotoBean != null) {
            String contentType = "photogallery";
            props.put("Content Type", contentType);
            String contentName = "";
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                contentName = coverPhotoBean.getImage_caption();
                if (contentName.length() > 1024)
                    contentName = contentName.substring(0, 1024);
            }
            props.put("Feed Content Name", contentName);
        }
        props.put("Shared Via", source);

        return props;
    }

    /**
     * requestSync blocks, so the call runs on a worker thread. Every change to the UI and to the
     * saved user is posted back to the UI thread. The progress dialog is dismissed on both
     * outcomes.
     */
    private void requestIgnoreUser(final DiscussionMessage directMessage) {

        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                final GuestUser guestUser = GuestUser.from(directMessage.getCreatedByUser());
                builder.setPathIds(guestUser.getId());
                if (AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ignored user is added and saved only after the server reports
                            // success.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(guestUser.getId());
                            AppDelegate.getUserManager().save();
                            if (forumPostCard != null) {
                                // If the ignored user wrote the forum post shown here, the whole
                                // screen closes instead of just dropping their messages.
                                if (forumPostCard.getCreatedBy().get_id().equalsIgnoreCase(guestUser.get_id())) {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        getActivity().finish();
                                }
                                // The ignore broadcast is only sent when the screen shows a forum
                                // post.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            }

                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);

                            // Messages from the ignored user are removed from the local store, the
                            // initial list and the adapter, so no copy of them is left to
                            // reappear.
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(guestUser.getId());
                            removeDeletedMesssageFromInitialMessageList(guestUser.getId());
                            mAdapter.removeListObject(guestUser.getId());
                            dismissProgressDialog();
                            // If nothing is left to show, a refresh is started to reload the
                            // discussion.
                            if (mAdapter.isEmpty()) {
                                startRefreshing();
                            }
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }

                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }

                    });
                }
            }
        }).start();
    }
    private void showAlert(String msg) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);
        alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
    }

    /**
     * The confirmation names the author's display name. Only the positive button sends the ignore
     * request.
     */
    private void showIgnoreUserDialog(final DiscussionMessage directMessage) {

        GuestUser guestUser = GuestUser.from(directMessage.getCreatedByUser());

        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, guestUser.getDisplayName()));

        alertBuilder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
            }
        });

        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void playFeedAudio(final NewsFeedItem item, View view) {

        // The current song is only switched when the overloaded playFeedAudio(item) returns true.
        // A different previous item has its playing, buffering and running flags cleared first, so
        // its row stops showing playback.
        if (playFeedAudio(item)) {
            if (currentPlayingSong != null)
                if (!currentPlayingSong.getId().equals(item.getId())) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    refershChild();
                }
            currentPlayingSong = item;
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    /**
     * Each callback records player state on currentPlayingSong's content and redraws the rows,
     * which read those flags.
     */
    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {

            @Override
            public void onPreparedAudio(int duration) {
                currentPlayingSong.getContent().setRunningMediaState(true);
                currentPlayingSong.getContent().setProgressMaxTime(duration);
                currentPlayingSong.getContent().setPlaying(true);
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refershChild();
                }
            }

            @Override
            public void onConnectionError() {
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refershChild();
                }
            }

            @Override
            public void onTimeChanged(final long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // Only this callback posts its redraw to the UI thread. The others call
                    // refershChild directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refershChild();
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // "audio" fills the placeholder in the error text.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error_title, null);
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                // The buffering state is shown through the item's buffering flag rather than a
                // separate view.
                if (isBuffering)
                    showProgressBar();
                else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refershChild();
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refershChild();
                }
            }
        });

    }


	@Override
	public void onResetUiAfterDeletingFile(NewsFeedItem currentPlayingSong) {
		// The item passed in is reset here. The current-song field is handled separately below and
		// may be a different object.
		currentPlayingSong.isExistingFile = false;
		currentPlayingSong.audioToken = 0;
		currentPlayingSong.setIsDownloading(false);

		if (this.currentPlayingSong!=null) {
			this.currentPlayingSong.setPercent(0);
			changeButtonText(this.currentPlayingSong);
		}
		refershChild();
	}

	@Override
	public void onStartDownload() {
		if(downloadProgressBar!=null)
			downloadProgressBar.setVisibility(View.VISIBLE);
		if(this.currentPlayingSong!=null) {
			this.currentPlayingSong.setIsDownloading(true);
			this.currentPlayingSong.setPercent(0);
		}
		refershChild();
	}

	@Override
	public void updateDownloadedItem(NewsFeedItem item) {
		if(this.currentPlayingSong!=null)
			this.currentPlayingSong.setIsDownloading(true);
		refershChild();
	}

	@Override
	public void onDownloadingError(NewsFeedItem newsItem) {
		// A null item is ignored completely, and the current song's progress is left as it was.
		if(newsItem==null)
			return;

		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(0);
			this.currentPlayingSong.setIsDownloading(false);
		}
		refershChild();
	}

	@Override
	public void onDownloadProcess(long id, NewsFeedItem newsItem, int percent, long downloadedLength) {
		super.onDownloadProcess(id, newsItem, percent, downloadedLength);
			newsItem.setPercent(percent);
			newsItem.setIsDownloading(true);

		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(percent);
			this.currentPlayingSong.setIsDownloading(true);
		}
		refershChild();

	}

	@Override
	public void onDownloadFinished(long id, NewsFeedItem newsItem) {
		super.onDownloadFinished(id, newsItem);
			newsItem.setPercent(100);
			// The item stays flagged as downloading at 100 percent. refershChild then keeps the
			// bar visible at 100 instead of resetting it to 0.
			newsItem.setIsDownloading(true);
		if(this.currentPlayingSong!=null){
			this.currentPlayingSong.setPercent(100);
			this.currentPlayingSong.setIsDownloading(true);
		}
		refershChild();
	}

	private void refershChild() {
		if (getActivity()==null)
			return;
		// Download and player callbacks can arrive off the main thread, so all view changes are
		// posted to the UI thread. A detached fragment has no activity, and the update is dropped.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The field is read when the runnable runs, not when it was posted.
				// killFeedAudioPlayer may have cleared it in between.
				if(currentPlayingSong==null)
					return;
				if(!currentPlayingSong.getContent().isPlaying()){
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
				}else{
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
				}

				if(currentPlayingSong.getContent().isBufering()){
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setVisibility(View.GONE);
					if(audioProgressBar!=null)
						audioProgressBar.setVisibility(View.VISIBLE);
				}else{
					if(ivAudioPlayerState !=null)
						ivAudioPlayerState.setVisibility(View.VISIBLE);
					if(audioProgressBar!=null)
						audioProgressBar.setVisibility(View.GONE);
				}

				// getProgressMaxTime is in milliseconds, so it is divided by 1000 to get seconds
				// (215000 becomes 215). When it is 0 or less, nothing is playing yet and the
				// item's own getDuration is used.
				int duration = currentPlayingSong.getContent().getProgressMaxTime()>0?(int) (currentPlayingSong.getContent().getProgressMaxTime()/1000):currentPlayingSong.getContent().getDuration();

				String timeString = AppUtils.getFormatedDuration(duration);
				if(tvAudioDuration!=null){
					if(!StringUtils.isBlank(timeString)) {
						tvAudioDuration.setText(timeString);
						tvAudioDuration.setVisibility(View.VISIBLE);
					}else{
						tvAudioDuration.setText("");
						tvAudioDuration.setVisibility(View.GONE);
					}
				}

				if(roundProgress!=null && currentPlayingSong.getContent().isRunningMediaState()){
					// A max of 100 is treated as "not set yet". It is replaced once with the
					// track's max time, and later calls leave it alone. A track whose max time is
					// exactly 100 keeps being reassigned, which changes nothing.
					if(roundProgress.getMax() == 100)
						roundProgress.setMax(currentPlayingSong.getContent().getProgressMaxTime());
					roundProgress.setProgress(currentPlayingSong.getContent().getProgressTimeChanged());
				}


				if(Constants.IS_AAP_ENABLED){
					// Once the bar is visible at 100 it is frozen and no later state can reset it.
					// The return comes after the icon, duration and round-progress updates, so
					// those still apply.
					if(downloadProgressBar.getProgress() == 100 && downloadProgressBar.getVisibility() == View.VISIBLE){
						return;
					}else if(currentPlayingSong.isDownloading()){
						downloadProgressBar.setVisibility(View.VISIBLE);
						downloadProgressBar.setProgress(currentPlayingSong.getPercent());
					}else{
						downloadProgressBar.setProgress(0);
					}
				}
			}
		});

	}


	@Override
	protected void killFeedAudioPlayer() {
		super.killFeedAudioPlayer();
		// With IS_AAP_ENABLED the current item is kept after the player is killed, so later
		// download callbacks can still update its progress.
		if(!Constants.IS_AAP_ENABLED)
		currentPlayingSong = null;
	}
	private void deleteGroupRequest(Group group) {
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(group.getId());
		AppDelegate.getAPIClient().request(RequestType.DeleteSelfForum, builder.build(), TAG_GROUP_DELETE_API);
	}

	private void makeVisibilityOffForAllMoreLables() {
		// In live chat the more-comments labels are left unchanged.
		if(IS_LIVE_CHAT_ENABLED)
			return;
		footerViewPreviousComments.setVisibility(View.GONE);
		footerBottomSeperatorLine.setVisibility(View.GONE);
		footerUpperSeperatorLine.setVisibility(View.GONE);
		viewPreviousComments.setVisibility(View.GONE);
		bottomSeperatorLine.setVisibility(View.GONE);
	}

	private void changeVisibilityOfNoTextLable(boolean status){

        if(noItemTextView!= null)
            noItemTextView.setVisibility(status?View.VISIBLE:View.GONE);
    }

	private void handleVisibilityOfMoreTextAccordingOrderType(){
		if(IS_LIVE_CHAT_ENABLED)
			return;
		// Every order except "upvoting" shows the header link. Upvoting shows the footer link,
		// since it pages from the bottom.
		if(!messageOrderType.equals("upvoting")){
			viewPreviousComments.setVisibility(View.VISIBLE);
			bottomSeperatorLine.setVisibility(View.VISIBLE);
			footerViewPreviousComments.setVisibility(View.GONE);
			footerBottomSeperatorLine.setVisibility(View.GONE);
			footerUpperSeperatorLine.setVisibility(View.GONE);
		}else {
			footerViewPreviousComments.setVisibility(View.VISIBLE);
			footerBottomSeperatorLine.setVisibility(View.VISIBLE);
			footerUpperSeperatorLine.setVisibility(View.VISIBLE);
			viewPreviousComments.setVisibility(View.GONE);
			bottomSeperatorLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Card sources are checked in a fixed order: news feed item, then cover photo, then forum
	 * post. Null is returned when none is set. Color.parseColor throws IllegalArgumentException on
	 * a malformed color string.
	 */
	private View getCardViewAccordingCardOject(){
		View cardView = null;
		if(newsFeedItem != null) {
					cardView = getView(newsFeedItem);
					if(newsFeedItem.getThemeInfo() != null){
						String seperatorLineColor = newsFeedItem.getThemeInfo().getCard_shadow_color();
						if(!StringUtils.isBlank(seperatorLineColor)) {
							upperSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							bottomSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
							footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(seperatorLineColor));
						}
					}

		}else if(coverPhotoBean != null){
					cardView = getView(coverPhotoBean);
					if(galleryDetailTheme != null && !StringUtils.isBlank(galleryDetailTheme.getList_seperator_color())){

						upperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						bottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
						footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
					}
		}else if(forumPostCard != null){
					cardView = getView(null,forumPostCard);
					FeaturedFeeds cmsThemeObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
					if(cmsThemeObject != null  && !StringUtils.isBlank(cmsThemeObject.getCard_shadow_color())){

						upperSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						bottomSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						footerUpperSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
						footerBottomSeperatorLine.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_shadow_color()));
					}
		}
		return cardView;
	}

	private void onOrderButtonClicked(String selection){
		showProgressDialog(R.string.dialog_msg_wait);
		makeVisibilityOffForAllMoreLables();
		ispreviousCommentsTextClicked = false;
		messageOrderType = selection;

		if(initialList != null)
			initialList.clear();
		OverScrollListView messagesList = (OverScrollListView) this.mListView;
		// In chronological order the list follows new items at the bottom. In any other order,
		// overscrolling past the bottom triggers paging instead.
		if(messageOrderType.equals("chronological")){
			messagesList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			startScrollListener.setIsListenToBottomScrollOver(false);
			chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(),upvote);
		}else{
			messagesList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			startScrollListener.setIsListenToBottomScrollOver(true);
			upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(),chron);
		}
		messagesList.setOverScrollMode(((View) messagesList).OVER_SCROLL_NEVER);
		if(!ispreviousCommentsTextClicked)
			mAdapter.setFixedCount(true);
		else
			mAdapter.setFixedCount(false);
		// The stored messages, adapter rows and sync marker are all cleared before fetchData.
		// Otherwise messages loaded in the old order would be mixed into the new one.
		AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
        mAdapter.clear();
        mAdapter.setLastSyncMessageDetail();
        lastSyncMessageDate = null;
		fetchData();
	}

	private void onViewMoreCommentClicked(OverScrollListView messagesList){
		// The first click only expands to the already fetched initialList. Later clicks fetch
		// further pages, and lastPosition records where the list ended before the new rows arrive.
		if(!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(false);
			mAdapter.clear();
			mAdapter.addOrUpdateItems(initialList);
			messagesList.setOverScrollMode(((View) messagesList).OVER_SCROLL_NEVER);
			ispreviousCommentsTextClicked = true;
		}else{

			lastPosition = mAdapter.getCount();
            loadMore();
		}
	}

	/**
	 * The same priority applies here, and a news item without a theme falls back to the main feed
	 * theme. Every color used must be a parseable color string, or Color.parseColor throws.
	 */
	private void setThemeOfList(OverScrollListView messagesList,View view){
		if(newsFeedItem != null){
			NewsFeedThemeInfo theme = newsFeedItem.getThemeInfo() ;
			if(theme == null)
				theme = mainFeedAsNewsFeedThemeInfo;
			if(theme != null){
				viewPreviousComments.setTextColor(Color.parseColor(theme.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(theme.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(theme.getCard_text_color()));
				messagesList.setBackgroundColor(Color.parseColor(theme.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(theme.getCard_bg_color()));
				view.setBackgroundColor(Color.parseColor(theme.getBackground_color()));
			}
		}else if(galleryDetailTheme != null){
			viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			messagesList.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
            mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			// For gallery themes the outer background takes the list separator color.
			view.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
		}else {
			FeaturedFeeds cmsThemeObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
			if(cmsThemeObject != null ){
				viewPreviousComments.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(cmsThemeObject.getCard_text_color()));
				messagesList.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_bg_color()));
                mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(cmsThemeObject.getCard_bg_color()));
				view.setBackgroundColor(Color.parseColor(cmsThemeObject.getBackground_color()));
			}
		}
	}

	private View getSeperatorLine(){
		View viewLine = new View(getContext());
		// getDimension returns pixels as a float, which is truncated here.
		int height = (int)getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
		LinearLayout.LayoutParams viewLineObject = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		viewLine.setLayoutParams(viewLineObject);
		viewLine.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
        return viewLine;
	}

	private TextView getNoTextViewObject(String message,boolean applyBoldFont){
		TextView textView = new TextView(getContext());
		int pading = (int)getResources().getDimension(R.dimen.core_space);
		LinearLayout.LayoutParams noTextObject = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noTextObject.setMargins(pading, pading, pading, pading);
		textView.setLayoutParams(noTextObject);
		// As written, the flag only centers the text. The typeface stays normal.
		if(applyBoldFont)
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(message);
		textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
		// The size is in dip, so the text does not follow the user's font scale.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(Color.parseColor("#7a787a"));
		if(cardLayoutView == CardLayout.NEW_CARD)
			FontManager.setFont(getContext(),"Roboto-Light.ttf",textView);
		return textView;
	}
	private LinearLayout getRootLinearLayout(){
		LinearLayout rootViewOfMessageFragment = new LinearLayout(getContext());
		// AbsListView params are the type a view needs when it is hosted directly by a ListView.
		AbsListView.LayoutParams rootViewObject = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rootViewOfMessageFragment.setLayoutParams(rootViewObject);
		rootViewOfMessageFragment.setOrientation(LinearLayout.VERTICAL);


		return rootViewOfMessageFragment;
	}

	private void reloadListWithExistingData() {
		List<DiscussionMessage> messageList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
		if(mAdapter != null){
			int listPosition = mListView.getFirstVisiblePosition();
			// This static flag is set before the items are added and is shared by every instance
			// of this fragment.
			isreplyRefresh = true;
			mAdapter.addOrUpdateItems(messageList);
			// The first visible position is captured before the update and restored after it, so
			// refreshing replies does not move the list.
			scrollListToPosition(listPosition);
			// A null message list is counted as 0 items.
			handleVisibilityOfLables(messageList!=null?messageList.size():0);
		}
	}

	@Override
	protected void setRootMessageIdNull() {
		rootMessageIdOfReply = null;
		replytoID=null;
	}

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

    /**
     * Reward card. Only the title and caption are registered in localTextViews. The redemption
     * count and button labels are left out of that list.
     */
    private static class RewardViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View cardLayout;
        TextView availableredumptions;
        LinearLayout btnReward;
        TextView redeem_button_coin_amount;
        TextView redeem_button_redeem_lable;
        ImageView redeem_button_coin_icon;

        private RewardViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            cardLayout = v.findViewById(R.id.cardLayout);
            availableredumptions = (TextView) v.findViewById(R.id.tvno_of_redempton_available);
            btnReward = (LinearLayout) v.findViewById(R.id.btnReward);
            redeem_button_coin_amount = (TextView) v.findViewById(R.id.redeem_button_coin_amount);
            redeem_button_redeem_lable = (TextView) v.findViewById(R.id.redeem_button_redeem_lable);
            redeem_button_coin_icon = (ImageView) v.findViewById(R.id.redeem_button_coin_icon);
            // Registration order matches field order. Views not added here are not part of the
            // base holder's localTextViews.
            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    /**
     * Keeps the GIF in its own gifImage and blurGifImage fields. It never assigns the inherited
     * ivImage, so that field stays as the base holder leaves it.
     */
    private static class GIFViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView gifImage;
        ImageView blurGifImage;
        Button callToActionGIF;
        View photoLayout;
        Button btnStartQuiz;
        Button btnCompleteQuiz;

        private GIFViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvGIFTitle);
            tvDescription = (TextView) v.findViewById(R.id.tvGIFCaption);
            gifImage = (ImageView) v.findViewById(R.id.gifiImage);
            blurGifImage = (ImageView) v.findViewById(R.id.gifiImage_blur);
            callToActionGIF = (Button) v.findViewById(R.id.btnCallToActionGIF);
            photoLayout = v.findViewById(R.id.photoLayout);
            // These two are inherited fields. The GIF layout must declare the same pbImageLoading
            // and access_level_overlay ids as the photo and series layouts.
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            btnStartQuiz = (Button) v.findViewById(R.id.btnStartQuiz);
            btnCompleteQuiz = (Button) v.findViewById(R.id.btnCompleteQuiz);
            localTextViews.add(tvTitle);
            localTextViews.add(tvDescription);
        }
    }

    private static class SeriesViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        Button btnCallToActionViewSeries;
        /**
         * The who-viewed fields are final, so Java requires each of them to be assigned exactly
         * once in this constructor.
         */
        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;


        private SeriesViewHolder(View v) {
            super(v);
            layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) v.findViewById(R.id.tvCount);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            // Assigns the inherited ivImage, unlike the GIF holder.
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            photoLayout = v.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
            btnCallToActionViewSeries = (Button) v.findViewById(R.id.btnCallToActionViewSeries);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }

    private static class PhotoViewHolder extends BaseViewHolder {
        TextView tvCaption;
        TextView tvTitle;
        View photoLayout;
        ImageView vrPanoImage;
        ImageView ivEdited;
        Button btnCallToActionPhoto;

        private PhotoViewHolder(View v) {
            super(v);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            photoLayout = v.findViewById(R.id.photoLayout);
            pbImageLoading = (ProgressBar) v.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) v.findViewById(R.id.access_level_overlay);
            vrPanoImage = (ImageView) v.findViewById(R.id.pano_vr_image_icon);
            // The photo and video track holders both read iv_edited. Series and movie holders do
            // not.
            ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
            btnCallToActionPhoto = (Button) v.findViewById(R.id.btnCallToActionPhoto);
            localTextViews.add(tvCaption);
            localTextViews.add(tvTitle);
        }
    }


    private static class ClientChallengeViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View challengeCoinLayout;
        TextView tvChallengeCoinAmount;
        TextView tvInstantReward;
        Button btnCallToAction;
        TextView tvPlusSign;
        ImageView ivChallengeCoinIcon;

        private ClientChallengeViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvChallengeTitle);
            tvCaption = (TextView) v.findViewById(R.id.tvChallengeCaption);
            challengeCoinLayout = v.findViewById(R.id.challengeCoinLayout);
            tvChallengeCoinAmount = (TextView) v.findViewById(R.id.tvChallengeCoinAmount);
            tvInstantReward = (TextView) v.findViewById(R.id.tvInstantReward);
            btnCallToAction = (Button) v.findViewById(R.id.btnCallToAction);
            // Every coin and reward view, plus the call-to-action button, starts hidden. All seven
            // ids used below must exist in the challenge layout, since each lookup result is
            // dereferenced immediately.
            btnCallToAction.setVisibility(View.GONE);
            tvPlusSign = (TextView) v.findViewById(R.id.tvPlusSign);
            ivChallengeCoinIcon = (ImageView) v.findViewById(R.id.ivChallengeCoinIcon);
            tvPlusSign.setVisibility(View.GONE);
            ivChallengeCoinIcon.setVisibility(View.GONE);
            challengeCoinLayout.setVisibility(View.GONE);
            tvChallengeCoinAmount.setVisibility(View.GONE);
            tvInstantReward.setVisibility(View.GONE);

            localTextViews.add(tvTitle);
            localTextViews.add(tvCaption);
        }
    }

    private static class MovieViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        /**
         * The live container, live icon and VR icon use the same ids as the video track holder.
         * The same views can be looked up in either layout.
         */
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        /**
         * Same final who-viewed fields as the series holder. They are assigned once, before the
         * other lookups.
         */
        private final LinearLayout layoutWhoView;
        private final ImageView viewCountImage;
        private final TextView viewCount;

        private MovieViewHolder(View v) {
            super(v);
            layoutWhoView = (LinearLayout) v.findViewById(R.id.layout_who_view);
            viewCountImage = (ImageView) v.findViewById(R.id.viewUserIcon);
            viewCount = (TextView) v.findViewById(R.id.tvCount);
            tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
            videoLayout = v.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) v.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) v.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }
    }

    /**
     * Same video ids as the movie holder, plus iv_edited. It has no who-viewed row.
     */
    private static class VideoTrackViewHolder extends BaseViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoCaption;
        View videoLayout;
        LinearLayout liveVrConatiner;
        ImageView liveStreamingIcon;
        Button callToActionButton;
        ImageView vrVidIcon;
        ImageView ivEdited;

        private VideoTrackViewHolder(View v) {
            super(v);
            tvVideoTitle = (TextView) v.findViewById(R.id.tvVideoTitle);
            tvVideoCaption = (TextView) v.findViewById(R.id.tvVideoCaption);
            videoLayout = v.findViewById(R.id.video_layout);
            liveVrConatiner = (LinearLayout) v.findViewById(R.id.live_stream_container);
            liveStreamingIcon = (ImageView) v.findViewById(R.id.live_stream_red);
            callToActionButton = (Button) v.findViewById(R.id.btnCallToActionVideo);
            vrVidIcon = (ImageView) v.findViewById(R.id.vr_vid_icon);
            ivEdited = (ImageView) v.findViewById(R.id.iv_edited);
            localTextViews.add(tvVideoTitle);
            localTextViews.add(tvVideoCaption);
        }
    }

    /**
     * Audio card with its own round progress and loading bar. It does not assign the inherited
     * ivImage or pbImageLoading. Unlike the merchandise holder, btnBuy is not hidden at creation.
     */
    private static class AudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;


        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        RoundProgress roundProgressWav;
        ProgressBar audioProgressBar;
        TextView tvAudioName;
        TextView tvCaption;
        TextView tvAudioDuration;

        Button btnBuy;

        private AudioTrackViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayout);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImage);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerState);
            roundProgressWav = (RoundProgress) v.findViewById(R.id.blue_progress_bar);
            audioProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoading_audio);
            tvAudioName = (TextView) v.findViewById(R.id.tvAudioName);
            tvCaption = (TextView) v.findViewById(R.id.tvCaption);
            tvAudioDuration = (TextView) v.findViewById(R.id.tvAudioDuration);

            btnBuy = (Button) v.findViewById(R.id.btnBuy);
            localTextViews.add(tvAudioName);
            localTextViews.add(tvCaption);
            // Also registers the duration label, giving three entries in localTextViews.
            localTextViews.add(tvAudioDuration);
        }
    }

    /**
     * Playlist card. Its image views use the AAP-suffixed ids rather than the audio track holder's
     * ids. Only the name and the song count line are registered in localTextViews.
     */
    private static class AdvanceAudioPlaylistViewHolder extends BaseViewHolder {
        View audioImageLayout;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        TextView tvPlaylistName;
        TextView tvSongCountAndReleaseDate;
        Button btnListenToPlaylist;

        private AdvanceAudioPlaylistViewHolder(View v) {
            super(v);
            audioImageLayout = v.findViewById(R.id.audioImageLayoutAAP);
            ivAudioImage = (ImageView) v.findViewById(R.id.ivAudioImageAAP);
            ivAudioPlayerState = (ImageView) v.findViewById(R.id.ivAudioPlayerStateAAP);
            tvPlaylistName = (TextView) v.findViewById(R.id.tvPlaylistName);
            tvSongCountAndReleaseDate = (TextView) v.findViewById(R.id.tvSongCountAndReleaseDate);
            btnListenToPlaylist = (Button) v.findViewById(R.id.btnListenToPlaylist);
            localTextViews.add(tvPlaylistName);
            localTextViews.add(tvSongCountAndReleaseDate);
        }
    }

    private static class AdvanceAudioTrackViewHolder extends BaseViewHolder {
        View audioImageLayout;
        Button btnAddToPlaylist;
        Button btnBuy;
        Button btnDownload;
        Button btnPlayNow;
        ProgressBar downloadProgressBar;
        ImageView ivAudioImage;
        ImageView ivAudioPlayerState;
        ImageView ivEdited;
        View waveFormLayout;
        RoundProgress roundProgressWav;
        TextView tvAlbumNameAAP;
        TextView tvAudioDescri;
        TextView tvAudioDuration;
        TextView tvAudioName;
        TextView tvReleaseDate;

        private AdvanceAudioTrackViewHolder(View convertView) {
            super(convertView);
            this.audioImageLayout = convertView.findViewById(R.id.audioImageLayout);
            this.ivAudioImage = (ImageView) convertView.findViewById(R.id.ivAudioImage);
            this.ivAudioPlayerState = (ImageView) convertView.findViewById(R.id.ivAudioPlayerState);
            this.roundProgressWav = (RoundProgress) convertView.findViewById(R.id.blue_progress_bar);
            this.tvAudioName = (TextView) convertView.findViewById(R.id.tvAudioName);
            this.tvAlbumNameAAP = (TextView) convertView.findViewById(R.id.tvAlbumName);
            this.tvAudioDuration = (TextView) convertView.findViewById(R.id.tvAudioDuration);
            this.tvReleaseDate = (TextView) convertView.findViewById(R.id.tvReleaseDate);
            this.btnAddToPlaylist = (Button) convertView.findViewById(R.id.btnAddToPlaylist);
            this.btnPlayNow = (Button) convertView.findViewById(R.id.btnPlayNow);
            this.btnBuy = (Button) convertView.findViewById(R.id.btnBuy);
            this.btnDownload = (Button) convertView.findViewById(R.id.btn_download);
            this.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download);
            this.tvAudioDescri = (TextView) convertView.findViewById(R.id.tvAudioDescri);
            this.waveFormLayout = convertView.findViewById(R.id.waveFormLayout);
            this.ivEdited = (ImageView) convertView.findViewById(R.id.iv_edited);
            // These are added after the base constructor has added its own text views, so the list
            // holds the base views first.
            this.localTextViews.add(this.tvAudioName);
            this.localTextViews.add(this.tvAlbumNameAAP);
            this.localTextViews.add(this.tvAudioDescri);
            this.localTextViews.add(this.tvAudioDuration);
            this.localTextViews.add(this.tvReleaseDate);
        }
    }

    private static abstract class BaseViewHolder {
        View cardLayout;
        View cardShadow;
        ImageView ivCardActionMenu;
        ImageView ivComment;
        ImageView ivImage;
        ImageView ivLike;
        ImageView ivMoreOptions;
        ImageView ivPhoto;
        View locked_layout;
        ImageView ivUserPicture;
        ImageView ivUserPictureSquare;
        ImageView ivVideoPlayerState;
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        View discussionActionsLayout;
        View userProfileLayout;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        TextView tvDivisionView;
        TextView tvCommentCount;
        TextView tvChallengeEarnText;
        TextView tvComment;
        TextView tvLikeCount;
        TextView tvTime;
        TextView tap_to_join_text;
        TextView vip_only_text;
        private TagView tagView;
        LinearLayout userTitleLayout;
        ProgressBar pbImageLoading;
        RelativeLayout relativeLayoutSocial;
        ImageView ivThumbnail;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        View divider_newsfeeditem;
        LinearLayout access_level_overlay;


        View rootView;
        ImageView ivVipIconOverlay;

        /**
         * A card layout may lack some of these ids, so any of these fields can be null. Only the
         * views checked below are guarded.
         */
        private BaseViewHolder(View convertView) {
            rootView = convertView;
            this.cardShadow = convertView.findViewById(R.id.cardShadow);
            this.divider_newsfeeditem = convertView.findViewById(R.id.divider_newsfeeditem);
            // The shadow and divider are hidden whenever the inflated layout has them.
            if (cardShadow != null) {
                cardShadow.setVisibility(View.GONE);
            }
            this.divider_newsfeeditem = convertView.findViewById(R.id.divider_newsfeeditem);
            if (divider_newsfeeditem != null) {
                divider_newsfeeditem.setVisibility(View.GONE);
            }
            userProfileLayout = convertView.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = convertView.findViewById(R.id.actionsLayout);
            tagView = (TagView) convertView.findViewById(R.id.tag_group);
            ivUserPicture = (ImageView) convertView.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) convertView.findViewById(R.id.tvUserLevel);
            ivUserPictureSquare = (ImageView) convertView.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = (TextView) convertView.findViewById(R.id.tvDivisionView);
            tvTime = (TextView) convertView.findViewById(R.id.ivtvTime);
            userTitleLayout = (LinearLayout) convertView.findViewById(R.id.user_title_layout);
            ivMoreOptions = (ImageView) convertView.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = (TextView) convertView.findViewById(R.id.tvChallengeEarnText);
            cardLayout = convertView.findViewById(R.id.cardLayout);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            ivLike = (ImageView) convertView.findViewById(R.id.ivLike);
            tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            // These static fields are shared by every instance of the fragment and are overwritten
            // by each holder constructed, so they always point at the most recently built card's
            // views.
            like_comment_textView = tvComment;
            cardivLike = ivLike;
            tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
            // The comment icon is shown only when the new card layout is enabled.
            if (ivComment != null) {
                if (Constants.IS_NEW_CARD_LAYOUT) {
                    ivComment.setVisibility(View.VISIBLE);
                } else {
                    ivComment.setVisibility(View.GONE);
                }
            }
            ivCardActionMenu = (ImageView) convertView.findViewById(R.id.ivCardActionMenu);
            // Like the statics above, these end up holding the views of the last holder built, not
            // of any particular card.
            tvLike_Count = tvLikeCount;
            tvComment_Count = tvCommentCount;
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) convertView.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) convertView.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) convertView.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) convertView.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) convertView.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) convertView.findViewById(R.id.pbImageLoading);

            access_level_overlay = (LinearLayout) convertView.findViewById(R.id.access_level_overlay);

            ivVipIconOverlay = (ImageView) convertView.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) convertView.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) convertView.findViewById(R.id.tap_to_join_text);

            ivVideoPlayerState = (ImageView) convertView.findViewById(R.id.ivVideoPlayerState);
            locked_layout = (View) convertView.findViewById(R.id.locked_layout);

            // These four views are added even if the layout lacks them, so the list can hold
            // nulls. tvChallengeEarnText is added only when present.
            this.localTextViews.add(this.tvUserName);
            this.localTextViews.add(this.tvUserSubHeaderText);
            this.localTextViews.add(this.tvComment);
            this.localTextViews.add(this.tvTime);
            if (tvChallengeEarnText != null) {
                this.localTextViews.add(tvChallengeEarnText);
            }
        }
    }


    /**
     * Fragment class for each picture
     **/

    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {
        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);
            ImageView imageView = (ImageView) rootView
                    .findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            // coverPhoto must be set through the one-argument constructor; the no-argument one
            // leaves it null.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                // With no thumbnail URL no load starts, so no callback would ever hide the
                // progress bar.
                imageProgressBar.setVisibility(View.GONE);
            }
            return rootView;
        }
    }

    private class SliderAdapter extends PagerAdapter {
        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            return coverPhoto.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.fragment_item_gallery_image, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                // With no thumbnail URL no load starts, so no callback would ever hide the
                // progress bar.
                imageProgressBar.setVisibility(View.GONE);
            }
            // The page must be added to the container here; the pager does not add it.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Loads the messages for one conversation only, and only after a matching
     * "DISCUSSION_MESSAGES" broadcast has named the ids to fetch.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {
        private final String mConversationId;
        private final OffsetCounter offset;
        /**
         * Holds up to 10 ids from the latest matching broadcast. Only the first lastSyncItemsCount
         * entries are meaningful.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * Set once when the loader is built and passed unchanged to every query.
         */
        private Date lastSyncDate = new Date();
        /**
         * -1 means no broadcast has been accepted yet. loadInBackground returns an empty list
         * until a broadcast brings at least one id.
         */
        private int lastSyncItemsCount = -1;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {
                @Override
                protected boolean isChanged(Intent intent) {
                    try {
                        String groupId = intent.getStringExtra("groupID");
                        String[] items = intent.getStringArrayExtra("items");

                        // A null or different groupID counts as unchanged and leaves the previous
                        // sync state as it was.
                        if (!mConversationId.equals(groupId)) {
                            return false;
                        }

                        // Clearing before the copy keeps no ids from an earlier, longer broadcast
                        // past the new count. This step runs only after the group check, so
                        // broadcasts for other conversations never touch the buffer.
                        Arrays.fill(lastSyncItems, null);
                        // A missing "items" extra makes this throw; the catch below logs it and
                        // reports no change.
                        lastSyncItemsCount = items.length;

                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(items, 0, lastSyncItems, 0, items.length);
                        }
                        // The group check above has already passed, so this is always true here.
                        return mConversationId.equals(groupId);
                    } catch (Exception e) {
                        AndroidLogger.logAAPMessage(e.getMessage());
                    }
                    return false;

                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // A count of -1 (no broadcast yet) or 0 (empty broadcast) skips both the database read
            // and marking the discussion as read.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<>();
            }
            // Marking as read happens before the fetch and only when there are synced ids to load.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            // The offset is read from the counter at load time, not when the loader was built.
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }
}
