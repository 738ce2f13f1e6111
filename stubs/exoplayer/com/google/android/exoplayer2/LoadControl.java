/* Stand-in for ExoPlayer 2.5's LoadControl; written for this project from its callers. */
package com.google.android.exoplayer2;

/** Decides how much media the player buffers; this player buffers nothing, so it has no members. */
public interface LoadControl {
}
