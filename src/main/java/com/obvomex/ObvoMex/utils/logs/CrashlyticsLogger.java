/*
 * Forwards each log call to Crashlytics as two breadcrumb entries, one plain and one tagged at
 * WARN, and records any throwable as a non-fatal exception.
 */
package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logger for logging to Crashlytics console
 */
public class CrashlyticsLogger implements Logger {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        Crashlytics.log(message);
        Crashlytics.log(Log.WARN, tag, message);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
