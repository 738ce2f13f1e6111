/* Stand-in for Twitter Kit's TwitterConfig; written for this project from its callers. */
package com.twitter.sdk.android.core;

import android.content.Context;

/** How Twitter Kit is set up: logger, app credentials, debug mode. */
public final class TwitterConfig {

    final Logger logger;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        this.logger = builder.logger;
        this.debug = builder.debug;
    }

    /** Builds a config. */
    public static final class Builder {

        private Logger logger;
        private boolean debug;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /** The app's consumer key and secret; no request is ever signed with them here. */
        public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
