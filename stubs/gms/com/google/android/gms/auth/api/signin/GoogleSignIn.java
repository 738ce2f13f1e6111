/* Stand-in for Google Play services' GoogleSignIn (play-services-auth); written for this project from its callers.
 * Google sign-in is not available here: every sign-in ends unsuccessfully. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Entry point of Google sign-in. */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account the sign-in activity returned: a task that has already failed, since none is ever signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        source.setException(new GoogleAuthException("Google sign-in is not available"));
        return source.getTask();
    }
}
