package com.obvomex.ObvoMex.utils.audioplayer;

import android.content.Context;
import android.media.PlaybackParams;

/**
 * A media player of one source at a time, whatever engine plays it. Its owner hears it through
 * the prepared, completion, buffering and error listeners; times are in milliseconds.
 */
public abstract class HybridMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(HybridMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(HybridMediaPlayer player);
    }

    public interface OnErrorListener {
        void onError(Exception error, HybridMediaPlayer player);
    }

    public interface OnBufferingListener {
        /**
         * True while the player waits for data, false once it has enough.
         */
        void onBuffer(boolean buffering);
    }

    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;
    protected OnBufferingListener onBufferingListener;

    /**
     * A new player on the app's engine (ExoPlayer).
     */
    public static HybridMediaPlayer getInstance(Context context) {
        return new ExoMediaPlayer(context);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnBufferingListener(OnBufferingListener listener) {
        this.onBufferingListener = listener;
    }

    /**
     * A URL, a file path or a content Uri.
     */
    public abstract void setDataSource(String url);

    public abstract void prepare();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int miliseconds);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract long getBufferPosition();

    public abstract int getBufferPercent();

    public abstract boolean isPlaying();

    public abstract void setVolume(float left, float right);

    public abstract void setPlaybackParams(PlaybackParams params);
}
