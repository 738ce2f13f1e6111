/* Stand-in for Google Play services' SignInHubActivity (play-services-auth), the activity that
 * GoogleSignInClient.getSignInIntent opens; written for this project. Google sign-in is not available here, so it
 * ends at once with RESULT_CANCELED. It must be declared in the manifest. */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/** Ends the sign-in as cancelled. */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
