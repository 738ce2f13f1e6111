package com.obvomex.ObvoMex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface,
        ClosedCaptioningClick, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();
    private NewsFeedItem newsFeedItem;
    private Ooyala mOoyala;
    View topview;
    private boolean isMediaPlayerPrepared = false;
    private boolean isReplayAnimationOnGoing;
    private TextView learn_more;
    private ImageView play_icon;
    public LikeAndCommentTracker tracker;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private Uri contentUri;
    private CustomMediaController controller;
    private boolean isBackPressedClick;
    private boolean isChromeConnected;
    private boolean isInLandscapeMode;
    private boolean isPaused;
    private boolean isPausedButtonClick;
    private Handler orientationHandler;
    private boolean pauseByCallback;
    private VideoPlayer player;
    private boolean playerNeedsPrepare;
    private long stopPosition;
    private Thread updateThread;
    private Fragment videodescriptionFragment;
    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };

    /**
     * Picks which backend the playback controls act on.
     */
    private enum PlayerType {
        OOYALA, AVP;

    }

    private PlayerType currentVideoPlayerType;

    @Override
    protected void onPause() {
        // Position is read before pausing, so stopPosition holds where playback actually stopped.
        // isPaused is set only when the video really was playing.
        if (player != null || mOoyala != null) {
            if (updateThread != null)
                updateThread.interrupt();

            stopPosition = getCurrentPosition();
            if (isPlaying()) {
                pause();
                isPaused = true;
            }
        }
        super.onPause();
        // Cancels a pending orientation unlock so it cannot fire while the activity is in the
        // background.
        if (runnable != null)
            orientationHandler.removeCallbacks(runnable);
    }


    @Override
    public void finish() {
        // Stops the polling thread before the activity goes away.
        if (updateThread != null)
            updateThread.interrupt();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isInLandscapeMode", isInLandscapeMode);
        // Position is saved only while playing, and it is cast to int, so values above
        // 2,147,483,647 ms (about 24.8 days) would wrap.
        if (isPlaying()) {
            outState.putInt("videoPosition", (int) getCurrentPosition());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidLogger.logMessage(TAG + "!!!onConfigurationChanged");
        updateLayout();

    }

    Runnable runnable;
    public Configuration configuration;

    @SuppressLint("InlinedApi")
    private void updateLayout() {
        try {
            configuration = this.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getFragmentManager().beginTransaction().hide(videodescriptionFragment).commit();
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= 14) {
                    View main_layout = findViewById(android.R.id.content).getRootView();
                    hideNevigation(main_layout);
                }
                Log.e("updateLayout", "ORIENTATION_LANDSCAPE " + (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false));
                ActionBarUtils.hide(AdvancedVideoPlayerActivityMovies.this);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);

                isInLandscapeMode = true;
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getFragmentManager().beginTransaction().show(videodescriptionFragment).commit();
                if (Build.VERSION.SDK_INT >= 14) {
                    View main_layout = findViewById(android.R.id.content).getRootView();
                    main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                Log.e("updateLayout", "ORIENTATION_PORTRAIT " + (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? true : false));
                // Shows the action bar after 500 ms, and only if the orientation is still portrait
                // by then. This allows for a quick rotate back to landscape in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            ActionBarUtils.show(AdvancedVideoPlayerActivityMovies.this);
                        }
                    }
                }, 500);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);

                isInLandscapeMode = false;
            }
            Log.e("updateLayout", "ORIENTATION ------------------------------------ ");
            runOnUiThread(showMetadataOverlay);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is handled. It shows the controller when the media is prepared
                // and the controller is hidden, or whenever a cast session exists.
                if ((!controller.isShowing() && isMediaPlayerPrepared)
                        || (controller != null && hasChromeCastSession())) {
                    controller.show();
                    result = true;
                    break;
                }
        }
        return result;
    }


    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        // A new polling thread is made only when none exists or the last one was interrupted.
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {

                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = new Handler();
                // Lets the controller show only once per landscape episode where the system bars
                // are visible. It is reset once fullscreen is re-entered or the screen is in
                // portrait.
                private boolean canShow = true;

                @Override
                public void run() {
                    // This reposts itself every 100 ms on mHandler, which is bound to the thread
                    // that built this Runnable. After the first pass, the check therefore repeats
                    // on that looper rather than on the new thread.
                    mHandler.postDelayed(this, 100);
                    if (Build.VERSION.SDK_INT >= 14) {
                        if (main_layout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE
                                && controller != null && configuration != null && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (!controller.isShowing() && canShow) {
                                            controller.show();
                                            canShow = false;
                                        }
                                    } catch (WindowManager.BadTokenException bte) {
                                        if (controller.isShowing())
                                            return;
                                    } finally {
                                        // Re-enter fullscreen once the controller has hidden itself
                                        if (!controller.isShowing()) {
                                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                            getWindow().setAttributes(attrs);
                                            hideNevigation(main_layout);
                                            canShow = true;
                                        }
                                    }
                                }
                            });
                        } else {
                            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                canShow = true;
                            }
                        }
                    }
                }
            });

            updateThread.start();
        }
    }


    private void hideNevigation(View main_layout) {
        main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    @Override
    public long getCurrentPosition() {
        // Each control method delegates to Ooyala or the local player by currentVideoPlayerType. A
        // missing player reports 0.
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            return mOoyala != null ? mOoyala.getCurrentPosition() : 0;
        } else
            return player != null ? player.getCurrentPosition() : 0;

    }


    @Override
    public long getDuration() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            return mOoyala != null ? mOoyala.getDuration() : 0;
        } else {
            return player != null ? player.getDuration() : 0;
        }

    }

    @Override
    public boolean isPlaying() {
        try {
            // When the type is OOYALA but mOoyala is null, this falls through to the local player
            // check. Any exception reports false.
            if (currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                return mOoyala.isPlaying();
            }
            if (player != null) {
                // A player that is buffering with playWhenReady set still counts as playing. A
                // finished one does not.
                return player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true unless the player for the current type is null. A null type is checked against
     * the local player.
     */
    public boolean isPlayerExist() {
        try {
            if (currentVideoPlayerType == PlayerType.OOYALA) {
                if (mOoyala == null) {
                    return false;
                }
            } else {
                if (player == null) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public void pause() {
        // Local playback is left alone while casting, so the device does not play alongside the
        // cast session.
        if (isChromeConnected) {
            return;
        }
        AndroidLogger.logMessage(TAG + "$$$ pause");
        pauseVideoMedia();

    }


    private void pauseVideoMedia() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.pause();
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }

        }
    }


    /**
     * Ooyala is fully stopped, while the local player is only paused.
     */
    public void stop() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.stopOoyalaPlayer();
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }

        }
    }


    @Override
    public void seekTo(long current_duration) {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                // Ooyala takes an int position in milliseconds.
                mOoyala.seekTo((int) current_duration);
            }
        } else {
            if (player != null) {
                player.seekTo(current_duration);
            }
        }
    }

    @Override
    public void start() {
        if (isChromeConnected) {
            return;
        }
        AndroidLogger.logMessage(TAG + "$$$ startWithResult");
        startVideoMedia();
    }


    private void startVideoMedia() {
        // Nothing starts once back has been pressed.
        if (isBackPressedClick)
            return;

        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.start();
            }
        } else {
            // The local player is prepared again on every start, before playWhenReady is set.
            playerNeedsPrepare = true;
            preparePlayer(contentUri, true);
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }

        if (play_icon != null) {
            play_icon.setVisibility(View.GONE);
        }
        if (learn_more != null) {
            learn_more.setVisibility(View.GONE);
        }

        // Without autoplay, the media is prepared and then paused right away, and the loading
        // indicator is hidden.
        if (!shouldAutoPlay()) {
            pause();
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
        }
        isPausedButtonClick = false;
    }


    /**
     * configuration must already be set by updateLayout before this is called.
     */
    @Override
    public boolean isFullScreen() {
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
        isPausedButtonClick = true;
    }


    @Override
    public boolean isAapPausedOnCallback() {
        return pauseByCallback;
    }


    private void changeToUnspecifiedOrientation() {
        // After 2 s the orientation lock is released, but only if system auto-rotate is on.
        // Otherwise the forced orientation stays. The runnable is kept so onPause can cancel it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        };
        orientationHandler.postDelayed(runnable, 2000);
    }


    /**
     * Does nothing when there is neither a player nor a cast session. Calls from the controller
     * keep the orientation locked.
     */
    private void changeOrientation(int orientation, boolean calledFromController) {
        if (isPlayerExist() || hasChromeCastSession()) {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Set by hand so later checks see the new orientation before the system
                    // reports the change.
                    configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
            }
            updateLayout();

            if (!calledFromController)
                changeToUnspecifiedOrientation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCardActionMenu:
            case R.id.iv_meta_data_CardActionMenu: {
                showCardMenu(newsFeedItem, topview, view);
            }
            break;
            case R.id.ivLike:
            case R.id.iv_metadata_Like: {
                if (checkGuestUserWithWarning()) {
                    AppUtils.sendLikedevent(this,null, newsFeedItem);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null, newsFeedItem);
                    requestLike(newsFeedItem);
                }
            }
            break;
            case R.id.ivComment:
            case R.id.iv_metadata_Comment:
            case R.id.tv_comment: {
                if (checkGuestUserWithWarning()) {
                    openChat();
                }
            }
            break;
            case R.id.toolbar_btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean checkGuestUserWithWarning() {
        // A guest gets no warning, and false, while the replay animation is running.
        if (AppSession.getInstance().getMainUser().isGuest()) {
            if (!isReplayAnimationOnGoing) {
                return super.checkGuestUserWithWarning();
            } else {
                return false;
            }
        } else {
            return super.checkGuestUserWithWarning();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101: a guest has isPaused cleared, while a signed-in user gets the extras list
        // refreshed.
        if (requestCode == 101) {
            try {
                if (AppSession.getInstance().getMainUser().isGuest()) {
                    isPaused = false;
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    //Like on news feed card
    private void requestLike(final NewsFeedItem feedItem) {
        if (!feedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), "", "", false, true);
            }
            // Optimistic update: the count, the flag, the view and the tracker change before the
            // server replies.
            feedItem.setLikes_count(feedItem.getLikes_count() + 1);
            feedItem.setHas_liked(1);
            populateDiscussionDetails(newsFeedItem);
            tracker.addItem(newsFeedItem.getId(), feedItem.getLikes_count(), newsFeedItem.getTotalComments(), feedItem.getHas_liked());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = RestContext.likeNewsFeedItem(AdvancedVideoPlayerActivityMovies.this, feedItem);
                        if (response != null && response.isSuccess()) {
                            LikeAndCommentTracker.LikeAndComments item = tracker.getItem(newsFeedItem.getId());
                            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedLike", false, null, false, null, null,
                                    null,null,null);
                            if (item != null) {
                                item.isLikedByMainUser = true;
                            }
                        } else {
                            feedItem.setLikes_count(feedItem.getLikes_count() - 1);
                            feedItem.setHas_liked(0);
                        }
                    } catch (Exception ex) {

                    }
                }
            }).start();

        }
    }
}
