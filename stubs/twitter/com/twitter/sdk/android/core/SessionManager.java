/* Stand-in for Twitter Kit's SessionManager; written for this project from its callers. */
package com.twitter.sdk.android.core;

/** Keeps the signed-in sessions. */
public interface SessionManager<T> {

    /** The session in use, or null when nobody is signed in. */
    T getActiveSession();
}
