package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;

/**
 * Plays the audio of one feed card at a time (a URL or a downloaded file), for the card lists
 * (BaseFragment.playFeedAudio). The listener hears the player's state and, every second while it
 * plays, the position. Made and used on the main thread.
 */
public class FeedAudioPlayer {

    public interface FeedAudioPlayerListener {
        /**
         * Ready and playing; duration in milliseconds.
         */
        void onPreparedAudio(int duration);

        void onCompletedAudio();

        void onPaused();

        void onPlaying();

        /**
         * The position while playing, in milliseconds.
         */
        void onTimeChanged(long time);

        void onError(String message);

        /**
         * The audio could not be loaded (no network, or the server failed).
         */
        void onConnectionError();

        /**
         * True while the player waits for data.
         */
        void onBufferingStatusChanged(boolean status);
    }

    private static final long TIME_UPDATE_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private FeedAudioPlayerListener listener;
    private String url;
    private boolean prepared;

    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onTimeChanged(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, TIME_UPDATE_MS);
            }
        }
    };

    public FeedAudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setFeedAudioPlayerListener(FeedAudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * What is playing or paused: the URL or file path given to play; null when nothing is.
     */
    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Plays source (a URL or a file path) from its start, instead of what played before.
     */
    public void play(String source) {
        stopPlayer();
        url = source;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                if (listener != null) {
                    listener.onBufferingStatusChanged(false);
                    listener.onPreparedAudio(mp.getDuration());
                    listener.onPlaying();
                }
                handler.post(timeUpdater);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(timeUpdater);
                if (listener != null) {
                    listener.onCompletedAudio();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStatusChanged(true);
                } else if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingStatusChanged(false);
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT,
                        "media error " + what + "/" + extra);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            if (listener != null) {
                listener.onBufferingStatusChanged(true);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            fail(e instanceof IOException, e.getMessage());
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(timeUpdater);
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    /**
     * Goes on after pause (or from the start after the end).
     */
    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (listener != null) {
                listener.onPlaying();
            }
            handler.post(timeUpdater);
        }
    }

    /**
     * Stops and lets go of the player; it can play again later.
     */
    public void release() {
        stopPlayer();
        url = null;
    }

    private void fail(boolean connection, String message) {
        stopPlayer();
        url = null;
        if (listener != null) {
            listener.onBufferingStatusChanged(false);
            if (connection) {
                listener.onConnectionError();
            }
            listener.onError(message);
        }
    }

    private void stopPlayer() {
        handler.removeCallbacks(timeUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                AndroidLogger.logException(e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
