/* Stand-in for ExoPlayer 2.5's Timeline; written for this project from its callers, which only name the type in
 * Player.EventListener.onTimelineChanged. This player reads no media structure, so it reports no timelines. */
package com.google.android.exoplayer2;

/** The structure of the media being played (windows and periods); not modelled by this stand-in. */
public abstract class Timeline {
}
