/* Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core); written for this project from
 * its callers. Nothing is sent to Facebook. */
package com.facebook;

import android.content.Context;

/** Process-wide set-up of the Facebook SDK. */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Would read the app id and start the SDK; this stand-in has nothing to start. */
    public static void sdkInitialize(Context context) {
    }
}
