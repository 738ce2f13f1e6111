package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import java.util.ArrayList;

public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener,
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private Boolean isFabOpen = false;
    public ImageView fab;
    private Activity mActivity;
    private ListView listView;
    private NewsFeedAdapter adapter;
    private String searchQuery;
    private boolean isSearched = false;
    private ImageView imgHeroImageOverlayStrip;
    private View newsFeedHeaderLayout;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private FeaturedFeeds mainFeedThemeInfo;
    private String[] permissions1 = {
            permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO
    };
    private FeedActivity feedActivity;
    private PermissionHelper permissionHelper;
    /**
     * Fixed once per fragment instance and passed with every SKU and purchase request, so those
     * billing calls all carry this fragment's token.
     */
    private int billingManagerRequestToken = hashCode();
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private boolean isFetchingSkuDetailAgain;

    /**
     * Returns true only when the unlock type is none of 1, 2, 3, 4, 6, 7, 8 or 9. Every locked
     * type returns false, and it shows its prompt only if checkGuestUserWithWarning passes.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        if (item == null) {
            return false;
        }
        // A guest opening an age- or gender-restricted item gets the guest check's result
        // directly, so the unlock-type rules below are never applied to such guests.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }
        // Clears any earlier saved item before the switch. Only types 4 and 7 save it again, so
        // the saved item is always the latest 4/7 attempt or nothing.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        switch (item.getUnlockType()) {
            case 4:
            case 7:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true)
                            .enableCloseButton(true).show();
                    SharedPref.getInstance(getActivity()).saveNewsFeedItemObject(item);
                }
                return false;
            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true)
                            .enableCloseButton(true).show();
                }
                return false;
            case 9:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date())
                            .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    dialog.show();
                    Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutralButton != null) {
                        neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    }
                }
                return false;
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    unlockCoinCard(item);
                }
                return false;
            case 3:
                // Falls back to the lowercased coin label when the client is missing or its coin
                // name is blank.
                String coinName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                            .setNeutralButton(R.string.button_ok, null).show();
                    Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (button != null) {
                        button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                        button.setAllCaps(false);
                    }
                }
                return false;
            // With no SKU loaded yet, this tap only triggers a fresh SKU request. The purchase
            // popup is not shown until a later tap finds the SKU.
            case 6:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        showInAppPurchasePopup(item);
                    }
                }
                return false;
        }
        return true;
    }

    /**
     * Sets the flag before sending the request, so it is already true whenever the billing
     * response arrives.
     */
    private void fetchSkuDetailAgain() {
        // re-request SKU details for products whose SKU is not known yet
        isFetchingSkuDetailAgain = true;
        ((BaseActivity) getBaseActivity()).getBillingManager()
                .requestSkuDetails(billingManagerRequestToken,
                                   arrayListProductIdNotHavingSku, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    public void showInAppPurchasePopup(final NewsFeedItem item) {
        final Dialog inAppDialog = new Dialog(getBaseActivity());
        inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inAppDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = inAppDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copies the current attributes so that only width and height are overridden.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        inAppDialog.show();
        final TextView textView = ((TextView) inAppDialog.findViewById(R.id.inapp_pop_up_text));
        ((LinearLayout) inAppDialog.findViewById(R.id.emoji_root_layout))
                .setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buyButton = inAppDialog.findViewById(R.id.button_buy_inapp);
        final BillingManager.Sku sku = item.getSku();
        // With a null SKU the text keeps its layout default, and the buy button only dismisses the
        // dialog.
        if (sku != null) {
            textView.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sku != null) {
                    ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken,
                                                                                           sku.getSku(), "inapp");
                }
                inAppDialog.dismiss();
            }
        });
        Button cancelButton = inAppDialog.findViewById(R.id.button_cancel_inapp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inAppDialog.dismiss();
            }
        });
    }

    private void rewardCoins(final int coins, final int statusPoints, String newsFeedItemType, String contentSubType, boolean isDontWolveAboutVideoLimit, boolean isBonus, int importancePoints) {

        String todayDate = DateUtils.getTodayDate();
        // only TWO times (two article and two product of each day: reward points)
        if (newsFeedItemType.toLowerCase().equals("product") || newsFeedItemType.toLowerCase().equals("article")) {
            // A missing or changed stored date resets both counters to zero. The first reward of a
            // new day then raises its counter to 1.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() == null || !todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            } else {
                if (newsFeedItemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                    return;
                } else if (newsFeedItemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                    return;
                }
            }

            // The counter is raised before the server call, so a failed call still uses up one of
            // the day's two rewards.
            if (newsFeedItemType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {

                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (newsFeedItemType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }
        } else if (!isDontWolveAboutVideoLimit && (newsFeedItemType.toLowerCase().equals("video") || (newsFeedItemType.toLowerCase().equals("socialitem") && contentSubType.equalsIgnoreCase("video")))) {
            long currentTimeInMilis = System.currentTimeMillis();
            if (AppUtils.isTimeIsGreatorThanThreeMinute(currentTimeInMilis, SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
                // The reward time is saved before the server call, so a failed call still blocks
                // further video rewards until the helper accepts the gap again.
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(currentTimeInMilis);
            } else {
                return;
            }
        }

        CoinManager.incrementUserBalanceAsync(coins, statusPoints, isBonus, importancePoints, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response response) {
                // The listener can fire after the fragment has gone, so nothing here touches it
                // unless it is still alive.
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        }

        );

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (searchView == null || query == null || !isAlive()) {
            return false;
        }
        isSearched = true;
        // A search started from outside this screen must expand the search view and show the
        // query. Passing false avoids submitting again. The flag is then cleared so this runs
        // once.
        if (ObvomexPrefs.getAppPrefs(mActivity).isFromOutsideSearch()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(query, false);
            ObvomexPrefs.getAppPrefs(mActivity).removeKeyIsFromOutsideSearch();
        }
        searchView.clearFocus();
        // Clears results and paging state, so the new search loads from the first page instead of
        // appending to the old list.
        if (adapter != null) {
            adapter.clear();
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }
        this.searchQuery = query;
        getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
        requestNewsFeedWithFilter(searchQuery, false);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        // Only remembers the text. Returning false leaves default handling to SearchView, and a
        // request is sent only on submit.
        return false;
    }

    @SuppressWarnings("deprecation")
    private void updateUiWithTheme() {

        // Each theme step has its own try, so one unparsable or missing colour skips only that
        // step and the rest still apply.
        try {
            listView.setBackground(
                    new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getCard_bg_color())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Drawable divider = null;
        try {
            int backgroundColor = Color.parseColor(mainFeedThemeInfo.getBackground_color());
            if (feedActivity.getPattern() != null)
                divider = ActionBarUtils.getBgPattern(backgroundColor, feedActivity.getPattern());
            else
                divider = new ColorDrawable(backgroundColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // divider stays null when the background colour cannot be parsed, and the adapter then
        // receives null.
        adapter.setListViewDivider(divider);

        try {
            // A blank header colour falls back to the default action bar theme colouring.
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mainFeedThemeInfo.getHeader_theme_color());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            updateOverlayImageTexture(mainFeedThemeInfo.getCard_bg_color());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Throws if the colour cannot be parsed; updateUiWithTheme catches it. The header background
     * and the overlay strip tint share the same colour.
     */
    private void updateOverlayImageTexture(String colour) throws Exception {
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colour));
        imgHeroImageOverlayStrip.setColorFilter(Color.parseColor(colour));
    }

    /**
     * animated floating action button and call publish dialog fragment
     */
    @SuppressLint("RestrictedApi")
    private void animateFAB() {
        // Closing only swaps the icon back. It does not dismiss the publish dialog.
        if (isFabOpen) {
            fab.setImageResource(R.drawable.add);
            isFabOpen = false;
        } else {
            // A new helper and callback are created on every open attempt, so hasAskedFor resets
            // each time.
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(@NonNull String[] permissionName) {
                    fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(@NonNull String[] permissionName) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg),
                            permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(@NonNull String[] permissionName) {
                    // Shows the explanation once per attempt, even if several permissions call
                    // back. It always lists all four permissions.
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions1);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(@NonNull String fragName) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), fragName);
                }
            });

            // Publishing requires all four permissions. isFabOpen becomes true only after the
            // dialog is shown, either directly here or from onPermissionGranted.
            if (!permissionHelper.isPermissionGranted(permissions1)) {
                permissionHelper.request(permissions1);
            } else {
                fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }
}
