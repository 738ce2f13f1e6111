package com.obvomex.ObvoMex.ui.activity;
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

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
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
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.NumberFormat;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private Intent intent;
    private boolean isSingleVideo;
    private NewsFeedItem newsFeedItem;
    private String parentVideoId;
    private ImageView series_image_image_view;
    private boolean isParentVideo = true;
    private LinearLayout season_detail_parent_layout;
    private boolean allCardLocked = true;
    private boolean isMovieTabSelected = true;
    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();
    private boolean playerClicked = false;
    private CustomMediaController controller;
    private ImageView play_icon;

    private void rewardCoins(double score, String league_type, String type, boolean isChanceTableWin, boolean isPollBonus) {

        // Guests and sessions without a user never earn coins.
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;

        // Product and article rewards are limited to two of each per day
        String date = DateUtils.getTodayDate();
        if (league_type.toLowerCase().equals("product") || league_type.toLowerCase().equals("article")) {
            // When the stored date is missing or differs from today, both daily counters go back
            // to 0 and this reward is allowed. Example: with two product rewards yesterday, the
            // first product today resets to 0 and then counts as 1.
            if ((SharedPref.getInstance(this).getCurrentDate() == null) || !date.equals(SharedPref.getInstance(this).getCurrentDate())) {
                SharedPref.getInstance(this).setCurrentDate(date);
                SharedPref.getInstance(this).setArticleCount(0);
                SharedPref.getInstance(this).setProductCount(0);
            } else if ((league_type.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() >= 2) || (league_type.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() >= 2)) {
                return;
            }

            // The counter is raised before the coin request is sent, so a failed request still
            // uses up one of the day's two slots for that type.
            if (league_type.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() < 2) {
                SharedPref.getInstance(this).setProductCount(SharedPref.getInstance(this).getProductCount() + 1);
            } else if (league_type.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() < 2) {
                SharedPref.getInstance(this).setArticleCount(SharedPref.getInstance(this).getArticleCount() + 1);
            }
        } else if (!isPollBonus && (league_type.toLowerCase().equals("video") || (league_type.toLowerCase().equals("socialitem") && type.equalsIgnoreCase("video")))) {
            // Video rewards, including social items of type video, are granted only when the
            // helper accepts the gap between now and the last saved video reward time. Poll
            // bonuses skip this check.
            boolean showPopup = AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(this).getTimeofVedioReward());
            if (!showPopup)
                return;
            // The reward time is saved before the coin request, so a failed request still starts a
            // new waiting period for video rewards.
            SharedPref.getInstance(this).saveTimeofVedioReward(System.currentTimeMillis());

        }

        int activityId = -1;

        // Poll bonus takes priority over the league type. A league type that matches no branch
        // below is sent with activityId -1.
        if (isPollBonus) {
            activityId = 5;
        } else if (league_type.toLowerCase().equals("product")) {
            activityId = 9;
        } else if (league_type.toLowerCase().equals("article")) {
            activityId = 7;
        } else if (!isPollBonus && (league_type.toLowerCase().equals("video") || (league_type.toLowerCase().equals("socialitem") && type.equalsIgnoreCase("video")))) {
            activityId = 6;
        } else if (league_type.toLowerCase().equals("product")) {
            activityId = 8;
        }


        // On failure only an error message is shown. The daily counters and the saved video reward
        // time are not restored.
        CoinManager.incrementUserBalanceAsync(score, isPollBonus, activityId, new OnResultListener<Response>() {
            @Override
            public void onResult(final Response result) {
                if (!result.isSuccess()) {
                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }
        });

    }

    /**
     * The access check may show an unlock or VIP dialog instead of opening the chat.
     */
    private void openChat() {
        if (!userHasAccess(newsFeedItem, true)) {
            return;
        }

        if (!commentClicked) {
            openDiscussion(newsFeedItem, false);
        }
    }

    private boolean commentClicked;

    private void openDiscussion(final NewsFeedItem item, final boolean status) {
        commentClicked = false;
        // Runs on a worker thread because the RestContext calls return their Response directly. UI
        // work is passed back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;

                try {
                    String groupId = item.getAftyDiscussionId();

                    // A guest is only told there are no comments when there is no discussion group
                    // yet or the item has no comments. Otherwise guests go on to load the group.
                    if ((AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) && (StringUtils.isBlank(groupId) || item.getTotalComments() == 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvancedVideoPlayerActivityMovies.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                                commentClicked = false;
                            }
                        });
                        return;
                    }

                    // A blank id means no discussion exists yet, so one is created and its id is
                    // stored on the item. Later opens of the same item then load that group
                    // instead.
                    if (StringUtils.isBlank(groupId)) {
                        response = RestContext.createAltGroup(AdvancedVideoPlayerActivityMovies.this, item);
                        if (!response.isSuccess()) {
                            commentClicked = false;
                            // Status 451 for a user with an unverified email opens the verify
                            // email screen instead of showing the error.
                            if (response.getHttpStatusCode() == 451 && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                                Intent emailIntent = new Intent(AdvancedVideoPlayerActivityMovies.this, ReminderVerifyEmailActivity.class);
                                startActivity(emailIntent);
                                return;
                            }
                            showResponseError(response);
                            return;
                        }
                        final Group group = (Group) response;
                        item.setAftyDiscussionId(group.getId());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 1 is the portrait orientation value. The chat screen opens in
                                // portrait.
                                changeOrientation(1, true);

                                LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
                                // The tracker is cleared so it holds only this item's like and
                                // comment counts.
                                tracker.clearTrackerArrayList();
                                int likesCount = item.getLikes_count();
                                tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());

                                // The group reaches the chat screen through the "group_key"
                                // preference as JSON. The "group" bundle entry is left null.
                                String strGroup = new Gson().toJson(group);
                                SharedPref.getInstance(
                                        AdvancedVideoPlayerActivityMovies.this)
                                        .setValueByKey(
                                                "group_key",
                                                strGroup);

                                Bundle extras = new Bundle();
                                extras.putBundle("group", null);
                                extras.putBundle("newsfeeditem", item.toBundle());
                                extras.putBoolean("status", status);
                                ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivityMovies.this, extras);
                            }
                        });

                    } else {

                        showProgressDialog(R.string.dialog_msg_wait);
                        response = RestContext.getGroup(groupId);
                        if (!response.isSuccess()) {
                            showResponseError(response);

                            commentClicked = false;
                            dismissProgressDialog();
                            return;
                        }
                        dismissProgressDialog();
                        commentClicked = false;
                        final Group group = (Group) response;


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeOrientation(1, true);

                                LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
                                tracker.clearTrackerArrayList();
                                int likesCount = item.getLikes_count();
                                tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());

                                String strGroup = new Gson().toJson(group);
                                SharedPref.getInstance(
                                        AdvancedVideoPlayerActivityMovies.this)
                                        .setValueByKey(
                                                "group_key",
                                                strGroup);
                                Bundle extras = new Bundle();
                                extras.putBundle("group", null);
                                extras.putBundle("newsfeeditem", item.toBundle());
                                extras.putBoolean("status", status);
                                ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivityMovies.this, extras);
                            }
                        });
                    }
                } catch (Exception e) {
                    commentClicked = false;
                }
            }
        }).start();

    }


    /**
     * Returns whether the item may play. With showUi false it only answers and shows no dialog.
     */
    private boolean userHasAccess(NewsFeedItem item, boolean showUi) {

        // With login and registration skipped, every item is playable and no dialog is shown.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;

        try {
            // Any saved item is cleared on every check, so only the last item blocked with type 4
            // or 7 stays saved.
            SharedPref.getInstance(this).removeSavedNewsFeedItem();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromPlayer", true);
            int type = item.getUnlockType();
            // Types 4 and 7 always show the VIP popup and save the item. Types 2 and 8 also show
            // the VIP popup, 1 offers a coin unlock, and 3 reports not enough status. Every other
            // type is allowed.
            if (type != 4 && type != 7) {
                // 2 and 8 show the VIP popup, 1 asks to spend coins, 3 needs a status
                if (type == 2 || type == 8) {
                    if (showUi) {
                        if (checkGuestUserWithWarning()) {

                            new DialogActivity.Builder(this)
                                    .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                                    .dimBackground(true)
                                    .withExtras(bundle)
                                    .enableCloseButton(true)
                                    .show();

                            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);

                        }
                    }
                    return false;
                } else if (type == 1) {
                    if (showUi && checkGuestUserWithWarning()) {
                        unlockCoinCard(item);
                    }

                    return false;
                } else if (type == 3) {
                    if (showUi) {
                        String categoryName = getString(R.string.label_coins).toLowerCase();
                        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                            categoryName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                        }
                        if (checkGuestUserWithWarning()) {
                            showErrorPlayingDialog("", getString(R.string.warning_msg_not_enough_status, categoryName), getString(R.string.button_ok));
                        }
                    }

                    return false;
                }

                // Granting access marks playback as no longer the parent video when the screen's
                // item differs from parentVideoId. This uses newsFeedItem, not the item argument.
                if (!StringUtils.isBlank(parentVideoId) && !newsFeedItem.getId().equals(parentVideoId)) {
                    isParentVideo = false;
                }


                return true;
            } else {
                if (showUi) {

                    if (checkGuestUserWithWarning()) {

                        changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);

                        new DialogActivity.Builder(this)
                                .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                                .dimBackground(true)
                                .withExtras(bundle)
                                .enableCloseButton(true)
                                .show();
                        SharedPref.getInstance(this).saveNewsFeedItemObject(item);

                    }
                }

                return false;
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        return false;
    }

    private void unlockCoinCard(final NewsFeedItem item) {
        // Uses the lowercase default label unless the client defines its own coin name.
        String categoryName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            categoryName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        MainUser myPlayer = AppSession.getInstance().getMainUser();
        // A balance equal to the cost is enough to unlock.
        if (item.getAccess().getCoinAccessCost() > myPlayer.getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            String alertMessage = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, categoryName) : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, categoryName, categoryName);

            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(alertMessage)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // When coins can be bought, OK opens the purchase screen. Otherwise OK
                            // behaves like cancel and moves on to the next video if there is one.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(AdvancedVideoPlayerActivityMovies.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            } else {
                                if (shouldPlayNext()) {
                                    onPlayNext();
                                }
                            }
                        }
                    });
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel releases the portrait lock and moves on to the next video if
                        // there is one.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        if (shouldPlayNext()) {
                            onPlayNext();
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
            Button neutralbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralbutton != null) {
                neutralbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
            setTimerOnAlert(dialog, true);

        } else {

            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.warning_msg_spent_coins, NumberFormat.getInstance().format(item.getAccess().getCoinAccessCost()), categoryName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            if (shouldPlayNext()) {
                                onPlayNext();
                            }
                        }
                    })
                    .create();
            dialog.show();

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
            Button neutralbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralbutton != null) {
                neutralbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
            setTimerOnAlert(dialog, true);
        }
    }

    private void requestUnlockCard(final NewsFeedItem item) {
        showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                // The balance is deducted first, and only on success is the card recorded as
                // unlocked. The UnlockContent request is sent without waiting for its result.
                if (result.isSuccess()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(item.getId()));

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    // Releases the portrait lock set before the unlock dialog.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    adapter.notifyDataSetChanged();
                    // After any successful unlock, taps in the list may move the adapter's current
                    // position.
                    allCardLocked = false;
                    startVideoPlayer(item, null);
                } else {
                    showResponseError(result);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // While every card is locked the adapter's current position is kept, so the controller
        // below gets the previous index instead of the tapped one.
        if (!allCardLocked)
            adapter.setCurrentVideoPosition(position);

        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());

        isParentVideo = false;

        // A list of zero or one items is treated as a single video.
        if (adapter.getCount() <= 1)
            isSingleVideo = true;
        else
            isSingleVideo = false;

        AndroidLogger.logMessage(TAG + "&& position: " + position);
        AndroidLogger.logMessage(TAG + "&& jump to itemId: " + adapter.getItem(position).getId());

        if (controller == null) {
            controller = findViewById(R.id.controller);
        }
        // During a cast session the tapped position is kept in castPos and playback starts from 0
        // on the cast device. The local preview, play icon and season details are hidden.
        if (hasChromeCastSession()) {
            castPos = position;
            seekTo(0);
            playerClicked = true;
            play_icon.setVisibility(View.GONE);
            if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
                series_image_image_view.setVisibility(View.GONE);
            }
            season_detail_parent_layout.setVisibility(View.GONE);
            CastDataProviderSingleton.getInstance().setShowCastSession(true);
            CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
            CastDataProviderSingleton.getInstance().loadChromeData();
            saveCardDetailsDataForMinibarNNoti(true);
        } else
            play(position, false);

    }

    private void handleVisibilityNextPrevious() {
        // Series items are left unchanged. For a movie, the movie tab uses the whole list with
        // next enabled and the extras tab is a single video. For a movie extra this is reversed.
        // Other types are left unchanged.
        if (!newsFeedItem.getType().equalsIgnoreCase("series")) {
            if (newsFeedItem.getType().equalsIgnoreCase("movie")) {
                if (isMovieTabSelected) {
                    isSingleVideo = false;
                    controller.setIsSingleVideo(isSingleVideo);
                    controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                    setNextAvail(true);
                } else {
                    isSingleVideo = true;
                    controller.setIsSingleVideo(isSingleVideo);
                    controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                    setNextAvail(false);
                }
            } else if (newsFeedItem.getType().equalsIgnoreCase("movieextra")) {
                if (isMovieTabSelected) {
                    isSingleVideo = true;
                    controller.setIsSingleVideo(isSingleVideo);
                    controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                    setNextAvail(false);
                } else {
                    isSingleVideo = false;
                    controller.setIsSingleVideo(isSingleVideo);
                    controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                    setNextAvail(true);
                }
            }
        }
    }

    private void play(int position, boolean force) {
        // -1 means the screen's own item rather than an adapter row.
        if (position == -1) {
            startVideoPlayer(newsFeedItem, null);
            return;
        }

        // Positions at or past the adapter count are ignored without any message.
        if (position < adapter.getCount()) {
            NewsFeedItem item = adapter.getItem(position);
            tempItem = item;
            // The check is by reference. The same card is not restarted while it is playing unless
            // force is true.
            if (tempItem == newsFeedItem && !force) {
                if (isPlaying())
                    return;
            }
            // When the URL is not yet known and the item is not flagged urlNotFound, the item and
            // position are only stored and the wait dialog is shown. This method does not start
            // playback in that case.
            if (item.getContent().getUrl() == null && !item.urlNotFound) {
                this.tempItem = item;
                this.tempPosition = position;

                showProgressDialog(R.string.dialog_msg_wait);

            } else {
                updatePlaying(item, position);
            }
            // Analytics are sent even when playback is still waiting for a URL, but not for the
            // early return above.
            sendGAnalyticsOnPlayVideo();
        }
    }

    private NewsFeedItem tempItem;
    private int tempPosition;
    private int castPos;
}
