/* Stand-in for Google Play services' GoogleApiClient (play-services-base); written for this project from its
 * callers, which implement its connection-failure listener. */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/** A connection to Google Play services. */
public abstract class GoogleApiClient {

    /** Hears that a connection could not be made. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
