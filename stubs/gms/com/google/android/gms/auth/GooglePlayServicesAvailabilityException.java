/* Stand-in for Google Play services' GooglePlayServicesAvailabilityException (play-services-auth), which
 * google-api-client-android refers to; written for this project. */
package com.google.android.gms.auth;

import android.content.Intent;

/** Authentication failed because Google Play services is missing, old or disabled. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
