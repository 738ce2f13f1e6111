/* Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics); written for this project from its callers.
 * Crash reporting: nothing is collected or sent; log(priority, tag, msg) still writes to logcat as the real one
 * does. */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** The Crashlytics kit: custom log lines and caught exceptions for crash reports. */
public class Crashlytics extends Kit {

    private Crashlytics() {
    }

    /** Would add a line to the next crash report; there are no reports. */
    public static void log(String msg) {
    }

    /** Writes the line to logcat (the crash report part is dropped). */
    public static void log(int priority, String tag, String msg) {
        if (msg != null) Log.println(priority, tag, msg);
    }

    /** Would record a caught exception for the next report; there are no reports. */
    public static void logException(Throwable throwable) {
    }

    /** Builds the kit. */
    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
