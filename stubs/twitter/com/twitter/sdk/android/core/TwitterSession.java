/* Stand-in for Twitter Kit's TwitterSession; written for this project from its callers. Sign-in never succeeds here,
 * so no session is ever made. */
package com.twitter.sdk.android.core;

/** A signed-in Twitter user. */
public final class TwitterSession {

    private TwitterSession() {
    }
}
