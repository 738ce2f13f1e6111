/* Stand-in for Google Play services' ConnectionResult (play-services-basement); written for this project from its
 * callers. */
package com.google.android.gms.common;

/** Why a connection to Google Play services failed. */
public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
