package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.AnalyticsProvider;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;

/**
 * The push token sent with sign-in and registration.
 */
public class FCMUtils {

    private FCMUtils() {
    }

    /**
     * A push token is issued by Firebase Messaging, which this build does not carry, so the device
     * has none: the answer is "" and the empty token is reported (GCM_EMPTY_TOKEN), as the app
     * does whenever the push service gives no token.
     */
    public static String getNotificationToken(Context context) {
        AnalyticsProvider provider = AppDelegate.getInstance().getAnalyticsProvider();
        if (provider != null) {
            provider.recordEvent(Constants.EVENT_GCM_EMPTY_TOKEN);
        }
        return "";
    }
}
