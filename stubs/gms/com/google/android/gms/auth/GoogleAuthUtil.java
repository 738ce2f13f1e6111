/* Stand-in for Google Play services' GoogleAuthUtil (play-services-auth), which google-api-client-android's
 * GoogleAccountCredential calls; written for this project. There is no Google sign-in here: no token is ever
 * issued. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** OAuth2 tokens for Google accounts on the device. */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** Always fails: no Google account authentication is available. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("Google account authentication is not available");
    }

    /** Forgets a token; none is ever issued, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
