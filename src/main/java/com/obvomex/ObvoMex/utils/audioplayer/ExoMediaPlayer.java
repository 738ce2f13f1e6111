/*
 * Adapts an ExoPlayer SimpleExoPlayer to the HybridMediaPlayer interface, so callers drive
 * playback through setDataSource, prepare, play and pause and receive callbacks through the
 * listeners the base class holds. The constructor builds the player with an adaptive track
 * selector and default load control. setDataSource only builds a MediaSource from the URL; prepare
 * hands that source to the player and registers an event listener that turns ExoPlayer state
 * changes into buffering, completion, prepared and error callbacks. setDataSource must therefore
 * run before prepare, which passes whatever mediaSource holds. Most other methods forward straight
 * to the player, narrowing long milliseconds to int.
 */
package com.obvomex.ObvoMex.utils.audioplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoMediaPlayer extends HybridMediaPlayer{

    /**
     * Built by setDataSource and consumed by prepare; it stays null until setDataSource has run.
     */
    private MediaSource mediaSource;
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Last playback state seen by the listener, so callbacks fire only on transitions; it starts
     * at the int default 0, which matches no ExoPlayer state, so the first reported state always
     * counts as a change.
     */
    private int currentState;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        // The bandwidth meter feeds the adaptive selection factory, which chooses among track
        // variants by measured bandwidth.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(videoTrackSelectionFactory),
                new DefaultLoadControl());
    }

    @Override
    public void setDataSource(String url) {
        String userAgent = Util.getUserAgent(context, "yourApplicationName");
        // HTTP factory with the library's default connect and read timeouts; the final true allows
        // redirects that switch protocol, such as http to https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory (userAgent,
                null , DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true );

        // Delegates http and https URIs to the HTTP factory and opens other schemes, such as file
        // or content, itself.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);

        ExtractorsFactory extractorsFactory =  new SeekableExtractorsFactory();

        // The event handler and listener are null, so the source reports no load events itself;
        // playback errors still reach onPlayerError.
        mediaSource = new ExtractorMediaSource(Uri.parse(url),
                dataSourceFactory, extractorsFactory, null, null);
    }

    @Override
    public void prepare() {
        player.prepare(mediaSource);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Loading can be true while audio plays, so it is only reported while the player is
                // in STATE_BUFFERING.
                if (onBufferingListener != null && player.getPlaybackState() == Player.STATE_BUFFERING)
                    onBufferingListener.onBuffer(isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // onPlayerStateChanged also fires when only playWhenReady changes; for example,
                // pausing while READY delivers (false, READY) again, and without this check
                // onPrepared would fire a second time.
                if (currentState != playbackState) { //only react when the state changed
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            if (onBufferingListener != null)
                                onBufferingListener.onBuffer(true);
                            break;

                        case Player.STATE_ENDED:
                            if (onCompletionListener != null)
                                onCompletionListener.onCompletion(ExoMediaPlayer.this);
                            break;

                        // READY counts as both the end of buffering and "prepared", so a
                        // READY→BUFFERING→READY sequence after a seek or stall calls onPrepared
                        // again.
                        case Player.STATE_READY: //'on_prepare'
                            if (onBufferingListener != null)
                                onBufferingListener.onBuffer(false);
                            if (onPreparedListener != null)
                                onPreparedListener.onPrepared(ExoMediaPlayer.this);
                            break;
                    }
                }
                // Updated after every event, whether or not a callback fired.
                currentState = playbackState; //update current playback state
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if(onErrorListener != null)
                    onErrorListener.onError(error, ExoMediaPlayer.this);
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public long getBufferPosition() {
        // Position in milliseconds up to which media has been loaded.
        return player.getBufferedPosition();
    }

    @Override
    public int getBufferPercent() {
        // Buffered position as a 0–100 percentage of the duration.
        return player.getBufferedPercentage();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void setVolume(float left, float right) {
        // SimpleExoPlayer takes one gain for all channels, so only the left value is applied.
        player.setVolume(left);
    }

    @Override
    public void play() {
        // Sets the intent to play; audio starts once the state reaches READY, so calling this
        // before prepare only stores the flag.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int miliseconds) {
        player.seekTo(miliseconds);
    }

    @Override
    public int getDuration() {
        // While the duration is unknown the player returns C.TIME_UNSET, which is reported as -1.
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET)
            return -1;
        // The int cast holds durations up to Integer.MAX_VALUE ms, about 24.8 days.
        return (int)duration;
    }

    @Override
    public int getCurrentPosition() {
        return (int )(player.getCurrentPosition());
    }

    @Override
    public void setPlaybackParams(PlaybackParams params) {
        player.setPlaybackParams(params);
    }

    @Override
    public boolean isPlaying() {
        // Reports the play intent, so this is also true while buffering.
        return player.getPlayWhenReady();
    }
}
