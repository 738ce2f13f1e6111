package com.obvomex.ObvoMex.customexoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.audioplayer.SeekableExtractorsFactory;

/**
 * One ExoPlayer shown in a SimpleExoPlayerView. The position and the play-when-ready flag are kept
 * here as well, so they can be set before the player exists (a new screen seeks to a saved
 * position first) and survive {@link #releasePlayer()}: the next {@link #initializePlayer} goes on
 * from them. Preparing the video that is loaded again keeps its position.
 */
public class VideoPlayer {

    private final Context context;
    private final SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private Uri currentUri;
    private long playerPosition;
    private boolean playWhenReady;

    public VideoPlayer(Context context, SimpleExoPlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    /**
     * Makes the player (once), shows it in the view and prepares the video at uri, from the kept
     * position. The listener hears the player's state changes and errors.
     */
    public void initializePlayer(Uri uri, Player.EventListener listener) {
        if (player != null) {
            // Preparing the same video again goes on where it is; another video starts at its
            // beginning.
            playerPosition = uri.equals(currentUri) ? player.getCurrentPosition() : 0;
            playWhenReady = player.getPlayWhenReady();
        } else {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory),
                    new DefaultLoadControl());
            if (playerView != null) {
                playerView.setPlayer(player);
            }
        }
        if (listener != null) {
            player.addListener(listener);
        }
        currentUri = uri;
        player.prepare(buildMediaSource(uri));
        player.seekTo(playerPosition);
        player.setPlayWhenReady(playWhenReady);
    }

    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        // http(s) goes through the HTTP factory, which may follow redirects between http and https;
        // file and content Uris are read by the default sources.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
        ExtractorsFactory extractorsFactory = new SeekableExtractorsFactory();
        return new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Frees the player, keeping its position and play-when-ready flag for the next one.
     */
    public void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            if (playerView != null) {
                playerView.setPlayer(null);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        return player != null ? player.getPlayWhenReady() : playWhenReady;
    }

    /**
     * One of Player's STATE_ constants; STATE_IDLE while there is no player.
     */
    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : Player.STATE_IDLE;
    }

    public void seekTo(long positionMs) {
        playerPosition = Math.max(0, positionMs);
        if (player != null) {
            player.seekTo(playerPosition);
        }
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : playerPosition;
    }

    /**
     * Duration in ms, or 0 while it is not known.
     */
    public long getDuration() {
        if (player == null || player.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * Fills the view with the video, cropping what does not fit.
     */
    public void setScaleWithCropping() {
        if (playerView != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
    }

    /**
     * Shows the whole video in the view, with bars where the shapes differ.
     */
    public void setScaleWithoutCropping() {
        if (playerView != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }
}
