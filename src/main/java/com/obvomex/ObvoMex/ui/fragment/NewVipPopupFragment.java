/*
 * Shows a popup that offers ways to unlock an item or subscribe, as a list of option rows between
 * a header and a footer that each hold a styled web view. onCreate reads the arguments and the
 * saved feed item, builds the HTML prefix, and then fills the rows through onSkuDetails. For an
 * unlock-type-7 saved item this happens after binding the activity's billing manager (via
 * onReady); otherwise it happens straight away. A row tap reaches onClick, which switches on the
 * row Sku's type: open the subscription packages screen, follow the alternative purchase link, run
 * the coin dialogs (unlockCoinCard then requestUnlockCard), or request an in-app purchase whose
 * result comes back through onPurchase. onResume re-checks VIP status on a background thread after
 * the external alternative-purchase browser was used.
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
import com.obvomex.ObvoMex.BillingManager.Purchase;
import com.obvomex.ObvoMex.BillingManager.Sku;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.NewVIPButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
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
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the billing manager's listener and the adapter's row click listener. Each row is
 * a Sku whose type string, set in onSkuDetails, picks the action in onClick.
 */
public class NewVipPopupFragment extends BaseFragment implements BillingManager.BillingListener, OnSubItemClickListener<Sku> {
    /**
     * These four values are the only types onSkuDetails assigns to rows, and onClick's switch
     * cases match them exactly.
     */
    public static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    public static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    public static final String ITEM_TYPE_SUBS_NOW = "subs_now";
    /**
     * Refers to the same list object passed to onSkuDetails, which appends to it in place. Without
     * billing this is a fresh empty ArrayList.
     */
    List<Sku> mSkus;
    /**
     * Set only when the arguments contain "_id". In that case accessCoinCost, skuDetails and
     * unlockType come from the same bundle and drive the id branches of onSkuDetails and onClick.
     */
    private String id;
    private double accessCoinCost;
    /**
     * Read from SharedPref in onCreate and never reassigned. In onSkuDetails and in the IAP case
     * of onClick it takes priority over the id arguments.
     */
    private NewsFeedItem newsFeedItem;
    private boolean fromAvpPlayer;
    private boolean fromAapPlayer;
    private ListView lvSkus;
    /**
     * Footer web view that shows the Android subscription info HTML.
     */
    private WebView lableSubscriptionInfo;
    private SubscriptionControlBean subscriptionControl;
    private Sku skuDetails;
    /**
     * HTML and CSS prefix that every web view body is appended to. getHTMLdataWithCSS closes the
     * body and html tags after the content.
     */
    private String inLineCSS;
    /**
     * Header web view that shows the description chosen in setListHeader.
     */
    private WebView wvDetails;
    private int unlockType;
    /**
     * Set only when the arguments lack "_id". It is used only by the coin-purchase case in
     * onClick, where it wins over newsFeedItem and id.
     */
    private FeaturedFeeds FeedTopicItem;
    private NewVIPButtonAdapter adapter;

