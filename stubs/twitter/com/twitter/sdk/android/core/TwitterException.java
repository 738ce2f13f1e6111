/* Stand-in for Twitter Kit's TwitterException; written for this project from its callers. */
package com.twitter.sdk.android.core;

/** A failure reported by Twitter Kit. */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
