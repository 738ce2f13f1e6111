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
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {
    private int selectedPosition = 0;
    /**
     * -1 means no item id is set yet.
     */
    private long id = -1;
    private boolean isBackPressedClick;
    private NewsFeedItem directPlayVideo = null;
    private VideoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ProgressBar progressBar;
    private boolean isRestarting = false;
    private int tempPosition;
    private int castPos;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    /**
     * The cast page number starts at 1.
     */
    private int cCastPage = 1;
    private boolean isMediaPlayerPrepared;
    private NewsFeedItem newsFeedItem;
    private MovieThemeInfo movieThemeInfo;

    private String series_title;
    private long seriesId = -1;
    private CustomMediaController controller;
    private String endPointMethodName;
    private LinearLayout season_detail_parent_layout;
    private void updateUiOnStop() {

        if (series_image_image_view != null) {
            series_image_image_view.setVisibility(View.VISIBLE);
        }
        if (learn_more != null) {
            // newsFeedItem must be set whenever learn_more exists, since its button flag is read
            // without a null check.
            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
        }
        if (season_detail_parent_layout != null) {
            // Season details are hidden while casting, because the cast UI occupies that area.
            if (!CastDataProviderSingleton.getInstance().isCastConnected())
            season_detail_parent_layout.setVisibility(View.VISIBLE);
            else
                season_detail_parent_layout.setVisibility(View.GONE);
        }

        if (ooyalaPlayerLayout != null) {
            ooyalaPlayerLayout.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCastDeviceDisconnected() {
        // The local player layout is shown again, because no cast device is connected any more.
        if (ooyalaPlayerLayout != null) {
            ooyalaPlayerLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private ImageView series_image_image_view;
    private TextView learn_more;
    private NewsFeedResponse seasionBean;

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the removal in onStop, so the singleton never keeps a callback to a stopped
        // activity.
        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops a pending alert timer so it cannot fire while the activity is stopped.
        if (timerOnAlertRunnable != null) {
            timerHandler.removeCallbacks(timerOnAlertRunnable);
        }

        AppDelegate.getInstance().setVideoPlayerVisible(false);

        AudioPlayerInterface.getInstance(getApplicationContext()).removeAudioPlayerCallback(this);
    }

    private String TAG = AdvancedVideoPlayerActivitySeries.class.getSimpleName();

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

                // The end of a local video is routed through the controller's completion listener
                // with no MediaPlayer, so the controller's completion handling runs for exoplayer
                // too.
                controller.onCompleteListener.onCompletion(null);
                break;
        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (error.getCause().toString() != null)
            Toast.makeText(AdvancedVideoPlayerActivitySeries.this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();

        // The next preparePlayer call re-initializes the player with its URI rather than only
        // toggling play state.
        playerNeedsPrepare = true;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread.
     */
    final Handler timerHandler = new Handler();

    private void releasePlayer() {
        if (player != null) {
            // The position is captured before release so that the next preparePlayer can seek back
            // to it. Nulling the field makes that call build a fresh VideoPlayer.
            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player = null;
        }
    }

    private boolean playerNeedsPrepare;
    private long playerPosition;

    /**
     * Playback is skipped once back has been pressed. A new player is seeked to the position saved
     * by releasePlayer before it is initialized, so a rebuilt player resumes where the old one
     * stopped instead of at zero.
     */
    private void preparePlayer(Uri videoUri, boolean playWhenReady) {
        if (isBackPressedClick) {
            return;
        }
        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        // Set when a player is first created or after onPlayerError. It makes the same player
        // re-initialize with the URI and reattach the controls. Otherwise only play/pause changes.
        if (playerNeedsPrepare) {
            player.initializePlayer(videoUri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();

        }
        player.setPlayWhenReady(playWhenReady);
    }

    private void initiatePlayerControls() {
        // Marks the local player as prepared and hands this activity to the controller as its
        // media player control, so controller buttons drive exoplayer.
        isMediaPlayerPrepared = true;
        changeVisiblityWithAnimation(false);
        controller.setMediaPlayer(this);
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
    public void seekToChromeCastingPos(long pos) {
        CastDataProviderSingleton.getInstance().seekToPosition(pos);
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
        // The cast seek bar is reset to 0 before switching episodes, so the old episode's progress
        // is not shown for the new one.
        controller.setChromeProgress(0, true);
        plaNextChromeCast();
        setSelectedCastPos();
    }

    @Override
    public void onPrevBtnClikedForCasting() {
        controller.setChromeProgress(0, true);
        playPrevChromeCast();
        setSelectedCastPos();
    }

    private boolean isChromeConnected;

    @Override
    public boolean isChromeCastConnected() {
        return hasChromeCastSession();
    }

    @Override
    public void startChromeCastConnecting() {
        // Local playback is rewound and stopped before the cast session is flagged as shown.
        seekTo(0);
        stop();
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    @Override
    public void startConnectingToChromeCast(boolean isChromeConnected) {
        this.isChromeConnected = isChromeConnected;
        if (this.isChromeConnected) {
            stop();
            seekTo(0);
        }
        saveCardDetailsDataForMinibarNNoti(newsFeedItem, this.isChromeConnected);
    }

    // When connected, stores the card details for the cast minibar; otherwise resumes local playback of the saved card.
    private void saveCardDetailsDataForMinibarNNoti(NewsFeedItem newsFeedItem, boolean isChromeConnected) {
        if (isChromeConnected) {
            if (newsFeedItem != null) {
                AndroidLogger.logMessage(TAG + " video type ::" + newsFeedItem.getType());

                CardDetailsForMinibar cardDetailsForMinibar = new CardDetailsForMinibar();
                cardDetailsForMinibar.setSeries_title(series_title);
                cardDetailsForMinibar.setId(id);
                cardDetailsForMinibar.setPosition(selectedPosition);
                cardDetailsForMinibar.setMovieThemeInfo(movieThemeInfo);
                // This mutates the shared season response so the minibar card points at the
                // current item. seasionBean must be non-null whenever casting connects with an
                // item.
                seasionBean.setCard(newsFeedItem);
                cardDetailsForMinibar.setNewsFeedResponse(seasionBean);
                cardDetailsForMinibar.setNewsFeedItem(newsFeedItem);
                cardDetailsForMinibar.setPlayingPosition(tempPosition);
                cardDetailsForMinibar.setEndPointType(getEndPointMethodName());

                CastDataProviderSingleton.getInstance(this).saveCardItem(cardDetailsForMinibar);

            }


        } else {
            // On disconnect, local playback resumes from the position last saved for the cast
            // card. It is rewound first, then play is called with false.
            if (CastDataProviderSingleton.getInstance(this).getCardItem() != null) {
                seekTo(0);
                play(CastDataProviderSingleton.getInstance(this).getCardItem().getPlayPosition(), false);


            }
        }

    }

    @Override
    public int getStartCastingPos() {
        return castPos;
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return newsFeedItem;
    }

    @Override
    public int getPageNo() {
        return cCastPage;
    }

    @Override
    public void seekBarCastingCurrentStatus(long pos) {
        if (controller != null)
            controller.setChromeProgress(pos, false);
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    @Override
    public String getEndPointMethodName() {
        return endPointMethodName;
    }

    @Override
    public String getMethodId() {
        // Gives "-1" while seriesId is unset.
        return "" + seriesId;
    }

    // Highlights the episode that is currently being cast.
    private void setSelectedCastPos() {
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            long id = CastDataProviderSingleton.getInstance().getCastingID();

            // Linear scan for the first episode whose content id matches the casting id. If none
            // matches, castPos and the highlight keep their previous values.
            for (int i = 0; i < adapter.getAllItems().size(); i++) {

                if (((NewsFeedItem) adapter.getAllItems().get(i)).getContent().getId() == id) {
                    adapter.setCurrentVideoPosition(i);
                    castPos = i;
                    break;
                }
            }
        }
    }

    private void restartCasting() {
        if (directPlayVideo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only acts when a cast device is connected but no cast session is shown yet,
                    // which keeps a second loadChromeData for the same session from happening.
                    // Views are touched, so this runs on the UI thread.
                    if (CastDataProviderSingleton.getInstance().isCastConnected() && !CastDataProviderSingleton.getInstance().isShowCastSession()) {

                        // Local playback is stopped and rewound before the cast session takes
                        // over, so only one device plays.
                        stop();
                        seekTo(0);
                        isRestarting = true;
                        season_detail_parent_layout.setVisibility(View.GONE);
                        setCastMediaIconState(true);

                        CastDataProviderSingleton.getInstance().setShowCastSession(true);
                        CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                        CastDataProviderSingleton.getInstance().loadChromeData();

                    }
                }
            });
        }
    }

    private enum PlayerType {OOYALA, AVP}


    private Runnable timerOnAlertRunnable;


    /**
     * The interface callbacks below have no effect in this activity and only satisfy the
     * implemented listeners.
     */
    @Override
    public void onClickOk() {

    }

    @Override
    public void onConectionError() {
    }

    @Override
    public void onDissmissProgress() {
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> skuHashMap) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    @Override
    public void onTimeChange(long progress) {
    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return null;
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onPreparedAudio(Audio audio, int audioPlayerState) {


    }

    @Override
    public void onReady() {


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
    public void fireAnalyticEvent(int event) {
    }

    @Override
    public int getBufferPercentage() {

        return 0;
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void resetPlayerInfo(final int id) {

    }

    @Override
    public void onAutoResume() {


    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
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
    public void onShowProgress() {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
}
