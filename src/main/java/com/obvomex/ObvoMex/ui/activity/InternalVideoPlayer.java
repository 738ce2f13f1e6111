package com.obvomex.ObvoMex.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Plays one video, a post's or a discussion's attachment or a movie extra, over the whole
 * screen with the player's controls.
 * <p>
 * Extras: {@link #EXTRA_URL} the video (a URL or a local path), {@link #EXTRA_CARD_CONTENT_ID} the
 * id of its content, {@link #EXTRA_LABEL_TEXT} its analytics label, {@link #EXTRA_IS_LIVE_VIDEO}
 * whether it is a live stream (no seeking).
 */
public class InternalVideoPlayer extends BaseActivity implements CustomMediaController.MediaPlayerControl,
        Player.EventListener {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CARD_CONTENT_ID = "card_content_id";
    public static final String EXTRA_LABEL_TEXT = "labelText";
    public static final String EXTRA_IS_LIVE_VIDEO = "islivevideo";
    private static final String STATE_POSITION = "videoPosition";

    private VideoPlayer player;
    private CustomMediaController controller;
    private ProgressBar progressBar;
    private String url;
    private String contentId;
    private String labelText;
    private boolean isLiveVideo;
    /**
     * Whether the video played when the screen was paused, so it goes on when the screen is back.
     */
    private boolean resumeOnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_video_player);

        url = getIntent().getStringExtra(EXTRA_URL);
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get(EXTRA_CARD_CONTENT_ID);
        contentId = id == null ? null : String.valueOf(id);
        labelText = getIntent().getStringExtra(EXTRA_LABEL_TEXT);
        isLiveVideo = getIntent().getBooleanExtra(EXTRA_IS_LIVE_VIDEO, false);

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.video_not_available, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        progressBar = findViewById(R.id.internal_video_progress);
        SimpleExoPlayerView playerView = findViewById(R.id.internal_video_player_view);
        playerView.setUseController(false);
        controller = findViewById(R.id.internal_video_controller);
        controller.setIsSingleVideo(true);
        controller.setCurrentPlayingIndex(0, 1);
        controller.setLiveVideo(isLiveVideo);
        controller.setMediaPlayer(this);

        player = new VideoPlayer(this, playerView);
        if (savedInstanceState != null) {
            player.seekTo(savedInstanceState.getLong(STATE_POSITION));
        }
        player.setPlayWhenReady(true);
        player.initializePlayer(Uri.parse(url), this);
        sendAnalyticEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START);
    }

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeOnStart) {
            resumeOnStart = false;
            start();
        }
    }

    @Override
    protected void onPause() {
        resumeOnStart = isPlaying();
        pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) {
            outState.putLong(STATE_POSITION, player.getCurrentPosition());
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
            controller.show();
            return true;
        }
        return super.onTouchEvent(event);
    }

    // ---- Player.EventListener -----------------------------------------------------------------

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                controller.canShowPause(false);
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                controller.canShowPause(true);
                break;
            case Player.STATE_ENDED:
                progressBar.setVisibility(View.GONE);
                controller.onCompleteListener.onCompletion(null);
                break;
            default:
                break;
        }
        controller.updatePausePlay();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        progressBar.setVisibility(View.GONE);
        AndroidLogger.logException("Internal video player: " + error.getMessage());
        Toast.makeText(this, R.string.warning_msg_undefined_error, Toast.LENGTH_LONG).show();
        controller.show(0);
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
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    // ---- CustomMediaController.MediaPlayerControl ---------------------------------------------

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (player != null && !isLiveVideo) {
            player.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        setRequestedOrientation(isFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPlayNext() {
    }

    @Override
    public void onPlayPrevious() {
    }

    /**
     * Plays the video again from the start.
     */
    @Override
    public void onReplay() {
        seekTo(0);
        start();
    }

    @Override
    public void onReplayAnimationStart() {
    }

    @Override
    public void onReplayAnimationEnd() {
    }

    @Override
    public void onPauseButtonClicked() {
        resumeOnStart = false;
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return url;
    }

    @Override
    public int getListCount() {
        return 1;
    }

    @Override
    public void fireAnalyticEvent(int percentageOfDuration) {
        switch (percentageOfDuration) {
            case 25:
                sendAnalyticEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT);
                break;
            case 50:
                sendAnalyticEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_FIFTY_PERCENT);
                break;
            case 75:
                sendAnalyticEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT);
                break;
            case 100:
                sendAnalyticEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_HUNDRED_PERCENT);
                break;
            default:
                break;
        }
    }

    /**
     * A video engagement event, labelled with labelText, or "V_" and the content id without it.
     */
    private void sendAnalyticEvent(String action) {
        String label = !StringUtils.isBlank(labelText) && !"null".equals(labelText) ? labelText : "V_" + contentId;
        try {
            AppDelegate.getInstance().getGoogleAnalyticsProvider()
                    .sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, action, label);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }
}