    /**
     * Taken from hashCode() when the field initialises. The same value is passed to addListener,
     * removeListener and requestPurchase.
     */
    private int billingManagerRequestToken = hashCode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come in two shapes: unlock details keyed by "_id", or a whole
        // FeaturedFeeds object stored in the bundle. The player flags are read in both cases.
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
        // Loaded whatever the arguments hold, so a saved item can decide the unlock row even when
        // "_id" was passed.
        newsFeedItem = SharedPref.getInstance(getActivity()).getSavedNewsFeedItem();
        adapter = new NewVIPButtonAdapter(getActivity());
        adapter.setOnSubItemClickListener(this);
        // Read once here. onSkuDetails, setSubcriptionInfoText and the Avp/general description
        // setters call it without a null check; only setListHeader tests it.
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} " +
                "body{font-family: Roboto-Light !important;}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // Swaps the viewport's device-width keyword for a fixed pixel width. For example, a
        // 1080-pixel-wide screen yields "width=1080px".
        int device_width = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", device_width + "px");
        // Fills the anchor colour placeholder in the CSS with the primary colour string from
        // AppUtils.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));

        // Billing is bound only for unlock-type-7 saved items. In that case the rows are built
        // later, when the manager calls onReady.
        if (shouldInitialiseBillingLibrary()) {
            //Initialise billing library only if required.
            ((BaseActivity) getBaseActivity()).getBillingManager().addListener(billingManagerRequestToken, this);
            ((BaseActivity) getBaseActivity()).getBillingManager().bind();
        } else {
            // Without billing, the rows are built immediately. The empty list ends up holding only
            // the rows onSkuDetails adds itself.
            onSkuDetails(new ArrayList<Sku>());
        }
    }

    /**
     * lvSkus must be assigned before setListHeader and setListBottom, because both add views to
     * it. The header and footer are attached before setAdapter, which older ListView versions
     * require.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_become_vip, container, false);
        lvSkus = (ListView) parent.findViewById(R.id.lvSkus);
        setListHeader();
        setListBottom();
        lvSkus.setAdapter(adapter);
        // Popups opened from either player close themselves after a fixed delay.
        if (fromAvpPlayer || fromAapPlayer)
            setTimerToDismiss();
        return parent;
    }

    /**
     * Inflates the footer, configures its web view, loads the info HTML and attaches it under the
     * list.
     */
    private void setListBottom() {
        View view = View.inflate(getActivity(), R.layout.item_vip_popup_list_bottom_new, null);
        lableSubscriptionInfo = (WebView) view.findViewById(R.id.wvSubscriptionDetail);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
        lvSkus.addFooterView(view);
    }

    /**
     * Loads the Aap VIP description when an Aap setting exists with a non-blank description. Any
     * exception from reading the setting is logged instead of thrown, leaving the header
     * description empty.
     */
    private void setAAPDescription() {
        try {
            if (AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc())) {
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

    }

    /**
     * Loads the Avp description into the header web view. A blank value leaves it empty.
     */
    private void setAvpDescription() {
        if (!StringUtils.isBlank(subscriptionControl.getAvp_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());
        }
    }

    /**
     * Loads the general overlay description. This is the default when neither player flag is set.
     */
    private void setGenralDescription() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
        }
    }

    /**
     * onClick's external-browser branch sets AppUtils.isAlternateBrowserClosed. Clearing it here
     * means the VIP re-check runs once per return from that browser. The network call runs on a
     * new thread while a progress dialog is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Constants.IS_MAROON5_ENABLE chooses between fetching alternate
                        // subscription info and re-fetching the whole user.
                        if (Constants.IS_MAROON5_ENABLE) {
                            com.obvomex.ObvoMex.api.model.response.Response res = RestContext.getAlternateSubscriptionInfo();
                            dismissProgressDialog();
                            if (res.isSuccess()) {

                                AlternateSubscritionObject altObject = (AlternateSubscritionObject) res;

                                if (altObject != null) {

                                    // The analytics event fires only when a logged-in non-VIP user
                                    // comes back as VIP.
                                    if (AppDelegate.getUserManager().getUser() != null && !AppDelegate.getUserManager().getUser().isObvoMexVip() && altObject.is_obvomex_vip()) {
                                        //Google Analytics
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                    }

                                    // Updates the session's VIP flag before broadcasting, so
                                    // receivers of "alternate_subscription_response" read the new
                                    // value.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(altObject.is_obvomex_vip());
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                }

                                // Finishing the host activity closes the popup once the user is
                                // VIP.
                                if (altObject.is_obvomex_vip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        } else {
                            // Replaces the session user with the freshly fetched one. The VIP
                            // decision then comes from that new user.
                            com.obvomex.ObvoMex.api.model.response.Response res = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (res.isSuccess()) {

                                MainUser newUser = (MainUser) res;
                                AppSession.getInstance().setMainUser(newUser);

                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent("alternate_subscription_response"));
                                if (newUser.isObvoMexVip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        }


                    } catch (Exception ex) {
                        // Any failure, including a cast or session lookup error, is logged and the
                        // progress dialog is dismissed.
                        AndroidLogger.logException(ex.getMessage());
                        dismissProgressDialog();
                    }
                }
            }).start();

        }
    }


    /**
     * The Handler is created during onCreateView, so the runnable runs on that thread after 15000
     * ms. The null check covers the fragment having lost its activity by then.
     */
    private void setTimerToDismiss() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {

                if (getBaseActivity() != null)
                    getBaseActivity().finish();

            }
        }, 15000);
    }


    /**
     * newsFeedItem is assigned only in onCreate, so this check gives the same answer that decided
     * whether to register. addListener and removeListener therefore stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBillingManager().removeListener(billingManagerRequestToken);
            try {
                ((BaseActivity) getBaseActivity()).getBillingManager().unbind();
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }
    }

    /**
     * Billing is ready, but the rows are built from an empty list. The IAP row's price comes from
     * the saved item's own Sku, not from the manager.
     */
    @Override
    public void onReady() {
        onSkuDetails(new ArrayList<Sku>());
    }

    @Override
    public void onGetPurchases(HashMap<String, Sku> purchases) {
    }

    /**
     * Only a purchase matching the saved item's product id triggers analytics, the success
     * broadcast and closing the popup. Any non-blank product id, matching or not, is still added
     * to the unlocked content.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        if (purchase != null && !StringUtils.isBlank(purchase.getProductId())) {
            String productId = purchase.getProductId();
            if (newsFeedItem != null && productId.equals(newsFeedItem.getProductId())) {
                Intent broadcastIntent = new Intent("user_product_purchase_success");
                broadcastIntent.putExtra("purchase_product_id", productId);
                //Google Analytics
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                        GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                        GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD,
                        newsFeedItem.getContent().getTitle());

                //Analytics.
                AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                        AppUtils.getChargedDetail(newsFeedItem.getSku().getPriceAmmount(),
                                newsFeedItem.getSku().getPrice_currency_code(),
                                "Android Play Store",
                                purchase.getOrderId()),
                        AppUtils.getItemDetail("Feed Card Purchase", newsFeedItem.getDisplayTitle(getContext()), 1, null));

                // Broadcasts the success with the product id, then finishes the activity.
                getBaseActivity().getApplicationContext().sendBroadcast(broadcastIntent);
                getBaseActivity().finish();

            }
            ContentAccessUtil.addToUnlockContent(productId);
        }
    }

    /**
     * The result code is ignored; every error shows the same warning.
     */
    @Override
    public void onPurchaseError(int result) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int result) {
    }


    /**
     * Coin name: the client's coins_name is used as is, otherwise the lowercased default label.
     * The comparison is strict, so with a balance of 30 a cost of 30 goes to the confirm dialog,
     * while a cost of 50 shows the not-enough-coins dialog.
     */
    private void unlockCoinCard(final String item_id, final double cost) {
        String defaultCoinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            //If null default value will be used.
            defaultCoinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            //User does not have enough coins
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String msg = (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) ?
                    getString(R.string.warning_msg_not_enough_coins, defaultCoinName) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, defaultCoinName, defaultCoinName);

            // OK opens ProfileActivity with action "show_purchase_coin" only when coins can be
            // bought; otherwise it just closes the dialog.
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setMessage(msg).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows purchase coin section
                    if (canPurchaseCoins) {
                        Intent intentPurchase = new Intent(getActivity(), ProfileActivity.class);
                        intentPurchase.setAction("show_purchase_coin");
                        startActivity(intentPurchase);
                    }
                }
            });
            // A Cancel button is added only when buying coins is possible, since OK then navigates
            // away.
            if (canPurchaseCoins) {
                adb.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = adb.create();
            dialog.show();
            // getButton is called after show(), because the dialog's buttons are created by
            // showing it. The null checks cover a button that was never set.
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        } else {
            //proceed for deducting coins and unlocking preview
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), defaultCoinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deduct coins
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        }
    }

    /**
     * Deducts coins asynchronously. The isAlive guard skips all UI work if the fragment is gone
     * when the result arrives. On success the item is marked unlocked locally, then reported
     * through an UnlockContent request whose result is not read, then the popup closes. On failure
     * the response error is shown.
     */
    private void requestUnlockCard(final String item_id, final double cost) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
            @Override
            public void onResult(com.obvomex.ObvoMex.api.model.response.Response resp) {
                if (isAlive()) {
                    dismissProgressDialog();
                    if (resp.isSuccess()) {
                        //Unlocked Successfully.
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        mainUser.addUnlockedContent(item_id);
                        //Unlock Content with API.
                        final APIRequest.Builder builder = RequestBuilder.getBuilder();
                        // The path ids are the user id followed by the item id.
                        builder.setPathIds(mainUser.getId(), item_id);
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                        getBaseActivity().finish();
                    } else {
                        showResponseError(resp);
                    }
                }
            }
        });
    }

    /**
     * Row order is fixed: subscribe-now first, then the alternative row if enabled, then at most
     * one unlock row. That unlock row is IAP for unlock type 7 or coins for type 4, taken from the
     * saved item if there is one, else from the id arguments. For example, a type-4 saved item
     * with the alternative enabled gives three rows.
     */
    @Override
    public void onSkuDetails(List<Sku> inAppSkus) {
        mSkus = inAppSkus;
        adapter.clear();
        Sku sku = new Sku();
        sku.setType(ITEM_TYPE_SUBS_NOW);
        sku.setTitle(subscriptionControl.getSubscription_url_text());
        mSkus.add(sku);
        /*
          Provide Alternative subscription.
         */
        if (subscriptionControl.is_alt_purchase_enabled()) {
            sku = new Sku();
            // The "join_now" sku value is never read by onClick; only the type decides the action.
            sku.setSku("join_now");
            sku.setType(ITEM_TYPE_ALTERNATIVE);
            sku.setTitle(subscriptionControl.getAlt_puchase_url_text());
            mSkus.add(sku);
        }

        if (newsFeedItem != null) {
            // Unlock type 7: in-app purchase
            if (newsFeedItem.getUnlockType() == 7) {
                // Reuses the saved item's own Sku object, so setTitle and setType below change
                // that object too.
                sku = newsFeedItem.getSku();
                if (sku != null) {
                    String price = sku.getPrice();
                    try {
                        // Only whole-number strings parse. For example, "1500" is reformatted,
                        // while a string such as "1.99" throws, is logged, and the raw price is
                        // kept.
                        price = StringUtils.formatRelativeNumber(Long.parseLong(price));
                    } catch (Exception ex) {
                        AndroidLogger.logException(ex.getMessage());
                    }
                    sku.setTitle(getString(R.string.or_purchase, price));
                    sku.setType(ITEM_TYPE_IAP_PURCHASE);
                } else {
                    // With no Sku on the item the row shows an empty price. Tapping it hits the
                    // getSku() null check in onClick and shows the fetch error.
                    sku = new Sku();
                    sku.setTitle(getString(R.string.or_purchase, ""));
                    sku.setType(ITEM_TYPE_IAP_PURCHASE);
                }
                mSkus.add(sku);

            // Unlock type 4: coins
            } else if (newsFeedItem.getUnlockType() == 4) {
                // The coin row is added only when access information exists. Its title joins four
                // pieces with spaces: prefix text, cost, coin name, suffix text.
                if (newsFeedItem.getAccess() != null) {
                    String defaultCoinNamePlural = getString(R.string.label_coins);
                    if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                        defaultCoinNamePlural = AppSession.getInstance().getObvoMexClient().getCoins_name();
                    }
                    sku = new Sku();
                    sku.setTitle(getString(R.string.or_spend_text) + " " + newsFeedItem.getAccess().getCoinAccessCost() + " "
                            + defaultCoinNamePlural + " " + getString(R.string.to_unlock_this_item));
                    sku.setType(ITEM_TYPE_COIN_PURCHASE);
                    sku.setCoinAmmount(newsFeedItem.getAccess().getCoinAccessCost());
                    mSkus.add(sku);
                }
            }
        } else if (id!=null){
            if (unlockType == 7) {
                sku = skuDetails;
                if (sku != null) {
                    String price = sku.getPrice();
                    try {
                        price = StringUtils.formatRelativeNumber(Long.parseLong(price));
                    } catch (Exception ex) {
                        AndroidLogger.logException(ex.getMessage());
                    }
                    sku.setTitle(getString(R.string.or_purchase, price));
                    sku.setType(ITEM_TYPE_IAP_PURCHASE);
                } else {
                    // A blank Sku replaces a missing skuDetails. onClick's id branch then finds it
                    // non-null and passes its product id to requestPurchase.
                    skuDetails = new Sku();
                    sku = skuDetails;
                    sku.setTitle(getString(R.string.or_purchase, ""));
                    sku.setType(ITEM_TYPE_IAP_PURCHASE);

                }
                mSkus.add(sku);
            } else if (unlockType == 4) {
                String defaultCoinNamePlural = getString(R.string.label_coins);
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    defaultCoinNamePlural = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                sku = new Sku();
                // accessCoinCost is a double, so a cost of 50 shows as "50.0" in the title.
                sku.setTitle(getString(R.string.or_spend_text) + " " + accessCoinCost + " "
                        + defaultCoinNamePlural + " " + getString(R.string.to_unlock_this_item));
                sku.setType(ITEM_TYPE_COIN_PURCHASE);
                sku.setCoinAmmount(accessCoinCost);
                mSkus.add(sku);
            }
        }
        // adapter.clear() ran earlier, so the adapter now holds exactly the rows built in this
        // call.
        adapter.addAll(mSkus);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the row's type string. Any exception thrown while handling a tap is logged and
     * the tap is dropped.
     */
    @Override
    public void onClick(View v, Sku object, int position) {
        Sku skuDetail = object;
        if(skuDetail!=null){
            try {
                switch (skuDetail.getType()) {
                    case ITEM_TYPE_SUBS_NOW:
                        // A DialogActivity host is finished first. The packages screen is still
                        // started from the same, now finishing, activity.
                        if (getActivity()!=null){
                            if (getActivity() instanceof DialogActivity && !getActivity().isFinishing()){
                                getActivity().finish();
                            }
                        }

                        Intent i = new Intent(getActivity(),SubscriptionPackagesActivity.class);
                        startActivity(i);
                        break;
                    case ITEM_TYPE_ALTERNATIVE:
                        // The link opens either in the app's internal web view, or in a browser
                        // with the flag set so that onResume re-checks VIP status.
                        String alternatePurchaseLink = subscriptionControl.getAlt_puchase_url();
                        if (!StringUtils.isBlank(alternatePurchaseLink)) {
                            if (subscriptionControl.isopenInternaly()) {
                                ApplicationPager.openInternalWebView(getActivity(), alternatePurchaseLink, true, null, true, false);
                            } else {
                                AppUtils.isAlternateBrowserClosed = true;
                                AppUtils.openUrl(getActivity(), alternatePurchaseLink, false, false, null);
                            }
                        }
                        break;
                    case ITEM_TYPE_COIN_PURCHASE:
                        // Source priority for coin unlocks is FeedTopicItem, then newsFeedItem,
                        // then the id arguments.
                        if (FeedTopicItem != null) {
                            unlockCoinCard(FeedTopicItem.getIDWithName(), FeedTopicItem.getAccess().getCoinAccessCost());
                        } else if (newsFeedItem != null) {
                            unlockCoinCard(newsFeedItem.getId(), newsFeedItem.getAccess().getCoinAccessCost());
                        } else if (id != null) {
                            unlockCoinCard(id, accessCoinCost);
                        }
                        break;

                    case ITEM_TYPE_IAP_PURCHASE:
                        // The saved-item path needs a loaded Sku and otherwise shows the fetch
                        // error. The id path requests skuDetails' product id. Both send the
                        // "inapp" type and this fragment's token.
                        if (newsFeedItem != null && newsFeedItem.getProductId() != null) {

                            if (newsFeedItem.getSku() == null) {
                                showErrorIAPFetch();
                                return;
                            }

                            ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, newsFeedItem.getProductId(), "inapp");

                        } else if (id != null) {
                            if (skuDetails != null) {
                                ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, skuDetails.getProductId(), "inapp");
                            }
                        }
                        break;
                }
            }catch (Exception ex){
                AndroidLogger.logException(ex.getMessage());
            }

        }

    }

    /**
     * Uses the fetch-error text, which differs from the purchase-error text shown in
     * onPurchaseError.
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * Header setup: logo, title and description are set only when subscription controls exist. For
     * the description, fromAvpPlayer wins over fromAapPlayer when both are set. The text zoom of
     * 90 is set before setWebViewSetting, which leaves text zoom alone.
     */
    private void setListHeader() {
        View view = View.inflate(getActivity(), R.layout.item_vip_popup_list_header_new, null);
        final ImageView img = (ImageView) view.findViewById(R.id.vip_logo_image);
        final TextView headerLable = (TextView) view.findViewById(R.id.become_vip_text);
        wvDetails = (WebView) view.findViewById(R.id.wvDetails);
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);
        if (subscriptionControl != null) {
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon())) {
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(),img);
            }
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title())) {
                headerLable.setText(subscriptionControl.getSubscription_overlay_title());
            }
            if (fromAvpPlayer) {
                setAvpDescription();
            } else if (fromAapPlayer) {
                setAAPDescription();
            } else {
                setGenralDescription();
            }
        }
        lvSkus.addHeaderView(view);
    }

    /**
     * Loads the Android-specific subscription info into the footer. A blank value leaves it empty.
     */
    private void setSubcriptionInfoText() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {
            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }

    }

    /**
     * For example, "<p>Hi</p>" becomes the CSS prefix, then "<p>Hi</p>", then "</body></html>".
     */
    private String getHTMLdataWithCSS(String data) {
        return inLineCSS + data + "</body></html>";
    }

    /**
     * Wide viewport and all zooming are off, so the fixed-pixel viewport written into inLineCSS
     * sets the layout. JavaScript is enabled for the loaded HTML.
     */
    private void setWebViewSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL. A blank URL therefore opens nothing and also does not
            // navigate the web view. A mailto link opens an app chooser for the parsed recipient.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are always handled by the app (mail chooser or external/internal browser), never inside this webview
                if (StringUtils.isBlank(url) || !url.startsWith("mailto:")) {
                    if (!StringUtils.isBlank(url)) {
                        AppUtils.openUrl(getActivity(), url, true, true, null);
                    }
                } else {
                    Activity a = getActivity();
                    if (a != null) {
                        MailTo mt = MailTo.parse(url);
                        a.startActivity(Intent.createChooser(newEmailIntent(mt.getTo()), "Send email..."));
                    }
                }
                return true;
            }
        });
    }

    /**
     * Relative URLs in the HTML resolve against the app's asset folder. The content is wrapped
     * with the shared CSS prefix first.
     */
    private void loadDataInWebView(WebView webView, String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(html), "text/html", "UTF-8", "");
    }

    /**
     * Consults only the saved item, not the unlockType from the id arguments. Both onCreate and
     * onDestroy call it.
     */
    private boolean shouldInitialiseBillingLibrary() {
        //Initialise billing library only if required (It will only be required when FeedItem is Iap_purchase item i.e. UnlockTpe 7).
        return newsFeedItem != null && newsFeedItem.getUnlockType() == 7;
    }

    /**
     * ACTION_SENDTO with a mailto: Uri limits the chooser to apps that handle email.
     */
    private Intent newEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", address, null));
        return intent;
    }

}
