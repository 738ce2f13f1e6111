/* Stand-in for Twitter Kit's Result; written for this project from its callers. */
package com.twitter.sdk.android.core;

/** What a successful Twitter operation returned. */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
