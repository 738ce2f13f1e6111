/*
 * Builds a menu screen that lists featured feed topics followed by CTA shortcut buttons in one
 * RecyclerView, and handles what happens when a row is tapped. Loading runs as a chain:
 * onActivityCreated either loads the in-app purchase map first, after which onGetPurchases
 * requests the CTA buttons, or requests the topics, whose callback fills menuItemList and then
 * takes CTA buttons from SharedPref or from the network. Buttons whose paid cards are not yet
 * bought wait in pendingCTAButtonBeans until onSkuDetails attaches prices, and
 * updateListwithCTAButtonData finally appends the shortcuts and installs the adapter. A tap on a
 * button is dispatched by its button_type to other screens, URLs, dialogs, coin or in-app unlocks,
 * or a city picker whose server result is kept in cityResponse. The BillingManager listener and
 * the broadcast receiver registered in onCreate are removed again in onDestroy.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.CordovaLocationListAdapter;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.Itineraries;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.Packages;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.CordovaRetailTypeListAdapter;
import com.obvomex.ObvoMex.ui.adapter.FeaturedFeedRecyclerViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.HomeFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DividerItemDecoration;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import obvomex.com.ar.ArProxy;

/**
 * Implements three callback roles. As BillingManager.BillingListener it receives SKU details,
 * purchases and the owned-purchase map for requests tagged with billingManagerRequestToken. As
 * OnSubItemClickListener it receives row taps from FeaturedFeedRecyclerViewAdapter. As
 * ContentAccessUtil.IapUnlockCallback it receives the SKU when a movie or series card needs an
 * in-app unlock.
 */
