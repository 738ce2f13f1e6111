package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.ChoosenSocialPromotionOption;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.EventData;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Fragment for the feed list. It pages the feed, marks cards with SKU and purchase state, puts ads
 * between cards, runs a per-second sale timer when the feed has products, and creates live chat
 * cards.
 */
public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener,
        BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private NewsFeedAdapter adapter;
    private ManualAdCardsProvider cardProvider;
    EventData geEventData;
    private Timer timer;
    boolean isImpressionEventTriggered;
    private FeaturedFeeds mainFeedThemeInfo;
    private ImageView imgHeroImageOverlayStrip;
    private View newsFeedHeaderLayout;
    private SaleTimerTask customRunnable = null;
    private Activity mActivity;
    private SelfPublishDialogs mSelfPublishDialog;
    private ListView listView;

    private boolean isFacebookChecked;
    private boolean isTwitterChecked;
    private boolean isPushNotificationChecked;
    private String facebookShareText;
    private String twitterShareText;
    private String pushNotificationText;

    private boolean doRefreshOnresume;

    /**
     * Tags this fragment's billing listener and purchase requests. onDestroy passes the same value
     * to removeListener, so it must stay fixed for the fragment's lifetime.
     */
    private int billingManagerRequestToken = hashCode();


    /**
     * Static, so it is shared by every instance. While it is true, a newly created chat card is
     * not opened in a discussion.
     */
    public static boolean commentClicked;


    private boolean isCallToOnNewsFeedResponsePending;


    @Override
    public void onDestroy() {
        // The whole teardown is inside one try, so a failing step skips every step after it
        // instead of crashing.
        super.onDestroy();
        try {
            if (NewsFeedFragment.this.adapter != null) {
                NewsFeedFragment.this.adapter.clear();
                NewsFeedFragment.this.adapter = null;
            }

            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBillingManager().removeListener(billingManagerRequestToken);
            ((BaseActivity) getBaseActivity()).getBillingManager().unbind();

            // The timer is cancelled only when a sale task exists, because onNewsFeedResponse
            // always creates the two together.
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

    /**
     * Returns the "page" query parameter of the next-page link. For example, "...?page=3" gives
     * "3". Returns "1" when there is no adapter, pagination or next link, and null when the link
     * has no page parameter.
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }
        return "1";
    }

    private void requestLike(NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem refreshedItem) {
                refreshChild(refreshedItem);
            }
        });
    }

    private void startLiveVideoChat(Bundle bundle) {
        doRefreshOnresume = true;
        if (mSelfPublishDialog != null) {
            mSelfPublishDialog.dismiss();
        }
        ApplicationPager.openVideoLiveChat(getActivity(), bundle);
    }

    private void addItemToTracker(NewsFeedItem item) {
        // Cleared first, so the tracker holds only this one item.
        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
        tracker.clearTrackerArrayList();
        int likesCount = item.getLikes_count();
        tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());
    }

    private void requestNewsFeed(boolean pendingIsTabSelected) {
        requestNewsFeedWithFilter(null, pendingIsTabSelected);
    }

    // Product ids of the given cards that are not purchased yet
    private ArrayList<String> getListProductId(List<NewsFeedItem> cards) {
        ArrayList<String> productIds = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : cards) {
            String productId = item.getProductId();
            // Null and empty ids are skipped. When the purchased map is null, no id is filtered
            // out as purchased. Duplicate ids are kept.
            if (productId == null || productId.equals("")
                    || purchasedItems != null && purchasedItems.containsKey(productId)) {
                continue;
            }
            productIds.add(productId);
        }
        return productIds;
    }

    /**
     * Does nothing when there is no activity or billing manager. It asks for "inapp" purchases
     * tagged with this fragment's token.
     */
    private void requestFetchPurchases() {
        if (getBaseActivity() == null) {
            return;
        }
        if (((BaseActivity) getBaseActivity()).getBillingManager() == null) {
            return;
        }
        ((BaseActivity) getBaseActivity()).getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    /**
     * The network call runs on a new thread. Type 5 must have stream credentials and is reported
     * as live video; type 4 is reported as live chat.
     */
    private void executeChatCardApi(final int type, final MultipartModel multipartModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a live video card needs stream credentials before it can be created
                if (type == 5 && (geEventData == null || StringUtils.isBlank(geEventData.getIngestionAddress()))) {
                    dismissProgressDialog();
                    showStreamCreadentialError(type, true);
                    return;
                }
                showProgressDialogOnUIThread();
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.error_access_token_not_found));
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                    return;
                }
                // Only type 5 sends the stream watch URI; every other type sends "". The fixed "1"
                // is sent on every call.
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
                    // For type 5, a 406 shows the credential dialog and stops here, so the generic
                    // message is not shown too.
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
                // The fragment may have been detached while the request ran on this thread, so it
                // is checked before the activity is touched.
                if (isAlive() && card != null) {
                    SharedPref.getInstance(getBaseActivity().getApplicationContext()).saveLatestChatId(card.getId());
                }
                card.getContent().setIsLiveVideo(type == 5);
                card.setLive_broadcast_url(geEventData == null ? "" : geEventData.getIngestionAddress());

                // Keeps the chosen promotion options in the shared singleton, so they are still
                // available after this call returns.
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


    /**
     * Returns true only for type 5 with a failed creation, even when no dialog can be shown
     * because mActivity is null. Callers treat true as "already handled".
     */
    private boolean showStreamCreadentialError(int chatType, boolean isCreationFailed) {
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
        // The pending flag and the refresh state are cleared at once. The view work below is
        // posted to the UI thread because it touches the adapter and views.
        isCallToOnNewsFeedResponsePending = false;
        finishRefreshing();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                adapter.resetAdapterToNormalViews();

                List<NewsFeedItem> mCards = newsFeedResponse.getCards();

                FeaturedFeeds mainfeedTheme = SharedPref.getInstance(getContext()).getMainThemeInfoObject();


                //update sku in CARDS
                for (NewsFeedItem item : mCards) {
                    checkExistingFile(item);

                    // A card gets a SKU only when its product id has an entry in
                    // availableProducts.
                    String productId = item.getProductId();
                    if (productId != null && !productId.equals("")) {
                        if (null != availableProducts && availableProducts.containsKey(productId)) {
                            item.setSku(availableProducts.get(productId));
                        }
                    }

                    // This also runs for cards without a product id; a HashMap lookup with a null
                    // key is allowed.
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null && InAppItemsBean.getInstance().getPurchasedItems().containsKey(productId)) {
                        item.setPurchased(true);
                    }
                }

                // A card whose theme differs from the main theme by id or name, and that matches
                // no known featured feed, takes the main theme's info.
                if (mainfeedTheme != null) {
                    for (NewsFeedItem item : mCards) {
                        if (item.getThemeInfo() != null) {
                            if (item.getThemeInfo().getId() != mainfeedTheme.get_id() || !item.getThemeInfo().getName().equals(mainfeedTheme.getName())) {
                                FeaturedFeeds f = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                                if (f == null) {
                                    item.setTheme_info(mainfeedTheme.getTheme_info());
                                }
                            }
                        }
                    }
                }
                // The adapter receives the cards with ads inserted, so its item count can exceed
                // the card count.
                adapter.addAll(cardProvider.insertAdsBetweenCards(newsFeedResponse.getCards(), AppDelegate.getNativeAdsManager()));

                // Any earlier sale task is stopped before it is replaced, so only one timer ticks.
                if (newsFeedResponse.isHasProduct()) {
                    if (customRunnable != null) {
                        customRunnable.finishTask();

                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }

                    // Offset between the local clock now and the device time in the response. For
                    // example, 10500 ms minus 10000 ms gives 500 ms.
                    long elapsedTime = Calendar.getInstance().getTimeInMillis() - newsFeedResponse.getDeviceTime();

                    customRunnable = new SaleTimerTask(getActivity(), adapter.getAllItems(), listView, adapter);
                    customRunnable.setElapsed_time(elapsedTime);
                    timer = new Timer();
                    // Starts at once and then runs every 1000 ms.
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }

                if (getActivity() != null && getActivity().findViewById(R.id.loaderview) != null) {
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                }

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

                // Stored so getPageNumber can read the next page from it.
                adapter.setPagination(newsFeedResponse.getPagination());


                // The first item's card background colour tints the list, header and hero strip.
                // An unparseable colour leaves the previous tint in place. A blank colour or
                // missing theme resets all three to white.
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
                    if (!StringUtils.isBlank(query)) {
                        tvNoContent.setText(getString(R.string.no_search_result) + " \"" + query + "\"");
                        tvNoContent.setVisibility(View.VISIBLE);
                        listView.setEmptyView(tvNoContent);
                    }
                }


                // The flag is set only once the activity has a feed item. Until then, every
                // response records impressions again: one count event plus one event per card for
                // each analytics provider.
                if (!isImpressionEventTriggered) {

                    if (((FeedActivity) mActivity).getFeedItem() != null) {
                        isImpressionEventTriggered = true;
                    }

                    if (newsFeedResponse.getCards() != null) {
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedImpression", false, null, false, null, null, null, null, null, "" + newsFeedResponse.getCards().size());
                    }

                    for (NewsFeedItem item : newsFeedResponse.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(mActivity, null, item));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), null, item);
                    }
                }


                // The hero strip is shown when slant is enabled, the main theme has the hero image
                // toggled on, and the first item is not a video while metadata is enabled. With
                // slant on but the toggle off, its visibility is left unchanged.
                if (adapter.getCount() > 0) {
                    NewsFeedItem item = adapter.getItem(0);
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

}
