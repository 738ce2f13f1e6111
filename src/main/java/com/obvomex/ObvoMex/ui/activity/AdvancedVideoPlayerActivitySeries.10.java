package com.obvomex.ObvoMex.ui.activity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.NumberFormat;
import java.util.List;
import java.util.Observer;

/**
 * Player screen for a series of episodes, showing the adapter's list beside the player and handing
 * the chosen episode either to the local player or to an active Chromecast session.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private NewsFeedItem newsFeedItem;

    private LinearLayout season_detail_parent_layout;
    private ImageView series_image_image_view;

    /**
     * Starts true and is cleared only after a successful coin unlock. Until then, taps and
     * playback leave the adapter's current position alone.
     */
    private boolean allCardLocked = true;
    private boolean isSingleVideo;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;

    private CustomMediaController controller;
    private boolean commentClicked;
    private Intent intent;

    private PlayerType currentVideoPlayerType;
    private boolean isPlayerReady;
    private boolean isReplayAnimationOnGoing;

    // Casting ***
    private NewsFeedItem tempItem;
    /**
     * Last tapped or pending position, also used by updatePlaying when it is given -1.
     */
    private int tempPosition;
    private int castPos;
    /**
     * While null, the series image is hidden when switching the cast to another episode.
     */
    private NewsFeedItem directPlayVideo = null;

    /**
     * Only OOYALA is guarded by isPlayerReady in next/previous handling.
     */
    private enum PlayerType {
        OOYALA,
        AVP
    }

    /**
     * Group lookups are network calls, so they run on a new worker thread. Anything touching views
     * goes back through runOnUiThread. Any exception is swallowed here, and only commentClicked is
     * reset.
     */
    private void openDiscussion(final NewsFeedItem item, final boolean status) {
        commentClicked = false;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String id = item.getAftyDiscussionId();

                    // With no signed-in user, or a guest, and no discussion yet or zero comments,
                    // there is nothing to open, so only a toast is shown.
                    if ((AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) && (StringUtils.isBlank(id) || item.getTotalComments() == 0)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvancedVideoPlayerActivitySeries.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                                commentClicked = false;
                            }
                        });
                        return;
                    }

                    Group group;
                    // With no discussion id a group is created. Otherwise the existing group is
                    // fetched, and only that fetch shows a progress dialog.
                    if (StringUtils.isBlank(id)) {
                        Response resp = RestContext.createAltGroup(AdvancedVideoPlayerActivitySeries.this, item);
                        if (!resp.isSuccess()) {
                            commentClicked = false;
                            // A 451 from group creation for a user whose email is unverified leads
                            // to the verify-email screen instead of the generic error.
                            if (resp.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                                Intent intent1 = new Intent(AdvancedVideoPlayerActivitySeries.this, ReminderVerifyEmailActivity.class);
                                startActivity(intent1);
                                return;
                            }
                            showResponseError(resp);
                            return;
                        }
                        group = (Group) resp;

                        // Storing the new id on the item makes the next open fetch this group
                        // instead of creating another one.
                        item.setAftyDiscussionId(group.getId());
                    } else {
                        AdvancedVideoPlayerActivitySeries.this.showProgressDialog(R.string.dialog_msg_wait);
                        Response resp = RestContext.getGroup(id);
                        if (!resp.isSuccess()) {
                            showResponseError(resp);
                            commentClicked = false;
                            dismissProgressDialog();
                            return;
                        }
                        dismissProgressDialog();
                        commentClicked = false;
                        group = (Group) resp;
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdvancedVideoPlayerActivitySeries.this.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                            LikeAndCommentTracker mLikeAndCommentTrackerInstance = LikeAndCommentTracker.getInstance();
                            mLikeAndCommentTrackerInstance.clearTrackerArrayList();
                            int likes;
                            likes = item.getLikes_count();

                            mLikeAndCommentTrackerInstance.addItem(item.getId(), likes, item.getTotalComments(), item.getHas_liked());

                            Gson gson = new Gson();
                            // The group travels to the discussion screen as JSON under "group_key"
                            // in SharedPref. The "group" bundle entry below is deliberately null.
                            String trackerArray = gson.toJson(group);
                            SharedPref.getInstance(AdvancedVideoPlayerActivitySeries.this).setValueByKey("group_key", trackerArray);

                            Bundle bundle = new Bundle();
                            bundle.putBundle("group", null);
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            bundle.putBoolean("status", status);

                            ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivitySeries.this, bundle);
                        }
                    });

                } catch (Exception err) {
                    commentClicked = false;

                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Returns true only when skip-login is enabled or the unlock type is not one of the listed
     * cases (for example 0). Every listed type returns false whether or not a prompt was shown,
     * and so does any exception.
     */
    private boolean userHasAccess(NewsFeedItem item, boolean showWarnings) {
        try {
            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
                return true;

            // The saved item is cleared on every check. Only cases 4 and 7 save it again, after
            // their VIP popup.
            SharedPref.getInstance(this).removeSavedNewsFeedItem();

            Bundle bundle = new Bundle();
            bundle.putBoolean("fromPlayer", true);
            switch (item.getUnlockType()) {
                case 4:
                case 7:
                    if (showWarnings && checkGuestUserWithWarning()) {
                        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                        DialogActivity.Builder builder = (new DialogActivity.Builder(this)).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true);
                        builder.show();
                        SharedPref.getInstance(this).saveNewsFeedItemObject(item);
                    }
                    return false;

                case 2:
                case 8:
                    if (showWarnings && checkGuestUserWithWarning()) {
                        DialogActivity.Builder builder = (new DialogActivity.Builder(this)).vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true);
                        builder.show();
                        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                    }
                    return false;

                case 1:
                    if (showWarnings && checkGuestUserWithWarning()) {
                        unlockCoinCard(item);
                    }
                    return false;

                case 3:
                    if (showWarnings) {
                        String coinName = getString(R.string.label_coins).toLowerCase();
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                        }

                        if (checkGuestUserWithWarning()) {
                            @SuppressLint("StringFormatInvalid") String message = getString(R.string.warning_msg_not_enough_status, coinName);
                            showErrorPlayingDialog("", message, getString(R.string.button_ok));
                        }
                    }
                    return false;

                // Cases 6 and 9 show their prompt even when showWarnings is false. For case 6,
                // only the missing-SKU warning depends on it.
                case 6:
                    if (checkGuestUserWithWarning()) {

                        BillingManager.Sku sku = item.getSku();
                        if (sku != null)
                            showInAppPurchasePopup(sku);
                        else if (showWarnings) {
                            showWarningDialog(getString(R.string.inapp_fetch_product_error));
                        }
                    }
                    return false;
                case 9:
                    if (checkGuestUserWithWarning()) {
                        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                        AlertDialog alertDialog = new AlertDialog.Builder(AdvancedVideoPlayerActivitySeries.this)
                                .setMessage("Your VIP Subscription will begin on " + subscriptionControlBean.getFixed_price_start_date())
                                .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .create();
                        alertDialog.show();
                        Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (btnNeutral != null)
                            btnNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                    }
                    return false;
                default:
                    return true;
            }

        } catch (Exception err) {
            AndroidLogger.logException(err.getMessage());
        }

        return false;
    }

    /**
     * Coin unlock flow. If the balance is short, the user gets a not-enough-coins dialog.
     * Otherwise a confirm-spend dialog appears, whose OK button goes on to requestUnlockCard.
     */
    private void unlockCoinCard(final NewsFeedItem item) {
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        MainUser user = AppSession.getInstance().getMainUser();

        // The comparison is strict: a cost of 50 against a balance of 50 goes to the spend
        // confirmation.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            @SuppressLint("StringFormatInvalid") String message;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                message = getString(R.string.warning_msg_not_enough_coins, coinName);
            } else {
                message = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
            }

            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When coins cannot be bought, OK behaves like a skip and moves on to
                            // the next episode if allowed.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(AdvancedVideoPlayerActivitySeries.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            } else {
                                if (shouldPlayNext())
                                    onPlayNext();
                            }
                        }
                    });

            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AdvancedVideoPlayerActivitySeries.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                dialog.dismiss();
                                if (shouldPlayNext())
                                    onPlayNext();
                            }
                        });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btnNeutral != null)
                btnNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

            Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btnNegative != null)
                btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            setTimerOnAlert(alertDialog, true);
        } else {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(item.getAccess().getCoinAccessCost()), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AdvancedVideoPlayerActivitySeries.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            if (shouldPlayNext())
                                onPlayNext();
                        }
                    }).create();

            alertDialog.show();
            Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (btnNeutral != null)
                btnNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

            Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btnNegative != null)
                btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

            setTimerOnAlert(alertDialog, true);
        }
    }

    /**
     * The balance is decremented first. A failed decrement stops here, so nothing is marked
     * unlocked.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                AdvancedVideoPlayerActivitySeries.this.dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }

                MainUser user = AppSession.getInstance().getMainUser();
                // The unlock is recorded on the local user before the UnlockContent request is
                // sent. That request's result is not waited for.
                user.addUnlockedContent(String.valueOf(item.getId()));

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(user.getId(), item.getId());

                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                try {
                    AdvancedVideoPlayerActivitySeries.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    adapter.notifyDataSetChanged();
                    // Clearing allCardLocked lets onItemClick and updatePlaying start moving the
                    // adapter's current position.
                    allCardLocked = false;
                    startVideoPlayer(item, null);

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!allCardLocked)
            adapter.setCurrentVideoPosition(position);
        this.tempPosition = position;

        AndroidLogger.logMessage("position= " + position + "castPos: " + castPos);

        if (hasChromeCastSession() && CastDataProviderSingleton.getInstance().getCardItem() != null)
            AndroidLogger.logMessage("castMediaType: " + CastDataProviderSingleton.getInstance().getCardItem().getNewsFeedItem().getType() + " card type :" + adapter.getItem(position).getType());

        if (controller == null)
            controller = (CustomMediaController) findViewById(R.id.controller);

        if (hasChromeCastSession()) {

            // While casting, a new load happens only if the tapped episode differs from the
            // casting position or its type differs from the item being cast. Tapping the same
            // episode does nothing.
            if (position != getStartCastingPos() || (hasChromeCastSession() && (!(adapter.getItem(position)).getType().equalsIgnoreCase(CastDataProviderSingleton.getInstance().getCardItem().getNewsFeedItem().getType())))) {

                castPos = position;
                if (directPlayVideo == null) {
                    if (series_image_image_view != null)
                        if (series_image_image_view.getVisibility() == View.VISIBLE) {
                            series_image_image_view.setVisibility(View.GONE);
                        }
                }
                // The position is reset before the cast data for the new episode is loaded.
                seekTo(0);
                season_detail_parent_layout.setVisibility(View.GONE);
                CastDataProviderSingleton.getInstance().setShowCastSession(true);
                CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                CastDataProviderSingleton.getInstance().loadChromeData();

                saveCardDetailsDataForMinibarNNoti(adapter.getItem(castPos), true);
            }
        } else {
            // Without a cast session the episode plays locally.
            play(position, false);
        }
    }

    /**
     * Position -1 means the activity's own newsFeedItem (see getSelectedNewsFeedItem). If the item
     * has no URL and is not flagged urlNotFound, it is parked in tempItem/tempPosition and only a
     * progress dialog is shown here. Analytics are sent in both cases.
     */
    private void play(int position, boolean isReplay) {
        NewsFeedItem newsFeedItem = getSelectedNewsFeedItem(position);
        if (newsFeedItem == null) return;

        boolean mediaSourcePresent = newsFeedItem.getContent().getUrl() != null || newsFeedItem.urlNotFound;
        if (!mediaSourcePresent) {
            tempItem = newsFeedItem;
            tempPosition = position;
            showProgressDialog(R.string.dialog_msg_wait);
        } else
            updatePlaying(newsFeedItem, position);

        sendGAnalyticsOnPlayVideo();
    }

    /**
     * -1 always passes the bound check, even with an empty adapter. Any other position must be in
     * 0..count-1. A position at or past the count gives null.
     */
    private NewsFeedItem getSelectedNewsFeedItem(int position) {
        if (position < adapter.getCount()) {
            if (position == -1) return this.newsFeedItem;
            return adapter.getItem(position);
        }

        return null;
    }

    /**
     * For -1 the highlighted position comes from tempPosition, since -1 is not an adapter index.
     * Highlighting and castPos change only once some card is unlocked.
     */
    private void updatePlaying(NewsFeedItem newsFeedItem, int position) {
        if (!allCardLocked) {
            if (position == -1) {
                adapter.setCurrentVideoPosition(tempPosition);
                this.castPos = tempPosition;
            } else {
                adapter.setCurrentVideoPosition(position);
                this.castPos = position;
            }
        }

        if (newsFeedItem != null) {
            newsFeedItem.setPositionOfVideoPlayedonVizbee(position);
        }

        startVideoPlayer(newsFeedItem, null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onPlayNext() {
        if (currentVideoPlayerType == PlayerType.OOYALA && !isPlayerReady)
            return;
        if (isSingleVideo)
            return;
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (isPlaying())
                pause();
        }
        playUnlockedVideos();
    }

    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }

    /**
     * Advances to the next episode with unlock type 0, searching forward from the item after the
     * current one. From the last item the search restarts at 0, but it never wraps past the end a
     * second time. If nothing free is found, the position simply moves up by one. For example,
     * with 5 items, current 2 and items 3 and 4 not free, it moves to 3. With current 4 and none
     * free, it moves to 5, which getSelectedNewsFeedItem turns into null, so play() returns
     * without playing.
     */
    private void playUnlockedVideos() {
        List<NewsFeedItem> newsFeedItems = adapter.getAllItems();
        int index = adapter.getCurrentVideoPosition() + 1;
        boolean playNext = false;

        // Wraps to the first item when the current one is last.
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1)
            index = 0;

        // Find the next item that needs no unlocking
        for (int i = index; i < newsFeedItems.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                adapter.setCurrentVideoPosition(i);
                playNext = true;
                break;
            }
        }

        if (!playNext) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
        }
        play(adapter.getCurrentVideoPosition(), false);
    }

    @Override
    public void onPlayPrevious() {
        if (currentVideoPlayerType == PlayerType.OOYALA && !isPlayerReady)
            return;
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        } else {
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        }
    }

    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

}
