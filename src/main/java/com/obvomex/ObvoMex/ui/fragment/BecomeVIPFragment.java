/*
 * Shows a VIP subscription offer as a list. The header holds a logo, a title and an HTML
 * description, the rows hold billing SKUs plus an optional alternative-purchase row and one unlock
 * row, and the footer holds subscription info. onCreate registers this fragment with the host's
 * BillingManager under a fixed token and binds it. onReady then leads to populate, which requests
 * SKU details, and onSkuDetails fills the adapter. A row click in onClick starts a billing
 * purchase, opens an alternative purchase URL or runs the coin unlock dialogs. onPurchase reports
 * a VIP purchase to the server, updates the session user, broadcasts the result and shows a
 * thank-you dialog. State shared across these callbacks includes mSkus, subsCriptionType, the
 * saved newsFeedItem and the item fields read from the arguments.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.VIPSubscriptionSkuAdapter;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives billing callbacks (onReady, onSkuDetails, onPurchase and the error hooks) and row
 * clicks from the SKU adapter. Each billing call it makes carries billingManagerRequestToken, so
 * the billing manager can route results back to this instance.
 */
public class BecomeVIPFragment extends BaseFragment implements BillingManager.BillingListener, OnSubItemClickListener<BillingManager.Sku> {
    /**
     * Product id that the monthly branch of onPurchase excludes, so it gets no monthly title,
     * expiry date or analytics event.
     */
    private static final String TEST_VIP_SKU_MONTH = "test_vip_sku_month";
    private static final String TEST_VIP_SKU_YEARLY = "test_vip_sku_year";
    /**
     * The ITEM_TYPE_* values are written into Sku.type when rows are built and switched on in
     * onClick. "subs" and "inapp" are also passed to the billing manager as the purchase type.
     */
    public static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    public static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ITEM_TYPE_IN_APP = "inapp";
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    /**
     * Broadcast action sent when a single feed item's product is bought. The bought id goes in the
     * PURCHASED_PRODUCT_ID extra.
     */
    public static final String ACTION_PRODUCT_PURCHASE_SUCCESS = "user_product_purchase_success";
    public static final String PURCHASED_PRODUCT_ID = "purchase_product_id";
    /**
     * Broadcast action sent once the server confirms a VIP purchase, and also by
     * showSucessDialogueFromTAMMServer when content access is granted.
     */
    public static final String ACTION_VIP_PURCHASE_SUCCESS = "user_vip_purchase_success";
    /**
     * Adapter for the SKU rows. The WebViews call notifyDataSetChanged on it when a page finishes
     * loading, so it is created in onCreate, before any view loads HTML.
     */
    private VIPSubscriptionSkuAdapter adapter;
    /**
     * Set only when the arguments have no "_id" key: the whole argument bundle is converted into
     * this object.
     */
    private FeaturedFeeds FeedTopicItem;
    /**
     * Fixed for the life of this instance. The same value is used for addListener,
     * requestSkuDetails, requestPurchase and removeListener, so the listener added in onCreate is
     * the one removed in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * The list last given to onSkuDetails, including the rows appended there. onPurchase looks up
     * the bought SKU in it for analytics, so it is null until SKU details have arrived.
     */
    List<BillingManager.Sku> mSkus;
    /**
     * id, accessCoinCost, skuDetails and unlockType describe a single lockable item passed in the
     * arguments under "_id". They are used only when no saved newsFeedItem exists.
     */
    private String id;
    private double accessCoinCost;
    private BillingManager.Sku skuDetails;
    private int unlockType;
    /**
     * Item saved in shared preferences before this screen opened. When present it takes priority
     * over the argument item when rows are built and when a purchase arrives.
     */
    private NewsFeedItem newsFeedItem;
    private WebView wvDetails;
    private WebView lableSubscriptionInfo;
    private ListView lvSkus;
    /**
     * Set from the arguments. Either flag turns on the 15-second auto-finish, and each one picks
     * its own header description source.
     */
    private boolean fromAvpPlayer, fromAapPlayer;
    /**
     * HTML prefix with inline styles, built once in onCreate and placed in front of every HTML
     * fragment loaded into the two WebViews.
     */
    private String inLineCSS;
    private SubscriptionControlBean subscriptionControl;
    public static final String ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE = "alternate_subscription_response";
    /**
     * Purchase kind sent to the server: 0 monthly, 1 yearly, 3 fixed. It is set in onPurchase and
     * also read by sendFixedPricePurchaseToTAMMServer. A product that matches no branch keeps the
     * previous value, which starts at 0.
     */
    int subsCriptionType = 0;

