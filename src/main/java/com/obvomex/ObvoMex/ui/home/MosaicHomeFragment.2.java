package com.obvomex.ObvoMex.ui.home;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.CountDownTimerView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener,
        OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    String latitude = null;
    String longitude = null;
    private ProgressBar carousalProgressBar;
    private View carousalViewLayout;
    private LinearLayout mainView;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private CarousalView mCarousalView;
    private boolean doHaveMainFeed;
    private BaseActivity mBaseActivity;
    private CountDownTimerView countDownTimerView;
    private ArrayList<String> listProductIdsOfCarousal;
    private ArrayList<String> listProductIdsOfCTA;
    private NewsFeedResponse pendingCarousalListData;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private boolean isCalledFromCarouselFeeds;
    private boolean isCalledFromCTAButton;
    // Used to differentiate BillingManager responses from other fragments.
    private int billingManagerRequestToken = hashCode();

    // Returns the pixel width given in a width="..." attribute, or 0 for a percentage or missing width.
    private double getContentWidth(String pattern) {
        // A null input, a percentage width or no width attribute all give 0.0.
        if (pattern == null) {
            return 0.0;
        }
        // A percentage width is checked first because the pixel pattern below would also match its
        // leading digits, e.g. `width="100%` would otherwise return 100.
        Pattern mPattern = Pattern.compile("width=\"\\d+%");
        Matcher mMatcher = mPattern.matcher(pattern);
        if (mMatcher.find()) {
            return 0.0;
        } else {
            Pattern iframePattern = Pattern.compile("width=\"\\d+");
            Matcher iframeMatcher = iframePattern.matcher(pattern);
            if (iframeMatcher.find()) {
                String ddd = iframeMatcher.group();
                // Drops the seven characters of `width="` so only the digits remain, e.g.
                // `width="640` gives "640" and returns 640.0.
                String dddd = ddd.substring(7);
                return Integer.parseInt(dddd);
            }
            return 0.0;
        }
    }

    private void requestFeaturedFeeds() {

        if (isAlive()) {
            // Location is read on the calling thread and copied into fields. If the fragment is
            // not alive or no fix exists, the previous values (initially null) are sent.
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

                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (mainUser == null || AppSession.getInstance().getMainUser().isGuest()) {
                    //do nothing
                } else {
                    String birthDate = AppSession.getInstance().getMainUser().getBirthDate();
                    if (!StringUtils.isBlank(birthDate)) {
                        String birthdateFormatted = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                        // formatBirthDate must yield MM/dd/yyyy. Any other shape makes parse
                        // throw, and nothing in this thread catches it.
                        DateTime parsedDt = DateTime.parse(birthdateFormatted, DateTimeFormat.forPattern("MM/dd/yyyy"));
                        DateTime now = DateTime.now();
                        // Subtracting the birth year from the current date gives a whole-year
                        // difference that ignores month and day. A birth year 30 years back gives
                        // "30" even if the birthday is still ahead.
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
                        if (!isAlive()) {
                            return;
                        }

                        // A failed featured-feed call still goes on to the CTA rows, with a null
                        // list, so the home screen is built without featured feeds.
                        if (!result.isSuccess()) {
                            requestCTARowList(null);
                        } else {
                            FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) result;
                            FeaturedFeeds mainFeatureFeeds = featuredFeedsMain.getMain_feed();
                            if (mainFeatureFeeds != null) {
                                // The main theme is saved before the colour is applied, so it is
                                // stored even if the fragment has already gone.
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
                            // This is recorded before the null check on the list, so the home icon
                            // reflects the hidden flag even when no featured feeds arrive.
                            doHaveMainFeed = !featuredFeedsMain.isHide_main_feed();
                            // On success with a null featured list, requestCTARowList is never
                            // called.
                            if (listFF != null) {
                                // When Main Feed is Hidden then it should be excluded from Featured Feeds List for Menu.
                                if (!(featuredFeedsMain.isHide_main_feed()) && (listFF.size() == 0 || (listFF.size()> 0 && listFF.get(0).get_id() != -1))) {
                                    FeaturedFeeds mainFeeds = featuredFeedsMain.getMain_feed();
                                    if (mainFeeds == null) {
                                        mainFeeds = new FeaturedFeeds();
                                        // With no main feed object from the server, a placeholder
                                        // is built from the client name so the menu still has an
                                        // entry.
                                        mainFeeds.setName("" + getString(R.string.client_name) + " (All News)");
                                    }
                                    // The id is forced to -1 even on the server's object, because
                                    // the check above relies on that marker.
                                    mainFeeds.set_id(-1);
                                    listFF.add(0, mainFeeds);
                                }
                                // The theme bean is replaced only when at least one feed exists
                                // and feed topics are enabled. Otherwise the earlier bean in
                                // AppSession is kept.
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
                                requestCTARowList(listFF);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private String requestTag;

    private void requestHomeScreenCarouselFeeds() {
        // Each call gets a fresh tag, and a result is displayed only if its tag still equals the
        // latest one, so an older request that finishes late is ignored.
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
                    // Without an access token the request is abandoned after a warning, and the
                    // spinner is left showing.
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
                        showResponseError(feedResponse);
                        // The spinner is hidden on the UI thread because this code runs on a
                        // worker thread.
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

                    listProductIdsOfCarousal = getProductIdFromCarousalList(newsFeedResponse.getCards());

                    if (listProductIdsOfCarousal.size() > 0) {
                        // While SKU details are fetched, the response is held here instead of
                        // being shown, and the flag records that this SKU request came from the
                        // carousel.
                        pendingCarousalListData = newsFeedResponse;
                        isCalledFromCarouselFeeds = true;
                        fetchSkuDetail(listProductIdsOfCarousal);
                    } else {
                        // The tag check applies only to this branch. A response waiting on SKU
                        // details is stored whether or not it is still the latest.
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

    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs later on the UI thread, so the fragment may already be detached.
                if (!isAlive()) {
                    return;
                }
                int backDrawableColor = ContextCompat.getColor(mBaseActivity, R.color.darkest);
                int borderColor = 0;

                int borderSize = 0;

                try {
                    if (newsFeedResponse.isCarousel_box_outline_color()) {
                        borderColor = Color.parseColor(newsFeedResponse.getCarouselBorderColor());
                        borderSize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                    }
                } catch (Exception ex) {
                    // Falls back to a grey border whenever the configured colour is missing or
                    // cannot be parsed, since parseColor throws on unknown strings.
                    borderColor = Color.parseColor("#A9A9A9");
                    borderSize = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }


                mCarousalView.setBackground(AppUtils.getFillDrawable(mBaseActivity, backDrawableColor, borderColor, null));

                // The cast needs getCards to return an ArrayList; any other List type throws
                // ClassCastException.
                listCarousalCards = (ArrayList<NewsFeedItem>) newsFeedResponse.getCards();
                mCarousalView.addSlider(listCarousalCards, newsFeedResponse.isCarousel_auto_rotation(), newsFeedResponse.isCarousel_gradient());
                // The padding equals the border width, which insets the cards by the same amount
                // the border takes.
                mCarousalView.setPadding(borderSize, borderSize, borderSize, borderSize);

                if (newsFeedResponse.isCarousel_auto_rotation()) {
                    mCarousalView.startAutoSliding();
                } else {
                    mCarousalView.stopAutoSliding();
                }
                if (carousalProgressBar != null) {
                    carousalProgressBar.setVisibility(View.GONE);
                }

                // With no cards the whole carousel section is hidden, though the slider has
                // already been given the empty list.
                if (newsFeedResponse.getCards() == null || newsFeedResponse.getCards().size() == 0) {
                    carousalViewLayout.setVisibility(View.GONE);
                }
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
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        // With no cards or no purchase record, nothing is marked.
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

    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCarousal) {
        // The token tags this request so billing responses meant for other fragments can be told
        // apart. Only "inapp" products are requested.
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken, listProductIdsOfCarousal,
                "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().
                        isFixed_price_enabled());
    }

    private ArrayList<String> getProductIdFromCarousalList(List<NewsFeedItem> listCarousalCards) {
        ArrayList<String> listProductIdsOfCarousal = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem item : listCarousalCards) {
            String productId = item.getProductId();
            // Already purchased products are left out, so only unpurchased ones are queried.
            // Duplicate ids are kept. Both the list and the purchased map must be non-null.
            if (productId != null && !productId.equals("")) {
                if (!purchasedItems.containsKey(productId))
                    listProductIdsOfCarousal.add(productId);
            }
        }
        return listProductIdsOfCarousal;
    }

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
                // On failure the HTML widget still loads, and the home icon is shown with zero
                // menu buttons.
                if (!result.isSuccess()) {
                    showResponseError(result);
                    if (mBaseActivity != null) {
                        loadHtmlWidget();
                        if (isAlive()) {
                            ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, listFF != null ? listFF.size() : 0, 0);
                        }
                    }
                } else {
                    ResponseList<CTARowBean> ctaRowBeans = (ResponseList<CTARowBean>) result;
                    ResponseList<CTAButtonBean> ctaButtonBeans = new ResponseList<>();
                    // Buttons from every row are flattened into one list for storage, SKU lookup
                    // and the menu count.
                    for (CTARowBean bean : ctaRowBeans) {
                        ctaButtonBeans.addAll(bean.getCta_buttons());
                    }
                    if (ctaButtonBeans.size() > 0) {
                        SharedPref.getInstance(getActivity()).saveCTAButtonListObject(ctaButtonBeans);
                        listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonBeans);
                        if (listProductIdsOfCTA.size() > 0) {
                            // Display is deferred while SKU details are fetched. The buttons are
                            // held and flagged as a CTA request, the same way the carousel does
                            // it.
                            pendingCTAButtonBeans = ctaButtonBeans;
                            isCalledFromCTAButton = true;
                            fetchSkuDetail(listProductIdsOfCTA);
                        } else {
                            addPurchasedProductsInCTAButtonResponse(ctaButtonBeans);
                            displayCTAButtonData(ctaButtonBeans);
                            getCtaRows(ctaRowBeans);
                        }
                    }
                    // Only buttons flagged for the hamburger menu are passed on. Their count is
                    // what the home icon receives.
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
                        // Replaces the row's button list in place, so only home-CTA buttons remain
                        // on this bean after the loop.
                        ctaRowBean.setCta_buttons(data);
                        // Rows are filtered first and then checked for height. The (int) cast
                        // means any height that truncates to 0 is skipped and gets no view.
                        if ((int) ctaRowBean.getRow_height() == 0) {
                            continue;
                        }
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

    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCTAButtons) {
        ArrayList<String> listProductIdsOfCarousal = new ArrayList<>();
        HashMap<String, BillingManager.Sku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

        for (CTAButtonBean tempBean : listCTAButtons) {
            NewsFeedItem tempItem = tempBean.getCard();
            // Only buttons of type "card" (any case) with a card attached supply product ids, and
            // getButton_type must be non-null.
            if (tempBean.getButton_type().equalsIgnoreCase("card") && tempItem != null) {
                String productId = tempItem.getProductId();
                if (productId != null && !productId.equals("")) {

                    // Unlike the carousal version, a null purchased map here yields no ids at all,
                    // so no SKU request follows.
                    if (purchasedItems != null && !purchasedItems.containsKey(productId))
                        listProductIdsOfCarousal.add(productId);
                }
            }
        }
        return listProductIdsOfCarousal;
    }

}
