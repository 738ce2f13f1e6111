/* Stand-in for ExoPlayer 2.5's DefaultLoadControl; written for this project from its callers. */
package com.google.android.exoplayer2;

/** The default buffering policy. */
public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