    /**
     * Runs before onCreateView. It prepares the adapter, the subscription controls and the HTML
     * prefix, then registers with the billing manager and binds it. The SKU request itself is made
     * later, from onReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VIPSubscriptionSkuAdapter(getActivity());
        adapter.setOnSubItemClickListener(this);
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The prefix holds two tokens that are replaced below: "device-width" inside the viewport
        // meta tag, and "x1x1xx" as the link colour.
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} " +
                "p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{font-family: Roboto-Light !important;}" +
                "</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // Uses the system display metrics, so this is the full screen width in pixels, not the
        // width of the list. Example: a 1080-pixel-wide screen gives "width=1080px".
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", width + "px");
        // Link colour becomes the app's primary colour string, so links in the CMS HTML match the
        // theme.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));


        ((BaseActivity) getBaseActivity()).getBillingManager().addListener(billingManagerRequestToken, this);
        ((BaseActivity) getBaseActivity()).getBillingManager().bind();
    }


    /**
     * The arguments come in two forms. With "_id" they describe a single item: id, coin cost,
     * product SKU and unlock type. Without it the whole bundle is converted into FeedTopicItem.
     * The player flags are read in both cases. With no arguments at all, every field keeps its
     * default and no auto-finish is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_become_vip, container, false);
        if (getArguments() != null) {
            if (getArguments().containsKey("_id")) {
                id = getArguments().getString("_id");
                accessCoinCost = getArguments().getDouble("access_coin_cost");
                skuDetails = getArguments().getParcelable("product_sku");
                unlockType = getArguments().getInt("unlock_type");
            } else {
                FeedTopicItem = (FeaturedFeeds) ConversionHelper.objectFromBundle(getArguments());
            }
            fromAvpPlayer = getArguments().getBoolean("fromAvpPlayer");
            fromAapPlayer = getArguments().getBoolean("fromAapPlayer");

        }
        // Read on every view creation. A non-null result overrides the argument item when rows are
        // built and when purchases arrive.
        newsFeedItem = SharedPref.getInstance(getActivity()).getSavedNewsFeedItem();
        lvSkus = (ListView) v.findViewById(R.id.lvSkus);
        // The header and footer are added before setAdapter, which older Android versions require
        // for ListView header and footer views. setListHeader also needs lvSkus to be assigned
        // already.
        setListHeader();
        setListBottom();
        lvSkus.setAdapter(adapter);
        // Only screens opened from a player close themselves after a delay.
        if (fromAvpPlayer || fromAapPlayer)
            setTimerToDismiss();


        return v;
    }


    /**
     * Loads the AAP VIP description into the header WebView when one is set. Any exception from
     * the settings lookup is logged, and the header is left without a description.
     */
    private void setAAPDescription() {
        try{
            if (AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc()))
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
        }
        catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Called only from setListHeader, inside its subscriptionControl null check, so the control
     * object is present here.
     */
    private void setAvpDescription() {

        if (!StringUtils.isBlank(subscriptionControl.getAvp_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());
        }

    }

