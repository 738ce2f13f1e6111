/* Stand-in for ExoPlayer 2.5's DefaultBandwidthMeter; written for this project from its callers. */
package com.google.android.exoplayer2.upstream;

/** The default bandwidth meter. */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
