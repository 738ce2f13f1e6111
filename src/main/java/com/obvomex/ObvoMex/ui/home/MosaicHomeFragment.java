/*
 * Builds and runs the home screen. After the view is built, it loads the owned in-app items, then
 * the carousel feed and the featured feeds. The featured-feed reply chains to the CTA-row request,
 * which chains to the HTML widget, so each section is added to the layout as its reply arrives.
 * Cards and CTA buttons that carry an unpurchased product id wait for SKU details: the pending*
 * fields and the isCalledFrom* flags park them until onSkuDetails attaches prices and purchase
 * state and lays them out. Taps on carousel cards and CTA buttons pass guest, gender and lock
 * checks before a player, browser, web view or activity opens. Billing registration under
 * billingManagerRequestToken and the broadcast receiver are set up in onCreate and undone in
 * onDestroy, while the city picker and the OpenID login result are handled near the end.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.utils.SharedPref;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import androidx.appcompat.app.AlertDialog;
import com.android.billingclient.api.BillingClient;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.EnhancedUserSearchActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import obvomex.com.ar.ArProxy;
import android.net.Uri;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.CordovaLocationListAdapter;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import java.util.Collections;
import android.graphics.Rect;
import android.location.LocationManager;
import android.view.TouchDelegate;
import androidx.fragment.app.Fragment;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.ui.adapter.CordovaRetailTypeListAdapter;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment that shows the user status header and the CMS-configured rows of CTA
 * buttons and sliding carousels.
 *
 * Home screen fragment: builds the user header, carousel and HTML widget, and routes CTA button
 * taps. It also gates locked posts through the VIP, coin, status and in-app purchase flows.
 *
 * Home screen fragment that sends each card tap to the screen for that card type, after access and
 * lock checks.
 *
 * Home screen fragment that picks the nearest city to open, shows the retailer-type picker, routes
 * feed items to the player, and finishes the OAuth login. It also receives billing and in-app
 * unlock callbacks.
 */
