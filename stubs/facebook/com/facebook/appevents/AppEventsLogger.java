/* Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core); written for this project
 * from its callers. App events are analytics: nothing is recorded or sent. */
package com.facebook.appevents;

import android.app.Application;

/** Logs app events to Facebook. */
public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** Would start logging app activation; no-op. */
    public static void activateApp(Application application) {
    }
}
