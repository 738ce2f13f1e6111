/* Stand-in for CleverTap's ActivityLifecycleCallback; written for this project from its callers. Analytics: there
 * is nothing to track activities for. */
package com.clevertap.android.sdk;

import android.app.Application;

/** Lets CleverTap follow the app's activities. */
public final class ActivityLifecycleCallback {

    private ActivityLifecycleCallback() {
    }

    /** Would register CleverTap's activity callbacks; no-op. */
    public static synchronized void register(Application application) {
    }
}
