/* Stand-in for the Places SDK's Places entry point (com.google.android.libraries.places:places); written for this
 * project from its callers. The Places web service is not used: autocomplete is answered by Android's Geocoder
 * (see GeocoderPlacesClient), so the API key is only checked for presence. */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/** Initialises Places once per process and makes clients. */
public final class Places {

    private static Context applicationContext;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) throw new NullPointerException("context");
        if (apiKey == null) throw new NullPointerException("API key must not be null");
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (applicationContext == null) throw new IllegalStateException("Places must be initialized first.");
        return new GeocoderPlacesClient(applicationContext);
    }
}
