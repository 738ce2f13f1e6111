/* Stand-in for Twitter Kit's DefaultLogger; written for this project from its callers. */
package com.twitter.sdk.android.core;

import android.util.Log;

/** Writes to logcat the lines at or above a priority (Log.DEBUG, Log.ERROR, ...). */
public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) Log.d(tag, text);
    }
}
