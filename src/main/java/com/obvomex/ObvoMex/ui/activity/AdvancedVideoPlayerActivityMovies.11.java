package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ooyala.android.OoyalaPlayer;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observable;
import java.util.Observer;

public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback,
        CastInterface, ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl,CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    private long _movieId = -1;

    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;

    private String TAG = AdvancedVideoPlayerActivityMovies.class.getSimpleName();

    private String EMBED = null;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private Ooyala mOoyala;
    private ProgressBar progressBar;
    private ImageView play_icon;
    private TextView learn_more;
    private ImageView series_image_image_view;
    private LinearLayout season_detail_parent_layout;

    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private int tempPosition;

    private PlayerType currentVideoPlayerType;

    private CustomMediaController controller;
    private SimpleExoPlayerView simpleExoPlayerView;

    /**
     * Observer callback for Ooyala player changes. isPlayerReady is true in PLAYING, ERROR,
     * PAUSED, SUSPENDED or COMPLETED and false in any other state. It is only recomputed while
     * mOoyala exists.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(mOoyala!=null){
            mOoyala.update(o,arg,oyalaController,progressBar);
            if((mOoyala.getPlayer().getState() == OoyalaPlayer.State.PLAYING || mOoyala.getPlayer().getState() == OoyalaPlayer.State.ERROR ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.PAUSED ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.SUSPENDED ||
                    mOoyala.getPlayer().getState() == OoyalaPlayer.State.COMPLETED)) {
                isPlayerReady = true;
            }else {
                isPlayerReady = false;
            }
        }
        // While a Chromecast session is active, playback happens on the receiver, so the local
        // spinner stays hidden whatever state Ooyala reports.
        if (hasChromeCastSession()) {
            progressBar.setVisibility(View.GONE);
        }
        AppUtils.changeStatusBarStuff(this);
    }

    /**
     * Touching the player only shows the controller and never hides it.
     */
    @Override
    public void playerTouched() {
        if (!controller.isShowing()) {
            controller.show();
        }
    }

    public void setNextAvail(boolean nextAvail) {
        isNextAvail = nextAvail;
    }

    private boolean isNextAvail = true;

    /**
     * Makes sure only one player is visible and active. Choosing Ooyala pauses the ExoPlayer-based
     * player, and choosing AVP stops Ooyala.
     */
    private void setupPlayersVisibility() {

        if (currentVideoPlayerType == PlayerType.OOYALA) {
            simpleExoPlayerView.setVisibility(View.GONE);

            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(true);
                controller.setMediaPlayer(this);
                changeVisiblityWithAnimation(false);
                if (player != null)
                player.setPlayWhenReady(false);
            }

        }else {
            simpleExoPlayerView.setVisibility(View.VISIBLE);

            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }
    }

    /**
     * A vr_player of 3 selects the Ooyala player and takes its embed code. Any other value, a
     * missing value or a null item falls back to AVP.
     */
    private void setPlayerType(NewsFeedItem newsFeedItem) {
        // The null check must come before the comparison with 3, because comparing a boxed value
        // to 3 unboxes it.
        if (newsFeedItem != null
                && newsFeedItem.getContent().getVr_player() != null
                && newsFeedItem.getContent().getVr_player() == 3) {
            currentVideoPlayerType = PlayerType.OOYALA;
            EMBED = newsFeedItem.getContent().getEmbed_code();
            if (mOoyala != null)
            mOoyala.setEmbedCode(EMBED);
        } else {
            currentVideoPlayerType = PlayerType.AVP;
        }
    }

    private enum
    PlayerType {
        OOYALA, AVP
    }

    interface VideoCompletionListener {
        void onVideoCompletionListener(boolean isShowNextBtn);
    }

    /**
     * The play icon is only toggled while nothing is playing, so it never appears over running
     * video.
     */
    public void onVideoCompletionListener(boolean isShowNextBtn) {
        if (isShowNextBtn) {
            if (play_icon != null&&!isPlaying()){
                play_icon.setVisibility(View.VISIBLE);
            }
        } else {
            if (play_icon != null&&!isPlaying())
                play_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the view on a background thread so the network call stays off the UI thread.
     * Failures are only logged and never retried or shown.
     */
    private void requestViewGroup(final NewsFeedItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    boolean isSuccess = RestContext.viewMovieItem(AdvancedVideoPlayerActivityMovies.this,item).isSuccess();
                    if (!isSuccess) {
                        return;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                    return;
                }
            }
        }).start();
    }

    private VideoPlayer player;
    private long playerPosition;
    private boolean playerNeedsPrepare;

    /**
     * Creates the player lazily and restores the position saved by releasePlayer. After an error,
     * playerNeedsPrepare makes the next call re-initialize the same instance with the URI. Does
     * nothing once back has been pressed.
     */
    private void preparePlayer(Uri uri, boolean playWhenProgressSet) {
        if (isBackPressedClick) return;

        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.initializePlayer(uri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        // Applied on every call, so calling again with false pauses without re-preparing.
        player.setPlayWhenReady(playWhenProgressSet);

    }

    /**
     * Saves the position before releasing, so a later preparePlayer resumes from it. For example,
     * releasing at 42000 ms makes the new player seek to 42000.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                // End of playback is passed to the media controller's completion listener with a
                // null argument.
                controller.onCompleteListener.onCompletion(null);
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (e.getCause().toString() != null)
            Toast.makeText(this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        // Forces the next preparePlayer call to run initializePlayer again instead of only
        // toggling play-when-ready.
        playerNeedsPrepare = true;
    }

    private boolean isBackPressedClick;
    private boolean isMediaPlayerPrepared;

    private void initiatePlayerControls() {
        isMediaPlayerPrepared = true;
        changeVisiblityWithAnimation(false);
        controller.setMediaPlayer(this);
    }

    private boolean isPlayerReady;

    /**
     * Local playback stops as soon as a cast device connects, and the poster, details and play
     * icon come back.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();
    }

    private void updateUiOnStop(){
        if (series_image_image_view != null) {
            series_image_image_view.setVisibility(View.VISIBLE);
        }
        if (learn_more != null) {
            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton()?View.VISIBLE:View.GONE);
        }
        if (season_detail_parent_layout != null) {
            season_detail_parent_layout.setVisibility(View.VISIBLE);
        }
        if (play_icon != null) {
            play_icon.setVisibility(View.VISIBLE);
        }
        if (ooyalaPlayerLayout != null) {
            ooyalaPlayerLayout.setVisibility(View.GONE);
        }
        if (progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCastDeviceDisconnected() {
        if (ooyalaPlayerLayout != null) {
            ooyalaPlayerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    /**
     * Pending alert-timer callbacks are removed so they cannot fire after the activity stops. The
     * audio callback registered in onStart is removed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerOnAlertRunnable != null) {
            timerHandler.removeCallbacks(timerOnAlertRunnable);
        }
        AppDelegate.getInstance().setVideoPlayerVisible(false);
        AudioPlayerInterface.getInstance(this.getApplicationContext()).removeAudioPlayerCallback(this);
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return newsFeedItem;
    }


    @Override
    public void playCasting() {
        playChromeCast();
    }

    @Override
    public void pauseCasting() {
        pauseChromeCast();
    }

    @Override
    public void seekToChromeCastingPos(long progress) {
        CastDataProviderSingleton mediaRouterSingleton = CastDataProviderSingleton.getInstance();
        mediaRouterSingleton.seekToPosition(progress);
    }

    @Override
    public boolean isChromeCastPlaying() {
        return checkIsChromeCastPlaying();
    }

    @Override
    public boolean isChromeCastingPause() {
        return checkIsCastingPause();
    }

    @Override
    public long chromeCastApproximateDuration() {
        return getApproximateSeekBarPosition();
    }

    @Override
    public long chromeGetStreamDuration() {
        return getStreamDuration();
    }

    @Override
    public void onNextBtnClickedForCasting() {
        // Resets the cast progress to 0 before switching items, then moves the list highlight to
        // the new item.
        controller.setChromeProgress(0,true);
        plaNextChromeCast();
        setSelectedCastPos();
    }

    @Override
    public void onPrevBtnClikedForCasting() {
        controller.setChromeProgress(0,true);
        playPrevChromeCast();
        setSelectedCastPos();
    }

    @Override
    public boolean isChromeCastConnected() {
        return hasChromeCastSession();
    }


    private boolean isChromeConnected;

    /**
     * Rewinds and stops local playback before marking the cast session as shown.
     */
    @Override
    public void startChromeCastConnecting() {
        seekTo(0);
        stop();
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    /**
     * On connect, stops local playback and saves the current card for the minibar. On disconnect,
     * the same helper resumes local playback from the saved card.
     */
    @Override
    public void startConnectingToChromeCast(boolean isConnected) {
        isChromeConnected = isConnected;
        if(isChromeConnected) {
            progressBar.setVisibility(View.INVISIBLE);
                stop();
                seekTo(0);
        }
        saveCardDetailsDataForMinibarNNoti(isChromeConnected);
    }

    /**
     * The saved record carries the item, theme, list position and the "movies" endpoint so the
     * cast UI can rebuild its state. Nothing is saved when newsFeedItem is null.
     */
    private void saveCardDetailsDataForMinibarNNoti(boolean isChromeConnected){
        if(isChromeConnected) {
            if(newsFeedItem!=null) {
                AndroidLogger.logMessage(TAG + "video type ::" + newsFeedItem.getType());
                CardDetailsForMinibar downloadsRecord = new CardDetailsForMinibar();
                downloadsRecord.setMovieThemeInfo(movieThemeInfo);
                downloadsRecord.setNewsFeedItem(newsFeedItem);
                downloadsRecord.setPlayingPosition(tempPosition);
                downloadsRecord.setEndPointType(getEndPointMethodName());
                CastDataProviderSingleton.getInstance(this).saveCardItem(downloadsRecord);
            }
        } else {
            // Cast disconnected: resume local playback from the saved card position
            if(CastDataProviderSingleton.getInstance(this).getCardItem() != null) {
                seekTo(0);
                play(CastDataProviderSingleton.getInstance(this).getCardItem().getPlayPosition(),false);
            }
        }
    }

    @Override
    public int getStartCastingPos() {
        return castPos;
    }

    @Override
    public void seekBarCastingCurrentStatus(long currentSeekingPos) {
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            controller.setChromeProgress(currentSeekingPos, false);
        }
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    @Override
    public String getEndPointMethodName() {
        return "movies";
    }

    /**
     * Returns "-1" while no movie id has been set.
     */
    @Override
    public String getMethodId() {
        return _movieId + "";
    }

    private int castPos = 0;

    /**
     * Highlights the list item whose content id matches the casting id. The first match wins, and
     * castPos is left unchanged if nothing matches or no cast session is shown.
     */
    private void setSelectedCastPos() {
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                if (adapter.getAllItems().get(i).getContent().getId() == CastDataProviderSingleton.getInstance().getCastingID()) {
                    adapter.setCurrentVideoPosition(i);
                    castPos = i;
                    break;
                }
            }
        }
    }

    /**
     * The cast page number starts at 1.
     */
    private int cCastPage = 1;
    @Override
    public int getPageNo() {
        return cCastPage;
    }

    private boolean isRestarting;
    private boolean playerClicked;
    /**
     * Posted to the UI thread because it changes views. It runs for a movie extra when a cast
     * device is connected but no session is shown yet, or on an explicit play click.
     */
    private void restartCasting(final boolean isPlayClick) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((newsFeedItem != null && newsFeedItem.getType().equalsIgnoreCase("movieextra")
                        && CastDataProviderSingleton.getInstance().isCastConnected() && !CastDataProviderSingleton.getInstance().isShowCastSession())
                        || isPlayClick) {
                    stop();
                    seekTo(0);
                    isRestarting = true;
                    playerClicked = true;
                    play_icon.setVisibility(View.GONE);
                    setCastMediaIconState(true);
                    if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
                        series_image_image_view.setVisibility(View.GONE);
                    }
                    season_detail_parent_layout.setVisibility(View.GONE);
                    CastDataProviderSingleton.getInstance().setShowCastSession(true);
                    CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                    saveCardDetailsDataForMinibarNNoti(true);
                    CastDataProviderSingleton.getInstance().loadChromeData();
                }
            }
        });
    }

    @Override
    public void fireAnalyticEvent(int eventType) {

    }


    private Runnable timerOnAlertRunnable;

    final Handler timerHandler = new Handler();

    @Override
    public void onAutoResume() {
    }


    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return null;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onPreparedAudio(Audio mAudio, int count) {}

    @Override
    public void onDissmissProgress() {
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onTimeChange(long timeInMiliSeconds) {
    }

    @Override
    public void resetPlayerInfo(int count) {
    }

    /**
     * Buffer progress is always reported as 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void onBufferingUpdate(int percentage) {
    }
}
