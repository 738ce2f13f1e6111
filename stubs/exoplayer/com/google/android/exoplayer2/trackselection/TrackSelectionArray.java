/* Stand-in for ExoPlayer 2.5's TrackSelectionArray; written for this project from its callers, which only name the
 * type in Player.EventListener.onTracksChanged. This player selects no tracks, so it reports none. */
package com.google.android.exoplayer2.trackselection;

/** The tracks selected for each renderer; not modelled by this stand-in. */
public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
