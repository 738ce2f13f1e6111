/* Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android:twitter-core); written for this project from its
 * callers. Twitter is not reached from here: there is no session and sign-in always fails. */
package com.twitter.sdk.android.core;

/** Process-wide set-up of Twitter Kit. */
public final class Twitter {

    private Twitter() {
    }

    /** Takes the config; in debug mode the logger is told that no Twitter session is available. */
    public static void initialize(TwitterConfig config) {
        if (config.debug && config.logger != null) {
            config.logger.d("Twitter", "Twitter Kit stand-in: no Twitter session or sign-in is available");
        }
    }
}
