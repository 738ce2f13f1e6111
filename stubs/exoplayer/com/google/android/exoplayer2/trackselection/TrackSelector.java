/* Stand-in for ExoPlayer 2.5's TrackSelector; written for this project from its callers. */
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks a player renders. */
public abstract class TrackSelector {
}
