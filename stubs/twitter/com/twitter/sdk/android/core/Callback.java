/* Stand-in for Twitter Kit's Callback; written for this project from its callers. */
package com.twitter.sdk.android.core;

/** Hears how a Twitter operation ended; called on the main thread. */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
