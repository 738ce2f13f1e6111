package com.obvomex.ObvoMex.ui.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private boolean pauseByCallback;
    private boolean commentClicked;
    private VideoPlayer player;
    private String selectedSeasonTitle = null;
    private boolean isMediaPlayerPrepared;
    private long seriesId = -1;
    private NewsFeedResponse seasionBean;
    private CustomMediaController controller;
    private ImageView toolbar_btn_back;
    private TextView custom_header_title;
    private boolean flagPlaying;

    public Configuration configuration;

    private Handler orientationHandler;

    private TextView tvGenre;
    private LinearLayout season_detail_parent_layout;
    private TextView learn_more;

    Runnable runnable;
    private boolean isReplayAnimationOnGoing;

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private ListView avpVideoList;
    private PlayerType currentVideoPlayerType;
    private LinearLayout episode_extra_stripe;
    private Thread fetchRelatedVideospagination;
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;
    private boolean isPausedButtonClick;
    private Ooyala mOoyala;
    private MovieThemeInfo movieThemeInfo;
    private NewsFeedItem newsFeedItem;
    private ProgressBar progressBar;
    private View progressBarLoadingMore;
    private TextView season_extra_name;
    private TextView season_name;
    public LikeAndCommentTracker tracker;
    private long id = -1L;
    private boolean isLoading = true;
    private NewsFeedItem directPlayVideo = null;
    private boolean isSeasonTabSelected = true;
    private boolean isExtraAvailable = true;

    /**
     * Selects which player receives pause and resume calls in the genre and done handlers.
     */
    private enum PlayerType {
        OOYALA,
        AVP
    }

    @Override
    public boolean isFullScreen() {
        // This reflects the orientation last set in changeOrientation, not necessarily the
        // device's current one.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);
        }
    }

    @Override
    public void onPauseButtonClicked() {
        // Records that the user, not a callback, paused playback.
        isPausedButtonClick = true;
    }

    @Override
    public boolean isAapPausedOnCallback() {
        return pauseByCallback;
    }

    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;
    private DrawerLayout drawerLayout;
    private Thread fetchEpisodeThred = null;

    // Releases the forced orientation after a delay if the user has auto-rotate enabled.
    private void changeToUnspecifiedOrientation() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // A missing setting defaults to 0, so orientation is released only when
                // auto-rotate reads exactly 1.
                if (Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        // The 2000 ms delay keeps the requested orientation in place long enough to take effect.
        // The field holds only the most recent runnable, and earlier posted ones still run.
        orientationHandler.postDelayed(runnable, 2000);
    }

    private void changeOrientation(int orientation, boolean isFromSystem) {
        // Nothing happens unless a local player or a cast session exists.
        if (!isPlayerExist() && !hasChromeCastSession()) {
            return;
        }
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The configuration field is written directly so isFullScreen and updateLayout see
                // the new orientation at once, without waiting for a configuration change.
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            // Any other value changes nothing, but the layout is still refreshed and the release
            // still scheduled.
            default:
                break;
        }
        updateLayout();
        // Only user-initiated changes schedule the return to an unspecified orientation.
        if (!isFromSystem) {
            changeToUnspecifiedOrientation();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.season_down_carrot:
                if (!isDrawerOpen()) {
                    openNavigationDrawer();
                } else {
                    closeNavigationDrawer();
                }
                break;

            case R.id.toolbar_btn_back:
                onBackPressed();
                break;

            case R.id.tv_comment:
            case R.id.ivComment:
            case R.id.iv_metadata_Comment:
                // Comment and like actions go through the guest check, which refuses guests during
                // the replay animation.
                if (checkGuestUserWithWarning()) {
                    openChat();
                }
                break;

            case R.id.ivLike:
            case R.id.iv_metadata_Like:
                if (checkGuestUserWithWarning()) {
                    AppUtils.sendLikedevent(this, null, newsFeedItem);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null, newsFeedItem);
                    requestLike(newsFeedItem);
                }
                break;

            case R.id.ivCardActionMenu:
            case R.id.iv_meta_data_CardActionMenu:
                showCardMenu(newsFeedItem, drawerLayout, view);
                break;
        }
    }

    /**
     * This reloads the list for the season picked in the filter, and acts only when a genre is
     * selected there. Pending fetch threads are interrupted, the list and pagination are cleared,
     * playback is paused, and then views, discussion details, extras and episodes are rebuilt.
     * Every failure is logged and swallowed.
     */
    private void updateSeasonWhenDrawerClose() {
        try {
            if (adapter == null) {
                return;
            }
            if (filterRecyclerViewAdapter == null) {
                return;
            }
            if (!filterRecyclerViewAdapter.isGenreSelected()) {
                return;
            }

            if (controller != null) {
                if (controller.isShowing()) {
                    controller.hide();
                }
            }
            int selectedSeasonPosition = filterRecyclerViewAdapter.selectedSeasonPosition;
            if (fetchEpisodeThred != null) {
                Thread tempThread = fetchEpisodeThred;
                // Thread.interrupted() tests and clears the interrupt flag of the calling UI
                // thread, not of the fetch thread, so the fetch thread is interrupted whenever the
                // UI thread itself is not interrupted.
                if (!Thread.interrupted()) {
                    fetchEpisodeThred.interrupt();
                }
            }
            if (fetchRelatedVideospagination != null) {
                Thread tempThread2 = fetchRelatedVideospagination;
                if (!Thread.interrupted()) {
                    fetchRelatedVideospagination.interrupt();
                }
            }
            // Orientation stays locked while the season reloads.
            lockScreenOrientation(this);
            if (adapter != null && adapter.getCount() > 0) {
                adapter.removeAll(adapter.getAllItems());
            }
            // Pagination is cleared before the fresh calls below, and again just before the extras
            // request.
            adapter.setPagination(null);
            isLoading = true;
            directPlayVideo = null;
            try {
                if (currentVideoPlayerType == PlayerType.OOYALA) {
                    if (mOoyala != null) {
                        mOoyala.stopOoyalaPlayer();
                    }
                }
                if (closed_captioning_button != null)
                    closed_captioning_button.setVisibility(View.GONE);
                if (closed_captioning_button_portrait != null)
                    closed_captioning_button_portrait.setVisibility(View.GONE);
                isSeasonTabSelected = true;
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                return;
            }

            try {
                progressBarLoadingMore.setVisibility(View.GONE);
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

            try {
                // selectedSeasonPosition indexes seasionBean's cards. An out-of-range position
                // throws here and lands in the catch below, after the list has already been
                // emptied and the progress bars shown.
                newsFeedItem = seasionBean.getCards().get(selectedSeasonPosition);
                seriesId = newsFeedItem.getContent().getId();
                isSeasonTabSelected = true;
                try {
                    isMediaPlayerPrepared = false;
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }

                // Playback pauses before initViews so the previous video does not keep playing
                // under the new season's views.
                if (isPlaying()) {
                    pause();
                }

                // The load-more footer is removed so the new season starts without the pagination
                // spinner.
                if (avpVideoList.getFooterViewsCount() > 0) {
                    avpVideoList.removeFooterView(progressBarLoadingMore);
                }

                initViews(newsFeedItem);

                try {
                    // While casting, the season detail views are hidden.
                    if (!CastDataProviderSingleton.getInstance().isCastConnected()) {
                        if (learn_more != null) {
                            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
                        }
                        season_detail_parent_layout.setVisibility(View.VISIBLE);
                        season_name.setVisibility(View.VISIBLE);
                    } else {
                        learn_more.setVisibility(View.GONE);
                        season_detail_parent_layout.setVisibility(View.GONE);
                        season_name.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                initDiscussionDetails();
                populateDiscussionDetails(newsFeedItem);
                adapter.setPagination(null);

                // The extras callback wraps all view work in runOnUiThread. In both branches the
                // episode fetch is started only from inside that runnable, so episodes load after
                // the extras size is known.
                requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                    @Override
                    public void onExtraListReceived(final int size) {
                        // A size of 0 means the season has no extras. The extras label becomes
                        // INVISIBLE, which keeps its space, and the season tab is drawn
                        // unhighlighted and left-aligned.
                        if (size == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    episode_extra_stripe.setVisibility(View.VISIBLE);
                                    if (season_extra_name != null) {
                                        season_extra_name.setVisibility(View.INVISIBLE);
                                    }
                                    isExtraAvailable = false;
                                    GradientDrawable gdsnotselectedTab = (GradientDrawable) season_name
                                            .getBackground();
                                    if (gdsnotselectedTab != null) {
                                        gdsnotselectedTab.setColor(Color.TRANSPARENT);
                                        gdsnotselectedTab.setStroke(0, 0);
                                        season_name.setGravity(Gravity.LEFT
                                                | Gravity.CENTER_VERTICAL);
                                    }
                                    fetchRelatedVideosFreshCall();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isExtraAvailable = true;
                                    episode_extra_stripe.setVisibility(View.VISIBLE);
                                    if (season_extra_name != null) {
                                        season_extra_name.setVisibility(View.VISIBLE);
                                    }
                                    GradientDrawable gdsnotselectedTab = (GradientDrawable) season_name
                                            .getBackground();
                                    if (gdsnotselectedTab != null) {
                                        // The theme colour is used when present, otherwise the
                                        // default blue. Either way the stroke is reset to 0 just
                                        // below.
                                        if(movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null){
                                            gdsnotselectedTab.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                                        }else{
                                            gdsnotselectedTab.setColor(Color.parseColor("#1894c7"));
                                            gdsnotselectedTab.setStroke(1, Color.parseColor("#1894c7"));
                                        }

                                        gdsnotselectedTab.setStroke(0, 0);
                                        season_name.setGravity(Gravity.CENTER);
                                        // In this branch the episode fetch starts only when
                                        // season_name has a GradientDrawable background.
                                        fetchRelatedVideosFreshCall();
                                    }
                                }
                            });
                        }
                    }
                });
                try {
                    // Reset to -1 so no row from the previous season stays marked as current or
                    // expanded.
                    adapter.setCurrentVideoPosition(-1);
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
                try {
                    adapter.expandedPosition = -1;
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * flagPlaying records whether playback was running so changeCustomActionBarOnDone resumes only
     * in that case. When the relevant player is null, flagPlaying keeps its earlier value.
     */
    public void changeCustomActionBarOnGenre() {
        tvGenre.setText(getResources().getString(R.string.title_done));
        custom_header_title.setEnabled(false);
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                if (mOoyala.isPlaying()) {
                    flagPlaying = true;
                    mOoyala.pause();
                } else {
                    flagPlaying = false;
                }
            }
        } else {
            if (player != null) {
                if (isPlaying()) {
                    flagPlaying = true;
                    pause();
                } else {
                    flagPlaying = false;
                }
            }
        }
    }

    /**
     * A failed title lookup is only logged. Resuming playback and re-enabling the toolbar still
     * happen.
     */
    public void changeCustomActionBarOnDone() {
        try {
            int selectedSeasonPosition = filterRecyclerViewAdapter.selectedSeasonPosition;
            selectedSeasonTitle = seasionBean.getCards().get(selectedSeasonPosition).getContent().getTitle();
            setSelectedSeasonTitle(selectedSeasonTitle);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        if (flagPlaying) {
            if (currentVideoPlayerType == PlayerType.OOYALA) {
                if (mOoyala != null) {
                    mOoyala.start();
                }
            } else {
                if (player != null) {
                    start();
                }
            }
        }
        toolbar_btn_back.setEnabled(true);
        toolbar_btn_back.setClickable(true);
        custom_header_title.setEnabled(true);
    }

    /**
     * The drawer sits on the right edge. DrawerLayout throws IllegalArgumentException when no
     * drawer has that gravity, and it is logged here.
     */
    public void openNavigationDrawer() {
        try {
            if (drawerLayout != null)
                drawerLayout.openDrawer(Gravity.RIGHT);
        } catch (IllegalArgumentException ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.RIGHT);

    }

    public boolean isDrawerOpen() {
        if (drawerLayout != null)
            return drawerLayout.isDrawerOpen(Gravity.RIGHT);
        return false;
    }

    /**
     * Non-guests always defer to the base check. Guests are refused while the replay animation is
     * running.
     */
    @Override
    public boolean checkGuestUserWithWarning() {
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            return super.checkGuestUserWithWarning();
        } else if (!isReplayAnimationOnGoing) {
            return super.checkGuestUserWithWarning();
        } else return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An item the user has already liked is ignored. Otherwise the like is applied at once: coins,
     * count and flag are updated, the UI is refreshed and the tracker is updated before the
     * request runs. An unsuccessful response rolls back only the item's count and flag.
     */
    private void requestLike(NewsFeedItem item) {
        if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            return;
        }
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), "", "", false, true);
        }
        item.setLikes_count(item.getLikes_count() + 1);
        item.setHas_liked(1);
        populateDiscussionDetails(newsFeedItem);
        tracker.addItem(newsFeedItem.getId(), item.getLikes_count(), newsFeedItem.getTotalComments(), item.getHas_liked());
        // The request runs on a plain background thread. Any exception from it is swallowed.
        Thread threadLikeAPi = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = RestContext.likeNewsFeedItem(AdvancedVideoPlayerActivitySeries.this, item);
                    if (response != null && response.isSuccess()) {
                        LikeAndCommentTracker.LikeAndComments likeAndComments = tracker.getItem(newsFeedItem.getId());
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedLike", false, null, false, null, null, null, null, null);
                        if (likeAndComments != null) {
                            likeAndComments.isLikedByMainUser = true;
                        }
                    } else {
                        item.setLikes_count(item.getLikes_count() - 1);
                        item.setHas_liked(0);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        threadLikeAPi.start();
    }

    /**
     * Guests and a missing main user get nothing. Product and article rewards are capped at two
     * per kind per stored day, and the counters reset when the stored date differs from today.
     * With a product count of 2 on the same day, a third product returns here. Video rewards need
     * AppUtils.isTimeIsGreatorThanThreeMinute to report true against the last saved reward time,
     * and that time is saved before the reward is requested.
     */
    private void rewardCoins(double coin, String entityName, String entitySubType, boolean isAvpScreen, boolean notify) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            // don't reward coin to the guest user or not logged in user.
            return;
        }
        String currentDate = DateUtils.getTodayDate();
        if (entityName.toLowerCase().equals("product")
                || entityName.toLowerCase().equals("article")) {

            // product and article rewards are limited to two per day
            if (SharedPref.getInstance(this).getCurrentDate() != null
                    && currentDate.equals(SharedPref.getInstance(this).getCurrentDate())) {
                if (((entityName.toLowerCase().equals("product")
                        && SharedPref.getInstance(this).getProductCount() >= 2))
                        || (entityName.toLowerCase().equals("article")
                        && SharedPref.getInstance(this).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                SharedPref.getInstance(this).setCurrentDate(currentDate);
                SharedPref.getInstance(this).setArticleCount(0);
                SharedPref.getInstance(this).setProductCount(0);
            }
            if (entityName.toLowerCase().equals("product")
                    && SharedPref.getInstance(this).getProductCount() < 2) {
                SharedPref.getInstance(this).setProductCount(
                        SharedPref.getInstance(this).getProductCount() + 1);
            } else if (entityName.toLowerCase().equals("article")
                    && SharedPref.getInstance(this).getArticleCount() < 2) {
                SharedPref.getInstance(this).setArticleCount(
                        SharedPref.getInstance(this).getArticleCount() + 1);
            }
        } else if (!isAvpScreen && (entityName.toLowerCase().equals("video")
                || (entityName.toLowerCase().equals("socialitem")
                && entitySubType.equalsIgnoreCase("video")))) {
            if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),
                    SharedPref.getInstance(AdvancedVideoPlayerActivitySeries.this)
                            .getTimeofVedioReward())) {
                SharedPref.getInstance(AdvancedVideoPlayerActivitySeries.this)
                        .saveTimeofVedioReward(System.currentTimeMillis());
            } else {
                return;
            }
        }

        // The first matching branch wins and isAvpScreen takes precedence. With entityName "" and
        // isAvpScreen false, as requestLike passes, no branch above applies, no daily limit is
        // touched and type stays -1.
        int type = -1;
        if (isAvpScreen) {
            type = 5;
        } else if (entityName.toLowerCase().equals("product")) {
            type = 9;
        } else if (entityName.toLowerCase().equals("article")) {
            type = 7;
        } else if (!isAvpScreen && (entityName.toLowerCase().equals("video") || (entityName.toLowerCase().equals("socialitem") && entitySubType.equalsIgnoreCase("video")))) {
            type = 6;
        } else if (entityName.toLowerCase().equals("product")) {
            type = 8;
        }
        // On an unsuccessful response the user sees the coin error message. Nothing is retried.
        CoinManager.incrementUserBalanceAsync(coin, notify, type, new OnResultListener<Response>() {
            @Override
            public void onResult(Response data) {
                if (!data.isSuccess()) {
                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * Access is checked before anything opens. commentClicked suppresses opening the discussion
     * again.
     */
    private void openChat() {
        if (!userHasAccess(newsFeedItem, true)) {
            return;
        }
        if (!commentClicked) {
            openDiscussion(newsFeedItem, false);
        }
    }
}