public class FeaturedFeedListFragment extends BaseFragment implements BillingManager.BillingListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    private static final String TAG = FeaturedFeedListFragment.class.getSimpleName();
    /**
     * Host activity, cast once in onCreate. Every billing call, guest sign-in check, progress
     * dialog and dialog builder in this class goes through it, so it must be set before any of
     * them run.
     */
    private BaseActivity mBaseActivity;
    /**
     * Set in onAttach. The ct, el, mp and video branches start activities and open URLs through
     * this reference.
     */
    private Activity mActivity;
    /**
     * Last location fix, read from HomeActivity in filterListBasedOnCurrentLocation. It keeps its
     * earlier value when the host is another activity, and the cancel button of the
     * location-settings alert sets it back to null.
     */
    private Location currentLocation;
    /**
     * Snapshot of the cities held by the picker's adapter, taken when the current-location header
     * row is tapped.
     */
    private ArrayList<CitySections> arrayCityList;
    /**
     * Coordinates kept as strings and refreshed from the host's location before each feed or CTA
     * request. When no location is known they keep their previous values, which are null at first,
     * and are sent as they are.
     */
    String latitude = null;
    String longitude = null;
    /**
     * Result of the city request made in showLocationDialog. The item click, showRetailTypeDialog
     * and filterListOfCities read it later to decide whether a retailer-type step is needed and to
     * get that step's entries.
     */
    private Response cityResponse;
    /**
     * City picker dialog, kept in a field so that filterListOfCities can dismiss it after a city
     * is chosen through the header row.
     */
    private Dialog cordovaDialog;
    private ArrayList<String> listProductIdsOfCarousal;
    /**
     * Product ids of paid card buttons that are not yet in the purchase map, as built by
     * getProductIdFromCTAButtonList. onSkuDetails copies them into arrayListProductIdNotHavingSku
     * when billing returns no SKUs.
     */
    private ArrayList<String> listProductIdsOfCTA;
    /**
     * Ids whose SKU lookup came back empty. fetchSkuDetailAgain asks billing again for exactly
     * these ids when an unlock type 6 card has no SKU attached.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    /**
     * Marks the next onSkuDetails call as the answer to fetchSkuDetailAgain rather than to the CTA
     * lookup. That answer is only checked for emptiness and does not rebuild the list. The
     * callback clears the flag.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * Identifies this fragment to the shared BillingManager. The listener is added and removed
     * under it, and every SKU, purchase and purchase-list request is tagged with it. The value is
     * taken from hashCode when the object is constructed.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * Request code used when checkGuestUserWithWarning starts the guest sign-in screen for a
     * result.
     */
    private static final int REQUEST_CODE_LOGIN = 36;

    /**
     * Read by updateCTAData and updateCarousalAndCTAForPurchasedProduct to mark purchased cards.
     * Both methods do nothing while it is null.
     */
    private ResponseList<CTAButtonBean> listCTAButton;
    /**
     * CTA list waiting for SKU details. It is set just before fetchSkuDetail and read in
     * onSkuDetails, which attaches the SKUs, flags purchases and then renders this list.
     */
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    /**
     * Avatar shape from the client configuration, captured when the topics load and passed to the
     * RecyclerView adapter.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;

    /**
     * Rows shown in the menu: a title row and the topics, then a shortcuts title row and the
     * buttons. The topic callback creates the list and updateListwithCTAButtonData appends to it,
     * so that callback must have run before rendering.
     */
    private ArrayList<MenuListObjectInterface> menuItemList;
    /**
     * Scratch list used only inside swapMenuList and cleared before that method returns;
     * menuItemListShortcut on the next line works the same way.
     */
    private ArrayList<MenuListObjectInterface> menuItemListTopics;
    private ArrayList<MenuListObjectInterface> menuItemListShortcut;
    /**
     * Index of the latest title row seen while swapMenuList walks the list. A value of 0 means the
     * rows still belong to the first section.
     */
    private int menuItemListPosition;
    private boolean swapMenuItems = false;

    /**
     * Subscription info fetched by requestSubscription. The packages branch reads its change-plan
     * URL, and requestSubscription chooses between the plan screen and the subscription page by
     * whether it is null.
     */
    private SubscriptionResponse subscriptionResponse;
    /**
     * Set when AppUtils.showSubscription reports that it opened a page. onStart then refreshes the
     * user once and clears the flag.
     */
    private boolean isOpenUrl;
    /**
     * Set in onActivityCreated. updateListwithCTAButtonData installs a new adapter on it each time
     * it runs.
     */
    private RecyclerView recyclerView;

    /**
     * Registers this fragment with the activity's BillingManager under its token and binds
     * billing, then listens for purchase and unlock broadcasts. RECEIVER_NOT_EXPORTED means other
     * apps cannot send to this receiver. onDestroy undoes all three steps, so these calls must
     * stay paired with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to extend BaseActivity. Every later billing call and guest
        // check uses this reference.
        mBaseActivity = (BaseActivity) getBaseActivity();
        mBaseActivity.getBillingManager().addListener(billingManagerRequestToken, this);
        mBaseActivity.getBillingManager().bind();
        // Three actions are registered, but contentChangedReceiver acts only on
        // user_product_purchase_success.
        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("user_product_purchase_success");
        ContextCompat.registerReceiver(getBaseActivity(), contentChangedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inflates the layout and shows the configured home background image. When the image URL is
     * blank it uses a background colour instead. Any exception while reading the configuration,
     * for example a missing home-screen object, also falls back to the colour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fetured_feedlist, container, false);
        try {
            String tfhmBgImage = AppSession.getInstance().getObvoMexClient().getHome_screen().getHm_bg_image();
            ImageView imageView = (ImageView) view.findViewById(R.id.bg_image);
            if (!StringUtils.isBlank(tfhmBgImage)) {
                ImageHelper.displayDefaultImage(tfhmBgImage, imageView);
            } else {
                setColorOnBackground(view);
            }
        } catch (Exception e) {
            setColorOnBackground(view);
        }
        return view;
    }

    /*
     * Set Background Color on view
     * */
    private void setColorOnBackground(View view) {
        // Uses the configured colour string when one is set; Color.parseColor expects forms such
        // as #RRGGBB or #AARRGGBB. Otherwise it uses the secondary colour stored in SharedPref,
        // which defaults to #00426D.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getTfhm_color()))
            view.setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getTfhm_color()));
        else
            view.setBackgroundColor(SharedPref.getInstance(getContext()).getColor("talkchain_color_secondary", "#00426D"));
    }

    /**
     * Clears the title and colours the action bar from the stored main theme, using the default
     * theme colouring when the header colour is blank. It then starts loading. If no purchase map
     * is cached yet, it asks billing for purchases first, and onGetPurchases then requests the CTA
     * list. Otherwise it requests the feed topics directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getBaseActivity()).getMainThemeInfoObject();
        if (mainThemeInfoObject != null) {
            if (StringUtils.isBlank(mainThemeInfoObject.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mainThemeInfoObject.getHeader_theme_color());
            }
        }
        View view = getView();
        // getView is null when onCreateView produced no view; nothing is loaded in that case.
        if (view != null) {
            recyclerView = setUpRecyclerView();
            if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
                requestFetchPurchases();
            } else {
                requestFeaturedFeeds();
            }
        }
    }


    /**
     * Resets the action bar each time the screen comes back. If the flag shows that an alternate
     * browser was closed, the flag is cleared at once so the refresh happens only once. A
     * background thread then fetches the alternate subscription info and copies its VIP flag onto
     * the session user; any failure is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        ActionBarUtils.setCustomHeaderTitle(getBaseActivity(), 0, false);
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // getAlternateSubscriptionInfo returns its Response directly, which is why
                        // this runs on a worker thread instead of the main thread.
                        Response response = RestContext.getAlternateSubscriptionInfo();
                        if (response.isSuccess()) {
                            // The cast assumes a successful response is an
                            // AlternateSubscritionObject. Any exception here lands in the catch
                            // below and is only logged.
                            AlternateSubscritionObject altSubObjectResponse = (AlternateSubscritionObject) response;
                            if (altSubObjectResponse != null) {
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(altSubObjectResponse.is_obvomex_vip());
                            }

                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Undoes onCreate: unregisters the receiver, removes the billing listener for this token and
     * unbinds billing. All three share one try, so if unregistering throws, the two billing steps
     * are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBillingManager().removeListener(billingManagerRequestToken);
            mBaseActivity.getBillingManager().unbind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Feature Feed Request
    * */
    private void requestFeaturedFeeds() {
        // Shows the wait dialog; updateListwithCTAButtonData is the step that dismisses it. The
        // location is read from the host cast to FeaturedFeedListActivity, so this fragment must
        // be hosted there.
        showProgressDialog(R.string.dialog_msg_wait);
        Location currentLocationObject = ((FeaturedFeedListActivity) getActivity()).getCurrentLocationObject();
        if (currentLocationObject != null) {
            latitude = "" + currentLocationObject.getLatitude();
            longitude = "" + currentLocationObject.getLongitude();
        }
        // Working out the age and gender and sending the request happen on a new thread; the
        // result arrives in the listener below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both stay null for guests, and when the user has no birth date or no gender, and
                // are then sent as null.
                String range = null;
                String gender = null;
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        // The birth date is normalised by DateUtils.formatBirthDate and parsed
                        // with Joda-Time as MM/dd/yyyy. Subtracting the birth year from now and
                        // reading the year gives the age in calendar years. For example, birth
                        // year Y and current year Y+30 give the string "30".
                        DateTime birthDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                        range = "" + DateTime.now().minusYears(birthDateTime.year().get()).getYear();
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        // Gender is sent in lower case.
                        gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }
                RestContext.getFeaturedFeedListAsync(latitude, longitude, range, gender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        // On failure the response error is shown and no menu is built.
                        if (response.isSuccess()) {
                            FeaturedFeedsMain listFeatureFeed = (FeaturedFeedsMain) response;
                            feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
                            menuItemList = new ArrayList<>();
                            // Works on a copy of the server list, so inserting the main feed at
                            // index 0 leaves the response's own list unchanged. The copy is
                            // shallow, so the flag changes below do change the shared feed
                            // objects.
                            ArrayList<FeaturedFeeds> list_featured_feeds = (ArrayList<FeaturedFeeds>) new ArrayList<FeaturedFeeds>(listFeatureFeed.getFeatured_feeds()).clone();
                            if (list_featured_feeds.size() > 0) {
                                // Id -1 marks the main feed. When the server already puts it
                                // first, it is always flagged to show in the menu.
                                if (list_featured_feeds.get(0).get_id() == -1) {
                                    list_featured_feeds.get(0).setShow_in_ham_menu(true);
                                }
                                // Number of topics that FeaturedFeedsMain reports as belonging in
                                // the menu; the counting itself is done by that class.
                                int fetureFeedListSize = listFeatureFeed.getHamburgerMenuFeedTopicListSize(list_featured_feeds);

                                // When there are menu topics but no main feed at the head, one is
                                // inserted at the head. It is the response's main_feed, or else a
                                // new feed named from the client name plus the all-news label. It
                                // gets id -1 and is shown in the menu. For example, topics [12,
                                // 15] become [-1, 12, 15].
                                if (fetureFeedListSize > 0 && list_featured_feeds.get(0).get_id() != -1) {
                                    FeaturedFeeds mainFeed = listFeatureFeed.getMain_feed();
                                    if (mainFeed == null) {
                                        mainFeed = new FeaturedFeeds();
                                        mainFeed.setName(getString(R.string.client_name) + " " + getString(R.string.all_news_txt));
                                    }
                                    mainFeed.setShow_in_ham_menu(true);
                                    mainFeed.set_id(-1);
                                    list_featured_feeds.add(0, mainFeed);
                                }


                                // The topic section appears when the count is at least 1 with the
                                // main feed hidden, or at least 2 otherwise. For example, a count
                                // of 1 with hide_main_feed false builds no topic section, and
                                // menuItemList stays empty until shortcuts are added.
                                if (listFeatureFeed.isHide_main_feed() ? fetureFeedListSize > 0 : fetureFeedListSize > 1) {
                                    if (!listFeatureFeed.isHide_main_feed()) {
                                        list_featured_feeds.get(0).setShow_in_ham_menu(true);
                                    }
                                    // Section title: the configured browse-by-topic text when
                                    // present, otherwise the featured-feed string.
                                    if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic())) {
                                        menuItemList.add(new MenuTitleObject(AppSession.getInstance().getObvoMexClient().getBrowse_by_topic()));
                                    } else {
                                        menuItemList.add(new MenuTitleObject(getString(R.string.ac_featured_feed)));
                                    }
                                    // Adds each topic that AppUtils.isAvailableToUser accepts and
                                    // that is flagged for the menu, keeping server order with the
                                    // main feed first.
                                    for (FeaturedFeeds featuredFeeds : list_featured_feeds) {
                                        if (AppUtils.isAvailableToUser(featuredFeeds) && featuredFeeds.isShow_in_ham_menu()) {
                                            // With skip-login enabled, topics that carry any
                                            // access rule or a non-zero unlock type are left out
                                            // of the menu.
                                            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION && (featuredFeeds.getAccess() != null || featuredFeeds.getUnlockType() != 0)) {
                                                continue;
                                            }
                                            menuItemList.add(featuredFeeds);
                                        }
                                    }
                                }
                            }
                            // CTA buttons are taken first from the copy saved in SharedPref by an
                            // earlier CTA request. The network is asked only when nothing is saved
                            // or the saved list is empty.
                            ResponseList<CTAButtonBean> listCTAButtonData = SharedPref.getInstance(getActivity()).getCTAButtonListObject();
                            if (listCTAButtonData != null && listCTAButtonData.size() > 0) {
                                // Paid card buttons that are not yet bought need SKU details, so
                                // the list is parked in pendingCTAButtonBeans and onSkuDetails
                                // renders it later.
                                listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButtonData);
                                if (listProductIdsOfCTA.size() > 0) {
                                    pendingCTAButtonBeans = listCTAButtonData;
                                    fetchSkuDetail(listProductIdsOfCTA);
                                } else {
                                    // When no unbought product is found, purchase flags are set
                                    // from the cached purchase map and the list is rendered at
                                    // once.
                                    addPurchasedProductsInCTAButtonResponse(listCTAButtonData);
                                    updateListwithCTAButtonData(listCTAButtonData);
                                }
                            } else {
                                // IS_ZBB_HOME_ENABLED selects the row-based CTA endpoint instead
                                // of the flat button endpoint.
                                if (Constants.IS_ZBB_HOME_ENABLED) {
                                    requestCTARowList();
                                } else {
                                    requestCTAButtonList();
                                }

                            }

                        } else {
                            showResponseError(response);
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Appends generated packages and itineraries buttons to the shortcut list. Each one is added
     * only when the client configuration has that object, it is enabled for the menu, and its
     * matching published field equals Published, ignoring case. Its link is the community base URL
     * plus the object's path, or an empty string when no base URL is set. onShrtcutMenuClicked
     * handles these buttons by their button type.
     */
    private void addPackageAndItineraryToList(ResponseList<CTAButtonBean> listCTAButtonData) {
        if (AppSession.getInstance().getObvoMexClient() != null) {
            Itineraries itineraries = AppSession.getInstance().getObvoMexClient().getItineraries();
            Packages packages = AppSession.getInstance().getObvoMexClient().getPackages();
            boolean isEnabledOnAppHambergerMenu = false;
            String itinerariesPublished = AppSession.getInstance().getObvoMexClient().getItinerariesPublished();
            String subscriptionPublished = AppSession.getInstance().getObvoMexClient().getSubscriptionPublished();
            // The itineraries flag is worked out here and the subscription flag inside the try. A
            // null value or any other status counts as not published.
            if (itinerariesPublished != null && itinerariesPublished.equalsIgnoreCase("Published")) {
                isEnabledOnAppHambergerMenu = true;
            }
            // An exception while building the buttons is printed and stops further additions;
            // buttons already appended stay in the list.
            try {
                boolean isSubscriptionPublished = subscriptionPublished != null && subscriptionPublished.equalsIgnoreCase("Published");
                if (packages != null && packages.isEnableOnAppHamburgerMenu() && isSubscriptionPublished) {
                    String externalLinkUrl = "";
                    if (!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url())) {
                        externalLinkUrl = AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + packages.getUrlPath();
                    }
                    CTAButtonBean ctaButtonBean = new CTAButtonBean();
                    ctaButtonBean.setTitle(packages.getLabelText());
                    ctaButtonBean.setButton_type("packages");
                    ctaButtonBean.withExternal_link_url(externalLinkUrl);
                    listCTAButtonData.add(ctaButtonBean);
                }
                if (itineraries != null && itineraries.isEnableOnAppHamburgerMenu() && isEnabledOnAppHambergerMenu) {
                    CTAButtonBean ctaButtonBean = new CTAButtonBean();
                    ctaButtonBean.setTitle(itineraries.getLabelText());
                    ctaButtonBean.setButton_type("itineraries");
                    ctaButtonBean.withExternal_link_url(!StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCommunity_base_url()) ? AppDelegate.getInstance().getObvomexClient().getCommunity_base_url() + itineraries.getUrlPath() : "");
                    listCTAButtonData.add(ctaButtonBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets up the list inside the fragment's view with the default animator, a vertical layout and
     * divider lines. getView must not be null, and onActivityCreated checks this before calling.
     */
    private RecyclerView setUpRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        return recyclerView;
    }

    /**
     * Picks amount entries at random with replacement, so duplicates can appear; for example,
     * amount 3 from [a, b] could return [b, b, a]. Amount 0 returns an empty list. An empty array
     * with a positive amount makes nextInt throw IllegalArgumentException.
     */
    private List<String> getRandomSublist(String[] array, int amount) {
        ArrayList<String> list = new ArrayList<String>(amount);
        Random random = new Random();
        while (list.size() < amount) {
            list.add(array[random.nextInt(array.length)]);
        }
        return list;
    }

    /**
     * Runs after a subscription page was opened through AppUtils.showSubscription. It refreshes
     * the user once and clears isOpenUrl, so later starts skip the refresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        if ((isOpenUrl)) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Keeps the host as mActivity for the activity launches made by the CTA branches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adapter callback for every row tap. A feed topic goes to the app navigator and a CTA button
     * to onShrtcutMenuClicked; any other object, such as a title row, does nothing.
     */
    @Override
    public void onClick(View view, Object obj, int position) {
        if (obj instanceof FeaturedFeeds) {
            // 118: open the clicked feed topic
            getAppNavigator().onShowAppAction(118, obj);
        }
        else if(obj instanceof CTAButtonBean) {
            onShrtcutMenuClicked((CTAButtonBean) obj);
        }
    }

    /**
     * Returns true when the action may go on: always when skip-login is enabled, and for a
     * signed-in user. For a guest it opens TransparentActivity in guest sign-in mode for a result
     * with REQUEST_CODE_LOGIN and returns false. CLEAR_TOP with SINGLE_TOP reuses an instance
     * already on top instead of stacking another one. The branches below call mBaseActivity's
     * method of the same name instead of this one.
     */
    public boolean checkGuestUserWithWarning() {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        } else if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Dispatches a CTA button by its button_type, compared ignoring case. The first matching
     * branch wins and an unknown type does nothing. The rl, ek, ct, el and mp branches send a
     * guest to sign-in when the button is restricted by age or gender. Branches that hand off to
     * another screen call removeScreen, which finishes the host activity so this menu leaves the
     * back stack.
     */
    private void onShrtcutMenuClicked(CTAButtonBean badgeButtonObj) {
        Filters.GenderFireWallFilter genderFireWallFilter = (new Filters()).new GenderFireWallFilter();
        // A button blocked by the gender firewall only shows a warning, before any type is
        // checked.
        if (genderFireWallFilter.isCardRestrictedByGenderFirewall(badgeButtonObj)) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }
        // rl opens the city picker.
        if (badgeButtonObj.getButton_type().equalsIgnoreCase("rl")) {
            if (AppSession.getInstance().getMainUser().isGuest() && badgeButtonObj.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                showLocationDialog();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ek")) {
            if (AppSession.getInstance().getMainUser().isGuest() && badgeButtonObj.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                showEmojiKeyBoardPopup();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ct")) {
            if (AppSession.getInstance().getMainUser().isGuest() && badgeButtonObj.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // ct opens FeedActivity on the button's content type only when the tab bar is
                // enabled. With the tab bar off, the click does nothing and the host stays.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String requestType = badgeButtonObj.getContent_type();
                    Intent intent = new Intent(mActivity, FeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(requestType));
                    intent.putExtra("extra_from_class", HomeActivity.class.getName());
                    mActivity.startActivity(intent);
                    removeScreen();
                }
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("el")) {
            if (AppSession.getInstance().getMainUser().isGuest() && badgeButtonObj.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // el sends mailto: links to a mail client. Other links open through
                // AppUtils.openUrl with an in-app flag that is the inverse of
                // use_external_browser, plus an optional custom header key and value in the
                // bundle. The host is finished in both cases.
                if (!StringUtils.isBlank(badgeButtonObj.getExternal_link_url()) && badgeButtonObj.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, badgeButtonObj.getExternal_link_url());
                } else {
                    Bundle bundle = null;
                    if (badgeButtonObj.isCustom_header()) {
                        bundle = new Bundle();
                        bundle.putString("header_key", badgeButtonObj.getCustom_header_setting().getHeader_key());
                        bundle.putString("header_value", badgeButtonObj.getCustom_header_setting().getHeader_value());
                    }
                    AppUtils.openUrl(mActivity, badgeButtonObj.getExternal_link_url(), !badgeButtonObj.isUse_external_browser(), true, bundle);
                }
                removeScreen();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("mp")) {
            if (AppSession.getInstance().getMainUser().isGuest() && badgeButtonObj.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
            } else {
                // mp shows the button's markdown content through AppUtils.openUrl, passing the
                // page title, background and text colours, and CSS type 0 in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", badgeButtonObj.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", badgeButtonObj.getIc_background_color());
                bundle.putString("extra_font_color", badgeButtonObj.getIc_text_color());
                AppUtils.openUrl(mActivity, badgeButtonObj.getMarkdown_content(), true, false, bundle);
                removeScreen();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("card")) {
            // card opens the embedded card through onCardClicked, which runs its own access checks
            // and decides whether to finish the host.
            onCardClicked(badgeButtonObj.getCard());
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ar")) {
            // ar launches the AR camera with the constant campaign name and endpoint, then
            // finishes the host.
            ArProxy.launchArCamreaScreen(getActivity(), Constants.CAMPAIGN_NAME, Constants.AR_END_POINT);
            removeScreen();
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("la")) {
            // la opens the screen chosen by aap_screen when IS_AAP_ENABLED is set; otherwise it
            // shows a warning.
            if (Constants.IS_AAP_ENABLED)
                launchAAPTopic(badgeButtonObj.getAap_screen());
            else
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ft") && badgeButtonObj.getFeatured_feed() != null) {
            launchFeedTopic(badgeButtonObj.getFeatured_feed().get_id(), badgeButtonObj.getFeatured_feed().getName());
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ge")) {
            // ge needs both IS_AAP_ENABLED and the client's genre switch; otherwise it shows the
            // same warning as la.
            if (Constants.IS_AAP_ENABLED && AppSession.getInstance().getObvoMexClient().isGenre_enable())
                launchAAPGener();
            else
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("sl")) {
            // sl, ml, me, se and ep follow one pattern. A feed_item_id of 0 opens the shows list
            // (mode 1 for sl, se and ep, mode 2 for ml and me). Otherwise the attached card is
            // opened as a movie or series item, and a missing card is only logged. Exceptions are
            // printed.
            try {
                if (badgeButtonObj.getFeed_item_id() == 0) {
                    ShowsListActivity.start(getActivity(), 1);
                } else if (badgeButtonObj.getCard() != null) {
                    openRelevantScreenForMoviesAndSeries(badgeButtonObj.getCard(), this);
                } else {
                    Log.e("Card not prasent", "card not " + badgeButtonObj.getCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ml")) {
            try {
                if (badgeButtonObj.getFeed_item_id() == 0) {
                    ShowsListActivity.start(getActivity(), 2);
                } else if (badgeButtonObj.getCard() != null) {
                    openRelevantScreenForMoviesAndSeries(badgeButtonObj.getCard(), this);
                } else {
                    Log.e("Card not prasent", "card not " + badgeButtonObj.getCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("me")) {
            try {
                if (badgeButtonObj.getFeed_item_id() == 0) {
                    ShowsListActivity.start(getActivity(), 2);
                } else if (badgeButtonObj.getCard() != null) {
                    openRelevantScreenForMoviesAndSeries(badgeButtonObj.getCard(), this);
                } else {
                    Log.e("Card not prasent", "card not " + badgeButtonObj.getCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("se")) {
            try {
                if (badgeButtonObj.getFeed_item_id() == 0) {
                    ShowsListActivity.start(getActivity(), 1);
                } else if (badgeButtonObj.getCard() != null) {
                    openRelevantScreenForMoviesAndSeries(badgeButtonObj.getCard(), this);
                } else {
                    Log.e("Card not prasent", "card not " + badgeButtonObj.getCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("ep")) {
            try {
                if (badgeButtonObj.getFeed_item_id() == 0) {
                    ShowsListActivity.start(getActivity(), 1);
                } else if (badgeButtonObj.getCard() != null) {
                    openRelevantScreenForMoviesAndSeries(badgeButtonObj.getCard(), this);
                } else {
                    Log.e("Card not prasent", "card not " + badgeButtonObj.getCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("subs")) {
            // subs opens the subscription page and remembers whether it did, so onStart can
            // refresh the user.
            isOpenUrl = AppUtils.showSubscription(getBaseActivity());
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("itineraries")) {
            AppUtils.openUrl(getActivity(), badgeButtonObj.getExternal_link_url(), true, true, null);
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("packages")) {
            // packages: when the new subscription flow is on but not enabled for Android, it opens
            // the change-plan URL with ?type=app appended. This happens only if an earlier
            // requestSubscription stored a response with that URL; otherwise the click does
            // nothing. In every other case it runs requestSubscription.
            if (AppUtils.isNewSubscriptionEnable() && !AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android()) {
                if (subscriptionResponse != null && !StringUtils.isBlank(subscriptionResponse.getChange_my_plan_url()))
                    AppUtils.openUrl(getActivity(), subscriptionResponse.getChange_my_plan_url() + "?type=app", subscriptionResponse.getChange_my_plan_url_embedded(), true, null);
            } else {
                requestSubscription(badgeButtonObj);
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase("sml")) {
            // sml starts location sharing with the button's title and location accuracy.
            ShareLocationActivity.start(getActivity(), badgeButtonObj.getTitle(), badgeButtonObj.getLocationAccuracy());
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase(Constants.CtaType.USER_SEARCH.getCtaType())) {
            try {
                // Search opens only after the sign-in check passes; any exception is printed.
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    AppUtils.openSearchActivity(mBaseActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase(Constants.CtaType.FORUM_CTA.getCtaType())) {
            // The forum opens only when AppUtils.checkIfEntireForumIsLocked returns true.
            if (AppUtils.checkIfEntireForumIsLocked(getActivity(), mBaseActivity)) {
                AppUtils.openForumScreen(mBaseActivity);
            }
        } else if (badgeButtonObj.getButton_type().equalsIgnoreCase(Constants.CtaType.ALL_FEED_CTA.getCtaType())) {
            AppUtils.openFeedScreen(mBaseActivity);
        }
    }

    /**
     * When the new subscription flow is off, this just opens the button's external link. When it
     * is on, guests are sent to sign-in and non-VIP users get the package list screen. A VIP user,
     * or a missing session user, has the subscription fetched on a worker thread. The result then
     * opens the plan screen, or the subscription page when nothing is available.
     */
    public void requestSubscription(CTAButtonBean badgeButtonObj) {
        if (AppUtils.isNewSubscriptionEnable()) {
            if (!mBaseActivity.checkGuestUserWithWarning())
                return;
            MainUser mainUser = AppSession.getInstance().getMainUser();
            if (mainUser != null && !mainUser.isObvoMexVip()) {
                Intent packageIntent = new Intent(getActivity(), SubscriptionPackagesActivity.class);
                getActivity().startActivity(packageIntent);
            } else {
                mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The subscription is fetched only when an OAuth access token exists. A
                        // failed or missing fetch leaves subscriptionResponse as it was, which may
                        // still hold an earlier result.
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        AppDelegate.getInstance();
                        if (accessToken != null) {
                            Response subscriptionInfo = RestContext.getSubscription();
                            if (subscriptionInfo != null && subscriptionInfo.isSuccess()) {
                                subscriptionResponse = (SubscriptionResponse) subscriptionInfo;
                            }
                        }
                        // UI work moves back to the main thread after the request, which returns
                        // its result directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBaseActivity.dismissProgressDialog();
                                if (subscriptionResponse == null) {
                                    isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                                } else {
                                    // When openPackagePlanActivity returns true, a warning that
                                    // lists the support emails is shown.
                                    boolean isiosDialog = AppUtils.openPackagePlanActivity(getActivity(), subscriptionResponse);
                                    if (isiosDialog) {
                                        showWarningDialog(getString(R.string.warning_package_purchased_from_iOS, AppUtils.getDisplaySupporterEmails()));
                                    }
                                }

                            }
                        });
                    }
                }).start();
            }
        } else {
            AppUtils.openUrl(getActivity(), badgeButtonObj.getExternal_link_url(), true, true, null);
        }
    }

    /**
     * Opens the album activity with arguments 0 and true.
     */
    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getActivity(), 0, true);
    }

    /**
     * Looks the id up in the session's feed list instead of using the button's copy. An id that is
     * not in that list shows the error_disable_from_cms warning and opens nothing.
     */
    private void launchFeedTopic(int feedTopicId, String feedTopicName) {
        FeaturedFeeds featureFeed = AppSession.getInstance().getFeaturedFeedByID(feedTopicId);
        if (featureFeed == null) {
            showWarning(R.string.error_disable_from_cms);
        } else
            getAppNavigator().onShowAppAction(118, featureFeed);

    }

    /**
     * Maps aap_screen to a screen: 0 and 2 open the album activity with that mode, 1 opens
     * playlists, 3 opens the player with downloads, and 4 opens the album activity with mode 1.
     * Any other value opens the player. Cases 0 to 3 finish the host afterwards; case 4 and the
     * default keep it.
     */
    private void launchAAPTopic(int audioScreenType) {
        switch (audioScreenType) {
            case 0:
                AppUtils.openAlbumActivity(getActivity(), 0);
                removeScreen();
                break;
            case 1:
                AppUtils.openPlaylistActivity(getActivity(), 1);
                removeScreen();
                break;
            case 2:
                AppUtils.openAlbumActivity(getActivity(), 2);
                removeScreen();
                break;
            case 3:
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(getActivity(), false);
                removeScreen();
                break;
            case 4:
                AppUtils.openAlbumActivity(getActivity(), 1);
                break;
            default:
                ApplicationPager.openAdvancedAudioPlayer(getActivity());

                break;
        }
    }

    // Remove Screen From History
    private void removeScreen() {
        // Closes the host activity. The step is skipped when the fragment is detached and
        // getActivity returns null.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Opens an embedded card by its type, compared in lower case, after userHasAccess has passed.
     * When access is refused the method stops, since userHasAccess has already shown the needed
     * prompt. Links open through openLink, internal content opens in a web view, and other cards
     * go to the feed screens. Comic, article, product and audio track links may earn coins first.
     * Afterwards the host is finished unless a branch returned early or the last branch reports
     * that the feed screen was refused.
     */
    private void onCardClicked(NewsFeedItem newsFeed) {

        if (!userHasAccess(newsFeed)) {
            return;
        }

        // The screen stays only when the feed activity of the last branch was not opened
        boolean keepScreen = false;
        if (newsFeed.getType().toLowerCase().equals("video")) {
            playVideo(newsFeed);
        } else if (newsFeed.getType().toLowerCase().equals("article")) {
            openArticle(newsFeed);
        } else if (newsFeed.getType().toLowerCase().equals("comic")) {
            // comic: a link wins over internal content, and both earn the read-article reward when
            // rewards are configured. With neither, the feed screen opens.
            if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeed.getType(), "");
                openLink(mBaseActivity, newsFeed.getContent().getUrl());
            } else if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeed.getType(), "");
                ApplicationPager.openWebView(mBaseActivity, newsFeed.getContent().getInternalContent(), "comic", newsFeed.getContent().getIc_title());

            } else {
                openFeedActivity(newsFeed);
            }
        } else if (newsFeed.getType().toLowerCase().equals("socialitem")) {
            // socialitem follows the same link, internal content, feed screen order but earns no
            // coins here.
            if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getUrl())) {
                openLink(mBaseActivity, newsFeed.getContent().getUrl());
            } else if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, newsFeed.getContent().getInternalContent(), "socialitem", newsFeed.getContent().getIc_title());

            } else {
                openFeedActivity(newsFeed);
            }
        } else if (newsFeed.getType().toLowerCase().equals("product")) {
            // product uses the click-merch reward, which rewardCoins limits to two per day.
            if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), newsFeed.getType(), "");

                openLink(mBaseActivity, newsFeed.getContent().getUrl());
            } else if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), newsFeed.getType(), "");
                ApplicationPager.openWebView(mBaseActivity, newsFeed.getContent().getInternalContent(), "product", newsFeed.getContent().getIc_title());

            } else {
                openFeedActivity(newsFeed);
            }

        } else if (newsFeed.getType().toLowerCase().equals("audiotrack")) {
            // audiotrack: a Google Play link wins and earns the listen reward. Otherwise, with
            // IS_AAP_ENABLED, albums and playlists open in the host's player and single tracks
            // open in the player with the card bundle. Without that switch the feed screen opens.
            String gPlayUrl = newsFeed.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(gPlayUrl)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), newsFeed.getType(), "");
                openLink(mBaseActivity, gPlayUrl);
            } else if (Constants.IS_AAP_ENABLED) {
                if (newsFeed.isAudioAlbum()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForAlbum(newsFeed, getActivity());
                } else if (newsFeed.isAudioPlaylist()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(newsFeed, getActivity());
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), newsFeed.toBundle());
                }
            } else {
                openFeedActivity(newsFeed);
            }
        } else if (newsFeed.getType().toLowerCase().equals("photo") && newsFeed.getContent().getChild_card_type() != 1) {
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeed.getType());
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(newsFeed.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else {
                if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getUrl())) {
                    openLink(mBaseActivity, newsFeed.getContent().getUrl());
                }
            }
        } else if (newsFeed.getType().toLowerCase().equals("clientchallenge")) {

            // clientchallenge needs a signed-in user. When the guest prompt is shown, the method
            // returns without finishing the host.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;
            }

            // Child type 1 opens the referral details with the card as JSON, then returns before
            // removeScreen, so the menu stays.
            if (newsFeed.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(newsFeed));
                startActivity(intent);
                return;
            } else {
                AppSession.getInstance().getFeedsFilterByCardType(newsFeed.getType());
                // A challenge the user has already unlocked and that has no instant reward shows
                // the completion message, or the card's alert description when one is set, and
                // returns. Otherwise the challenge details open and the host is finished.
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(newsFeed.getId())) && newsFeed.getContent().getInstantReward() == null) {
                    String challengeCompleteMsg = getString(R.string.message_challenge_already_completed);
                    if (newsFeed.getContent().getAlert_description() != null && newsFeed.getContent().getAlert_description().length() > 0) {
                        challengeCompleteMsg = newsFeed.getContent().getAlert_description();
                    }
                    if (newsFeed.getContent().getAlert_button_title() != null && newsFeed.getContent().getAlert_button_title().length() > 0) {
                        newsFeed.getContent().getAlert_button_title();
                    }
                    mBaseActivity.showWarningDialog(challengeCompleteMsg);
                    return;
                }
                Intent intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(newsFeed));
                startActivity(intent);
            }

        } else {
            // Only this branch can keep the screen, because openFeedActivity returns false when
            // the topic's access check blocks the launch.
            keepScreen = !openFeedActivity(newsFeed);
        }
        if (!keepScreen) {
            removeScreen();
        }
    }

    /**
     * Opens a card link through AppUtils.openUrl with both flags false and no extra bundle.
     */
    private void openLink(BaseActivity activity, String link) {
        AppUtils.openUrl(activity, link, false, false, null);
    }

    /**
     * Opens the feed screen for a card, only when the tab bar is enabled. Cards that belong in
     * their topic screen open FeaturedFeedActivity with the topic's id, name and logo settings,
     * after the topic's own access check. Other cards open FeedActivity on the card's type. It
     * returns false only when that topic check blocks. It returns true even when nothing opened,
     * for example with the tab bar off or the topic missing from the session.
     */
    private boolean openFeedActivity(NewsFeedItem newsFeed) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(newsFeed)) {
                FeaturedFeeds featureFeed = AppSession.getInstance().getFeaturedFeedByID(newsFeed.getThemeInfo().getId());
                if (featureFeed != null) {
                    if (!userHasAccess(featureFeed)) {
                        return false;
                    }
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(newsFeed.getType()));
                    intent.putExtra("CARD_DATA", newsFeed.toBundle());
                    intent.putExtra("selected_featured_feed_id", newsFeed.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", newsFeed.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featureFeed.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featureFeed.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    // REORDER_TO_FRONT brings a running FeaturedFeedActivity forward instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(newsFeed.getType()));
                intent.putExtra("CARD_DATA", newsFeed.toBundle());
                startActivity(intent);
            }
        }
        return true;

    }

    /**
     * Returns true only for a card with no unlock type handled below. Every handled type shows its
     * prompt and returns false, even after a guest passes the check. Guests on cards restricted by
     * age or gender get the sign-in check result instead. The pending card stored in SharedPref is
     * cleared first and saved again only for types 4 and 7.
     */
    private boolean userHasAccess(NewsFeedItem newsFeed) {
        if (AppSession.getInstance().getMainUser().isGuest() && newsFeed.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        int unlockType = newsFeed.getUnlockType();

        // Unlock types 4, 7 and 2 show the VIP pop-up, 1 asks for coins, 3 for status, 6 for an in-app purchase
        if (unlockType == 4 || unlockType == 7) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                // The VIP pop-up variant depends on whether the card is locked for trial users and
                // whether the user is already VIP.
                new DialogActivity.Builder(getActivity()).vipPopUpType(newsFeed.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
                SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(newsFeed);
            }
        } else if (unlockType == 2) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity()).vipPopUpType(newsFeed.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
            }
        } else if (unlockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(newsFeed);
            }
        } else if (unlockType == 3) {
            // The coin name is the configured one, or the default label in lower case, and it goes
            // into the status warning.
            String coinName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            if (mBaseActivity.checkGuestUserWithWarning()) {
                Button button = (new AlertDialog.Builder(getActivity()))
                        .setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                        .setNeutralButton(R.string.button_ok, null)
                        .show()
                        .getButton(DialogInterface.BUTTON_NEUTRAL);
                if (button != null) {
                    button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                }
            }
        } else if (unlockType == 6) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                // For type 6 without a SKU, billing is asked again for the ids that earlier lacked
                // SKUs, and onSkuDetails then only reports an empty result. With a SKU the
                // purchase pop-up opens directly.
                if (newsFeed.getSku() == null) {
                    fetchSkuDetailAgain();
                } else {
                    showInAppPurchasePopup(newsFeed.getSku());
                }
            }
        } else {
            return true;
        }
        return false;
    }

    ///For Reward Coin
    private void rewardCoins(double coin, String itemType, String itemSubType) {
        // Awards coins for an interaction, with limits per type. Products and articles earn at
        // most twice per day each. Their counters in SharedPref reset when the stored date differs
        // from today. Videos, including social items with a video subtype, earn only when
        // AppUtils.isTimeIsGreatorThanThreeMinute accepts the gap since the last stored video
        // reward time, which is then updated. For example, a third article on the same day returns
        // without calling the server.
        String currentDate = DateUtils.getTodayDate();
        int interactionType = -1;
        if (itemType.toLowerCase().equals("product") || itemType.toLowerCase().equals("article")) {
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if ((itemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) || (itemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);

            }
            // The counter is raised before the server call, so it counts attempts even if the
            // award request later fails.
            if (itemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (itemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        } else if (itemType.toLowerCase().equals("video") || ((itemType.toLowerCase().equals("socialitem") && itemSubType.equalsIgnoreCase("video")))) {
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                return;
            } else
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
        }
        // Interaction codes sent to CoinManager: product 9, article 7, video 6, audiotrack 8. Any
        // other type, such as comic, is sent as -1.
        if (itemType.toLowerCase().equals("product")) {
            interactionType = 9;
        } else if (itemType.toLowerCase().equals("article")) {
            interactionType = 7;
        } else if (itemType.toLowerCase().equals("video") || ((itemType.toLowerCase().equals("socialitem") && itemSubType.equalsIgnoreCase("video")))) {
            interactionType = 6;
        } else if (itemType.toLowerCase().equals("audiotrack")) {
            interactionType = 8;
        }

        // The callback first checks isAlive. On failure it only shows a server error message.
        CoinManager.incrementUserBalanceAsync(coin, false, interactionType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive()) return;
                if (!result.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    // Unlock Coin Card
    private void unlockCoinCard(NewsFeedItem newsFeed) {
        // Compares the card's coin cost with the user's balance. When the balance is short, a
        // warning opens; its OK button leads to the coin purchase screen when buying coins is
        // allowed, and Cancel is added only in that case. When the balance is enough, a
        // confirmation naming the cost opens and OK calls requestUnlockCard. Button colours are
        // set after show, once the buttons exist.
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final String msg;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // For example, a cost of 50 with a balance of 30 takes this branch, while a cost of 30
        // with a balance of 30 goes to the confirmation.
        if (newsFeed.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (canPurchaseCoins)
                msg = getString(R.string.warning_msg_not_enough_coins, coinName);
            else
                msg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
            AlertDialog.Builder alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(msg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins) {
                alertDialog.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialogBuilder = alertDialog.create();

            dialogBuilder.show();

            Button buttonNeutral = dialogBuilder.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (buttonNeutral != null)
                buttonNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            Button buttonNagative = dialogBuilder.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (buttonNagative != null)
                buttonNagative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            AlertDialog dialogBuilder = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(newsFeed.getAccess().getCoinAccessCost()), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestUnlockCard(newsFeed);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialogBuilder.show();
            Button buttonNeutral = dialogBuilder.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (buttonNeutral != null)
                buttonNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            Button buttonNagative = dialogBuilder.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (buttonNagative != null)
                buttonNagative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    // Request For UnlockCard
    private void requestUnlockCard(final NewsFeedItem newsFeed) {
        // Deducts the cost through CoinManager. On success it records the card id as unlocked on
        // the session user, then sends an UnlockContent request with the user and card ids without
        // waiting for its result. When the fragment is no longer alive, the callback does nothing,
        // which includes not dismissing the progress dialog.
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(newsFeed.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                } else {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(newsFeed.getId()));
                    /*
                    * Request for unlock content by item_id
                    * */
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), newsFeed.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                }
            }
        });
    }

    /**
     * Full-screen dialog with a transparent background that asks the user to enable the emoji
     * keyboard. Its button dismisses the dialog, opens the input-method settings and finishes the
     * host.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog emojiDialog = new Dialog(mBaseActivity);
        emojiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window = emojiDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the window's existing attributes, so only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiDialog.show();
        TextView text = (TextView) emojiDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) emojiDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // The content box height is half the screen width in pixels; for example, 540 on a display
        // 1080 pixels wide.
        params.height = (int) Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        text.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button buttonActivateEmojiKeybpard = (Button) emojiDialog.findViewById(R.id.button_activate_emoji_keyboard);
        AppUtils.changeDrawableSolidColor(getContext(), buttonActivateEmojiKeybpard.getBackground());
        buttonActivateEmojiKeybpard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiDialog.dismiss();
                Intent In = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(In);
                removeScreen();

            }
        });
    }


    /**
     * Signed-in users may earn the watch-video reward first. Then live-commenting videos open the
     * discussion screen. VR videos open VrDetailsActivity with the URL, thumbnail, title, colours,
     * icons and audio card id as extras. All other videos go to AppUtils.playVideo with the wait
     * dialog shown.
     */
    private void playVideo(NewsFeedItem newsFeedItem) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (!mainUser.isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), newsFeedItem.getType(), "");
        }
        String videoUrl = newsFeedItem.getContent().getUrl();
        if (newsFeedItem.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(newsFeedItem, false, null, null);
        } else if (newsFeedItem.getContent().isVREnabled()) {
            AppDelegate appDelegate = AppDelegate.getInstance();
            ObvoMexClient obvoMexClient = appDelegate.getObvomexClient();
            boolean isLiveStreaming = newsFeedItem.getContent().isEnable_live_streaming();
            Intent buildIntent = new Intent(getActivity(), VrDetailsActivity.class);
            buildIntent.putExtra("extra_vr_video_url", Uri.parse(videoUrl).toString());
            buildIntent.putExtra("vr_thumbnail_url", newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
            buildIntent.putExtra("vr_video_file_title", newsFeedItem.getContent().getTitle());
            buildIntent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            buildIntent.putExtra("client_name", getString(R.string.client_name));
            // audio_card_id is the linked audio card, or 0 when there is none.
            if (newsFeedItem.getVr_linking_card() != null && newsFeedItem.getVr_linking_card().getAudio_card() != 0) {
                buildIntent.putExtra("audio_card_id", newsFeedItem.getVr_linking_card().getAudio_card());
            } else {
                buildIntent.putExtra("audio_card_id", 0);
            }
            FeaturedFeeds mainThmeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (mainThmeInfoObject != null) {
                buildIntent.putExtra("primary_color", mainThmeInfoObject.getHeader_theme_color());
            }
            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getLogo_image() != null) {
                buildIntent.putExtra("extra_app_avtar_icon", newsFeedItem.getThemeInfo().getLogo_image());
            }
            // The icon, alert and avatar-shape extras are added only when the delegate has a
            // client configuration.
            if (obvoMexClient != null) {
                buildIntent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                buildIntent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                buildIntent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                buildIntent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                buildIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            buildIntent.putExtra("vr_description", newsFeedItem.getContent().getCaption());
            buildIntent.putExtra("is_live_streaming", isLiveStreaming);
            AppUtils.setExtraIntentInVR(buildIntent, getContext());
            startActivity(buildIntent);
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(newsFeedItem, mActivity, this);
        }
    }

    /**
     * Same order as the comic branch: the link, then internal content in a web view, then the feed
     * screen. Both content paths may earn the read-article reward.
     */
    private void openArticle(NewsFeedItem newsFeed) {
        if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeed.getType(), "");
            openLink(mBaseActivity, newsFeed.getContent().getUrl());
        } else if (newsFeed.getContent() != null && !StringUtils.isBlank(newsFeed.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeed.getType(), "");
            ApplicationPager.openWebView(mBaseActivity, newsFeed.getContent().getInternalContent(), "article", newsFeed.getContent().getIc_title());

        } else {
            openFeedActivity(newsFeed);
        }
    }


    /**
     * Asks billing again for in-app SKUs of the ids that came back empty before, marking the
     * request so onSkuDetails treats it as a retry. The fixed-price flag from the subscription
     * controls is passed through to billing.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }


    /**
     * Full-screen purchase dialog in the primary colour. The text shows the SKU price when a SKU
     * is given. Buy starts a purchase for the SKU id, tagged with the same token the listener is
     * registered under, and both buttons dismiss the dialog. With a null SKU, Buy only dismisses.
     */
    public void showInAppPurchasePopup(final BillingManager.Sku sku) {
        final Dialog inAppPurchaseDialog = new Dialog(mBaseActivity);
        inAppPurchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppPurchaseDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppPurchaseDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppPurchaseDialog.show();
        TextView text = (TextView) inAppPurchaseDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) inAppPurchaseDialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buttonBuyInapp = (Button) inAppPurchaseDialog.findViewById(R.id.button_buy_inapp);
        if (sku != null)
            text.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        buttonBuyInapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sku != null) {
                    mBaseActivity.getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                inAppPurchaseDialog.dismiss();

            }
        });
        Button buttonCancelInapp = (Button) inAppPurchaseDialog.findViewById(R.id.button_cancel_inapp);
        buttonCancelInapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inAppPurchaseDialog.dismiss();

            }
        });

    }


    /**
     * Builds the city picker: a header row for the current location, the list adapter and a
     * progress bar. The list and its label stay hidden until the cities arrive. A worker thread
     * fetches the cities into cityResponse. Success sorts them and inserts a letter row before
     * each new first letter; failure shows the error and closes the dialog. Picking a city opens
     * the city screen directly, or through showRetailTypeDialog when retailer types are enabled.
     */
    public void showLocationDialog() {
        cordovaDialog = new Dialog(mBaseActivity);
        cordovaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaDialog.setContentView(R.layout.dialog_cordova_pop_up);
        Window window = cordovaDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ImageView cordovaCut = (ImageView) cordovaDialog.findViewById(R.id.d_btn_cross);
        cordovaCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cordovaDialog.dismiss();
            }
        });
        // The dialog title is the purchase option name from AppDelegate.
        String title = AppDelegate.getInstance().getPurchaseOptionName();
        TextView dialogTitle = (TextView) cordovaDialog.findViewById(R.id.pop_up_title);
        dialogTitle.setText(title);
        final ListView locationList = (ListView) cordovaDialog.findViewById(R.id.location_list);
        final ProgressBar progressbar = (ProgressBar) cordovaDialog.findViewById(R.id.progressBar);
        final TextView noCities = (TextView) cordovaDialog.findViewById(R.id.no_cities_txt);
        final TextView chooseLocationLable = (TextView) cordovaDialog.findViewById(R.id.choose_location_lable);
        AppUtils.setProgressColor(getContext(), cordovaDialog, R.id.progressBar);
        LayoutInflater inflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.mylocationheaderlayout, locationList, false);
        // The header is list position 0, so each item's position is one more than its adapter
        // index.
        locationList.addHeaderView(headerView);

        final CordovaLocationListAdapter adapter = new CordovaLocationListAdapter(mBaseActivity);
        locationList.setAdapter(adapter);

        locationList.setVisibility(View.GONE);
        chooseLocationLable.setVisibility(View.GONE);

        cordovaDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // cityResponse is written on this worker thread and read later by the click
                // handlers.
                cityResponse = RestContext.requestGetCities();
                if (cityResponse instanceof CityList) {
                    final CityList cityList = (CityList) cityResponse;

                    if (cityList.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                ArrayList<CitySections> listCity = cityList.getList_sections();
                                // Sorted with the ordering defined by CitySections before
                                // grouping, so names with the same first letter sit together.
                                Collections.sort(listCity);
                                ArrayList<CitySections> citiesList = new ArrayList<CitySections>();
                                ArrayList<String> arrayList = new ArrayList<String>();
                                // Grouping example: the sorted list [Austin, Boston, Buffalo]
                                // becomes [a, Austin, b, Boston, Buffalo], where a and b are
                                // letter rows built from the lower-cased first character.
                                for (int i = 0; i < listCity.size(); i++) {
                                    String cityText = listCity.get(i).getName().substring(0, 1).toLowerCase();
                                    if (arrayList.contains(cityText)) {
                                        citiesList.add(listCity.get(i));
                                    } else {
                                        arrayList.add(cityText);
                                        CitySections citySections = new CitySections((listCity.get(i).getName().charAt(0) + "").toLowerCase(), true);
                                        citiesList.add(citySections);
                                        citiesList.add(listCity.get(i));
                                    }
                                }
                                // An empty city list shows the no-cities text instead of the list.
                                if (listCity != null && listCity.size() > 0) {
                                    locationList.setVisibility(View.VISIBLE);
                                    chooseLocationLable.setVisibility(View.VISIBLE);
                                } else
                                    noCities.setVisibility(View.VISIBLE);
                                adapter.addAll(citiesList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        showResponseError(cityList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cordovaDialog.dismiss();
                            }
                        });
                    }
                } else {
                    // A response that is not a CityList, such as an error object, is handled the
                    // same way as a failed CityList.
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


        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, which has its own click listener.
                if (position == 0) {
                    return;
                }
                // Subtracting 1 turns the list position into the adapter index.
                CitySections citySections = adapter.getCitySection(position - 1);
                // Letter headers are not cities
                if (citySections == null || citySections.isHeader()) {
                    return;
                }
                // The retailer-type step is used only when the last city response is a CityList
                // with the filter on and at least one retailer type.
                if (cityResponse != null && (cityResponse instanceof CityList) && ((CityList) cityResponse).isRetailer_type_filter() && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                    showRetailTypeDialog(citySections);
                } else {
                    // Otherwise the city screen opens at once with filter id 0, the OAuth
                    // identifiers, the client id, the host URL, the stored access token and the
                    // package id, and the host is finished.
                    Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);
                    intent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                    intent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                    intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                    intent.putExtra("cityId", citySections.getId());
                    intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                    intent.putExtra("filterId", 0);
                    intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                    intent.putExtra("appId", AppUtils.getPackageId());

                    startActivity(intent);

                    removeScreen();
                }
                // The picker closes after either choice.
                cordovaDialog.dismiss();


            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever the adapter holds. When it has no cities yet, the tap does
                // nothing.
                arrayCityList = adapter.getCitiesList();
                if (arrayCityList != null && arrayCityList.size() > 0) {
                    filterListBasedOnCurrentLocation(arrayCityList);
                }
            }
        });

    }


    /**
     * Retail Type Dialog Loads on Cordova Activity
     */
    public void showRetailTypeDialog(final CitySections citySections) {
        // Second step after a city is chosen: lists the retailer types from cityResponse, which
        // must be a CityList. The tapped row's position indexes straight into getRetailer_types,
        // in the same order given to the adapter. That type's id becomes the city screen's filter
        // id; then the dialog closes and the host finishes.
        final Dialog cordovaRetail = new Dialog(mBaseActivity);
        cordovaRetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cordovaRetail.setContentView(R.layout.dialog_cordova_retail_pop_up);
        Window window = cordovaRetail.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ImageView cordovaCut = (ImageView) cordovaRetail.findViewById(R.id.d_btn_cross);
        cordovaCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cordovaRetail.dismiss();
            }
        });
        // The title is the location label followed by the city name.
        String title = getString(R.string.text_location) + " " + citySections.getName();
        TextView dialogTitle = (TextView) cordovaRetail.findViewById(R.id.pop_up_title);
        dialogTitle.setText(title);
        ListView locationList = (ListView) cordovaRetail.findViewById(R.id.retail_list);
        final CordovaRetailTypeListAdapter adapter = new CordovaRetailTypeListAdapter(mBaseActivity);
        locationList.setAdapter(adapter);
        cordovaRetail.show();
        adapter.addAll(((CityList) cityResponse).getRetailer_types());
        adapter.notifyDataSetChanged();

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);

                intent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                intent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                intent.putExtra("cityId", citySections.getId());
                intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                intent.putExtra("filterId", ((CityList) cityResponse).getRetailer_types().get(position).getId());
                intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                intent.putExtra("appId", AppUtils.getPackageId());

                startActivity(intent);
                cordovaRetail.dismiss();
                removeScreen();
            }
        });

    }

    /**
     * Picks a city from the device location. If location services are off, the settings alert
     * opens; if no fix is known, a not-found alert is shown. The fix is read only when the host is
     * a HomeActivity; otherwise whatever currentLocation already holds is used.
     */
    private void filterListBasedOnCurrentLocation(final ArrayList<CitySections> listCity) {
        if (!isLocationServiceActive()) {
            showSettingsAlert();
            return;
        }
        if (mBaseActivity != null && (mBaseActivity instanceof HomeActivity)) {
            HomeActivity homeActivity = (HomeActivity) mBaseActivity;
            currentLocation = homeActivity.getCurrentLoacationObject();

        }
        if (currentLocation == null) {
            showAlertNoLocationFound();
            return;
        }
        filterListOfCities(listCity, currentLocation);
    }

    /**
     * True when either the GPS or the network provider is enabled. An exception from a provider
     * query counts as disabled.
     */
    private boolean isLocationServiceActive() {
        LocationManager lm = (LocationManager) mBaseActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        return (gps_enabled || network_enabled);
    }

    /**
     * Offers the location-source settings with request code 100, or cancel, which also clears
     * currentLocation. A touch outside does not dismiss it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.dialog_title_turn_on_location));
        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg));
        // On pressing Settings button
        alertDialog.setPositiveButton(getString(R.string.settings_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 100);
                dialog.cancel();
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentLocation = null;
            }
        });
        AlertDialog alertDialogObject = alertDialog.show();
        alertDialogObject.setCanceledOnTouchOutside(false);
    }

    private void showAlertNoLocationFound() {
        // Uses the same string for title and message; the positive button and a touch outside both
        // dismiss it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.text_current_location_not_found));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.text_current_location_not_found));
        // On pressing OK button
        alertDialog.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialogObject = alertDialog.show();
        alertDialogObject.setCanceledOnTouchOutside(true);
    }

    //For location filter
    private void filterListOfCities(ArrayList<CitySections> listCity, Location currentLocation) {
        /* to check latitude and logitude are in specific range from current lat lon*/
        if (listCity == null) {
            return;
        }
        // Scans the list for the city nearest the fix, skipping null and letter rows; blank
        // coordinates count as 0. A distance of 0 means none is set yet, so the first city sets
        // it, and later cities replace it only when strictly closer. Stored distances are cut to
        // whole metres; for example, 1234.7 m is kept as 1234.
        int index = -1;
        float distance = 0;
        for (int i = 0; i < listCity.size(); i++) {
            CitySections city = listCity.get(i);
            if (city == null || city.isHeader()) {
                continue;
            }
            double latitude = 0, longitude = 0;
            if (city.getLatitude() != null && city.getLatitude().trim().length() != 0) {
                latitude = Double.parseDouble(city.getLatitude());
            }
            if (city.getLongitude() != null && city.getLongitude().trim().length() != 0) {
                longitude = Double.parseDouble(city.getLongitude());
            }
            // A Location with an empty provider name, built only so distanceTo can be used;
            // distanceTo returns metres.
            Location locationB = new Location("");
            locationB.setLatitude(latitude);
            locationB.setLongitude(longitude);

            if (distance == 0) {
                distance = (int) currentLocation.distanceTo(locationB);
                index = i;
            } else {
                if (currentLocation.distanceTo(locationB) < distance) {
                    distance = (int) currentLocation.distanceTo(locationB);
                    index = i;
                }
            }
        }
        // The nearest city is used only if AppDelegate.isEventLocationInRange accepts it;
        // otherwise a no-nearby-city alert is shown. When it is in range, it takes the same
        // retailer-type or direct path as a tapped city but does not finish the host. The picker
        // is dismissed if it is still showing.
        if (AppDelegate.getInstance().isEventLocationInRange(currentLocation, listCity.get(index).getLatitude(), listCity.get(index).getLongitude())) {
            if (cityResponse != null && (cityResponse instanceof CityList) && ((CityList) cityResponse).isRetailer_type_filter() && ((CityList) cityResponse).getRetailer_types().size() > 0) {
                showRetailTypeDialog(listCity.get(index));
            } else {
                Intent intent = new Intent(mBaseActivity, ObvoMexActivity.class);
                intent.putExtra("oathId", getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                intent.putExtra("oathSecret", getString(R.string.OBVOMEX_OAUTH_SECRET));
                intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                intent.putExtra("cityId", listCity.get(index).getId());
                intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                intent.putExtra("filterId", 0);
                intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                intent.putExtra("appId", AppUtils.getPackageId());
                //Start activity in Cordova Activity
                startActivity(intent);
            }
            if (cordovaDialog != null && cordovaDialog.isShowing()) {
                cordovaDialog.dismiss();
            }
        } else {
            showAlertNearestCityNotFound();
        }

    }


    private void showAlertNearestCityNotFound() {
        // Plain notice that no nearby city was found, dismissed by OK or by a touch outside.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mBaseActivity);
        alertDialog.setMessage(R.string.no_location_msg);
        alertDialog.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialogObject = alertDialog.show();
        alertDialogObject.setCanceledOnTouchOutside(true);

    }

    ////InApp billing Code Start/////
    @Override
    public void onReady() {

    }

    /**
     * On a non-null purchase: marks matching CTA cards when listCTAButton is set, and adds the
     * product to the cached purchase map if that map exists. Then it records the product as
     * unlocked through ContentAccessUtil.
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
        if (purchase == null) return;
        if (purchase != null) {
            String productId = purchase.getProductId();
            if (listCTAButton != null) {
                // Set Unlock the purchase product
                updateCTAData(productId);
            }
            addPurchasedProductInPurchasedList(productId);
        }
        ContentAccessUtil.addToUnlockContent(purchase.getProductId());
    }

    /*
    * Add successful IN app purchase product to local list object
    * */
    private void addPurchasedProductInPurchasedList(String productId) {
        // Adds a placeholder Sku that holds only the product id, so later containsKey checks treat
        // the product as bought. Nothing happens before the purchase map is loaded, and an
        // existing entry is kept.
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, BillingManager.Sku> purchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchaseItems.containsKey(productId)) {
                BillingManager.Sku sku = new BillingManager.Sku();
                sku.setSku(productId);
                purchaseItems.put(productId, sku);
            }
        }
    }

    /*
    * Purchase Error if Purchased did not complete successfully
    * */
    @Override
    public void onPurchaseError(int responseCode) {
        // Every response code shows the same purchase-error warning.
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }


    // Unlock the opurchase product for particular ID which user has purchased
    private void updateCTAData(final String purchasedProductId) {
        // Marks the first card whose product id equals the purchased one. The walk stops at the
        // first button without a card.
        for (CTAButtonBean ctaButtonBean : listCTAButton) {
            NewsFeedItem feedItem = ctaButtonBean.getCard();
            if (feedItem == null) {
                return;
            }
            if (!TextUtils.isEmpty(feedItem.getProductId()) && feedItem.getProductId().equals(purchasedProductId)) {
                feedItem.setPurchased(true);
                break;
            }
        }
    }

    /* Fetch Product Detail
    * */
    @Override
    public void onSkuDetails(List<BillingManager.Sku> skuList) {
        // Handles the answers to both SKU requests, and ignores a null list. For a retry from
        // fetchSkuDetailAgain, an empty list shows the fetch error and nothing else happens. For
        // the CTA lookup, an empty list records all pending ids as lacking SKUs. Each returned SKU
        // is attached to the card with the same product id, and cards in the purchase map are
        // flagged as bought. The finally block renders pendingCTAButtonBeans even if that work
        // threw.
        if (skuList == null) {
            return;
        }
        if (isFetchingSkuDetailAgain) {
            isFetchingSkuDetailAgain = false;
            if (skuList == null) {
                showErrorIAPFetch();
                return;
            }
            if (skuList.size() == 0) {
                showErrorIAPFetch();
                return;
            }
        } else {
            if (skuList.size() == 0) {
                if (listProductIdsOfCTA != null && listProductIdsOfCTA.size() > 0)
                    arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
            }
            try {
                for (BillingManager.Sku sku : skuList) {
                    // Compares every SKU with every pending button; for example, 3 SKUs and 10
                    // buttons make 30 comparisons. A pending button without a card throws a
                    // NullPointerException, which the catch below handles, and no further SKUs are
                    // attached.
                    for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                        if (sku.getSku().equals(ctaButtonBean.getCard().getProductId())) {
                            ctaButtonBean.getCard().setSku(sku);
                        }
                    }
                }
                HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
                for (CTAButtonBean ctaButtonBean : pendingCTAButtonBeans) {
                    String productId = ctaButtonBean.getCard().getProductId();
                    if (productId != null) {
                        if (purchasedItems.containsKey(productId)) {
                            ctaButtonBean.getCard().setPurchased(true);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateListwithCTAButtonData(pendingCTAButtonBeans);
            }
        }

    }

    private void showErrorIAPFetch() {
        // Uses the activity's warning dialog with the fetch-error text.
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
    }

    /*
   * On Get IN app Purchase Product Successfull This method Invoke Automatically According to Interface
   * */
    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skuList) {

        // Caches the purchase map used by getProductIdFromCTAButtonList and the purchase flags. It
        // then requests the CTA list from the endpoint that IS_ZBB_HOME_ENABLED selects.
        InAppItemsBean.getInstance().setPurchasedItems(skuList);
        if (Constants.IS_ZBB_HOME_ENABLED) {
            requestCTARowList();
        } else {
            requestCTAButtonList();
        }
    }

    /**
     * Fetches CTA buttons with the same location, age and gender parameters as the topic request,
     * and saves them in SharedPref, where requestFeaturedFeeds finds them on a later load. Buttons
     * with unbought products wait for SKU details. Otherwise purchase flags are set and the list
     * is rendered at once. An empty result renders only the shortcuts that come from the
     * configuration.
     */
    private void requestCTAButtonList() {
        // The location is refreshed only while the fragment is alive; otherwise the earlier
        // coordinates are reused.
        if (isAlive()) {
            Location currentLocationObject = ((FeaturedFeedListActivity) getActivity()).getCurrentLocationObject();
            if (currentLocationObject != null) {
                latitude = "" + currentLocationObject.getLatitude();
                longitude = "" + currentLocationObject.getLongitude();
            }
        }
        String range = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                range = "" + DateTime.now().minusYears(birthDateTime.year().get()).getYear();
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }

        }
        String finalRange = range;
        String finalGender = gender;
        RestContext.getCTAButtonDataAsync(latitude, longitude, finalRange, finalGender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result.isSuccess()) {
                    ResponseList<CTAButtonBean> responseList = (ResponseList<CTAButtonBean>) result;
                    // Saved before the size check, so an empty result also replaces the stored
                    // list.
                    SharedPref.getInstance(getActivity()).saveCTAButtonListObject(responseList);
                    if (responseList != null && responseList.size() > 0) {
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(responseList);
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = responseList;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(responseList);
                            updateListwithCTAButtonData(responseList);
                        }
                    } else {
                        updateListwithCTAButtonData(responseList);
                    }
                } else {
                    showResponseError(result);
                }

            }
        });
    }

    /*
    * Get Product Ids from List of CTAButton
    * */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAData) {
        // Collects the product ids of card buttons whose card has a non-empty product id not yet
        // in the purchase map. When the map has not been loaded, the result is empty, so callers
        // render at once without asking for SKUs. For example, cards with products p1, p2 and p3,
        // with p2 already bought, give [p1, p3].
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchaseItems = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean ctaButtonBean : listCTAData) {
            NewsFeedItem feedItem = ctaButtonBean.getCard();
            if (ctaButtonBean.getButton_type().equalsIgnoreCase("card") && feedItem != null) {
                if (feedItem.getProductId() != null && !feedItem.getProductId().equals("")) {
                    if (purchaseItems != null) {
                        if (!purchaseItems.containsKey(feedItem.getProductId())) {
                            listProductId.add(feedItem.getProductId());
                        }
                    }
                }
            }
        }
        return listProductId;
    }

    /*
   * Send Product Ids List to Billing Manager to Fetch Details
   * */
    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCTA) {
        // Requests in-app SKU details for the given ids under this fragment's token; the answer
        // comes back through onSkuDetails.
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken, listProductIdsOfCTA, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listCTAData) {
        // Flags each card whose product id is in the cached purchase map. It does nothing when
        // either the list or the map is null.
        HashMap<String, BillingManager.Sku> purchaseItems = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCTAData != null && purchaseItems != null) {
            for (CTAButtonBean ctaButtonBean : listCTAData) {
                NewsFeedItem feedItem = ctaButtonBean.getCard();
                if (feedItem != null) {
                    if (!TextUtils.isEmpty(feedItem.getProductId())) {
                        if (purchaseItems.containsKey(feedItem.getProductId())) {
                            feedItem.setPurchased(true);
                        }
                    }
                }
            }
        }
    }

    private void requestFetchPurchases() {
        // Asks billing for the owned in-app items; the map arrives in onGetPurchases.
        mBaseActivity.getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    private void updateListwithCTAButtonData(ResponseList<CTAButtonBean> listCTAButtonData) {
        // Final rendering step, skipped once the fragment is detached or not alive. It keeps only
        // buttons flagged include_in_ham_menu, then adds packages, itineraries and, when
        // configured, a forum button. A shortcuts title and those buttons are appended after the
        // topic rows, the wait dialog is dismissed, shortcuts are optionally moved first, and a
        // new adapter is installed.
        if (isDetached() || !isAlive()) return;
        ResponseList<CTAButtonBean> listShortCuts = new ResponseList<>();
        if (listCTAButtonData != null) {
            for (CTAButtonBean ctaButtonBean : listCTAButtonData) {
                if (ctaButtonBean.isInclude_in_ham_menu()) {
                    listShortCuts.add(ctaButtonBean);
                }
            }
        }
        addPackageAndItineraryToList(listShortCuts);

        ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
        if (obvoMexClient != null && obvoMexClient.isShow_forum_ham_menu()) {
            listShortCuts.add(AppUtils.getCTAButtonObjectForForum(getActivity(), obvoMexClient.getShow_forum_ham_image()));
        }
        // With no shortcuts, no title row is added either.
        if (listShortCuts.size() > 0) {
            menuItemList.add(new MenuTitleObject(getString(R.string.shortcuts)));
            for (CTAButtonBean ctaButtonBean : listShortCuts) {
                menuItemList.add(ctaButtonBean);
            }
        }
        dismissProgressDialog();

        // isShortcut_top moves the shortcuts section above the topics.
        if (AppSession.getInstance().getObvoMexClient().isShortcut_top()) {
            swapMenuList();
        }

        FeaturedFeedRecyclerViewAdapter adapter = new FeaturedFeedRecyclerViewAdapter(getBaseActivity(), menuItemList, feedTopicShape);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Splits menuItemList at title rows. Rows up to the first title found after index 0 form the
     * topics part, and the rest form the shortcuts part; the result is shortcuts followed by
     * topics. Example: [T1, f1, f2, T2, b1] gives topics [T1, f1, f2] and shortcuts [T2, b1], so
     * the list becomes [T2, b1, T1, f1, f2].
     */
    private void swapMenuList() {
        menuItemListTopics = new ArrayList<MenuListObjectInterface>();
        menuItemListShortcut = new ArrayList<MenuListObjectInterface>();
        for (int j = 0; j < menuItemList.size(); j++) {
            if (menuItemList.get(j) instanceof MenuTitleObject) {
                menuItemListPosition = j;
            }
            if (menuItemListPosition == 0) {
                menuItemListTopics.add(menuItemList.get(j));
            } else {
                menuItemListShortcut.add(menuItemList.get(j));
            }
        }

        ArrayList<MenuListObjectInterface> menuItemListShortcutAll = new ArrayList<MenuListObjectInterface>();
        menuItemListShortcutAll.addAll(menuItemListShortcut);
        menuItemListShortcutAll.addAll(menuItemListTopics);
        menuItemListTopics.clear();
        menuItemListShortcut.clear();
        menuItemList = menuItemListShortcutAll;
    }

    /**
     * Row-based counterpart of requestCTAButtonList. It joins the buttons of every returned row,
     * in order, into one list and saves it only when that list is not empty. It then follows the
     * same SKU or direct rendering path. The listCTAButton declared inside the callback is a local
     * list, not the field.
     */
    private void requestCTARowList() {
        if (isAlive()) {
            Location currentLocationObject = ((FeaturedFeedListActivity) getActivity()).getCurrentLocationObject();
            if (currentLocationObject != null) {
                latitude = "" + currentLocationObject.getLatitude();
                longitude = "" + currentLocationObject.getLongitude();
            }
        }
        String range = null;
        String gender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                range = "" + DateTime.now().minusYears(birthDateTime.year().get()).getYear();
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }

        }
        String finalRange = range;
        String finalGender = gender;
        RestContext.getCTARowDataAsync(latitude, longitude, finalRange, finalGender, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result.isSuccess()) {
                    ResponseList<CTARowBean> listCTARowBean = (ResponseList<CTARowBean>) result;
                    ResponseList<CTAButtonBean> listCTAButton = new ResponseList<>();
                    for (CTARowBean ctaRowBean : listCTARowBean) {
                        // For example, rows with 2 and 3 buttons give one list of 5 buttons in row
                        // order.
                        listCTAButton.addAll(ctaRowBean.getCta_buttons());
                    }
                    if (listCTAButton.size() > 0) {
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(listCTAButton);
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(listCTAButton);
                        if (listProductIdsOfCTA.size() > 0) {
                            pendingCTAButtonBeans = listCTAButton;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(listCTAButton);
                            updateListwithCTAButtonData(listCTAButton);
                        }
                    } else {
                        updateListwithCTAButtonData(listCTAButton);
                    }
                } else {
                    showResponseError(result);
                    BaseActivity baseActivity = mBaseActivity;
                }

            }
        });

    }

    /**
     * Opens a movie, series, episode or extra card after ContentAccessUtil's access check, which
     * receives this fragment as its IapUnlockCallback. Movies and both extra types must also pass
     * this class's userHasAccess. Series open the shows list in mode 11 when the season page is
     * enabled, and otherwise play directly. Other types do nothing, and a null card is only
     * logged.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem newsFeed, Fragment fragment) {
        if (newsFeed != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), newsFeed, this))
                return;
            Log.e(HomeFragment.class.getName() + "getType()", "" + newsFeed.getType().toLowerCase());
            switch (newsFeed.getType().toLowerCase()) {
                case "movie":
                    if (!userHasAccess(newsFeed))
                        return;
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, newsFeed, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "series":
                    try {
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle args = new Bundle();
                            args.putLong("id", newsFeed.getContent().getId());
                            args.putString("series_title", newsFeed.getContent().getTitle());
                            args.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, newsFeed);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                            newsFeedResponse.setCard(newsFeed);
                            AppUtils.playVideoForMoviesAndSeries("shows", newsFeed.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, "" + newsFeed.getSlug(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeed, getBaseActivity(), fragment);
                    break;

                case "seasonextra":
                    if (!userHasAccess(newsFeed))
                        return;
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(newsFeed, getBaseActivity(), fragment);
                    break;

                case "movieextra":
                    if (!userHasAccess(newsFeed))
                        return;
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, newsFeed, getBaseActivity(), fragment, null);
                    break;
            }
        } else {
            Log.e(HomeFragment.class.getSimpleName(), " News Feed item is BLANK =" + newsFeed);
        }
    }

    /**
     * Topic counterpart of the card check, used by openFeedActivity. It returns true only for
     * unlock types the branches below do not handle, type 6 among them, and false after showing
     * any prompt. Guests on topics restricted by age or gender get the sign-in check result. The
     * pending card stored in SharedPref is not touched.
     */
    private boolean userHasAccess(FeaturedFeeds feeds) {
        if (AppSession.getInstance().getMainUser().isGuest() && feeds.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }
        int unlockType = feeds.getUnlockType();
        // Unlock types 4, 2 and 8 show the VIP pop-up, 1 asks for coins, 3 for status
        if (unlockType == 4) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity()).vipPopUpType(feeds.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).withExtras(feeds.toBundle()).dimBackground(true).enableCloseButton(true).show();
            }
        } else if (unlockType == 2 || unlockType == 8) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity()).vipPopUpType(feeds.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
            }
        } else if (unlockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(feeds);
            }
        } else if (unlockType == 3) {
            String coinName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            if (mBaseActivity.checkGuestUserWithWarning()) {
                Button button = (new AlertDialog.Builder(getActivity()))
                        .setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                        .setNeutralButton(R.string.button_ok, null)
                        .show()
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                    button.setAllCaps(false);
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same flow as the card version, using the topic's coin cost. Its buttons use the fixed
     * primary colour resource and have all-caps turned off.
     */
    private void unlockCoinCard(FeaturedFeeds feeds) {
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final String msg;
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (feeds.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (canPurchaseCoins)
                msg = getString(R.string.warning_msg_not_enough_coins, coinName);
            else
                msg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
            AlertDialog.Builder alertDialog = (new AlertDialog.Builder(getActivity()))
                    .setMessage(msg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins) {
                alertDialog.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialogBuilder = alertDialog.create();

            dialogBuilder.show();

            Button buttoneNeutral = dialogBuilder.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (buttoneNeutral != null) {
                buttoneNeutral.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                buttoneNeutral.setAllCaps(false);
            }
            Button buttonNagative = dialogBuilder.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (buttonNagative != null) {
                buttonNagative.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                buttonNagative.setAllCaps(false);
            }
        } else {
            AlertDialog dialogBuilder = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(feeds.getAccess().getCoinAccessCost()), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestUnlockCard(feeds);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialogBuilder.show();

            Button buttoneNeutral = dialogBuilder.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (buttoneNeutral != null) {
                buttoneNeutral.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                buttoneNeutral.setAllCaps(false);
            }
            Button buttonNagative = dialogBuilder.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (buttonNagative != null) {
                buttonNagative.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                buttonNagative.setAllCaps(false);
            }
        }

    }

    /**
     * Topic version of the coin unlock: deducts the cost, then records the topic's get_id as
     * unlocked and sends the unlock request for it without waiting for the result.
     */
    private void requestUnlockCard(final FeaturedFeeds feeds) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(feeds.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!result.isSuccess()) {
                    showResponseError(result);
                } else {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(feeds.get_id()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), feeds.get_id());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                }
            }
        });
    }

    ////////////////// Iap Unlock method////////
    @Override
    public void onIapUnlock(BillingManager.Sku sku) {
        // Called by ContentAccessUtil. A null SKU shows the fetch error; otherwise the purchase
        // pop-up opens.
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            showInAppPurchasePopup(sku);
        }
    }

    /////////////////////Iap code End

    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        // Acts only on product purchases: adds the product id from the purchase_product_id extra
        // to the cached purchase map and flags matching CTA cards. The other two registered
        // actions are received and ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals("user_product_purchase_success")) {
                String productId = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(productId);
                updateCarousalAndCTAForPurchasedProduct(productId);
            }
        }
    };

    /**
     * Marks the first card whose product id matches. Unlike updateCTAData, it skips buttons
     * without a card instead of stopping at them.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String productId) {
        if (listCTAButton != null) {
            for (CTAButtonBean button : listCTAButton) {
                NewsFeedItem feedItem = button.getCard();
                if (feedItem != null && !TextUtils.isEmpty(feedItem.getProductId()) && feedItem.getProductId().equals(productId)) {
                    feedItem.setPurchased(true);
                    break;
                }
            }
        }
    }
}
