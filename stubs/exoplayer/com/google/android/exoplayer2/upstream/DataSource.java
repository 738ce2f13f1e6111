/* Stand-in for ExoPlayer 2.5's DataSource; written for this project from its callers. The player stand-in reads no
 * media data, so data sources here only describe where the data would come from. */
package com.google.android.exoplayer2.upstream;

/** Reads media data. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
    }
}
