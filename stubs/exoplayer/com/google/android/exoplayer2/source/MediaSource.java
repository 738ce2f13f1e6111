/* Stand-in for ExoPlayer 2.5's MediaSource; written for this project from its callers. */
package com.google.android.exoplayer2.source;

/** Media that a player can be prepared with. */
public interface MediaSource {
}
