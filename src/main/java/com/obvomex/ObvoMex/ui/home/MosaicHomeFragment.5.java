package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.android.billingclient.api.BillingClient;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.EnhancedUserSearchActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.HashMap;

import obvomex.com.ar.ArProxy;

/**
 * Home screen fragment: builds the user header, carousel and HTML widget, and routes CTA button
 * taps. It also gates locked posts through the VIP, coin, status and in-app purchase flows.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener,
        OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;
    private CScrollView mScrollView;
    private CarousalView mCarousalView;
    private Typeface typeface;
    private ProgressBar carousalProgressBar;
    /**
     * A fixed per-instance value passed with every SKU request from this fragment, so a billing
     * response can be matched to the fragment that asked for it.
     */
    private int billingManagerRequestToken = hashCode();

    /*Html widget*/
    private View mHtmlWidgetLayout;
    private WebView mWebview, mWebviewForPercent;
    /**
     * Product IDs to re-request when a post reaches lock type 6 without a SKU.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    /*New Design*/
    private View layoutTopHeader;
    private LinearLayout layoutGuestUser;
    private View layoutRegisteredUser, carousalViewLayout;
    private ImageView mProfileImage, statusBarBg;

    /*HomeActivity Top Header*/
    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    private TextView mUserPoints;
    private TextView mUserPointsTxt;
    private TextView mRegisterText;
    private ProgressBar progressLevel;
    private TextView textviewUpgradeLevel;
    private TextView mtextview_lifetime;
    private Button buttonLogin;
    private Button buttonRegister;
    private Activity mActivity;
    private ImageView imageviewHeaderDc;
    private View divider;
    /**
     * True once a SKU re-fetch has been requested from the lock type 6 path.
     */
    private boolean isFetchingSkuDetailAgain;
    /**
     * Holds the result of the last subscription CTA.
     */
    private boolean isOpenUrl;

    private void getHomeScreenWidget(View view) {
        mHtmlWidgetLayout = view.findViewById(R.id.html_widget_layout);
        mWebview = (WebView) view.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = (WebView) view.findViewById(R.id.html_widget_web_view_percent);
        // The percent web view starts hidden.
        mWebviewForPercent.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getUserStatusBarView(View view) {
       // Caps the points labels at 21% of screen width, truncated. Example: 1080 px gives 226 px
       // (226.8 truncated).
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

        // With OpenID on and outside a private community, a single login button replaces the
        // register button and divider, with OpenID wording.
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

        // Needs an attached fragment, since getContext() must be non-null to reach the assets.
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
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        // Runs last because it relies on the header views bound above.
        updateStatusBarTheme();
    }

    private void getCarousalView(View view) {
        mCarousalView = (CarousalView) view.findViewById(R.id.carousal_view_home);

        mCarousalView.post(new Runnable() {
            @Override
            public void run() {
                int deviceWidthPix = Resources.getSystem().getDisplayMetrics().widthPixels;
                int calculatedHeight = deviceWidthPix / 2;
                // Runs after layout so getMeasuredHeight() is real. The height is half the device
                // width, capped at the measured height. Example: 1080 px wide gives 540 px, or 400
                // px if the view measured 400. carousalViewLayout must be assigned before this
                // runs.
                if (calculatedHeight <= mCarousalView.getMeasuredHeight()) {

                    carousalViewLayout.getLayoutParams().height = calculatedHeight;
                    carousalViewLayout.getLayoutParams().width = deviceWidthPix;
                } else {
                    carousalViewLayout.getLayoutParams().height = mCarousalView.getMeasuredHeight();
                    carousalViewLayout.getLayoutParams().width = deviceWidthPix;
                }
            }
        });
        carousalProgressBar = (ProgressBar) view.findViewById(R.id.carousalpbImageLoading);
        AppUtils.changeIndeterminateProgressColor(getContext(), carousalProgressBar);
        mCarousalView.setOnImageClickListener(this);
        // mScrollView must already be assigned; otherwise the carousel receives null.
        mCarousalView.setScrollViewRef(mScrollView);
    }

    /*CTA Button starts here*/

    private void performOperationWhenCtaClicked(CTAButtonBean ctaButtonBean) {

        // Posts with no button type are ignored.
        if (ctaButtonBean == null || TextUtils.isEmpty(ctaButtonBean.getButton_type())) {
            return;
        }

        // A card the user cannot see stops here, before any analytics event is recorded.
        if (ctaButtonBean.getCard() != null) {
            if (!AppUtils.isAvailableToUser(getBaseActivity(), ctaButtonBean.getCard())) {
                return;
            }
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Content Type", "CTA Button");
        // Only the analytics property is length-limited; the GA event below gets the full title.
        properties.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(ctaButtonBean.getTitle()));

        // Only "card" buttons carry card meta tags.
        if (ctaButtonBean.getButton_type().equalsIgnoreCase("card")) {
            AppUtils.setCleverTabMetaTags(properties, AppDelegate.getInstance().getObvomexClient(), ctaButtonBean.getCard());
        }

        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", properties);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent("CTA Button", "Feed Content Interactions", ctaButtonBean.getTitle());
        Filters filters = new Filters();
        // GenderFireWallFilter is an inner class, so it needs a Filters instance to be created.
        Filters.GenderFireWallFilter filter = filters.new GenderFireWallFilter();

        // Gender FireWall On Cta Buttons
        boolean isContentRestricted = filter.isCardRestrictedByGenderFirewall(ctaButtonBean);

        // The firewall check runs after both analytics events are sent, so restricted clicks are
        // still recorded.
        if (isContentRestricted) {
            showWarningDialog(getString(R.string.you_can_not_access_this_content));
            return;
        }


        // Matching here is case-sensitive, unlike the equalsIgnoreCase check above. A type such as
        // "Card" gets its meta tags but matches no case. Unknown types fall through and do
        // nothing. The switch cannot see null because of the guard at the top.
        switch (ctaButtonBean.getButton_type()) {
            case "rl":

                // Most types below repeat this guard: a guest with age or gender restrictions only
                // sees the warning. "card" relies on onCardClicked and "ft" on userHasAccess
                // instead.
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
                // Without the tab bar, this type does nothing.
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



                // Only non-blank mailto: links go to the mail client; blank and all other URLs go
                // to openUrl.
                if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url()) && ctaButtonBean.getExternal_link_url().startsWith("mailto:")) {
                    AppUtils.openMailClient(mActivity, ctaButtonBean.getExternal_link_url());
                } else {
                    Bundle extras = null;
                    // When isCustom_header() is true, getCustom_header_setting() must be non-null.
                    if (ctaButtonBean.isCustom_header()) {
                        extras = new Bundle();
                        extras.putString("header_key", ctaButtonBean.getCustom_header_setting().getHeader_key());
                        extras.putString("header_value", ctaButtonBean.getCustom_header_setting().getHeader_value());
                    }
                    // use_external_browser is inverted, so false keeps the link inside the app.
                    AppUtils.openUrl(mActivity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, extras);
                }
                break;
            case "mp":

                if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }

                Bundle extras = new Bundle();
                extras.putString("extra_page_title", ctaButtonBean.getIc_title());
                extras.putInt("extra_css_type", 0);
                extras.putString("extra_bg_color", ctaButtonBean.getIc_background_color());
                extras.putString("extra_font_color", ctaButtonBean.getIc_text_color());
                // The markdown body goes in the URL argument, with CSS type 0 and the CMS colours
                // as extras.
                AppUtils.openUrl(mActivity, ctaButtonBean.getMarkdown_content(), true, false, extras);
                break;
            case "card":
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
                // The view event is sent before the access check, so locked topics are still
                // counted.
                if (ctaButtonBean.getFeatured_feed() != null) {
                    AppUtils.sendFeedTopicViewEvent(ctaButtonBean.getFeatured_feed().getName());
                    if (!userHasAccess(ctaButtonBean.getFeatured_feed())) { //check whether user has access to feed.
                        return;
                    }

                    launchFeedTopic(ctaButtonBean.getFeatured_feed().get_id(), ctaButtonBean.getFeatured_feed().getName());
                }
                break;
            case "la":
                if (Constants.IS_AAP_ENABLED) {
                    if (AppSession.getInstance().getMainUser().isGuest() && ctaButtonBean.isRestrictedByAgeOrGender()) {
                        mBaseActivity.checkGuestUserWithWarning();
                        return;
                    }
                    AppUtils.launchAAPTopic(ctaButtonBean.getAap_screen(), getActivity());
                } else {
                    // When AAP is disabled, every user gets a warning, guests included.
                    showWarningDialog(R.string.alert_for_cta_aap_not_enable);
                }
                break;
            case "sl":

                // "sl", "se" and "ep" open the shows list with 1, and "ml" and "me" with 2, when
                // getFeed_item_id() is 0. A non-zero ID with no card opens nothing. Any exception
                // is printed and swallowed, so the click silently does nothing.
                try {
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
                // Stores whether the subscription flow opened a URL.
                isOpenUrl = AppUtils.showSubscription(getBaseActivity());
                break;
            case "sml":
                ShareLocationActivity.start(getActivity(), ctaButtonBean.getTitle(), ctaButtonBean.getLocationAccuracy());

                break;
            case "us":
                // The search screen opens only when checkGuestUserWithWarning returns true.
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Intent intent = new Intent(getActivity(), EnhancedUserSearchActivity.class);
                    intent.putExtra("fromCTA", true);
                    startActivity(intent);
                }
                break;
            case "forum":
               // The forum screen opens only when this call returns true.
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
     * Shows the same VIP popup that userHasAccess builds inline for lock types 4, 7, 2 and 8.
     */
    private void showVipPopup(NewsFeedItem item) {
        new DialogActivity.Builder(getActivity())
                .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                .dimBackground(true)
                .enableCloseButton(true)
                .show();
    }

    public void showEmojiKeyBoardPopup() {

        // The dialog is tied to mBaseActivity, which must be set before any CTA reaches this.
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

        // The views are looked up after show(). The window is full-screen with a transparent
        // background, so only the inner layout is visible.
        emojiKeyBoardDialog.show();

        TextView emojiPopUpText = (TextView) emojiKeyBoardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout emojiRootLayout = (LinearLayout) emojiKeyBoardDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams rootLayoutParams = emojiRootLayout.getLayoutParams();
        // Despite its name, this holds the screen width, so the root is half the width tall.
        // Example: 1080 px gives 540 px.
        int screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels;
        rootLayoutParams.height = screenHeight / 2;
        emojiPopUpText.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        ((Button) emojiKeyBoardDialog.findViewById(R.id.button_activate_emoji_keyboard)).setOnClickListener(new
                                                                                                                    View.OnClickListener() {
                                                                                                                        @Override
                                                                                                                        public void onClick(View view) {
                                                                                                                            // Dismissed before leaving, so the dialog is not
                                                                                                                            // still showing when the user returns from the
                                                                                                                            // keyboard settings.
                                                                                                                            emojiKeyBoardDialog.dismiss();
                                                                                                                            Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                                                                                                                            startActivity(i);
                                                                                                                        }
                                                                                                                    });

    }

    // Returns true if the user may open the post; otherwise starts the matching unlock flow.
    private boolean userHasAccess(NewsFeedItem item) {
        // For restricted content, a guest gets whatever checkGuestUserWithWarning returns, and no
        // lock checks run.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        // The saved post is cleared on every check that gets past the guest guard, and only lock
        // types 4 and 7 save it again, so an older saved post never outlives a later access check.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        // Lock types handled below: 4 and 7 show the VIP popup and save the post; 2 and 8 show the
        // VIP popup without saving; 1 starts coin unlock; 3 warns about status; 6 starts in-app
        // purchase. Any other value, including 0, returns true and grants access.
        int lockType = item.getUnlockType();

        //show the VIP popup and remember the post
        if (lockType == 4 || lockType == 7) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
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

            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
            return false;
        }

        if (lockType == 3) { //check  user's status if content needs status to unlock

            // The lower-cased default label is used unless the client defines its own coin name,
            // which is used as given.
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

                // Styled after show(), since the button exists only once the dialog is built; the
                // null check covers a missing button.
                Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    neutralButton.setAllCaps(false);
                }
            }

            return false;
        }
        if (lockType == 6) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                // With no SKU yet, this call only starts a fetch and shows no purchase popup.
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
        // Set before the request so the billing callback can tell this response belongs to a
        // re-fetch started from the lock type 6 path.
        isFetchingSkuDetailAgain = true;

        // Asks only for the product IDs held in arrayListProductIdNotHavingSku, as in-app SKUs.
        // Both getObvoMexClient() and its getSubscription_controls() must be non-null here.
        mBaseActivity.getBillingManager().requestSkuDetails(billingManagerRequestToken,
                arrayListProductIdNotHavingSku, BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

}
