/* Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android:tweet-composer); written for this project
 * from its callers. A tweet needs a signed-in session, which never exists here, so the Builder refuses to make an
 * intent without one, and the activity (if ever started) ends at once with RESULT_CANCELED. */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

/** The screen that composes and posts a tweet. */
public class ComposerActivity extends Activity {

    static final String EXTRA_TEXT = "EXTRA_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Builds the intent that opens the composer. */
    public static class Builder {

        private final Context context;
        private TwitterSession session;
        private String text;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null");
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) throw new IllegalArgumentException("TwitterSession must not be null");
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) throw new IllegalStateException("Must set a TwitterSession");
            return new Intent(context, ComposerActivity.class).putExtra(EXTRA_TEXT, text);
        }
    }
}
