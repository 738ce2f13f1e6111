package com.obvomex.ObvoMex.utils.logs;

/**
 * A destination for log lines, such as the Crashlytics console. Priority takes the android.util.Log
 * levels; t may be null.
 */
public interface Logger {

    void log(int priority, String tag, String message, Throwable t);
}
