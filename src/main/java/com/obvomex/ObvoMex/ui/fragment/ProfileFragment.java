/*
 * Shows a user's profile screen: a header above a paged list of that user's discussion posts. The
 * header holds the avatar, cover image, counts, level line, follow and gift buttons and dynamic
 * profile fields. onCreate decides from the arguments whether the profile is the signed-in user's
 * own or another user's, and that choice sets the visible buttons, click handlers and menu items.
 * The header is inflated once in createView and filled by fillUserInfo when the GetUser response
 * arrives through the tag-subscribed API listener. Follow, ignore, like and report actions go out
 * as API requests or RestContext calls and come back through that listener or through broadcasts
 * registered in onStart and released in onStop. A picked avatar or cover is shown locally at once
 * and uploaded; on the upload-completed broadcast its URL is saved to the server and to the cached
 * user objects.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexActivity;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.ProfileBackgroundImagePicker;
import com.obvomex.ObvoMex.picker.ProfileThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomClickableSpan;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MenuUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.RichTextUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAftyS3Util;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own click, image-loading, card sub-item and card-popup listener, so one
 * instance receives header clicks, avatar and cover load progress, taps inside discussion cards
 * and default popup selections. List rows come from the base class paging over getRequestType and
 * getRequestBuilder. The header is supplied separately through getHeaderView.
 */
public class ProfileFragment extends BaseAPIListFragment<Response> implements View.OnClickListener, ImageLoadingListener, OnSubItemClickListener<Response>, Popup.DefaultPopupClickListener {

    /**
     * Argument key for opening a profile by username. A non-empty value switches the fragment onto
     * the username path (isOpenFromCordova). onResume uses the same key when it relaunches
     * ProfileActivity.
     */
    public static final String USERNAME = "username";


    /**
     * Request tags append this instance's hashCode. mApiListaner subscribes by tag, so this
     * fragment's responses stay apart from those of another profile screen alive at the same time.
     * TAG_API_LISTENER carries the user, follow and ignore requests.
     */
    private final String TAG_API_LISTENER = "profile_fragment" + hashCode();
    private final String TAG_GET_USER_DISCUSSIONS = "profile_fragment_get_user_discussions" + hashCode();
    private final String TAG_LIKE_GROUP = "profile_fragment_like_group" + hashCode();
    /**
     * Username and display name of the shown profile. Both are read from the arguments in onCreate
     * and are overwritten from the resolved user when a user object is available.
     */
    private String mUserName = "";
    private String mDisplayUserName = "";
    /**
     * True when the shown profile is the signed-in user's own. It is chosen in onCreate and
     * rechecked in onResume on the username path. It decides the header buttons, the click
     * handlers set in onUpdateUI and the menu items shown.
     */
    private boolean mIsMainUserProfileMode;
    /**
     * User being shown. On the username path for another user it stays null until the GetUser
     * response arrives. Each successful GetUser replaces it with the server copy.
     */
    private GuestUser mCurrentUser;
    private RelativeLayout userProfileLayout;
    private RelativeLayout userNameLayout;
    private ImageView mThumbImageView;
    private ImageView mBGImageView;
    private TextView nameView;
    private TextView profile_location, profile_text_user_level;
    RelativeLayout profileBackgroundLaout;
    private CheckableButton mFollowButton;
    private TextView mFollowText;
    private View mStarFriendImg;
    private View headerView;
    private Button btnEditProfile;
    private TextView viewMoreButton;
    private LinearLayout dynamicFieldsLayout;
    private LinearLayout dynamicFieldsLayoutParent;
    /**
     * Set only when the profile was opened by username. getRequestBuilder then uses mUserName
     * instead of the user id, a store icon tap closes the activity, and fillUserInfo skips the
     * verified-label override.
     */
    private boolean isOpenFromCordova = false;
    /**
     * When true, onCreateOptionsMenu does not inflate the ignore/report menu for another user.
     */
    private boolean isItCalledFromLiveVideo;
    private ProgressBar progressbarProfileThumb;
    private ProgressBar progressbarProfileBG;
    private LinearLayout profileButtonsLayout;
    private LinearLayout editProfileButtonsLayout;
    private RelativeLayout viewMoreButtonParent;
    /**
     * Keys of dynamic fields shown read-only. DynamicProfileFieldManager collects them in
     * fillUserInfo, and they reach ProfileEditFragment through a static field just before the
     * editor opens.
     */
    private List<String> readOnlyValueKeys;
    /**
     * Digital ID menu item, looked up in onCreateOptionsMenu. It is null until the menu exists,
     * and setVisibilityOfDigitalID checks for that.
     */
    private MenuItem digitalID;

