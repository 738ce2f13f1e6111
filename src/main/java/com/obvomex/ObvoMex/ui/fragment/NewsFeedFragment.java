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

public class NewsFeedFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
		NativeAdsManager.Listener, BillingManager.BillingListener, BillingManager.DeadObjectNotify,
		AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
		SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

	boolean isInBackground = false;
	public static final String EXTRA_CARD_TYPES = "newsfeed_card_types";
	private static final int REQUEST_ACCOUNT_PICKER = 9992;
	private static final int REQUEST_AUTHORIZATION = 9993;
	private static final int REQUEST_GMS_ERROR_DIALOG = 9991;
	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_SELECT_VIDEO = 1212;
	public static boolean commentClicked = false;
	private static final int RC_SIGN_IN = 9001;
	GoogleAccountCredential credential;

	public static final String[] SCOPES = { "profile",
			"https://www.googleapis.com/auth/youtube" };
	private ListView listView;
	private NewsFeedAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	private String searchQuery;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private boolean isSearched;
	private AudioPlayerInterface audioPlayerInterface;
	private long songTotalDuration;
	private NewsFeedItem currentPlayingSong;
	private TextView tvNoContent;
	private int currentPlayingSongIndex;
	private RoundProgress roundProgress;
	private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
	private ArrayList<String> acessLevelList;
    private ArrayList<String> cardTypes;
	private ManualAdCardsProvider cardProvider;
	private ProgrammaticAdsManager programmaticAdsManager;
	private View newsFeedHeaderLayout;
	private View news_feed_list_header_bg_view;
	public ImageView imgHeroImage;
	private ImageView imgHeroImageOverlayStrip;
	private TextView tvNoContentIfHeaderShown;
	private int type;
	public ImageView fab;
	private Boolean isFabOpen = false;
	private Activity mActivity;
	private FeedActivity feedActivity;
	private PermissionHelper permissionHelper;
	private boolean isVideoSelectedFromGallery = false;
	private NewsFeedItem tempVideoItem;
	private List<BillingManager.Sku> mskus;
	private String[] permissions1 = { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO" };
	private ArrayList<String> listProductId;
	private boolean hasVideoPlayed;
	private boolean isVideoPlayerAlreadyOpen;
	boolean isImpressionEventTriggered;
	private FeaturedFeeds mainFeedThemeInfo;
	private SelfPublishDialogs mSelfPublishDialog;
	EventData geEventData;
	private String facebookShareText;
	private String twitterShareText;
	private String pushNotificationText;
	private boolean isFacebookChecked;
	private boolean isTwitterChecked;
	private boolean isPushNotificationChecked;
	private GoogleSignInClient mSignInClient;
	private String mChosenAccountName;
	private String mRecordVideoPath;
	int selfPublishType;
	private SelfPublishImagePicker spPhotoImagePicker;
	private String latitude;
	private String longitude;
	private boolean doRefreshOnresume;
	private boolean doShowView;
	private Timer timer;
	private Handler videoPlayHandler;
	/**
	 * The token identifies this fragment's listener registration with the shared billing manager.
	 * The same value is passed with the SKU detail request so that responses can be routed back to
	 * this instance.
	 */
	private int billingManagerRequestToken = this.hashCode();
	private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
	private String requestTag;
	private String pendingSearchQuery;
	private NewsFeedResponse pendingNewsFeedResponse;
	private boolean isCallToOnNewsFeedResponsePending;
	private NewsFeedItem mChatItem;
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	private String pendingCurrentRequestTag;
	private boolean pendingIsTabSelected;
	MultipartModel gMultipartModel;
	private boolean isFetchingSkuDetailAgain;
	private boolean isUpdateLiveVideoStatus;
	private boolean isPurchasesFetched;
	private SaleTimerTask customRunnable = null;
	private  Map<String,FeedForumParentAdapter<NewsFeedItem>.BaseViewHolder> viewHolderMap = new HashMap<>();

	private Runnable videoPlayerRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the guard against opening the video player twice once this runnable runs.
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

	private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
		@Override
		public void onPickError(String error) {
			showWarning(error);
		}

		@Override
		public void onPickCroppedImageFile(String filePath) {
			// The cropped file goes to PublishActivity together with the access levels chosen in
			// the self-publish dialog. mSelfPublishDialog must be set before a pick completes.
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
	 * Every card with a matching product id is flagged, not just the first one. A null adapter or
	 * an empty id leaves the feed unchanged.
	 */
	private void updateNewsFeedForPurchasedProduct(String purchasedProdctId) {
		if (adapter != null && !TextUtils.isEmpty(purchasedProdctId)) {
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
		getBaseActivity().showPermissionAlert(getContext(),
				getString(R.string.permission_alert_message));
		// spPhotoImagePicker is created in onAttach, which runs before this method, so its saved
		// crop state can be restored here.
		if (savedInstanceState != null && spPhotoImagePicker != null){
			Bundle savedStates = savedInstanceState.getBundle("backgroundImagePicker_state");
			spPhotoImagePicker.getImagePicker().restoreState(savedStates);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are forwarded only if a permission helper was created for the current request.
		if (permissionHelper != null) { permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults); }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If purchases were already loaded by an earlier screen, this is recorded now rather than
		// waiting for a billing callback.
		if(InAppItemsBean.getInstance().getPurchasedItems() != null) {
			isPurchasesFetched = true;
		}

		((BaseActivity) getBaseActivity()).getBillingManager().addListener(billingManagerRequestToken,this);


		((BaseActivity) getBaseActivity()).getBillingManager().bind();
		setHasOptionsMenu(true);
		mActivity = getActivity();
		cardProvider = new ManualAdCardsProvider();
		programmaticAdsManager = new ProgrammaticAdsManager();

		AppUtils.requestSkuDetailsForSubscrition(getBaseActivity(),((BaseActivity) getBaseActivity()).getBillingManager(),billingManagerRequestToken);

		// This stays null when the caller gives no card types.
		cardTypes = (ArrayList<String>) getArgument(EXTRA_CARD_TYPES, null);
		searchQuery = (String) getArgument("search_extra", null);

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
		// The receiver is registered on the host activity, not on the fragment.
		// RECEIVER_NOT_EXPORTED means only broadcasts sent from inside the app reach it.
		ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, contentChangeIntentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		videoPlayHandler = new Handler();
	}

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
				// Expired and sold-out deals share the single-card refresh path. Only the
				// RefreshType differs, which tells the refresh what changed.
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
			// Both an itemID and a loaded adapter are required. Counts missing from the intent
			// default to 0 and overwrite the card's values.
			if (!intent.hasExtra("itemID")) return;
			if (adapter == null) return;
			String currentEditedFeedId = intent.getStringExtra("itemID");
			NewsFeedItem item = (NewsFeedItem) adapter.getItem(currentEditedFeedId);
			if (item == null) return;
			item.setTotalComments(intent.getIntExtra("comment_count",0));
			item.setLikes_count(intent.getIntExtra("like_count",0));
			item.setHas_liked(intent.getIntExtra("is_liked",0));
		}

		private void onBroadcastActionFeedChanged(Intent intent) {

			// No null check is made here. A missing "itemID" extra is passed to
			// refreshSingleFeedCard as null.
			String currentEditedFeedId = intent.getStringExtra("itemID");
			refreshSingleFeedCard(currentEditedFeedId, RefreshType.REFRESH_LIKE_COMMENT_COUNT);
		}

		private void onBradcastActionFeedComplete(Intent intent) {
			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,RefreshType.COMPLETE_ITEM);
			}
		}

		private void onBradcastActionFeedComplete(Intent intent, RefreshType reqType) {
			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,reqType);
			}
		}

		private void onBradcastActionSignificantLocation() {

			try {
				// Location changes that arrive while paused only set doRefreshOnresume, so the
				// refresh is deferred until the fragment is visible again instead of reloading a
				// list nobody is looking at.
				if(isInBackground){
					doRefreshOnresume = true;
					return;
				}
				refreshList();
			} catch (Exception e) {
				AndroidLogger.logException(e.getMessage());
			}
		}

		private void onBroadcastActionLiveChatEnd(Intent intent) {

			if (intent.getStringExtra("item") != null){
				String currentEditedFeedId = intent.getStringExtra("item");
				refreshSingleFeedCard(currentEditedFeedId,RefreshType.LIVE_CHAT_COMPLETE);
			}
		}

		private void onBradcastActionAlternateSubscription() {
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}

		// The order matters here. The id is recorded as purchased, then matching cards are
		// flagged, and only then is the adapter redrawn, so the views show the unlocked state.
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
		// This flag is what the location broadcast handler checks to decide between refreshing now
		// and deferring the refresh to resume.
		isInBackground = true;
		((BaseActivity) getBaseActivity()).getBillingManager().setDeadObjectNotify(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The picker is built per attach and is tied to this fragment, so picker results come back
		// through mPickImageDelegate.
		spPhotoImagePicker = new SelfPublishImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromParentFragment(this));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);


		// When doShowView is false, no menu is inflated and the search fields keep their previous
		// values, which may be null.
		if(!doShowView)
			return;

		inflater.inflate(R.menu.newsfeed_menu, menu);

		searchMenuItem = menu.findItem(R.id.search);

		AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());

		// This records the indexes of items that are already hidden before any search starts, so
		// that closing the search restores only the items that were visible.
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
						// The hidden set is taken again just before everything is hidden.
						// Otherwise collapse would reveal items that were meant to stay hidden.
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

						for (int index = 0; index < menu.size(); index++) {
							if (!invisibleMenuItem.contains(index)) {
								menu.getItem(index).setVisible(true);
							}
						}

						// A collapse after a real search throws away the search results. It stops
						// feed audio, resets pagination and reloads the unfiltered feed. A
						// collapse without a search leaves the list untouched.
						if (isSearched) {
							if (adapter != null) {
								adapter.clear();
								killFeedAudioPlayer();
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

		// Closing the search view restores the same pre-search visibility as collapsing it does,
		// but it does not reload the feed.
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

		// submit is true, so a query passed through the "search_extra" argument runs the search
		// immediately, as if the user had submitted it.
		if (searchQuery != null) {
			searchView.setQuery(searchQuery, true);
		}
	}

	/**
	 * These values tell refreshSingleFeedCard which part of a card to refresh after a broadcast.
	 */
	public enum RefreshType {LIVE_CHAT_COMPLETE,COMPLETE_ITEM,DEAL_EXPIRED,DEAL_SOLD_OUT,REFRESH_LIKE_COMMENT_COUNT};
}
