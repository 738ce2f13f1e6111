/*
 * Shows a list of featured feeds and sends a tapped feed to its own screen once access checks
 * pass. onCreate builds a custom action bar whose home button either pops the fragment back stack
 * or restarts this activity. onActivityCreated shows the list fragment unless the intent already
 * names a feed. Taps arrive through onShowAppAction, which asks userHasAccess whether the feed may
 * open. A locked coin feed goes through unlockCoinCard, which confirms the spend;
 * requestUnlockCard then debits the balance asynchronously and records the unlock both locally and
 * on the server. mFromClass, read from the launching intent, decides where an id of -1 leads.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedListFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

public class
FeaturedFeedListActivity extends BaseActivity implements AppNavigator {

    /**
     * Class name of the launching activity, read from the "extra_from_class" extra. When it is
     * null, a -1 selection only finishes.
     */
    private String mFromClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Get current location.
         */
        CustomGoogleAPIClient.getInstance().getCurrentLocation(this);
        super.setDrawerCloseState();
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with a null root, so the view gets its layout params from whatever
        // ActionBarUtils attaches it to.
        View view = inflator.inflate(R.layout.custom_action_bar, null);

        View btn_home = view.findViewById(R.id.home_button_feeds);
        btn_home.setVisibility(View.VISIBLE);

        AppUtils.addToolBar(this);
        ActionBarUtils.setCustomView(this,view);

        ActionBarUtils.setDisplayShowCustomEnabled(this,false);

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fragments on the back stack the button acts like Back. Otherwise it
                // finishes and relaunches this activity with itself as "extra_from_class", which
                // resets to the list and makes a later -1 selection open FeedActivity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    KeyBoard.hide(getContext());
                    finish();
                    Intent intent = new Intent(FeaturedFeedListActivity.this, FeaturedFeedListActivity.class);
                    intent.putExtra("extra_from_class", FeaturedFeedListActivity.class.getName());
                    startActivity(intent);
                }
            }
        });
        mFromClass = getIntent().getStringExtra("extra_from_class");
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBarUtils.setDisplayHomeAsUpEnabled(this,true);

        // The list fragment is pushed only when the intent lacks a usable feed: no extras, an id
        // below 0 (a missing id defaults to -1), or no feed name.
        if (getIntent().getExtras() == null || getIntent().getIntExtra("selected_featured_feed_id", -1) < 0
                || getIntent().getStringExtra("selected_featured_feed_name") == null) {
            getSegueBuilderTo(FeaturedFeedListFragment.class).segueTo();
        }
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }

    @Override
    public void onShowAppAction(int action, Object data) {
        // Only FeaturedFeeds data leads to navigation; other payloads, such as CTAButtonBean,
        // start nothing.
        if (data instanceof FeaturedFeeds) {
            FeaturedFeeds selectedFeed = (FeaturedFeeds) data;

            // An id of -1 acts as the way out of the list. When launched from HomeActivity or from
            // this activity's own restart, FeedActivity opens first, and this activity finishes in
            // either case.
            if (selectedFeed.get_id() == -1) {
                if ((mFromClass != null && mFromClass.equals(HomeActivity.class.getName()))
                        || mFromClass != null && mFromClass.equals(FeaturedFeedListActivity.class.getName())) {
                    startActivity(new Intent(this, FeedActivity.class));
                }
                finish();
            } else {
                // The view event is sent before the access check, so it is recorded even for a
                // feed that turns out to be locked.
                AppUtils.sendFeedTopicViewEvent(selectedFeed.getName());
                // When access is denied, any prompt raised by userHasAccess stays up and no
                // navigation happens.
                if (!userHasAccess(selectedFeed))
                    return;

                // The id and name extras use the same keys that onActivityCreated tests.
                Intent selectedFeedIntent = new Intent(FeaturedFeedListActivity.this, FeaturedFeedActivity.class);
                selectedFeedIntent.putExtra("selected_featured_feed_id", selectedFeed.get_id());
                selectedFeedIntent.putExtra("selected_featured_feed_name", selectedFeed.getName());
                selectedFeedIntent.putExtra("newsfeed_show_logo_or_title", selectedFeed.getLogo_title_toggle());
                selectedFeedIntent.putExtra("newsfeed_show_logo_url", selectedFeed.getLogo_image());
                selectedFeedIntent.putExtra("extra_from_class", FeaturedFeedListActivity.class.getName());
                // REORDER_TO_FRONT brings an existing FeaturedFeedActivity forward instead of
                // stacking a new one. PREVIOUS_IS_TOP keeps this finishing activity from counting
                // as the top for that decision.
                selectedFeedIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(selectedFeedIntent);
                finish();
            }
        } else {
            boolean isCtaButton = data instanceof CTAButtonBean;
        }
    }

    /**
     * Returns the location held by AppDelegate, not a fresh fix.
     */
    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /**
     * Returns true only when the feed may open now. A guest facing an age- or gender-restricted
     * feed gets whatever checkGuestUserWithWarning returns. Unlock types 1 to 4 show a coin, VIP
     * or not-enough-status prompt and return false. Any other type returns true.
     */
    private boolean userHasAccess(FeaturedFeeds feed) {
        if (AppSession.getInstance().getMainUser().isGuest() && feed.isRestrictedByAgeOrGender())
            return checkGuestUserWithWarning();

        // For example, type 1 with a balance of 50 and a cost of 80 passes the guest check, shows
        // the not-enough-coins dialog from unlockCoinCard and returns false.
        switch (feed.getUnlockType()) {
            case 1:
                if (checkGuestUserWithWarning()) {
                    unlockCoinCard(feed);
                }
                break;
            case 4:
                // Type 4 passes the feed as a bundle to the VIP pop-up; type 2 shows the same
                // pop-up without it.
                if (checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(this)
                            .vipPopUpType(feed.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(feed.toBundle())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                break;
            case 2:
                if (checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(this)
                            .vipPopUpType(feed.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                break;
            case 3:
                // Uses the client's custom coin name when one is set and not blank, else the
                // lowercased coins label; unlockCoinCard picks the name the same way.
                String coins_name = getString(R.string.label_coins).toLowerCase();
                if ((AppSession.getInstance().getObvoMexClient() != null) && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
                    coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();

                if (checkGuestUserWithWarning()) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.warning_msg_not_enough_status, coins_name))
                            .setNeutralButton(R.string.button_ok, null)
                            .show();
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * Compares the feed's coin cost with the user's balance. With too few coins it warns; if
     * purchase is allowed, OK opens ProfileActivity with the "show_purchase_coin" action and a
     * Cancel button is added. With enough coins it asks to confirm the spend, and OK calls
     * requestUnlockCard. For example, a cost of 80 with a balance of 80 is not greater, so the
     * confirmation is shown.
     */
    private void unlockCoinCard(final FeaturedFeeds feedList) {

        String coins_name = getString(R.string.label_coins).toLowerCase();
        if ((AppSession.getInstance().getObvoMexClient() != null) && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();

        final MainUser mainUser = AppSession.getInstance().getMainUser();
        if (feedList.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {

            // Declared final so the click listener can read it.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            String msg = (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) ?
                    getString(R.string.warning_msg_not_enough_coins, coins_name)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coins_name, coins_name);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(FeaturedFeedListActivity.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // getButton is called after show() because the dialog's buttons exist only once it is
            // shown; the null checks cover a button that was never added.
            Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null)
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negButton != null)
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(feedList.getAccess().getCoinAccessCost()), coins_name))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(feedList);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.show();

            Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null)
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negButton != null)
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    /**
     * Shows a progress dialog and debits the feed's coin cost through CoinManager. On failure it
     * shows the response error and changes nothing locally. On success it adds the feed's
     * id-with-name key to the user's unlocked content and sends an UnlockContent request with the
     * user id and that key as path ids.
     */
    private void requestUnlockCard(final FeaturedFeeds feedList) {
        showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(feedList.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response data) {
                dismissProgressDialog();

                if (!data.isSuccess()) {
                    showResponseError(data);
                    return;
                }

                MainUser mainUser = AppSession.getInstance().getMainUser();
                // The local record is updated before the server request is sent, and the request's
                // outcome is not observed here.
                mainUser.addUnlockedContent(feedList.getIDWithName());

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), feedList.getIDWithName());

                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the activity returns to the front.
        KeyBoard.hideActivityKeyboard(this);
    }

    /**
     * Gives helpers such as KeyBoard and AppUtils this activity typed as BaseActivity.
     */
    protected BaseActivity getContext() {
        return this;
    }
}
