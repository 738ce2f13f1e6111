/* Stand-in for ExoPlayer 2.5's TransferListener; written for this project from its callers (which pass null). */
package com.google.android.exoplayer2.upstream;

/** Hears data transfers of a data source; the stand-in moves no data. */
public interface TransferListener {
}
