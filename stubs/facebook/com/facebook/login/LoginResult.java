/* Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login); written for this project from
 * its callers. Facebook login never succeeds here, so no result is ever made. */
package com.facebook.login;

import com.facebook.AccessToken;

/** The outcome of a successful login. */
public final class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
