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

    private static final int REQUEST_CODE_OPEN_ID = 23;

    private View mHtmlWidgetLayout;
    private CarousalView mCarousalView;
    private Typeface typeface;
    private boolean mIsProgressAnimated;

    private LinearLayout layoutGuestUser, mainView;
    private View layoutRegisteredUser, carousalViewLayout;
    private ImageView mProfileImage, imageviewHeaderDc;
    private ImageView statusBarBg;
    private ProgressBar progressLevel, carousalProgressBar;
    private Button buttonLogin, buttonRegister;
    private TextView mRegisterText, mUserPointsTxt, mUserPoints, mSupporterMinLevelTxt, mSupporterMaxLevelTxt, mReachedMaxLevelText, textviewUpgradeLevel, mtextview_lifetime;
    private View divider;
    private WebView mWebview, mWebviewForPercent;
    private CountDownTimerView countDownTimerView;
    private Dialog cordovaDialog;

    private Activity mActivity;
    private BaseActivity mBaseActivity;
    private CScrollView mScrollView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private List<BillingManager.Sku> mskus;
    private String requestTag;
    private Response cityResponse;
    private boolean doHaveMainFeed;
    private Location currentLocation;
    String latitude = null;
    String longitude = null;
    private ArrayList<CitySections> arrayCityList;
    private int screenWidth;
    /**
     * Identifies this fragment both as a billing listener and as the requester of billing calls.
     * The same token must be used for addListener and for every request.
     */
    private int billingManagerRequestToken = hashCode();
    private boolean isUserStatusBarshown = false;
    private boolean isCarouselShown = false;


    private boolean isFetchingSkuDetailAgain;

    private boolean isHTMLWidgetVisble = false;
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private NewsFeedResponse pendingCarousalListData;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private boolean isCalledFromCarouselFeeds;
    private boolean isCalledFromCTAButton;
    private boolean doRefreshOnResume = false;
    private boolean isInBackground = false;
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The product is recorded as purchased first, so the carousel and CTA update already
            // see it.
            if (intent.getAction().equals("user_product_purchase_success")) {
                String purchaseProductID = intent.getStringExtra("purchase_product_id");
                addPurchasedProductInPurchasedList(purchaseProductID);
                updateCarousalAndCTAForPurchasedProduct(purchaseProductID);
            } else {
                if (intent.getAction() != null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED")) {
                    // While the fragment is in the background, a location change only marks the
                    // page for a refresh on resume instead of refreshing right away.
                    if (isInBackground)
                        doRefreshOnResume = true;
                    else
                        refreshPage();
                }
            }

        }
    };
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private ArrayList<NewsFeedItem> listCarousalCards;
    private boolean isOpenUrl;

    private ArrayList<String> listProductIdsOfCarousal;
    private ArrayList<String> listProductIdsOfCTA;
    private ResponseList<CTAButtonBean> listCtaButtons;
    private boolean isAlreadyCalculated;
    /**
     * Touch listener for Dimming the button while pressed
     */
    private View.OnTouchListener mDimTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every event is consumed, so the view gets the whole gesture. Actions fire only on
            // ACTION_UP.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    return true;
                // A cancelled gesture restores the alpha without triggering any action.
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1f);
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setAlpha(1f);
                    if (view == buttonLogin) {
                        // The in-app user form is used when OpenID is off or the community is
                        // private. Otherwise login goes through OpenIdLoginActivity and its result
                        // comes back under REQUEST_CODE_OPEN_ID.
                        if (!Constants.IS_OPENID_ENABLED || AppUtils.isPrivateCommunity()) {
                            Bundle bundle = new Bundle();
                            // buttonLogin passes userform_state 0 and buttonRegister passes 1.
                            bundle.putInt("userform_state", 0);
                            ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
                        } else {
                            startActivityForResult(new Intent(getActivity(), OpenIdLoginActivity.class), REQUEST_CODE_OPEN_ID);

                        }
                    } else if (view == buttonRegister) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("userform_state", 1);
                        ((BaseActivity) getActivity()).getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
                    } else if (view == layoutTopHeader || view == layoutRegisteredUser) {
                        ApplicationPager.openProfile(mBaseActivity, null);
                    }
                    return true;
            }
            return true;
        }
    };
    private View layoutTopHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getBaseActivity();
        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Width in physical pixels of the default display.
        screenWidth = outMetrics.widthPixels;
        initMethod();
    }

    private void initMethod() {

        // The listener is registered before bind and before the SKU request, so replies to those
        // calls can reach this fragment.
        mBaseActivity.getBillingManager().addListener(billingManagerRequestToken, this);
        ((BaseActivity) getBaseActivity()).getBillingManager().bind();
        AppUtils.requestSkuDetailsForSubscrition(mBaseActivity, mBaseActivity.getBillingManager(), billingManagerRequestToken);

        IntentFilter intentFilter = new IntentFilter("user_vip_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_CHANGED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_UNLOCKED_CONTENT_CHANGED");
        intentFilter.addAction("user_product_purchase_success");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.SIGNIFICANT_LOCATION_CHANGED");
        // The receiver is registered on the activity, so it receives these actions for as long as
        // it stays registered there.
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);

        if (Constants.IS_TAB_BAR_ENABLED) {
            setHasOptionsMenu(true);
            ActionBarUtils.setHomeButtonEnabled(mBaseActivity, true);
        } else {

            ActionBarUtils.hide(mBaseActivity);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homescreen_zbb, container, false);
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Home Screen");
        setHomeScreenBgIfAvailable(view);

        return view;
    }

    private void setHomeScreenBgIfAvailable(View view) {
        ImageView img = view.findViewById(R.id.home_bg_image);
        String mBackgroundImage = AppSession.getInstance().getObvoMexClient().getHome_screen().getBackground_image();
        if (!StringUtils.isBlank(mBackgroundImage)) {
            ImageHelper.displayDefaultImage(mBackgroundImage, img);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These flags must be set before findViewByIds, which hides the carousel based on
        // isCarouselShown.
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
        // When purchases are already cached, the carousel and featured feeds load immediately.
        // Otherwise purchases are requested first.
        if (InAppItemsBean.getInstance().getPurchasedItems() == null) {
            requestFetchPurchases();
        } else {
            executePendingOnActivityResult();
        }
    }

    private void findViewByIds(View view) {
        mScrollView = (CScrollView) view.findViewById(R.id.scroll_view_home);
        mainView = (LinearLayout) view.findViewById(R.id.homeScreenMainView);
        carousalViewLayout = view.findViewById(R.id.carousal_view_home_parent);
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

    private void requestFetchPurchases() {
        mBaseActivity.getBillingManager().requestGetPurchases(billingManagerRequestToken, "inapp", null);
    }

    private void requestContentFilterList() {
        RestContext.getFeedFiltersAsync(-1, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                FeedFilterObject mFeedFilterObject = (FeedFilterObject) response;
                // A response without filters leaves the stored filter map unchanged.
                if (mFeedFilterObject.getFeed_filters() != null) {
                    List<FeedFilter> feedFilters = mFeedFilterObject.getFeed_filters();
                    AppSession.getInstance().setFeedsFilterMap(feedFilters);
                }
            }
        });
    }

    private void executePendingOnActivityResult() {
        if (isCarouselShown)
            requestHomeScreenCarouselFeeds();
        requestFeaturedFeeds();
    }

    private void loadHtmlWidget() {

        // When the widget is disabled, no request is made at all.
        if (!isHTMLWidgetVisble) {
            mHtmlWidgetLayout.setVisibility(View.GONE);
        } else {
            if (isAlive()) {
                // Without a known location, 0, 0 is sent as the coordinates and the string fields
                // keep their previous values.
                double latitude = 0, longitude = 0;
                Location loc = ((HomeActivity) getActivity()).getCurrentLoacationObject();
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    this.latitude = "" + latitude;
                    this.longitude = "" + longitude;
                }
            }
            // The user lookup and the birth-date parsing run off the main thread. The network
            // result is then handled in the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String age = null;
                    String gender = null;
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // DateUtils.formatBirthDate must produce MM/dd/yyyy, or DateTime.parse
                            // throws.
                            DateTime birthdate = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                            int yearOfBirth = birthdate.year().get();
                            DateTime now = DateTime.now();
                            // Subtracting the birth year from now leaves a year value equal to the
                            // difference in calendar years. Month and day of birth are not taken
                            // into account.
                            DateTime dob = now.minusYears(yearOfBirth);
                            age = "" + (dob.getYear());
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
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

    private void setWebView(Response response) {
        final HomeScreenHtmlWidget mHtmlWidget = (HomeScreenHtmlWidget) response;
        // A null cast result means there is nothing to show, so the widget is left as it is.
        if (mHtmlWidget == null)
            return;
        mWebview.setVisibility(mHtmlWidget.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
        // The layout becomes visible only when the widget is enabled and has HTML. Otherwise it
        // stays gone.
        if (mHtmlWidget.isHs_widget_enabled() && !StringUtils.isBlank(mHtmlWidget.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.VISIBLE);
            int strokeWidth = 0;
            int strokeColor = 0;
            // Any failure while reading the outline colour, such as a malformed or missing colour
            // string, falls back to a grey border.
            try {
                if (mHtmlWidget.isHtml_widget_outline_color()) {
                    strokeColor = Color.parseColor(mHtmlWidget.getWidget_border());
                    strokeWidth = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                }
            } catch (Exception e) {

                strokeColor = Color.parseColor("#A9A9A9");
                // getResources needs the fragment to be attached, so a 1 px stroke is used when
                // there is no activity.
                if (getActivity() != null) {
                    strokeWidth = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
                } else {
                    strokeWidth = 1;
                }
            }

            mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.WHITE, strokeColor, null));
            // Padding the layout by the stroke width keeps the WebView from covering the border
            // drawn by the background.
            mHtmlWidgetLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            // The black page background is what resizeWithBitmap relies on to find the content
            // edges. Changing it would break that measurement.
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
            // Both WebViews load this same string, so a change here affects the measured and the
            // displayed copy alike.
            mWebview.loadData(content, "text/html", null);
            int scale = 0;
            if (isAlive()) {
                mWebview.setPadding(0, 0, 0, 0);
                scale = getScale(mHtmlWidget.getHs_widget(), 0);
                if (scale == 0) {
                    mWebview.getSettings().setLoadWithOverviewMode(true);
                    mWebview.setInitialScale(100);
                } else {
                    // When the scale could be worked out from the HTML, setting this flag stops
                    // onPageFinished from measuring the rendered page again.
                    isAlreadyCalculated = true;
                    mWebview.setInitialScale(scale);
                }
            }
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // This runs only once per widget. The flag is set before measuring so later
                    // page loads on this client never start another measurement.
                    if (!isAlreadyCalculated) {
                        isAlreadyCalculated = true;
                        int resizeWidthBitmap = resizeWithBitmap();
                        if (resizeWidthBitmap == -1) {
                            return;
                        }

                        // The measured content is shown again in the second WebView at the
                        // computed scale. The first one is hidden rather than reloaded.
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
                    // Link taps never navigate inside the WebView. Guests get a warning, and
                    // everyone else has the URL opened by the app.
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
     * Measures how wide the widget's content really rendered. The page background is pure black,
     * so leading black pixels are treated as empty margin. Returns -1 when no screenshot can be
     * taken, and callers must then keep the first WebView as it is.
     */
    private int resizeWithBitmap() {
        Bitmap bitmap = screenshot(mWebview, 1.0f);
        if (bitmap == null) {
            return -1;
        }

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int transparentLength = 0;
        // Counts consecutive black pixels in row-major order from the top-left corner, stopping at
        // the first non-black pixel or at half the pixel count.
        for (int i = 0; i < pixels.length / 2; i++) {
            if (pixels[i] == Color.BLACK) {
                transparentLength ++;
            } else {
                break;
            }

        }

        // The right margin is taken to equal the left one. For example, a 1080 px wide bitmap with
        // 140 leading black pixels gives 280 px of margin and a content width of 800.
        transparentLength = transparentLength * 2;

        int sourceWidth = bitmap.getWidth();
        int exactWidth = sourceWidth - transparentLength;
        return exactWidth;
    }

    /**
     * Draws the whole page height, not just the visible area, into a bitmap. Returns null on any
     * failure.
     */
    public static Bitmap screenshot(WebView webView, float scale) {
        int contentHeight = 0;
        Bitmap bitmap = null;
        try {
            contentHeight = webView.getContentHeight();
            // Scales the content height and rounds half up, so 301 × 1.0 stays 301.
            double scaledH = contentHeight * scale;
            contentHeight = (int) (scaledH + 0.5);
            // Bitmap.createBitmap throws when either dimension is 0. Before layout or before
            // content renders, that exception lands in the catch below and the method returns
            // null.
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
     * Returns a WebView initial scale in percent that fits the content into the space left after
     * padding, or 0 when the content width is unknown. Callers treat 0 as "fall back to overview
     * mode at 100".
     */
    private int getScale(String strWebView, int maxContentWidthExcludingTransparent) {
        double max = 0;
        int widthInPx = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Only the WebView's left padding is counted. Both WebViews have their padding set to 0
        // before this is called.
        int paddingX = mainView.getPaddingLeft() + mainView.getPaddingRight() + mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() + mWebview.getPaddingLeft();
        max =
                new Double(widthInPx).doubleValue() - paddingX;

        // A measured width from resizeWithBitmap takes precedence over the width read from the
        // HTML. For example, 1040 px of space for 800 px of content gives 1.3, which becomes a
        // scale of 130. The result is truncated, not rounded.
        if (maxContentWidthExcludingTransparent != 0) {
            Double mPercent = Double.valueOf(max) / Double.valueOf(maxContentWidthExcludingTransparent);
            return Double.valueOf(mPercent * 100).intValue();
        }

        try {
            double hs_maxWidth = getContentWidth(strWebView);
            // A zero width would divide to infinity, so it maps to the fallback value 0 instead.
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

}
