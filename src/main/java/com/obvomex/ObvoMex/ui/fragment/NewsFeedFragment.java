/*
 * Runs the main feed list. Feed pages are fetched on worker threads with an OAuth access token. A
 * request first waits for the billing manager to report purchases, and, when cards carry
 * unpurchased product ids, for SKU details. onNewsFeedResponse then marks SKU and purchase state,
 * inserts ad cards and appends to the NewsFeedAdapter. The fields requestTag,
 * pendingNewsFeedResponse and isCallToOnNewsFeedResponsePending tie these asynchronous steps
 * together so that superseded responses are dropped. Card taps reach onClick, which gates them on
 * guest and unlock checks; broadcasts, audio and download callbacks and a self-publish flow that
 * can create live chat or YouTube live video cards update the same items.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdsManager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.FeedForumParentAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.EventData;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Toast;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.net.Uri;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.ChoosenSocialPromotionOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.Calendar;
import android.content.DialogInterface;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import java.text.NumberFormat;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.utils.Popup;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.VideoCaptureActivity;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.utils.FabAnimUtil;
import java.io.File;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import android.location.Location;
import com.obvomex.ObvoMex.audioplayer.Audio;
import java.util.UUID;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import android.graphics.PorterDuff;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import androidx.core.widget.CompoundButtonCompat;
import java.util.Date;
import java.util.Locale;
import org.joda.time.format.DateTimeFormatter;
import android.os.AsyncTask;
import com.facebook.ads.AdError;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.utils.YouTubeApi;
import java.io.IOException;
import java.util.Arrays;

/**
 * Fragment for the feed list. It pages the feed, marks cards with SKU and purchase state, puts ads
 * between cards, runs a per-second sale timer when the feed has products, and creates live chat
 * cards.
 *
 * Feed screen that unlocks coin-gated cards and redeems reward cards. The implemented interfaces
 * are the callbacks it receives.
 *
 * Feed fragment whose onClick dispatches every tap on a feed card by view id. Most actions first
 * send analytics, then check the guest status through checkGuestUserWithWarning and access through
 * userHasAccess before opening anything.
 *
 * Description : This class is mainly responsible to create main feeds screen<br>
 * <br>
 */
