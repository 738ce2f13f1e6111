package com.obvomex.ObvoMex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Series video screen that plays episodes through ExoPlayer (AVP) or Ooyala, picked per item by
 * currentVideoPlayerType. The media-control methods below route to that player, and most become
 * no-ops when the player is null or Chromecast is connected.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        BillingManager.BillingListener,
        AudioPlayerInterface.AudioPlayerCallback,
        CastInterface, ClosedCaptioningClick,
        ParentBaseActivity.AlertButtonListener,
        CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener,
        ContentAccessUtil.IapUnlockCallback,
        Popup.OnPopupItemClickListener, Observer {
    private int selectedPosition = 0;
    /**
     * -1 means no id was passed in the intent.
     */
    private long id = -1;
    private String TAG = AdvancedVideoPlayerActivitySeries.class.getSimpleName();
    private VideoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    private LinearLayout season_detail_parent_layout;
    private ImageView series_image_image_view;
    private ProgressBar progressBar;
    private boolean isLoading = true;
    private Fragment videodescriptionFragment;
    private CustomMediaController controller;
    private Uri contentUri;
    private NewsFeedItem newsFeedItem;
    private NewsFeedItem tempItem;
    private int tempPosition;
    private boolean playerNeedsPrepare;
    private DrawerLayout drawerLayout;
    private boolean isMediaPlayerPrepared;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    public LikeAndCommentTracker tracker;
    private boolean isInLandscapeMode;
    public Configuration configuration;
    private Thread updateThread;
    private Intent intent;
    private boolean isFromExtras;
    private boolean isPaused;
    private boolean isPausedButtonClick;
    private boolean isPlayerReady;
    private boolean isBackPressedClick;
    private boolean isChromeConnected;
    private boolean askedUserAccessBeforeVideoPlay;
    /**
     * It stays true until onResume confirms access to an episode.
     */
    private boolean allCardLocked = true;
    private int stopPosition;
    private PlayerType currentVideoPlayerType;
    private Ooyala mOoyala;
    private Handler orientationHandler;
    Runnable runnable;

    private NewsFeedItem directPlayVideo = null;
    private long seriesId = -1;
    private String series_title;
    private boolean isRestarting = false;
    private Handler bufferingHandler = new Handler();

    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };

    private enum PlayerType {
        OOYALA,
        AVP
    }


    /**
     * There are two launch modes. With a "seasonepisode" bundle the episode plays directly, and
     * "series_id" and "season_id" go into id and seriesId. Otherwise the list position and title
     * are read. A missing extras bundle throws, which is logged, and the fields keep their
     * defaults.
     */
    private void getIntentDataSeries() {
        configuration = getResources().getConfiguration();
        intent = getIntent();
        if (intent != null) {
            try {
                directPlayVideo = (NewsFeedItem) ConversionHelper.objectFromBundle(intent.getExtras().getBundle("seasonepisode"));
                isFromExtras = intent.getExtras().getBoolean("is_from_extras", false);
                AndroidLogger.logMessage("is_from_extras : " + isFromExtras);
                if (directPlayVideo != null) {
                    id = intent.getLongExtra("series_id", -1);
                    seriesId = intent.getLongExtra("season_id", -1);
                    setPlayerType(directPlayVideo);
                } else {
                    selectedPosition = intent.getIntExtra("item_position", 0);
                    series_title = intent.getStringExtra("series_title");
                    id = intent.getLongExtra("series_id", -1);
                }

            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    private void startVideo(int videoPosition) {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // A start at position 0 shows a black background until frames arrive. A resume from a
        // later position keeps it transparent.
        if (videoPosition > 0)
            simpleExoPlayerView.setBackgroundColor(Color.TRANSPARENT);
        else
            simpleExoPlayerView.setBackgroundColor(Color.BLACK);

        seekTo(videoPosition);
        start();

        updateBufferingStatus();
    }

    private void updateBufferingStatus() {
        // Removing first keeps at most one buffering check pending. Each call pushes the check
        // 1000 ms out.
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // isLoading starts true, so nothing here runs until loading has finished. The Vizbee and
        // cast checks below always run.
        if (!isLoading) {
            startUpdateThread();
            refreshView();
            KeyBoard.hide(this);
            getBillingManager().bind();

            if (isInLandscapeMode) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // With a player present, the landscape request above is released right after the
            // layout is rebuilt.
            if (isPlayerExist()) {
                updateLayout();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            // Set Video Access If User Unlocked Video
            if (askedUserAccessBeforeVideoPlay) {
                askedUserAccessBeforeVideoPlay = false;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if ((tempItem != null && userHasAccess(tempItem, false)) || isPaused) {
                    allCardLocked = false;
                    newsFeedItem = tempItem;
                    startVideoPlayer(newsFeedItem, null);
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                } else {
                    if (shouldPlayNext()) {
                        isPlayerReady = true;
                        onPlayNext();
                        AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                    }
                }
            }

            try {
                // A pause made with the pause button survives onResume. Only a lifecycle pause
                // restarts playback.
                if (!isPausedButtonClick) {
                    if (isPaused) {
                        isPaused = false;
                        if (isFromVizbee)
                            play(directPlayVideo.getPositionOfVideoPlayedonVizbee(), false);
                        else startVideo(stopPosition);
                        AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                    }
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }
        }

        addVizbeeDeviceConnectionStateListener();
        resumeCastFromMinibar();
    }

    public void resumeCastFromMinibar() {
        // Hiding VideoPlayer Layout If CastSession Exist
        if (hasChromeCastSession() && CastDataProviderSingleton.getInstance().isShowCastSession() && !isRestarting) {
            // Local playback is stopped and rewound, and the episode layout is hidden, while the
            // cast UI takes over.
            stop();
            seekTo(0);
            setCastMediaIconState(true);
            checkNSetResumeSession();
            season_detail_parent_layout.setVisibility(View.GONE);
            if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE)
                series_image_image_view.setVisibility(View.GONE);
            CastDataProviderSingleton.getInstance(this).manageUiForCasting(true, checkIsChromeCastPlaying());
        }
    }

    /**
     * With no current item, it falls back to the adapter's current episode. With no adapter it
     * returns.
     */
    private void refreshView() {
        try {
            if (newsFeedItem == null) {
                if (adapter == null) {
                    return;
                }
                newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
            }
            LikeAndCommentTracker.LikeAndComments temp = null;
            if (tracker != null) {
                temp = tracker.getItem(newsFeedItem.getId());
            }

            if (temp != null) {
                newsFeedItem.setTotalComments(temp.comments);
                // Adds one like only when the tracker says the main user liked it and the item
                // does not already show that. This keeps the count from doubling on every resume.
                if (temp.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
                    newsFeedItem.setHas_liked(1);

                }
                // Details are repopulated only when the tracker holds an entry for this item.
                populateDiscussionDetails(newsFeedItem);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        if (updateThread != null)
            updateThread.interrupt();

        // Read before pause(). The cast to int holds positions up to 2,147,483,647.
        stopPosition = (int) getCurrentPosition();
        pause();

        // isPaused tells onResume whether to restart local playback from stopPosition. Seasons
        // never restart. An open access prompt is resolved through askedUserAccessBeforeVideoPlay
        // instead.
        if (newsFeedItem != null) {
            if (newsFeedItem.getType().equalsIgnoreCase("Season"))
                isPaused = false;
            else if (askedUserAccessBeforeVideoPlay) {
                isPaused = false;
            } else {
                adapter.setCurrentVideoPosition(tempPosition);
                isPaused = true;
            }
        }


        super.onPause();

        if (runnable != null)
            orientationHandler.removeCallbacks(runnable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Saved so that onResume can request landscape again after this forced portrait
            // switch.
            boolean wasInLandscapeMode = isInLandscapeMode;

            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            // Keep the landscape flag across the forced portrait switch
            if (wasInLandscapeMode)
                isInLandscapeMode = true;
        }
    }

    @Override
    public void finish() {
        if (updateThread != null)
            updateThread.interrupt();

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is saved only while playing. When paused, "videoPosition" is absent.
        if (isPlaying()) {
            outState.putInt("videoPosition", (int) getCurrentPosition());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen but still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidLogger.logMessage("!!!onConfigurationChanged");
        updateLayout();
    }

    /* Hides/Shows some things and pragmatically rearranges some views
    */
    @SuppressLint("InlinedApi")
    private void updateLayout() {
        AndroidLogger.logMessage("!!!!updateLayout");
        try {
            // The field is reassigned here, so the delayed portrait check below sees the latest
            // configuration.
            configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getFragmentManager().beginTransaction().hide(videodescriptionFragment).commit();
            /* Hiding applications status bar from the user*/
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                if (Build.VERSION.SDK_INT >= 14)
                    hideNevigation(findViewById(android.R.id.content).getRootView());
                ActionBarUtils.hide(this);
                AppUtils.changeStatusBarStuff(this);
                if (drawerLayout != null) {
                    // The drawer is locked closed in landscape so swipes reach the player.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                isInLandscapeMode = true;

            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getFragmentManager().beginTransaction().show(videodescriptionFragment).commit();

                findViewById(android.R.id.content).getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();

                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);

                // The action bar appears after 500 ms and only if the screen is still in portrait
                // by then. A quick rotate back to landscape leaves it hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                            ActionBarUtils.show(AdvancedVideoPlayerActivitySeries.this);
                    }
                }, 500);
                AppUtils.changeStatusBarStuff(this);

                isInLandscapeMode = false;
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                }
            }

            // The metadata overlay is refreshed after every orientation change.
            runOnUiThread(showMetadataOverlay);


        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With a cast session, a tap shows the controller even when local media is not
            // prepared.
            if ((controller != null && !controller.isShowing() && isMediaPlayerPrepared) || (controller != null && hasChromeCastSession())) {
                controller.show();
                return true;
            }

        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        AndroidLogger.logMessage("!!!onSaveInstanceState");
    }

    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {
                private View main_layout = findViewById(android.R.id.content).getRootView();
                // canShow limits the forced show to once per hide. It goes back to true only after
                // fullscreen is re-applied or the screen is in portrait.
                private boolean canShow = true;
                private Handler mHandler = new Handler();

                // The thread runs this only once. mHandler was created along with the Runnable on
                // the thread that called startUpdateThread (the main thread from onResume), so
                // every later 100 ms pass runs on that thread's looper, not on updateThread.
                @Override
                public void run() {
                    // Re-run every 100 ms to keep the controller shown in landscape
                    mHandler.postDelayed(this, 100);
                    if (Build.VERSION.SDK_INT >= 14) {
                        // Acts only in landscape and only while the system UI is fully visible,
                        // for example after a tap brings back the navigation bar.
                        if (main_layout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE && controller != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            AdvancedVideoPlayerActivitySeries.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (!controller.isShowing() && canShow) {
                                            controller.show();
                                            canShow = false;
                                        }

                                    } catch (WindowManager.BadTokenException e) {
                                        if (!controller.isShowing()) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                                    getWindow().setAttributes(attrs);
                                                    hideNevigation(main_layout);
                                                    canShow = true;
                                                }
                                            });
                                        }
                                        return;
                                    } catch (Throwable e) {
                                        if (!controller.isShowing()) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                                    getWindow().setAttributes(attrs);
                                                    hideNevigation(main_layout);
                                                    canShow = true;
                                                }
                                            });
                                        }
                                        throw e;
                                    }
                                    // Reached only when show() did not throw. If the controller is
                                    // still hidden, fullscreen is re-applied and canShow is reset.
                                    if (controller.isShowing()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                            getWindow().setAttributes(attrs);
                                            hideNevigation(main_layout);
                                            canShow = true;
                                        }
                                    });
                                }

                            });
                        } else if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            canShow = true;
                        }
                    }
                }
            });
            updateThread.start();
        }
    }

    private void hideNevigation(View v) {
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //**** CustomMediaController MediaPlayerControl ****//

    @Override
    public long getCurrentPosition() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            // With no player, position and duration read as 0.
            return mOoyala != null ? mOoyala.getCurrentPosition() : 0;
        } else {
            return player != null ? player.getCurrentPosition() : 0;
        }
    }

    @Override
    public long getDuration() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            return mOoyala != null ? mOoyala.getDuration() : 0;
        } else {
            return player != null ? player.getDuration() : 0;
        }
    }

    /**
     * ExoPlayer counts as playing whenever playWhenReady is set and playback has not ended,
     * buffering included.
     */
    @Override
    public boolean isPlaying() {
        try {
            if (currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                return mOoyala.isPlaying();
            } else if (player != null) {
                boolean isPlayWhenReady = player.getPlayWhenReady();
                return isPlayWhenReady && player.getPlaybackState() != Player.STATE_ENDED;
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        return false;
    }

    public boolean isPlayerExist() {
        try {
            if (currentVideoPlayerType == PlayerType.OOYALA) {
                if (mOoyala == null)
                    return false;
            } else {
                if (player == null)
                    return false;
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return true;
    }

    @Override
    public void pause() {
        // While Chromecast is connected, pause and start leave the local player untouched.
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ pause");
            pauseVideoMedia();
        }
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
     * For ExoPlayer, stop only clears playWhenReady, the same as pause. Ooyala gets a real stop.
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
    public void seekTo(long i) {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                // Ooyala takes an int, so the position must fit int range.
                mOoyala.seekTo((int) i);
            }
        } else {
            if (player != null) {
                player.seekTo(i);
            }
        }
    }

    @Override
    public void start() {
        if (!isChromeConnected) {
            AndroidLogger.logMessage(TAG + "$$$ startWithResult");
            startVideoMedia();
        }
    }

    private void startVideoMedia() {
        // After back is pressed, nothing starts again.
        if (isBackPressedClick)
            return;

        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.start();
            }
        } else {
            // Each start re-prepares the ExoPlayer source from contentUri.
            playerNeedsPrepare = true;
            preparePlayer(contentUri, true);
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
        // With autoplay off, the player is prepared and then paused at once. isPausedButtonClick
        // is cleared either way, so the next onResume may resume.
        if (!shouldAutoPlay())
            pause();
        isPausedButtonClick = false;
    }


}
