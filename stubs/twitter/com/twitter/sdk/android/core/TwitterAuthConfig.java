/* Stand-in for Twitter Kit's TwitterAuthConfig; written for this project from its callers. */
package com.twitter.sdk.android.core;

/** The app's Twitter consumer key and secret. */
public final class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
    }
}