    /**
     * Default header description, used when the screen was not opened from either player.
     */
    private void setGenralDescription() {

        if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
        }

    }


    /**
     * After the user comes back from the external alternative-purchase page, re-fetches VIP status
     * once and closes the host if the user is now VIP.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The static flag is set by onClick just before an alternative URL is opened outside the
        // app. Clearing it first limits the refresh to once per external visit.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
            // The REST calls below run on a new thread. The progress dialog shown above is
            // dismissed on every path, including the exception path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The compile-time constant picks the endpoint: a dedicated
                        // alternate-subscription query, or a full reload of the session user.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                AlternateSubscritionObject subscritionObject = ((AlternateSubscritionObject) response);
                                if (subscritionObject != null) {
                                    // The event fires only on a change of status, when a logged-in
                                    // user who was not VIP is now reported as VIP.
                                    if (AppDelegate.getUserManager().getUser() != null && !AppDelegate.getUserManager().getUser().isObvoMexVip() && subscritionObject.is_obvomex_vip()) {
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                    }
                                    // Updates the session user's VIP flag before the broadcast, so
                                    // receivers of the broadcast read the new value.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(subscritionObject.is_obvomex_vip());
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                }
                                // The host is finished only when the user is VIP. Otherwise the
                                // screen stays open to offer the purchase again.
                                if (subscritionObject.is_obvomex_vip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        } else {
                            // Without the alternate endpoint, the whole user is reloaded by id and
                            // replaces the session user. The VIP flag then comes from that user.
                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                MainUser user = (MainUser) response;
                                AppSession.getInstance().setMainUser(user);
                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                if (user.isObvoMexVip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including an unsuccessful cast, is only logged. The dialog
                        // is dismissed and the screen stays as it was.
                        AndroidLogger.logException(e.getMessage());
                        dismissProgressDialog();

                    }
                }
            }).start();
        }
    }

    /**
     * Finishes the host activity 15000 ms, that is 15 seconds, after the view is created. The null
     * check skips the finish if the fragment is no longer attached by then.
     */
    private void setTimerToDismiss() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getBaseActivity() != null)
                    getBaseActivity().finish();

            }
        }, 15000);
    }

    /**
     * Builds the list of product ids from the enabled flags, in the order monthly, yearly,
     * non-renewable. With all three enabled it requests three ids and passes fixedSubscription as
     * true.
     */
    private void populate() {

        ArrayList<String> skuList = new ArrayList<>();
        boolean fixedSubscription = false;
        if (subscriptionControl != null && subscriptionControl.isMonthlySubscriptionEnable())
            skuList.add(getString(R.string.IAP_VIP_MONTHLY));

        if (subscriptionControl != null && subscriptionControl.isYearlySubscriptionEnable())
            skuList.add(getString(R.string.IAP_VIP_YEARLY));

        if (subscriptionControl != null && subscriptionControl.isFixed_price_enabled()) {
            fixedSubscription = true;
            skuList.add(getString(R.string.IAP_VIP_NON_RENEWABLE));
        }
        // With no ids enabled, the billing query is skipped and onSkuDetails gets an empty list,
        // so the alternative and unlock rows can still appear.
        if (skuList.size() > 0)
            ((BaseActivity) getBaseActivity()).getBillingManager().requestSkuDetails(billingManagerRequestToken, skuList, ITEM_TYPE_SUBS, fixedSubscription);
        else
            onSkuDetails(new ArrayList<BillingManager.Sku>());

    }

    /**
     * Removes the listener under the same token used in onCreate. A failure to unbind is logged
     * and does not stop destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getBaseActivity()).getBillingManager().removeListener(billingManagerRequestToken);
        try {
            ((BaseActivity) getBaseActivity()).getBillingManager().unbind();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Billing callback for when the billing manager is ready. In only-alternative mode the store
     * is never queried and the list holds just the extra rows.
     */
    @Override
    public void onReady() {
        if (subscriptionControl != null && subscriptionControl.isOnlyAlternativeSubscription()) {
            onSkuDetails(new ArrayList<BillingManager.Sku>());
        } else {
            populate();
        }

    }


    /**
     * Handles a completed purchase in one of two ways. A product matching the saved feed item is
     * treated as a single-item purchase: it is broadcast and the host finishes. Any other product
     * is treated as a VIP subscription and reported to the server.
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {

        // A null purchase or a blank product id is ignored.
        if (purchase == null || StringUtils.isBlank(purchase.getProductId()))
            return;

        String productId = purchase.getProductId();
        // The early return keeps a single-item purchase out of the VIP flow below.
        if (newsFeedItem != null && productId.equals(newsFeedItem.getProductId())) {

            Intent intent = new Intent(ACTION_PRODUCT_PURCHASE_SUCCESS);
            intent.putExtra(PURCHASED_PRODUCT_ID, productId);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, newsFeedItem.getContent().getTitle());
            AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                    AppUtils.getChargedDetail(newsFeedItem.getSku().getPriceAmmount(), newsFeedItem.getSku().getPrice_currency_code(), "Android Play Store", purchase.getOrderId()),
                    AppUtils.getItemDetail("Feed Card Purchase", newsFeedItem.getDisplayTitle(getContext()), 1, null));
            getBaseActivity().getApplicationContext().sendBroadcast(intent);
            getBaseActivity().finish();
            return;
        }

        // Every other purchased product id is recorded as unlocked content before the subscription
        // handling.
        ContentAccessUtil.addToUnlockContent(productId);
        String title;
        String IAP_VIP_MONTHLY_AMOUNT = getString(R.string.IAP_VIP_MONTHLY_AMOUNT);
        String IAP_VIP_YEARLY_AMOUNT = getString(R.string.IAP_VIP_YEARLY_AMOUNT);
        String IAP_VIP_NON_RENEWABLE_AMOUNT = getString(R.string.IAP_VIP_NON_RENEWABLE_AMOUNT);
        try {
            // Without a purchase token nothing is reported to the server or to analytics.
            if (!StringUtils.isBlank(purchase.getPurchaseToken())) {
                Calendar currentTime = Calendar.getInstance();
                long currentTimeMillis = currentTime.getTimeInMillis();
                // Seconds since the epoch. The expiry values below are built in seconds and then
                // turned back into milliseconds.
                long currentTimeSeconds = currentTimeMillis / 1000;
                title = "";
                BillingManager.Sku selectedSku = AppUtils.getselectedSku(productId, mSkus);
                String date = null;
                // Monthly expiry is now plus 30 days, that is 2,592,000 seconds. Example: a start
                // of 1,000,000,000 s gives 1,002,592,000,000 ms.
                if (!productId.equals(TEST_VIP_SKU_MONTH) && productId.equals(getString(R.string.IAP_VIP_MONTHLY))) {
                    subsCriptionType = 0;
                    title = "Monthly Subscription";
                    // The sum is a long because currentTimeSeconds is a long, so multiplying by
                    // 1000 cannot overflow int.
                    long expiryDateMilis = (currentTimeSeconds + (60 * 60 * 24 * 30)) * 1000;
                    date = AppUtils.getExpiryDate(expiryDateMilis);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Monthly");
                }
                if (productId.equals(getString(R.string.IAP_VIP_YEARLY))) {
                    subsCriptionType = 1;
                    title = "Yearly Subscription";
                    // Yearly expiry is now plus 365 days, that is 31,536,000 seconds. Leap days
                    // are not taken into account.
                    long expiryDateMilis = (currentTimeSeconds + (60 * 60 * 24 * 365)) * 1000;
                    date = AppUtils.getExpiryDate(expiryDateMilis);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Yearly");
                }
                // A fixed purchase takes its expiry from the configured end date. It stays null
                // when no end date is set.
                if (productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
                    subsCriptionType = 3;
                    title = "Fixed Subscription";
                    if (subscriptionControl != null && !StringUtils.isBlank(subscriptionControl.getFixed_price_end_date()))
                        date = AppUtils.getExpiryDate(subscriptionControl.getFixed_price_end_date());

                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Fixed");

                }

                // The charged event is recorded only when the bought SKU is found in mSkus, which
                // gives the price and currency.
                if (selectedSku != null) {

                    AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                            AppUtils.getChargedDetail(selectedSku.getPriceAmmount(), selectedSku.getPrice_currency_code(), "Android Play Store", purchase.getOrderId()),
                            AppUtils.getItemDetail(title, null, 1, date));
                }
                // Fixed-price mode reports through the fixed-price path, which also sends the
                // start and end dates. Otherwise the generic report below sends empty date
                // strings.
                if (subscriptionControl.isFixed_price_enabled()) {
                    sendFixedPricePurchaseToTAMMServer(purchase);
                } else {
                    // The server call sends the token, the purchase kind, the product id, null and
                    // two empty dates. The listener runs when the server responds.
                    RestContext.sendingPurchaseDetails(purchase.getPurchaseToken(), subsCriptionType, productId, null, "", "", new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            // On failure the error is shown and the session user's VIP state is
                            // left unchanged.
                            if (!response.isSuccess()) {
                                try {
                                    getBaseActivity().showResponseError(response);
                                } catch (Exception e) {
                                    AndroidLogger.logException(e.getMessage());
                                }
                                return;
                            }
                            // The session VIP flag is updated from the server's answer before the
                            // broadcast, so receivers see the new state.
                            UserSubscription subscription = (UserSubscription) response;
                            if (subscription != null)
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(subscription.is_obvomex_vip());
                            getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_VIP_PURCHASE_SUCCESS));

                            // When this fragment sits inside a DialogActivity, that activity is
                            // closed before the thank-you dialog opens as a new DialogActivity.
                            if (getActivity() != null && getActivity() instanceof DialogActivity && !getActivity().isFinishing()) {
                                getActivity().finish();
                            }
                            Bundle bundle = new Bundle();
                            // The strings are read from the activity that was just told to finish.
                            // finish() does not destroy it right away, so the activity can still
                            // be used here.
                            bundle.putString("title", getActivity().getString(R.string.title_thank_you));
                            bundle.putString("msg", getActivity().getString(R.string.message_now_vip_user));

                            new DialogActivity.Builder(getActivity())
                                    .transparentBackground(true)
                                    .enableCloseButton(false)
                                    .fragmentClass(ContentNotAccessDialougeFragment.class)
                                    .dimBackground(true)
                                    .withExtras(bundle)
                                    .show();


                        }
                    });


                }
            }


        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Reports a fixed-price purchase with the configured start date (turned into a string by
     * concatenation) and end date. It relies on subsCriptionType, which onPurchase set just before
     * calling it.
     */
    public void sendFixedPricePurchaseToTAMMServer(final BillingManager.Purchase purchase) {


        try {
            RestContext.sendingPurchaseDetails(purchase.getPurchaseToken(), subsCriptionType, purchase.getProductId(), null, subscriptionControl.getFixed_price_start_date() + "", subscriptionControl.getFixed_price_end_date(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    UserSubscription subscription = (UserSubscription) response;

                    // Even when the report fails, the response's content-access and fixed-price
                    // flags are stored in shared preferences before the error is shown.
                    if (!response.isSuccess()) {
                        SharedPref prefs = SharedPref.getInstance(getActivity());
                        if (subscriptionControl.isFixed_price_enabled()) {
                            try {
                                prefs.setIsContentAccessble(subscription.isCan_access_content());
                                prefs.setFixedPriceEnable(subscription.isFixed_price_subscription());

                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                        getBaseActivity().showResponseError(response);
                        return;
                    }
                    // On success the session user's VIP flag, and in fixed-price mode its access
                    // flags, are copied from the response. The dialog below reads those flags.
                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(subscription.is_obvomex_vip());
                    if (subscriptionControl.isFixed_price_enabled()) {
                        AppSession.getInstance().getMainUser().setCan_access_content(subscription.isCan_access_content());
                        AppSession.getInstance().getMainUser().setFixed_price_subscription(subscription.isFixed_price_subscription());
                    }
                    showSucessDialogueFromTAMMServer();
                }
            });

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }


    }

    /**
     * Decides the message from the session user's fixed-price flags. Access already granted means
     * the user becomes VIP, a broadcast is sent and a thank-you dialog is shown. Access not
     * granted yet means a dialog names the configured start date. Users without a fixed-price
     * subscription see nothing.
     */
    public void showSucessDialogueFromTAMMServer() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && user.isFixed_price_subscription()) {
            if (user.isCan_access_content()) {
                user.setIs_obvomex_vip(true);
                if (getBaseActivity() != null) {
                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_VIP_PURCHASE_SUCCESS));
                }
                // The bundle carries the dialog title and message, which
                // ContentNotAccessDialougeFragment receives through the builder's extras.
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getString(R.string.title_thank_you));
                bundle.putString("msg", getActivity().getString(R.string.message_now_vip_user));
                try {
                    if (getActivity() != null && getActivity() instanceof DialogActivity && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                new DialogActivity.Builder(getActivity())
                        .transparentBackground(true)
                        .enableCloseButton(false)
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .show();

                // Sets the same flag as at the start of this branch, after the dialog has been
                // launched.
                user.setIs_obvomex_vip(true);

            } else {
                // Access has not begun yet, so the message names the configured fixed-price start
                // date.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.text_purchase_successfull));
                bundle.putString("msg", getString(R.string.subcription_will_began_on, subscriptionControl.getFixed_price_start_date()));
                try {
                    if (getActivity() != null && getActivity() instanceof DialogActivity && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                new DialogActivity.Builder(getActivity())
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .transparentBackground(true)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(false)
                        .show();
            }
        }

    }

    /**
     * Consumption callbacks need no handling on this screen.
     */
    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
    }

    /**
     * Any billing purchase error shows the same generic warning, whatever the error code.
     */
    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Runs the coin unlock dialogs. The currency name defaults to the lower-cased label, and a
     * client-defined name replaces it as is. When the cost is more than the balance, a warning is
     * shown whose OK button opens coin purchase only if buying coins is allowed. Otherwise a
     * confirm dialog spends the coins through requestUnlockCard.
     */
    private void unlockCoinCard(final String item_id, final double cost) {
        String coins_name = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        String msg;
        // The comparison is strict, so a balance equal to the cost is enough. Example: cost 30 and
        // balance 30 leads to the confirm dialog, while cost 50 and balance 30 leads to the
        // warning.
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            final boolean canBuyCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                msg = getString(R.string.warning_msg_not_enough_coins, coins_name);
            } else {
                // When coin purchase is disabled, the message takes the currency name twice, and
                // the dialog gets no cancel button because OK does nothing.
                msg = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins_name, coins_name);
            }

            AlertDialog.Builder diaBuilder = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens ProfileActivity with the "show_purchase_coin" action so that
                            // activity can go straight to buying coins.
                            if (canBuyCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });

            if (canBuyCoins) {
                diaBuilder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = diaBuilder.create();
            dialog.show();
            // The dialog uses its neutral button as OK. The button can only be fetched after
            // show(), so the styling comes after the dialog is shown.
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
            // Confirm dialog stating how many coins will be spent. Only OK goes on to the unlock
            // request.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), coins_name))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestUnlockCard(item_id, cost);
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

    /**
     * Spends the coins on the server, then records the unlock. isAlive stops the callback from
     * touching a fragment that has gone away. After a successful decrement the item is added to
     * the session user's unlocked content, the UnlockContent request is sent with the user id and
     * item id as path ids without waiting for its result, and the host finishes.
     */
    private void requestUnlockCard(final String item_id, double cost) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {
                // When the fragment is no longer alive the callback returns without dismissing the
                // dialog or applying the unlock locally.
                if (!isAlive())
                    return;

                dismissProgressDialog();
                // When the decrement fails, nothing is unlocked and the screen stays open with the
                // error shown.
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(item_id);
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item_id);
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                getBaseActivity().finish();
            }
        });
    }

    /**
     * Runs on the UI thread because the billing manager may call it from another thread. Extra
     * rows are appended to the list it receives, so mSkus and the adapter hold the same list, in
     * this order: billing SKUs, then the alternative "join_now" row, then at most one unlock row.
     */
    @Override
    public void onSkuDetails(final List<BillingManager.Sku> skus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkus = skus;
                adapter.clear();

                // The alternative row has no store product. Its type routes clicks to the
                // configured purchase URL, and its title is the configured link text.
                if (subscriptionControl.is_alt_purchase_enabled()) {
                    BillingManager.Sku aternateSubsSku = new BillingManager.Sku();
                    aternateSubsSku.setSku("join_now");
                    aternateSubsSku.setType(ITEM_TYPE_ALTERNATIVE);
                    aternateSubsSku.setTitle(subscriptionControl.getAlt_puchase_url_text());
                    skus.add(aternateSubsSku);
                }
                // unlock type 7: in-app purchase, unlock type 4: coins
                if (newsFeedItem != null) {
                    // The saved feed item wins. The argument item is used only when there is no
                    // saved one.
                    if (newsFeedItem.getUnlockType() == 7) {
                        BillingManager.Sku skus_from_product_id = newsFeedItem.getSku();
                        if (skus_from_product_id != null) {
                            // The price is formatted only when it parses as a whole number.
                            // Example: "1500" is formatted through formatRelativeNumber(1500),
                            // while a value such as "$1.99" fails to parse, is logged and is shown
                            // as it is.
                            String price = skus_from_product_id.getPrice();
                            try {
                                price = StringUtils.formatRelativeNumber(Long.parseLong(price));
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }

                            skus_from_product_id.setTitle(getString(R.string.or_purchase, price));
                            skus_from_product_id.setType(ITEM_TYPE_IAP_PURCHASE);
                        } else {
                            // With no product SKU, a row with an empty price is still shown.
                            // Clicking it reaches showErrorIAPFetch, because the saved item's SKU
                            // is still null.
                            skus_from_product_id = new BillingManager.Sku();
                            skus_from_product_id.setTitle(getString(R.string.or_purchase, ""));
                            skus_from_product_id.setType(ITEM_TYPE_IAP_PURCHASE);
                        }
                        skus.add(skus_from_product_id);
                    } else if (newsFeedItem.getUnlockType() == 4 && newsFeedItem.getAccess() != null) {
                        String coins_name = getString(R.string.label_coins);
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                        }

                        BillingManager.Sku mskus = new BillingManager.Sku();
                        // The title reads as spend text, formatted cost, currency name and unlock
                        // text. The cost also goes into the row as its coin amount.
                        mskus.setTitle(getString(R.string.or_spend_text) + " " + StringUtils.formatRelativeNumber(newsFeedItem.getAccess().getCoinAccessCost()) + " " + coins_name + " " + getString(R.string.to_unlock_this_item));
                        mskus.setType(ITEM_TYPE_COIN_PURCHASE);
                        mskus.setCoinAmmount(newsFeedItem.getAccess().getCoinAccessCost());
                        skus.add(mskus);
                    }
                } else if (id != null) {
                    // The argument item uses the same unlock-type codes as the saved item: 7 for a
                    // product purchase and 4 for coins.
                    if (unlockType == 7) {
                        if (skuDetails != null) {
                            String price = skuDetails.getPrice();
                            try {
                                price = StringUtils.formatRelativeNumber(Long.parseLong(price));
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                            skuDetails.setTitle(getString(R.string.or_purchase, price));
                            skuDetails.setType(ITEM_TYPE_IAP_PURCHASE);
                        } else {
                            skuDetails = new BillingManager.Sku();
                            skuDetails.setTitle(getString(R.string.or_purchase, ""));
                            skuDetails.setType(ITEM_TYPE_IAP_PURCHASE);
                        }
                        skus.add(skuDetails);
                    } else if (unlockType == 4) {
                        String coins_name = getString(R.string.label_coins);
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                        }
                        BillingManager.Sku mskus = new BillingManager.Sku();
                        // Unlike the other coin rows, the cost is concatenated as a raw double
                        // here. Example: 25 coins shows as "25.0".
                        mskus.setTitle(getString(R.string.or_spend_text) + " " + accessCoinCost + " " + coins_name + " " + getString(R.string.to_unlock_this_item));
                        mskus.setType(ITEM_TYPE_COIN_PURCHASE);
                        mskus.setCoinAmmount(accessCoinCost);
                        skus.add(mskus);
                    } else if (FeedTopicItem != null && FeedTopicItem.getUnlockType() == 4 && FeedTopicItem.getAccess() != null) {
                        String coins_name = getString(R.string.label_coins);
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
                        }

                        BillingManager.Sku mskus = new BillingManager.Sku();
                        mskus.setTitle(getString(R.string.or_spend_text) + " " + StringUtils.formatRelativeNumber(FeedTopicItem.getAccess().getCoinAccessCost()) + " " + coins_name + " " + getString(R.string.to_unlock_this_item));
                        mskus.setType(ITEM_TYPE_COIN_PURCHASE);
                        mskus.setCoinAmmount(FeedTopicItem.getAccess().getCoinAccessCost());
                        skus.add(mskus);
                    }
                }
                // The adapter was cleared above, so it holds exactly the list built in this pass.
                adapter.addAll(skus);
                adapter.notifyDataSetChanged();
                // The description fallback from the SKU list applies only when there are no
                // subscription controls.
                settingVIPDetailTextIfTextNotAvilableonCMS(skus);
            }
        });
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skus) {

    }

    /**
     * Sends a clicked row's action by its type. Store purchases finish in onPurchase or
     * onPurchaseError. The alternative row opens a URL, the coin row runs the unlock dialogs and
     * the IAP row buys the single item. Any exception is logged and the click is dropped.
     */
    @Override
    public void onClick(View v, BillingManager.Sku item, int position) {

        if (item != null) {
            try {
                String type = item.getType();
                switch (type) {
                    case ITEM_TYPE_IN_APP:
                        ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, item.getSku(), ITEM_TYPE_IN_APP);
                        break;
                    case ITEM_TYPE_SUBS:
                        ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, item.getSku(), ITEM_TYPE_SUBS);
                        break;
                    // A blank URL does nothing. An internal web view needs no follow-up, but an
                    // external browser sets the static flag so onResume re-checks VIP status when
                    // the user comes back.
                    case ITEM_TYPE_ALTERNATIVE:
                        String url = subscriptionControl.getAlt_puchase_url();
                        if (!StringUtils.isBlank(url)) {
                            if (subscriptionControl.isopenInternaly()) {
                                ApplicationPager.openInternalWebView(getActivity(), url, true, null, true, false);
                            } else {
                                AppUtils.isAlternateBrowserClosed = true;
                                AppUtils.openUrl(getActivity(), url, false, false, null);
                            }
                        }
                        break;
                    // Picks the item to unlock in order: FeedTopicItem, then the saved feed item,
                    // then the argument id with its coin cost.
                    case ITEM_TYPE_COIN_PURCHASE:
                        if (FeedTopicItem != null) {
                            unlockCoinCard(FeedTopicItem.getIDWithName(), FeedTopicItem.getAccess().getCoinAccessCost());
                        } else if (newsFeedItem != null) {
                            unlockCoinCard(newsFeedItem.getId(), newsFeedItem.getAccess().getCoinAccessCost());
                        } else if (id != null) {
                            unlockCoinCard(id, accessCoinCost);

                        }
                        break;
                    // A saved feed item with a product id is bought by that id, and shows an error
                    // if its SKU was never fetched. Otherwise the argument SKU's product id is
                    // used.
                    case ITEM_TYPE_IAP_PURCHASE:
                        if (newsFeedItem != null && newsFeedItem.getProductId() != null) {
                            if (newsFeedItem.getSku() == null) {
                                showErrorIAPFetch();
                                break;
                            }
                            ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, newsFeedItem.getProductId(), ITEM_TYPE_IN_APP);
                        } else if (id != null && skuDetails != null) {
                            ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, skuDetails.getProductId(), ITEM_TYPE_IN_APP);

                        }

                        break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }


    /**
     * Warning shown when the item's store product could not be fetched.
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }


    /**
     * Builds the list header. wvDetails is assigned here, so it must run before any description or
     * SKU-description load. Text zoom is set to 90 percent.
     */
    private void setListHeader() {
        View headerView = View.inflate(getActivity(), R.layout.item_vip_popup_list_header, null);
        ImageView logoImage = (ImageView) headerView.findViewById(R.id.vip_logo_image);
        TextView titleText = (TextView) headerView.findViewById(R.id.become_vip_text);
        wvDetails = (WebView) headerView.findViewById(R.id.wvDetails);
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);
        if (subscriptionControl != null) {
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon()))
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(), logoImage);

            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title())) {
                titleText.setText(subscriptionControl.getSubscription_overlay_title());
            }
            // Description source in order of priority: the AVP setting, then the AAP setting, then
            // the general overlay description. With no subscription controls the header keeps its
            // default title and icon.
            if (fromAvpPlayer)
                setAvpDescription();
            else if (fromAapPlayer) {
                setAAPDescription();
            } else {
                setGenralDescription();
            }
        }
        lvSkus.addHeaderView(headerView);
    }


    /**
     * Builds the footer WebView, loads the Android subscription info into it and attaches it below
     * the rows.
     */
    private void setListBottom() {
        View bottomView = View.inflate(getActivity(), R.layout.item_vip_popup_list_bottom, null);
        lableSubscriptionInfo = (WebView) bottomView.findViewById(R.id.wvSubscriptionDetail);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
        lvSkus.addFooterView(bottomView);
    }


    private void setSubcriptionInfoText() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {
            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }
    }

    /**
     * Used only when there are no subscription controls. It loads the first non-blank SKU
     * description into the header and stops at the first match.
     */
    private void settingVIPDetailTextIfTextNotAvilableonCMS(List<BillingManager.Sku> skus) {
        if (subscriptionControl == null) {
            for (BillingManager.Sku sku : skus) {
                if (!StringUtils.isBlank(sku.getDescription())) {
                    loadDataInWebView(wvDetails, sku.getDescription());
                    return;
                }
            }
        }
    }


    /**
     * Wraps a fragment in the prefix and closing tags. Example: "<p>Hi</p>" becomes the styled
     * head, then "<p>Hi</p></body></html>".
     */
    private String getHTMLdataWithCSS(String htmlData) {
        String data = inLineCSS + htmlData + "</body></html>";
        return data;
    }

    /**
     * Turns off zoom and wide viewport so the HTML fits the view width set in the viewport meta
     * tag, and turns on JavaScript for the CMS content. The client below takes over link handling.
     */
    private void setWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link opens an email chooser. Any other non-blank URL goes to openUrl.
                // Returning true keeps the WebView itself on the loaded content.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity a = getActivity();
                    if (a != null) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = newEmailIntent(mt.getTo());
                        a.startActivity(Intent.createChooser(i, "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getActivity(), url, true, true, null);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Refreshes the list after each page load so rows are laid out again around the
                // header and footer content.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadDataInWebView(WebView webView, String htmlData) {
        // The asset base URL makes relative references in the HTML resolve against the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(htmlData), "text/html", "UTF-8", "");
    }

    /**
     * ACTION_SENDTO with a mailto URI, so only apps that handle email are offered.
     */
    private Intent newEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        return intent;
    }

}
