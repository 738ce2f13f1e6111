/* Stand-in for ExoPlayer 2.5's TrackGroupArray; written for this project from its callers, which only name the
 * type in Player.EventListener.onTracksChanged. This player reads no tracks, so it reports none. */
package com.google.android.exoplayer2.source;

/** The track groups of the media being played; not modelled by this stand-in. */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
