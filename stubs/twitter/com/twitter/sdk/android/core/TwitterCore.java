/* Stand-in for Twitter Kit's TwitterCore; written for this project from its callers. Nobody is ever signed in. */
package com.twitter.sdk.android.core;

/** Twitter Kit's sessions. */
public final class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        @Override
        public TwitterSession getActiveSession() {
            return null;
        }
    };

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
