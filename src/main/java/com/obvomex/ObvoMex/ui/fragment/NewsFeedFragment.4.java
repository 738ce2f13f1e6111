package com.obvomex.ObvoMex.ui.fragment;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.text.NumberFormat;

/**
 * Feed screen that unlocks coin-gated cards and redeems reward cards. The implemented interfaces
 * are the callbacks it receives.
 */
public class NewsFeedFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener,
        BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
        SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private NewsFeedAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * When set, unlocking a card starts its playback. Most branches clear it before playing.
     */
    private boolean hasVideoPlayed = false;
    private Activity mActivity;


    /**
     * Deducts the card's coin access cost and, on success, records the unlock locally and on the
     * server. On failure the response error is shown.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The callback can arrive after the fragment is gone. Stop before touching the
                // progress dialog, adapter or activity.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (result.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The card is marked unlocked locally before the server call, so the adapter
                    // refresh right after draws it unlocked. No listener is passed for the
                    // UnlockContent request.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    adapter.notifyDataSetChanged();
                    // Playback resumes after unlocking only when a video had been requested. Movie
                    // and movie-extra types play from position 0. Episode and season-extra types
                    // use the series player, and their exceptions are printed and swallowed.
                    if (hasVideoPlayed) {
                        if (item.getType().toLowerCase().equals("movie")) {
                            hasVideoPlayed = false;
                            AppUtils.playVideoForMoviesFeed(0, item, getActivity(),NewsFeedFragment.this, null);
                        } else if (item.getType().toLowerCase().equals("movieextra")) {
                            hasVideoPlayed = false;
                            AppUtils.playVideoForMoviesFeed(0, item, getActivity(),NewsFeedFragment.this, null);
                        } else if (item.getType().toLowerCase().equals("episode")) {
                            try {
                                hasVideoPlayed = false;
                                AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), NewsFeedFragment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (item.getType().toLowerCase().equals("seasonextra")) {
                            try {
                                hasVideoPlayed = false;
                                AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), NewsFeedFragment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (item.getType().toLowerCase().equals("video")) {
                            playVideo(item);
                        }
                    }
                } else showResponseError(result);
            }
        });
    }

    /**
     * Decides how a reward card is handled: open an already completed prize, ask to redeem, say
     * coins are short, or report that no redemptions are left.
     */
    private void unlockRewardCard(final NewsFeedItem item) {
        final MainUser mainUser = AppSession.getInstance().getMainUser();
        String rewardCardId = String.valueOf(item.getContent().getId());
        //  check if user has already used reward
        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), rewardCardId) < item.getContent().getMax_redemption_per_user()) {
            // A virtual-prize card this user has already completed opens its prize link directly,
            // without a cost dialog.
            if(mainUser.hasFeedCompleted(rewardCardId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))
            {
                openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(),false,true);
            }
            else {
                String title = getString(R.string.title_redeem_reward);
                // Card-supplied title, description and button text replace the defaults only when
                // not blank.
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    title = item.getContent().getInitial_message_title();
                }
                // The default coin label is lowercased for use inside sentences. A client-supplied
                // coin name is used exactly as given.
                String coinsName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                // Only a point cost strictly above the balance counts as too few coins. An equal
                // balance can redeem.
                if (item.getContent().getPointCost() > mainUser.getCoinBalance()) {  // Not enough coins
                    String message;
                    boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    // Which message is shown depends on whether the client allows buying coins.
                    // The disabled variant takes the coin name twice.
                    if (canPurchaseCoins) {
                        message = getString(R.string.message_redeem_reward_not_enough_coins, coinsName);
                    } else {
                        message = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, coinsName, coinsName);
                    }
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    if (canPurchaseCoins) {
                        builder.addButton("buy_coins", getString(R.string.button_buy_more_coins, coinsName)).addButton("cancel",
                                getString(R.string.button_cancel)).setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String button) {
                                // Only "buy_coins" acts. Cancel just closes the dialog.
                                if (button.equals("buy_coins")) {
                                    Intent showCoinStore = new Intent(getActivity(), ProfileActivity.class);
                                    // ProfileActivity opens its coin store for this action string.
                                    showCoinStore.setAction("show_purchase_coin");
                                    startActivity(showCoinStore);
                                }
                            }
                        });
                    } else
                        builder.addButton("ok", getString(R.string.button_ok));

                    builder.showDialog(getBaseActivity());
                } else {
                    // coins available to redeem the reward
                    String message = getString(R.string.message_redeem_reward, NumberFormat
                            .getInstance().format(item.getContent().getPointCost()), coinsName);

                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        message = item.getContent().getInitial_message_description();
                    }
                    String redeemButtonText = getString(R.string.button_redeem_now);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        redeemButtonText = item.getContent().getRedeem_button_text();
                    }
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);
                    builder.addButton("redeem", redeemButtonText).addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String button) {
                            if (button.equals("redeem")) {
                                requestRedeemReward(item);
                            }
                        }
                    }).showDialog(getActivity());
                }
            }
        } else {    // no redemptions left
            // Reached when the stored count has hit the per-user maximum on a card that is not
            // virtual-prize-only.
            String message = getString(R.string.warning_mx_no_redemptions);
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message);
            builder.addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String button) {
                    if (button.equals("ok")) {
                    }
                }
            });
            builder.showDialog(getBaseActivity());
        }
    }

    /**
     * Redeems the reward on the server. On success it updates the local redemption count and
     * quantity, then shows the follow-up dialog.
     */
    private void requestRedeemReward(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // The callback can arrive after the fragment is gone. Stop before touching
                // dialogs, prefs or the adapter.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (result.isSuccess()) {
                    // The local count is raised only when a follow-up URL exists or both URLs are
                    // blank. Virtual-prize-only cards are never counted, which matches the bypass
                    // in unlockRewardCard.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())
                            || StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                        //  save one for user completed task
                        ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));
                    }
                    // This lowers the in-memory quantity only. The adapter refresh after the
                    // dialog makes the change visible.
                    item.getContent().decreaseQuantity_availableByOne();
                    String title = getString(R.string.title_congrats);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                        title = item.getContent().getFollow_up_message_title();
                    }
                    String message = getContext().getString(R.string.text_redeem_info);
                    //if we have no virtual prize url and have redemptions left
                    if(StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && item.getContent().getMax_redemption_per_user() - (ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))) > 0){
                        message = getContext().getString(R.string.text_redeem_info_no_url,""+(item.getContent().getMax_redemption_per_user() - (ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())))));
                    }
                    //if we have no virtual prize url and have no redemptions left
                    if(StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) == 0){
                        message = getContext().getString(R.string.text_redeem_info)+ getString(R.string.warning_mx_no_redemptions);
                    }
                    // A follow-up description from the card replaces any of the messages built
                    // above.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                        message = item.getContent().getFollow_up_message_description();
                    }
                    String redeemLabel = getString(R.string.button_view_reward);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_button_label())) {
                        redeemLabel = item.getContent().getFollow_up_ext_button_label();
                    }
                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(title, message);


                    // With no URL to open, the only button is "cancel", labelled OK. Otherwise a
                    // "redeem" button comes first.
                    if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                        builder.addButton("cancel", getString(R.string.button_ok));
                    }else {
                        builder.addButton("redeem", redeemLabel);
                        builder.addButton("cancel", getString(R.string.button_ok));
                    }
                    builder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String tag, String button) {
                            if (button.equals("redeem")) {

                                // The follow-up URL takes priority over the virtual prize URL.
                                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {
                                    openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(),item.getContent().getFollow_up_ext_url(),false,true);
                                }
                                else if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())){
                                    openLink(getActivity(),item.getContent().isUse_restricted_internal_browser(),item.getContent().getVirtualPrizeUrl(),false,true);
                                }
                            }
                        }
                    });
                    builder.showDialog(getActivity());
                    adapter.notifyDataSetChanged();
                } else showResponseError(result);
            }
        });
    }

    /**
     * Confirms a coin-gated unlock when the balance covers the cost. Otherwise it explains the
     * shortfall and offers the coin store if purchases are allowed.
     */
    private void unlockCoinCard(final NewsFeedItem item) {
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        final MainUser mainUser = AppSession.getInstance().getMainUser();

        // Only a cost strictly above the balance blocks. A balance equal to the cost is enough.
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {     // Not enough coins
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins())
                message = getString(R.string.warning_msg_not_enough_coins, coinsName);
            else
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Show purchase coin activity
                            if (canPurchaseCoins) {
                                Intent showCoinStore = new Intent(getActivity(), ProfileActivity.class);
                                showCoinStore.setAction("show_purchase_coin");
                                startActivity(showCoinStore);
                            }
                        }
                    });
            // Cancel is offered only when coins can be bought. Otherwise OK is the only button and
            // just closes.
            if (canPurchaseCoins)
                builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The OK action sits on the neutral button. AlertDialog creates its buttons only on
            // show(), so getButton is called after show() and may still return null.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        } else {
            // AlertDialog with OK / Cancel
            String message = mActivity.getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), coinsName);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        }
    }

    /**
     * May be called off the UI thread, so the spinner is stopped on it. The fragment and layout
     * may already be gone, hence both checks.
     */
    protected void finishRefreshing() {
        if (!isAlive()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }
}
