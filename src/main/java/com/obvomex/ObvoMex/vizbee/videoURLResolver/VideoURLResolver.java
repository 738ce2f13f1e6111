package com.obvomex.ObvoMex.vizbee.videoURLResolver;

import android.os.Handler;
import android.os.Looper;

/**
 * Turns a card's video into a URL that a player (or a cast receiver) can stream. A resolver works
 * on a worker thread and answers on the main thread.
 */
public abstract class VideoURLResolver {

    /**
     * The answer of a resolver, on the main thread.
     */
    public interface VideoURLRequestCallback {
        void onSuccess(String url);

        void onFailure(String errorMessage);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Resolves the URL: {@link #resolve()} runs on a worker thread, its result or error goes to the
     * callback.
     */
    public void execute(final VideoURLRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                String error = null;
                try {
                    url = resolve();
                    if (url == null) {
                        error = "No stream URL found";
                    }
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String foundUrl = url;
                final String foundError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (foundError == null) {
                            callback.onSuccess(foundUrl);
                        } else {
                            callback.onFailure(foundError);
                        }
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }

    /**
     * The stream URL, or null when the video has none; runs on a worker thread.
     */
    protected abstract String resolve() throws Exception;
}