public class NewsFeedFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
		NativeAdsManager.Listener, BillingManager.BillingListener, BillingManager.DeadObjectNotify,
		AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
		SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

	/**
	 * Set to true in onPause and to false in onResume. The location-change broadcast reads it:
	 * while the fragment is hidden, a full reload is deferred by setting doRefreshOnresume instead
	 * of calling refreshList at once.
	 */
	boolean isInBackground = false;
	public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
	/**
	 * The same numbers appear as literals elsewhere. 9992 is the account picker branch in
	 * onActivityResult, 9993 is the authorization intent started by CreateLiveEventTask, 0 is the
	 * recording result and 1212 is the gallery video pick.
	 */
	private static final int REQUEST_ACCOUNT_PICKER = 9992;
	private static final int REQUEST_AUTHORIZATION = 9993;
	private static final int REQUEST_GMS_ERROR_DIALOG = 9991;
	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_SELECT_VIDEO = 1212;
    /**
     * Static, so the flag is shared by every instance of this fragment. It is reset on group open
     * and set when the group allows the next click.
     *
     * Static, so it is shared by every instance. While it is true, a newly created chat card is
     * not opened in a discussion.
     *
     * Static, so the value is shared by every instance of this fragment. onClick reads it to hold
     * back opening a discussion.
     */
    public static boolean commentClicked = false;
	/**
	 * Same value as the literal 9001 used to launch the Google sign-in intent. onActivityResult
	 * also uses it, first to dismiss the progress dialog and then to read the signed-in account.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Built in initializeGoogleLogin from the signed-in account with SCOPES and an exponential
	 * back-off. CreateLiveEventTask hands it to the YouTube client builder, so it must be set
	 * before that task runs; the account picker result also writes the selected account name into
	 * it.
	 */
	GoogleAccountCredential credential;

	/**
	 * OAuth scopes passed to GoogleAccountCredential.usingOAuth2 when the live video flow signs
	 * in; the sign-in options request the YouTube scopes separately.
	 */
	public static final String[] SCOPES = { "profile",
			"https://www.googleapis.com/auth/youtube" };
	/**
	 * The list has a pinned header as its first row, so list positions are one higher than adapter
	 * indexes. Every position-based loop below starts from the ListView's own visible range.
	 */
	private ListView listView;
	/**
	 * Created in onCreateView and set to null in onDestroy. Broadcast, billing and audio callbacks
	 * can arrive outside the view's lifetime, which is why most of them check it for null first.
	 */
	private NewsFeedAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
    /**
     * The search query.
     */
    private String searchQuery;
	private MenuItem searchMenuItem;
	private SearchView searchView;
    /**
     * Set to true when a query is submitted. When the search action view later collapses while it
     * is true, the list is cleared, the flag and searchQuery are reset and the unfiltered feed is
     * requested again.
     */
    private boolean isSearched = false;
	private AudioPlayerInterface audioPlayerInterface;
	/**
	 * Duration from onPreparedAudio divided by 100, the same scale that seekPositionChange applies
	 * to positions. For example, a reported duration of 240000 is stored as 2400, so progress and
	 * maximum stay comparable on the round progress bar.
	 */
	private long songTotalDuration;
    /**
     * Global variable for Audio player
     */

    private NewsFeedItem currentPlayingSong;
	private TextView tvNoContent;
	/**
	 * Adapter index of the song shown as playing, paired with the currentPlayingSong field above.
	 * -1 means no song. isInvalidIndex rejects any value outside 0 to count-1 before items are
	 * read, and killFeedAudioPlayer resets both fields when advanced audio is off.
	 */
	private int currentPlayingSongIndex;
	private RoundProgress roundProgress;
	/**
	 * Indexes of menu items that were already hidden before search expanded. Collapsing or closing
	 * search re-shows only the indexes missing from this list, so items hidden on purpose stay
	 * hidden.
	 */
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
	private ArrayList<String> acessLevelList;
    /**
     * Card type filter sent with every feed request. It is read from the EXTRA_CARD_TYPES argument
     * in onCreate and in updateCardTypes, and redirectToCard replaces it with a single type. Null
     * means no type filter.
     */
    private ArrayList<String> cardTypes;
	/**
	 * Places ad cards between feed cards. It is cleared whenever page "1" is requested and on tab
	 * change, so ad placement starts over with each fresh list instead of carrying positions from
	 * the previous one.
	 */
	private ManualAdCardsProvider cardProvider;
	private ProgrammaticAdsManager programmaticAdsManager;
	private View newsFeedHeaderLayout;
	private View news_feed_list_header_bg_view;
	public ImageView imgHeroImage;
	private ImageView imgHeroImageOverlayStrip;
	private TextView tvNoContentIfHeaderShown;
	private int type;
	public ImageView fab;
	/**
	 * Toggled only through animateFAB and showSelfPublishDialog. It is true while the self-publish
	 * option dialog is open and the FAB shows the minus icon.
	 */
	private Boolean isFabOpen = false;
	private Activity mActivity;
	private FeedActivity feedActivity;
	private PermissionHelper permissionHelper;
	private boolean isVideoSelectedFromGallery = false;
	/**
	 * Last item tapped in an image or video area. onResume replays it when hasVideoPlayed is still
	 * set and the item's unlock type has become 0, so a video that first needed unlocking starts
	 * once access exists.
	 */
	private NewsFeedItem tempVideoItem;
	/**
	 * SKU list kept from the first onSkuDetails answer for a non-VIP user. onPurchase looks up the
	 * purchased VIP product in it before handing the purchase to the activity.
	 */
	private List<BillingManager.Sku> mskus;
	private String[] permissions1 = { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO" };
	/**
	 * Unpurchased product ids of the most recently fetched page. When the SKU answer for them is
	 * empty, they are added to arrayListProductIdNotHavingSku so that a later tap can retry the
	 * lookup.
	 */
	private ArrayList<String> listProductId;
    /**
     * True after a tap on a video-type card area. A successful coin unlock or onResume then starts
     * playback. Each playback path resets it, and a refusal other than a coin unlock clears it.
     */
    private boolean hasVideoPlayed = false;
	/**
	 * Debounce for playVideo. It is set when a player is opened and cleared one second later by
	 * videoPlayerRunnable, so repeated taps within that second open only one player.
	 */
	private boolean isVideoPlayerAlreadyOpen;
	/**
	 * Guards feed impression analytics. It is reset on pull-to-refresh, refreshList and tab
	 * change. onNewsFeedResponse sets it only when the activity carries a single feed item;
	 * otherwise every response sends impressions.
	 */
	boolean isImpressionEventTriggered;
	/**
	 * Main feed theme read from FeedActivity in onCreateView. When it is null, the action bar uses
	 * the default theme color, and card theme comparisons treat any card theme as a different
	 * topic.
	 */
	private FeaturedFeeds mainFeedThemeInfo;
	private SelfPublishDialogs mSelfPublishDialog;
	/**
	 * Live event chosen by CreateLiveEventTask through startStreaming. A type 5 card cannot be
	 * created without its ingestion address, and its watch URI is sent with the card request.
	 */
	EventData geEventData;
	/**
	 * Texts typed in the social promotion popup. They are sent with the chat card request and, for
	 * live video, copied into ChoosenSocialPromotionOption together with the three check box flags
	 * below.
	 */
	private String facebookShareText;
	private String twitterShareText;
	private String pushNotificationText;
	private boolean isFacebookChecked;
	private boolean isTwitterChecked;
	private boolean isPushNotificationChecked;
	private GoogleSignInClient mSignInClient;
	private String mChosenAccountName;
	private String mRecordVideoPath;
	/**
	 * Kept while Google sign-in and live event creation run, together with gMultipartModel.
	 * startStreaming can then create the card later with the same type and access settings.
	 */
	int selfPublishType;
	/**
	 * Created in onAttach and set to null in onDetach. Its state is written into a nested bundle
	 * in onSaveInstanceState and restored from it in onActivityCreated.
	 */
	private SelfPublishImagePicker spPhotoImagePicker;
	/**
	 * Last known coordinates as strings. When the activity reports no location, the previous
	 * values, or null before any fix, are sent with the feed request.
	 */
	private String latitude;
	private String longitude;
	/**
	 * When true, onResume clears the list and reloads page one, then returns before its other
	 * work. It is set when a live video chat starts and when the location changes while the
	 * fragment is in the background.
	 */
	private boolean doRefreshOnresume;
	/**
	 * Set through showSearchView. While it is false, onCreateOptionsMenu inflates nothing, so
	 * searchMenuItem and searchView stay null and onQueryTextSubmit returns early.
	 */
	private boolean doShowView;
	/**
	 * Runs the SaleTimerTask once per second. Every place that starts a new task or tears down
	 * first finishes the old task and cancels and purges the timer, so at most one countdown
	 * updates rows.
	 */
	private Timer timer;
	private Handler videoPlayHandler;
	/**
	 * The token identifies this fragment's listener registration with the shared billing manager.
	 * The same value is passed with the SKU detail request so that responses can be routed back to
	 * this instance.
	 *
	 * Tags this fragment's billing listener and purchase requests. onDestroy passes the same value
	 * to removeListener, so it must stay fixed for the fragment's lifetime.
	 *
	 * Fixed once per fragment instance and passed with every SKU and purchase request, so those
	 * billing calls all carry this fragment's token.
	 *
	 * Passed as the request token with every requestSkuDetails call, so it is fixed per fragment
	 * instance by its identity hash code.
	 */
	private int billingManagerRequestToken = this.hashCode();
	/**
	 * Product ids whose SKU details came back empty. fetchSkuDetailAgain requests only these when
	 * the user taps a paid card that still has no SKU.
	 */
	private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
	/**
	 * Random id of the newest feed request. Workers compare their captured copy with this field,
	 * so a slower older page cannot be shown over a newer list or toggle its empty text.
	 */
	private String requestTag;
	/**
	 * Query of the latest request. onGetPurchases reuses it to restart a postponed request, and
	 * onSkuDetails passes it when it completes a parked response.
	 */
	private String pendingSearchQuery;
	/**
	 * Response waiting for SKU details. It is only delivered if isCallToOnNewsFeedResponsePending
	 * is still true and pendingCurrentRequestTag still equals requestTag when onSkuDetails
	 * arrives.
	 */
	private NewsFeedResponse pendingNewsFeedResponse;
	/**
	 * True between parking a response for SKU details and onNewsFeedResponse running;
	 * onNewsFeedResponse clears it first, so the same response is never delivered twice.
	 */
	private boolean isCallToOnNewsFeedResponsePending;
	/**
	 * Chat card whose closed state was last announced. onDialogAction opens its discussion when
	 * the user presses ok in that dialog.
	 */
	private NewsFeedItem mChatItem;
    /**
     * HTTP transport and GSON factory for the YouTube client that CreateLiveEventTask builds on
     * its background thread.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	private String pendingCurrentRequestTag;
	private boolean pendingIsTabSelected;
	MultipartModel gMultipartModel;
	/**
	 * Marks that the next onSkuDetails answers a retry for cards without SKU. That answer then
	 * only updates items already in the adapter instead of completing a parked feed response.
	 */
	private boolean isFetchingSkuDetailAgain;
	private boolean isUpdateLiveVideoStatus;
	/**
	 * Feed requests wait until this is true. It is set in onCreate when purchases are already
	 * cached and in onGetPurchases after the billing manager reports them.
	 */
	private boolean isPurchasesFetched;
	/**
	 * Current sale countdown. onScroll refills its view holder map with the visible merchandise
	 * rows so that each tick only touches those rows.
	 */
	private SaleTimerTask customRunnable = null;
	private  Map<String,FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

    /**
     * Posted one second after a player opens; it re-enables playVideo so that the next tap can
     * open a player again.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

	private Handler updateHandler = new Handler();
	int delay = 1000;

	// Stops pending updates; reschedules itself only if removing the callbacks fails
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				updateHandler.removeCallbacks(runnable);
			} catch (Exception e) {
				e.printStackTrace();
				updateHandler.postDelayed(runnable, delay);
			}
		}
	};

	/**
	 * Receives image picker results. The cropped image path starts PublishActivity as Type 2 with
	 * the access levels from mSelfPublishDialog, which exists here because only the photo option
	 * passes the picker to a dialog.
	 */
	private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
		@Override
		public void onPickError(String error) {
			showWarning(error);
		}

		@Override
		public void onPickCroppedImageFile(String filePath) {
			Intent intent = new Intent(getContext(), PublishActivity.class);
			intent.putExtra("Type", 2);
			intent.putExtra("File_path", filePath);
			intent.putExtra("AccessLevel", mSelfPublishDialog.getAccessLevelList());
			startActivity(intent);
		}

		@Override
		public final void onPickImageFile(String filePath) {
		}
	};

	/**
	 * Marks every adapter card whose product id equals the purchased id, so several cards sharing
	 * one product all unlock. It does nothing without an adapter or with an empty id, and only
	 * changes item fields; callers redraw.
	 */
	private void updateNewsFeedForPurchasedProduct(String purchasedProdctId) {
		if (adapter != null && !TextUtils.isEmpty(purchasedProdctId)) {
			// Every adapter entry is cast to NewsFeedItem; ad cards are NewsFeedItem too, as
			// onClick's isAdCard check shows.
			for (Response mainFeedResponse : adapter.getAllItems()) {
				NewsFeedItem newsFeedItem = (NewsFeedItem) mainFeedResponse;
				if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(purchasedProdctId)) {
					newsFeedItem.setPurchased(true);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The permission explanation is shown each time the activity is created, before any saved
		// picker state is restored.
		getBaseActivity().showPermissionAlert(getContext(),
				getString(R.string.permission_alert_message));
		// The picker exists here because onAttach creates it before onCreate. Its bundle is stored
		// under the same key that onSaveInstanceState writes.
		if (savedInstanceState != null && spPhotoImagePicker != null){
			Bundle savedStates = savedInstanceState.getBundle("backgroundImagePicker_state");
			spPhotoImagePicker.getImagePicker().restoreState(savedStates);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results to the helper created by animateFAB. Before the FAB has been used the
		// helper is null and nothing is forwarded.
		if (permissionHelper != null) { permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults); }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Purchases may already be cached from elsewhere. In that case feed requests need not wait
		// for onGetPurchases.
		if(InAppItemsBean.getInstance().getPurchasedItems() != null) {
			isPurchasesFetched = true;
		}

		((BaseActivity) getBaseActivity()).getBillingManager().addListener(billingManagerRequestToken,this);


		((BaseActivity) getBaseActivity()).getBillingManager().bind();
		// Needed for onCreateOptionsMenu to be called, where search is set up when doShowView
		// allows it.
		setHasOptionsMenu(true);
		mActivity = getActivity();
		cardProvider = new ManualAdCardsProvider();
		programmaticAdsManager = new ProgrammaticAdsManager();

		// Asks for subscription SKUs with this fragment's token. The first SKU answer that arrives
		// while mskus is null for a non-VIP user is taken as this list in onSkuDetails.
		AppUtils.requestSkuDetailsForSubscrition(getBaseActivity(),((BaseActivity) getBaseActivity()).getBillingManager(),billingManagerRequestToken);

		// Missing arguments leave cardTypes and searchQuery null, which means no type filter and
		// an unfiltered first load in onCreateView.
		cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
		searchQuery = (String) getArgument("search_extra", null);

		// One receiver handles purchases, subscription responses, chat endings, location changes,
		// deal state, completions and like/comment updates. It is registered on the activity as
		// not exported, so only broadcasts from the app itself arrive, and it is unregistered in
		// onDestroy.
		IntentFilter contentChangeIntentFilter = new IntentFilter("user_vip_purchase_success");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE");
		contentChangeIntentFilter.addAction("user_product_purchase_success");
		contentChangeIntentFilter.addAction("alternate_subscription_response");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
		contentChangeIntentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
		ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, contentChangeIntentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		// Handler on the main thread; playVideo uses it to post the one-second reset of
		// isVideoPlayerAlreadyOpen.
		videoPlayHandler = new Handler();
	}

	/**
	 * Dispatches on the action string to exactly one helper. Each helper works on adapter items by
	 * card id and either redraws a single row or calls notifyDataSetChanged.
	 */
	private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public  void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("user_product_purchase_success")){
				onBroadcastActionProductPurchase(intent);
			}
			else
			if (intent.getAction().equals("alternate_subscription_response")) {
				onBradcastActionAlternateSubscription();
			} else
			if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_CHAT_ENDED") || intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED")) {
				onBroadcastActionLiveChatEnd(intent);
			}
			else if(intent.getAction()!=null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
				onBradcastActionSignificantLocation();
			}
			else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE")) {
				onBradcastActionFeedComplete(intent);
			}
			else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED")) {
				onBradcastActionFeedComplete(intent,RefreshType.DEAL_EXPIRED);
			}
			else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT")) {
				onBradcastActionFeedComplete(intent,RefreshType.DEAL_SOLD_OUT);
			} else
				if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {
					onBroadcastActionFeedChanged(intent);
				}
				else  if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT")) {
					updateLikeComment(intent);
			}
		}

		private void updateLikeComment(Intent intent) {
			// Without an itemID extra or an adapter nothing changes. Missing count extras default
			// to 0, so a partial broadcast resets those counts to zero.
			if (!intent.hasExtra("itemID")) return;
			if (adapter == null) return;
			String currentEditedFeedId = intent.getStringExtra("itemID");
			NewsFeedItem item = (NewsFeedItem) adapter.getItem(currentEditedFeedId);
			if (item == null) return;
			item.setTotalComments(intent.getIntExtra("comment_count",0));
			item.setLikes_count(intent.getIntExtra("like_count",0));
			item.setHas_liked(intent.getIntExtra("is_liked",0));
		}

		// Redraws the visible row and recounts its likes and comments; a card off screen gets only
		// its counts updated.
		private void onBroadcastActionFeedChanged(Intent intent) {

			String currentEditedFeedId = intent.getStringExtra("itemID");
			refreshSingleFeedCard(currentEditedFeedId, RefreshType.REFRESH_LIKE_COMMENT_COUNT);
		}

		// The card id comes from the item extra, unlike like/comment broadcasts which use itemID.
		// A missing id means nothing happens.
		private void onBradcastActionFeedComplete(Intent intent) {
			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,RefreshType.COMPLETE_ITEM);
			}
		}

		// Same extra, with the refresh type chosen by the caller: deal expired or deal sold out
		// flags are set on the matching card.
		private void onBradcastActionFeedComplete(Intent intent, RefreshType reqType) {
			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,reqType);
			}
		}

		private void onBradcastActionSignificantLocation() {

			try {
				// While in the background the reload is postponed to onResume. Otherwise
				// refreshList clears the list and reloads with the current query; any exception is
				// only logged so the receiver never throws.
				if(isInBackground){
					doRefreshOnresume = true;
					return;
				}
				refreshList();
			} catch (Exception e) {
				AndroidLogger.logException(e.getMessage());
			}
		}

		// Marks the chat card closed via LIVE_CHAT_COMPLETE; the same handling serves text and
		// video chat endings.
		private void onBroadcastActionLiveChatEnd(Intent intent) {

			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,RefreshType.LIVE_CHAT_COMPLETE);
			}
		}

		// Only redraws all rows so that state changed by the subscription response is shown; no
		// data is reloaded.
		private void onBradcastActionAlternateSubscription() {
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}

		// Adds the id to the cached purchased map (only if that map exists), marks matching cards
		// purchased and redraws the list.
		private void onBroadcastActionProductPurchase(Intent intent) {
			String purchasedProductId = intent.getStringExtra("purchase_product_id");
			addPurchasedProductInPurchasedList(purchasedProductId);
			updateNewsFeedForPurchasedProduct(purchasedProductId);

			if (adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	};


	@Override
	public void onPause(){
		super.onPause();
		// Together with clearing the dead-object listener, this means location changes and billing
		// dead-object notices are handled differently while paused; onResume reverses both.
		isInBackground = true;
		((BaseActivity) getBaseActivity()).getBillingManager().setDeadObjectNotify(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created before onCreate runs, so the restore in onActivityCreated and the photo option
		// in the self-publish dialog can rely on it.
		spPhotoImagePicker = new SelfPublishImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromParentFragment(this));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);


		// Without showSearchView(true) no menu is inflated, and searchMenuItem and searchView
		// remain null.
		if(!doShowView)
			return;

		inflater.inflate(R.menu.newsfeed_menu, menu);

		searchMenuItem = menu.findItem(R.id.search);

		AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());

		// Remembers which items start hidden so the collapse and close handlers do not reveal
		// them.
		invisibleMenuItem.clear();
		for (int index = 0; index < menu.size(); index++) {
			if (!menu.getItem(index).isVisible()) {
				invisibleMenuItem.add(index);
			}
		}

		MenuItemCompat.setOnActionExpandListener(searchMenuItem,
				new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						invisibleMenuItem.clear();
						for (int index = 0; index < menu.size(); index++) {
							if (!menu.getItem(index).isVisible()) {
								invisibleMenuItem.add(index);
							}
							menu.getItem(index).setVisible(false);
						}
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						// Re-shows every item whose index is not recorded as hidden before search
						// expanded.
						for (int index = 0; index < menu.size(); index++) {
							if (!invisibleMenuItem.contains(index)) {
								menu.getItem(index).setVisible(true);
							}
						}

						// Only a submitted search causes a reload. The list, audio and pagination
						// are cleared, the query forgotten, the loader shown and the unfiltered
						// feed requested. Collapsing without searching keeps the current list.
						if (isSearched) {
							if (adapter != null) {
								adapter.clear();
								killFeedAudioPlayer();
								// Null pagination makes getPageNumber return "1", so the next
								// request starts a fresh first page and also clears the ad
								// placement.
								adapter.setPagination(null);
								if (tvNoContentIfHeaderShown != null)
									tvNoContentIfHeaderShown
											.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
							isSearched = false;
							searchQuery = null;
							if (isAlive())
								getActivity().findViewById(R.id.loaderview)
										.setVisibility(View.VISIBLE);
							requestNewsFeed(false);
							return true;
						} else {
							return true;
						}
					}
				});

		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		AppUtils.changeSearchViewCursor(getContext(), searchView);

		searchView.setOnQueryTextListener(this);

		searchView.setQueryHint(getString(R.string.search_hint_text1));

		AppUtils.changeSearchViewTextColor(getContext(), searchView);

		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Closing the search view restores the menu items the same way collapsing does, but does
		// not reload the feed.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				for (int index = 0; index < menu.size(); index++) {
					if (!invisibleMenuItem.contains(index)) {
						menu.getItem(index).setVisible(true);
					}
				}
				return true;
			}
		});

		// A query passed in as search_extra is submitted at once (second argument true), which
		// runs onQueryTextSubmit and loads the filtered feed.
		if (searchQuery != null) {
			searchView.setQuery(searchQuery, true);
		}
	}

	/**
	 * Handled in refreshSingleFeedCard: LIVE_CHAT_COMPLETE closes the chat, DEAL_EXPIRED and
	 * DEAL_SOLD_OUT set the deal flags, REFRESH_LIKE_COMMENT_COUNT recounts, and COMPLETE_ITEM has
	 * no case, so it only rebinds the row.
	 */
	public enum RefreshType {LIVE_CHAT_COMPLETE,COMPLETE_ITEM,DEAL_EXPIRED,DEAL_SOLD_OUT,REFRESH_LIKE_COMMENT_COUNT};

    /**
     * Reloads after the card type argument has changed. The list and audio are cleared first. If
     * the activity carries a single feed item, it is either shown alone or, with GET_TIME, sent
     * through the server-time request that computes its sale state. Otherwise a filtered request
     * runs with sleepCallPending as the tab flag.
     */
    public void updateCardTypes(boolean sleepCallPending) {

        // Same key as EXTRA_CARD_TYPES; a missing argument sets cardTypes to null, meaning no
        // filter.
        cardTypes = (ArrayList<String>) getArgument("newsfeed_card_types", null);
        if (adapter != null) {
            adapter.clear();
            killFeedAudioPlayer();
            adapter.setPagination(null);
            if (tvNoContentIfHeaderShown != null) {
                tvNoContentIfHeaderShown
                        .setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {

            /*
            With GET_TIME in the intent the server time is fetched first;
            otherwise the passed feed item is shown directly.
             */
            if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("GET_TIME")) {
                // With GET_TIME, the feed is requested only to learn the server's current time,
                // and the activity's item is then shown with its sale state; the loader stays
                // visible until that worker finishes.
                requestNewsFeedWithFilterToGetServerTime();
                Log.e("####News feed", "correct case fetching server time");
                mActivity.findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
            } else {
                Log.e("####News feed", "incorrect case not fetching server time");
                ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<>();
                newsFeedItems.add(((FeedActivity) mActivity).getFeedItem());
                // Wrapping the single item in a response lets onNewsFeedResponse apply the usual
                // SKU, theme, ad and timer handling to it.
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(newsFeedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                mActivity.findViewById(R.id.loaderview).setVisibility(View.GONE);
                finishRefreshing();
                ((FeedActivity) mActivity).setRequestApiCalled(true);
            }
        } else {
            requestNewsFeedWithFilter(searchQuery, sleepCallPending);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first visible position is saved; the list itself is reloaded from the network
        // on recreation.
        if (listView != null) {
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
        }

        if (spPhotoImagePicker != null) {
            // The bundle is attached to outState before the picker writes into it; the same object
            // is filled afterward, so the saved state includes the picker's values.
            Bundle backgroundImagePickerBundle = new Bundle();
            outState.putBundle("backgroundImagePicker_state", backgroundImagePickerBundle);
            spPhotoImagePicker.getImagePicker().saveState(backgroundImagePickerBundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        if (!Constants.IS_HOME_ENABLED) {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                    GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                    GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
        }

        // The host is assumed to be FeedActivity; the theme, tab host, location and single feed
        // item are all read from it.
        feedActivity = (FeedActivity) getActivity();

        mainFeedThemeInfo = feedActivity.getMainFeedThemeInfo();

        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The fragment is passed as the click listener, so every card tap reaches onClick together
        // with the tapped view and position.
        adapter = new NewsFeedAdapter(getActivity(), this, listView);
        adapter.setOnSubItemClickListener(this);
        fab = (ImageView) rootView.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());

        listView.setBackgroundColor(getActivity().getApplicationContext().getResources()
                .getColor(android.R.color.white));

        int primaryColorCms = AppUtils.getObvomexPrimaryColorCms(getContext());

        rootView.findViewById(R.id.relative_distance).setBackgroundColor(primaryColorCms);
        rootView.findViewById(R.id.linear_distance).setBackgroundColor(primaryColorCms);

        AppUtils.setProgressColor(getContext(), rootView, R.id.progressbar);

        // The header scrolls with the list as row 0. That is why position 0 is skipped when
        // merchandise rows are collected for the sale timer.
        View pinnedHeaderView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);

        newsFeedHeaderLayout = pinnedHeaderView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = pinnedHeaderView.findViewById(R.id.item_news_feed_headerView);
        // The spacer is visible only while the tab bar is, so the first card is not hidden under
        // the tabs.
        if (feedActivity.getTabHostFragment() != null && feedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }

        imgHeroImage = (ImageView) pinnedHeaderView.findViewById(R.id.imgHeroImage);
        imgHeroImageOverlayStrip = (ImageView) pinnedHeaderView.findViewById(R.id.img_overlay);
        // The overlay strip follows the slant setting here; onNewsFeedResponse and the theme
        // toggle may hide it again later.
        imgHeroImageOverlayStrip.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) pinnedHeaderView.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));

        // The header must be added before setAdapter for it to appear as part of this ListView.
        listView.addHeaderView(pinnedHeaderView);
        listView.setAdapter(adapter);

        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // 80dp and 16dp in pixels using the display density; at a density of 2.0 they become 160
        // and 32. The 80dp value both pads the empty-text view and offsets the refresh spinner
        // below the action bar.
        int actionBarHeight = (int) (80 * getResources()
                .getDisplayMetrics().density);
        int padding_22dp = (int) (16 * getResources()
                .getDisplayMetrics().density);

        tvNoContent.setPadding(padding_22dp, actionBarHeight, padding_22dp, padding_22dp);

        mSwipeLayout.setProgressViewOffset(false, 0, actionBarHeight);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // A pull refresh first stops the sale timer so it no longer updates rows of the old list.
        // It then clears the list, audio, pagination and the activity's single feed item, and
        // reloads with the current query.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("@@@destrrr", "adadasdadsads");
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                adapter.clear();
                killFeedAudioPlayer();
                adapter.setPagination(null);
                if (mActivity != null && mActivity instanceof FeedActivity) {
                    ((FeedActivity) mActivity).setFeedItem(null);
                }
                isImpressionEventTriggered = false;
                requestNewsFeedWithFilter(searchQuery, false);
            }
        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);

        if (mainFeedThemeInfo != null && !mainFeedThemeInfo.isToggle_hero_image()) {
            imgHeroImage.setVisibility(View.GONE);
            imgHeroImageOverlayStrip.setVisibility(View.GONE);
        }

        // Read once when the view is created; changing the client setting later has no effect on
        // this list.
        boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();

        listView.setOnScrollListener(new EndlessScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // A growing first visible index means scrolling down, which hides the tab bar and
                // FAB; a shrinking one shows them. Tabs move only when scrolling headers are
                // enabled.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (isScrollable && feedActivity != null && feedActivity.getTabHostFragment() != null) {
                        feedActivity.getTabHostFragment().hideTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);
                    }
                    hideFab();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (isScrollable && feedActivity != null && feedActivity.getTabHostFragment() != null) {
                        feedActivity.getTabHostFragment().showTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }
                    showFab();
                }
                mLastFirstVisibleItem = firstVisibleItem;

                // On each scroll event the sale task's map of visible merchandise rows is rebuilt.
                // The map's own lock is held because the timer thread reads it every second. Keys
                // are list positions, which count the header.
                if (customRunnable != null) {
                    synchronized (customRunnable.getViewHolderMap()) {
                        customRunnable.getViewHolderMap().clear();
                        // getFirstVisiblePosition returns -1 while the list has no children; the
                        // loop is skipped then.
                        if (listView.getFirstVisiblePosition() != -1 && listView.getLastVisiblePosition() != -1) {
                            for (int position = listView.getFirstVisiblePosition(); position <= listView.getLastVisiblePosition(); position++) {
                                if (position != 0) {
                                    NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(position);
                                    if (isMerchandiseItem(item)) {
                                        // The attached row's tag is cast to MerchandiseViewHolder,
                                        // so merchandise rows must use that holder.
                                        customRunnable.getViewHolderMap().put(position, (NewsFeedAdapter.MerchandiseViewHolder) getViewByPosition(position, listView).getTag());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only a page with a non-blank next link leads to a request; getPageNumber then
                // reads the page number from that link.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestNewsFeedWithFilter(searchQuery, false);
                }
            }
        });

        // Waits for the tab bar's first layout, then gives the header spacer the same height. The
        // listener removes itself, so this happens once.
        if (feedActivity != null && feedActivity.getTabHostFragment() != null && feedActivity.getTabHostFragment().tabLayout != null) {
            ViewTreeObserver vto = feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (feedActivity != null) {
                            feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewGroup.LayoutParams params = news_feed_list_header_bg_view.getLayoutParams();
                            params.height = feedActivity.getTabHostFragment().tabLayout.getHeight();
                        }
                    }
                });
            }
        }

        // The theme's header image is used when present, otherwise the community hero image.
        if (mainFeedThemeInfo != null) {
            if (!TextUtils.isEmpty(mainFeedThemeInfo.getHeader_image())) {
                ImageHelper.displayDefaultImage(mainFeedThemeInfo.getHeader_image(), imgHeroImage);
            } else {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(),
                        imgHeroImage);
            }
            updateUiWithTheme();
        } else {
            ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
        }

        // With no initial search, the feed loads here. With a search query, onCreateOptionsMenu
        // submits it instead, so it is not loaded twice.
        if (searchQuery == null) {

            if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {
                /*
                Without GET_TIME in the intent the passed feed item is shown directly.
                 */
                if (mActivity.getIntent() != null && !mActivity.getIntent().hasExtra("GET_TIME")) {
                    ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<>();
                    newsFeedItems.add(((FeedActivity) mActivity).getFeedItem());
                    NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                    newsFeedResponse.setCards(newsFeedItems);
                    onNewsFeedResponse(newsFeedResponse, null, null);
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                    finishRefreshing();
                    // The API-called mark is set only when no feed filter exists for the card's
                    // type, in lower case.
                    if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                        ((FeedActivity) mActivity).setRequestApiCalled(true);
                    }
                }
            } else {
                requestNewsFeed(true);
            }
        }

        // The downloader is initialised only when advanced audio is enabled, which is when
        // download buttons need it.
        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }

        AppUtils.setGenreList(getContext());
        // Decides whether the self-publish FAB appears; it stays hidden for unverified users.
        requestVerifiedSelfPublishDetail();
        return rootView;

    }

    private boolean isMerchandiseItem(NewsFeedItem item) {
        // InternalMerchandise counts only with category merchandise_item or concert_ticket, while
        // ExternalMerchandise counts for any category. For example, InternalMerchandise with
        // category apparel returns false. getContent() must not be null.
        if (item != null && item.getContent().getProductType() != null && (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                || item.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise"))) {
            return item.getContent().getCategory() != null && (item.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) || item.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise");

        }
        return false;
    }

    private void requestVerifiedSelfPublishDetail() {

        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Only verified users can get the publish button; guests and unverified users return here
        // with the FAB untouched.
        if (mainUser == null || !mainUser.isVarifieduser()) {
            return;
        }
        // The detail is cached on AppDelegate, so the request runs once and later views show the
        // button at once.
        if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
            RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (response != null && response.isSuccess()) {
                        AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) response);
                        setVisiblityOfSelfPublishButton();
                    }
                }
            });
        } else {
            setVisiblityOfSelfPublishButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        // Dropping the activity reference and the audio callback here pairs with onResume, which
        // sets both again.
        super.onStop();
        feedActivity = null;
        AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        dismissProgressDialog();
    }


    @Override
    public void onResume() {
        // Cleared before anything else so broadcasts that arrive during resume reload directly.
        super.onResume();
        isInBackground = false;
        ((BaseActivity) getBaseActivity()).getBillingManager().setDeadObjectNotify(this);

        feedActivity = (FeedActivity) getActivity();

        // A pending reload replaces the rest of resume. Video replay, like and comment sync and
        // the stored card check wait for the next resume.
        if (doRefreshOnresume) {
            doRefreshOnresume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
            requestNewsFeed(false);
            return;
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Replays the last tapped video only once its unlock type has become 0, as after a
        // purchase or VIP change on another screen.
        if (hasVideoPlayed && tempVideoItem != null && tempVideoItem.getUnlockType() == 0) {
            playVideo(tempVideoItem);
        }

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()
                && AppSession.getInstance().getMainUser().getVerified() != null) {
            AppSession.getInstance().getMainUser().getVerified().equalsIgnoreCase("true");
        }
        // Copies like and comment counts changed on other screens back into adapter items; a
        // failure is logged and resume continues.
        if (adapter != null) {
            try {
                adapter.updateLikeAndComment();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }


        if (getActivity() != null) {
            KeyBoard.hide(getActivity());
        }

        getCurrentAAPPlayingSong();

        // A card id stored in preferences is opened once. It is removed before the request, so a
        // failed fetch or a later resume does not open it again.
        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);
            String cardID = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();
            RestContext.getSingleCardAsync(cardID, getActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (response != null && response.isSuccess()) {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem feedItem = singleCard.getCard();
                            if (feedItem != null) {
                                redirectToCard(feedItem);
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown steps share one try block; if one throws, the steps after it are skipped
        // and the exception is printed.
        try {
            if (NewsFeedFragment.this.adapter != null) {
                NewsFeedFragment.this.adapter.clear();
                NewsFeedFragment.this.adapter = null;
            }

            // The receiver is unregistered from the same activity it was registered on, and the
            // billing listener is removed with the same token used in onCreate.
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBillingManager().removeListener(billingManagerRequestToken);
            ((BaseActivity) getBaseActivity()).getBillingManager().unbind();

            if (customRunnable != null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPageNumber() {
        // Returns the page query parameter of the next link; for example, a next link ending in
        // ?page=3 gives "3". Without an adapter, pagination or next link it returns "1", which
        // callers treat as a fresh first page. A next link without that parameter gives null.
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }
        return "1";
    }

    private void requestLike(NewsFeedItem item) {
        // The activity sends the like; the refreshed item comes back and only its visible row is
        // redrawn.
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem refreshedItem) {
                refreshChild(refreshedItem);
            }
        });
    }

    private void startLiveVideoChat(Bundle bundle) {
        // Set so that returning from the live chat screen reloads the feed in onResume and shows
        // the new card.
        doRefreshOnresume = true;
        if (mSelfPublishDialog != null) {
            mSelfPublishDialog.dismiss();
        }
        ApplicationPager.openVideoLiveChat(getActivity(), bundle);
    }

    private void addItemToTracker(NewsFeedItem item) {
        // The tracker is cleared first, so afterwards it holds only this item's counts.
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        tracker.clearTrackerArrayList();
        int likesCount = item.getLikes_count();
        tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());
    }

    private void requestNewsFeed(boolean pendingIsTabSelected) {
        // Always requests without a query, so the loaded feed is unfiltered even if text remains
        // in the search box.
        requestNewsFeedWithFilter(null, pendingIsTabSelected);
    }

    // Product ids of the given cards that are not purchased yet
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> productIds = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : cards) {
            String productId = item.getProductId();
            // Empty ids and ids in the purchased map are skipped. Duplicates are kept, so two
            // cards with the same product add it twice. With no purchased map, every non-empty id
            // is returned.
            if (productId == null || productId.equals("")
                    || purchasedItems != null && purchasedItems.containsKey(productId)) {
                continue;
            }
            productIds.add(productId);
        }
        return productIds;
    }

    private void requestFetchPurchases() {
        // The answer comes back in onGetPurchases, which stores it and restarts the postponed feed
        // request.
        if (getBaseActivity() == null) {
            return;
        }
        if (((BaseActivity) getBaseActivity()).getBillingManager() == null) {
            return;
        }
        ((BaseActivity) getBaseActivity()).getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    private void executeChatCardApi(final int type, final MultipartModel multipartModel) {
        // Type 4 creates a text chat card and type 5 a live video card. The REST call blocks, so
        // everything runs on a new thread, and dialogs and analytics are triggered from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a live video card needs stream credentials before it can be created
                if (type == 5 && (geEventData == null || StringUtils.isBlank(geEventData.getIngestionAddress()))) {
                    dismissProgressDialog();
                    showStreamCreadentialError(type, true);
                    return;
                }
                // The progress dialog appears only after the stream check has passed.
                showProgressDialogOnUIThread();
                // A missing token ends the flow with a warning and hides the loader on the UI
                // thread.
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    dismissProgressDialog();
                    showWarningDialog(getString(R.string.error_access_token_not_found));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // Text chats send an empty watch URI. The access flags, coin cost and category
                // come from the self-publish dialog's model, and the promotion flags and texts
                // come from the popup.
                Response response = RestContext.loadChatCard(type == 5 && geEventData != null ? geEventData.getWatchUri() : "",
                        accessToken.getAccessToken(), "1", null,
                        multipartModel.isVip_access(), multipartModel.isPlatinum_access(),
                        multipartModel.isGold_access(), multipartModel.isSilver_access(),
                        multipartModel.isBronze_access(), multipartModel.isCoin_access(),
                        multipartModel.getCoin_access_cost(), SelfPublishData.getInstance().getSelectedFeedCategoryId(),
                        type, Boolean.valueOf(isFacebookChecked), Boolean.valueOf(isTwitterChecked),
                        Boolean.valueOf(isPushNotificationChecked),
                        facebookShareText, twitterShareText, pushNotificationText);

                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    // For type 5, status 406 shows the creation error and ends here. Other
                    // statuses fall through to the text or video chat message, or to the
                    // response's own error for other types.
                    if (showStreamCreadentialError(type, response.getHttpStatusCode() == 406)) {
                        return;
                    }
                    if (type == 4) {
                        showMsg(getBaseActivity().getResources().getString(R.string.unable_start_live_chat));
                    } else if (type == 5) {
                        showMsg(getBaseActivity().getResources().getString(R.string.unable_start_live_video_chat));
                    } else {
                        showResponseError(response);
                    }
                    return;
                }

                NewsFeedResponse feedResponse = (NewsFeedResponse) response;
                if (feedResponse == null) {
                    dismissProgressDialog();
                    return;
                }
                NewsFeedItem card = feedResponse.getCard();
                if (card == null) {
                    dismissProgressDialog();
                    return;
                }
                // The latest chat id is saved only while the fragment is alive, since
                // getBaseActivity is needed for the context.
                if (isAlive() && card != null) {
                    SharedPref.getInstance(getBaseActivity().getApplicationContext()).saveLatestChatId(card.getId());
                }
                // The card is marked as live video only for type 5; its broadcast URL is the
                // ingestion address, or empty without an event.
                card.getContent().setIsLiveVideo(type == 5);
                card.setLive_broadcast_url(geEventData == null ? "" : geEventData.getIngestionAddress());

                // Only live video stores the promotion choices in the shared
                // ChoosenSocialPromotionOption.
                if (type == 5) {
                    ChoosenSocialPromotionOption promotionOption = ChoosenSocialPromotionOption.getInstance();
                    promotionOption.setFacebookChecked(isFacebookChecked);
                    promotionOption.setFacebookShareText(facebookShareText);
                    promotionOption.setTwitterChecked(isTwitterChecked);
                    promotionOption.setTwitterShareText(twitterShareText);
                    promotionOption.setPushNotificationChecked(isPushNotificationChecked);
                    promotionOption.setPushNotificationText(pushNotificationText);
                }
                if (type == 4) {
                    AppUtils.sendLivetextChatEvent(mActivity, true, card);
                }
                // The new chat's discussion opens unless a group has set commentClicked; it passes
                // the chat's status as the close-popup flag.
                if (!commentClicked) {
                    openDiscussion(card, card.getContent().isStatus());
                }
            }
        }).start();
    }

    private void showProgressDialogOnUIThread() {
        if (isAlive()) {
            getBaseActivity().showProgressDialogOnUIThread();
        }
    }

    private void showStreamAlreadyExistError() {
        if (mActivity != null) {
            ((ParentBaseActivity) mActivity).showDialogWithOneButton(getString(R.string.error_live_video_chat_already_exists), getString(R.string.button_ok), null);
        }
    }


    private boolean showStreamCreadentialError(int chatType, boolean isCreationFailed) {
        // Returns true only for type 5 with a failed creation, after showing the dialog when an
        // activity is known. Callers use true to skip their own error message.
        if (chatType == 5 && isCreationFailed) {
            if (mActivity != null) {
                ((ParentBaseActivity) mActivity).showDialogWithOneButton(getString(R.string.error_live_video_chat_card_creation), getString(R.string.button_ok), null);
            }
            return true;
        } else {
            return false;
        }
    }

    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse, final String query, final HashMap<String, BillingManager.Sku> availableProducts) {
        // Cleared before any UI work so a late onSkuDetails cannot deliver the same parked
        // response again.
        isCallToOnNewsFeedResponsePending = false;
        finishRefreshing();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Rows are reset to normal views before new items are added.
                adapter.resetAdapterToNormalViews();

                List<NewsFeedItem> mCards = newsFeedResponse.getCards();

                FeaturedFeeds mainfeedTheme = SharedPref.getInstance(getContext()).getMainThemeInfoObject();


                //update sku in CARDS
                for (NewsFeedItem item : mCards) {
                    // Restores each card's downloaded-file state before it is shown.
                    checkExistingFile(item);

                    String productId = item.getProductId();
                    if (productId != null && !productId.equals("")) {
                        // A null map, where the lookup was skipped or failed, leaves cards without
                        // SKU. Tapping such a card later runs fetchSkuDetailAgain.
                        if (null != availableProducts && availableProducts.containsKey(productId)) {
                            item.setSku(availableProducts.get(productId));
                        }
                    }

                    // Purchase marking is independent of the SKU, so a bought card shows as
                    // purchased even when its SKU is missing.
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null && InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId)) {
                        item.setPurchased(true);
                    }
                }

                if (mainfeedTheme != null) {
                    for (NewsFeedItem item : mCards) {
                        if (item.getThemeInfo() != null) {
                            // A card's theme counts as foreign when either its id or its name
                            // differs from the main theme. A foreign theme that matches no known
                            // featured feed is replaced by the main theme, so cards from unknown
                            // topics use the main look.
                            if (item.getThemeInfo().getId() != mainfeedTheme.get_id() || !item.getThemeInfo().getName().equals(mainfeedTheme.getName())) {
                                FeaturedFeeds f = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                                if (f == null) {
                                    item.setTheme_info(mainfeedTheme.getTheme_info());
                                }
                            }
                        }
                    }
                }
                // Ads are inserted first and the result is appended, not swapped in. Fresh loads
                // rely on callers clearing the adapter beforehand.
                adapter.addAll(cardProvider.insertAdsBetweenCards(newsFeedResponse.getCards(), AppDelegate.getNativeAdsManager()));

                // Only responses flagged as having products restart the sale countdown. The old
                // task is finished and its timer cancelled so that only one task updates rows.
                if (newsFeedResponse.isHasProduct()) {
                    if (customRunnable != null) {
                        customRunnable.finishTask();

                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }

                    // Elapsed time is now minus the device time stored on the response. The
                    // server-time path records the device time just before calling here, so the
                    // value there is a few milliseconds.
                    long elapsedTime = Calendar.getInstance().getTimeInMillis() - newsFeedResponse.getDeviceTime();

                    // The task receives the live item list, list view and adapter, so it sees
                    // pages appended later without being recreated.
                    customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                    customRunnable.setElapsed_time(elapsedTime);
                    timer = new Timer();
                    // The first tick runs at once and then repeats every 1000 ms on the Timer's
                    // own thread.
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }

                if (getActivity() != null && getActivity().findViewById(R.id.loaderview) != null) {
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                }

                // The empty text inside the header shows only when the adapter is still empty
                // after adding this page.
                if (tvNoContentIfHeaderShown != null) {
                    if (adapter != null && adapter.getCount() == 0) {
                        tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                    } else {
                        tvNoContentIfHeaderShown.setVisibility(View.GONE);
                    }
                }

                if (!newsFeedResponse.getCards().isEmpty()) {
                    NewsFeedItem feedItem = newsFeedResponse.getCards().get(0);
                    NewsFeedItem dummyItem = ConversionHelper.objectFromJson(ConversionHelper.objectToJson(feedItem), NewsFeedItem.class);
                    dummyItem.setType("seasonepisode");
                    dummyItem.set_id(feedItem.getId());
                    dummyItem.setContent(feedItem.getContent());
                    dummyItem.setTheme_info(feedItem.getThemeInfo());
                }

                // Pagination is replaced after appending so onLoadMore and getPageNumber see the
                // next link of the page just shown.
                adapter.setPagination(newsFeedResponse.getPagination());


                // The first card's card_bg_color paints the list, header and overlay strip. An
                // unparseable color leaves the previous colors, while a missing color resets all
                // three to white.
                if (adapter.getCount() > 0) {
                    NewsFeedItem item = adapter.getItem(0);
                    if (item != null && item.getThemeInfo() != null && !StringUtils.isBlank(item.getThemeInfo().getCard_bg_color())) {
                        try {
                            int newColor = Color.parseColor(item.getThemeInfo().getCard_bg_color());
                            listView.setBackgroundColor(newColor);
                            newsFeedHeaderLayout.setBackgroundColor(newColor);
                            imgHeroImageOverlayStrip.setColorFilter(newColor);
                        } catch (Exception e) {
                            //unable to parse color code
                        }
                    } else {
                        int white = ContextCompat.getColor(getActivity(), android.R.color.white);
                        listView.setBackgroundColor(white);
                        newsFeedHeaderLayout.setBackgroundColor(white);
                        imgHeroImageOverlayStrip.setColorFilter(white);
                    }

                }

                // Re-syncs card play state with the advanced audio player after new items arrive.
                refreshSong();
                getCurrentAAPPlayingSong();

                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }

                //Results of a search query
                if (newsFeedResponse.getPagination() == null || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) {
                    // Only on a first page, one without a previous link, and only for a non-blank
                    // query, the no-result text quoting the query becomes the list's empty view.
                    // The ListView shows it only while the adapter has no items.
                    if (!StringUtils.isBlank(query)) {
                        tvNoContent.setText(getString(R.string.no_search_result) + " \"" + query + "\"");
                        tvNoContent.setVisibility(View.VISIBLE);
                        listView.setEmptyView(tvNoContent);
                    }
                }


                // Impressions are sent for every response until the flag is set. It is set only
                // when the activity carries a single feed item, so paged loads send one event per
                // page.
                if (!isImpressionEventTriggered) {

                    // mActivity is assumed to be FeedActivity here.
                    if (((FeedActivity) mActivity).getFeedItem() != null) {
                        isImpressionEventTriggered = true;
                    }

                    // One summary event carries the card count of this page, followed by one
                    // impression per card.
                    if (newsFeedResponse.getCards() != null) {
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedImpression", false, null, false, null, null, null, null, null, "" + newsFeedResponse.getCards().size());
                    }

                    for (NewsFeedItem item : newsFeedResponse.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, item));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, item);
                    }
                }


                if (adapter.getCount() > 0) {
                    NewsFeedItem item = adapter.getItem(0);
                    // The overlay strip shows when slants are enabled and the first card is not a
                    // video while metadata is enabled, and only if the main theme enables the hero
                    // image. Otherwise it is hidden.
                    if (AppUtils.isSlantEnabled() && (!item.getType().toLowerCase().equals("video") || !AppDelegate.getInstance().isMetaDataEnabled())) {
                        if (mainFeedThemeInfo != null) {
                            if (mainFeedThemeInfo.isToggle_hero_image()) {
                                imgHeroImageOverlayStrip.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        imgHeroImageOverlayStrip.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void requestUnlockCard(final NewsFeedItem item) {
        // Spends the card's coin cost through CoinManager. On success the unlock is recorded
        // locally and sent with UnlockContent, rows are redrawn, and, if the tap came from a video
        // area, the content plays according to its type.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // A result after the fragment has gone is ignored, including the progress dialog.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (result.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The local unlock list is updated at once so rows redraw as unlocked without
                    // waiting for the server request, whose response is not read here.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    adapter.notifyDataSetChanged();
                    // Playback starts only if the unlock began from a video tap; each branch
                    // clears the flag before starting so onResume does not replay it.
                    if (hasVideoPlayed) {
                        if (item.getType().toLowerCase().equals("movie")) {
                            hasVideoPlayed = false;
                            AppUtils.playVideoForMoviesFeed(0, item, getActivity(),NewsFeedFragment.this, null);
                        } else if (item.getType().toLowerCase().equals("movieextra")) {
                            hasVideoPlayed = false;
                            AppUtils.playVideoForMoviesFeed(0, item, getActivity(),NewsFeedFragment.this, null);
                        } else if (item.getType().toLowerCase().equals("episode")) {
                            try {
                                hasVideoPlayed = false;
                                AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), NewsFeedFragment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (item.getType().toLowerCase().equals("seasonextra")) {
                            try {
                                hasVideoPlayed = false;
                                AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), NewsFeedFragment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (item.getType().toLowerCase().equals("video")) {
                            playVideo(item);
                        }
                    }
                } else showResponseError(result);
            }
        });
    }

    private void unlockRewardCard(final NewsFeedItem item) {
        // Decides between reopening a prize, asking for confirmation, offering coins and refusing.
        // The coin balance is compared with pointCost, and card-provided texts override the
        // default titles, messages and button labels.
        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // The reward key is the content id, not the card id; the redemption counter in preferences
        // and the completion check both use it.
        String rewardCardId = String.valueOf(item.getContent().getId());
        //  check if user has already used reward
        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardCardId) < item.getContent().getMax_redemption_per_user()) {
            // A completed card with a prize URL reopens the prize directly with no coin charge.
            if(mainUser.hasFeedCompleted(rewardCardId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))
            {
                openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(),false,true);
            }
            else {
                String title = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    title = item.getContent().getInitial_message_title();
                }
                String coinsName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                // Example: a pointCost of 500 with a balance of 300 shows the not-enough dialog; a
                // balance of 500 or more goes to the redeem confirmation.
                if (item.getContent().getPointCost() > mainUser.getCoinBalance()) {  // Not enough coins
                    String message;
                    // When purchases are disabled, the dialog offers only ok and its message names
                    // the coins twice.
                    boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    if (canPurchaseCoins) {
                        message = getString(R.string.message_redeem_reward_not_enough_coins, coinsName);
                    } else {
                        message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinsName, coinsName);
                    }
                    // The buy button opens the coin store in ProfileActivity through the
                    // show_purchase_coin action.
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    if (canPurchaseCoins) {
                        builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinsName)).addButton("cancel",
                                getString(R.string.button_cancel)).setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String button) {
                                if (button.equals("buy_coins")) {
                                    Intent showCoinStore = new Intent(getActivity(), ProfileActivity.class);
                                    showCoinStore.setAction("show_purchase_coin");
                                    startActivity(showCoinStore);
                                }
                            }
                        });
                    } else
                        builder.addButton("ok", getString(R.string.button_ok));

                    builder.showDialog(getBaseActivity());
                } else {
                    // coins available to redeem the reward
                    String message = getString(R.string.message_redeem_reward, NumberFormat
                            .getInstance().format(item.getContent().getPointCost()), coinsName);

                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        message = item.getContent().getInitial_message_description();
                    }
                    String redeemButtonText = getString(R.string.button_redeem_now);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        redeemButtonText = item.getContent().getRedeem_button_text();
                    }
                    // Pressing redeem calls requestRedeemReward; cancel only closes the dialog.
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    builder.addButton("redeem", redeemButtonText).addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String button) {
                            if (button.equals("redeem")) {
                                requestRedeemReward(item);
                            }
                        }
                    }).showDialog(getActivity());
                }
            }
        } else {    // no redemptions left
            // Shown when no redemptions are left; its ok button does nothing else.
            String message = getString(R.string.warning_mx_no_redemptions);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message);
            builder.addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String button) {
                    if (button.equals("ok")) {
                    }
                }
            });
            builder.showDialog(getBaseActivity());
        }
    }

    private void requestRedeemReward(final NewsFeedItem item) {
        // Calls the redeem API. On success it updates the local count and quantity, then shows a
        // follow-up dialog that explains the remaining redemptions or links to the follow-up or
        // prize URL.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive()) return;
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The count is saved when a follow-up URL exists or when neither URL exists. A
                    // card with only a prize URL is not counted, matching the direct reopen branch
                    // in unlockRewardCard.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
                            || StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                        //  save one for user completed task
                        ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                    }
                    // Lowers the quantity shown on the card by one locally; the redraw at the end
                    // shows it.
                    item.getContent().decreaseQuantity_availableByOne();
                    String title = getString(R.string.title_congrats);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                        title = item.getContent().getFollow_up_message_title();
                    }
                    String message = getContext().getString(R.string.text_redeem_info);
                    //if we have no virtual prize url and have redemptions left
                    if(StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && item.getContent().getMax_redemption_per_user() - (ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0){
                        // Remaining equals max_redemption_per_user minus the stored count; for
                        // example, a max of 3 with 1 stored puts 2 into the message.
                        message = getContext().getString(R.string.text_redeem_info_no_url,""+(item.getContent().getMax_redemption_per_user() - (ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())))));
                    }
                    //if we have no virtual prize url and have no redemptions left
                    if(StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) == 0){
                        // When the remaining count is exactly 0, the no-redemptions warning is
                        // appended to the default text.
                        message = getContext().getString(R.string.text_redeem_info)+ getString(R.string.warning_mx_no_redemptions);
                    }
                    // A card-provided follow-up description replaces both computed messages.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                        message = item.getContent().getFollow_up_message_description();
                    }
                    String redeemLabel = getString(R.string.button_view_reward);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label())) {
                        redeemLabel = item.getContent().getFollow_up_ext_button_label();
                    }
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);


                    // With no link to open, only the ok button (tag cancel) is offered.
                    if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                        builder.addButton("cancel", getString(R.string.button_ok));
                    }else {
                        builder.addButton("redeem", redeemLabel);
                        builder.addButton("cancel", getString(R.string.button_ok));
                    }
                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String button) {
                            if (button.equals("redeem")) {

                                // The follow-up URL takes priority over the prize URL when both
                                // exist.
                                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {
                                    openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(),item.getContent().getFollow_up_ext_url(),false,true);
                                }
                                else if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                                    openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(),item.getContent().getVirtualPrizeUrl(),false,true);
                                }
                            }
                        }
                    });
                    builder.showDialog(getActivity());
                    // Redraws after the dialog is shown so the lowered quantity appears.
                    adapter.notifyDataSetChanged();
                } else showResponseError(result);
            }
        });
    }

    private void unlockCoinCard(final NewsFeedItem item) {
        // The client's coin name replaces the default label when set; every message below uses it.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final MainUser mainUser = AppSession.getInstance().getMainUser();

        // Example: a cost of 50 with a balance of 49 shows the not-enough dialog; with 50 or more,
        // the user confirms spending.
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {     // Not enough coins
            // When purchases are allowed, ok opens the coin store and a cancel button is added;
            // otherwise ok only closes the dialog.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
                message = getString(R.string.warning_msg_not_enough_coins, coinsName);
            else
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Show purchase coin activity
                            if (canPurchaseCoins) {
                                Intent showCoinStore = new Intent(getActivity(), ProfileActivity.class);
                                showCoinStore.setAction("show_purchase_coin");
                                startActivity(showCoinStore);
                            }
                        }
                    });
            if (canPurchaseCoins)
                builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Buttons can only be read after show(). ok is a neutral button, and the negative
            // button is null when purchases are disabled, hence the null checks.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        } else {
            // AlertDialog with OK / Cancel
            String message = mActivity.getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coinsName);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirmation spends the coins through requestUnlockCard.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        }
    }

    protected void finishRefreshing() {
        // Callable from worker threads because the spinner change is posted to the UI thread; it
        // returns early once the fragment is no longer alive.
        if (!isAlive()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v, Response obj, int position) {
        NewsFeedItem item = (NewsFeedItem) obj;
        // Ad cards handle their own taps. Only when handleAdCardClick returns false does the
        // normal dispatch run.
        if (item.isAdCard()) {
            if (item.handleAdCardClick(getBaseActivity(), v)) {
                return;
            }

        }


        switch (v.getId()) {
            case R.id.btn_download:
                // Downloads start only if userHasAccess lets the user through; otherwise it has
                // already shown the unlock prompt.
                if (userHasAccess(item)) {
                    downloadSong(item);
                }
                break;
            case R.id.topRightLayout:
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.articleLayout:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                // Engagement and interaction events are sent before any guest or access check, so
                // refused taps are counted too.
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                // Challenges need a signed-in user; for guests checkGuestUserWithWarning warns and
                // returns false, ending the tap.
                if (item.getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(item))
                    return;
                // Child card type 1 opens the referral page only from the call-to-action button;
                // other taps on such cards do nothing.
                if (item.getContent().getChild_card_type() == 1) {
                    if (v.getId() == R.id.btnCallToAction) {
                        Intent referral_intent = new Intent(getActivity(), ReferralDetailActivity.class);
                        referral_intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                        startActivity(referral_intent);
                    }
                } else
                    //for challenge item to open the challenge detail page
                    if (item.getType().toLowerCase().equals("clientchallenge")) {
                        // attempt comes from hasUserHaveAttempts with the daily and total caps. A
                        // completed challenge with 2 shows the per-day warning, one with 1 and no
                        // instant reward shows the completed warning, and anything else opens the
                        // challenge.
                        boolean isFeedCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));
                        int attempt = AppSession.getInstance().getMainUser().hasUserHaveAttempts(item.getId(), item.getContent().getPer_user_daily_participation_cap(), item.getContent().getPer_user_participation_cap());
                        if (isFeedCompleted && attempt == 2) {
                            String warningMsg = getString(R.string.warning_challenge_complete_per_day);
                            getBaseActivity().showWarningDialog(warningMsg);
                            return;
                        } else if (isFeedCompleted && attempt == 1 && !item.getContent().isInstantRewardEnable()) {
                            String warningMsg = getString(R.string.message_challenge_already_completed);

                            if (!StringUtils.isBlank(item.getContent().getAlert_description())) {
                                warningMsg = item.getContent().getAlert_description();
                            }
                            getBaseActivity().showWarningDialog(warningMsg);
                            return;
                        } else {
                            Intent referral_intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                            referral_intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                            startActivity(referral_intent);
                        }
                    } else if ((v.getId() == R.id.btnCallToAction || v.getId() == R.id.tvCaptionArticle || v.getId() == R.id.tvTitleArticle) && item.getType().toLowerCase().equals("article")) {
                        ApplicationPager.openArticle(getBaseActivity(), item);
                    } else if ((item.getType().toLowerCase().equals("comic") || item.getType().toLowerCase().equals("article"))) {
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            // Reading an article rewards coins when the client defines coin rules.
                            // Comics open the same way without a reward. An external URL is
                            // preferred, then internal HTML content.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }
                            AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true, null);
                        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else if (!commentClicked && !(item.getType().equalsIgnoreCase("discussion")
                            && item.getContent().isLive_chat_created()
                            && item.getContent().isStatus())) {
                        // Reached only when commentClicked is not set and the card is not a
                        // discussion with a created, open live chat.
                        openDiscussion(item, false);
                    }
                break;
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.merchandiseLayout:
            case R.id.btnBuy:
            case R.id.videoLayout:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
            case R.id.socialItemLayout:
                // Audio tracks send the interaction event only from this group of views.
                if (item.getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                }
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item))
                    return;
                // InternalMerchandise products tapped on btnBuy open the variant or concert screen
                // for signed-in users and never fall through to the URL.
                if (v.getId() == R.id.btnBuy) {
                    if (item.getContent().getProductType() != null) {
                        if (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && item.getType().toLowerCase().equals("product")) {
                            if (true == getBaseActivity().checkGuestUserWithWarning()) {
                                openConcertScreen(item);
                            }
                            return;
                        }
                    }

                }
                // Audio tracks link to their Google Play URL and every other card to its content
                // URL; a blank URL ends the tap.
                String merchandiseUrl = item.getType().toLowerCase().equals("audiotrack") ? item.getContent().getGooglePlayUrl() : item.getContent().getUrl();
                if (StringUtils.isBlank(merchandiseUrl))
                    return;
                // Coin rewards follow opening the link: product purchases and article reads each
                // get their reward rule.
                openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), merchandiseUrl, !item.getContent().isOpen_externally_on_android(), true);
                if (item.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(item);
                } else if (v.getId() == R.id.btnBuy && item.getType().toLowerCase().equals("product")) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false, 9);
                    }
                } else if (v.getId() == R.id.articleLayout && item.getType().toLowerCase().equals("article")) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                    }
                }
                break;
            case R.id.btnviewDetail:
                // The progress dialog appears first and is dismissed on each early exit. On
                // success getDealDetail dismisses it once its request returns.
                showProgressDialogOnUIThread();
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess(item)) {
                    dismissProgressDialog();
                    return;
                }

                // Expired and sold-out deals are refused from the card's own flags before any
                // request.
                if (item.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(item.getContent().getDeal_expired_text());
                    return;
                }

                if (item.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(item.getContent().getSold_out_text());
                    return;
                }
                getDealDetail(item);
                break;
            case R.id.btnvote:
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess(item))
                    return;
                // -1 means no option chosen; a vote needs a selection first.
                if (item.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
            case R.id.audioImageLayoutAAP:

                // Every audio tap passes the access check before anything plays.
                if (!userHasAccess(item)){
                    return;
                }


                // With advanced audio enabled, albums and playlists open their own players, while
                // a single track is marked as the only playing item and the advanced player opens
                // with its bundle. Without it, the inline feed player plays the track.
                if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                        }
                    } else if (item.isAudioPlaylist()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                        }
                    } else {
                        // The tapped view's tag holds the RoundProgress; onPlayingNextSong later
                        // resets it to 0.
                        roundProgress = (RoundProgress) v.getTag();
                        setAllSongPause(adapter.getAllItems());

                        item.getContent().setPlaying(true);
                        item.getContent().setRunningMediaState(true);

                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());

                    }

                } else {
                    AppUtils.sendEngagedevent(mActivity, null, item);
                    playFeedAudio(item, v, position);
                }


                break;
            case R.id.btnAddToPlaylist:
                // Adding to a playlist needs a signed-in user and access to the card.
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    if (!userHasAccess(item))
                        return;
                    AppUtils.openPopupAddToPlaylist(getActivity(), item, false, null);
                }
                break;
            case R.id.btnListenToPlaylist:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (!userHasAccess(item))
                    return;
                // Cards that are neither an album nor a playlist do nothing here.
                if (item.isAudioAlbum()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                    }
                } else if (item.isAudioPlaylist()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    }
                }
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess(item))
                    return;
                // A completed quiz may be taken again only if it offers an instant reward.
                if (AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                Intent quiz_intent = new Intent(getActivity(), QuizFlowActivity.class);
                quiz_intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                startActivity(quiz_intent);
                break;
            case R.id.btnCompleteQuiz:
                // This button only warns about a completed quiz; in any other case it does nothing
                // further here.
                boolean isFeedCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (isFeedCompleted && item.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // Photo, video, GIF and gallery call-to-action buttons open the card's configured
                // URL after the access check.
                AppUtils.openUrlOnCtaClick(mActivity, item);
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item))
                    return;
                // Gallery colors and texts come from the card content and are passed in a bundle
                // to the gallery screen.
                GalleryDetailTheme theme = new GalleryDetailTheme(item.getContent().getGallery_header_title(),
                        item.getContent().getBackground_color(), item.getContent().getText_color(),
                        item.getContent().getHeader_background_color(), item.getContent().getGrid_button_pressed_color(),
                        item.getContent().getHeader_text_color(), item.getContent().getList_seperator_color(),
                        item.getContent().getMessage_bubble_color(), item.getContent().getMessage_text_color());

                theme.set_id(item.getContent().getId());
                // cardLayoutType is inherited. New card layouts also carry the footer colors from
                // the card's theme.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    theme.setFooter_text_color(item.getThemeInfo().getFooter_text_color());
                    theme.setFooter_background_color(item.getThemeInfo().getFooter_background_color());
                }
                Intent intent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(intent);
                break;
            case R.id.ivComment:
            case R.id.tv_comment: {
                MainUser mainUser1 = AppSession.getInstance().getMainUser();
                // When comments are limited to VIPs, non-VIP users see the VIP popup, the new one
                // if the new subscription mode is on, and the tap ends. Otherwise execution falls
                // through into the btnJoinLiveChat case.
                if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                    if (mainUser1 != null && !mainUser1.isObvoMexVip()) {
                        if (AppUtils.isNewSubscriptionEnable()) {
                            new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                            return;
                        }
                        new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                }

            }
            // comment clicks without a VIP restriction continue with the live chat handling
            case R.id.btnJoinLiveChat:
                // Comment taps that fall through send interaction and engagement events; the join
                // button sends only the live chat event below.
                if (v.getId() != R.id.btnJoinLiveChat) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                    AppUtils.sendEngagedevent(mActivity, null, item);
                }
                if (!userHasAccess(item))
                    return;
                if (v.getId() == R.id.btnJoinLiveChat) {
                    AppUtils.sendLivetextChatEvent(mActivity, false, item);
                }

                // Decides between opening the discussion, showing that the chat ended, or ending
                // it for the owner.
                checkStatusForLiveChat(item);
                break;
            case R.id.btnReward:
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                // Rewards need a signed-in user and access before unlockRewardCard runs.
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    if (!userHasAccess(item)) {
                        return;
                    } else {
                        unlockRewardCard(item);
                    }
                }
                break;
            case R.id.video_layout:
            case R.id.ivVideoPlayerState:
            case R.id.ivImage:
            case R.id.ivImage_thumb: {
                // Marks video-type taps so that a coin unlock or a later resume can start playback
                // once access is granted.
                hasVideoPlayed = item.getType().toLowerCase().equals("video") || item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("movie") || item.getType().toLowerCase().equals("movieextra") || item.getType().toLowerCase().equals("episode");
                tempVideoItem = item;
                // Video types skip the interaction events here because their playback paths send
                // their own.
                if (userHasAccess(item)) {
                    if (item.getType().toLowerCase().equals("video") || item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("episode") || item.getType().toLowerCase().equals("movieextra") || item.getType().toLowerCase().equals("movie")) {

                    } else {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                        AppUtils.sendEngagedevent(mActivity, null, item);
                    }
                    // VR photos open the cardboard viewer with the large image and client theme
                    // extras, and nothing else runs.
                    if (item.getContent().isVr_photo()) {
                        Intent intent1 = new Intent(getActivity(), CardBoardInfoActivity.class);
                        intent1.putExtra("is_vr_image_enabled", true);
                        intent1.putExtra("extra_card_id", item.getId());
                        intent1.putExtra("vr_video_file_title", item.getContent().getTitle());
                        intent1.putExtra("vr_pano_image_url", item.getAftyDiscussionImageUrlForLargePhoto());
                        AppUtils.setExtraIntentInVR(intent1, getContext());
                        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
                        if (obvoMexClient != null) {
                            intent1.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                            intent1.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                            intent1.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                            intent1.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
                        }
                        startActivity(intent1);
                        return;
                    }
                    // Movies, movie extras, episodes and season extras show a wait dialog and hand
                    // off to the shared player helpers; each clears hasVideoPlayed first so
                    // onResume will not replay.
                    if (item.getType().toLowerCase().equals("movie")) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoForMoviesFeed(0, item, getActivity(), this, null);
                        return;
                    }

                    if (item.getType().toLowerCase().equals("movieextra")) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoForMoviesFeed(0, item, getActivity(), this, null);
                        return;
                    }


                    if (item.getType().toLowerCase().equals("episode")) {
                        try {
                            showProgressDialog(R.string.dialog_msg_wait);
                            hasVideoPlayed = false;
                            AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }

                    if (item.getType().toLowerCase().equals("seasonextra")) {
                        try {
                            showProgressDialog(R.string.dialog_msg_wait);
                            hasVideoPlayed = false;
                            AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }

                    if (item.getType().toLowerCase().equals("video")) {
                        playVideo(item);
                        return;
                    }

                    // Social items branch on their action inside playVideoSocial.
                    if (item.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(item);
                        return;
                    }


                    // Other cards show their image full screen unless the card type filter locks
                    // photos to content. Child card type 1 uses its card image instead of the
                    // large photo.
                    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                    if (null != feedFilter && !feedFilter.isLockPhotoToContent()) {
                        Intent imageview_intent = new Intent(getActivity(), ImageViewActivity.class);
                        imageview_intent.setData(Uri.parse(item.getContent().getChild_card_type() == 1 ? item.getContent().getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto()));
                        startActivity(imageview_intent);
                        return;
                    }


                    if (item.getType().toLowerCase().equals("comic") || item.getType().toLowerCase().equals("article")) {
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }
                            openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                        // Only products reward coins on this path, using the merchandise click
                        // rule.
                        if (item.getType().toLowerCase().equals("product")) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false, 9);
                            }
                        }
                        openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                    }
                } else if (item.getUnlockType() != NewsFeedItem.UNLOCK_TYPE_COIN) {
                    // Only a coin unlock goes on to play the video; any other refusal clears it.
                    hasVideoPlayed = false;
                }
                break;
            }
            case R.id.ivLike: {
                // Likes follow the same VIP restriction as comments before the guest check.
                MainUser mainUser1 = AppSession.getInstance().getMainUser();
                if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                    if (mainUser1 != null && !mainUser1.isObvoMexVip()) {
                        if (AppUtils.isNewSubscriptionEnable()) {
                            new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                            return;
                        }
                        new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                }
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike(item);
                }
            }
            break;
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
            case R.id.user_title_layout:
                // A topic opens when there is no main theme and the card has one, or when the
                // card's non-blank theme name differs from the main theme's name, ignoring case.
                if ((mainFeedThemeInfo == null && item.getThemeInfo() != null)
                        || (mainFeedThemeInfo != null && item.getThemeInfo() != null
                        && !StringUtils.isBlank(item.getThemeInfo().getName()) && !item.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName()))) {
                    // The topic is looked up among featured feeds; userHasAccess(FeaturedFeeds)
                    // returns false for an unknown topic, so a null result ends here.
                    FeaturedFeeds selected_feature_feeds = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                    //send analytics event
                    AppUtils.sendFeedTopicViewEvent(item.getThemeInfo().getName());
                    if (!userHasAccess(selected_feature_feeds)) return;
                    Intent feature_feed_intent = new Intent(getBaseActivity(), FeaturedFeedActivity.class);
                    feature_feed_intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                    feature_feed_intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                    feature_feed_intent.putExtra("newsfeed_show_logo_or_title", selected_feature_feeds.getLogo_title_toggle());
                    feature_feed_intent.putExtra("newsfeed_show_logo_url", selected_feature_feeds.getLogo_image());
                    feature_feed_intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    // An existing topic screen is brought forward instead of a second one being
                    // created.
                    feature_feed_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    startActivity(feature_feed_intent);
                }

                break;
            // Opens the reduced card menu that offers editing; the header menu icon below uses the
            // activity's card menu instead.
            case R.id.iv_more_options:
                showMoreOptionsPopup(item, v);
                break;
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(item, listView, v);
                break;
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                break;
            case R.id.btnCallToActionViewSeries: {
                if (!userHasAccess(item)) {
                    return;
                }
                // The series setting decides between the season list screen (type 11) and starting
                // playback directly.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), 11, item);
                } else {
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0, null, getActivity(), this, item.getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.tv_vip_discount_info:
                // The VIP discount text opens the VIP popup for signed-in users.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (AppUtils.isNewSubscriptionEnable()) {

                        new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                    new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                }

                break;
            case R.id.layout_who_view:
                // Opens the list of users who watched this card.
                WhoWatchedActivity.start(getActivity(), item);
                break;
        }
    }

    /**
     * Kinds of audio UI change passed to refreshChild by the feed player listener.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    private void showMoreOptionsPopup(final NewsFeedItem item, View view) {
        List<PopupItem> popupItemList = AppUtils.getCardMenuPopupList(getContext());

        // Report and delete are removed by their enum ordinals before the popup is shown.
        AppUtils.removeItem(popupItemList,Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.removeItem(popupItemList,Constants.CardOptionsPopUp.MENU_DELETE.ordinal());

        AppUtils.showPopup(getActivity(),listView,view,item,popupItemList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object object, Popup.DefaultPopupClickListener clickListener) {
                // The clicked position is looked up in CardOptionsPopUp.values(); only MENU_EDIT
                // acts.
                if(Constants.CardOptionsPopUp.values()[position] == Constants.CardOptionsPopUp.MENU_EDIT){
                    editSelfPublishPost(item);
                }
            }
        });
    }


    private void editSelfPublishPost(NewsFeedItem item) {
        // The card is passed to PublishActivity as JSON under news_feed_item.
        Intent publishIntent = new Intent(getContext(), PublishActivity.class);
        publishIntent.putExtra("news_feed_item", ConversionHelper.objectToJson(item));
        startActivity(publishIntent);
    }

    private void openDiscussion(final NewsFeedItem newsFeedItem, boolean closePopup) {
        // When guest settings enable show_comment, nothing opens. Otherwise, while the fragment is
        // alive, the activity opens the discussion and the refreshed item redraws its row.
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null &&
                AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        } else if (isAlive()) {
            getBaseActivity().openDiscussion(newsFeedItem, closePopup, this, newsFeedItemStateItem -> refreshChild(newsFeedItemStateItem));
        }
    }

    private void playFeedAudio(NewsFeedItem newsFeedItem, View viewHolderView, int position) {
        // Only when the inherited player accepts the item does the feed switch songs. The previous
        // card is reset to idle and redrawn, the new item and position become current, and the
        // listener is registered again.
        if (playFeedAudio(newsFeedItem)) {
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }

            currentPlayingSong = newsFeedItem;
            currentPlayingSongIndex = position;

            // The listener passed here is replaced by the override below.
            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // Registers a listener with the base class that writes player state into
        // currentPlayingSong's content and redraws only that row. The callbacks that update state
        // do nothing while no song is current.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int duration) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(duration);
                    currentPlayingSong.getContent().setPlaying(true);
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // Time updates may arrive off the UI thread, so the redraw is posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                // Every playback error shows the same alert with the word audio put into the
                // message.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);
            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onBufferingStatusChanged(boolean status) {
                // The buffering state is shown as the row's progress indicator.
                if (status) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    private void refreshChild(updateType updateType) {
        // Without a current song there is nothing to redraw.
        if (currentPlayingSong == null)
            return;
        // Only visible rows are searched; the header row returns null data and is skipped.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem == null)
                    continue;
                if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                    // getView with the existing child rebinds that row in place without
                    // notifyDataSetChanged, so other rows keep their state. i - first converts a
                    // list position into a child index.
                    listView.getAdapter().getView(i, listView.getChildAt(i - first), listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Resumes the billing service after a dead object was found.
     */

    @Override
    public void findDeadObject() {
        AppUtils.resumeBillingService(getBaseActivity());
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
            commentClicked = true;
    }

    @Override
    public void onGroupLiveChat(Bundle bundle) {
       startLiveVideoChat(bundle);
    }


    private void setAllSongPause(List<Response> data) {
        // Clears playing and running flags on every adapter item before a new song is marked.
        for (int i = 0; i < data.size(); i++) {
            NewsFeedItemContent newsFeedItemContent = ((NewsFeedItem) data.get(i)).getContent();
            newsFeedItemContent.setPlaying(false);
            newsFeedItemContent.setRunningMediaState(false);
        }
    }


    private void requestPollsVote(final NewsFeedItem newsFeedItem) {
        // The chosen option id is kept in a final field because the nested completion callback
        // stores it in preferences.
        final long optionIndex = newsFeedItem.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        // Two requests run in sequence: the vote, then the completion. The progress dialog stays
        // up until the second returns or the vote fails.
        RestContext.pollsVotyeAsync(optionIndex, AppSession.getInstance().getMainUser().getId(), newsFeedItem, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                if (response.isSuccess()) {
                    PollsOption pollsOption = (PollsOption) response;
                    // Returned percentages are keyed by option id. Options missing from the answer
                    // keep their old percentage.
                    HashMap<Long, Integer> map = new HashMap<>();
                    for (int i = 0; i < pollsOption.getOptions().size(); i++) {
                        map.put(pollsOption.getOptions().get(i).get_id(), pollsOption.getOptions().get(i).getPercentage());
                    }
                    for (int i = 0; i < newsFeedItem.getContent().getOptions().size(); i++) {
                        if (map.containsKey(newsFeedItem.getContent().getOptions().get(i).get_id())) {
                            newsFeedItem.getContent().getOptions().get(i).setPercentage(
                                    map.get(newsFeedItem.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    // mark the content as unlocked for the user
                   final MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(newsFeedItem.getId()));

                    // update the server attempts count
                    RestContext.feedCompletionAsync(newsFeedItem.getId(),
                            newsFeedItem.getType(),
                            new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {
                                    // A failed completion shows the error; the vote's percentages
                                    // and the unlock stay applied.
                                    if (!result.isSuccess()) {
                                        dismissProgressDialog();
                                        showResponseError(result);
                                        return;
                                    }
                                    FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) result;
                                    // Stores the server's attempt count and saves the user back to
                                    // the session.
                                    mainUser.setUser_attempts(feedCompletionResponse.getUser_attempts());

                                    // save the user info
                                    AppSession.getInstance().setMainUser(mainUser);
                                    //google analytics
                                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, newsFeedItem.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                    // The chosen option is remembered per user and card so the
                                    // card can show the selection later.
                                    ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), newsFeedItem.getId(), optionIndex);
                                    dismissProgressDialog();
                                    // COMPLETE_ITEM redraws the visible poll row with the new
                                    // percentages.
                                    refreshSingleFeedCard(newsFeedItem.getId(), RefreshType.COMPLETE_ITEM);
                                }
                            });


                    return;
                }
                // Reached only when the vote itself failed.
                dismissProgressDialog();
                getBaseActivity().showResponseError(response);
            }
        });
    }


    /*
     * Method to play video*/
    private void playVideo(NewsFeedItem newsFeedItem) {
        // Cleared first so onResume will not replay this video after it has been started.
        hasVideoPlayed = false;
        // Watching rewards coins for non-guests when the client defines coin rules.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned()
                != null) {
            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                    newsFeedItem.getType(),
                    "",
                    false, false, 6);
        }
        AppUtils.attachAmplitudeAnalyticsVideo(newsFeedItem);
        final String videoUrl = newsFeedItem.getContent().getUrl();
        // Live commenting videos open their discussion instead of a player.
        if (newsFeedItem.getContent().isLive_commentingEnable()) {
            openDiscussion(newsFeedItem, false);
        } else if (!newsFeedItem.getContent().isVREnabled()) {
            // Non-VR videos open through AppUtils.playVideo, debounced for one second.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(newsFeedItem, mActivity, this);
            }

        } else {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // VR videos send a start event labelled with the meta tag for V_ followed by the
            // content id.
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            AppUtils.sendEngagedevent(mActivity, null, newsFeedItem);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveStreaming = newsFeedItem.getContent().isEnable_live_streaming();
            Intent vrIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrIntent.putExtra("extra_vr_video_url", videoUrl);
            vrIntent.putExtra("extra_stereoscopic_url", newsFeedItem.getContent().getStereoscopic_url());
            vrIntent.putExtra("vr_thumbnail_url", newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
            vrIntent.putExtra("vr_video_file_title", newsFeedItem.getContent().getTitle());
            vrIntent.putExtra("vr_description", newsFeedItem.getContent().getCaption());
            vrIntent.putExtra("extra_card_id", newsFeedItem.getId());
            vrIntent.putExtra("is_live_streaming", isLiveStreaming);
            // mainFeedThemeInfo must be set on this path.
            vrIntent.putExtra("primary_color", mainFeedThemeInfo.getHeader_theme_color());
            vrIntent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            vrIntent.putExtra("client_name", getString(R.string.client_name));
            vrIntent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(vrIntent, getContext());
            // Audio card id 0 means no linked audio.
            if (newsFeedItem.getVr_linking_card() != null && newsFeedItem.getVr_linking_card().getAudio_card() != 0) {
                vrIntent.putExtra("audio_card_id", newsFeedItem.getVr_linking_card().getAudio_card());
            } else {
                vrIntent.putExtra("audio_card_id", 0);
            }
            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getLogo_image() != null) {
                vrIntent.putExtra("extra_app_avtar_icon", newsFeedItem.getThemeInfo().getLogo_image());
                // The topic id is passed only for cards from another topic, with the same rule as
                // the topic tap in onClick; -1 otherwise.
                if (mainFeedThemeInfo == null && newsFeedItem.getThemeInfo() != null || mainFeedThemeInfo != null
                        && newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getName())
                        && !newsFeedItem.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName())) {
                    vrIntent.putExtra("extra_feed_topic_id", newsFeedItem.getThemeInfo().getId());
                } else {
                    vrIntent.putExtra("extra_feed_topic_id", -1);
                }
            }
            if (obvoMexClient != null) {
                vrIntent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                vrIntent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                vrIntent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                vrIntent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrIntent);
        }
    }

    /**
     * This method is used to open a card from the social feed,
     * it can be a link, a video or a photo
     */

    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        // Handles the three social actions by name, ignoring case. Any other action does nothing.
        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        if (newsFeedItem.getContent().getAction().equalsIgnoreCase("link")) {
            // Links and photos show the image unless the type filter locks photos. Otherwise the
            // URL opens, but only when the client defines coin rules.
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                //open image in Imageviewer activity
                Intent imageViewIntent = new Intent(getActivity(), ImageViewActivity.class);
                Uri uri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ?
                        newsFeedItem.getContent().getCard_image() :
                        newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                imageViewIntent.setData(uri);
                startActivity(imageViewIntent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) &&
                    AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);
            }
        } else if (newsFeedItem.getContent().getAction().equalsIgnoreCase("video")) {
            // Video actions reward coins when rules exist and always open the URL when it is not
            // blank.
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                // reward coins
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                            newsFeedItem.getType(),
                            newsFeedItem.getContent().getAction(),
                            false, false, 6);
                }
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);

            }
        } else if (newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")) {
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                //open image in Imageviewer activity
                Intent imageViewIntent = new Intent(getActivity(), ImageViewActivity.class);
                Uri uri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ?
                        newsFeedItem.getContent().getCard_image() :
                        newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                imageViewIntent.setData(uri);
                startActivity(imageViewIntent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) &&
                    AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);
            }
        }
    }

    private void openLink(Context activity, boolean isNeedInternal, String url, boolean isExternalBrowserNeeded, boolean isWebLogin) {
        // The last argument, null, is passed on as is.
        AppUtils.openUrl(activity, isNeedInternal, url, isExternalBrowserNeeded, isWebLogin, null);
    }

    private boolean userHasAccess(NewsFeedItem item) {
        // A null item is refused without any prompt.
        if (item == null) {
            return false;
        }
        // Guests hitting age or gender restricted cards get the guest check's result instead of
        // the unlock rules.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }
        // The saved card is cleared on every check and saved again only for types 4 and 7, so the
        // VIP flow keeps only the card that triggered it.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        // Each unlock type handled here shows its prompt to signed-in users and returns false. Any
        // other type, including 0, means open content and returns true.
        switch (item.getUnlockType()) {
            case 4:
            case 7:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true)
                            .enableCloseButton(true).show();
                    SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(item);
                }
                return false;
            // Types 2 and 8 show the VIP popup without saving the card.
            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true)
                            .enableCloseButton(true).show();
                }
                return false;
            // Type 9 tells the user when the fixed-price subscription starts.
            case 9:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date())
                            .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    dialog.show();
                    Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutralButton != null) {
                        neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    }
                }
                return false;
            // Type 1 offers the coin unlock.
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    unlockCoinCard(item);
                }
                return false;
            // Type 3 reports that the user's status is too low.
            case 3:
                String coinName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                            .setNeutralButton(R.string.button_ok, null).show();
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (button != null) {
                        button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                        button.setAllCaps(false);
                    }
                }
                return false;
            // Type 6 is a paid product. With a SKU the purchase popup opens; without one the
            // lookup for cards missing SKUs is retried and the tap ends.
            case 6:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        showInAppPurchasePopup(item);
                    }
                }
                return false;
        }
        return true;
    }

    /**
     * The answer goes to onSkuDetails, where the flag makes it update only existing items, or show
     * an error if it is empty.
     */
    private void fetchSkuDetailAgain() {
        // re-request SKU details for products whose SKU is not known yet
        isFetchingSkuDetailAgain = true;
        ((BaseActivity) getBaseActivity()).getBillingManager()
                .requestSkuDetails(billingManagerRequestToken,
                                   arrayListProductIdNotHavingSku, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    public void showInAppPurchasePopup(final NewsFeedItem item) {
        // Full-window transparent dialog showing the SKU price. Buy starts a purchase with this
        // fragment's token; the result arrives in onPurchase or onPurchaseError. Both buttons
        // dismiss the dialog.
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();
        final TextView textView = ((TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text));
        ((LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout))
                .setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = inAppDialog.findViewById(R.id.button_buy_inapp);
        // Without a SKU the title keeps its layout text and buy only closes the dialog.
        final BillingManager.Sku sku = item.getSku();
        if (sku != null) {
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sku != null) {
                    ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken,
                                                                                           sku.getSku(), "inapp");
                }
                inAppDialog.dismiss();
            }
        });
        Button cancelButton = inAppDialog.findViewById(R.id.button_cancel_inapp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppDialog.dismiss();
            }
        });
    }

    private void rewardCoins(final int coins, final int statusPoints, String newsFeedItemType, String contentSubType, boolean isDontWolveAboutVideoLimit, boolean isBonus, int importancePoints) {

        // Product and article rewards are limited to two each per day, using a date and two
        // counters in shared preferences. Video rewards need more than three minutes since the
        // last one unless the limit is waived. Passing the checks sends the increase to
        // CoinManager.
        String todayDate = DateUtils.getTodayDate();
        // only TWO times (two article and two product of each day: reward points)
        if (newsFeedItemType.toLowerCase().equals("product") || newsFeedItemType.toLowerCase().equals("article")) {
            // The first reward on a new day resets both counters. For example, a third article on
            // the same day finds the count at 2 and returns before any coins are sent.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() == null || !todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            } else {
                // The same-day check runs before the increment below, so a counter at 2 stops the
                // reward.
                if (newsFeedItemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                    return;
                } else if (newsFeedItemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                    return;
                }
            }

            if (newsFeedItemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {

                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (newsFeedItemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        } else if (!isDontWolveAboutVideoLimit && (newsFeedItemType.toLowerCase().equals("video") || (newsFeedItemType.toLowerCase().equals("socialitem") && contentSubType.equalsIgnoreCase("video")))) {
            // The last video reward time is updated only when more than three minutes have passed;
            // otherwise no coins are sent.
            long currentTimeInMilis = System.currentTimeMillis();
            if (AppUtils.isTimeIsGreatorThanThreeMinute(currentTimeInMilis, SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(currentTimeInMilis);
            } else {
                return;
            }
        }

        // A failure shows a server error only while the fragment is alive.
        CoinManager.incrementUserBalanceAsync(coins, statusPoints, isBonus, importancePoints, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response response) {
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        }

        );

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the search view handle the submit itself when the fragment cannot
        // search.
        if (searchView == null || query == null || !isAlive()) {
            return false;
        }
        // Marks a search so that collapsing the search view later reloads the unfiltered feed.
        isSearched = true;
        // A search started outside this screen expands the view and shows the query without
        // resubmitting; the flag is then removed.
        if (ObvomexPrefs.getAppPrefs(mActivity).isFromOutsideSearch()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
            ObvomexPrefs.getAppPrefs(mActivity).removeKeyIsFromOutsideSearch();
        }
        searchView.clearFocus();
        // Clearing pagination makes the request start at page "1".
        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        this.searchQuery = query;
        getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        requestNewsFeedWithFilter(searchQuery, false);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typed text is tracked without searching. Pull-to-refresh and paging then use whatever
        // text is in the box.
        searchQuery = newText;
        return false;
    }

    @SuppressWarnings("deprecation")
    private void updateUiWithTheme() {

        // Four independent try blocks apply the theme, so a bad color in one step does not stop
        // the others.
        try {
            listView.setBackground(
                    new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getCard_bg_color())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Drawable divider = null;
        try {
            // The divider uses the activity's background pattern when one exists, otherwise a
            // plain color. An unparseable color leaves it null.
            int backgroundColor = Color.parseColor(mainFeedThemeInfo.getBackground_color());
            if (feedActivity.getPattern() != null)
                divider = ActionBarUtils.getBgPattern(backgroundColor, feedActivity.getPattern());
            else
                divider = new ColorDrawable(backgroundColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        adapter.setListViewDivider(divider);

        try {
            // A blank header color falls back to the default action bar theme.
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mainFeedThemeInfo.getHeader_theme_color());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            updateOverlayImageTexture(mainFeedThemeInfo.getCard_bg_color());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateOverlayImageTexture(String colour) throws Exception {
        // Throws when the color string cannot be parsed; updateUiWithTheme catches it.
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colour));
        imgHeroImageOverlayStrip.setColorFilter(Color.parseColor(colour));
    }

    /**
     * animated floating action button and call publish dialog fragment
     */
    @SuppressLint("RestrictedApi")
    private void animateFAB() {
        // Works as a toggle. When open, it only restores the add icon. When closed, it makes sure
        // camera, storage and audio permissions are granted before showing the publish dialog. The
        // dialog's dismiss listener calls it again, flipping the state back.
        if (isFabOpen) {
            fab.setImageResource(R.drawable.add);
            isFabOpen = false;
        } else {
            // A new helper is created on each open; onRequestPermissionsResult and
            // onActivityResult forward to the latest one.
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // Limits the explanation dialog to once per helper.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(@NonNull String[] permissionName) {
                    fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(@NonNull String[] permissionName) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg),
                            permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(@NonNull String[] permissionName) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions1);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(@NonNull String fragName) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), fragName);
                }
            });

            // Granted permissions skip the request and open the dialog at once.
            if (!permissionHelper.isPermissionGranted(permissions1)) {
                permissionHelper.request(permissions1);
            } else {
                fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }

    private void showSelfPublishDialog() {


        // Unverified emails go to the verification reminder instead, and the FAB returns to its
        // closed state.
        if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
            isFabOpen = false;
            fab.setImageResource(R.drawable.add);
            startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            return;
        }

        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_self_publish);
        final ImageView btn_audio = dialog.findViewById(R.id.fab_audio);
        final ImageView btn_pic = dialog.findViewById(R.id.fab_pic);
        final ImageView btn_video = dialog.findViewById(R.id.fab_video);
        final ImageView btn_chat = dialog.findViewById(R.id.fab_chat);
        final ImageView btn_video_chat = dialog.findViewById(R.id.fab_video_chat);

        AppUtils.changeDrawableSolidColor(getContext(), btn_audio.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_pic.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_video.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_chat.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_video_chat.getBackground());

        final LoaderView loaderView = dialog.findViewById(R.id.dialogView);
        RelativeLayout dialogLayout = dialog.findViewById(R.id.dialogView1);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The five buttons animate in with delays from 0 to 1000 ms. Listeners are attached only
        // after 800 ms, so early taps do nothing.
        dialog.show();

        FabAnimUtil.setFabOpenAnim(getContext(), btn_audio, 0);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_pic, 200);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_video, 600);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_chat, 800);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_video_chat, 1000);
        // Back is handled by the key listener below instead of cancel.
        dialog.setCancelable(false);

        // Listeners are attached only after the open animation has had time to run
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any touch on the backdrop dismisses the dialog; the dismiss listener then runs
                // animateFAB to reset the FAB.
                loaderView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        return false;
                    }
                });
                // Every key is consumed; only back closes the dialog.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        }
                        return true;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        animateFAB();
                    }
                });
                btn_audio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        // The FAB stays hidden while a publish dialog is open and comes back on
                        // that dialog's dismiss.
                        fab.setVisibility(View.INVISIBLE);

                        // Type 1 is audio and gets no next-click listener, so it never reaches
                        // onNextClick.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 1, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });

                        mSelfPublishDialog.show();
                    }
                });

                btn_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);

                        // Video (type 3) reports its access levels through onNextClick, which then
                        // offers gallery or recording.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 3, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });
                btn_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);

                        fab.setVisibility(View.INVISIBLE);

                        // Photo (type 2) gets the picker; the cropped result goes through
                        // mPickImageDelegate.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 2, spPhotoImagePicker);

                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });

                        mSelfPublishDialog.show();



                    }
                });


                btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        // Chat (type 4) and video chat (type 5) report through onLiveChatChosen to
                        // the social promotion popup.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 4, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });

                btn_video_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 5, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });

            }
        }, 800);

    }

    private void fabAnimClose(Dialog dialog, View audio, View pic, View video, View chat) {
        // Dismissing fires the dialog's dismiss listener, which calls animateFAB.
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The sign-in request always dismisses the progress dialog, even when sign-in was
        // cancelled.
        if (requestCode == 9001) {
            dismissProgressDialog();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Image picker request codes go back to the picker, which crops and reports
                // through mPickImageDelegate.
                case 2002:
                case 3006:
                case 1001:
                case 1002:
                    spPhotoImagePicker.onActivityResult(requestCode, resultCode, intent);
                    break;
                // Both recording codes publish the path stored in mRecordVideoPath.
                case 65536:
                    launchPublishActivity(mRecordVideoPath);
                    break;
                case 0:

                    launchPublishActivity(mRecordVideoPath);
                    break;
                case 1212:
                    // A gallery pick only stores the path. onPostResume validates it and launches
                    // publishing.
                    mRecordVideoPath = generatePath(intent.getData());
                    isVideoSelectedFromGallery = true;
                    break;
                // request code from google login
                case 9001:
                    showProgressDialogOnUIThread();
                    // Only a successful sign-in task goes on to build the credential and create
                    // the live event.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    if (task.isSuccessful()) {
                        initializeGoogleLogin(task.getResult());
                    }
                    break;

                // request code from the account picker
                case 9992:
                    // Account picks set the account on credential and start live event creation.
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        String accountName =
                                intent.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);

                        if (accountName != null) {

                            mChosenAccountName = accountName;
                            credential.setSelectedAccountName(accountName);

                            CreateLiveEventTask task1 = new CreateLiveEventTask();
                            task1.execute();
                        }

                    }


                    break;

            }
        }

        if (permissionHelper != null)
            permissionHelper.onActivityForResult(requestCode);
    }

    private void launchPublishActivity(String videopath) {

        // Publishing takes a 15 second record time, the type and access levels from onNextClick,
        // and the file path.
        Intent intent = new Intent();
        intent.putExtra("RecordTime", 15);
        intent.putExtra("File_path", videopath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);
        intent.setClass(mActivity, PublishActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared here, so a picker result after detach is not handled by this fragment.
        spPhotoImagePicker = null;
    }

    public void hideFab() {
        // Slides the FAB down by its height plus the bottom margin so it leaves the screen;
        // showFab brings it back to 0.
        int margin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + margin)
                .setInterpolator(new AccelerateInterpolator(2));
    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    public String generatePath(Uri uri) {

        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // On KitKat and later, document Uris are resolved first.
        boolean selectedImage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (selectedImage) {
            filePath = generateFromKitkat(uri);
        }

        if (filePath != null)
            return filePath;

        // Falls back to the DATA column of the Uri itself. A Uri without a row keeps null.
        Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        // When both lookups fail, the Uri's own path is returned.
        return filePath == null ? uri.getPath() : filePath;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String generateFromKitkat(Uri uri) {

        String filePath = null;
        // Non-document Uris return null so generatePath tries its other lookups.
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {

            String wholeId = DocumentsContract.getDocumentId(uri);
            // Document ids look like type:id. For example, video:42 queries the video table for
            // _id 42; any other prefix queries the image table.
            String id = wholeId.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};

            String sel = MediaStore.Video.Media._ID + "=?";

            Uri contentUri = "video".equals(wholeId.split(":")[0])
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = mActivity.getContentResolver().
                    query(contentUri,
                            column, sel, new String[]{id}, null);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(column[0]);

                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

        }
        return filePath;
    }

    private void showVideoSelectionOption() {
        // Reset before the choice so onPostResume does not publish an earlier pick.
        isVideoSelectedFromGallery = false;
        final CharSequence[] items = {getString(R.string.select_from_gallary_txt), getString(R.string.create_video_txt)};

// Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.select_video_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Item 0 picks from the gallery, item 1 records.
                switch (item) {
                    case 0:
                        getVideoFromGallery();
                        break;

                    case 1:
                        recordVideo();
                        break;

                }
            }
        });
        builder.show();


    }

    private void getVideoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video_title)), 1212);
    }

    private void recordVideo() {
        launchVideoCaptureActivity("");
    }


    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Video.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    private boolean checkFileFormatAndSize(final String videoPath) {
        try {


            // Only paths ending in mp4 are checked further; others show the format message.
            if (videoPath.endsWith("mp4")) {
                File file = new File(videoPath);


                // setDataSource fails on a file it cannot read as media; that shows the format
                // message and returns false.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // A file that media metadata cannot open shows the format message and returns
                    // false. The retriever is released in every case.
                    retriever.setDataSource(mActivity, Uri.fromFile(file));
                } catch (RuntimeException e) {
                    showMsg(getString(R.string.video_file_msg));
                    return false;
                } finally {
                    retriever.release();
                }


                long size = file.length();
                // A 0-byte file returns false without a message.
                if (size > 0) {
                    float sizeMb = AppUtils.getFileSizeInMB(size);
                    // Example: 2.5 MB shows the size message and returns false; 1.8 MB returns
                    // true.
                    if (sizeMb > 2.0F) {
                        Activity activity = mActivity;
                        if (activity != null)
                            showMsg(activity.getString(R.string.msg_file_size));

                        return false;
                    }

                    return true;
                }


                return false;
            } else {

                showMsg(getString(R.string.video_file_msg));


                return false;
            }
        } catch (Throwable th) {
            // Any throwable is rethrown unchecked through rethrow$.
            throw rethrow$(th);
        }
    }

    @Override
    public void onNextClick(int type, ArrayList<String> list) {
        // Type and access levels are stored for launchPublishActivity or
        // launchVideoCaptureActivity.
        this.type = type;
        acessLevelList = list;
        showVideoSelectionOption();
    }

    @Override
    public void onLiveChatChosen(int type, MultipartModel multipartModel) {
        // Text and video chats first collect social promotion options.
        showSocialPromotionPopup(type, multipartModel);
    }

    private void showMsg(String msg) {
        // Both buttons only close the dialog.
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg);
        builder.addButton("ok", getString(R.string.button_ok)).addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {

            }
        });
        builder.showDialog(getBaseActivity());
    }

    private void launchVideoCaptureActivity(final String videoPath) {

        Intent intent = new Intent();
        // Recording allows 30 seconds, while a gallery video is published with a 15 second record
        // time.
        intent.putExtra("RecordTime", 30);
        intent.putExtra("File_path", videoPath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);

        intent.setClass(mActivity, VideoCaptureActivity.class);

        startActivity(intent);
    }

    public void onPostResume() {

        // The flag is cleared only on success, so a rejected file is checked again on the next
        // call.
        if (isVideoSelectedFromGallery) {

            if (checkFileFormatAndSize(mRecordVideoPath)) {
                isVideoSelectedFromGallery = false;
                launchPublishActivity(mRecordVideoPath);
            }
        }


    }


    /**
     * based on live chat status open discussion fragment
     * @param item
     */
    private void checkStatusForLiveChat(NewsFeedItem item){
        // Cards without a created chat open their discussion directly unless commentClicked is
        // set.
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                // The status call blocks, so it runs on its own thread while the progress dialog
                // shows.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }

                        // The chat is identified by its content id.
                        Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), "" + item.getContent().getId());

                        // An unknown status shows a message specific to video or text chat.
                        if (!response.isSuccess()) {
                            dismissProgressDialog();
                            if (item.getContent().isLiveVideoChat()) {
                                showWarningDialog(getString(R.string.err_live_video_chat_status_unknown));
                            } else {
                                showWarningDialog(getString(R.string.err_live_chat_status_unknown));
                            }
                            return;
                        }

                        LiveChatStatusResponse chatStatusResponse = (LiveChatStatusResponse) response;

                        if (chatStatusResponse != null) {

                            boolean chatIsOpen = chatStatusResponse.getStatus();
                            if (chatIsOpen) {
                                // if user is admin end live chat
                                if (AppUtils.isSameUser(getGroup(item))) {
                                    // The owner ends the chat instead of joining. endChat marks it
                                    // closed and calls back here, which then takes the closed
                                    // branch.
                                    endChat(item);
                                    return;
                                }
                                if(commentClicked == false){
                                    openDiscussion(item, chatIsOpen);
                                }
                            } else {
                                // A closed chat takes the server title and closed status, redraws,
                                // and a dialog offers to open the discussion through
                                // onDialogAction with mChatItem.
                                mChatItem = item;
                                // live chat is closed
                                item.getContent().setTitle(chatStatusResponse.getTitle());
                                item.getContent().setStatus(chatIsOpen);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                                if (item.getContent().isLiveVideoChat()) {
                                    // live video chat is ended
                                    showDialog(getString(R.string.msg_live_video_chat_end));
                                } else {
                                    showDialog(getString(R.string.msg_live_chat_end));
                                }
                            }
                        }

                        dismissProgressDialog();
                    }
                }).start();
            } else {
                // live chat is closed
                mChatItem = item;
                String message;
                // Only video chats redraw here before the ended dialog; both then show the ended
                // message with ok and cancel.
                if (item.getContent().isLiveVideoChat()) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                    // live video chat is ended
                    message = getString(R.string.msg_live_video_chat_end);
                    showDialog(message);
                } else {
                    message = getString(R.string.msg_live_chat_end);
                    showDialog(message);
                }

            }
        } else {
            // Cards without a created chat open their discussion unless a group has set
            // commentClicked.
            if(commentClicked == false){
                openDiscussion(item, false);
            }
        }
    }

    /**
     * get the group the feed item belongs to
     * @param item
     */
    private Group getGroup(NewsFeedItem item) {
        // Null when the fragment is no longer alive.
        if (isAlive()) {
            return getBaseActivity().getGroup(item, this);
        }
        return null;
    }

    /**
     * end live chat as a admin
     * @param item
     */
    private void endChat(final NewsFeedItem item) {

        // The REST call blocks and runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }

                // The chat type is sent as 5 for video chats and 4 for text chats.
                Response response = RestContext.endChat(accessToken.getAccessToken(), "0", ""+item.getContent().getId(), false, false, false, false, false, false, 0, -1, ((item.getContent().isLiveVideoChat()) ? 5 : 4));

                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }

                dismissProgressDialog();

                //mark locally as closed
                item.getContent().setStatus(false);
                // Marked as closed locally; the call back into checkStatusForLiveChat then shows
                // the ended dialog without another status request.
                item.getContent().setIsGeneratedFromApp(true);
                checkStatusForLiveChat(item);
            }
        }).start();
    }

    /**
     * Shows a dialog fragment with cancel and ok buttons
     * @param message message to show on dialog
     */
    private void showDialog(String message) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment");
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        // The fragment receives the button tags in onDialogAction.
        builder.setListener(this);                                      // sets the dialog action listener
        builder.showDialog(getActivity());
    }

    @Override
    public void onDialogAction(String tag, String clickAction) {

        // Only ok acts: it sends engagement events for mChatItem and opens its discussion unless
        // commentClicked is set.
        if (!StringUtils.isBlank(clickAction)) {
            if (!clickAction.equals("cancel")) {
                if (clickAction.equals("ok")) {
                    //Do ok
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null,mChatItem);
                    AppUtils.sendEngagedevent(getActivity(), null,mChatItem);
                    if(commentClicked == false){
                        openDiscussion(mChatItem, false);
                    }
                }
            }
        }
    }

    /**
     * check and get user access for particular feed
     * @param item
     * @return
     */
    private boolean userHasAccess(FeaturedFeeds item) {
        // A null topic is refused, which covers topic ids that match no featured feed.
        if (item == null) {
            return false;
        }

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            //Restrict guest user from age / gender restricted content
            return getBaseActivity().checkGuestUserWithWarning();
        }

        // Only types 4, 2, 8, 1 and 3 are refused; any other type returns true. Type 4 also passes
        // the topic bundle to the VIP popup.
        int unlockType = item.getUnlockType();

        if (unlockType == 4) {//Top fan Vip popup = user has no access
            if (getBaseActivity().checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(item.toBundle())
                        .dimBackground(true)
                        .enableCloseButton(true).show();
            }
            return false;
        } else if (unlockType == 2 || unlockType == 8) {//Vip Content popup = user has no access
            if (getBaseActivity().checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true).show();
            }
            return false;
        } else if (unlockType == 1) {//Coin Card popup
            // The coin unlock for a topic uses the FeaturedFeeds overloads.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
            return false;
        } else if (unlockType == 3) {//status is less
            String statusName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                statusName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            if (getBaseActivity().checkGuestUserWithWarning()) {
                AlertDialog  dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.warning_msg_not_enough_status, statusName))
                        .setNeutralButton(R.string.button_ok, null).show();

                Button bNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if(bNeutral != null) {
                    bNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    bNeutral.setAllCaps(false);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * if feed has coin access unlock it based on user feed status
     * @param item
     */
    private void unlockCoinCard(final FeaturedFeeds item) {
        // Same dialogs and coin comparison as the card version, with the cost taken from the
        // topic's access.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();

        // Example: a cost of 100 with a balance of 60 shows the not-enough dialog; 100 or more
        // asks for confirmation.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            String message;
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coinsName);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (canPurchaseCoins) {
                                //Open coin dashboard
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = builder.create();
            dialog.show();

            Button bNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(bNeutral != null) {
                bNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                bNeutral.setAllCaps(false);
            }

            Button bNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(bNeg != null) {
                bNeg.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                bNeg.setAllCaps(false);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.show();

            Button bNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if(bNeutral != null) {
                bNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                bNeutral.setAllCaps(false);
            }

            Button bNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(bNeg != null) {
                bNeg.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                bNeg.setAllCaps(false);
            }
        }
    }

    private void requestUnlockCard(final FeaturedFeeds item) {
        // Unlike the card version, success only records the unlock locally and on the server; no
        // redraw or playback follows.
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive()) {
                    return;
                }

                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                    return;
                }

                MainUser user = AppSession.getInstance().getMainUser();
                // The topic id becomes the unlocked content key.
                user.addUnlockedContent("" + item.get_id());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(user.getId(), item.get_id());

                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
        });
    }

    /**
     * on purchase update news feed
     * @param purchase
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {

        // For non-VIP users, a purchase matching a configured subscription plan is saved to the
        // server, and the three VIP product ids go to the activity's renew or cancel handling.
        // Both end here. Any other purchase unlocks feed cards.
        MainUser user = AppSession.getInstance().getMainUser();

        if(purchase != null && user != null && !user.isObvoMexVip()) {
            //Save the subscription if the user is not vip yet
            SubscriptionPackageData data = AppDelegate.getInstance().getSubscriptionPlans();
            // The plan found for this product id supplies package, type and fixed period values;
            // the title is sent empty.
            if (data != null && data.getSelectedSubscriptionSKUId(purchase.getProductId()) != null) {
                //Save user detail on backend
                CurrentPackagePlan plan = data.getSelectedSubscriptionSKUId(purchase.getProductId());
                String title = "";

                RestContext.saveUserSubscriptionServerOneTimeAsync("" + plan.getPackage_id(), plan.isMerchandiseEnable(),
                        title, purchase.getPurchaseToken(), plan.getType(), purchase.getProductId(),
                        "" + plan.getFixed_period_start_date(), plan.getFixed_period_end_date(), null);
                return;
            }

            if (purchase.getProductId().equals(getString(R.string.IAP_VIP_MONTHLY)) ||
                    purchase.getProductId().equals(getString(R.string.IAP_VIP_YEARLY)) ||
                    purchase.getProductId().equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {

                // The purchased VIP SKU is looked up in mskus, the list from the first
                // onSkuDetails.
                BillingManager.Sku selectedSku = AppUtils.getselectedSku(purchase.getProductId(), mskus);
                ((BaseActivity) getBaseActivity()).vipSubscriptionCancelOrRenew(purchase, selectedSku);
                return;
            }
        }

        // A null purchase or missing adapter stops before any card changes.
        if (purchase == null || adapter == null) {
            return;
        }

        String purchaseProductId = purchase.getProductId();
        // The product is added to unlocked content, matching cards are marked, and the cached
        // purchased map gains the id.
        ContentAccessUtil.addToUnlockContent(purchaseProductId);
        addPurchasedInformationToList(purchase);

        addPurchasedProductInPurchasedList(purchaseProductId);
    }

    private void addPurchasedProductInPurchasedList(String purchaseProductId) {
        //Update the locally kept purchased items
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {

            // A SKU with only the product id is inserted so later feed responses mark matching
            // cards purchased. An id already present is left alone, and nothing happens before
            // purchases are cached.
            HashMap<String, BillingManager.Sku> map = InAppItemsBean.getInstance().getPurchasedItems();
            if(!map.containsKey(purchaseProductId)){
                BillingManager.Sku sku = new BillingManager.Sku();
                sku.setSku(purchaseProductId);
                map.put(purchaseProductId, sku);
            }
        }
    }

    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * when purchase feed is unlocked update feed purchase status
     * @param purchase
     */
    private void addPurchasedInformationToList(BillingManager.Purchase purchase) {
        // Only the first card with the product id is marked before the loop stops. Its SKU must be
        // set, because its price and currency feed the charged event.
        String newPurchasedProductId = purchase.getProductId();
        String orderId = purchase.getOrderId();
        List<Response> items = adapter.getAllItems();

        for (Response response : items) {
            NewsFeedItem item = (NewsFeedItem) response;

            if (!TextUtils.isEmpty(item.getProductId())) {
                String id = item.getProductId();
                if (id.equals(newPurchasedProductId)) {
                    item.setPurchased(true);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, item.getContent().getTitle());

                    // record a charged event
                    AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                            AppUtils.getChargedDetail(item.getSku().getPriceAmmount(), item.getSku().getPrice_currency_code(), "Android Play Store", orderId),
                            AppUtils.getItemDetail("Feed Card Purchase", item.getDisplayTitle(getContext()), 1, null)
                    );

                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * on getting sku list update feeds
     * @param skus
     */
    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {

        // A null list is ignored.
        if (skus == null)
            return;

        MainUser user = AppSession.getInstance().getMainUser();

        // The first answer while mskus is null for a non-VIP user is taken as the subscription SKU
        // list, and AppUtils.requestPurchase is called with this token. Feed SKU answers that
        // arrive first are consumed the same way.
        if((mskus == null && user != null && !user.isObvoMexVip())) {
            //fetch user subscription detail and ignore rest
            this.mskus = skus;

            BillingManager billingManager = ((BaseActivity) getBaseActivity()).getBillingManager();
            AppUtils.requestPurchase(billingManager, billingManagerRequestToken);
            return;
        }


        // A retry answer updates only existing items; an empty one shows the fetch error.
        if (isFetchingSkuDetailAgain) {
            //Special condition. Requested to fetch only card's sku detail not all, and update only there sku + price.
            isFetchingSkuDetailAgain = false;

            if (skus == null){
                //Show Error
                showErrorIAPFetch();
                return;
            }

            if(skus.size() == 0){
                //Show Error
                showErrorIAPFetch();
                return;
            }

            updateNewsFeedItems(skus);
            return;
        }

        if (skus == null && isCallToOnNewsFeedResponsePending) {
            if(listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }

            if(pendingCurrentRequestTag.equals(requestTag))
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);

            return;
        }

        // An empty answer records the page's product ids as lacking SKU and still shows the parked
        // page without SKUs, if its tag is current.
        if(skus.size() == 0){
            if(listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }

            if(isCallToOnNewsFeedResponsePending && pendingCurrentRequestTag.equals(requestTag))
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);

            return;
        }

        // Keyed by product id for the lookup in onNewsFeedResponse.
        HashMap<String, BillingManager.Sku> hashMapSkus = new HashMap<>();

        for (BillingManager.Sku sku : skus) {
            hashMapSkus.put(sku.getSku(), sku);
        }

        // A changed requestTag means a newer request replaced this one, so the parked response is
        // not shown.
        if(isCallToOnNewsFeedResponsePending && pendingCurrentRequestTag.equals(requestTag))
            onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, hashMapSkus);
    }

    /**
     * update feeds as per case like price changed or not
     * @param skus
     */
    private void updateNewsFeedItems(List<BillingManager.Sku> skus) {
        if (skus == null)
            return;

        HashMap<String, BillingManager.Sku> hashMapSkus = new HashMap<>();
        for (BillingManager.Sku sku : skus) {
            hashMapSkus.put(sku.getSku(), sku);
        }

        List<Response> items = adapter.getAllItems();
        for (Response response : items) {
            NewsFeedItem item = (NewsFeedItem) response;

            // SKUs are set only on unpurchased cards whose product id appears in the answer.
            if (!TextUtils.isEmpty(item.getProductId()) && !item.isPurchased()) {
                String id = item.getProductId();

                if (hashMapSkus.containsKey(id)) {
                    item.setSku(hashMapSkus.get(id));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * on getting purchase list update request news feed list for "locked" status
     * @param data
     */
    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> data) {
        // Stores the purchases, releases the gate and reruns the postponed request with the saved
        // query and tab flag.
        InAppItemsBean.getInstance().setPurchasedItems(data);

        isPurchasesFetched = true;

        requestNewsFeedWithFilter(pendingSearchQuery, pendingIsTabSelected);
    }

    @Override
    public void onDissmissProgress() {
        // Dismissing progress is treated as the song resuming.
        this.onSongResume();
    }

    @Override
    public void onPreparedAudio(Audio audio, int duration) {
        // Scaled by 1/100 like positions; for example, 180000 becomes 1800.
        songTotalDuration = duration / 100;
        if (isInvalidIndex()) return;
        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
        item.getContent().setProgressMaxTime(songTotalDuration);
    }

    @Override
    public void onPlayingNextSong(final int position) {
        // Only card-screen playback updates cards here; other screen types just mark every card
        // paused.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            // The previous card's playing flag is cleared before all items are paused.
            if (currentPlayingSongIndex != -1) {
                if (isInvalidIndex()) return;
                NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                item.getContent().setPlaying(false);
            }

            try {
                setAllSongPause(adapter.getAllItems());

                // The new song is found by taking the playlist entry at position and locating it
                // in this adapter. Any failure clears the current song and index.
                currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
                currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);

                // Running state is always set, playing only if the player is actually playing. The
                // tapped progress ring resets to 0.
                if (audioPlayerInterface.isPlaying()) {
                    NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                    item.getContent().setPlaying(true);
                }
                NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                item.getContent().setRunningMediaState(true);
                roundProgress.setProgress(0.0);
            } catch (Exception e) {
                currentPlayingSong = null;
                currentPlayingSongIndex = -1;
            }

            // Adapter changes are posted to the UI thread because player callbacks may come from
            // other threads.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            setAllSongPause(adapter.getAllItems());
        }
    }

    public void refreshSong() {
        if (Constants.IS_AAP_ENABLED) {
            // Re-syncs only when the advanced player has started and has a current audio.
            if (audioPlayerInterface != null && audioPlayerInterface.isStarted() && audioPlayerInterface.getCurrentAudio() != null) {
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }
    }

    @Override
    public void onSongResume() {
        // Resume and pause set the playing flag of the current card and redraw the list on the UI
        // thread.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setPlaying(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSongPause() {
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setPlaying(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onTimeChange(long position) {
        seekPositionChange(position);
    }

    private void seekPositionChange(long position) {
        // Progress is stored as position/100; for example, 45000 becomes 450. A zero maximum is
        // filled from the paused song's duration on the same scale, so the ring has a range before
        // the first prepare.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            final NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setProgressTimeChanged(position / 100);
            if (item.getContent().getProgressMaxTime() == 0) {
                item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because player time changes may arrive on another
                    // thread.
                    refreshChild(item);
                }
            });
        }
    }

    /**
     * If a song is being played in AAP mode, gets and sets the current song details
     * (position, duration etc.) so that the feed cards refresh their state.
     */
    public void getCurrentAAPPlayingSong() {
        try {
            // Runs only when advanced audio settings exist and enable it.
            if (AppUtils.getAapSetting() == null) return;
            if (!AppUtils.getAapSetting().is_aap_enable()) return;
            audioPlayerInterface = AudioPlayerInterface.getInstance(mActivity.getApplicationContext());
            // Registered on every call; onStop removes it.
            audioPlayerInterface.addAudioPlayerCallback(this);

            // Any failure, such as no current audio, is caught by the outer block and clears
            // currentPlayingSong.
            currentPlayingSong = (NewsFeedItem)audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex())
                return;

            // Cards are updated only for card-screen playback, and the stored paused position is
            // applied through seekPositionChange.
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                setAllSongPause(adapter.getAllItems());
                if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
                    if (audioPlayerInterface.isPlaying()) {
                        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                        item.getContent().setPlaying(true);
                    }
                    NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                    item.getContent().setRunningMediaState(true);
                    seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                } else {
                    return;
                }
            } catch (Exception e) {}
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            currentPlayingSong = null;
        }
    }

    private void refreshChild(NewsFeedItem newsFeedItem) {
        // Updates the play icon and progress ring directly on the visible row for the item, then
        // rebinds that row.
        if (newsFeedItem == null)
            return;
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = listView.getLastVisiblePosition();
        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem)listView.getItemAtPosition(i);
                if (item == null)
                    continue;
                if(newsFeedItem.getId().equals(item.getId())){
                    item.setDoRefreshImages(false);
                    View view = listView.getChildAt(i - firstListItemPosition);
                    ImageView ivAudioPlayerState = null;
                    try {
                        // The icon follows the item's playing flag: pause while playing, play
                        // otherwise.
                        if (newsFeedItem.getContent().isPlaying()) {
                            ivAudioPlayerState = (ImageView) view.findViewById(R.id.ivAudioPlayerState);
                            ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                        } else {
                            ivAudioPlayerState = (ImageView) view.findViewById(R.id.ivAudioPlayerState);
                            ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    try {
                        // While media is not running, the ring shows the player's paused position
                        // instead of the item's stored progress.
                        if (newsFeedItem.getContent().isRunningMediaState()) {
                            RoundProgress roundprogress = ((RoundProgress) view.findViewById(R.id.blue_progress_bar));
                            roundprogress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                            roundprogress.setProgress(newsFeedItem.getContent().getProgressTimeChanged());
                        } else {
                            if (audioPlayerInterface != null) {
                                RoundProgress roundprogress = ((RoundProgress) view.findViewById(R.id.blue_progress_bar));
                                roundprogress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                                roundprogress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    // The rebind uses the same child view, so only this row changes; the method
                    // returns after the first match.
                    listView.getAdapter().getView(i, view, listView);
                    return;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Updates the visible card with the given id according to the refresh type.
     * If no visible card has that id, only its like and comment count is updated.
     */
    private void refreshSingleFeedCard(String id,RefreshType type) {
        // A null id changes nothing.
        if (id == null) return;
        int posToRefresh = -1;
        View view = null;

        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = listView.getLastVisiblePosition();

        boolean found = false;

        // Only visible rows are searched; the header row returns null and is skipped.
        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item == null)
                    continue;
                if (id.equals(item.getId())) {
                    found = true;
                    view = listView.getChildAt(i - firstListItemPosition);
                    // The flag is set on the item held by the list, then its row is rebound in
                    // place.
                    switch (type){
                        case DEAL_SOLD_OUT:
                            item.getContent().setIs_sold_out(true);
                            break;
                        case LIVE_CHAT_COMPLETE:
                            item.getContent().setStatus(false);
                            break;
                        case DEAL_EXPIRED:
                            item.getContent().setDealExpired(true);
                            break;
                        case REFRESH_LIKE_COMMENT_COUNT:
                            updateLikeCommentCount(item);
                            break;
                    }
                    posToRefresh = i;
                    listView.getAdapter().getView(posToRefresh, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        // A card that is off screen gets only its like and comment counts updated from the
        // adapter.
        if (!found){
            if(this.adapter != null) {
                NewsFeedItem feedItem = this.adapter.getItem(id);
                updateLikeCommentCount(feedItem);

            }
        }
    }

    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex())
            return;
        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);

        item.getContent().setProgressMaxTime(songTotalDuration);
    }

    private boolean isInvalidIndex() {
        // The valid range is 0 to count-1; with 5 items, 5 and -1 are invalid. The adapter must
        // not be null.
        if (currentPlayingSongIndex > adapter.getCount() - 1 || currentPlayingSongIndex < 0)
            return true;
        else
            return false;
    }

    /**
     * Loads the news feed for the given query. If the purchases haven't been fetched yet,
     * the request is postponed until they are.
     *
     * @param currentQuery
     * @param isTabSelected
     */
    private void requestNewsFeedWithFilter(final String currentQuery, final boolean isTabSelected) {
        if (!isPurchasesFetched) {

            // if the purchases haven't yet been updated, we postpone the call
            // until we know for sure that purchases have been updated
            this.pendingSearchQuery = currentQuery;
            // The query and tab flag are kept so onGetPurchases can rerun the same request.
            this.pendingIsTabSelected = isTabSelected;
            requestFetchPurchases();
        } else {
            // the purchases have been updated

            this.pendingSearchQuery = currentQuery;
            // Location is read only while alive; the activity must be FeedActivity.
            if (isAlive()) {
                Location coordinates = ((FeedActivity) getActivity()).getCurrentLocationObject();
                if (coordinates != null) {
                    latitude = "" + coordinates.getLatitude();
                    longitude = "" + coordinates.getLongitude();
                }
            }
            // Each request gets a new random tag. The worker compares its captured copy with this
            // field to drop superseded work.
            requestTag = UUID.randomUUID().toString();
            final String currentRequestTag = requestTag;
            // Clears any search empty view from the previous request before loading.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvNoContent.setVisibility(View.GONE);
                    listView.setEmptyView(null);
                }
            });

            // The REST call blocks, so the whole request runs on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // set once the response has been handed on; otherwise the loader is hidden
                    // and refreshing is finished below
                    boolean isResponseHandled = false;
                    try {
                        // Retrieving access token
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        // A missing token shows a warning. isResponseHandled stays false, so the
                        // finally block also finishes refreshing.
                        if (accessToken == null) {
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            String feedAge = null, gender = null;
                            // Age and gender are sent only for signed-in non-guest users with
                            // those fields set.
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                                // sending the age and gender of the user only if not a guest
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // Age is found by subtracting the birth year, as a number of
                                    // years, from now; the resulting year equals the age in whole
                                    // calendar years, ignoring month and day.
                                    DateTime zoneTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    int year = zoneTime.year().get();
                                    DateTime dateTime = DateTime.now();
                                    dateTime = dateTime.minusYears(year);
                                    feedAge = "" + dateTime.getYear();
                                }
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                            String pageNumber = getPageNumber();
                            // A first page clears ad placement so ads are laid out anew.
                            if (pageNumber.equals("1")) { // new page is starting
                                cardProvider.clear();
                            }

                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(
                                    accessToken.getAccessToken(), pageNumber, cardTypes,
                                    currentQuery, latitude, longitude,
                                    feedAge, gender, false, Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                            List<NewsFeedItem> content = newsFeedResponse.getCards();
                            // An empty page only hides the loader here. isResponseHandled stays
                            // false, so finally updates the empty text and stops refreshing.
                            if (content == null || content.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // Unpurchased product ids decide whether SKU details are needed
                                // before showing the page.
                                listProductId = getListProductId(content);
                                // With unpurchased products the response is parked and SKU details
                                // are requested; onSkuDetails completes it if the tag is still
                                // current.
                                if (listProductId != null && listProductId.size() > 0) {
                                    // updating flag to true just before initiating the call to get sku details
                                    pendingNewsFeedResponse = newsFeedResponse;
                                    isCallToOnNewsFeedResponsePending = true;
                                    pendingCurrentRequestTag = currentRequestTag;
                                    ((BaseActivity) getBaseActivity()).getBillingManager().requestSkuDetails(
                                            billingManagerRequestToken,
                                            listProductId,
                                            "inapp",
                                            AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                                    isResponseHandled = true;
                                } else {
                                    boolean isProceed = true;
                                    // Without products the page is shown directly, but only if no
                                    // newer request has started.
                                    if (!currentRequestTag.equals(requestTag)) {
                                        isProceed = false;
                                    }
                                    if (isProceed) {
                                        onNewsFeedResponse(newsFeedResponse, currentQuery, null);
                                        isResponseHandled = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // the loader is hidden and refreshing finished in the finally block
                    } finally {
                        // Runs for missing tokens, empty pages, exceptions and superseded
                        // responses; it hides the loader and stops refreshing.
                        if (!isResponseHandled) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    // The no-content text shows only when the list is empty and
                                    // this is still the newest request.
                                    if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                        tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoContentIfHeaderShown.setVisibility(View.GONE);
                                    }
                                }
                            });
                            finishRefreshing();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Requests the news feed to get the server time, then shows the activity's feed item
     * with its sale start/end state computed against that server time.
     */
    private void requestNewsFeedWithFilterToGetServerTime() {
        // Same location handling as requestNewsFeedWithFilter, but the purchase gate and SKU
        // lookup are skipped.
        if (isAlive()) {
            Location l = ((FeedActivity)getActivity()).getCurrentLocationObject();
            if (l != null) {
                latitude = l.getLatitude() + "";
                longitude = l.getLongitude() + "";
            }
        }


        // The tag is used only to decide whether the final cleanup may show the empty text.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                                age = DateTime.now().minusYears(DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy")).year().get()).getYear() + "";
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }

                        String currentPage = getPageNumber();
                        if (currentPage.equals("1"))
                            cardProvider.clear();

                        // Uses the searchQuery field rather than a parameter.
                        final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(),
                                currentPage,
                                cardTypes,
                                searchQuery, latitude, longitude,
                                age, gender, false, Constants.IS_AAP_ENABLED, getBaseActivity(), true);

                        List<NewsFeedItem> items = newsFeedResponse.getCards();
                        if (items == null || items.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        // The fetched cards are only used for their current time;
                                        // the list is emptied and shows just the activity's item.
                                        adapter.getAllItems().clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                        ArrayList<NewsFeedItem> items = new ArrayList<>();
                                        String sale_endTime =  feedItem.getContent().getSale_end_time();
                                        try {
                                            long currentServerTime = 0;
                                            // Server time stays 0 when the response has no current
                                            // time.
                                            if (newsFeedResponse.getCurrent_time() != null)
                                                currentServerTime = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();
                                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                                            Date endTime = formatter.parseDateTime(sale_endTime).toDate();
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(currentServerTime);
                                            newsFeedResponse.setCalendar(calendar);

                                            Calendar c = Calendar.getInstance();
                                            newsFeedResponse.setDeviceTime(c.getTimeInMillis());
                                            long endTimeInMS = endTime.getTime();
                                            feedItem.setSaleEndTimeLeft(endTimeInMS);
                                            // Time left equals sale end minus server time. For
                                            // example, an end 90000 ms after server time leaves
                                            // 90000 and keeps the card a product, while 0 or less
                                            // marks the sale ended.
                                            long currentTimeLeft = endTimeInMS - calendar.getTimeInMillis();
                                            feedItem.setSaleEndTimeLeft(currentTimeLeft);

                                            feedItem.setProduct(true);
                                            if (currentTimeLeft <= 0) {
                                                feedItem.setSaleEnded(true);
                                                feedItem.setProduct(false);
                                            }
                                            // A sale that has not started yet is also not treated
                                            // as a product.
                                            Date saleStartTime = formatter.parseDateTime(feedItem.getContent().getSale_start_time()).toDate();
                                            if (saleStartTime.getTime() > calendar.getTimeInMillis()) {
                                                feedItem.setProduct(false);
                                            }
                                            // Always set so onNewsFeedResponse starts the
                                            // countdown; a parse failure skips it.
                                            newsFeedResponse.setHasProduct(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        items.add(feedItem);

                                        // A new response carries the times and product flag so
                                        // onNewsFeedResponse computes elapsed time from the device
                                        // time recorded above.
                                        NewsFeedResponse newNewsResponse = new NewsFeedResponse();
                                        newNewsResponse.setCurrent_time(newsFeedResponse.getCurrent_time());
                                        newNewsResponse.setHasProduct(newsFeedResponse.isHasProduct());
                                        newNewsResponse.setDeviceTime(newsFeedResponse.getDeviceTime());
                                        newNewsResponse.setCards(items);
                                        onNewsFeedResponse(newNewsResponse, null, null);


                                    mActivity.findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    finishRefreshing();
                                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // errors are handled by the common cleanup below
                } finally {
                    // This cleanup always runs, even after the success branch posted its own work;
                    // both hide the loader.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();
    }

    private void instantiateCustomRunnable(NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        // Clears the downloaded-file state and token, then redraws the row as not downloading.
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);
        updateDownloadingStatus(item);
    }


    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        updateDownloadingStatus(item);
    }

    /**
     * Updates the download state of the visible row that shows the given item and redraws it.
     */
    private void updateDownloadingStatus(final NewsFeedItem item) {
        // A null item changes nothing.
        if (item == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    try {
                        NewsFeedItem item1 = (NewsFeedItem) listView.getItemAtPosition(i);
                        if (item1 != null && item.getId().equals(item1.getId())) {
                            View childAt = listView.getChildAt(i - firstVisiblePosition);
                            ProgressBar progressBar = (ProgressBar) childAt.findViewById(R.id.progress_download);
                            // A row already showing a finished, visible 100% bar is left alone, so
                            // later events cannot reset it.
                            if (progressBar.getProgress() == 100 && progressBar.getVisibility() == View.VISIBLE)
                                return;
                            // The state is copied onto the list's own item with the same id, which
                            // may be a different object from the one reported.
                            if (item.isDownloading()) {
                                item1.setIsDownloading(true);
                                item1.setPercent(item.getPercent());
                            } else {
                                item1.setIsDownloading(false);
                                item1.setPercent(0);
                            }

                            Adapter listAdapter = listView.getAdapter();
                            listAdapter.getView(i, childAt, listView);
                            break;
                        }
                    }
                    catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public void onDownloadProcess(long mLastDownloadIdString, final NewsFeedItem item, int progress, long total) {
        super.onDownloadProcess(mLastDownloadIdString, item, progress, total);

        // Progress marks the item as downloading with the reported percent.
        item.setPercent(progress);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadFinished(long mLastDownloadIdString, final NewsFeedItem item) {
        super.onDownloadFinished(mLastDownloadIdString, item);
        // A finished download keeps downloading true at 100%, which the guard in
        // updateDownloadingStatus then preserves.
        item.setPercent(100);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadingError(final NewsFeedItem item) {
        if (item == null)
            return;

        // An error resets progress to 0 and marks the item as not downloading.
        item.setPercent(0);
        item.setIsDownloading(false);

        updateDownloadingStatus(item);
    }

    public void showSocialPromotionPopup(final int type, final MultipartModel multipartModel) {

        final Dialog popupSocialPromotion = new Dialog(getActivity());
        popupSocialPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupSocialPromotion.setContentView(R.layout.popup_social_promotion);

        Window window = popupSocialPromotion.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        popupSocialPromotion.show();
        CheckBox checkbox_facebook = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_facebook);
        CheckBox checkbox_twitter = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_twitter);
        CheckBox checkbox_push_notification = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_push_notification);
        // The check boxes report to onCheckedChanged, which stores the three flags.
        checkbox_facebook.setOnCheckedChangeListener(this);
        checkbox_twitter.setOnCheckedChangeListener(this);
        checkbox_push_notification.setOnCheckedChangeListener(this);
        CompoundButtonCompat.setButtonTintList(checkbox_facebook, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkbox_twitter, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkbox_push_notification, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        // The hint names the community; type 5 uses the live streaming text.
        String hintText;
        // type 5 is a live streaming card
        if (type == 5)
            hintText = getString(R.string.self_publish_live_streaming, AppSession.getInstance().getCommunity().getName());
        else
            hintText = getString(R.string.self_publish_live_chat, AppSession.getInstance().getCommunity().getName());

        final EditText facebookText = (EditText) popupSocialPromotion.findViewById(R.id.facebook_text);
        final EditText edtTwitter = (EditText) popupSocialPromotion.findViewById(R.id.twitter_text);
        final EditText edtPushNotification = (EditText) popupSocialPromotion.findViewById(R.id.push_notification_text);
        AppUtils.changeEditTextCursor(getActivity(), facebookText);
        AppUtils.changeEditTextCursor(getActivity(), edtTwitter);
        AppUtils.changeEditTextCursor(getActivity(), edtPushNotification);

        facebookText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        edtTwitter.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        edtPushNotification.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        // The Facebook and Twitter fields show the hint as placeholder, while the push field is
        // filled with it as editable text.
        facebookText.setHint(hintText);
        edtTwitter.setHint(hintText);
        edtPushNotification.setText(hintText);

        LinearLayout btnOK = (LinearLayout) popupSocialPromotion.findViewById(R.id.btnOK);
        btnOK.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK stores the three texts before continuing.
                popupSocialPromotion.dismiss();
                facebookShareText = facebookText.getText().toString();
                twitterShareText = edtTwitter.getText().toString();
                pushNotificationText = edtPushNotification.getText().toString();

                // Live video (type 5) first signs in with Google and creates a YouTube event;
                // startStreaming later creates the card with the saved type and model.
                if (type == 5) {
                    selfPublishType = type;
                    gMultipartModel = multipartModel;
                    initializeGoogleApiClient();
                } else {
                    // Text chats create the card directly.
                    executeChatCardApi(type, multipartModel);

                }
            }
        });

        ImageView ivClose = (ImageView) popupSocialPromotion.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSocialPromotion.dismiss();
            }
        });

    }


    /**
     * Refreshes the news feed
     */
    public void refreshList() {
        // Does nothing before the view exists.
        if (adapter == null || mSwipeLayout == null)
            return;
        adapter.clear();
        killFeedAudioPlayer();
        // Shows the refresh spinner; finishRefreshing hides it when the request ends.
        mSwipeLayout.setRefreshing(true);
        adapter.setPagination(null);
        if (mActivity != null && mActivity instanceof  FeedActivity)
        {
            FeedActivity activity = (FeedActivity) mActivity;
            activity.setFeedItem(null);
        }
        // Impressions are sent again for the reloaded list.
        isImpressionEventTriggered = false;
        requestNewsFeedWithFilter(searchQuery, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Flags persist between popups; they are not reset when the popup opens again.
        switch (buttonView.getId()) {
            case R.id.checkbox_facebook:
                isFacebookChecked = isChecked;
                break;
            case R.id.checkbox_twitter:
                isTwitterChecked = isChecked;
                break;
            case R.id.checkbox_push_notification:
                isPushNotificationChecked = isChecked;
                break;
        }
    }

    public SelfPublishImagePicker getSpPhotoImagePicker() {
        return spPhotoImagePicker;
    }

    public void showSearchView(boolean doShow) {
        this.doShowView = doShow;
    }
 /*
 * This method will call when user wants to navigate to
 * different tab
 * */

    public void onTabChanged() {
        // Tab changes stop audio and restart ad placement; the list itself is left for the caller.
        killFeedAudioPlayer();
        cardProvider.clear();
        // Impressions reset only when no single feed item is being shown.
        if (((FeedActivity) mActivity).getFeedItem() == null)
            isImpressionEventTriggered = false;
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With advanced audio enabled, the current song and index are kept.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    private void openConcertScreen(NewsFeedItem feedItem) {
        // merchandise_item opens product variants and concert_ticket opens the concert screen;
        // other categories do nothing.
        if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory())
                && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), feedItem);
            return;
        }
        if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory())
                && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), feedItem);
            return;
        }
    }

    private void redirectToCard(NewsFeedItem feedItem) {
        FeedActivity feedActivity = (FeedActivity) getActivity();
        if (feedActivity != null) {
            // Cards belonging to a feed topic open that topic screen with the card data and the
            // topic logo settings.
            if (AppUtils.shouldOpenInFeedtopicScreen(feedItem)) {
                FeaturedFeeds selectedFeatureFeed = AppSession.getInstance().getFeaturedFeedByID(feedItem.getThemeInfo().getId());
                Intent intent = new Intent(feedActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(feedItem.getType()));
                intent.putExtra("CARD_DATA", feedItem.toBundle());
                intent.putExtra("selected_featured_feed_id", feedItem.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", feedItem.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", selectedFeatureFeed.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", selectedFeatureFeed.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(intent);
            } else if (feedActivity.getTabOfSelectedCardType(feedItem.getType()) != null) {
                feedActivity.setFeedItem(feedItem);
                if (adapter != null) {
                    adapter.clear();
                    killFeedAudioPlayer();
                    adapter.setPagination(null);
                    if (tvNoContentIfHeaderShown != null)
                        tvNoContentIfHeaderShown.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                // Later paging requests are filtered to the card's type.
                this.cardTypes = new ArrayList<>(Arrays.asList(feedItem.getType()));
                feedActivity.moveToSelectedPosition(feedItem.getType());
                ArrayList<NewsFeedItem> feedItems = new ArrayList<>();
                feedItems.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(feedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                // The API-called mark is set only when no filter exists for the type, as in
                // onCreateView.
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        }
    }

    private void setVisiblityOfSelfPublishButton() {
        VerifyDetailBean verifyDetail = AppDelegate.getInstance().getUserSelfPublishDetail();
        // The FAB shows only when the cached detail allows publishing; it is never hidden again
        // here.
        if (verifyDetail != null && verifyDetail.isCan_publish_content()) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFAB();
                }
            });
        }
    }

    private void getDealDetail(final NewsFeedItem feedItem) {
        // The deal request blocks and runs on its own thread. The progress dialog from onClick is
        // dismissed on every outcome.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.GetDealDetail(feedItem.getContent().getId() + "");
                if (response != null && response.isSuccess()) {
                    DealDetailBean dealDetailBean = (DealDetailBean) response;
                    // A sold-out detail shows its text; otherwise the detail is attached to the
                    // card and the deal screen opens.
                    if (dealDetailBean.isIs_sold_out()) {
                        dismissProgressDialog();
                        showWarningDialog(dealDetailBean.getSold_out_text());
                    } else {
                        feedItem.setDealDetailBean(dealDetailBean);
                        Intent intent = new Intent(getActivity(), DealsDetailActivity.class);
                        intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feedItem));
                        dismissProgressDialog();
                        startActivity(intent);
                    }
                } else {
                    dismissProgressDialog();
                    if (response != null) {
                        // Status 406 shows the card's expired text, other failures a generic
                        // message, and a null response only dismisses.
                        if (response.getHttpStatusCode() != 406) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feedItem.getContent().getDeal_expired_text());
                        }
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onAdError(AdError p1) {
        // Ad errors are only logged.
        Log.e(" ## error", " error code: " +
                p1.getErrorCode() + " error msg : " + p1.getErrorMessage());
    }

    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Attached rows are returned directly, and positions off screen get a fresh adapter view
        // with no convert view. For example, with first visible 10 and 6 children the range is 10
        // to 15, and position 12 is child 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onConectionError() {

    }

    @SuppressLint("RestrictedApi")
    private void initializeGoogleApiClient() {

        // Requests the YouTube scopes and email, stores the client in the session and starts
        // sign-in with code 9001; onActivityResult continues the flow.
        showProgressDialogOnUIThread();

        GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.readonly"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.upload"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.force-ssl"))
                .requestEmail()
                .build();
        mSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        AppSession.getInstance().setGoogleSignClient(mSignInClient);
        startActivityForResult(mSignInClient.getSignInIntent(), 9001);
    }

    private void initializeGoogleLogin(GoogleSignInAccount account) {
        // The credential uses SCOPES and the signed-in account, with exponential back-off for
        // retries.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES));
        credential.setSelectedAccount(account.getAccount());
        credential.setBackOff(new ExponentialBackOff());

        dismissProgressDialog();
        // Live event creation starts right after the credential is ready.
        new CreateLiveEventTask().execute();
    }

    public void startStreaming(EventData eventData) {
        this.geEventData = eventData;
        // The event id is handed to YouTubeApi before the card request so the broadcast is known.
        YouTubeApi.setBroadcastIdKey(geEventData.getId());
        // Uses the type and model saved when the promotion popup was confirmed.
        executeChatCardApi(selfPublishType, gMultipartModel);
    }

    @Override
    public boolean doHandleLockAudio() {
        // Returning false means this fragment does not handle lock audio itself.
        return false;
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    // Listener for various Google Play Billing notifications.
    @Override
    public void onPurchaseConsumeError(int resultCode) {

    }

    @Override
    public void onDrawerSlide(View p1, float p2) {

    }

    @Override
    public void onDrawerOpened(View p1) {

    }

    @Override
    public void onDrawerClosed(View p1) {

    }

    @Override
    public void onDrawerStateChanged(int p1) {

    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem newsFeedItem) {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onSongProgressSetZero(View v) {

    }

    @Override
    public void resetPlayerInfo(int position) {

    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept the throw without a checked
        // declaration. At runtime the original throwable propagates unchanged, and the
        // RuntimeException return type allows callers to write throw rethrow$(th).
        throw (T) thrown;
    }


    /**
     * Builds the YouTube client from credential in the background, creates a live event named with
     * the current time and returns the event list. A recoverable auth error starts its consent
     * intent with 9993 and returns null, and a 403 returns a message. onPostExecute streams with
     * the last listed event or shows a warning.
     */
    private class CreateLiveEventTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            showProgressDialogOnUIThread();
        }

        @Override
        protected Object doInBackground(Void... inputs) {
            // credential must be set, so the task is started only after initializeGoogleLogin or
            // the account picker result.
            YouTubeApi.setyoutubeObject(new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name)).build());

            try {
                // The event name adds the current time to keep names distinct.
                YouTubeApi.createLiveEvent("Event - " + new Date().toString(), getString(R.string.app_name));
                return YouTubeApi.getLiveEvents();
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 9993);
            } catch (IOException e) {
                AndroidLogger.logException(e.getMessage());
                // Other I/O errors are only logged and return null, which leads to the default
                // warning.
                if (e instanceof GoogleJsonResponseException) {
                    if (((GoogleJsonResponseException) e).getStatusCode() == 403) {
                        //means live broadcasting is not enabled/setup on google api
                        if (getActivity() != null) {
                            return getActivity().getString(R.string.enable_youtube_live_broadcasting);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object events) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });

            if (events instanceof List) {
                List<EventData> eventItems = (List<EventData>) events;
                // Uses the last event in the list for streaming.
                startStreaming(eventItems.get(eventItems.size() - 1));
            } else if (events instanceof String) {
                // A returned String is the message for disabled live broadcasting.
                showWarningDialog((String) events);
            } else {
                showWarningDialog(getString(R.string.enable_youtube_live_broadcasting));
            }
        }
    }
}
