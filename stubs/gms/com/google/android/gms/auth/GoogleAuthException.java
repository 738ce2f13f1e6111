/* Stand-in for Google Play services' GoogleAuthException (play-services-auth), which google-api-client-android
 * refers to; written for this project. */
package com.google.android.gms.auth;

/** Google account authentication failed. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
