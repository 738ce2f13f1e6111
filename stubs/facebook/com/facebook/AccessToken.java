/* Stand-in for the Facebook SDK's AccessToken; written for this project from its callers. Facebook login never
 * succeeds here, so no token is ever made. */
package com.facebook;

/** A Facebook user access token. */
public final class AccessToken {

    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
