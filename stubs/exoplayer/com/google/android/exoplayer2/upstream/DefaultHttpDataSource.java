/* Stand-in for ExoPlayer 2.5's DefaultHttpDataSource; written for this project from its callers, which use its
 * timeouts. */
package com.google.android.exoplayer2.upstream;

/** Reads media over HTTP(S). */
public final class DefaultHttpDataSource implements DataSource {

    /** Default connect timeout in ms. */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    /** Default read timeout in ms. */
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private DefaultHttpDataSource() {
    }
}
