/* Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth), which
 * google-api-client-android refers to; written for this project. */
package com.google.android.gms.auth;

import android.content.Intent;

/** An authentication failure the user can resolve through the activity the intent starts. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** A copy of the intent that starts the resolving activity, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
