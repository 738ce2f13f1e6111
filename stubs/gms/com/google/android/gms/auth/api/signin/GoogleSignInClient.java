/* Stand-in for Google Play services' GoogleSignInClient (play-services-auth); written for this project from its
 * callers. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Starts Google sign-in. */
public final class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The intent to start for a result; its result goes to GoogleSignIn.getSignedInAccountFromIntent. Here it opens
     * SignInHubActivity, which ends at once as cancelled.
     */
    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }
}