public class MosaicHomeFragment extends BaseFragment
        implements
        SearchView.OnQueryTextListener,
        BillingManager.BillingListener,
        BillingManager.DeadObjectNotify,
        BaseActivity.BackButtonListener,
        OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {
    public static final String TAG = "MosaicHomeFragment";
    private static final int REQUEST_CODE_LOGIN = 36;

    /**
     * Request code for OpenIdLoginActivity. onActivityResult matches it as the literal 23 and
     * hands an OK result to loginUser, which sends the returned authorization code to the server.
     */
    private static final int REQUEST_CODE_OPEN_ID = 23;

    /*Html widget*/
    private View mHtmlWidgetLayout;
    /**
     * Carousel at the top of the screen. onNewsFeedResponse fills it with cards, onResume starts
     * its auto-sliding and onPause stops it, so it never slides while the fragment is in the
     * background.
     */
    private CarousalView mCarousalView;
    private Typeface typeface;
    /**
     * Set after the level progress bar has been animated once. Later status-bar updates, such as
     * the second fill after the server copy of the user arrives, set the progress directly and do
     * not replay the animation.
     */
    private boolean mIsProgressAnimated;

    private LinearLayout layoutGuestUser, mainView;
    private View layoutRegisteredUser, carousalViewLayout;
    private ImageView mProfileImage, imageviewHeaderDc;
    private ImageView statusBarBg;
    private ProgressBar progressLevel, carousalProgressBar;
    private Button buttonLogin, buttonRegister;
    /*HomeActivity Top Header*/
    private TextView mRegisterText, mUserPointsTxt, mUserPoints, mSupporterMinLevelTxt, mSupporterMaxLevelTxt, mReachedMaxLevelText, textviewUpgradeLevel, mtextview_lifetime;
    private View divider;
    private WebView mWebview, mWebviewForPercent;
    private CountDownTimerView countDownTimerView;
    /**
     * Location picker built by showLocationDialog. It is kept in a field so the city-list
     * callbacks on other runnables and filterListOfCities can dismiss it after a city has been
     * opened or the request has failed.
     */
    private Dialog cordovaDialog;

    private Activity mActivity;
    private BaseActivity mBaseActivity;
    private CScrollView mScrollView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * SKUs stored from the first onSkuDetails reply seen while this list is empty and the user is
     * not VIP. onPurchase looks up a VIP product's SKU here before handing the purchase to the
     * activity.
     */
    private List<BillingManager.Sku> mskus;
    /**
     * Tag of the newest carousel request. Each call to requestHomeScreenCarouselFeeds replaces it
     * with a random UUID, and the direct display path shows a reply only if the tag captured at
     * its start still matches.
     */
    private String requestTag;
    /**
     * Last reply from RestContext.requestGetCities. The city click handlers, filterListOfCities
     * and showRetailTypeDialog read its retailer-type settings and cast it to CityList, so it must
     * be a CityList whenever those run.
     */
    private Response cityResponse;
    /**
     * True unless the featured-feed reply hides the main feed. It is passed to
     * HomeActivity.makeVisibleHomeIcon after the CTA rows load, and it stays false if the featured
     * feeds failed.
     */
    private boolean doHaveMainFeed;
    private Location currentLocation;
    /**
     * Latest user coordinates as strings. Each request method overwrites them from HomeActivity
     * when a location exists; otherwise they keep their earlier value, which is null before any
     * location was seen, and that is what goes to the server.
     */
    String latitude = null;
    String longitude = null;
    /**
     * The adapter's rows, headers included, captured when the nearby header of the location picker
     * is tapped and passed to filterListBasedOnCurrentLocation.
     */
    private ArrayList<CitySections> arrayCityList;
    /**
     * Display width in pixels, measured in onCreate. CTA rows turn their percentage heights and
     * widths into pixels with it; for example, 30 percent of 1080 px is 324 px.
     */
    private int screenWidth;
	// Used to differentiate BillingManager responses from other fragments.
	/**
	 * The fragment's hash code identifies its registration with the billing manager. The same
	 * value is passed to requestPurchase and to removeListener in onDestroy, so it must not
	 * change.
	 *
	 * Identifies this fragment both as a billing listener and as the requester of billing calls.
	 * The same token must be used for addListener and for every request.
	 *
	 * A fixed per-instance value passed with every SKU request from this fragment, so a billing
	 * response can be matched to the fragment that asked for it.
	 *
	 * This is the identity hash of this fragment instance, fixed at construction. Every purchase
	 * request from this fragment passes it.
	 */
	private int billingManagerRequestToken = hashCode();
    /**
     * Read from the client home-screen config in onActivityCreated. The chain of null checks makes
     * it false when the client, its home screen or its user status bar is missing.
     */
    private boolean isUserStatusBarshown = false;
    /**
     * Carousel switch read in onActivityCreated. When false, findViewByIds hides the carousel
     * block and executePendingOnActivityResult never requests carousel feeds.
     */
    private boolean isCarouselShown = false;


    /** boolean flag to check if the sku details fetch process is done again or
     * not */
    private boolean isFetchingSkuDetailAgain;

    /**
     * HTML widget switch from the config. When false, loadHtmlWidget only hides the widget layout
     * and sends no request.
     */
    private boolean isHTMLWidgetVisble = false;
    /**
     * Indexes of the menu items that were already hidden when search expanded. Collapsing or
     * closing the search makes visible only the indexes not in this list, so items hidden before
     * search stay hidden.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
	/** the carousal feeds for pending results of In app */
	private NewsFeedResponse pendingCarousalListData;
    /**
     * CTA buttons and their rows held while SKU details for their product ids are fetched.
     * onSkuDetails attaches SKUs and purchase state to them, then lays out the rows.
     */
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private ResponseList<CTARowBean> pendingCTARowBeans;
    /**
     * Set when the carousel reply waits on SKU details. onSkuDetails then finishes the carousel
     * with pendingCarousalListData and clears the flag.
     */
    private boolean isCalledFromCarouselFeeds;
	/** boolean flag to ensure that the call is from CTA button click only */
	private boolean isCalledFromCTAButton;
    /**
     * Set when a location change arrives while the fragment is paused. onResume clears it, runs
     * refreshPage and skips its remaining steps.
     */
    private boolean doRefreshOnResume = false;
    /**
     * True from onPause until the next onResume. The receiver reads it to choose between
     * refreshing now and deferring the refresh to onResume.
     */
    private boolean isInBackground = false;
    /**
     * Registered in initMethod for five actions. Only the product-purchase and
     * significant-location-changed actions lead to work here; the other registered actions reach
     * onReceive and do nothing.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_product_purchase_success")) {
                // The bought product enters the shared purchased map, and its carousel or CTA card
                // is marked purchased, so a later tap on that card passes the purchase check.
                String purchaseProductID = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(purchaseProductID);
                updateCarousalAndCTAForPurchasedProduct(purchaseProductID);
            } else {
                if (intent.getAction() != null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                    // While paused, the refresh is only recorded; onResume later runs refreshPage
                    // and returns early.
                    if (isInBackground)
                        doRefreshOnResume = true;
                    else
                        refreshPage();
                }
            }

        }
    };
    /**
     * Product ids for which a SKU reply came back empty. fetchSkuDetailAgain asks the billing
     * manager for exactly these ids when a card with lock type 6 and no SKU is tapped.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
	/** the list of carousal items for home screen */
	private ArrayList<NewsFeedItem> listCarousalCards;
    /**
     * Set from AppUtils.showSubscription when the subscription CTA is tapped. onStart then runs
     * AppUtils.updateUser once and clears the flag, so the user is refreshed on return.
     */
    private boolean isOpenUrl;

    /**
     * Carousel product ids not yet in the purchased map. When the SKU reply for them is empty,
     * they are all added to arrayListProductIdNotHavingSku.
     */
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * CTA card product ids not yet purchased. They are treated the same way when the SKU reply for
     * the CTA rows is empty.
     */
    private ArrayList<String> listProductIdsOfCTA;
	/** the list to get CTA items in */
	private ResponseList<CTAButtonBean> listCtaButtons;
    /**
     * Guards the two-pass widget scaling. It is true once a scale is fixed, so onPageFinished,
     * which can fire more than once, measures the rendered page and reloads the second WebView
     * only once per setWebView call.
     */
    private boolean isAlreadyCalculated;
    /**
     * Touch listener for Dimming the button while pressed
     */
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        // Every branch returns true and so consumes the touch. The views therefore need no click
        // listener: the action runs on ACTION_UP, after the dim is undone, wherever the finger is
        // lifted.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1f);
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setAlpha(1f);
                    if (view == buttonLogin) {
                        // The plain login form (state 0) is shown when OpenID is off or the
                        // community is private. Otherwise OpenIdLoginActivity starts, and its
                        // result comes back to onActivityResult.
                        if (!Constants.IS_OPENID_ENABLED || AppUtils.isPrivateCommunity()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("userform_state", 0);
                            ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
                        } else {
                            startActivityForResult(new Intent(getActivity(), OpenIdLoginActivity.class), REQUEST_CODE_OPEN_ID);

                        }
                    } else if (view == buttonRegister) {
                        // Register opens the same UserFormFragment with state 1 and adds it to the
                        // back stack.
                        Bundle bundle = new Bundle();
                        bundle.putInt("userform_state", 1);
                        ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
                    } else if (view == layoutTopHeader || view == layoutRegisteredUser) {
                        // Taps on the header or on the registered-user block open the profile.
                        // showRequriedUserStatusView attaches this listener to those two views
                        // only when the tab bar is enabled.
                        ApplicationPager.openProfile(mBaseActivity, null);
                    }
                    return true;
            }
            return true;
        }
    };
    /*New Design*/
    /**
     * UI fields
     */
    private View layoutTopHeader;

    /**
     * Measures the display width once for CTA sizing, then registers with billing. Both must be
     * done before onActivityCreated starts the purchase query and the feed requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        initMethod();
    }

    /**
     * The listener is added under billingManagerRequestToken before the bind and before any
     * request, so replies to the purchase and SKU calls made under that token reach this fragment.
     * Every registration made here is undone in onDestroy.
     */
    private void initMethod() {

        mBaseActivity.getBillingManager().addListener(billingManagerRequestToken, this);
        ((BaseActivity) getBaseActivity()).getBillingManager().bind();
        // Subscription SKU details are fetched at once. Their reply is the first onSkuDetails call
        // seen while mskus is empty; for a non-VIP user that reply is stored and answered with a
        // purchase request.
        AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBillingManager(), billingManagerRequestToken);

        // The action names must match what the broadcasting code sends; onReceive compares the
        // purchase and location actions by the same strings.
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);

        // With the tab bar, the fragment adds the search menu built in onCreateOptionsMenu;
        // without it, the action bar is hidden, and onResume hides it again on each return.
        if (Constants.IS_TAB_BAR_ENABLED) {
            setHasOptionsMenu(true);
            ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
        } else {

            ActionBarUtils.hide(mBaseActivity);

        }
    }

    /**
     * Only inflates the layout, logs the screen view and sets the background. The views are looked
     * up later, in onActivityCreated, once the config flags that decide what to hide are known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homescreen_zbb, container, false);
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");
        setHomeScreenBgIfAvailable(view);

        return view;
    }

    /**
     * Keeps the layout's own background when the configured image is blank. It reads the client
     * and its home-screen config without null checks, so both must be loaded before the view is
     * created.
     */
    private void setHomeScreenBgIfAvailable(View view) {
        ImageView img = view.findViewById(R.id.home_bg_image);
        String mBackgroundImage = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        if (!StringUtils.isBlank(mBackgroundImage)) {
            ImageHelper.displayDefaultImage(mBackgroundImage, img);
        }
    }

    /**
     * Order matters. The flags are read first because findViewByIds hides the carousel from
     * isCarouselShown. The purchased map is loaded before the feeds because the feed handlers
     * compare product ids against it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isUserStatusBarshown = AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar();

        isCarouselShown = AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen().getCarousel().isEnabled();

        isHTMLWidgetVisble = AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                && AppSession.getInstance().getObvoMexClient().getHome_screen().isHs_widget_enabled();

        findViewByIds(getView());
        if (getView() != null) {
            requestContentFilterList();
        }
        // With no purchased map yet, the purchase query runs first and onGetPurchases starts the
        // feeds when it answers; otherwise the feeds start at once.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
            requestFetchPurchases();
        } else {
            executePendingOnActivityResult();
        }
    }

    /**
     * The scroll view is looked up before getCarousalView, which passes mScrollView to the
     * carousel. listCtaButtons is reset here, so a rebuilt view starts with an empty CTA list
     * instead of adding to the old one.
     */
    private void findViewByIds(View view) {
        mScrollView = (CScrollView) view.findViewById(R.id.scroll_view_home);
        mainView = (LinearLayout) view.findViewById(R.id.homeScreenMainView);
        carousalViewLayout = view.findViewById(R.id.carousal_view_home_parent);
        // The countdown view is attached inside the carousel's parent layout; onNewsFeedResponse
        // fills it only when the feed enables the countdown clock.
        countDownTimerView = CountDownTimerView.attachToView((RelativeLayout) carousalViewLayout);
        getCarousalView(view);
        if (!isCarouselShown) {
            carousalViewLayout.setVisibility(View.GONE);
        }
        getUserStatusBarView(view);
        getHomeScreenWidget(view);

        //CTA buttons List
        listCtaButtons = new ResponseList<>();
    }

    /**
     * Asks for owned in-app items under this fragment's token; the answer comes back to
     * onGetPurchases through the listener added in initMethod.
     */
    private void requestFetchPurchases() {
        mBaseActivity.getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    /**
     * Stores the feed filters in AppSession for other screens. A failed reply shows the error and
     * leaves any filters stored earlier in place; a reply with no filter list changes nothing.
     */
    private void requestContentFilterList() {
        RestContext.getFeedFiltersAsync(-1, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                FeedFilterObject mFeedFilterObject = (FeedFilterObject) response;
                if (mFeedFilterObject.getFeed_filters() != null) {
                    List<FeedFilter> feedFilters = mFeedFilterObject.getFeed_filters();
                    AppSession.getInstance().setFeedsFilterMap(feedFilters);
                }
            }
        });
    }

    /**
     * Common entry once the purchased map is known. The carousel and featured-feed requests each
     * start their own thread, so their replies can arrive in either order.
     */
    private void executePendingOnActivityResult() {
        if (isCarouselShown)
            requestHomeScreenCarouselFeeds();
        requestFeaturedFeeds();
    }

    /**
     * Called at the end of the CTA-row request on both success and failure. The user's age and
     * gender are worked out on a new thread, and setWebView builds the widget from the server's
     * reply.
     */
    private void loadHtmlWidget() {

        if (!isHTMLWidgetVisble) {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        } else {
            if (isAlive()) {
                // Coordinates are copied into the string fields only when HomeActivity has a
                // location; otherwise the fields keep their last value, which may be null.
                double latitude = 0, longitude = 0;
                Location loc = ((HomeActivity) getActivity()).getCurrentLoacationObject();
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    this.latitude = "" + latitude;
                    this.longitude = "" + longitude;
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String age = null;
                    String gender = null;
                    // Age and gender are sent only for a logged-in user; guests and a missing user
                    // send null for both.
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // Joda parses the formatted birth date as month/day/year. Subtracting
                            // the birth year from the current date leaves the age in whole years
                            // as the year field: for a current year Y and a birth year B,
                            // now.minusYears(B).getYear() is Y - B.
                            DateTime birthdate = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            int yearOfBirth = birthdate.year().get();
                            DateTime now = DateTime.now();
                            DateTime dob = now.minusYears(yearOfBirth);
                            age = "" + (dob.getYear());
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    // The widget request takes the string coordinates, which are null when no
                    // location was ever seen, plus the optional age and gender.
                    RestContext.getHtmlWidget(latitude, longitude, age, gender, new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                showResponseError(response);
                                return;
                            }
                            setWebView(response);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The widget shows only when the reply enables it and carries markup. The markup is wrapped in
     * a page whose body is black, fills the view and has no margin or padding; resizeWithBitmap
     * relies on that black to find where the content starts.
     */
    private void setWebView(Response response) {
        final HomeScreenHtmlWidget mHtmlWidget = (HomeScreenHtmlWidget) response;
        if (mHtmlWidget == null)
            return;
        mWebview.setVisibility(mHtmlWidget.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
        if (mHtmlWidget.isHs_widget_enabled() && !StringUtils.isBlank(mHtmlWidget.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.VISIBLE);
            int strokeWidth = 0;
            int strokeColor = 0;
            try {
                // Outline color and stroke are applied only when the widget asks for an outline.
                // If Color.parseColor rejects the configured color, the fixed fallback color is
                // used with the standard stroke, or a 1 px stroke when the fragment has no
                // activity.
                if (mHtmlWidget.isHtml_widget_outline_color()) {
                    strokeColor = Color.parseColor(mHtmlWidget.getWidget_border());
                    strokeWidth = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
            } catch (Exception e) {

                strokeColor = Color.parseColor("#A9A9A9");
                if (getActivity() != null) {
                    strokeWidth = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                } else {
                    strokeWidth = 1;
                }
            }

            mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null));
            // The padding equals the stroke width, so the stroke color of the fill drawable shows
            // around the WebView instead of under it.
            mHtmlWidgetLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            final String content = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n" +
                    "<style type=\"text/css\">\n" +
                    "html, body {\n" +
                    "width:100%;\n" +
                    "height: 100%;\n" +
                    "background: #000000;" +
                    "margin: 0px;\n" +
                    "padding: 0px;\n" +
                    "}\n" +
                    "</style>\n" +
                    mHtmlWidget.getHs_widget() + "</body>\n" +
                    "</html>";
            mWebview.loadData(content, "text/html", null);
            isAlreadyCalculated = false;
            // First pass: getScale reads a pixel width attribute from the markup. If there is one,
            // the initial scale fits that width to the available space and no measuring follows.
            // If there is none (scale 0), the page loads at 100 percent in overview mode and is
            // measured after it finishes.
            int scale = 0;
            if (isAlive()) {
                mWebview.setPadding(0, 0, 0, 0);
                scale = getScale(mHtmlWidget.getHs_widget(), 0);
                if (scale == 0) {
                    mWebview.getSettings().setLoadWithOverviewMode(true);
                    mWebview.setInitialScale(100);
                } else {
                    isAlreadyCalculated = true;
                    mWebview.setInitialScale(scale);
                }
            }
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (!isAlreadyCalculated) {
                        isAlreadyCalculated = true;
                        int resizeWidthBitmap = resizeWithBitmap();
                        if (resizeWidthBitmap == -1) {
                            return;
                        }

                        // The measured content shows in the second WebView; the first one is
                        // hidden rather than rescaled.
                        mWebview.setVisibility(View.GONE);
                        mWebviewForPercent.setVisibility(View.VISIBLE);
                        mWebviewForPercent.loadData(content, "text/html", null);

                        if (isAlive()) {
                            mWebviewForPercent.setPadding(0, 0, 0, 0);
                            int scale = getScale(mHtmlWidget.getHs_widget(), resizeWidthBitmap);
                            mWebviewForPercent.setInitialScale(scale);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (AppSession.getInstance().getMainUser().isGuest()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return true;
                    }
                    AppUtils.openUrl(mBaseActivity, url, false, true, null);
                    return true;
                }


            });
        } else {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Counts black pixels from the start of the pixel array, the top-left corner, up to half the
     * array. It doubles that count as left plus right margin and subtracts it from the bitmap
     * width. Example: a width of 1000 with 100 leading black pixels gives 1000 - 200 = 800. A
     * failed screenshot returns -1.
     */
    private int resizeWithBitmap() {
        Bitmap bitmap = screenshot(mWebview, 1.0f);
        if (bitmap == null) {
            return -1;
        }

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int transparentLength = 0;
        for (int i = 0; i < pixels.length / 2; i++) {
            if (pixels[i] == Color.BLACK) {
                transparentLength ++;
            } else {
                break;
            }

        }

        transparentLength = transparentLength * 2;

        int sourceWidth = bitmap.getWidth();
        int exactWidth = sourceWidth - transparentLength;
        return exactWidth;
    }

    /**
     * Draws the WebView into a bitmap as wide as the view and as tall as its content height times
     * scale, rounded to the nearest pixel. For example, a content height of 401 at scale 1.5 gives
     * (int)(601.5 + 0.5) = 602. Any exception, such as createBitmap rejecting a zero width or
     * height before layout, is printed and null is returned.
     */
    public static Bitmap screenshot(WebView webView, float scale) {
        int contentHeight = 0;
        Bitmap bitmap = null;
        try {
            contentHeight = webView.getContentHeight();
            double scaledH = contentHeight * scale;
            contentHeight = (int) (scaledH + 0.5);
            bitmap = Bitmap.createBitmap(webView.getWidth(), contentHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Returns a percentage for WebView.setInitialScale: the available width over the content
     * width, times 100, truncated. The available width is the display width minus the main view's,
     * the widget layout's and the WebView's left paddings. Example: 1080 px minus 80 px padding
     * over a content width of 500 gives 1000 / 500 * 100 = 200.
     */
    private int getScale(String strWebView, int maxContentWidthExcludingTransparent) {
        double max = 0;
        int widthInPx = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int paddingX = mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft();
        max =
                new Double(widthInPx).doubleValue() - paddingX;

        // A measured width from resizeWithBitmap takes precedence; otherwise the width attribute
        // in the markup is used.
        if (maxContentWidthExcludingTransparent != 0) {
            Double mPercent = Double.valueOf(max) / Double.valueOf(maxContentWidthExcludingTransparent);
            return Double.valueOf(mPercent * 100).intValue();
        }

        try {
            // A zero width (a percentage width, or no width at all) returns 0, and setWebView then
            // measures after load. A number that does not parse throws, and the catch below also
            // returns 0.
            double hs_maxWidth = getContentWidth(strWebView);
            if (hs_maxWidth == 0) {
                return 0;
            }
            Double mPercent = Double.valueOf(max) / Double.valueOf(hs_maxWidth);
            return Double.valueOf(mPercent * 100).intValue();
        } catch (Exception e) {
            // an unreadable widget width falls back to the default scale
        }
        return 0;
    }

    // Returns the pixel width given in a width="..." attribute, or 0 for a percentage or missing width.
    private double getContentWidth(String pattern) {
        if (pattern == null) {
            return 0.0;
        }
        // A percentage width anywhere in the markup makes the result 0, because a pixel scale
        // cannot be computed from it.
        Pattern mPattern = Pattern.compile("width=\"\\d+%");
        Matcher mMatcher = mPattern.matcher(pattern);
        if (mMatcher.find()) {
            return 0.0;
        } else {
            Pattern iframePattern = Pattern.compile("width=\"\\d+");
            Matcher iframeMatcher = iframePattern.matcher(pattern);
            if (iframeMatcher.find()) {
                // The match begins with width=" (7 characters), so substring(7) leaves the digits;
                // width="640" gives 640. Only the first width attribute in the markup counts.
                // Digits too long for an int make parseInt throw, which getScale catches.
                String ddd = iframeMatcher.group();
                String dddd = ddd.substring(7);
                return Integer.parseInt(dddd);
            }
            return 0.0;
        }
    }

    /**
     * requestCTARowList runs on every reply path, so the CTA rows and the HTML widget load even
     * when the featured feeds fail. A reply that comes after the fragment is gone stops the chain.
     */
    private void requestFeaturedFeeds() {

        if (isAlive()) {
            Location userLocation = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (userLocation != null) {
                latitude = "" + userLocation.getLatitude();
                longitude = "" + userLocation.getLongitude();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String age = null;
                String sex = null;

                // Only a logged-in user's age and lower-cased gender are sent; guests and a
                // missing user send null for both.
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (mainUser == null || AppSession.getInstance().getMainUser().isGuest()) {
                    //do nothing
                } else {
                    String birthDate = AppSession.getInstance().getMainUser().getBirthDate();
                    if (!StringUtils.isBlank(birthDate)) {
                        String birthdateFormatted = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                        DateTime parsedDt = DateTime.parse(birthdateFormatted, DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime now = DateTime.now();
                        age = "" + now.minusYears(parsedDt.year().get()).getYear();
                    }
                    String gender = AppSession.getInstance().getMainUser().getGender();
                    if (!StringUtils.isBlank(gender)) {
                        gender = gender.toLowerCase();
                        sex = gender;
                    }
                }

                RestContext.getFeaturedFeedListAsync(latitude, longitude, age, sex, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        // A reply arriving after the fragment is gone is dropped, so the CTA rows
                        // and the widget are not requested for it.
                        if (!isAlive()) {
                            return;
                        }

                        if (!result.isSuccess()) {
                            requestCTARowList(null);
                        } else {
                            FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) result;
                            FeaturedFeeds mainFeatureFeeds = featuredFeedsMain.getMain_feed();
                            // The main feed's theme is saved for later screens; playVideo reads it
                            // for the VR primary color and the topic id. A blank header color
                            // falls back to the themed action bar; otherwise the configured color
                            // is applied to the action bar and the status bar.
                            if (mainFeatureFeeds != null) {
                                SharedPref.getInstance(getActivity()).saveMainThemeInfoObject(mainFeatureFeeds);
                                if (StringUtils.isBlank(mainFeatureFeeds.getHeader_theme_color())) {
                                    if (isAlive()) {
                                        ActionBarUtils.makeActionBarThemeColored(mBaseActivity);
                                    }
                                } else {
                                    if (isAlive()) {
                                        ActionBarUtils.setColor(mBaseActivity, mainFeatureFeeds.getHeader_theme_color());
                                        AppUtils.changeStatusBarStuff(getBaseActivity());
                                    }
                                }
                            }
                            List<FeaturedFeeds> listFF = featuredFeedsMain.getFeatured_feeds();
                            // Remembered for HomeActivity.makeVisibleHomeIcon, which is called
                            // after the CTA rows load.
                            doHaveMainFeed = !featuredFeedsMain.isHide_main_feed();
                            // On success with a null featured list, requestCTARowList is called
                            // with null.
                            if (listFF != null) {
                                // When Main Feed is Hidden then it should be excluded from Featured Feeds List for Menu.
                                if (!(featuredFeedsMain.isHide_main_feed()) && (listFF.size() == 0 || (listFF.size()> 0 && listFF.get(0).get_id() != -1))) {
                                    // The id -1 marks the inserted main feed, and checking the
                                    // first entry keeps it from being added twice. Example: [A(5),
                                    // B(7)] becomes [Main(-1), A, B], and an empty list becomes
                                    // [Main(-1)]. Without a main feed in the reply, a placeholder
                                    // named after the client is inserted.
                                    FeaturedFeeds mainFeeds = featuredFeedsMain.getMain_feed();
                                    if (mainFeeds == null) {
                                        mainFeeds = new FeaturedFeeds();
                                        mainFeeds.setName("" + getString(R.string.client_name) + " (All News)");
                                    }
                                    mainFeeds.set_id(-1);
                                    listFF.add(0, mainFeeds);
                                }
                                // The feed-topic theme is stored only when the list is not empty
                                // and the home screen enables feed topics; other screens read it
                                // from AppSession.
                                if (listFF.size() != 0 && AppSession.getInstance().getObvoMexClient().getHome_screen().isEnable_feed_topic()) {
                                    FTThemeBean bean = new FTThemeBean();
                                    bean.setFtTitle(featuredFeedsMain.getFt_title());
                                    bean.setFtFont(featuredFeedsMain.getFt_font());
                                    bean.setFtBoxFill(featuredFeedsMain.getFt_box_fill());
                                    bean.setFtBoxBorder(featuredFeedsMain.getFt_box_border());
                                    bean.setFtApplyTexture(featuredFeedsMain.getFt_apply_texture());
                                    bean.setFt_box_bg_image(featuredFeedsMain.getFt_box_bg_image());
                                    bean.setFt_box_outline_color(featuredFeedsMain.isFt_box_outline_color());
                                    AppSession.getInstance().setFtThemeBean(bean);
                                }
                                // The list may include the inserted main feed; its size is what
                                // HomeActivity receives later.
                                requestCTARowList(listFF);
                            } else {
                                requestCTARowList(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A fresh tag is taken before starting, so a reply from an older call can be told apart. The
     * feed request itself runs synchronously on the new thread. If the cards carry unpurchased
     * product ids, the reply is parked and waits for SKU details; otherwise the cards are marked
     * and shown at once.
     */
    private void requestHomeScreenCarouselFeeds() {
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        if (isAlive()) {
            Location userLocation = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (userLocation != null) {
                latitude = "" + userLocation.getLatitude();
                longitude = "" + userLocation.getLongitude();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oauthToken = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token, a warning is shown and the carousel is never
                    // filled; its spinner stays as it was.
                    if (oauthToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String age = null;
                    String sex = null;

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    if (mainUser == null || AppSession.getInstance().getMainUser().isGuest()) {
                    } else {
                        String birthDate = AppSession.getInstance().getMainUser().getBirthDate();
                        if (!StringUtils.isBlank(birthDate)) {
                            String birthdateFormatted = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            DateTime parsedDt = DateTime.parse(birthdateFormatted, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            DateTime now = DateTime.now();
                            age = "" + now.minusYears(parsedDt.year().get()).getYear();
                        }
                        String gender = AppSession.getInstance().getMainUser().getGender();
                        if (!StringUtils.isBlank(gender)) {
                            gender = gender.toLowerCase();
                            sex = gender;
                        }
                    }
                    Response feedResponse = RestContext.getHomeScreenFeeds(oauthToken.getAccessToken(), latitude, longitude, age, sex);
                    if (!feedResponse.isSuccess()) {
                        // On failure the error is shown and the spinner is hidden on the UI
                        // thread, leaving the carousel empty.
                        showResponseError(feedResponse);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (carousalProgressBar != null) {
                                    carousalProgressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                        return;
                    }
                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) feedResponse;

                    // This expects the purchased map to be loaded, which the order in
                    // onActivityCreated and onGetPurchases provides.
                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());

                    if (listProductIdsOfCarousal.size() > 0) {
                        // The reply is parked before the SKU request, so it is in place when
                        // onSkuDetails finishes it.
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // Only the newest request's reply goes on to the display.
                        if (currentRequestTag.equals(requestTag)) {
                            addPurchasedProductsInCarousalFeedResponse(newsFeedResponse.getCards());
                            onNewsFeedResponse(newsFeedResponse);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Runs on the UI thread and does nothing once the fragment is gone. Border color and width
     * follow the same outline rules as the HTML widget, and the padding keeps that border visible
     * around the slides.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                // Fill color for the carousel background; only the border comes from the reply.
                int backDrawableColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                int borderColor = 0;

                int borderSize = 0;

                try {
                    if (newsFeedResponse.isCarousel_box_outline_color()) {
                        borderColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        borderSize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception ex) {
                    borderColor = Color.parseColor("#A9A9A9");
                    borderSize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }


                mCarousalView.setBackground(AppUtils.getFillDrawable(mBaseActivity, backDrawableColor, borderColor, null));

                // The cards are kept in listCarousalCards so later purchases can mark them. The
                // cast requires getCards to return an ArrayList.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                mCarousalView.setPadding(borderSize, borderSize, borderSize, borderSize);

                // Auto-rotation follows the reply, and onResume starts sliding again on each
                // return.
                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }
                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // An empty or missing card list hides the whole carousel block after the spinner
                // is hidden.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }
                // The countdown gets the same padding as the carousel, so it sits inside the
                // border.
                if (newsFeedResponse.isEnable_countdown_clock()) {
                    if (countDownTimerView != null) {
                        countDownTimerView.setPadding(borderSize, borderSize, borderSize, borderSize);
                        countDownTimerView.updateCountDownClockInfo(newsFeedResponse.getCountdown_clock_info());
                    }
                }
            }
        });
    }

    /**
     * Marks every card whose product has already been purchased as purchased.
     *
     * @param listCarousalCards is a list of carousal cards
     */
    private void addPurchasedProductsInCarousalFeedResponse(List<NewsFeedItem> listCarousalCards) {
        // Does nothing when either the list or the purchased map is missing, and skips items with
        // an empty product id. Only the purchased flag is set; SKUs are attached elsewhere.
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCarousalCards == null || purchasedItems == null) {
            return;
        }
        for (NewsFeedItem item : listCarousalCards) {
            if (!TextUtils.isEmpty(item.getProductId())) {
                if (purchasedItems.containsKey(item.getProductId())) {
                    item.setPurchased(true);
                }
            }
        }
    }

    /**
     * Asks for in-app SKU details of the given ids under this fragment's token. The answer arrives
     * in onSkuDetails, where the isCalledFrom* flags decide which pending data it completes. The
     * client config and its subscription controls must both be set.
     */
    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCarousal) {
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken, listProductIdsOfCarousal,
                "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().
                        isFixed_price_enabled());
    }

    /**
     * Collects non-empty product ids that are not in the purchased map, keeping duplicates. The
     * map must already be loaded. Example: cards with ids p1, "", p2 and p1, where p2 is owned,
     * give [p1, p1].
     */
    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> listCarousalCards) {
        ArrayList<String> listProductIdsOfCarousal = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : listCarousalCards) {
            String productId = item.getProductId();
            if (productId != null && !productId.equals("")) {
                if (!purchasedItems.containsKey(productId))
                    listProductIdsOfCarousal.add(productId);
            }
        }
        return listProductIdsOfCarousal;
    }

    /**
     * Runs on whichever thread delivered the featured-feed reply. Every row's buttons are
     * flattened into one list and checked for unpurchased card products. If there are any, the
     * rows wait for SKU details; if not, they are marked and laid out at once. In both cases the
     * menu list is built, HomeActivity receives the counts, and the HTML widget loads last.
     */
    private void requestCTARowList(final List<FeaturedFeeds> listFF) {
        if (isAlive()) {
            Location userLocation = ((HomeActivity) getActivity()).getCurrentLoacationObject();
            if (userLocation != null) {
                latitude = "" + userLocation.getLatitude();
                longitude = "" + userLocation.getLongitude();
            }

        }
        String age = null;
        String sex = null;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser == null || AppSession.getInstance().getMainUser().isGuest()) {
        } else {
            String birthDate = AppSession.getInstance().getMainUser().getBirthDate();
            if (!StringUtils.isBlank(birthDate)) {
                String birthdateFormatted = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                DateTime parsedDt = DateTime.parse(birthdateFormatted, DateTimeFormat.forPattern("MM/dd/yyyy"));
                DateTime now = DateTime.now();
                age = "" + now.minusYears(parsedDt.year().get()).getYear();
            }
            String gender = AppSession.getInstance().getMainUser().getGender();
            if (!StringUtils.isBlank(gender)) {
                gender = gender.toLowerCase();
                sex = gender;
            }
        }
        RestContext.getCTARowDataAsync(latitude, longitude, age, sex, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!result.isSuccess()) {
                    showResponseError(result);
                    // Failure still loads the HTML widget and updates the home icon, with 0 menu
                    // CTA entries and whatever featured-feed count was passed in.
                    if (mBaseActivity != null) {
                        loadHtmlWidget();
                        if (isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, listFF != null ? listFF.size() : 0, 0);
                        }
                    }
                } else {
                    ResponseList<CTARowBean> ctaRowBeans = (ResponseList<CTARowBean>) result;
                    ResponseList<CTAButtonBean> ctaButtonBeans = new ResponseList<>();
                    // Buttons from all rows go into one list, in row order, for saving, product
                    // lookup and purchase updates.
                    for (CTARowBean bean : ctaRowBeans) {
                        ctaButtonBeans.addAll(bean.getCta_buttons());
                    }
                    // When no row has buttons, nothing is saved or laid out, but the forum entry
                    // can still be added below.
                    if (ctaButtonBeans.size() > 0) {
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(ctaButtonBeans);
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonBeans);
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = ctaButtonBeans;
                            pendingCTARowBeans = ctaRowBeans;
                            isCalledFromCTAButton = true;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(ctaButtonBeans);
                            displayCTAButtonData(ctaButtonBeans);
                            getCtaRows(ctaRowBeans);
                        }
                    }
                    // Buttons flagged isInclude_in_ham_menu, plus the forum entry that
                    // addForumInCTA may add. Only their count is passed to HomeActivity here.
                    ResponseList<CTAButtonBean> ctaForumRowBeans = new ResponseList<>();
                    if (ctaButtonBeans.size() > 0) {
                        for (CTAButtonBean bean : ctaButtonBeans) {
                            if (bean.isInclude_in_ham_menu()) {
                                ctaForumRowBeans.add(bean);
                            }
                        }
                    }
                    addForumInCTA(ctaForumRowBeans);
                    if (mBaseActivity != null && isAlive()) {
                        ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, listFF != null ? listFF.size() : 0, ctaForumRowBeans.size());
                    }
                    loadHtmlWidget();
                }

            }
        });
    }

    /**
     * Lays out the rows on the UI thread in reply order, adding each to the bottom of the main
     * view. Each row's button list is first replaced in place with only the buttons flagged for
     * the home screen. Rows whose height truncates to 0 are skipped, and getView picks the widget
     * by row type; a null widget adds nothing.
     */
    private void getCtaRows(ResponseList<CTARowBean> ctaRowBeans) {
        if (ctaRowBeans != null && ctaRowBeans.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (CTARowBean ctaRowBean : ctaRowBeans) {
                        ResponseList<CTAButtonBean> data = new ResponseList<>();
                        List<CTAButtonBean> rowData = ctaRowBean.getCta_buttons();
                        for (CTAButtonBean ctaButtonBean : rowData) {
                            if (ctaButtonBean.isIncludeInHomeCTA()) {
                                data.add(ctaButtonBean);
                            }
                        }
                        // Replacing the list mutates the row bean, so the widgets built below see
                        // only the home-screen buttons.
                        ctaRowBean.setCta_buttons(data);
                        if ((int) ctaRowBean.getRow_height() == 0) {
                            continue;
                        }
                        // row_height is a percentage of the screen width, turned into pixels by
                        // getView.
                        View createView = getView(ctaRowBean.getRow_type(), ctaRowBean.getCta_buttons(), ctaRowBean.getRow_height());
                        if (createView != null) {
                            mainView.addView(createView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the card of every CTA button whose product has already been purchased as purchased.
     *
     * @param listCTAButtons is a list of CTA BUttons
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listCTAButtons) {
        // The same marking as for carousel cards, applied to each button's card. Buttons without a
        // card, or with an empty product id, are skipped.
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCTAButtons == null || purchasedItems == null) {
            return;
        }
        for (CTAButtonBean item : listCTAButtons) {
            NewsFeedItem tempItem = item.getCard();
            if (tempItem != null && !TextUtils.isEmpty(tempItem.getProductId())) {
                if (purchasedItems.containsKey(tempItem.getProductId())) {
                    tempItem.setPurchased(true);
                }
            }
        }
    }

    /**
     * Only buttons of type "card" that have a card contribute. A null purchased map yields an
     * empty list, which sends the rows straight to layout without waiting for SKUs.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAButtons) {
        ArrayList<String> listProductIdsOfCarousal = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean tempBean : listCTAButtons) {
            NewsFeedItem tempItem = tempBean.getCard();
            if (tempBean.getButton_type().equalsIgnoreCase("card") && tempItem != null) {
                String productId = tempItem.getProductId();
                if (productId != null && !productId.equals("")) {

                    if (purchasedItems != null && !purchasedItems.containsKey(productId))
                        listProductIdsOfCarousal.add(productId);
                }
            }
        }
        return listProductIdsOfCarousal;
    }

	/**
	 * Keeps the activity for dialogs and intents, and makes this fragment the activity's
	 * back-button listener when the activity is a BaseActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (activity instanceof BaseActivity) {
			((BaseActivity) getBaseActivity()).setBackButtonListener(this);
		}

	}

	/**
	 * A pending refresh is run, and the rest of the resume steps are skipped for this call.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isInBackground = false;

		if (doRefreshOnResume) {
			doRefreshOnResume = false;
			refreshPage();
			return;
		}

		// Collapsing search here triggers the collapse listener from onCreateOptionsMenu, which
		// restores the menu items.
		if (searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}

		// Register for dead object notifications of the billing manager
		mBaseActivity.getBillingManager().setDeadObjectNotify(this);

		if(Constants.IS_TAB_BAR_ENABLED){
			ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity,true);
			ActionBarUtils.show(mBaseActivity);
		}else {
			ActionBarUtils.hide(mBaseActivity);
		}

		// Show the user status view or hide the top header
		if (isUserStatusBarshown) {
			// The header is filled again on each resume, so a login or level change made elsewhere
			// shows when the user comes back.
			showRequriedUserStatusView();
		} else {
			layoutTopHeader.setVisibility(View.GONE);
		}

		// Start carousal auto sliding
		if (mCarousalView != null)
			mCarousalView.startAutoSliding();

		// A card id saved in prefs opens once. It is removed before the request, so a later resume
		// does not open it again. A success with a card opens it in the feed screen, and a failed
		// fetch shows a toast.
		if(!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity())
				.getCardIDgetfromClevertappn())){
			showProgressDialog(R.string.dialog_msg_wait);
			String CardIDgetfromClevertappn=ObvomexPrefs.getAppPrefs(getActivity())
					.getCardIDgetfromClevertappn();
			ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();

			RestContext.getSingleCardAsync(CardIDgetfromClevertappn, getActivity(), new OnResultListener<Response>() {
				@Override
				public void onResult(Response data) {
					dismissProgressDialog();
					if (data != null && data.isSuccess() ) {
						SingleCard singleCard = (SingleCard) data;
						if (singleCard.getCard() != null) {
							NewsFeedItem newsFeedItem = singleCard.getCard();
							openFeedActivity(newsFeedItem);
						}
					}else {
						if(getActivity()!=null)
							Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();

					}
				}
			});
		}
	}

	/**
	 * Runs AppUtils.updateUser once after the subscription CTA has set isOpenUrl.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (isOpenUrl) {
			AppUtils.updateUser(getBaseActivity());
			isOpenUrl = false;
		}
	}

	/**
	 * Marks the fragment as in the background for the location receiver, clears the dead-object
	 * notifier that onResume set, and stops carousel sliding.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isInBackground = true;

		// Unregister from dead object notifications of the billing manager
		mBaseActivity.getBillingManager().setDeadObjectNotify(null);

		// stop carousal auto sliding
		if (mCarousalView != null)
			mCarousalView.stopAutoSliding();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("on stop");
	}

	/**
	 * Undoes initMethod: the receiver, the billing listener under the same token, and the billing
	 * binding. Any failure, such as a receiver that is no longer registered, is printed and
	 * ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("on destroy");
		try {
			getBaseActivity().unregisterReceiver(contentChangedReceiver);
			mBaseActivity.getBillingManager().removeListener(
					billingManagerRequestToken);
			((BaseActivity) getBaseActivity()).getBillingManager().unbind();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** the method called when purchase completed */
	@Override
	public void onPurchase(BillingManager.Purchase purchase) {
		// A VIP product goes to the activity together with its SKU from mskus. Any other product
		// marks its carousel card and CTA card, is added to the shared purchased map, and is added
		// to the unlocked content list.
		if (purchase != null) {

			// check if the VIP version was purchased
			if (purchase.getProductId().equals(
					getString(R.string.IAP_VIP_MONTHLY))
					|| purchase.getProductId().equals(
							getString(R.string.IAP_VIP_YEARLY))) {
				// let the activity handle the VIP subscription
				BillingManager.Sku sku = AppUtils.getselectedSku(
						purchase.getProductId(), mskus);
				mBaseActivity.vipSubscriptionCancelOrRenew(purchase, sku);
			} else {
				// The carousel and CTA updates change only the flags on cards already on screen;
				// nothing is laid out again.
				String productId = purchase.getProductId();
				// update carousal data
				if (listCarousalCards != null) {
					updateCarousalData(productId);
				}

				// update CTA button data
				if (listCtaButtons != null) {
					updateCTAData(productId);
				}

				// added purchased product to list
				addPurchasedProductInPurchasedList(productId);

				// added productid to list of unlocked products
				ContentAccessUtil.addToUnlockContent(purchase.getProductId());
			}
		}
	}

	/** method to update the CTA data - seting setPurchased flag as true */
	private void updateCTAData(String productId) {
		// Only the first button whose card carries the product id is marked.
		for (CTAButtonBean ctaBean : listCtaButtons) {
			NewsFeedItem feedComponents = ctaBean.getCard();
			if (feedComponents == null) {
				return;
			}

			String cProductId = feedComponents.getProductId();
			if (!TextUtils.isEmpty(cProductId)) {
				if (cProductId.equals(productId)) {
					feedComponents.setPurchased(true);
					break;
				}
			}
		}
	}

	/**
	 * marks the first carousal card or CTA card with the given product id as
	 * purchased
	 * 
	 * @param productId
	 */
	private void updateCarousalAndCTAForPurchasedProduct(String productId) {
		// update carousal data
		if (listCarousalCards != null) {
			for (NewsFeedItem newsFeedItem : listCarousalCards) {
				String cProductId = newsFeedItem.getProductId();
				if (!TextUtils.isEmpty(cProductId)) {
					if (cProductId.equals(productId)) {
						newsFeedItem.setPurchased(true);
						return;
					}
				}
			}
		}

		// update CTA data
		if (listCtaButtons != null) {
			for (CTAButtonBean ctaBean : listCtaButtons) {
				NewsFeedItem feedComponents = ctaBean.getCard();
				if (feedComponents == null) {
					continue;
				}

				String cProductId = feedComponents.getProductId();
				if (!TextUtils.isEmpty(cProductId)) {
					if (cProductId.equals(productId)) {
						feedComponents.setPurchased(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * method to add purchased product id to the global list
	 * 
	 * @param productId
	 */
	private void addPurchasedProductInPurchasedList(String productId) {
		// Does nothing while the purchased map is not loaded. An id already present keeps its
		// existing entry rather than being replaced by this bare SKU holding only the id.
		if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
			HashMap<String, BillingManager.Sku> mapPurhasedProducts = InAppItemsBean
					.getInstance().getPurchasedItems();
			if (!mapPurhasedProducts.containsKey(productId)) {
				BillingManager.Sku app_Sku = new BillingManager.Sku();
				app_Sku.setSku(productId);
				mapPurhasedProducts.put(productId, app_Sku);
			}
		}
	}

	/**
	 * apply a condition to check in the list that whether the product thats
	 * purchased needs to be unlocked or not
	 * 
	 * @param productId
	 */
	private void updateCarousalData(String productId) {
		// update carousal data
		for (NewsFeedItem newsFeedItem : listCarousalCards) {
			// Only the first card with the product id is marked; cards with an empty id are
			// skipped.
			String cProductId = newsFeedItem.getProductId();
			if (!TextUtils.isEmpty(cProductId)) {
				if (cProductId.equals(productId)) {
					newsFeedItem.setPurchased(true);
					break;
				}
			}
		}
	}

	/** the method called if purchase get error while in app purchase */
	@Override
	public void onPurchaseError(int error) {
		getBaseActivity().showWarningDialog(
				getBaseActivity().getString(R.string.inapp_purchase_product_error));
	}

	/**
	 * the method that get list of all the sku added in console
	 * 
	 * @param skus
	 */
	@Override
	public void onSkuDetails(List<BillingManager.Sku> skus) {
		// Replies are routed by state, in this order: the first reply for a non-VIP user, then a
		// refetch, then the CTA rows, then the carousel. A null reply is ignored, and a pending
		// CTA or carousel request keeps waiting for it.
		if (skus == null) {
			return;
		}

		// check if the user is premium to complete VIP purchase process
		MainUser appuser = AppSession.getInstance().getMainUser();

		// The first reply seen while mskus is empty, for a non-VIP user, is stored in mskus and
		// answered with a purchase request, and handling stops there. The branches below do not
		// run for that reply.
		if (mskus == null || mskus.size() == 0) {
			if (appuser != null) {
				if (!appuser.isObvoMexVip()) {
					mskus = skus;
					AppUtils.requestPurchase(
							((BaseActivity) getBaseActivity()).getBillingManager(),
							billingManagerRequestToken);
					return;
				}
			}
		}

		// manage if sku details is fetched again
		if (isFetchingSkuDetailAgain) {
			// A refetch only checks for an empty reply and shows the fetch error. The returned
			// SKUs are not attached to any card here.
			isFetchingSkuDetailAgain = false;
			if (skus == null) {
				showErrorIAPFetch();
			} else if (skus.size() == 0) {
				showErrorIAPFetch();
			}
			return;
		}

		// The CTA rows are served first. If both the CTA and carousel flags are set, the carousel
		// keeps waiting for a later reply.
		if (isCalledFromCTAButton) {

			// get the skus not having products available
			if (skus.size() == 0) {
				// An empty reply records every requested CTA product id as having no SKU, for
				// fetchSkuDetailAgain to ask for again.
				if (listProductIdsOfCTA != null) {
					if (listProductIdsOfCTA.size() > 0) {
						arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
					}
				}
			}

			try {
				// The flag is cleared before matching, so an exception below cannot leave it set.
				isCalledFromCTAButton = false;
				// match all the product ids of fetched skus with the items of
				// CTA button and sync its sku as well
				for (BillingManager.Sku sku : skus) {
					// Each card whose product id equals a SKU id gets that SKU, so a later lock
					// type 6 tap can show its price in showInAppPurchasePopup.
					for (CTAButtonBean ctaBean : pendingCTAButtonBeans) {
						if (sku.getSku().equals(ctaBean.getCard().getProductId())) {
							ctaBean.getCard().setSku(sku);
						}
					}
				}

				HashMap<String, BillingManager.Sku> purchasedProducts = InAppItemsBean
						.getInstance().getPurchasedItems();
				// now check the subscription status of all the items and set it
				// in CTA
				for (CTAButtonBean ctaBean : pendingCTAButtonBeans) {
					// Cards are then marked purchased from the shared map, which may have grown
					// since the request was sent.
					String productId = ctaBean.getCard().getProductId();
					if (productId != null) {
						if (purchasedProducts.containsKey(productId)) {
							ctaBean.getCard().setPurchased(true);
						}
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The rows are laid out in finally, so they appear even when matching threw
				// partway.
				displayCTAButtonData(pendingCTAButtonBeans);
				getCtaRows(pendingCTARowBeans);
			}
		} else if (isCalledFromCarouselFeeds) {

			// An empty carousel reply records its requested ids the same way as the CTA branch.
			if (skus.size() == 0) {
				if (listProductIdsOfCarousal != null) {
					if (listProductIdsOfCarousal.size() > 0) {
						arrayListProductIdNotHavingSku.addAll(listProductIdsOfCarousal);
					}
				}
			}

			isCalledFromCarouselFeeds = false;
			try {
				// Works on the parked reply's own card list, which onNewsFeedResponse then stores
				// as listCarousalCards.
				List<NewsFeedItem> cards = pendingCarousalListData.getCards();

				// match all the product ids of fetched skus with the items of
				// carousal and sync its sku as well
				for (BillingManager.Sku sku : skus) {
					for (NewsFeedItem newsFeedItem : cards) {
						if (sku.getSku().equals(newsFeedItem.getProductId())) {
							newsFeedItem.setSku(sku);
						}
					}
				}

				HashMap<String, BillingManager.Sku> purchasedProducts = InAppItemsBean
						.getInstance().getPurchasedItems();
				// now check the subscription status of all the items and set it
				// in carousal as well
				for (NewsFeedItem newsFeedItem : cards) {
					String productId = newsFeedItem.getProductId();
					if (productId != null) {
						if (purchasedProducts.containsKey(productId)) {
							newsFeedItem.setPurchased(true);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shown in finally, so the carousel fills even when matching fails partway. The
				// request tag is not checked on this path.
				onNewsFeedResponse(pendingCarousalListData);
			}
		}
	}

	/** the method to get all the displays all the items in cta button */
	private void displayCTAButtonData(ResponseList<CTAButtonBean> listData) {
		// Appends instead of replacing. listCtaButtons keeps the home-screen buttons for later
		// purchase updates and is reset only in findViewByIds.
		for (CTAButtonBean ctaB : listData) {
			if (ctaB.isIncludeInHomeCTA()) {
				listCtaButtons.add(ctaB);
			}
		}
	}

	/**
	 * method to show the error in failed sku fetching.
	 */
	private void showErrorIAPFetch() {
		mBaseActivity
				.showWarningDialog(mBaseActivity
						.getString(R.string.inapp_fetch_product_error));
	}

	/**
	 * the method called to get BillingManager.Purchase items of owned in
	 * app-items
	 * 
	 * @param purchases
	 */
	@Override
	public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {
		// Stores the owned items as the shared purchased map, null included, and then starts the
		// feed requests.
		InAppItemsBean.getInstance().setPurchasedItems(purchases);
		executePendingOnActivityResult();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Items are hidden while search is expanded and restored on collapse or close, except
		// those that were already hidden. Search is visible only with the tab bar enabled.
		inflater.inflate(R.menu.newsfeed_menu, menu);
		searchMenuItem = menu.findItem(R.id.search);
		AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
		if(Constants.IS_TAB_BAR_ENABLED)
			searchMenuItem.setVisible(true);
		else
			searchMenuItem.setVisible(false);

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			private boolean isSearchViewExpanded;

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				invisibleMenuItem.clear();
				// The indexes of items that are already hidden are recorded first, and then every
				// item, search included, is hidden.
				for (int i = 0; i < menu.size(); i++) {
					if (!menu.getItem(i).isVisible()) {
						invisibleMenuItem.add(i);
					}

					menu.getItem(i).setVisible(false);

				}

				isSearchViewExpanded = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Items are restored only after an expand this listener saw; a collapse without an
				// expand leaves the menu alone.
				if (isSearchViewExpanded) {

					for (int i = 0; i < menu.size(); i++) {
						if (!invisibleMenuItem.contains(i)) {
							menu.getItem(i).setVisible(true);

						}
					}
				}

				isSearchViewExpanded = false;
				return true;
			}
		});

		// This fragment receives the query text; only submit acts, and onQueryTextChange returns
		// false.
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);

		// The hint depends on which search is active, matching where onQueryTextSubmit sends the
		// query.
		if (AppUtils.isFeedSearch()) {
			searchView.setQueryHint(getString(R.string.search_hint_text1));
		} else {
			String hintText = String.format(getString(R.string.search_hint_aap), AppUtils.getAlbumPluralDynamicName(getContext())
					,AppUtils.getSongPluralName(getContext()));
			searchView.setQueryHint(hintText);
		}

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				for (int i = 0; i < menu.size(); i++) {
					if (!invisibleMenuItem.contains(i)) {
						menu.getItem(i).setVisible(true);
					}
				}
				return true;
			}
		});


		AppUtils.changeBackColor(getContext(),((HomeActivity) getBaseActivity()).getToolbar());
		AppUtils.changeSearchViewTextColor(getContext(),searchView);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query goes to FeedActivity for feed search, after marking it as coming from outside,
		// or otherwise to AdvanceAudioPlayerActivity, under the search_extra key. Search is
		// collapsed first, so the menu is restored on return.
		searchView.clearFocus();
		boolean isFeedSearch = AppUtils.isFeedSearch();
		MenuItemCompat.collapseActionView(searchMenuItem);
		Intent intent = null;

		if (isFeedSearch) {
			ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
			intent = new Intent(getActivity(), FeedActivity.class);
		} else {
			intent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);

		}
		intent.putExtra("search_extra", query);
		startActivity(intent);

		return true;
	}


	/**
	 * Click listener for carousel cards. Cards that fail the group check are ignored. The rest are
	 * logged to the analytics providers with the title cut to its first 1024 characters, then
	 * handed to onCardClicked, which applies the lock checks.
	 */
	@Override
	public void onClick(View view, Object feedModelcom, int position) {

		NewsFeedItem feedToShow = (NewsFeedItem) feedModelcom;
		if (RestContext.isCardValidateAsGroups(feedToShow) == false) {
			return;
		}

		HashMap<String, Object> metaData = new HashMap<String, Object>();
		if (feedToShow != null) {

			metaData.put("Content Type", feedToShow.getTypeForClevertap());

			String fDisplayTitle = feedToShow.getDisplayTitle(getContext());
			if (!StringUtils.isBlank(fDisplayTitle)) {
				if (fDisplayTitle.length() > 1024)
					fDisplayTitle = fDisplayTitle.substring(0, 1024);
			}
			metaData.put("Post Name Carousel", fDisplayTitle);
			AppUtils.setCleverTabMetaTags(metaData, AppDelegate.getInstance().getObvomexClient(), feedToShow);

			TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null, null, null, null, null);
			AppDelegate.getInstance().getAnalyticsProvider()
					.recordEvent("Feed Content Interactions", metaData);
			AppDelegate.getInstance().getGoogleAnalyticsProvider()
					.sendGAEvent(feedToShow.getType(), "Feed Content Interactions", feedToShow.getDisplayTitle(getContext()));
			onCardClicked(feedToShow);
		}
	}

    /**
     * Applies the CMS user status bar theme to the header views
     */
    private void updateStatusBarTheme() {
        // Each CMS color is parsed in its own try, so an invalid or missing value keeps the
        // default set just below. The exceptions are the login text, which falls back to white,
        // and the register text, which falls back to black. The progress fill reuses the first
        // font color, and its border uses the CMS primary color.
        USBBean status_bar = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();

        // logo
        if(!StringUtils.isBlank(status_bar.getUsb_logo())){
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(status_bar.getUsb_logo(), imageviewHeaderDc);
        }else {
            imageviewHeaderDc.setVisibility(View.GONE);
        }

        // background fill color
        int fillColor = Color.parseColor("#FFFFFF");
        // border color
        int borderColor = Color.parseColor("#A9A9A9");
        // texture background
        Drawable textureBackground = null;

        // first font color
        int firstFontColor = Color.parseColor("#D3D3D3");
        // second font color
        int secondFontColor = Color.parseColor("#A9A9A9");

        int progressFillColor = Color.parseColor("#D3D3D3");
        int progressBorderColor = Color.parseColor("#A9A9A9");
        int btnLoginBg = Color.parseColor("#555555");
        int btnLoginTxtColor = Color.parseColor("#D3D3D3");
        int btnRegisterBg = Color.parseColor("#555555");

        // login and register button text color, white if not set
        try{
            btnLoginTxtColor = Color.parseColor(status_bar.getLogin_font_color());
        } catch (Exception e){
            btnLoginTxtColor = Color.parseColor("#FFFFFF");
        }

        // Login and register share the login font color.
        buttonLogin.setTextColor(btnLoginTxtColor);
        buttonRegister.setTextColor(btnLoginTxtColor);

        // first font color
        try{
            firstFontColor =  Color.parseColor(status_bar.getFirst_font_color());
        } catch (Exception e){}


        mSupporterMinLevelTxt.setTextColor(firstFontColor);
        mSupporterMaxLevelTxt.setTextColor(firstFontColor);
        mReachedMaxLevelText.setTextColor(firstFontColor);

        // second font color
        try{
            secondFontColor =  Color.parseColor(status_bar.getSecond_font_color());
            // The register text is set inside the try, so it takes black only when the second font
            // color fails; the labels below keep the default grey in that case.
            mRegisterText.setTextColor(secondFontColor);
        } catch (Exception e){
            mRegisterText.setTextColor(Color.parseColor("#000000"));
        }

        mUserPoints.setTextColor(secondFontColor);
        textviewUpgradeLevel.setTextColor(secondFontColor);
        mtextview_lifetime.setTextColor(secondFontColor);
        mUserPointsTxt.setTextColor(secondFontColor);


        // progress fill color
        try{
            progressFillColor =  Color.parseColor(status_bar.getFirst_font_color());
        } catch (Exception e){}

        // progress border color
        try{
            progressBorderColor =  AppUtils.getObvomexPrimaryColorCms(getActivity());
        } catch (Exception e){}


        // login button background
        try{
            btnLoginBg =  Color.parseColor(status_bar.getLogin_button_color());
        } catch (Exception e){}

        buttonLogin.setBackgroundColor(btnLoginBg);

        // register button background
        try{
            btnRegisterBg =  Color.parseColor(status_bar.getRegister_button_color());
        } catch (Exception e){}

        buttonRegister.setBackgroundColor(btnRegisterBg);


        // get background fill color
        try{
            fillColor =  Color.parseColor(status_bar.getUsb_fill());
        } catch (Exception e){}

        // get background border color
        try{
            // Without the outline flag the border color is 0, a fully transparent color, so no
            // outline is drawn.
            if(status_bar.isUsb_outline_color()) {
                borderColor =  Color.parseColor(status_bar.getUsb_border());
            } else {
                borderColor = 0;
            }
        } catch (Exception e){}

        // get background texture
        if(status_bar.isUsb_apply_texture()){
            // The repeating texture is used only on the fill path below; a background image
            // replaces it.
            textureBackground = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }


        // usb background
        if(!StringUtils.isBlank(status_bar.getUsb_bg_image())) {
            // With a background image, the header's own color is cleared so the image shows. The
            // border, when enabled, is drawn on the image view, with stroke-sized padding keeping
            // the image inside it.
            ImageHelper.displayDefaultImage(status_bar.getUsb_bg_image(), statusBarBg);

            if(status_bar.isUsb_outline_color()){
                int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources()
                        .getInteger(R.integer.home_stroke_size));

                statusBarBg.setPadding(padding, padding, padding, padding);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity, 0,
                        borderColor, null));
            }
            layoutTopHeader.setBackgroundColor(0);

        } else {
            // Without an image, the image view is hidden and the header itself carries the fill,
            // border and texture.
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity,
                    fillColor, borderColor, textureBackground));
        }


        // progress view color
        AppUtils.setProgressDrawable(progressLevel,  progressFillColor, progressBorderColor);

    }

    /**
     * For a logged-in user the header is filled twice: at once from the cached user, and again
     * when a fresh copy arrives from the server on a background thread. Guests see the login and
     * register block, and the header's touch handlers are removed.
     */
    private void showRequriedUserStatusView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            if(Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }

            // This cached copy is shown immediately and updated in place when the server copy
            // arrives.
            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if(userResponse.isSuccess() && isAlive()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(AppSession.getInstance().getMainUser()!=null && mainUser!=null){
                                    // Score and level are always taken from the server copy. The
                                    // coin balance is taken only when either cached balance is
                                    // below 1100, and both the user manager's copy and the
                                    // session's copy are updated.
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    if(mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                        mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    }

                                    updateUserStatusBarUI(mainUser);
                                }
                            }
                        });

                    } else {
                        // invalid token error handle
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch logs out only when AppAuthTokenValidator reports
                                // the token invalid. Other failures keep the cached values on
                                // screen.
                                if(AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity)getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            }) .start();


            updateUserStatusBarUI(mainUser);

        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);

        }
    }

    /**
     * Level names come from the constant_supportlevel array, in order; the user's level picks the
     * next entry as the target. Remaining coins are the band maximum plus 1 minus the score, and
     * the progress is the score's fraction through the band. Example: a bronze maximum of 1000, a
     * score of 250 and a level at index 0 give 751 remaining and a progress of 25.
     */
    private void updateUserStatusBarUI(MainUser mainUser) {
        if (AppDelegate.getInstance().getObvomexClient() == null) {
            return;
        }

        if(!isAlive()){
            return;
        }
        if (mainUser != null && getApplicationContext() != null) {
            List<String> supportLevelList = Arrays.asList(getApplicationContext().getResources()
                    .getStringArray(R.array.constant_supportlevel));
            // getLevel must not be null. A level that is in none of the four entries leaves
            // maxLevel empty and takes the last progress branch.
            String minLevel = mainUser.getLevel();
            minLevel = AppUtils.getSupporterLevelDisplayForHomeScreen(minLevel.toLowerCase());

            String maxLevel = "";
            ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);
            mSupporterMinLevelTxt.setText(minLevel.toUpperCase());
            if (mainUser.getLevel().equalsIgnoreCase(supportLevelList.get(0))) {
                maxLevel = supportLevelList.get(1);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (mainUser.getLevel().equalsIgnoreCase(supportLevelList.get(1))) {
                maxLevel = supportLevelList.get(2);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (mainUser.getLevel().equalsIgnoreCase(supportLevelList.get(2))) {
                maxLevel = supportLevelList.get(3);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (mainUser.getLevel()
                    .equalsIgnoreCase(supportLevelList.get(3))) {
                // At the last level, both level labels hide and the reached-max text names the
                // current level.
                maxLevel = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, minLevel));
            }

            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(maxLevel.toLowerCase()).toUpperCase());

            double mScore = mainUser.getScore();
            // A negative score is treated as 0 for both the display and the progress.
            if (mScore < 0) {
                mScore = 0;
            }

            // special function for update if user reach 10k point
            AppUtils.adjustEventReach10KPoint(mBaseActivity, mScore);

            double mProgress = 0.0;
            double remainingCoinbalance = 0.0;
            // The bronze band starts at 0, so the fraction is the score over the bronze maximum.
            if (maxLevel.equalsIgnoreCase(supportLevelList.get(1))) {
                remainingCoinbalance = AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount() + 1 - mScore;
                progressLevel.setMax(100);
                mProgress = (mScore / AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount());

            } else if (maxLevel.equalsIgnoreCase(supportLevelList.get(2))) {
                remainingCoinbalance = AppDelegate.getInstance().getObvomexClient()
                        .getSilverLevelMaxAmmount() + 1 - mScore;
                progressLevel.setMax(100);
                // For the silver band the fraction is (score - bronze max) / (silver max - bronze
                // max). Example: bronze 1000, silver 5000 and a score of 3000 give 0.5, shown as
                // 50.
                mProgress = ((mScore - AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount()) / (AppDelegate.getInstance()
                        .getObvomexClient().getSilverLevelMaxAmmount() -
                        AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()));

            } else if (maxLevel.equalsIgnoreCase(supportLevelList.get(3))) {
                // The gold band follows the same rule, measured from the silver maximum.
                remainingCoinbalance = AppDelegate.getInstance().getObvomexClient()
                        .getGoldLevelMaxAmmount() + 1 - mScore;
                progressLevel.setMax(100);
                mProgress = ((mScore - AppDelegate.getInstance().getObvomexClient()
                        .getSilverLevelMaxAmmount()) / (AppDelegate.getInstance().getObvomexClient()
                        .getGoldLevelMaxAmmount() - AppDelegate.getInstance()
                        .getObvomexClient().getSilverLevelMaxAmmount()));
            } else {
                progressLevel.setMax(100);
                mProgress = 100.0;
            }

            // The fraction becomes a percentage for the bar, whose maximum is 100.
            mProgress = mProgress * 100;

            setTextSizeonUserStatusBar(minLevel.length(),
                    mSupporterMaxLevelTxt.getText().toString().length());

            // The grouping format shows, for example, 12345 as 12,345.
            NumberFormat myFormat =
                    new DecimalFormat("#,###");
            DecimalFormat df2 = new DecimalFormat("#.#");

            // The client's coin name replaces the default label when it is set.
            String coinsName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null
                    && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            // An empty target level, as at the last level, shows the congratulations text instead
            // of the line counting coins to the next level.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                textviewUpgradeLevel.setText(myFormat.format(remainingCoinbalance) + " " + coinsName.toUpperCase()
                        + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }

            mUserPoints.setText(StringUtils.formatRelativeNumber(mScore, 1000L, 1));

            mUserPointsTxt.setText(coinsName.toUpperCase());

            // The integer progress is set directly here; the animation below runs only on the
            // first fill.
            progressLevel.setProgress((int) (mProgress));

            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (mProgress));

                mIsProgressAnimated = true;
            }
        }

    }

    /**
     * Any failure reading the session user, such as no user yet, counts as a guest.
     */
    private boolean isGuestUser() {

        boolean isGuestUser;
        try {
            isGuestUser = AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
            isGuestUser = true;
        }
        return isGuestUser;
    }

    /**
     * Sizes are in scaled pixels: 11 when both level names are at most 8 characters, 10 when both
     * are at most 16, and 8 otherwise. A coin name longer than 9 characters forces 9.2 in every
     * case. Example: names of 6 and 12 characters give 10.
     */
    private void setTextSizeonUserStatusBar(int minLevelSize,
                                            int maxLevelSize) {

        float textSize = 11;
        if (minLevelSize <= 16 && maxLevelSize <= 16) {
            if (minLevelSize <= 8 && maxLevelSize <= 8) {
                textSize = 11;
            } else {
                textSize = 10;
            }

        } else {
            textSize = 8;
        }

        String coinsName = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        if (coinsName.length() > 9) {
            textSize = 9.2f;
        }

        mSupporterMinLevelTxt.setTextSize(textSize);
        mReachedMaxLevelText.setTextSize(textSize);
        mSupporterMaxLevelTxt.setTextSize(textSize);
        textviewUpgradeLevel.setTextSize(textSize);
        mUserPointsTxt.setTextSize(textSize);
    }

    /**
     * Row height in pixels is the screen width times the row's percentage over 100; 1080 px at 50
     * gives 540 px. An unknown type returns null and adds no row.
     */
    private View getView(int viewType, List<CTAButtonBean> ctaPair, float widthPercent) {
        int viewHeight = (int) ((screenWidth * widthPercent) / 100);
        // view types 0, 4 and 5 are sliding carousels, 1 to 3 are rows of CTA buttons
        switch (viewType) {
            case 0:
            case 4:
            case 5:
                return getSlidingWidget(ctaPair, viewHeight);

            case 1:
            case 2:
            case 3:
                return createCTAsView(ctaPair, viewHeight, viewType);
        }

        return null;
    }

    /**
     * Each button's width percentage becomes pixels of the screen width (25 of 1080 is 270), and
     * every button takes the row height. An empty or missing list yields no view.
     */
    private View createCTAsView(List<CTAButtonBean> ctaPair, int viewHeight, int viewType) {
        if (ctaPair != null && ctaPair.size() > 0) {

            for (CTAButtonBean ctaButtonBean : ctaPair) {
                ctaButtonBean.withWidth((screenWidth * ctaButtonBean.getWidth()) / 100)
                        .withHeight(viewHeight);
            }
            return getCTAsWidget(ctaPair, viewHeight, viewType);
        }
        return null;
    }

    /**
     * The buttons sit side by side in one horizontal layout. Motion event splitting is off, so a
     * second finger cannot press a different button at the same time.
     */
    private View getCTAsWidget(List<CTAButtonBean> ctaPair, int viewHeight, int viewType) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setMotionEventSplittingEnabled(false);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, viewHeight));

        for (CTAButtonBean ctaButtonBean : ctaPair) {
            final CTAButtonView ctaButtonView = new CTAButtonView(getContext());
            ctaButtonView.setCtaButtonBean(ctaButtonBean);
            ctaButtonView.setData(ctaButtonBean.getBackground_image(), ctaButtonBean.getTitle(), ctaButtonBean);

            ctaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the bean back from the view at click time and passes it
                    // to the common CTA handler.
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }
            });
            linearLayout.addView(ctaButtonView);
            // The size is applied after the view is added, with the pixel width computed in
            // createCTAsView.
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), viewHeight);
        }
        return linearLayout;
    }

    /**
     * Items are sized from their width percentages, and the height is lowered to the item width
     * whenever it is larger. The height is therefore the running minimum of the row height and the
     * item widths seen so far: a height of 540 with an item 30 percent of 1080 wide becomes 324.
     */
    private View getSlidingWidget(List<CTAButtonBean> ctaPair, int viewHeight) {
        final boolean[] mIsLoading_Main = {false};

        if (ctaPair != null && ctaPair.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaPair) {
                int tmpWidth = (screenWidth * ctaButtonBean.getWidth()) / 100;
                if (viewHeight > tmpWidth) {
                    viewHeight = tmpWidth;
                }
                ctaButtonBean.withWidth(tmpWidth).withHeight(viewHeight);
            }

            View slidingView = View.inflate(getContext(), R.layout.layout_home_fragment_zbb_sliding_view, null);

            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);

            final ImageView leftArrow = slidingView.findViewById(R.id.left_arrow);
            final ImageView rightArrow = slidingView.findViewById(R.id.right_arrow);

            // Both arrows get the same size and padding from resources, and
            // AppUtils.increaseTouchArea then widens their touch targets.
            int padding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
            leftArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            leftArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            leftArrow.setPadding(padding, padding, padding, padding);
            leftArrow.setImageResource(R.drawable.left_arrow_zbb);

            rightArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            rightArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            rightArrow.setPadding(padding, padding, padding, padding);
            rightArrow.setImageResource(R.drawable.right_arrow_zbb);

            AppUtils.increaseTouchArea(leftArrow);
            AppUtils.increaseTouchArea(rightArrow);
            final RecyclerView mRecyclerView = slidingView.findViewById(R.id.home_sliding_view);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Taps on an item in the adapter go to the same handler as the fixed CTA rows.
            HomeSlidingViewAdapter homeSlidingViewAdapter = new HomeSlidingViewAdapter(mActivity, ctaPair);
            homeSlidingViewAdapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
                @Override
                public void onctaClicked(CTAButtonBean ctaButtonBean) {
                    performOperationWhenCtaClicked(ctaButtonBean);
                }
            });

            mRecyclerView.setAdapter(homeSlidingViewAdapter);

            // The left arrow starts hidden because the list opens at its first item. Scrolling and
            // arrow taps then update both arrows through AppUtils.handleArrowVisibility.
            leftArrow.setVisibility(View.GONE);
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int completelyVisibleIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int visibleIndex = mLayoutManager.findFirstVisibleItemPosition();
                        try {
                            // Moves to one item before the first visible one; an exception from
                            // the scroll is swallowed by the catch.
                            mLayoutManager.scrollToPosition(mLayoutManager.findFirstVisibleItemPosition() - 1);
                        } catch (Exception e) {
                        }
                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, mLayoutManager);
                    }

                }
            });


            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {

                        int visibleIndex = mLayoutManager.findLastVisibleItemPosition();
                        int lastCompletelyVisibleIndex = mLayoutManager.findLastCompletelyVisibleItemPosition();

                        // When the last visible item is also fully shown, the right arrow hides
                        // itself, and the list then moves to one item after the last fully visible
                        // one.
                        if (visibleIndex == lastCompletelyVisibleIndex) {
                            v.setVisibility(View.GONE);
                        }

                        try {
                            mLayoutManager.scrollToPosition(mLayoutManager
                                    .findLastCompletelyVisibleItemPosition() + 1);
                        } catch (Exception e) {
                        }

                        AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, mLayoutManager);
                    }

                }
            });

            // Arrow visibility is recalculated on every scroll, including swipes by hand.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    AppUtils.handleArrowVisibility(leftArrow, rightArrow, mRecyclerView, mLayoutManager);

                }
            });

            return slidingView;
        }
        return null;
    }

    /**
     * The second WebView starts hidden; setWebView switches to it only when the widget width has
     * to be measured after load.
     */
    private void getHomeScreenWidget(View view) {
        mHtmlWidgetLayout = view.findViewById(R.id.html_widget_layout);
        mWebview = (WebView) view.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) view.findViewById(R.id.html_widget_web_view_percent);
        mWebviewForPercent.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The local screenWidth, 21 percent of the display (226 px on a 1080 px display), shadows the
     * field and caps the width of the two points labels.
     */
    private void getUserStatusBarView(View view) {
       int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.21f);
        layoutTopHeader = view.findViewById(R.id.layout_top_header);
        layoutGuestUser = (LinearLayout) view.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = view.findViewById(R.id.layout_registered_user);
        progressLevel=(ProgressBar) view.findViewById(R.id.progress_level);
        statusBarBg = (ImageView) view.findViewById(R.id.home_top_profile_bar_bg);
        imageviewHeaderDc = (ImageView) view.findViewById(R.id.imageview_header_dc);
        mProfileImage = (ImageView) view.findViewById(R.id.imageview_profile_image);
        mRegisterText = (TextView) view.findViewById(R.id.register_text_home);
        buttonLogin = (Button) view.findViewById(R.id.button_login);
        buttonRegister = (Button) view.findViewById(R.id.button_register);
        divider= (View) view.findViewById(R.id.divider);

        // With OpenID outside a private community, registration and its divider are hidden, and
        // the prompt and the login button switch to the OpenID texts.
        if(Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()){
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }

        mSupporterMinLevelTxt = (TextView) view.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = (TextView) view.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = (TextView) view.findViewById(R.id.textview_reach_max_level);
        mUserPoints = (TextView) view.findViewById(R.id.textview_points);
        mtextview_lifetime = (TextView) view.findViewById(R.id.textview_lifetime);
        mUserPointsTxt = (TextView) view.findViewById(R.id.textview_pt);
        textviewUpgradeLevel = (TextView) view.findViewById(R.id.textview_upgrade_level);

        mUserPoints.setMaxWidth(screenWidth);
        mUserPointsTxt.setMaxWidth(screenWidth);

        // The bold font is loaded from the app assets each time the view is built.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
        mSupporterMinLevelTxt.setTypeface(typeface);
        mSupporterMaxLevelTxt.setTypeface(typeface);
        mReachedMaxLevelText.setTypeface(typeface);
        mUserPoints.setTypeface(typeface);
        mUserPointsTxt.setTypeface(typeface);
        textviewUpgradeLevel.setTypeface(typeface);
        mRegisterText.setTypeface(typeface);
        buttonLogin.setTypeface(typeface);
        buttonRegister.setTypeface(typeface);
        // Login and register respond through the dim listener's ACTION_UP, not through click
        // listeners.
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        // The theme is applied last because it styles the views looked up above.
        updateStatusBarTheme();
    }

    /**
     * The size is set in a posted runnable, so the carousel has been measured by then. The block
     * becomes the full display width and min(width / 2, measured height) tall; a display 1080 px
     * wide with a measured height of 600 gives 540.
     */
    private void getCarousalView(View view) {
        mCarousalView = (CarousalView) view.findViewById(R.id.carousal_view_home);

        mCarousalView.post(new Runnable() {
            @Override
            public void run() {
                int deviceWidthPix = Resources.getSystem().getDisplayMetrics().widthPixels;
                int calculatedHeight = deviceWidthPix / 2;
                if (calculatedHeight <= mCarousalView.getMeasuredHeight()) {

                    carousalViewLayout.getLayoutParams().height = calculatedHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidthPix;
                } else {
                    carousalViewLayout.getLayoutParams().height = mCarousalView.getMeasuredHeight();
                    carousalViewLayout.getLayoutParams().width = deviceWidthPix;
                }
            }
        });
        // The spinner stays visible until a carousel reply is handled.
        carousalProgressBar = (ProgressBar) view.findViewById(R.id.carousalpbImageLoading);
        AppUtils.changeIndeterminateProgressColor(getContext(), carousalProgressBar);
        // This fragment is the carousel's click listener (onClick above), and the scroll view is
        // passed on, so mScrollView must already be set.
        mCarousalView.setOnImageClickListener(this);
        mCarousalView.setScrollViewRef(mScrollView);
    }

    /*CTA Button starts here*/

    private void performOperationWhenCtaClicked(CTAButtonBean ctaButtonBean) {

        // Checks run in order: a missing bean or type ends here, a card must be available to the
        // user, the tap is logged, and the gender firewall may block it. Only then does the button
        // type choose the action.
        if (ctaButtonBean == null || TextUtils.isEmpty(ctaButtonBean.getButton_type())) {
            return;
        }

        if (ctaButtonBean.getCard() != null) {
            if (!AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard())) {
                return;
            }
        }
        // Analytics properties use the title capped by AppUtils; card buttons add the card's tags.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Content Type", "CTA Button");
        properties.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(ctaButtonBean.getTitle()));

        if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
            AppUtils.setCleverTabMetaTags(properties, AppDelegate.getInstance().getObvomexClient(), ctaButtonBean.getCard());
        }

        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", properties);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent("CTA Button", "Feed Content Interactions", ctaButtonBean.getTitle());
        Filters filters = new Filters();
        Filters.GenderFireWallFilter filter = filters.new GenderFireWallFilter();

        // Gender FireWall On Cta Buttons
        boolean isContentRestricted = filter.isCardRestrictedByGenderFirewall(ctaButtonBean);

        if (isContentRestricted) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }


        // Most types stop a guest when the button is restricted by age or gender; "card" and "ft"
        // leave that to the lock checks. A type not listed does nothing.
        switch (ctaButtonBean.getButton_type()) {
            case "rl":

                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }

                showLocationDialog();

                break;
            case "ek":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }

                showEmojiKeyBoardPopup();
                break;
            case "ct":

                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }

                String contentTypeName = ctaButtonBean.getContent_type();
                // Content-type buttons act only with the tab bar enabled.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    Intent intent = new Intent(mActivity, FeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(contentTypeName));
                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                    mActivity.startActivity(intent);
                }
                break;
            case "el":

                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }



                // mailto links open the mail client. Other links open through openUrl, in the app
                // unless the button asks for the external browser, with the custom header passed
                // as extras when one is set.
                if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                } else {
                    Bundle extras = null;
                    if (ctaButtonBean.isCustom_header()) {
                        extras = new Bundle();
                        extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                        extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    }
                    AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
                }
                break;
            case "mp":

                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }

                // Markdown content opens in the app with the button's title and colors as extras.
                Bundle extras = new Bundle();
                extras.putString("extra_page_title", ctaButtonBean.getIc_title());
                extras.putInt("extra_css_type", 0);
                extras.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                extras.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, extras);
                break;
            case "card":
                // Card buttons follow the carousel card path, including its lock checks.
                onCardClicked(ctaButtonBean.getCard());
                break;
            case "ar":
                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                ArProxy.launchArCamreaScreen(getActivity(), Constants.CAMPAIGN_NAME, Constants.AR_END_POINT);
                break;
            case "ft":
                // Featured-feed buttons log the view first, then stop when the feed's lock check
                // fails. An unknown feed id is caught in launchFeedTopic.
                if (ctaButtonBean.getFeatured_feed() != null) {
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) { //check whether user has access to feed.
                        return;
                    }

                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                }
                break;
            case "la":
                // Audio-screen buttons need the audio feature enabled; without it a warning is
                // shown instead.
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    AppUtils.launchAAPTopic(ctaButtonBean.getAap_screen(), getActivity());
                } else {
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "sl":

                try {
                    // With a feed item id, the card opens through
                    // openRelevantScreenForMoviesAndSeries; with id 0, the shows list opens with
                    // the list type given in this case. Any exception is printed.
                    if (ctaButtonBean.getFeed_item_id() != 0) {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), MosaicHomeFragment.this);
                        }
                    } else {
                        ShowsListActivity.start(getActivity(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "ml":
                try {
                    if (ctaButtonBean.getFeed_item_id() != 0) {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), MosaicHomeFragment.this);
                        }
                    } else {
                        ShowsListActivity.start(getActivity(), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "se":
                try {
                    if (ctaButtonBean.getFeed_item_id() != 0) {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), MosaicHomeFragment.this);
                        }else {
                            Log.e("Card not prasent","card not "+ctaButtonBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getActivity(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ep":

                try {
                    if (ctaButtonBean.getFeed_item_id() != 0) {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), MosaicHomeFragment.this);
                        }else {
                            Log.e("Card not prasent","card not "+ctaButtonBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getActivity(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "me":
                try {
                    if (ctaButtonBean.getFeed_item_id() != 0) {
                        if (ctaButtonBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(ctaButtonBean.getCard(), MosaicHomeFragment.this);
                        } else {
                            AndroidLogger.logErrorMessage("card not " + ctaButtonBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getActivity(), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "subs":
                isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());

                break;
            case "us":
                // User search opens only when checkGuestUserWithWarning returns true.
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Intent intent = new Intent(getActivity(), EnhancedUserSearchActivity.class);
                    intent.putExtra("fromCTA", true);
                    startActivity(intent);
                }
                break;
            case "forum":
               // The forum opens only when AppUtils.checkIfEntireForumIsLocked returns true.
               boolean forumLocked= AppUtils.checkIfEntireForumIsLocked(getActivity(),mBaseActivity);
               if (forumLocked){
                   AppUtils.openForumScreen(mBaseActivity);
               }
                break;
            case "feed_all":
                AppUtils.openFeedScreen(mBaseActivity);
                break;
        }
    }

    /**
     * Shows the VIP pop-up for the item's trial lock and the user's VIP state.
     */
    private void showVipPopup(NewsFeedItem item) {
        new DialogActivity.Builder(getActivity())
                .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                .dimBackground(true)
                .enableCloseButton(true)
                .show();
    }

    /**
     * Full-screen transparent dialog. Its root layout is set to half the display width in height,
     * and its button closes the dialog and opens the system input-method settings.
     */
    public void showEmojiKeyBoardPopup() {

        final Dialog emojiKeyBoardDialog = new Dialog(mBaseActivity);
        emojiKeyBoardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiKeyBoardDialog.setContentView(R.layout.dialog_emojikeyboard);

        Window window = emojiKeyBoardDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        emojiKeyBoardDialog.show();

        TextView emojiPopUpText = (TextView) emojiKeyBoardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout emojiRootLayout = (LinearLayout) emojiKeyBoardDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams rootLayoutParams = emojiRootLayout.getLayoutParams();
        int screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels;
        rootLayoutParams.height = screenHeight / 2;
        emojiPopUpText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        ((Button) emojiKeyBoardDialog.findViewById(R.id.button_activate_emoji_keyboard)).setOnClickListener(new
                                                                                                                    View.OnClickListener() {
                                                                                                                        @Override
                                                                                                                        public void onClick(View view) {
                                                                                                                            emojiKeyBoardDialog.dismiss();
                                                                                                                            Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                                                                                                                            startActivity(i);
                                                                                                                        }
                                                                                                                    });

    }

    // Returns true if the user may open the post; otherwise starts the matching unlock flow.
    private boolean userHasAccess(NewsFeedItem item) {
        // A restricted post for a guest returns checkGuestUserWithWarning's answer directly,
        // without the lock checks below.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // The saved post is cleared first, so only a post that reaches the lock type 4 or 7 branch
        // stays saved.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        int lockType = item.getUnlockType();

        //show the VIP popup and remember the post
        if (lockType == 4 || lockType == 7) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
                // The post is saved only when checkGuestUserWithWarning lets the pop-up show.
                SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(item);
            }

            return false;
        }

        if (lockType == 2 || lockType == 8) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }

            return false;
        }

        //start coin collection flow if user try to launch collect coins post
        if (lockType == 1) {

            // Lock type 1 starts the coin unlock flow, which checks the balance and asks before
            // spending.
            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
            return false;
        }

        // Lock type 3 only informs: it shows the not-enough-status message, using the client's
        // coin name when one is set.
        if (lockType == 3) { //check  user's status if content needs status to unlock

            String coinName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            if (mBaseActivity.checkGuestUserWithWarning()) {
                String warningMessage = getString(R.string.warning_msg_not_enough_status, coinName);
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(warningMessage)
                        .setNeutralButton(R.string.button_ok, null)
                        .show();

                Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    neutralButton.setAllCaps(false);
                }
            }

            return false;
        }
        // Lock type 6 shows the purchase pop-up when onSkuDetails has attached the card's SKU;
        // otherwise the SKUs that had no details are requested again.
        if (lockType == 6) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                if (item.getSku() == null) {
                    fetchSkuDetailAgain();
                } else
                    showInAppPurchasePopup(item.getSku());
            }
            return false;
        }
        return true;
    }

    //Request the SKU details again from the billing manager
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;

        // Asks only for the product IDs held in arrayListProductIdNotHavingSku, as in-app SKUs.
        // Both getObvoMexClient() and its getSubscription_controls() must be non-null here.
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken,
                arrayListProductIdNotHavingSku, BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Buying requests the purchase under this fragment's token, so the result comes back to
     * onPurchase or onPurchaseError. A null SKU leaves the default text, and the buy button then
     * only closes the dialog.
     */
    public void showInAppPurchasePopup(BillingManager.Sku sku) {
        final Dialog mDialog = new Dialog(mBaseActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.show();

        final TextView inapp_pop_up_text = mDialog.findViewById(R.id.inapp_pop_up_text);
        final LinearLayout linearLayout = mDialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        final Button button_buy_inapp = mDialog.findViewById(R.id.button_buy_inapp);
        if (sku != null)
            inapp_pop_up_text.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        button_buy_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sku != null) {
                    mBaseActivity.getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                mDialog.dismiss();
            }
        });

        final Button button_cancel_inapp = mDialog.findViewById(R.id.button_cancel_inapp);
        button_cancel_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private boolean userHasAccess(FeaturedFeeds item) {
        // Same checks as the card variant, except that lock type 4 passes the feed as extras to
        // the pop-up and nothing is saved. Lock types 6 and 7 fall through to true here.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        int lockType = item.getUnlockType();

        if (lockType == 4) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(item.toBundle()).dimBackground(true).enableCloseButton(true).show();

            }
            return false;
        } else if (lockType == 2 || lockType == 8) {
            // VIP pop-up without the feed's extras
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true).show();
            }
            return false;
        } else if (lockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
            return false;
        } else if (lockType == 3) {
            String defaultMsg = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                defaultMsg = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            if (mBaseActivity.checkGuestUserWithWarning()) {
                AlertDialog show = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.warning_msg_not_enough_status, defaultMsg))
                        .setNeutralButton(R.string.button_ok, null).show();

                Button okBtn = show.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (okBtn != null) {
                    okBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    okBtn.setAllCaps(false);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Type names are compared in lower case. Each branch opens a player, a browser, a web view or
     * an activity. Types not listed, photos with child card type 1, and featured feeds without the
     * tab bar all end in openFeedActivity.
     */
    private void onCardClicked(NewsFeedItem theme) {
        if (theme == null) {
            return;
        }
        // Lock checks come before any launch, so a locked card opens its unlock flow instead.
        if (!userHasAccess(theme)) {
            return;
        }
        String type = theme.getType();
        if (type.toLowerCase().equals("video")) {
            playVideo(theme);
        } else if (type.toLowerCase().equals("episode")) {
            try {
                // Player launches show the wait dialog first; an exception is printed.
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(theme, getBaseActivity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("movieextra")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, theme, getBaseActivity(), this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("seasonextra")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(theme, getBaseActivity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("movie")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, theme, getBaseActivity(), this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("series")) {
            try {
                // Series open the shows list when the season page is enabled; otherwise they play
                // directly through a NewsFeedResponse holding only this card.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    Bundle b = new Bundle();
                    b.putLong("id", theme.getContent().getId());
                    b.putString("series_title", theme.getContent().getTitle());
                    b.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                    ShowsListActivity.start(getBaseActivity(), 11, theme);
                } else {
                    showProgressDialog(R.string.dialog_msg_wait);
                    NewsFeedResponse n = new NewsFeedResponse();
                    n.setCard(theme);
                    AppUtils.playVideoForMoviesAndSeries("shows", theme.getContent().getId(), 0, n, getBaseActivity(), this,
                            "" + theme.getSlug(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("article")) {
            openArticle(theme);
        } else if (type.toLowerCase().equals("comic")) {
            // Comics use their URL first, then their internal content, then the feed screen; the
            // first two earn the read-article reward.
            if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {

                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
                }

                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
            } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {

                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
                }

                ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "comic", theme.getContent().getIc_title());
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("socialitem")) {
            if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {
                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
            } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "socialitem", theme.getContent().getIc_title());
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("product")) {
            // Merchandise and concert-ticket products go to the feed screen. Other products open
            // their URL or their internal content and earn the merch reward.
            if (theme != null && !TextUtils.isEmpty(theme.getContent().getCategory()) && theme.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                openFeedActivity(theme);
            }else  if (theme != null && !TextUtils.isEmpty(theme.getContent().getCategory()) && theme.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                openFeedActivity(theme);
            }else {
                if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(theme);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), theme.getType(), "");
                    }

                    AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
                } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(theme);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), theme.getType(), "");
                    }
                    ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "product", theme.getContent().getIc_title());
                } else {
                    openFeedActivity(theme);
                }
            }

        } else if (type.toLowerCase().equals("audiotrack")) {
            // A store URL earns the listen reward and opens in a browser. Otherwise, with audio
            // enabled, albums, playlists and single tracks open in their players; without audio
            // the feed screen opens.
            String url = theme.getContent().getGooglePlayUrl();

            if (!StringUtils.isBlank(url)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), theme.getType(), "");
                }

                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), url, false, true, null);
            } else if (Constants.IS_AAP_ENABLED) {
                if (theme.isAudioAlbum()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForAlbum(theme, getActivity());
                } else if (theme.isAudioPlaylist()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(theme, getActivity());
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), theme.toBundle());
                }
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("photo") && theme.getContent().getChild_card_type() != 1) {
            // VR photos go to the cardboard info screen with the large image and the client's VR
            // extras; other photos open the image viewer on the large image URL.
            if (theme.getContent().isVr_photo()) {
                Intent intent = new Intent(getActivity(), CardBoardInfoActivity.class);
                intent.putExtra("is_vr_image_enabled", true);
                intent.putExtra("extra_card_id", theme.getId());

                intent.putExtra("vr_video_file_title", theme.getContent().getTitle());
                intent.putExtra("vr_pano_image_url", theme.getAftyDiscussionImageUrlForLargePhoto());
                AppUtils.setExtraIntentInVR(intent, getContext());

                ObvoMexClient obvoMexClient=AppSession.getInstance().getObvoMexClient();
                if(obvoMexClient!=null)
                {
                    intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                    intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                    intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                }


                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(theme.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (type.toLowerCase().equals("clientchallenge")) {
            // Challenges need a non-guest. Child type 1 opens the referral screen, and an already
            // unlocked challenge with no instant reward shows its alert text, or the default text,
            // instead of opening.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;

            }
            if (theme.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(theme));
                startActivity(intent);
                return;
            }

            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(theme.getId())) && theme.getContent().getInstantReward() == null) {
                String warningMsg = getString(R.string.message_challenge_already_completed);
                if (theme.getContent().getAlert_description() != null && theme.getContent().getAlert_description().length() > 0) {
                    warningMsg = theme.getContent().getAlert_description();
                }

                String btnMsg = "";
                if (theme.getContent().getAlert_button_title() != null && theme.getContent().getAlert_button_title().length() > 0) {
                    btnMsg = theme.getContent().getAlert_button_title();
                }
                mBaseActivity.showWarningDialog(warningMsg);
                return;
            }
            openFeedActivity(theme);
        } else if (type.toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
            AppUtils.sendFeedTopicViewEvent(theme.getThemeInfo().getName());
            launchFeedTopic(theme.getThemeInfo().getId(), theme.getThemeInfo().getName());
        } else {
            openFeedActivity(theme);
        }
    }

    /**
     * Uses the URL first, then the internal content passed as a card bundle, then the feed screen;
     * the first two earn the read-article reward.
     */
    private void openArticle(NewsFeedItem theme) {
        if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
            }

            AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
        } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
            }

            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", theme.toBundle());
            ApplicationPager.openWebViewWithCard(this.getBaseActivity(), bundle);
        } else {
            openFeedActivity(theme);
        }
    }

    private void playVideo(NewsFeedItem theme) {
        // The watch reward is requested for non-guests before anything opens. Live commenting goes
        // to the discussion screen, non-VR video plays through AppUtils, and VR builds the VR
        // detail intent.
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), theme.getType(), "");
            }
        }
        String url = theme.getContent().getUrl();
        if (theme.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(theme, false, null, null);
            return;
        }
        if (theme.getContent().isVREnabled() == false) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(theme, mActivity, this);
        } else {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveStreaming = theme.getContent().isEnable_live_streaming();


            Intent intent = new Intent(getActivity(), VrDetailsActivity.class);
            intent.putExtra("extra_vr_video_url", Uri.parse(url).toString());
            intent.putExtra("vr_thumbnail_url", theme.getContent().getImages().getThumbnail().getOriginalUrl());
            intent.putExtra("vr_video_file_title", theme.getContent().getTitle());
            intent.putExtra("extra_card_id", theme.getId());
            intent.putExtra("extra_stereoscopic_url", theme.getContent().getStereoscopic_url());
            AppUtils.setExtraIntentInVR(intent, getContext());
            // The saved main theme sets the primary color and is the reference for the topic id
            // below.
            FeaturedFeeds featuredFeed = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (featuredFeed != null) {
                intent.putExtra("primary_color", featuredFeed.getHeader_theme_color());
            }

            if (theme.getThemeInfo() != null && theme.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", theme.getThemeInfo().getLogo_image());

                //Logic to set extra_feed_topic_id
                if ((featuredFeed == null && theme.getThemeInfo() != null) ||
                        (featuredFeed != null && theme.getThemeInfo() != null && !StringUtils.isBlank(theme.getThemeInfo().getName()) && !theme.getThemeInfo().getName().equalsIgnoreCase(featuredFeed.getName()))) {
                    // extra_feed_topic_id carries the card's topic when no main theme is saved, or
                    // when the topic name differs from the main feed's name; otherwise it is -1.
                    // It is set only when the topic has a logo image.
                    intent.putExtra("extra_feed_topic_id", theme.getThemeInfo().getId());
                } else
                    intent.putExtra("extra_feed_topic_id", -1);
            }

            if (obvomexClient != null) {
                intent.putExtra("live_streaming_icon", obvomexClient.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", obvomexClient.getVr_alert_icon());
                intent.putExtra("vr_alert_description", obvomexClient.getVr_alert_description());


            }
            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getAppThemeColor()!=null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getAppThemeColor()!=null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            intent.putExtra("vr_description", theme.getContent().getCaption());
            intent.putExtra("is_live_streaming", isLiveStreaming);
            startActivity(intent);
        }
    }

    /**
     * Acts only with the tab bar enabled. Cards that belong in their feed topic need that topic in
     * AppSession and must pass its lock check; other cards open FeedActivity with the card bundle.
     */
    private void openFeedActivity(NewsFeedItem theme) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(theme)) {
                FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(theme.getThemeInfo().getId());
                if (featuredFeeds != null) {
                    if (!userHasAccess(featuredFeeds))
                        return;
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(theme.getType()));
                    intent.putExtra("CARD_DATA", theme.toBundle());
                    intent.putExtra("selected_featured_feed_id", theme.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", theme.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeeds.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeeds.getLogo_image());
                    intent.putExtra("extra_from_class",NewsFeedFragment.class.getName());
                    // intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    setGetTimeIfRequired(intent, theme);
                    startActivity(intent);
                }
            } else {

                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(theme.getType()));
                intent.putExtra("CARD_DATA", theme.toBundle());
                setGetTimeIfRequired(intent, theme);
                startActivity(intent);
            }
        }
    }

    /**
     * Adds GET_TIME for the merchandise and concert-ticket categories, case-insensitively. The
     * item's content must not be null when the item is present.
     */
    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        boolean shouldGetTime = item != null
                && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("merchandise_item");
        shouldGetTime |= item != null
                && !TextUtils.isEmpty(item.getContent().getCategory())
                && item.getContent().getCategory().equalsIgnoreCase("concert_ticket");

        if (shouldGetTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    /**
     * Only feeds known to AppSession open; an unknown id shows the CMS-disabled warning. The flags
     * bring a running FeaturedFeedActivity to the front.
     */
    private void launchFeedTopic(int feedId, String feedName) {

        final FeaturedFeeds selectedFeed = AppSession.getInstance().getFeaturedFeedByID(feedId);
        if (selectedFeed == null) {
            showWarning(R.string.error_disable_from_cms);
            return;
        }
        Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
        intent.putExtra("selected_featured_feed_id", feedId);
        intent.putExtra("selected_featured_feed_name",
                feedName);
        intent.putExtra("extra_from_class", HomeActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
    }

    /**
     * Rewards only a logged-in user. Products and articles earn at most 2 rewards a day each;
     * video, and social items with a video subtype, earn only when
     * AppUtils.isTimeIsGreatorThanThreeMinute accepts the time since the last video reward. The
     * type chooses the flag sent with the increment, and any other type sends -1.
     */
    private void rewardCoins(final double amount, final String type, final String subType) {

        if (AppSession.getInstance().getMainUser() != null
                && !AppSession.getInstance().getMainUser().isGuest()) {
            final String todayDate = DateUtils.getTodayDate();
            if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
                // Example: the first article today resets both counters and then counts 1, the
                // second counts 2, and the third returns before any request.
                if ((SharedPref.getInstance(getActivity()).getCurrentDate() == null)
                        || (!todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate()))) {
                    SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                    SharedPref.getInstance(getActivity()).setArticleCount(0);
                    SharedPref.getInstance(getActivity()).setProductCount(0);
                } else {
                    if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
                            || (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                        return;
                    }
                }

                if (type.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {
                // The stored time is updated only when a reward is granted, so a refused attempt
                // does not restart the wait.
                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),
                        SharedPref.getInstance(getActivity()).getTimeofVedioReward()))
                    SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
                else
                    return;
            }
            int flag = -1;
            if (type.toLowerCase().equals("product")) {
                flag = 9;
            } else if (type.toLowerCase().equals("article")) {
                flag = 7;
            } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {
                flag = 6;
            } else if (type.toLowerCase().equals("audiotrack")) {
                flag = 8;
            }
            // The increment is asynchronous. Failures show a server error; success needs no action
            // here.
            CoinManager.incrementUserBalanceAsync(amount, false, flag, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                        // Error while updating balance.
                        return;
                    }
                }
            });
        }
    }


    /**
     * When the cost exceeds the balance, the user is told so; if coins can be bought, OK opens the
     * coin purchase screen and Cancel is offered. Otherwise the user confirms the spend, and
     * requestUnlockCard runs on OK.
     */
    private void unlockCoinCard(final FeaturedFeeds card) {
        String coinsLabel = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        // A cost equal to the balance is allowed and leaves a balance of 0.
        if (card.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {

            boolean canPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins,
                    coinsLabel) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled,
                    coinsLabel, coinsLabel);

            // Not enough coins.
            final boolean finalCanPurchase = canPurchase;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalCanPurchase) {
                                Intent intent = new Intent(
                                        getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchase) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }

        } else {

            AlertDialog alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(card.getAccess().getCoinAccessCost()),
                            coinsLabel))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(card);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }
        }
    }

    /**
     * Same flow as the FeaturedFeeds overload, applied to a card.
     */
    private void unlockCoinCard(final NewsFeedItem card) {
        String coinsLabel = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsLabel = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        if (card.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {

            boolean canPurchase = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins,
                    coinsLabel) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled,
                    coinsLabel, coinsLabel);

            // Not enough coins.
            final boolean finalCanPurchase = canPurchase;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalCanPurchase) {
                                Intent intent = new Intent(
                                        getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchase) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }

        } else {

            AlertDialog alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(card.getAccess().getCoinAccessCost()),
                            coinsLabel))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(card);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.show();

            Button button = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (button != null) {
                button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                button.setAllCaps(false);
            }
            Button buttonNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (buttonNegative != null) {
                buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                buttonNegative.setAllCaps(false);
            }
        }
    }

    /**
     * The cost is deducted first. Only on success is the content added to the user's unlocked list
     * and reported with an UnlockContent request keyed by getIDWithName. A failure shows the error
     * and unlocks nothing.
     */
    private void requestUnlockCard(final FeaturedFeeds card) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(card.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) {
                            return;
                        }

                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        final MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(card.getIDWithName());

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), card.getIDWithName());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    }
                });
    }

    /**
     * Same as the feed variant, but keyed by the card's numeric id.
     */
    private void requestUnlockCard(final NewsFeedItem card) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(card.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) {
                            return;
                        }

                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        final MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(String.valueOf(card.getId()));

                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(mainUser.getId(), card.getId());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    }
                });
    }

    /**
     * Opens a full-screen location picker, loads the city list on a background thread, and opens
     * the chosen city in ObvoMexActivity.
     */
    public void showLocationDialog() {

        cordovaDialog = new Dialog(mBaseActivity);
        cordovaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaDialog.setContentView(R.layout.dialog_cordova_pop_up);

        final Window window = cordovaDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(window.getAttributes());
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ImageView popClose = cordovaDialog.findViewById(R.id.d_btn_cross);
        popClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cordovaDialog.dismiss();
            }
        });

        // The title comes from AppDelegate's purchase option name.
        String popupTitleName = AppDelegate.getInstance().getPurchaseOptionName();
        TextView popupTitle = cordovaDialog.findViewById(R.id.pop_up_title);

        popupTitle.setText(popupTitleName);
        final ListView locationList = cordovaDialog.findViewById(R.id.location_list);
        final ProgressBar progressBar = cordovaDialog.findViewById(R.id.progressBar);
        final TextView noCities = cordovaDialog.findViewById(R.id.no_cities_txt);
        final TextView chooseLocation = cordovaDialog.findViewById(R.id.choose_location_lable);
        AppUtils.setProgressColor(getContext(), cordovaDialog, R.id.progressBar);
        LayoutInflater layoutInflater = (LayoutInflater)
                mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header row is the nearby entry; tapping it picks the nearest city instead of one
        // from the list.
        final View headerView = layoutInflater.inflate(R.layout.mylocationheaderlayout, locationList, false);
        locationList.addHeaderView(headerView);
        final CordovaLocationListAdapter adapter = new CordovaLocationListAdapter(mBaseActivity);
        locationList.setAdapter(adapter);
        // do not show the locations before loading the data with header
        locationList.setVisibility(View.GONE);
        chooseLocation.setVisibility(View.GONE);

        // The dialog shows with its spinner before the cities load, so the user sees progress.
        cordovaDialog.show();
        // load list
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The city request runs synchronously on this thread. Any reply that is not a
                // CityList is treated as an error and closes the dialog.
                cityResponse = RestContext.requestGetCities();
                if (cityResponse instanceof CityList) {
                    final CityList response = (CityList) cityResponse;
                    if (!response.isSuccess()) {
                        showResponseError(cityResponse);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cordovaDialog.dismiss();
                            }
                        });
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            ArrayList<CitySections> ret_list_sections = response.getList_sections();
                            // Cities are sorted, and a header item is inserted before the first
                            // city of each lower-cased initial. For example, Austin, Boston and
                            // Berlin become a, Austin, b, Berlin, Boston.
                            Collections.sort(ret_list_sections); //Sorting list based on name

                            ArrayList<CitySections> citiesList = new ArrayList<>();
                            ArrayList<String> SearchList = new ArrayList<String>();
                            for (int i = 0; i < ret_list_sections.size(); i++) {
                                String name = ret_list_sections.get(i).getName();
                                String alphaterName = name.substring(0, 1).toLowerCase();
                                if (SearchList.contains(alphaterName)) {
                                    citiesList.add(ret_list_sections.get(i));
                                } else {
                                    SearchList.add(alphaterName);
                                    boolean header = true;
                                    char secondName = ret_list_sections.get(i).getName().charAt(0);
                                    CitySections citySection = new CitySections((secondName + "").toLowerCase(), header);
                                    citiesList.add(citySection);
                                    citiesList.add(ret_list_sections.get(i));
                                }
                            }
                            // The list and its label show once any city has arrived; otherwise the
                            // no-cities text shows.
                            if (ret_list_sections != null && ret_list_sections.size() > 0) {
                                locationList.setVisibility(View.VISIBLE);
                                chooseLocation.setVisibility(View.VISIBLE);
                            } else {
                                noCities.setVisibility(View.VISIBLE);
                            }

                            adapter.addAll(citiesList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {

                    showResponseError(cityResponse);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cordovaDialog.dismiss();
                        }
                    });
                }
            }
        }).start();

        // listeners

        // launch obvomex
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {

                if (arg2 == 0) {// position 0 is the list header view, which has no city section
                    return;
                }

                // The adapter does not count the list header, so the position is shifted by one.
                // Section header rows do not open anything.
                CitySections sections = adapter.getCitySection(arg2 - 1);
                if (sections == null || sections.isHeader()) {   // If header is true dont go in
                    // that section
                    return;
                }

                // check retailer filter
                if (cityResponse != null
                        && cityResponse instanceof CityList
                        && ((CityList) cityResponse).isRetailer_type_filter()
                        && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                    // With a retailer filter and at least one type, the type picker opens;
                    // otherwise the city opens with filterId 0. The same extras are built in
                    // showRetailTypeDialog and filterListOfCities.
                    showRetailTypeDialog(sections);
                } else {
                    Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);
                    intent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                    intent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                    intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                    intent.putExtra("cityId", sections.getId());
                    intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                    intent.putExtra("filterId", 0);
                    intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                    intent.putExtra("appId", AppUtils.getPackageId());

                    startActivity(intent);
                }
                // The picker closes after either path, including when the retail picker is still
                // open.
                cordovaDialog.dismiss();
            }
        });

        // filter nearby options
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nearest-city search uses the adapter's current rows, headers included; an
                // empty list does nothing.
                arrayCityList = adapter.getCitiesList();
                if (arrayCityList != null && arrayCityList.size() > 0)
                    filterListBasedOnCurrentLocation(arrayCityList);
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase sku) {

    }

    /**
     * Requires cityResponse to be a CityList with retailer types. The chosen position indexes that
     * same list, so its id becomes filterId.
     */
    public void showRetailTypeDialog(final CitySections citySections) {
        final Dialog cordovaRetailDialog = new Dialog(mBaseActivity);
        cordovaRetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaRetailDialog.setContentView(R.layout.dialog_cordova_retail_pop_up);
        Window window = cordovaRetailDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ImageView cross = cordovaRetailDialog.findViewById(R.id.d_btn_cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cordovaRetailDialog.dismiss();
            }
        });
        String titleCity = getString(R.string.text_location) + " " + citySections.getName();
        TextView popUpTitle = cordovaRetailDialog.findViewById(R.id.pop_up_title);
        popUpTitle.setText(titleCity);
        ListView retailList = cordovaRetailDialog.findViewById(R.id.retail_list);
        final CordovaRetailTypeListAdapter adapter = new CordovaRetailTypeListAdapter(mBaseActivity);
        retailList.setAdapter(adapter);
        cordovaRetailDialog.show();
        adapter.addAll(((CityList) cityResponse).getRetailer_types());
        adapter.notifyDataSetChanged();
        retailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Start Cordova Home Activity
                Intent cordovaIntent = new Intent(mBaseActivity, ObvoMexActivity.class);
                cordovaIntent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                cordovaIntent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                cordovaIntent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                cordovaIntent.putExtra("cityId", citySections.getId());
                cordovaIntent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                cordovaIntent.putExtra("filterId", ((CityList) cityResponse).getRetailer_types().get(position).getId());
                cordovaIntent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                cordovaIntent.putExtra("appId", AppUtils.getPackageId());
                startActivity(cordovaIntent);
                cordovaRetailDialog.dismiss();
            }
        });
    }

    /**
     * Location providers must be on, or the settings alert shows. The location comes from
     * HomeActivity, and without one the no-location alert shows.
     */
    private void filterListBasedOnCurrentLocation(ArrayList<CitySections> postList) {

        if (!isLocationServiceActive()) {
            showSettingsAlert();
            return;
        }
        if (mBaseActivity != null && mBaseActivity instanceof HomeActivity) {
            currentLocation = ((HomeActivity) mBaseActivity).getCurrentLoacationObject();
        }
        if (currentLocation == null) {
            showAlertNoLocationFound();
        } else {
            filterListOfCities(postList, currentLocation);
        }
    }

    /**
     * Either the GPS provider or the network provider being enabled counts. An exception from a
     * provider query counts as disabled.
     */
    private boolean isLocationServiceActive() {

        LocationManager locationManager = (LocationManager) mBaseActivity.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * Settings opens the system location settings; Cancel also clears currentLocation. The dialog
     * cannot be dismissed by tapping outside.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(getResources().getString(R.string.dialog_title_turn_on_location));

        builder.setMessage(getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg));
        builder.setPositiveButton(getString(R.string.settings_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent viewLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(viewLocationSettings, 100);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentLocation = null;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // AlertDialog creates its buttons only when the dialog is shown, so the dialog is shown
        // before getButton. The null checks guard against a missing button.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
    }

    /**
     * A single-message dialog that cannot be dismissed by tapping outside; OK closes it.
     */
    private void showAlertNoLocationFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(getString(R.string.text_current_location_not_found));
        builder
                .setMessage(getString(R.string.text_current_location_not_found))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
    }

    /**
     * Finds the nearest non-header city, with distances in meters truncated to whole meters. A
     * distance of 0 marks that no city has been measured yet, and blank coordinates count as 0.
     * Example: cities at 1200.7 m and 800.2 m leave the second one's index, with a distance of
     * 800.
     */
    private void filterListOfCities(ArrayList<CitySections> postList, Location currentLocation) {

        if (postList == null) {
            return;
        }
        float distance = 0;
        int mDistanceIndex = -1;
        for (int i = 0; i < postList.size(); i++) {
            CitySections location = postList.get(i);
            if (location == null || location.isHeader()) {
                continue;
            }
            double latitude = 0.00d;
            if (location.getLatitude() != null && location.getLatitude().trim().length() != 0) {
                latitude = Double.parseDouble(location.getLatitude());
            }
            double longitude = 0.00d;
            if (location.getLongitude() != null && location.getLongitude().trim().length() != 0) {
                longitude = Double.parseDouble(location.getLongitude());
            }
            Location cityLoc = new Location("");
            cityLoc.setLatitude(latitude);
            cityLoc.setLongitude(longitude);
            if (distance == 0) {
                distance = (int) currentLocation.distanceTo(cityLoc);
                mDistanceIndex = i;
            } else if (currentLocation.distanceTo(cityLoc) < distance) {
                distance = (int) currentLocation.distanceTo(cityLoc);
                mDistanceIndex = i;
            }
        }
        // No city entry in the list
        if (mDistanceIndex == -1) {
            showAlertNearestCityNotFound();
            return;
        }
        // The nearest city opens only when isEventLocationInRange accepts it; otherwise the
        // no-outlet alert shows.
        if (AppDelegate.getInstance().isEventLocationInRange(currentLocation, postList.get(mDistanceIndex).getLatitude(), postList.get(mDistanceIndex).getLongitude())) {
            if (cityResponse != null && cityResponse instanceof CityList && ((CityList) cityResponse).isRetailer_type_filter() && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                showRetailTypeDialog(postList.get(mDistanceIndex));
            } else {
                // Start Cordova Home Activity
                Intent cordovaIntent = new Intent(mBaseActivity, ObvoMexActivity.class);
                cordovaIntent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                cordovaIntent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                cordovaIntent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                cordovaIntent.putExtra("cityId", postList.get(mDistanceIndex).getId());
                cordovaIntent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                cordovaIntent.putExtra("filterId", 0);
                cordovaIntent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                cordovaIntent.putExtra("appId", AppUtils.getPackageId());
                startActivity(cordovaIntent);
            }

            // The picker closes after the city or the retail picker opens.
            if (cordovaDialog != null && cordovaDialog.isShowing()) {
                cordovaDialog.dismiss();
            }
        } else {
            //Alert of no outlet near by you
            showAlertNearestCityNotFound();
        }

    }

    /**
     * Shown when no city was measured or the nearest one is out of range; it cannot be dismissed
     * by tapping outside.
     */
    private void showAlertNearestCityNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);

        builder.setMessage(R.string.text_no_location_near_you)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
        btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btn.setAllCaps(false);
        }
    }

    /**
     * Posted so the hit rectangle is read after layout; the view's touch area grows by 50 px on
     * each side. A parent holds a single TouchDelegate, so a later call for a sibling replaces
     * this one.
     */
    public static void increaseTouchArea(final View view) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= 50;
                rect.left -= 50;
                rect.bottom += 50;
                rect.right += 50;

                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }


    /**
     * Adds the forum entry to the given list when the client shows the forum in the ham menu, so
     * the count passed to HomeActivity includes it.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> ctaList) {

        if (isAlive()) {
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvoMexClient != null && obvoMexClient.isShow_forum_ham_menu()) {
                ctaList.add(AppUtils.getCTAButtonObjectForForum(getActivity(), obvoMexClient.getShow_forum_ham_image()));
            }
        }
    }


    /**
     * Access goes through ContentAccessUtil with this fragment as the callback, so an in-app lock
     * comes back through onIapUnlock. Only episode, seasonextra, movie, movieextra and series open
     * anything; other types are ignored.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem item, Fragment fragment) {
        if (item != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), item, this))
                return;

            switch (item.getType().toLowerCase()) {
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(item, getBaseActivity(), fragment);
                    break;

                case "seasonextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(item, getBaseActivity(), fragment);
                    break;

                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, item, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, item, getBaseActivity(), fragment, null);
                    break;

                case "series":
                    try {
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {

                            Bundle bundle = new Bundle();
                            bundle.putLong("id", item.getContent().getId());
                            bundle.putString("series_title", item.getContent().getTitle());
                            bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, item);

                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse feedRespose = new NewsFeedResponse();
                            feedRespose.setCard(item);
                            AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0,
                                    feedRespose, getBaseActivity(), fragment, "" + item.getSlug(), null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;


            }
        } else {

            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + item);

        }
    }


    private void openConcertOrMerchandiseScreen(NewsFeedItem item) {
    }


    /**
     * Called by the billing manager while onResume's registration stands; restarts the billing
     * service.
     */
    @Override
    public void findDeadObject() {
        AppUtils.resumeBillingService(getBaseActivity());
    }


    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    /**
     * 23 is REQUEST_CODE_OPEN_ID; only an OK result logs the user in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 23:
                if (resultCode == Activity.RESULT_OK) {
                    loginUser(data);
                }
                break;

        }
    }

    /**
     * Sends the authorization code from the OpenID result with the device id and type, plus the
     * push token when push is enabled. The reply is handled by onResponseRegister unless the
     * fragment is gone, and a request that fails to build shows the error.
     */
    private void loginUser(Intent data) {
        showProgressDialog(R.string.dialog_msg_wait);
        try {
            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode(data.getStringExtra("code"));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            APIRequest request = builder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * On success the user is stored in the delegate, the user manager and the session, and the
     * header is refreshed if it is shown. Error 422 goes to the blocked-user check, 404 to the
     * username message, and any other error to a general warning.
     */
    private void onResponseRegister(Response response) {
        dismissProgressDialog();
        if (response.isSuccess()) {
            AppDelegate appDelegate = AppDelegate.getInstance();
            MainUser object = (MainUser) response;
            appDelegate.setMainUser(object);
            AppDelegate.getUserManager().setUser(object);
            AppSession.getInstance().setMainUser(object);

            if (isUserStatusBarshown) {
                showRequriedUserStatusView();
            }
        } else {
            if (response.getRestError().getErrorCode() == 422) {
                checkIfUserIsBlock(response);
            } else if (response.getRestError().getErrorCode() == 404) {
                checkIfUsernameNotFound(response);
            } else {
                showWarningDialog(R.string.warning_msg_login_general_error);
            }
        }
    }


    /**
     * Expects the status message to be JSON of the form {"username":{"message":"..."}} and shows
     * the inner message. Text that does not parse shows the general error, and a reply without the
     * username key shows nothing.
     */
    private void checkIfUsernameNotFound(Response response) {
        try {
            String str = response.getHttpStatusMsg();
            JSONObject json = new JSONObject(str);
            if (json.has("username")) {
                JSONObject object = json.getJSONObject("username");
                if (object != null) {
                    if (object.has("message")) {
                        showWarningDialog(object.optString("message"));
                    }
                }
            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }


    /**
     * Detaching and re-attaching this fragment rebuilds its view, so the view lookups and requests
     * from onActivityCreated run again. An exception, such as a commit after the state is saved,
     * is logged.
     */
    private void refreshPage() {
        try {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Callback from ContentAccessUtil: a null SKU shows the fetch error, and any other SKU opens
     * the purchase pop-up.
     */
    @Override
    public void onIapUnlock(BillingManager.Sku sku) {
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            showInAppPurchasePopup(sku);
        }
    }

    @Override
    public void onPurchaseConsumeError(int response) {

    }

}
