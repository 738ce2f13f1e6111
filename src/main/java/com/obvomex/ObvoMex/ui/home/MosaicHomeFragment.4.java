package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen fragment that shows the user status header and the CMS-configured rows of CTA
 * buttons and sliding carousels.
 */
public class MosaicHomeFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, BillingManager.BillingListener,
        BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener,
        OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback
{

    private BaseActivity mBaseActivity;
    private boolean mIsProgressAnimated;
    /**
     * UI fields
     */
    private View layoutTopHeader;
    private View layoutRegisteredUser;
    private LinearLayout layoutGuestUser;
    private TextView mSupporterMinLevelTxt;
    private TextView mReachedMaxLevelText;
    private TextView mSupporterMaxLevelTxt;
    private TextView mUserPoints;
    private TextView textviewUpgradeLevel;
    private TextView mUserPointsTxt;
    private TextView mRegisterText;
    private ImageView mProfileImage;
    private ProgressBar progressLevel;
    private ImageView statusBarBg;
    private ImageView imageviewHeaderDc;
    private TextView mtextview_lifetime;
    private Button buttonLogin;
    private Button buttonRegister;
    private Activity mActivity;
    /**
     * Pixel base for every percentage width and height below.
     */
    private int screenWidth;

    /**
     * Applies the CMS user status bar theme to the header views
     */
    private void updateStatusBarTheme() {
        // Assumes the client, the home screen and the status bar config are all present.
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
            // A null or malformed colour makes parseColor throw. Login and register text then fall
            // back to white rather than the grey default.
            btnLoginTxtColor = Color.parseColor(status_bar.getLogin_font_color());
        } catch (Exception e){
            btnLoginTxtColor = Color.parseColor("#FFFFFF");
        }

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
            // The progress fill shares the first font colour, falling back to light grey.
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
            // With the outline off the border is 0, which is fully transparent. If the outline is
            // on but the colour fails to parse, the grey default stays.
            if(status_bar.isUsb_outline_color()) {
                borderColor =  Color.parseColor(status_bar.getUsb_border());
            } else {
                borderColor = 0;
            }
        } catch (Exception e){}

        // get background texture
        if(status_bar.isUsb_apply_texture()){
            textureBackground = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
        }


        // usb background
        if(!StringUtils.isBlank(status_bar.getUsb_bg_image())) {
            // With a background image, the border is drawn as a padded frame behind the image and
            // the header itself becomes transparent. Fill colour and texture are not used in this
            // branch.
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
            // Without an image, the fill, border and optional texture all go on the header.
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity,
                    fillColor, borderColor, textureBackground));
        }


        // progress view color
        AppUtils.setProgressDrawable(progressLevel,  progressFillColor, progressBorderColor);

    }

    private void showRequriedUserStatusView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            // Dim-on-touch listeners are only added with the tab bar, but the guest branch always
            // clears them.
            if(Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }

            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    // A successful fetch is only applied while the fragment is alive. A success
                    // that arrives after the fragment is gone falls into the else branch, where
                    // only the token check runs.
                    if(userResponse.isSuccess() && isAlive()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The session user may have been cleared while the request ran, so
                                // both copies are checked before writing. The two copies are kept
                                // in step.
                                if(AppSession.getInstance().getMainUser()!=null && mainUser!=null){
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    // Score and level are always copied from the server, but the
                                    // coin balance is only copied when either local copy is below
                                    // 1100. Otherwise both local balances are kept as they are.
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
                                if(AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity)getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            }) .start();


            // Renders the cached user at once. The thread above redraws it when fresh data
            // arrives.
            updateUserStatusBarUI(mainUser);

        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);

        }
    }

    private void updateUserStatusBarUI(MainUser mainUser) {
        // Level thresholds come from the client, so nothing is drawn without it.
        if (AppDelegate.getInstance().getObvomexClient() == null) {
            return;
        }

        if(!isAlive()){
            return;
        }
        if (mainUser != null && getApplicationContext() != null) {
            List<String> supportLevelList = Arrays.asList(getApplicationContext().getResources()
                    .getStringArray(R.array.constant_supportlevel));
            String minLevel = mainUser.getLevel();
            minLevel = AppUtils.getSupporterLevelDisplayForHomeScreen(minLevel.toLowerCase());

            String maxLevel = "";
            ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);
            mSupporterMinLevelTxt.setText(minLevel.toUpperCase());
            // The level array is ordered lowest to highest. Being at index i makes index i + 1 the
            // next target, and index 3 has no target. A level matching none leaves maxLevel empty
            // and the visibilities unchanged.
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
                maxLevel = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, minLevel));
            }

            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(maxLevel.toLowerCase()).toUpperCase());

            double mScore = mainUser.getScore();
            // Negative scores are treated as 0, so progress and remaining coins never start below
            // zero.
            if (mScore < 0) {
                mScore = 0;
            }

            // special function for update if user reach 10k point
            AppUtils.adjustEventReach10KPoint(mBaseActivity, mScore);

            double mProgress = 0.0;
            double remainingCoinbalance = 0.0;
            if (maxLevel.equalsIgnoreCase(supportLevelList.get(1))) {
                remainingCoinbalance = AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount() + 1 - mScore;
                progressLevel.setMax(100);
                // Bronze progress runs from 0, e.g. bronze max 1000 and score 250 give 0.25, with
                // 1000 + 1 - 250 = 751 coins remaining.
                mProgress = (mScore / AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount());

            } else if (maxLevel.equalsIgnoreCase(supportLevelList.get(2))) {
                remainingCoinbalance = AppDelegate.getInstance().getObvomexClient()
                        .getSilverLevelMaxAmmount() + 1 - mScore;
                progressLevel.setMax(100);
                // Silver progress starts at the bronze max, e.g. bronze 1000, silver 5000 and
                // score 3000 give (3000 - 1000) / 4000 = 0.5, with 2001 remaining.
                mProgress = ((mScore - AppDelegate.getInstance().getObvomexClient()
                        .getBronzeLevelMaxAmmount()) / (AppDelegate.getInstance()
                        .getObvomexClient().getSilverLevelMaxAmmount() -
                        AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()));

            } else if (maxLevel.equalsIgnoreCase(supportLevelList.get(3))) {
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

            // For the top level, or a level not in the list, mProgress is already 100.0 and
            // becomes 10000 here. ProgressBar clamps it to its max of 100, so the bar shows full.
            // Other levels give a fraction, e.g. 0.25 becomes 25.
            mProgress = mProgress * 100;

            setTextSizeonUserStatusBar(minLevel.length(),
                    mSupporterMaxLevelTxt.getText().toString().length());

            // This groups thousands with no decimals, e.g. 12345 shows as "12,345".
            NumberFormat myFormat =
                    new DecimalFormat("#,###");
            DecimalFormat df2 = new DecimalFormat("#.#");

            String coinsName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null
                    && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            // An empty max-level text means there is no next level, so the congratulations text
            // replaces the remaining-coins line.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                textviewUpgradeLevel.setText(myFormat.format(remainingCoinbalance) + " " + coinsName.toUpperCase()
                        + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }

            mUserPoints.setText(StringUtils.formatRelativeNumber(mScore, 1000L, 1));

            mUserPointsTxt.setText(coinsName.toUpperCase());

            // The cast truncates, e.g. 49.9 shows as 49.
            progressLevel.setProgress((int) (mProgress));

            // Only the first render animates the bar. Later refreshes, such as the background
            // fetch, set progress directly.
            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (mProgress));

                mIsProgressAnimated = true;
            }
        }

    }

    /**
     * Any failure reading the session user, such as no user at all, is treated as a guest.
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
     * Both labels up to 8 characters give 11sp, both up to 16 give 10sp, and otherwise 8sp. A coin
     * name longer than 9 characters overrides all of these with 9.2sp.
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

        // Only the length of the coin name matters here.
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

    private View getView(int viewType, List<CTAButtonBean> ctaPair, float widthPercent) {
        // The row height is a percentage of screen width, e.g. 1080 * 50 / 100 = 540 pixels.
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

        // Unknown view types return null, and so do empty CTA lists, so callers must handle null.
        return null;
    }

    private View createCTAsView(List<CTAButtonBean> ctaPair, int viewHeight, int viewType) {
        if (ctaPair != null && ctaPair.size() > 0) {

            for (CTAButtonBean ctaButtonBean : ctaPair) {
                // The result is discarded, so the bean now holds a pixel width instead of a
                // percent, e.g. 1080 * 33 / 100 = 356. Passing the same beans through again would
                // scale them twice.
                ctaButtonBean.withWidth((screenWidth * ctaButtonBean.getWidth()) / 100)
                        .withHeight(viewHeight);
            }
            return getCTAsWidget(ctaPair, viewHeight, viewType);
        }
        return null;
    }

    private View getCTAsWidget(List<CTAButtonBean> ctaPair, int viewHeight, int viewType) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Disabling splitting stops a second finger from pressing another CTA in the same row at
        // the same time.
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
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }
            });
            linearLayout.addView(ctaButtonView);
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), viewHeight);
        }
        return linearLayout;
    }

    private View getSlidingWidget(List<CTAButtonBean> ctaPair, int viewHeight) {
        final boolean[] mIsLoading_Main = {false};

        if (ctaPair != null && ctaPair.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaPair) {
                // The height is capped to the narrowest item width seen so far, so the cap only
                // shrinks. With screen 1000, height 600 and widths 50% then 30%, the first item
                // gets 500 x 500 and the second 300 x 300.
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

            HomeSlidingViewAdapter homeSlidingViewAdapter = new HomeSlidingViewAdapter(mActivity, ctaPair);
            homeSlidingViewAdapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
                @Override
                public void onctaClicked(CTAButtonBean ctaButtonBean) {
                    performOperationWhenCtaClicked(ctaButtonBean);
                }
            });

            mRecyclerView.setAdapter(homeSlidingViewAdapter);

            // The carousel starts at its first item, so there is nothing to scroll back to yet.
            leftArrow.setVisibility(View.GONE);
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int completelyVisibleIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int visibleIndex = mLayoutManager.findFirstVisibleItemPosition();
                        try {
                            // At the first item this asks for position -1. Any exception from the
                            // scroll is dropped, and the arrows are refreshed either way.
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

                        // When the last visible item is also fully visible the carousel is at its
                        // end, so the right arrow hides itself.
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

            // Arrow visibility also follows swipes, not only arrow taps.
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




}
