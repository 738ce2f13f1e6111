/* Stand-in for ExoPlayer 2.5's BandwidthMeter; written for this project from its callers. */
package com.google.android.exoplayer2.upstream;

/** Estimates the available bandwidth; the stand-in player loads nothing over the network to measure. */
public interface BandwidthMeter {
}
