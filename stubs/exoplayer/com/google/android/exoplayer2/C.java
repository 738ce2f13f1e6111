/* Stand-in for ExoPlayer 2.5's C (com.google.android.exoplayer2:library-core); written for this project from its
 * callers. */
package com.google.android.exoplayer2;

/** Constants shared by the player classes. */
public final class C {

    /** A time or duration that is not known, e.g. the duration of a stream before it is known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
