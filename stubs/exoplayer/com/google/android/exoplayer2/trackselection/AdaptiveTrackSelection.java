/* Stand-in for ExoPlayer 2.5's AdaptiveTrackSelection; written for this project from its callers. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Chooses among a group's tracks by the measured bandwidth; the stand-in player has no tracks to choose from. */
public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    /** Makes adaptive selections fed by a bandwidth meter. */
    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
