package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

/**
 * The app's log: every line goes to logcat and, once AppDelegate has been given one, to the release
 * logger as well (Crashlytics in the shipped app).
 */
public class AndroidLogger {

    private static final String TAG = "ObvoMex";
    private static final String TAG_AAP = "ObvoMex-AAP";

    private static Logger releaseLogger;

    private AndroidLogger() {
    }

    /**
     * Set by AppDelegate.setReleaseLogger; null sends lines to logcat only.
     */
    public static void setReleaseLogger(Logger logger) {
        releaseLogger = logger;
    }

    public static Logger getReleaseLogger() {
        return releaseLogger;
    }

    public static void logMessage(String message) {
        log(Log.DEBUG, TAG, message, null);
    }

    public static void logErrorMessage(String message) {
        log(Log.ERROR, TAG, message, null);
    }

    /**
     * Callers pass the exception's message, which may be null.
     */
    public static void logException(String message) {
        log(Log.ERROR, TAG, message, null);
    }

    /**
     * Lines of the audio player (AAP), under their own tag.
     */
    public static void logAAPMessage(String message) {
        log(Log.DEBUG, TAG_AAP, message, null);
    }

    static void log(int priority, String tag, String message, Throwable t) {
        String text = message == null ? "null" : message;
        if (t != null) {
            Log.println(priority, tag, text + '\n' + Log.getStackTraceString(t));
        } else {
            Log.println(priority, tag, text);
        }
        Logger logger = releaseLogger;
        if (logger != null) {
            try {
                logger.log(priority, tag, text, t);
            } catch (RuntimeException e) {
                Log.w(TAG, "release logger failed: " + e.getMessage());
            }
        }
    }
}
