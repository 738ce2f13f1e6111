package com.obvomex.ObvoMex.ui.fragment;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener, BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    public static boolean commentClicked;

    private boolean isFetchingSkuDetailAgain;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private boolean isPurchasesFetched;

    private Activity mActivity;
    private NewsFeedItem mChatItem;
    private List<BillingManager.Sku> mskus;

    private boolean isCallToOnNewsFeedResponsePending;
    private String pendingCurrentRequestTag;
    private String pendingSearchQuery;
    private boolean pendingIsTabSelected;
    private NewsFeedResponse pendingNewsFeedResponse;

    private String requestTag;

    private NewsFeedAdapter adapter;
    private ArrayList<String> listProductId;
    private int billingManagerRequestToken = hashCode();


    /**
     * based on live chat status open discussion fragment
     * @param item
     */
    private void checkStatusForLiveChat(NewsFeedItem item){
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }

                        Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), "" + item.getContent().getId());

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
                                    endChat(item);
                                    return;
                                }
                                if(commentClicked == false){
                                    openDiscussion(item, chatIsOpen);
                                }
                            } else {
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

        new Thread(new Runnable() {
            @Override
            public void run() {

                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }

                Response response = RestContext.endChat(accessToken.getAccessToken(), "0", ""+item.getContent().getId(), false, false, false, false, false, false, 0, -1, ((item.getContent().isLiveVideoChat()) ? 5 : 4));

                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    showResponseError(response);
                    return;
                }

                dismissProgressDialog();

                //mark locally as closed
                item.getContent().setStatus(false);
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
        builder.setListener(this);                                      // sets the dialog action listener
        builder.showDialog(getActivity());
    }

    @Override
    public void onDialogAction(String tag, String clickAction) {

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
        if (item == null) {
            return false;
        }

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            //Restrict guest user from age / gender restricted content
            return getBaseActivity().checkGuestUserWithWarning();
        }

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
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();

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

        MainUser user = AppSession.getInstance().getMainUser();

        if(purchase != null && user != null && !user.isObvoMexVip()) {
            //Save the subscription if the user is not vip yet
            SubscriptionPackageData data = AppDelegate.getInstance().getSubscriptionPlans();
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

                BillingManager.Sku selectedSku = AppUtils.getselectedSku(purchase.getProductId(), mskus);
                ((BaseActivity) getBaseActivity()).vipSubscriptionCancelOrRenew(purchase, selectedSku);
                return;
            }
        }

        if (purchase == null || adapter == null) {
            return;
        }

        String purchaseProductId = purchase.getProductId();
        ContentAccessUtil.addToUnlockContent(purchaseProductId);
        addPurchasedInformationToList(purchase);

        addPurchasedProductInPurchasedList(purchaseProductId);
    }

    private void addPurchasedProductInPurchasedList(String purchaseProductId) {
        //Update the locally kept purchased items
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {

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

        if (skus == null)
            return;

        MainUser user = AppSession.getInstance().getMainUser();

        if((mskus == null && user != null && !user.isObvoMexVip())) {
            //fetch user subscription detail and ignore rest
            this.mskus = skus;

            BillingManager billingManager = ((BaseActivity) getBaseActivity()).getBillingManager();
            AppUtils.requestPurchase(billingManager, billingManagerRequestToken);
            return;
        }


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

        if(skus.size() == 0){
            if(listProductId != null && listProductId.size() > 0) {
                arrayListProductIdNotHavingSku.addAll(listProductId);
            }

            if(pendingCurrentRequestTag.equals(requestTag))
                onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery, null);

            return;
        }

        HashMap<String, BillingManager.Sku> hashMapSkus = new HashMap<>();

        for (BillingManager.Sku sku : skus) {
            hashMapSkus.put(sku.getSku(), sku);
        }

        if(pendingCurrentRequestTag.equals(requestTag))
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
        InAppItemsBean.getInstance().setPurchasedItems(data);

        isPurchasesFetched = true;

        requestNewsFeedWithFilter(pendingSearchQuery, pendingIsTabSelected);
    }

    @Override
    public void onDissmissProgress() {
        this.onSongResume();
    }
}
