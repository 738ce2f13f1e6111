/* Stand-in for ExoPlayer 2.5's DefaultTrackSelector; written for this project from its callers. */
package com.google.android.exoplayer2.trackselection;

/** The default track selector, making adaptive selections with the given factory. */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
