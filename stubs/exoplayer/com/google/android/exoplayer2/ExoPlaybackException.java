/* Stand-in for ExoPlayer 2.5's ExoPlaybackException; written for this project from its callers. */
package com.google.android.exoplayer2;

/** A failure of playback; the cause says what failed (for example the media could not be opened). */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