    /**
     * Requests an options menu so onCreateOptionsMenu runs for the digital ID, DM and
     * ignore/report items.
     */
    public ProfileFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both pickers share mPickImageDelegate, which later tells them apart through
        // ImagePicker.isProfileBackground and isProfileThumb on the cropped file path. They are
        // created here and released in onDetach, so they exist for the whole attached span.
        thumbImagePicker = new ProfileThumbImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
        backgroundImagePicker = new ProfileBackgroundImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromFragment(this));
        setFromForunFragment(false); // by default set false
    }

    @Override
    protected BaseListAdapter<Response> createAdapter() {
        DiscussionAdapter adapter = new DiscussionAdapter(getActivity(), true);
        adapter.setOnSubItemClickListener(this);
        adapter.setUser(mCurrentUser);
        // The theme comes from the cached featured-feeds response, and only when both that
        // response and its main feed exist.
        FeaturedFeedsMain featuredFeedsMain = (FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse();
        if (featuredFeedsMain != null) {
            if (featuredFeedsMain.getMain_feed() != null) {
                adapter.setThemeObject(featuredFeedsMain.getMain_feed());
            }
        }
        return adapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        final APIRequest.Builder builder = RequestBuilder.getBuilder();
        if (isOpenFromCordova) {
            builder.setPathIds(mUserName);

        } else {
            builder.setPathIds(mCurrentUser.getId());
        }
        return builder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetOwnUserGroup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mUserName = args.getString(USERNAME, "");
        mDisplayUserName = args.getString("firstname", "");
        isItCalledFromLiveVideo = args.getBoolean("isItCalledFromLiveVideo", false);
        // User object rebuilt from the arguments. It is null when the caller passed only a
        // username or nothing.
        GuestUser userFromBundle = (GuestUser) ConversionHelper.objectFromBundle(args);
        MainUser mainUser = AppDelegate.getUserManager().getUser();
        if (mUserName != null && mUserName.length() > 0) {
            mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
            isOpenFromCordova = true;
        } else {
            // With no user in the bundle the own profile is shown, so empty arguments display the
            // signed-in user.
            mIsMainUserProfileMode = userFromBundle == null || userFromBundle.getId().equals(mainUser.getId());
        }
        // For another user reached by username, mCurrentUser stays null here and is filled by the
        // GetUser reply that onStart requests.
        if (!mIsMainUserProfileMode) {
            if (!isOpenFromCordova) {
                mCurrentUser = userFromBundle;
                mUserName = mCurrentUser.getUsername();
                mDisplayUserName = mCurrentUser.getDisplayName();
            }
        } else {
            mCurrentUser = mainUser;
            mUserName = mCurrentUser.getUsername();
            mDisplayUserName = mCurrentUser.getDisplayName();
        }
        super.onCreate(savedInstanceState);
        createView();
        // Paired with the unregister in onDestroy. A group-delete broadcast reloads the post list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("action_group_delete"));
    }

    /**
     * Local-broadcast receiver for group deletions. It is registered from onCreate to onDestroy
     * rather than only while started, so it also receives deletions sent while the fragment is
     * stopped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("action_group_delete")) {
                refresh();
            }
        }
    };

    private void createView() {
        // The header is inflated without a parent and handed to the list through getHeaderView.
        // Each header widget is looked up from it once, here.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_profile_1, null, false);
        double displayMatrixWidth = (double) Resources.getSystem().getDisplayMetrics().widthPixels;
        // Cover banner height is a fixed fraction of the screen width. For a 1080 px wide screen,
        // 1080 / 2.6 = 415.38, which is truncated to 415 px.
        int profileParentHeight = (int) (displayMatrixWidth / 2.6);
        int profileThumbHeight = (int) getResources().getDimension(R.dimen.thumb_size_small_screen);
        userNameLayout = (RelativeLayout) headerView.findViewById(R.id.relUserName);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) userNameLayout.getLayoutParams();
        userProfileLayout = (RelativeLayout) headerView.findViewById(R.id.user_profile_layout);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) userProfileLayout.getLayoutParams();
        // Moves the avatar block down so its top sits half an avatar above the banner's bottom
        // edge, so the avatar straddles the cover. With a 415 px banner and a 200 px thumb size,
        // the top margin is 415 - 100 = 315 px.
        params2.setMargins(params2.leftMargin, profileParentHeight - profileThumbHeight / 2, params2.rightMargin, params2.bottomMargin);
        // Set Username and Profile section
        nameView = (TextView) headerView.findViewById(R.id.profile_text_name);
        profileBackgroundLaout = (RelativeLayout) headerView.findViewById(R.id.profile_image_profile_container);
        int margin = AppUtils.getPxFromDip(getActivity(), 5);
        // The top-margin expression reduces to margin + profileThumbHeight / 2. With a 200 px
        // thumb and 5 dp at density 3 (15 px), the name row's top margin is 115 px.
        params1.setMargins(params1.leftMargin, margin + profileParentHeight - (profileParentHeight - profileThumbHeight / 2), params1.rightMargin, params1.bottomMargin);
        profileBackgroundLaout.getLayoutParams().height = profileParentHeight;

        profileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.profileButtonsLayout);
        editProfileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.editProfileButtonsLayout);
        // Set Profile image
        mThumbImageView = (ImageView) headerView.findViewById(R.id.profile_image_thumb);
        setOnClickListener(mThumbImageView, this);
        dynamicFieldsLayout = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout);
        dynamicFieldsLayoutParent = (LinearLayout) headerView.findViewById(R.id.dynamic_fields_layout_parent);
        viewMoreButton = (TextView) headerView.findViewById(R.id.viewMoreButton);
        viewMoreButton.setOnClickListener(this);
        viewMoreButtonParent = (RelativeLayout) headerView.findViewById(R.id.viewMoreButtonParent);
        progressbarProfileThumb = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_thumb);
        mBGImageView = (ImageView) headerView.findViewById(R.id.profile_image_bg);
        progressbarProfileBG = (ProgressBar) headerView.findViewById(R.id.progressbar_profile_bg);
        // change indeterminate progress color
        AppUtils.changeIndeterminateProgressColor(getContext(), progressbarProfileThumb);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressbarProfileBG);
        profile_location = (TextView) headerView.findViewById(R.id.profile_location);
        btnEditProfile = (Button) headerView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);
        // When the community turns profile editing off, the edit button is dimmed to half opacity
        // and disabled. onClick blocks avatar and cover taps separately on the same flag.
        if (AppSession.getInstance().getCommunity().isNon_editable_profile_feature()) {
            btnEditProfile.setAlpha((float) 0.5);
            btnEditProfile.setEnabled(false);
        } else {
            btnEditProfile.setOnClickListener(this);
        }
        mFollowButton = (CheckableButton) headerView.findViewById(R.id.profile_button_follow);
        mFollowButton.setOnClickListener(this);
        mFollowText = (TextView) headerView.findViewById(R.id.profile_text_follow);
        mStarFriendImg = (View) headerView.findViewById(R.id.star_imageview);
        mStarImage = (ImageView) headerView.findViewById(R.id.mStarImage);
        AppUtils.changeImageViewTintColor(getContext(),mStarImage);
        mMessageButton = (Button) headerView.findViewById(R.id.profile_button_message);
        mMessageButton.setOnClickListener(this);
        mGiveGiftButton = (Button) headerView.findViewById(R.id.btnGiveGift);
        mGiveGiftButton.setOnClickListener(this);
        mMyGiftsButton = (Button) headerView.findViewById(R.id.btnMyGifts);
        mMyGiftsButton.setOnClickListener(this);

        mMySubscription = (Button) headerView.findViewById(R.id.btnMySubscription);
        tvSubscriptionAgeText = (TextView) headerView.findViewById(R.id.tvSubscriptionAgeText);
        tvSubscriptionAgeText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        mStoreIcon = (ImageView) headerView.findViewById(R.id.ivStore);
        mStoreIcon.setOnClickListener(this);
        profile_coins = (TextView) headerView.findViewById(R.id.profile_coins);

        // Only the friends count is treated as optional in the layout. When that view is absent
        // the field keeps its earlier value, which is null on the first run; a failed lookup is
        // only printed.
        try {
            profile_followers_count = (TextView) headerView.findViewById(R.id.profile_followers_count);
            // friends count is optional in the layout
            if (headerView.findViewById(R.id.profile_friends_count) != null) {
                profile_friends_count = (TextView) headerView.findViewById(R.id.profile_friends_count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The own profile shows the edit row (edit, gifts, subscription) and hides the
        // follow/message/gift row. Another user's profile shows the reverse.
        if (mIsMainUserProfileMode) {
            profileButtonsLayout.setVisibility(View.GONE);
            editProfileButtonsLayout.setVisibility(View.VISIBLE);
            btnEditProfile.setVisibility(View.VISIBLE);
            mMyGiftsButton.setVisibility(View.VISIBLE);
            // The subscription button appears in two cases: new subscriptions are enabled and
            // offered on Android and the user is VIP, or the user object asks for the manage
            // button. The MainUser cast holds because in own-profile mode onCreate set
            // mCurrentUser to the signed-in MainUser.
            if ((AppUtils.isNewSubscriptionEnable() && AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip()) ||
                    ((MainUser) mCurrentUser).isDisplay_manage_subscription_button()) {
                mMySubscription.setVisibility(View.VISIBLE);
            } else {
                mMySubscription.setVisibility(View.GONE);
            }
        } else {
            profileButtonsLayout.setVisibility(View.VISIBLE);
            editProfileButtonsLayout.setVisibility(View.GONE);
        }

        // Follower count
        profile_followers_layout = (LinearLayout) headerView.findViewById(R.id.profile_followers_layout);
        profile_followers_layout.setOnClickListener(this);

        // Friends count
        profile_friends_layout = (LinearLayout) headerView.findViewById(R.id.profile_friends_layout);
        profile_friends_layout.setOnClickListener(this);

        // Coin count
        profileButtonsLayout = (LinearLayout) headerView.findViewById(R.id.profile_coins_layout);
        // The coin area is clickable only on the own profile, and onClick also requires
        // canPurchaseCoins before opening the purchase action.
        if (mIsMainUserProfileMode) {
            profileButtonsLayout.setOnClickListener(this);
        }
        profile_text_user_level = (TextView) headerView.findViewById(R.id.profile_text_user_level);
        profile_text_user_level.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // set view for vip subscription
        iVipIcon = (ImageView) headerView.findViewById(R.id.ivVipIcon);
        // Coin image
        mCoinsImageView = (ImageView) headerView.findViewById(R.id.coins_image);
        mCoinsTxt = (TextView) headerView.findViewById(R.id.coinstxt);
        buyMoreCoin = (TextView) headerView.findViewById(R.id.buy_more_coin);
        buyMoreCoin.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // The buy-more-coins hint follows the same own-profile and purchase rules as the coin area
        // click.
        if (mIsMainUserProfileMode && AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
            buyMoreCoin.setVisibility(View.VISIBLE);
        } else {
            buyMoreCoin.setVisibility(View.GONE);
        }
        if (AppSession.getInstance().getObvoMexClient() != null) {
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(),
                    mCoinsImageView);
            // Falls back to the literal name coins when the client sets none. Only the first
            // letter is capitalised: a client name of GEMS becomes Gems, then a space and the
            // localized available text.
            String coins_name = "coins";
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            if (!StringUtils.isBlank(coins_name)) {
                mCoinsTxt.setText(coins_name.substring(0, 1).toUpperCase() + coins_name.substring(1).toLowerCase() + ' ' + getString(R.string.available));
            }
        }

        // Store icon setup starts with an async POI lookup. The icon is revealed only if that
        // lookup returns a StorePOIInfo.
        if (AppSession.getInstance().getObvoMexClient().isStore_enabled()) {
            getPOIInfo();
        }
        AppUtils.attachAmplitudeAnalyticsViewedScreen("Profile Screen");
        // With this resource flag off, the friends count starts empty. fillUserInfo sets the view
        // again after GetUser.
        if (!getResources().getBoolean(R.bool.IS_AFTY_SERVER_ENABLED)) {
            profile_friends_count.setText("");
        }
    }

    /**
     * Tints each non-null compound drawable of the text view with SRC_IN, so the drawable keeps
     * its shape and takes the given colour. Used for the verified badge beside the name.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reattaches the follow listener when a new view is created. onDestroyView clears it,
        // while the header built in onCreate outlives the view.
        if (mFollowButton != null) {
            mFollowButton.setOnClickListener(this);
        }
    }

    @Override
    protected CharSequence getTitle() {

        if (mIsMainUserProfileMode) {
            return getString(R.string.title_myprofile);
        } else {
            return mDisplayUserName;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        digitalID = menu.findItem(R.id.action_digital_id);
        menuItemDM = menu.findItem(R.id.action_dm);
        // The ignore/report/edit menu is added only for another user, outside live video, and only
        // when that user is not verified. A user counts as verified when getVerified is "true" or
        // "1", ignoring case. A null mCurrentUser also satisfies the check.
        if (!isItCalledFromLiveVideo && !mIsMainUserProfileMode && (mCurrentUser == null || mCurrentUser.getVerified() == null
                || !(mCurrentUser.getVerified().equalsIgnoreCase("true") || mCurrentUser.getVerified().equalsIgnoreCase("1")))) {
            inflater.inflate(R.menu.profile, menu);

            // change menu title according to user ignore status in current user object.
            if (mCurrentUser != null) {
                // The title follows the signed-in user's ignore list, so one item toggles between
                // ignore and stop ignoring. onOptionsItemSelected checks the same list to pick the
                // request.
                if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
                    menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_stop_ignore_user);
                } else {
                    menu.findItem(R.id.menu_ignore_user).setTitle(R.string.menu_ignore_user);
                }
            }
        }

        // Digital ID shows only on a VIP user's own profile when the client enables digital IDs.
        // The GetUser handler repeats this test through setVisibilityOfDigitalID once fresh user
        // data arrives.
        if (mIsMainUserProfileMode && mCurrentUser != null && mCurrentUser.isObvoMexVip() && digitalID != null && isDigitalIDAvailable()) {
            digitalID.setVisible(true);
            AppUtils.changeMenuItemColor(getContext(), digitalID.getIcon());
        }
        // DM icon handling is limited to the own profile. Badge and tint apply only when DMs are
        // enabled, while setVisibilityOfDMIcon decides visibility in both cases.
        if (mIsMainUserProfileMode && menuItemDM != null) {
            if (AppUtils.isDMEnable()) {
                MenuUtils.setDMBadgeView(getActivity(), menuItemDM);
                AppUtils.changeMenuItemColor(getContext(), menuItemDM.getIcon());
            }
            AppUtils.setVisibilityOfDMIcon(menuItemDM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_digital_id:
                getAppNavigator().onShowAppAction(128, mCurrentUser.toBundle());
                return true;
            case R.id.action_dm:
                ApplicationPager.openMyActivityWithDesiredTab(getActivity(), getString(R.string.title_messages));
                return true;
            case R.id.menu_edit_user:
                showEditorUserPage();
                return true;
            case R.id.menu_ignore_user:
                // A guest session gets a warning instead of the action. For a signed-in user, the
                // ignore list decides between un-ignoring at once and confirming an ignore first.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId()))
                        requestStopIgnoreUser();
                    else
                        showIgnoreUserDialog();
                }
                return true;
            case R.id.menu_report_user:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showReportUserConfermationDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_BALANCE");
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED");
        ContextCompat.registerReceiver(getActivity(), mNotificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        requestUser();

        // The own profile also fetches the live coin balance. This can overwrite the balance
        // fillUserInfo takes from the user object, depending on which reply arrives last.
        if (mIsMainUserProfileMode) {
            CoinManager.getUserBalanceAsync(new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {

                    // The callback can arrive after the fragment is gone; isAlive stops any view
                    // access then.
                    if (!isAlive()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                        return;
                    }

                    double coins = CoinManager.getUserBalanceFromResponse(response);
                    // Negative balances are shown as zero.
                    if (coins < .0) {
                        coins = 0.0;
                    }
                    // set coins
                    profile_coins.setText(StringUtils.formatRelativeNumber(coins, 1000000L, 2));
                }
            });
        }

    }

    @Override
    public void onResume() {
        // On the username path the own-profile test is repeated against the current signed-in
        // username. If it turns from another user's profile into the own one, ProfileActivity
        // restarts with the same username and a cleared task, so the header is rebuilt in
        // own-profile mode. A change the other way is not acted on here.
        super.onResume();
        if (isOpenFromCordova) {
            MainUser mainUser = AppDelegate.getUserManager().getUser();
            boolean modePre = mIsMainUserProfileMode;
            if (mUserName != null && mUserName.length() > 0) {
                mIsMainUserProfileMode = mUserName.equals(mainUser.getUsername());
            }
            if (mIsMainUserProfileMode) {
                if (modePre != mIsMainUserProfileMode) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra(ProfileFragment.USERNAME, mUserName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
        if (mIsMainUserProfileMode)
            AppUtils.setVisibilityOfDMIcon(menuItemDM);
        // Refreshes card like and comment counts through the adapter. A failure is logged and does
        // not stop onResume.
        if (getAdapter() != null) {
            try {
                ((DiscussionAdapter) getAdapter()).updateLikeAndComment();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        // Rebuilds the menu so the ignore title, digital ID and DM icon match the current state.
        Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
        // If the shown user is on the ignore list, the posts are cleared and the follow row
        // switches to the ignoring text. updateFollowButton returns early for ignored users, so
        // the status argument is not applied.
        if (mCurrentUser != null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            isIgnoredUser = true;
            if (getListView() != null) {
                this.getAdapter().clear();
                this.getAdapter().notifyDataSetChanged();
                this.updateFollowButton(GuestUser.FriendStatus.FriendStatusNone);
            }
        }
    }

    @Override
    protected void onDataUpdated() {
        if (mCurrentUser != null && AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            isIgnoredUser = true;
        } else {
            isIgnoredUser = false;
        }
        if(isIgnoredUser){
            this.getAdapter().clear();
            this.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (thumbImagePicker != null) {
            Bundle child = new Bundle();
            thumbImagePicker.getImagePicker().saveState(child);
            outState.putBundle("thumbImagePicker_state", child);
        }
        if (backgroundImagePicker != null) {
            Bundle child = new Bundle();
            backgroundImagePicker.getImagePicker().saveState(child);
            outState.putBundle("backgroundImagePicker_state", child);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (thumbImagePicker != null) {
                thumbImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("thumbImagePicker_state"));
            }
            if (backgroundImagePicker != null) {
                backgroundImagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("backgroundImagePicker_state"));
            }
        }
    }

    /**
     * Handles the app broadcasts registered in onStart. A report confirmation closes the progress
     * dialog opened by requestReportUser, and upload completion and failure drive the avatar and
     * cover flow. The remaining actions only refresh the DM icon on the own profile.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(intent.getAction())) {
                dismissProgressDialog();
                PopupUtils.showPopup(getActivity(), R.string.user_reported);
            } else if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED".equals(intent.getAction())) {
                uploadUserImageOnObvomexServer(intent);
            } else if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED".equals(intent.getAction())) {
                onS3UploadFailed(intent);
            } else if (intent.getAction() != null && intent.getAction().equals("com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE")) {
                if (mIsMainUserProfileMode)
                    AppUtils.setVisibilityOfDMIcon(menuItemDM);
            } else {
                if (mIsMainUserProfileMode)
                    AppUtils.setVisibilityOfDMIcon(menuItemDM);
            }
        }
    };


    @Override
    protected final void onUpdateUI() {
        super.onUpdateUI();
        if (mIsMainUserProfileMode) {
            updateMainProfile(getView());
        } else {
            updateGuestProfile(getView());
        }
    }

    /**
     * Replaces an edited post in the list; only a DiscussionAdapter is updated.
     */
    private void onGroupUpdated(Group group) {
        if (getAdapter() instanceof DiscussionAdapter) {
            ((DiscussionAdapter) getAdapter()).updateItem(group);
        }
    }

    /**
     * Created in onAttach and set to null in onDetach; onClick and onActivityResult use them while
     * the fragment is attached.
     */
    private ProfileThumbImagePicker thumbImagePicker;
    private ProfileBackgroundImagePicker backgroundImagePicker;
    private ImageView mCoinsImageView;
    private TextView mCoinsTxt;
    private TextView profile_coins;
    private TextView profile_followers_count;
    private TextView profile_friends_count;
    private TextView buyMoreCoin;
    private LinearLayout profile_followers_layout;
    private LinearLayout profile_friends_layout;
    /**
     * True when either side has ignored the other. onResume and onDataUpdated set it from the
     * signed-in user's ignore list, and updateUiForIgnoredUser sets it from the other user's list.
     */
    private boolean isIgnoredUser = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
                Group group = (Group) ConversionHelper.objectFromBundle(bundle);
                if (group != null) {
                    onGroupUpdated(group);
                }
            }
            return;
        }

        thumbImagePicker.onActivityResult(requestCode, resultCode, data);
        backgroundImagePicker.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onClick(final View view) {
        if (!isPermissionGranted(view)) return;
        switch (view.getId()) {
            case R.id.btnEditProfile:
                showEditorUserPage();
                break;
            case R.id.ivStore:
                // Normally the store icon opens the store activity once mPoiInfo is known. The
                // intent carries the OAuth client values, the POI's section and entry ids, the
                // session token and the username. On the username path the tap closes the activity
                // instead.
                if (!isOpenFromCordova) {
                    if(mPoiInfo != null) {
                        Intent intent = new Intent(getActivity(), ObvoMexActivity.class);
                        intent.putExtra("oathId", getActivity().getApplicationContext().getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
                        intent.putExtra("oathSecret", getActivity().getApplicationContext().getString(R.string.OBVOMEX_OAUTH_SECRET));
                        intent.putExtra("clientId", AppDelegate.getInstance().getClientId());
                        intent.putExtra("cityId", mPoiInfo.getList_section_id());
                        intent.putExtra("hostName", getResources().getString(R.string.OBVOMEX_API_HOST_URL));
                        intent.putExtra("filterId", 0);
                        intent.putExtra("isPoiDetail", true);
                        intent.putExtra("poiId", mPoiInfo.getList_section_entry_id());
                        intent.putExtra("auth_token", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
                        intent.putExtra("username", mUserName);
                        intent.putExtra("appId", AppUtils.getPackageId());
                        startActivity(intent);
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.profile_button_message:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    boolean isUserIgnoredByMainUser = isIgnoredUser;
                    showConversation();
                }
                break;
            case R.id.btnGiveGift:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    boolean isUserIgnoredByMainUser = isIgnoredUser;
                    getAppNavigator().onShowAppAction(117, mCurrentUser.toBundle());
                }
                break;
            case R.id.btnMyGifts:
                getAppNavigator().onShowAppAction(116, mCurrentUser.toBundle());
                break;
            case R.id.btnMySubscription:
                getAppNavigator().onShowAppAction(127, mCurrentUser.toBundle());
                break;
            case R.id.profile_button_follow:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    followUser();
                }
                break;
            case R.id.profile_image_thumb:
                // Communities with non-editable profiles ignore avatar and cover taps entirely,
                // including the full-screen view of another user's avatar, because this return
                // comes before the mode check.
                if (AppSession.getInstance().getCommunity().isNon_editable_profile_feature()) {
                    return;
                }
                // On the own profile, the background picker's stored URIs are cleared before the
                // thumbnail picker starts. The cover branch below clears the thumbnail picker the
                // same way, so only the active picker holds image URIs. On another user's profile,
                // the avatar opens full screen instead.
                if (mIsMainUserProfileMode) {
                    backgroundImagePicker.setImageUri(null);
                    backgroundImagePicker.setProfileImageUri(null);
                    backgroundImagePicker.setImageUriGallery();
                    backgroundImagePicker.setCroppedImageUriGallery(null);
                    thumbImagePicker.pick();
                } else {
                    openFullImage(mCurrentUser.getImgUrl());
                }
                break;
            case R.id.profile_image_bg:
                if (AppSession.getInstance().getCommunity().isNon_editable_profile_feature()) {
                    return;
                }
                thumbImagePicker.setImageUri(null);
                thumbImagePicker.setProfileImageUri(null);
                thumbImagePicker.setImageUriGallery();
                thumbImagePicker.setCroppedImageUriGallery(null);
                backgroundImagePicker.pick();
                break;
            case R.id.profile_coins_layout:
                // The coin area opens the purchase action only when the client allows buying
                // coins. A navigator failure is logged.
                if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
                    try {

                        getAppNavigator().onShowAppAction(118, null);
                    } catch (Exception exception) {
                        AndroidLogger.logException(exception.getMessage());
                    }
                break;
            case R.id.profile_followers_layout:
                getAppNavigator().onShowAppAction(119, mCurrentUser.toBundle());
                break;
            case R.id.profile_friends_layout:
                getAppNavigator().onShowAppAction(120, mCurrentUser.toBundle());
                break;

            case R.id.viewMoreButton:
                // Toggles the dynamic fields block with a height animation and swaps the button
                // label. The block's visibility is the only state; fillUserInfo sets it back to
                // GONE on each reload.
                final String viewMoreText = getString(R.string.text_view_more_profile);
                final String viewLessText = getString(R.string.text_view_less_profile);
                if (dynamicFieldsLayout.getVisibility() == View.VISIBLE) {
                    collapse(dynamicFieldsLayout);
                    viewMoreButton.setText(viewMoreText);
                } else {
                    expand(dynamicFieldsLayout);
                    viewMoreButton.setText(viewLessText);
                }
                break;
        }
    }

    /**
     * Opens a URL in the image viewer. A null URL does nothing, and a blank one shows the stub
     * avatar through an android.resource URI.
     */
    public void openFullImage(String imgUrl) {

        if (imgUrl != null) {
            Uri testUri;
            if (imgUrl.trim().equals("")) {
                testUri = getUriToDrawable(getContext(), R.drawable.stub_avatar);
            } else {
                testUri = Uri.parse(imgUrl);
            }
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(testUri);
            startActivity(intent);
        }
    }

    public static final Uri getUriToDrawable(@NonNull Context context,
                                             @AnyRes int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }


    /**
     * Helper for the current permission request. It is replaced on each avatar or cover click, so
     * its callback captures that click's view.
     */
    private PermissionHelper permissionHelper;
    /**
     * Permissions needed before picking an avatar or cover; all three are checked and requested
     * together.
     */
    private String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private boolean isPermissionGranted(final View view) {
        // Only the avatar and cover views need permissions; every other click passes straight
        // through.
        if (view.getId() != R.id.profile_image_thumb && view.getId() != R.id.profile_image_bg) {
            return true;
        }
        permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
            // The explanation dialog shows at most once per helper, and a new helper is created on
            // each image click.
            private boolean hasAskedFor = false;

            @Override
            public void onPermissionGranted(String[] permissionName) {
                // Re-enters onClick with the captured view. The permission check runs again and,
                // with permissions now granted, continues to the picker.
                onClick(view);

            }

            @Override
            public void onPermissionDeclined(String[] permissionName) {
                showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);

            }

            @Override
            public void onPermissionPermanentlyDeclined(String permissionName) {
                PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
            }

            @Override
            public void onPermissionNeedExplanation(String[] permissionName) {

                if (!hasAskedFor) {
                    showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions);
                    hasAskedFor = true;
                }

            }
        });
        // Returns false while a request is pending so the caller stops. The click resumes from
        // onPermissionGranted.
        if (!permissionHelper.isPermissionGranted(permissions)) {
            permissionHelper.request(permissions);
            return false;
        }
        return true;
    }

    /**
     * Opens the one-to-one chat using the shown user's bundle and id.
     */
    private void showConversation() {
        ApplicationPager.openConversationChat(getActivity(), mCurrentUser.toBundle(), mCurrentUser.getId());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the onStart registrations. The local group-delete receiver stays registered until
        // onDestroy.
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        getActivity().unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Detaches header click listeners while the view is gone, because the header object
        // outlives the view. onViewCreated and onUpdateUI attach them again.
        setOnClickListener(mBGImageView, null);
        setOnClickListener(mFollowButton, null);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Pickers are cleared and dropped on detach. onAttach creates fresh ones if the fragment
        // attaches again.
        if (thumbImagePicker != null) {
            thumbImagePicker.clear();
        }
        if (backgroundImagePicker != null) {
            backgroundImagePicker.clear();
        }
        thumbImagePicker = null;
        backgroundImagePicker = null;
    }


    private void showEditorUserPage() {
        // Read-only keys travel through a static field on ProfileEditFragment, so they must be set
        // before the action opens the editor. Before the first fillUserInfo they are null.
        ProfileEditFragment.readOnlyKeys = readOnlyValueKeys;
        getAppNavigator().onShowAppAction(115, mCurrentUser.toBundle());
    }

    private void updateGuestProfile(final View view) {

        if (mBGImageView != null) {
            mBGImageView.setOnClickListener(null);
        }
        if (mFollowButton != null) {
            mFollowButton.setVisibility(View.VISIBLE);
        }
        requestDirecMessages();
    }

    private void updateProfile(final View view) {

        fillUserInfo(view);

    }

    private void updateMainProfile(final View view) {
        // Own profile: avatar and cover taps go to onClick, which opens the pickers, and the
        // follow button is hidden.
        if (mThumbImageView != null) {
            setOnClickListener(mThumbImageView, this);
        }
        if (mBGImageView != null) {
            setOnClickListener(mBGImageView, this);
        }
        if (mFollowButton != null) {
            mFollowButton.setVisibility(View.GONE);
        }
    }

    /**
     * Listener setter that does nothing for a null view.
     */
    private void setOnClickListener(final View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
    }

    /**
     * Decides whether a URL should be loaded into a header image. With no view or no URL: no. With
     * no tag yet: yes. With a tag marking a locally picked image: no, so a profile reload cannot
     * replace the picture just chosen with the old server copy. Otherwise: only when the URL
     * differs from the one already shown, which avoids reloading on every GetUser.
     */
    private boolean doLoadUrl(ImageView view, String url) {
        if (view == null || url == null) {
            return false;
        }

        if (view.getTag() == null) {
            return true;
        }

        if (view.getTag() instanceof ImageViewTag) {
            ImageViewTag tag = (ImageViewTag) view.getTag();
            if (tag.isLocal) {
                return false;
            }
            return !tag.url.equals(url);
        }

        return true;
    }


    /**
     * Records what an image view shows, reusing an existing tag object when there is one. isLocal
     * true with a null URL marks a freshly picked bitmap.
     */
    private void setTag(ImageView view, String url, boolean isLocal) {
        ImageViewTag tag = view.getTag() == null ? new ImageViewTag() : (ImageViewTag) view.getTag();
        tag.isLocal = isLocal;
        tag.url = url;
        view.setTag(tag);
    }

    /**
     * Fills the header from mCurrentUser after each successful GetUser. In order it sets the
     * images (subject to doLoadUrl), name, location, subscription age, counts, bio links, follow
     * state, level line, verified label and dynamic fields. It then updates the session main user
     * when this is the signed-in account.
     */
    private void fillUserInfo(final View view) {
        if (doLoadUrl(mThumbImageView, mCurrentUser.getImgUrl())) {
            setTag(mThumbImageView, mCurrentUser.getImgUrl(), false);
            ImageHelper.displayAvatarImage(mCurrentUser.getImgUrl(), mThumbImageView, this);
        }
        if (doLoadUrl(mBGImageView, mCurrentUser.getImgFullUrl())) {
            setTag(mBGImageView, mCurrentUser.getImgFullUrl(), false);
            ImageHelper.displayProfileDefaultImage(mCurrentUser.getImgFullUrl(),
                    mBGImageView,
                    this);
        }
        TextView nameText = (TextView) view.findViewById(R.id.profile_text_name);
        TextView textBio = (TextView) view.findViewById(R.id.profile_text_bio);
        Resources resource = getResources();
        int sizeInDP = 18;
        int mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, resource.getDisplayMetrics());
        Drawable drawable1 = resource.getDrawable(R.drawable.ic_tab_people_selected);
        int dps = (int) (mPixel * 1.2777f);
        drawable1.setBounds(0, 0, dps, mPixel);
        drawable1 = resource.getDrawable(R.drawable.ic_tab_explore_selected);
        drawable1.setBounds(0, 0, dps, mPixel);
        drawable1 = resource.getDrawable(R.drawable.ic_tab_badget_selected);
        drawable1.setBounds(0, 0, dps, mPixel);
        nameText.setText(mCurrentUser.getDisplayName());
        // Location shows only when the feature is on and the user has a non-blank location.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(mCurrentUser.getLocation())) {
            profile_location.setVisibility(View.VISIBLE);
            profile_location.setText(mCurrentUser.getLocation());
        } else {
            profile_location.setVisibility(View.GONE);
        }
        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // The subscription age line needs a VIP user with the age flag and an inception date, plus
        // a program name. The name comes from the client's subscription controls or, failing that,
        // the user's package name, and the same preference picks the name shown.
        if (mCurrentUser != null
                && mCurrentUser.isObvoMexVip()
                && ((MainUser) mCurrentUser).isEnable_subscription_age()
                && !StringUtils.isBlank(((MainUser) mCurrentUser).getInception_date())
                && ((subscriptionControlBean != null && !StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name()))
                || !StringUtils.isBlank(((MainUser) mCurrentUser).getPackage_name()))) {
            tvSubscriptionAgeText.setVisibility(View.VISIBLE);
            String subscriptionProgramName;
            if (subscriptionControlBean != null && !StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                subscriptionProgramName = subscriptionControlBean.getSubscription_program_name();
            } else {
                subscriptionProgramName = ((MainUser) mCurrentUser).getPackage_name();
            }
            if (mIsMainUserProfileMode)
                tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age, subscriptionProgramName, ((MainUser) mCurrentUser).getInception_date()));
            else
                tvSubscriptionAgeText.setText(getString(R.string.subscription_user_age_without_age, subscriptionProgramName, ((MainUser) mCurrentUser).getInception_date()));
        } else {
            tvSubscriptionAgeText.setVisibility(View.GONE);
        }

        profile_followers_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowersCount()));
        profile_friends_count.setText(StringUtils.formatRelativeNumber(mCurrentUser.getFollowing_count()));

        // Balance from the user object, with negatives clamped to zero. On the own profile the
        // async balance from onStart may replace it.
        double coins = mCurrentUser.getCoinBalance();
        if (coins < .0) {
            coins = 0.0;
        }
        profile_coins.setText(StringUtils.formatRelativeNumber(coins, 1000000L, 2));

        // Bio visibility depends on the raw text; the link processing below runs either way.
        if (!StringUtils.isBlank(mCurrentUser.getBio())) {
            textBio.setVisibility(View.VISIBLE);
            textBio.setText(mCurrentUser.getBio());
        } else {
            textBio.setVisibility(View.GONE);
        }
        // Linkify adds URLSpans for web addresses. RichTextUtils then swaps each URLSpan for a
        // custom clickable span whose click opens the URL through AppUtils.openUrl rather than the
        // default handler. Blank URLs are ignored.
        Linkify.addLinks(textBio, Linkify.WEB_URLS);
        textBio.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        textBio.setLinksClickable(true);
        textBio.setText(RichTextUtils.replaceAll(textBio.getText(), URLSpan.class, new RichTextUtils.URLSpanConverter(), new CustomClickableSpan.OnClickListener() {
            @Override
            public void onClick(String url) {
                if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getContext(), url, true, true, null);
                }
            }
        }));

        // Applies the stored friend status. The argument equals the current value here, so
        // updateFollowButton's transition rules do not change it.
        updateFollowButton(mCurrentUser.getFriendStatus());

        // The level line is hidden when the user has no level. Otherwise it is built from the
        // displayed level, an optional VIP prefix and the lifetime score.
        if (StringUtils.isBlank(mCurrentUser.getLevel())) {
            profile_text_user_level.setVisibility(View.GONE);

        } else {
            profile_text_user_level.setVisibility(View.VISIBLE);
            String level = mCurrentUser.getLevel().toLowerCase();
            String levelTag = level;
            levelTag = AppUtils.getSupporterLevelDisplay(levelTag, mCurrentUser.getDisplayLevel());
            SubscriptionControlBean subscriptionControlBean1 = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            String VIP = "";

            // The VIP prefix is the client's subscription program name, or the literal VIP when
            // none is set. Non-VIP users get an empty prefix.
            if (mCurrentUser.isObvoMexVip()) {
                VIP = (subscriptionControlBean1 != null ? subscriptionControlBean1.getSubscription_program_name() : "");
                if (StringUtils.isBlank(VIP)) {
                    VIP = "VIP";
                }
            }
            // The prefix is added only for the four named tiers. Example: a VIP user at level gold
            // with display tag Gold and no program name gives "VIP - Gold". A non-VIP user gives "
            // - Gold", which the next check trims to "Gold".
            if (level.equals("platinum") || level.equals("gold") || level.equals("silver") || level.equals("bronze")) {
                if (StringUtils.isBlank(levelTag)) {
                    levelTag = VIP;
                } else {
                    levelTag = "" + VIP + " - " + levelTag;
                }
            }
            // Removes the dangling separator left by an empty prefix by cutting the three
            // characters of " - ".
            if (!StringUtils.isBlank(levelTag) && StringUtils.isBlank(VIP) && levelTag.startsWith(" - ")) {
                levelTag = levelTag.substring(3);
            }
            // The coin label prefers the client's name over the localized default and capitalises
            // only the first letter, as in createView.
            String coins_name = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            if (StringUtils.isBlank(coins_name)) {
                coins_name = "";
            } else {
                coins_name = coins_name.substring(0, 1).toUpperCase() + coins_name.substring(1).toLowerCase();
            }
            // The score is shown as lifetime coins, clamped at zero. The final text is levelTag, "
            // - ", the formatted score, the lifetime string and the coin name.
            double lifeTime_coins = mCurrentUser.getScore();
            if (lifeTime_coins < .0) {
                lifeTime_coins = 0;
            }
            String text = levelTag + " - " +
                    StringUtils.formatRelativeNumber(lifeTime_coins, 1000000L, 2) + ' ' + getString(R.string.liftime) + ' ' + coins_name;
            profile_text_user_level.setText(text);

            // The VIP badge loads only when a small subscription icon is configured; non-VIP users
            // have it hidden.
            if (!StringUtils.isBlank(VIP)) {
                if (subscriptionControlBean1 != null && !StringUtils.isBlank(subscriptionControlBean1.getSubscription_small_icon())) {
                    iVipIcon.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(subscriptionControlBean1.getSubscription_small_icon(), iVipIcon);
                }
            } else {
                iVipIcon.setVisibility(View.GONE);
            }
        }

        // Outside the username path, verified or tagged users get their verified label instead of
        // the tier text, keeping only what follows the last hyphen. Example: "VIP - Gold - 1200
        // lifetime Coins" keeps "1200 lifetime Coins", giving label + " - 1200 lifetime Coins".
        // The VIP badge is hidden, and the name gets the verified drawable tinted in the primary
        // colour.
        if (!isOpenFromCordova && (mCurrentUser.isVarifieduser() || mCurrentUser.isTaggedUser())) {
            iVipIcon.setVisibility(View.GONE);
            String vipText = profile_text_user_level.getText().toString();
            String normalTag = mCurrentUser.getVerified_user_label(getContext());
            if (!StringUtils.isBlank(vipText)) {
                if (vipText.contains("-")) {
                    String[] strings = vipText.split("-");
                    if (strings.length > 0 && !StringUtils.isBlank(strings[(strings.length - 1)])) {
                        normalTag = normalTag + " - " + strings[(strings.length - 1)].trim();
                    }
                }
            }
            profile_text_user_level.setText(normalTag);
            AppUtils.setVerifiedDrawable(getContext(), mCurrentUser.getVerified_user_icon(), nameText);
            setTextViewDrawableColor(nameText, AppUtils.getObvomexPrimaryColorCms(getContext()));
        }

        // Dynamic fields are rebuilt on each fill and then collapsed, so the view-more toggle
        // starts closed. The read-only keys come from the same pass and feed the editor.
        DynamicProfileFieldManager dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldsLayout, mCurrentUser, getActivity(), false, false);
        dynamicProfileFieldManager.showDynamicFieldsOnProfile(mIsMainUserProfileMode, viewMoreButtonParent);
        dynamicFieldsLayout.setVisibility(View.GONE);
        readOnlyValueKeys = dynamicProfileFieldManager.getReadOnlyValueKeys();
        btnEditProfile.setVisibility(View.VISIBLE);
        mMyGiftsButton.setVisibility(View.VISIBLE);
        // The subscription-button rule from createView, rechecked against the fresh user; the
        // click handler is attached only when the button is shown. The MainUser cast is reached
        // only in own-profile mode.
        if (mIsMainUserProfileMode && ((AppUtils.isNewSubscriptionEnable() && AppSession.getInstance().getObvoMexClient().getNewSubscriptionInfoBean().isEnabled_for_android() && mCurrentUser.isObvoMexVip()) ||
                ((MainUser) mCurrentUser).isDisplay_manage_subscription_button())) {
            mMySubscription.setVisibility(View.VISIBLE);
            mMySubscription.setOnClickListener(this);
        } else {
            mMySubscription.setVisibility(View.GONE);
        }
        // Only the signed-in account's fresh data is written into the session, so another user's
        // profile does not overwrite it.
        if (mIsMainUserProfileMode && mCurrentUser != null && isCurrentAppUser()) {
            AppSession.getInstance().setMainUser((MainUser) mCurrentUser);
        }
    }

    private boolean isCurrentAppUser() {
        // Compares ids with the delegate's main user; false when either side is missing.
        return (mCurrentUser != null && AppDelegate.getInstance().getMainUser() != null && AppDelegate.getInstance().getMainUser().getId().equals(mCurrentUser.getId()));
    }

    private void requestUser() {
        // Closes any earlier progress dialog first, so repeated calls (for example after follow
        // changes) leave a single dialog.
        dismissProgressDialog();
        showProgressDialog(R.string.dialog_msg_wait);

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        // Path id preference: a non-empty user id, else the lowercased username (the username path
        // before GetUser), else an empty id.
        if (mCurrentUser != null && mCurrentUser.getId() != null && mCurrentUser.getId().length() > 0) {
            builder.setPathIds(mCurrentUser.getId());
        } else if (mUserName != null) {
            builder.setPathIds(mUserName.toLowerCase());
        } else {
            builder.setPathIds("");
        }
        builder.setTimeZone(AppUtils.getTimeZone());
        AppDelegate.getAPIClient().request(RequestType.GetUser, builder.build(), TAG_API_LISTENER);
    }

    private void requestIgnoreUser() {
        showProgressDialog(R.string.dialog_msg_wait);

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mCurrentUser.getId());
        AppDelegate.getAPIClient().request(RequestType.IgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    private void requestStopIgnoreUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mCurrentUser.getId());
        AppDelegate.getAPIClient().request(RequestType.StopIgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    /**
     * The progress dialog stays open until the USER_REPORTED broadcast closes it in
     * mNotificationReceiver.
     */
    private void requestReportUser(String reason) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.reportUser(mCurrentUser.getId(), reason);
    }

    private void requestDirecMessages() {
        RestContext.getDirectMessages();
    }

    /**
     * Copies the group id into the request metadata so the LikeGroup handler can find the card
     * from the response alone.
     */
    private void requestLikeGroup(Group group) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(group.getId());
        Bundle metadata = new Bundle();
        metadata.putString("group_id", group.getId());
        builder.setMetadata(metadata);
        AppDelegate.getAPIClient().request(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }

    /**
     * Receives responses for the three instance tags. Subscriptions are set up in init, and the
     * listener is registered only between onStart and onStop.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {

            addSubscription(TAG_API_LISTENER);
            addSubscription(TAG_GET_USER_DISCUSSIONS);
            addSubscription(TAG_LIKE_GROUP);
        }

        @Override
        protected void onAPIResult(final String tag, final Response response) {
            if (!isPOIImageLoading || isShowingProgress())
                dismissProgressDialog();
            RequestType type = response.getRequestType();
            switch (type) {
                case GetUser:
                    if (response.isSuccess()) {
                        // The server copy replaces the current user; from this point mCurrentUser
                        // is non-null.
                        mCurrentUser = (GuestUser) response;
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        // Gender firewall: when it is on and another user has a known gender that
                        // differs from the signed-in user's, the list gets a dark foreground. An
                        // alert then closes the activity on dismiss, and the header is not filled.
                        // If either gender is missing, access is allowed.
                        if (AppSession.getInstance().getObvoMexClient().isGender_firewall()) {
                            if (!mainUser.getUsername().equalsIgnoreCase(mCurrentUser.getUsername())) {
                                String otherUserGender = mCurrentUser.getGender();
                                String mainUserUserGender = mainUser.getGender();
                                if (otherUserGender != null && mainUserUserGender != null) {
                                    if (!otherUserGender.equalsIgnoreCase(mainUserUserGender)) {
                                        if (getView() != null) {
                                            FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.listRootLayout);
                                            frameLayout.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.black_carousal));
                                        }
                                        showAlert(getString(R.string.do_not_have_access), -1, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                finishActivity();
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                        // Visibility is recomputed with fresh VIP data. The menu item may not
                        // exist yet, which setVisibilityOfDigitalID allows for.
                        setVisibilityOfDigitalID(mIsMainUserProfileMode && mCurrentUser.isObvoMexVip() && isDigitalIDAvailable() ? true : false);
                        updateProfile(getView());
                        updateUiForIgnoredUser((MainUser) response);
                        // Gives the adapter the resolved user. On the username path the adapter
                        // was created before the user was known.
                        if (getAdapter() instanceof DiscussionAdapter) {
                            ((DiscussionAdapter) getAdapter()).setUser(mCurrentUser);
                            getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        // On failure, User Not Found ends with a dialog that finishes the
                        // activity. A 422 shows the server error, and an invalid token logs the
                        // user out. Other failures only close the progress dialog.
                        if (response != null && response.getHttpStatusMsg() != null && response.getHttpStatusMsg().equalsIgnoreCase("User Not Found")) {
                            showInvalidUserDialog(response.getHttpStatusMsg());
                            return;
                        } else if (response.getHttpStatusCode() == 422) {
                            getBaseActivity().showResponseError(response);
                        } else if (AppAuthTokenValidator.isTokenInValid(response)) {
                            ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                        }
                    }
                    break;
                case FollowUser:
                case UnfollowUser:
                    // Follow changes reload the user, so the button and counts come from the
                    // server through fillUserInfo.
                    if (response.isSuccess()) {
                        requestUser();
                    }
                    break;
                case LikeGroup:
                    if (response.isSuccess()) {
                        // Uses the id that requestLikeGroup stored in the metadata.
                        String groupId = response.getRequstMetadata().getString("group_id");
                        if (AppSession.getInstance().getObvoMexClient() != null
                                && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {


                            // Awards the client's configured like reward to the signed-in user. A
                            // failure is reported only while the fragment is alive.
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 0,
                                    true, 11, new OnResultListener<Response>() {
                                        @Override
                                        public void onResult(Response response) {
                                            if (!isAlive()) {
                                                return;
                                            }
                                            if (!response.isSuccess() && isAlive()) {
                                                getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                            }
                                        }
                                    });
                        }
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null, null);

                        // Raises the local like count without reloading the list.
                        likeGroup(groupId);
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                case IgnoreUser:
                    if (response.isSuccess()) {
                        // The ignore list is updated and saved before updateFollowButton, which
                        // then sees the user as ignored and shows only the ignoring text. That
                        // early return leaves the friend status unchanged, so followUser below
                        // still sees IFollow or Friends and sends an unfollow.
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(mCurrentUser.getId());
                        AppDelegate.getUserManager().save();
                        updateFollowButton(GuestUser.FriendStatus.FriendStatusNone);
                        getActivity().invalidateOptionsMenu();
                        getListView();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        if (GuestUser.FriendStatus.FriendStatusIFollow == mCurrentUser.getFriendStatus() || GuestUser.FriendStatus.FriendStatusFriends == mCurrentUser.getFriendStatus()) {
                            //follow user to set him as not friend.
                            followUser();
                        }
                        if (getAdapter() != null) {
                            getAdapter().clear();
                            getAdapter().notifyDataSetChanged();
                        }
                        // Removes cached discussion and direct messages from the ignored user
                        // locally.
                        AppDelegate.getDataContext().removeDiscussionMessageByUserId(mCurrentUser.getId());
                        AppDelegate.getDataContext().removeDirectMessageByUserId(mCurrentUser.getId());
                        showAlert(getString(R.string.message_user_has_been_ignored));
                    }
                    break;
                case StopIgnoreUser:
                    if (response.isSuccess()) {
                        // Reverses IgnoreUser: removes and saves the id, restores the follow row
                        // from the stored status, shows the list and reloads the posts.
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(mCurrentUser.getId());
                        AppDelegate.getUserManager().save();
                        updateFollowButton(mCurrentUser.getFriendStatus());
                        getActivity().invalidateOptionsMenu();
                        // show listview again.
                        if (getListView() != null) {
                            getListView().setVisibility(View.VISIBLE);
                        }
                        refresh();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        AppDelegate.getDataContext().retainDirectMessageByUserId(mCurrentUser.getId());

                    }
                    break;

            }
        }
    };

    /**
     * Raises the like count on each loaded card with the given id, then redraws the list. Items
     * are cast to Group, as in onClick.
     */
    private void likeGroup(final String groupID) {
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Group group = (Group) getAdapter().getItem(i);
            if (group.getId().equals(groupID)) {
                group.increaseLikeCount();
            }


        }
        getAdapter().notifyDataSetChanged();
    }


    /**
     * Toggle: when the signed-in user already follows (IFollow or Friends), an unfollow is sent;
     * otherwise a follow. The reply triggers requestUser.
     */
    private void followUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        GuestUser.FriendStatus friendStatus = mCurrentUser.getFriendStatus();

        if (friendStatus == GuestUser.FriendStatus.FriendStatusFriends || friendStatus == GuestUser.FriendStatus.FriendStatusIFollow) {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setPathIds(mCurrentUser.getId());
            AppDelegate.getAPIClient().request(RequestType.UnfollowUser, builder.build(), TAG_API_LISTENER);
        } else {
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setPathIds(mCurrentUser.getId());
            AppDelegate.getAPIClient().request(RequestType.FollowUser, builder.build(), TAG_API_LISTENER);
        }
    }

    /**
     * Updates the follow row for a new status. An ignored user gets only the ignoring text, and
     * the status is left as it was. Otherwise the new status is merged with the old one:
     * TheyFollow plus IFollow becomes Friends and records a friend interaction, and a drop from
     * IFollow or Friends to None becomes TheyFollow. The result is stored on mCurrentUser and sets
     * the text, the star and the checked state.
     */
    protected void updateFollowButton(GuestUser.FriendStatus friendStatus) {
        if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mCurrentUser.getId())) {
            mFollowButton.setVisibility(View.INVISIBLE);
            mFollowText.setVisibility(View.VISIBLE);
            mFollowText.setText(String.format(getString(R.string.you_are_ignoring), mCurrentUser.getDisplayName()));
            mStarFriendImg.setVisibility(View.GONE);
            return;
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            mFollowText.setVisibility(View.GONE);
        }
        GuestUser.FriendStatus oldFriendStatus = mCurrentUser.getFriendStatus();
        if (oldFriendStatus != friendStatus) {
            if (oldFriendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow &&
                    friendStatus == GuestUser.FriendStatus.FriendStatusIFollow) {
                // they follow and I follow -> friends
                friendStatus = GuestUser.FriendStatus.FriendStatusFriends;
                sendInteractionFrieds();
            } else if (oldFriendStatus == GuestUser.FriendStatus.FriendStatusIFollow ||
                    oldFriendStatus == GuestUser.FriendStatus.FriendStatusFriends) {
                // I follow -> none
                if (friendStatus == GuestUser.FriendStatus.FriendStatusNone) {
                    // they follow
                    friendStatus = GuestUser.FriendStatus.FriendStatusTheyFollow;
                }
            }
        }
        mCurrentUser.setFriendStatus(friendStatus);

        String text = null;
        // The star shows only for mutual friends; None leaves the text hidden.
        mStarFriendImg.setVisibility(View.GONE);
        if (friendStatus == GuestUser.FriendStatus.FriendStatusIFollow) {
            text = String.format(getString(R.string.you_are_following), mCurrentUser
                    .getDisplayName());
        } else if (friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow) {
            text = String.format(getString(R.string.text_friend_following_back), mCurrentUser.getDisplayName());
        } else if (friendStatus == GuestUser.FriendStatus.FriendStatusFriends) {
            mStarFriendImg.setVisibility(View.VISIBLE);
            text = getString(R.string.text_friend);
        }
        if (text != null) {
            mFollowText.setVisibility(View.VISIBLE);
            mFollowText.setText(text);
        } else {
            mFollowText.setVisibility(View.GONE);
        }

        // The button is checked while the signed-in user follows (IFollow or Friends).
        if (friendStatus == GuestUser.FriendStatus.FriendStatusNone ||
                friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow) {
            mFollowButton.setChecked(false);
        } else {
            mFollowButton.setChecked(true);
        }
    }

    private void sendInteractionFrieds() {
        AppDelegate.getDataContext().createFriendInteraction(mCurrentUser);
    }

    /**
     * Opens the post's full image; a post without one does nothing.
     */
    private void showImage(Group group) {
        String imgFullUrl = group.getImgFullUrl();
        if (imgFullUrl != null) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(imgFullUrl));
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v, Response item, int pos) {
        final Group group = (Group) item;

        switch (v.getId()) {
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(group, getListView(), v, this);
                break;
            case R.id.tvDiscussionTitle:
            case R.id.tv_comment:
            case R.id.ivComment:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);
                MainUser mainUser = AppSession.getInstance().getMainUser();
                // When comment viewing is limited to VIPs and the signed-in user is not VIP, a
                // become-VIP dialog opens instead of the discussion. The new-subscription flag
                // picks which dialog.
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null
                        && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser != null && !mainUser.isObvoMexVip()) {
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Clears the tracker and seeds it with only this card's like count, comment
                    // count and liked flag (1 or 0) before the discussion opens.
                    LikeAndCommentTracker.getInstance().clearTrackerArrayList();

                    int likesCount = group.getLikes_count();
                    boolean isLiked = group.isLikedBy();
                    LikeAndCommentTracker.getInstance().addItem(group.getId(), likesCount, group.getMessagesCount(), isLiked ? 1 : 0);

                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
                }
                break;
            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Likes are sent only for other people's posts that the signed-in user has not
                    // liked yet.
                    if (!group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                        if (!group.isLikedBy()) {
                            AppUtils.sendLikedevent(getActivity(), group, null);
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
                            requestLikeGroup(group);
                        }
                    }
                }
                break;
            case R.id.ivDiscussionImage:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);
                // Video posts play in the internal player together with the card id; other posts
                // open the full image.
                if (group.hasVideo()) {
                    Intent intent = new Intent(getActivity(), InternalVideoPlayer.class);
                    intent.putExtra("url", group.getVideoFullUrl());
                    intent.putExtra("card_content_id", group.getId());
                    startActivity(intent);
                } else {
                    showImage(group);
                }
                break;
            case R.id.iv_more_options:
                showMoreOptionsPopup(v, group);
                break;
        }

    }

    private void showMoreOptionsPopup(View v, final Group group) {

        List<PopupItem> popupItems = AppUtils.getCardMenuPopupList(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
            } else {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }
            if (group.getCreatedBy() != null && !StringUtils.isBlank(group.getCreatedBy().getVerified()) &&
                    (group.getCreatedBy().getVerified().equalsIgnoreCase("true") ||
                            group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
            }
        }
        Popup popup = AppUtils.showPopup(getActivity(), getListView(), v, group, popupItems);

        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int postions, Object object, Popup.DefaultPopupClickListener popupClickListener) {
                // The clicked position is turned into the CardOptionsPopUp constant with that
                // ordinal.
                switch (Constants.CardOptionsPopUp.values()[postions]) {
                    case MENU_EDIT:
                        editUserDiscussion(group);
                        break;
                    case MENU_DELETE:
                        deleteDiscussionPost(group);
                        break;
                    case MENU_REPORT:
                        reportGroupRequest(group);
                        break;
                }
            }
        });
    }


    private void editUserDiscussion(@NonNull Group group) {
        // Opens the editor for a result; onActivityResult picks up the edited group under
        // REQUEST_CODE_EDIT.
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, group.toBundle());

        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    /**
     * Tag stored on header image views: the URL shown and whether the bitmap came from a local
     * pick. doLoadUrl reads it.
     */
    private class ImageViewTag {
        public boolean isLocal;
        public String url;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean pullDownRefreshEnabled() {
        return false;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }


    /**
     * Loads the store icon bitmap without a target view. Success and failure both end the POI
     * loading state and close the progress dialog, with the bag drawable as fallback.
     */
    private void getPurchaseStoreIcon(String url) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
                mStoreIcon.setImageBitmap(getScaledBitmap(b));
                isPOIImageLoading = false;
                dismissProgressDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    mStoreIcon.setImageBitmap(getScaledBitmap(bitmap));
                } else {
                    Bitmap iconStoreBitmap = BitmapFactory.decodeResource(getResources(), R
                            .drawable.icon_bag);
                    mStoreIcon.setImageBitmap(getScaledBitmap(iconStoreBitmap));
                }


                isPOIImageLoading = false;
                dismissProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Scales to a square sized from the forum action icon's height minus padding on both sides. A
     * 72 px icon with 12 px padding gives 72 - 24 = 48, so the bitmap becomes 48 x 48.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        int height = getResources().getDrawable(R.drawable.ic_action_forum).getIntrinsicHeight();
        int heartPadding = (int) getResources().getDimension(R.dimen.heart_padding);
        int newHeight = height - 2 * heartPadding;
        return Bitmap.createScaledBitmap(bitmap, newHeight, newHeight, true);
    }


    /**
     * Looks up the store POI for mUserName. isPOIImageLoading stays true until the icon is set or
     * the lookup ends without one. Any StorePOIInfo reply makes the icon visible, but an image is
     * set only when both section ids are positive.
     */
    private void getPOIInfo() {
        isPOIImageLoading = true;
        RestContext.getPOIInfoAsync(mUserName, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    isPOIImageLoading = false;
                    return;
                }
                if (response instanceof StorePOIInfo) {
                    mPoiInfo = (StorePOIInfo) response;
                    mStoreIcon.setVisibility(View.VISIBLE);
                    if (mPoiInfo.getList_section_entry_id() > 0 && mPoiInfo.getList_section_id() > 0) {
                        if (AppSession.getInstance().getObvoMexClient().getStore_image() != null && AppSession.getInstance().getObvoMexClient().getStore_image().length() > 0)
                            getPurchaseStoreIcon(AppSession.getInstance().getObvoMexClient().getStore_image());
                        else {
                            isPOIImageLoading = false;
                            dismissProgressDialog();
                            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bag);
                            mStoreIcon.setImageBitmap(getScaledBitmap(b));
                        }
                    } else {
                        isPOIImageLoading = false;
                    }

                }
            }
        });
    }

    private ImageView mStoreIcon;
    private ImageView mStarImage;
    private ImageView iVipIcon;
    private Button mMySubscription;
    private TextView tvSubscriptionAgeText;
    private StorePOIInfo mPoiInfo;
    private boolean isPOIImageLoading = false;
    /**
     * Dialog with one OK button; its action closes the host activity.
     */
    private void showInvalidUserDialog(String message) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String actionTag, String userVars) {
                        getActivity().finish();
                    }
                })
                .showDialog(getActivity());
    }

    /**
     * Permission explanation dialog; its button re-requests the given permissions through the
     * current helper.
     */
    private void showAlertDialog(String title, String message, final String[] permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permissions);
                    }
                })
                .create();
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnPositive.setAllCaps(false);
        }
    }

    private Button mMessageButton;
    private Button mGiveGiftButton;
    private Button mMyGiftsButton;

    /**
     * Confirms before ignoring; only the positive button sends IgnoreUser.
     */
    private void showIgnoreUserDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).
                setTitle(R.string.label_confer_ignore_user).setMessage(getString(R.string.ignore_user_confirmation_msg, mCurrentUser.getDisplayName()));
        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
        Button positiveButton = alert.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
        Button negativeButton = alert.getButton(Dialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    /**
     * Marks the viewed user as ignored when that user ignores the main user.
     */
    private void updateUiForIgnoredUser(MainUser user) {
        // The check runs only for another user's profile: if that user's own ignore list contains
        // the signed-in id, they are also treated as ignored.
        if (!mIsMainUserProfileMode) {
            MainUser obvoMexUser = AppDelegate.getUserManager().getUser();
            if (user.getIgnoredUsers() != null && user.getIgnoredUsers().contains(obvoMexUser.getId()))
                isIgnoredUser = true;
        }
    }

    /**
     * To show alert on guest user view.
     *
     * @param message message to show in alert.
     */
    private void showAlert(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).
                setTitle(R.string.client_name).setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int in) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
        Button positiveButton = alert.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            positiveButton.setAllCaps(false);
        }
    }

    // Edit and Delete Discussion Post
    private void deleteDiscussionPost(final Group group) {

        // Yes removes the post from the list at once, sends the delete and removes stored
        // interactions for the group, without waiting for the server reply.
        AlertDialog deleteDiscussion = new AlertDialog.Builder(getActivity()).
                setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProfileFragment.this.getAdapter().remove(group);
                        deleteGroupRequest(group);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                    }
                }).setNegativeButton(R.string.button_no, null).create();
        deleteDiscussion.show();
        Button btnPositive = deleteDiscussion.getButton(Dialog.BUTTON_NEUTRAL);
        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnPositive.setAllCaps(false);
        }
        Button btnNegative = deleteDiscussion.getButton(Dialog.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnNegative.setAllCaps(false);
        }
    }

    private void deleteGroupRequest(Group group) {
        RestContext.deleteSelfForumGroup(group.getId());
    }

    private void reportGroupRequest(Group group) {
        RestContext.reportGroup(group.getId());
    }


    public void showReportUserConfermationDialog() {

        // Full-screen, transparent, non-cancellable dialog, so only its two buttons close it.
        Dialog reportConfermationDialog = new Dialog(getActivity());
        Window dialogWindow = reportConfermationDialog.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // center dialog window.
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags = wlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(wlp);
        reportConfermationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        reportConfermationDialog.setCancelable(false);
        reportConfermationDialog.setCanceledOnTouchOutside(false);
        reportConfermationDialog.setContentView(R.layout.dialog_report_user_confermation);
        reportConfermationDialog.show();


        final EditText etCuse = (EditText) reportConfermationDialog.findViewById(R.id.d_report_cause);
        final int colorPrimary = AppUtils.getObvomexPrimaryColorCms(getActivity());
        AppUtils.changeEditTextCursor(getContext(), etCuse);

        /**create border for  edit text.*/
        int color1 = Color.parseColor("#E6E8EA");
        // Layered background: layer 0 in the primary colour is overdrawn by four layers in the
        // fill colour. Layers 1 and 2 together cover everything from x = 10 px rightwards over the
        // full height. The primary colour therefore shows only as a 10 px strip along the left
        // edge, and layers 3 and 4 lie inside the area already covered.
        Drawable[] borders = new Drawable[5];
        borders[0] = new ColorDrawable(colorPrimary); // border color
        borders[1] = new ColorDrawable(color1);
        borders[2] = new ColorDrawable(color1);
        borders[3] = new ColorDrawable(color1);
        borders[4] = new ColorDrawable(color1);
        LayerDrawable ld = new LayerDrawable(borders);
        ld.setLayerInset(0, 0, 0, 4, 0); // border color
        ld.setLayerInset(1, 10, 0, 0, 10);
        ld.setLayerInset(2, 10, 10, 0, 0);
        ld.setLayerInset(3, 10, 10, 10, 0);
        ld.setLayerInset(4, 10, 10, 10, 10);

        etCuse.setBackground(ld);
        // A left padding of 20 px keeps the text clear of the 10 px accent strip.
        etCuse.setPadding(20, 15, 15, 15);

        final TextView cancelButton = (TextView) reportConfermationDialog.findViewById(R.id.d_cancel_button);

        final TextView reportUserButton = (TextView) reportConfermationDialog.findViewById(R.id.d_report_button);

        // setBackgroundResource replaces the colour just set. The resource's shape is then tinted
        // through GradientDrawable.setColor, and the cast needs that resource to be a shape
        // drawable.
        cancelButton.setBackgroundColor(colorPrimary);
        cancelButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);

        AppUtils.setProgressColor(getContext(), reportConfermationDialog, R.id.progressbar);

        ((GradientDrawable) cancelButton.getBackground()).setColor(colorPrimary);
        reportUserButton.setBackgroundColor(colorPrimary);
        reportUserButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        ((GradientDrawable) reportUserButton.getBackground()).setColor(colorPrimary);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportConfermationDialog.dismiss();
            }
        });
        reportUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A reason is required; a blank one shows a warning and leaves the dialog open.
                String reason = etCuse.getText().toString();
                if (!StringUtils.isBlank(reason)) {
                    reportConfermationDialog.dismiss();
                    requestReportUser(reason);
                } else {
                    showWarning(R.string.warning_please_mention_reprting_cause);
                }
            }
        });
    }

    /**
     * Selectors passed to updateUserProfile to say which cached user field receives an uploaded
     * URL.
     */
    private final int BACKGROUND_IMAGE = 3;
    private final int ORIGNAL_IMAGE = 2;
    private final int THUMBNAIL_IMAGE = 1;
    /**
     * Receives cropped files from both pickers and decodes each file once, dropping one that will
     * not decode. The path decides the kind: a cover is shown at once and uploaded whole. An
     * avatar is shown at once and uploaded as a 500 x 500 original and a 100 x 100 thumbnail.
     * Marking the view's tag as local stops fillUserInfo from replacing the picked bitmap.
     */
    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickError(String message) {
            showWarning(message);
        }

        @Override
        public void onPickCroppedImageFile(String path) {
            ImageHelper.clear();
            Bitmap selectedBitmap = BitmapFactory.decodeFile(path);
            if (selectedBitmap == null) return;

            if (ImagePicker.isProfileBackground(path)) {
                setTag(mBGImageView, null, true);
                mBGImageView.setImageBitmap(selectedBitmap);
                progressbarProfileBG.setVisibility(View.VISIBLE);
                AWSImageManager.uploadImageFullForId(path, TammAftyS3Util.getUserId(mCurrentUser.getId()), AWSImageManager.imageType.PROFILE_BG);

            } else if (ImagePicker.isProfileThumb(path)) {
                setTag(mThumbImageView, null, true);
                mThumbImageView.setImageBitmap(selectedBitmap);
                progressbarProfileThumb.setVisibility(View.VISIBLE);
                String originalPath = ImageUtils.scaleBitmapToFile(getActivity(), selectedBitmap, "avatar_org", 500, 500);
                // Each scaled file must exist before its upload starts; a failed scale ends the
                // remaining steps.
                if (StringUtils.isBlank(originalPath)) {
                    return;
                }

                AWSImageManager.uploadImageForId(originalPath, TammAftyS3Util.getUserId(mCurrentUser.getId()), false, AWSImageManager.imageType.PROFILE_ORIGINAL);

                String largePath = ImageUtils.scaleBitmapToFile(getActivity(), selectedBitmap, "avatar_thumb", 100, 100);
                if (StringUtils.isBlank(largePath)) {
                    return;
                }
                AWSImageManager.uploadImageThumbForId(largePath, TammAftyS3Util.getUserId(mCurrentUser.getId()), AWSImageManager.imageType.PROFILE_THUMB);
            }
        }

        @Override
        public final void onPickImageFile(String path) {
        }
    };

    private void onS3UploadFailed(Intent intent) {

        // Maps the ordinal extra back to the image type, defaulting to OTHERS. Only cover and
        // original-avatar failures show a warning and hide a progress bar.
        AWSImageManager.imageType imageType = AWSImageManager.imageType.values()[intent.getIntExtra("imageType", AWSImageManager.imageType.OTHERS.ordinal())];
        switch (imageType) {
            case PROFILE_BG:
                showWarning(R.string.err_message_fail_to_upload_cover_image);
                progressbarProfileBG.setVisibility(View.GONE);
                break;
            case PROFILE_ORIGINAL:
                showWarning(R.string.err_message_fail_to_upload_profile_image);
                progressbarProfileThumb.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs after an upload completes, and ends at once if the intent has no URL. The URL is saved
     * on the server through the matching TammAftyS3Util call. On state 0, the cached user objects
     * receive tempUrl.
     */
    private void uploadUserImageOnObvomexServer(Intent intent) {

        String imageUrl = intent.getStringExtra("imageUrl");
        if (imageUrl == null) return;

        AWSImageManager.imageType imageType = AWSImageManager.imageType.values()[intent.getIntExtra("imageType", AWSImageManager.imageType.OTHERS.ordinal())];

        // tempUrl swaps the S3 public URL prefix of the false variant for that of the true
        // variant. The server calls receive the unchanged imageUrl.
        String tempUrl = imageUrl.replace(AppUtils.getS3PublicURL(false), AppUtils.getS3PublicURL(true));
        switch (imageType) {
            case PROFILE_BG:
                TammAftyS3Util.updateUserProfileBG(imageUrl, getActivity(), new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int state) {
                        progressbarProfileBG.setVisibility(View.GONE);
                        if (state == 0) {
                            updateUserProfile(tempUrl, BACKGROUND_IMAGE);
                        }
                    }
                });
                break;
            case PROFILE_ORIGINAL:
                TammAftyS3Util.updateUserProfileImage(imageUrl, getActivity(), new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int state) {
                        progressbarProfileThumb.setVisibility(View.GONE);
                        if (state == 0) {
                            updateUserProfile(tempUrl, ORIGNAL_IMAGE);
                        }
                    }
                });

                break;
            case PROFILE_THUMB:
                TammAftyS3Util.updateUserProfileThumbImage(imageUrl, getActivity(), new TammAftyS3Util.CallbackUpdateUser() {
                    @Override
                    public void onResult(int state) {
                        progressbarProfileThumb.setVisibility(View.GONE);
                        if (state == 0) {
                            updateUserProfile(tempUrl, THUMBNAIL_IMAGE);
                        }
                    }
                });
                break;
        }

    }


    /**
     * Writes the URL into three cached copies of the signed-in user: user manager, session and
     * delegate. It does nothing when the user manager or its user is missing. The thumbnail case
     * also redraws the list.
     */
    private void updateUserProfile(String imageUrl, int requestType) {

        if (AppDelegate.getUserManager() == null || AppDelegate.getUserManager().getUser() == null)
            return;
        switch (requestType) {

            case BACKGROUND_IMAGE:
                AppDelegate.getUserManager().getUser().setBackground(imageUrl);
                AppSession.getInstance().getMainUser().setBackground(imageUrl);
                AppDelegate.getInstance().getMainUser().setBackground(imageUrl);
                break;
            case THUMBNAIL_IMAGE:
                AppDelegate.getUserManager().getUser().setAvatar_thumb(imageUrl);
                AppSession.getInstance().getMainUser().setAvatar_thumb(imageUrl);
                AppDelegate.getInstance().getMainUser().setAvatar_thumb(imageUrl);
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            case ORIGNAL_IMAGE:
                AppDelegate.getUserManager().getUser().setAvatar_org(imageUrl);
                AppSession.getInstance().getMainUser().setAvatar_org(imageUrl);
                AppDelegate.getInstance().getMainUser().setAvatar_org(imageUrl);
                break;
        }


    }

    @Override
    public void onLoadingStarted(String s, View view) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.VISIBLE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);

        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);

        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        if (view == mThumbImageView) {
            progressbarProfileThumb.setVisibility(View.GONE);
        } else if (view == mBGImageView) {
            progressbarProfileBG.setVisibility(View.GONE);

        }
    }

    /**
     * Exposes the pickers; both are null outside the attached span.
     */
    public ProfileThumbImagePicker getThumbImagePicker() {
        return thumbImagePicker;
    }

    public ProfileBackgroundImagePicker getBackgroundImagePicker() {
        return backgroundImagePicker;
    }


    // for cardview
    @Override
    public void onDefaultPopupClick(int id, Object object) {
        Group group = (Group) object;
        if (id == Constants.PopupId.MENU_REPORT.ordinal()) {
            reportGroupRequest(group);
        } else if (id == Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal()) {
            deleteDiscussionPost(group);
        } else if (id == Constants.PopupId.COPYLINK.ordinal()) {
            AppUtils.copyStringToClipboard(getActivity(), (AppUtils.getShareUrl(false, group.getId(), false)));
        }
    }

    /**
     * To set digital id visibility.
     */
    private void setVisibilityOfDigitalID(boolean isVisible) {
        if (digitalID != null) {
            digitalID.setVisible(isVisible);
        }
    }

    private MenuItem menuItemDM;

    /**
     * To check digital id is available for user or not.
     *
     * @return true if user has digital id.
     */
    private boolean isDigitalIDAvailable() {
        // True only when the delegate's client config has digital ID enabled.
        ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
        if (obvomexClient != null && obvomexClient.getDigital_id() != null && obvomexClient.getDigital_id().isDigital_enabled())
            return true;
        else {
            return false;
        }
    }

    /**
     * Animates a view open from 1 px to its measured height. At the end it switches to
     * WRAP_CONTENT, so later content changes still resize the view.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 px before making the view visible keeps the first frame from drawing at
        // full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is 2 ms per dp of height: 600 px at density 3 is 200 dp, so 400 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height and hides it at the end. The last height
     * stays set until expand overwrites it. The duration follows the same 2 ms per dp rule.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        v.startAnimation(a);
    }
}
