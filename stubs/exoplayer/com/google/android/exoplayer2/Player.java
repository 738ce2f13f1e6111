/* Stand-in for ExoPlayer 2.5's Player interface; written for this project from its callers. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** The player's states and the listener its users implement. */
public interface Player {

    /** Nothing prepared, or stopped, or failed. */
    int STATE_IDLE = 1;
    /** Prepared, but not able to play from the current position yet. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position; plays while playWhenReady is set. */
    int STATE_READY = 3;
    /** The position reached the end of the media. */
    int STATE_ENDED = 4;

    /** Receives the player's events, always on the main looper. */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
