/* Stand-in for Twitter Kit's Logger (com.twitter.sdk.android:twitter-core); written for this project from its
 * callers. */
package com.twitter.sdk.android.core;

/** Where Twitter Kit writes its log lines. */
public interface Logger {

    void d(String tag, String text);
}
