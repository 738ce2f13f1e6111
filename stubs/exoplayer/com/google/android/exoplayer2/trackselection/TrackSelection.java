/* Stand-in for ExoPlayer 2.5's TrackSelection; written for this project from its callers. */
package com.google.android.exoplayer2.trackselection;

/** A choice among the tracks of one group; this player decodes nothing, so it selects no tracks. */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {
    }
}
