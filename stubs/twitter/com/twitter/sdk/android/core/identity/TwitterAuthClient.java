/* Stand-in for Twitter Kit's TwitterAuthClient; written for this project from its callers. Twitter sign-in is not
 * available here: authorize always ends, on the main thread, in the callback's failure. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Signs the user in to Twitter. */
public class TwitterAuthClient {

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) throw new IllegalArgumentException("Activity must not be null.");
        if (callback == null) throw new IllegalArgumentException("Callback must not be null.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Twitter sign-in is not available"));
            }
        });
    }
}
