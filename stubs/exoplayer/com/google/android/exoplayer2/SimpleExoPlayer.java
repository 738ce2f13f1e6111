/* Stand-in for ExoPlayer 2.5's SimpleExoPlayer; written for this project from its callers. It decodes nothing: it
 * keeps the player's state machine (IDLE, BUFFERING, READY, ENDED), the playWhenReady flag and a position clock that
 * runs at the playback speed while READY and playing. The duration of a source (a local file, a content Uri, or a
 * remote address) is read with MediaMetadataRetriever; a source whose metadata does not say keeps C.TIME_UNSET and
 * never ends.
 * Listeners are called on the main looper. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** A player of one media source at a time. Use it from the main thread. */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            onEndOfMedia();
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    /** True from prepare until its source is loaded or fails: a seek meanwhile only moves the position. */
    private boolean preparing;
    private boolean released;
    /** Raised by prepare, seekTo, stop and release, so that work started before one of them is dropped. */
    private int generation;
    private long durationMs = C.TIME_UNSET;
    /** True when the whole source is local, so all of it counts as buffered. */
    private boolean fullyBuffered;
    /** The position at positionBaseRealtimeMs; the clock runs on from there while READY and playing. */
    private long positionBaseMs;
    private long positionBaseRealtimeMs;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts loading the source from position 0: the state becomes BUFFERING, then READY once the source is known
     * (its duration read for local media), or IDLE with onPlayerError when it cannot be opened.
     */
    public void prepare(final MediaSource mediaSource) {
        if (released) return;
        final int token = ++generation;
        handler.removeCallbacks(endOfMedia);
        positionBaseMs = 0;
        positionBaseRealtimeMs = SystemClock.elapsedRealtime();
        durationMs = C.TIME_UNSET;
        fullyBuffered = false;
        preparing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation) return;
                setState(STATE_BUFFERING);
                setLoading(true);
                load(token, mediaSource);
            }
        });
    }

    private void load(final int token, MediaSource mediaSource) {
        if (!(mediaSource instanceof ExtractorMediaSource)) {
            onLoadFailed(new IllegalStateException("No media source to play"));
            return;
        }
        final Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = C.TIME_UNSET;
                boolean local = isLocal(uri);
                IOException failure = null;
                try {
                    duration = readDuration(uri);
                } catch (IOException e) {
                    failure = e;
                }
                final long foundDuration = duration;
                final boolean foundLocal = local;
                final IOException foundFailure = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token != generation) return;
                        if (foundFailure != null) {
                            onLoadFailed(foundFailure);
                        } else {
                            onLoaded(foundDuration, foundLocal);
                        }
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private static boolean isLocal(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    /** The duration in ms of the source, or C.TIME_UNSET when its metadata does not say. */
    private long readDuration(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!isLocal(uri)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else if (scheme == null || "file".equals(scheme)) {
                String path = uri.getPath();
                if (path == null || !new File(path).isFile()) throw new FileNotFoundException(String.valueOf(path));
                retriever.setDataSource(path);
            } else {
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd == null) throw new FileNotFoundException(uri.toString());
                fd.close();
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration.trim()) : C.TIME_UNSET;
        } catch (RuntimeException e) {
            // The file is there but its format is not one the platform reads: play it with an unknown duration.
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void onLoaded(long duration, boolean local) {
        preparing = false;
        durationMs = duration;
        fullyBuffered = local;
        if (duration != C.TIME_UNSET && positionBaseMs > duration) positionBaseMs = duration;
        setLoading(false);
        setState(STATE_READY);
        scheduleEndOfMedia();
    }

    private void onLoadFailed(Exception cause) {
        preparing = false;
        setLoading(false);
        setState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        rebasePosition();
        this.playWhenReady = playWhenReady;
        scheduleEndOfMedia();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Moves to a position (clamped to the known duration); a prepared player buffers again, then is READY. A source
     * still being prepared goes on loading and starts from there.
     */
    public void seekTo(long positionMs) {
        if (released) return;
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) position = Math.min(position, durationMs);
        handler.removeCallbacks(endOfMedia);
        positionBaseMs = position;
        positionBaseRealtimeMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (!preparing && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            final int token = ++generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (token != generation) return;
                    setState(STATE_BUFFERING);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (token != generation) return;
                            setState(STATE_READY);
                            scheduleEndOfMedia();
                        }
                    });
                }
            });
        }
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionBaseMs;
        if (clockRunning()) {
            position += (long) ((SystemClock.elapsedRealtime() - positionBaseRealtimeMs) * playbackParameters.speed);
        }
        if (durationMs != C.TIME_UNSET && position > durationMs) position = durationMs;
        return position;
    }

    public long getBufferedPosition() {
        return fullyBuffered && durationMs != C.TIME_UNSET ? durationMs : getCurrentPosition();
    }

    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET) return 0;
        if (durationMs == 0) return 100;
        long percent = getBufferedPosition() * 100 / durationMs;
        return (int) Math.max(0, Math.min(100, percent));
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    /** Takes speed and pitch from the platform's PlaybackParams (null means normal speed). */
    public void setPlaybackParams(PlaybackParams params) {
        final PlaybackParameters parameters;
        if (params != null) {
            params.allowDefaults();
            parameters = new PlaybackParameters(params.getSpeed(), params.getPitch());
        } else {
            parameters = PlaybackParameters.DEFAULT;
        }
        rebasePosition();
        playbackParameters = parameters;
        scheduleEndOfMedia();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                for (EventListener listener : listeners) {
                    listener.onPlaybackParametersChanged(parameters);
                }
            }
        });
    }

    /** Stops loading and playback; the state becomes IDLE and the player can be prepared again. */
    public void stop() {
        if (released) return;
        generation++;
        preparing = false;
        handler.removeCallbacks(endOfMedia);
        rebasePosition();
        setLoading(false);
        setState(STATE_IDLE);
    }

    /** Frees the player; it calls no listener and does nothing afterwards. */
    public void release() {
        if (released) return;
        generation++;
        rebasePosition();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        loading = false;
        playbackState = STATE_IDLE;
    }

    private boolean clockRunning() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private void rebasePosition() {
        positionBaseMs = getCurrentPosition();
        positionBaseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) return;
        rebasePosition();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void setLoading(boolean loading) {
        if (this.loading == loading) return;
        this.loading = loading;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (!clockRunning() || durationMs == C.TIME_UNSET) return;
        long remainingMs = durationMs - getCurrentPosition();
        handler.postDelayed(endOfMedia, Math.max(0, (long) Math.ceil(remainingMs / playbackParameters.speed)));
    }

    private void onEndOfMedia() {
        if (!clockRunning() || durationMs == C.TIME_UNSET) return;
        if (getCurrentPosition() < durationMs) {
            scheduleEndOfMedia();
            return;
        }
        setState(STATE_ENDED);
    }
}
