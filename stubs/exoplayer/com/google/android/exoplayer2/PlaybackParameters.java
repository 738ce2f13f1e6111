/* Stand-in for ExoPlayer 2.5's PlaybackParameters; written for this project from its callers. */
package com.google.android.exoplayer2;

/** Playback speed and pitch; the speed sets how fast the player's position advances. */
public final class PlaybackParameters {

    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        if (speed <= 0 || pitch <= 0) {
            throw new IllegalArgumentException("speed and pitch must be greater than zero");
        }
        this.speed = speed;
        this.pitch = pitch;
    }
}
