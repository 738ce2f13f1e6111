package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

/**
 * Short forms of AndroidLogger for the screens that log with a tag of their own.
 */
public class L {

    private static final String TAG = "ObvoMex";

    private L() {
    }

    public static void i(String tag, String message) {
        AndroidLogger.log(Log.INFO, tag, message, null);
    }

    public static void e(Exception e) {
        AndroidLogger.log(Log.ERROR, TAG, e == null ? null : e.getMessage(), e);
    }

    public static void e(String tag, Throwable t) {
        AndroidLogger.log(Log.ERROR, tag, t == null ? null : t.getMessage(), t);
    }
}
