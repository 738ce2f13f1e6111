/* Stand-in for Amplitude's AmplitudeClient (com.amplitude:android-sdk); written for this project from its callers.
 * Analytics: events and user data are dropped, nothing is sent. */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

/** Logs events and user properties to Amplitude. */
public class AmplitudeClient {

    AmplitudeClient() {
    }

    public AmplitudeClient initialize(Context context, String apiKey) {
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public void setUserId(String userId) {
    }

    public void setUserProperties(JSONObject userProperties) {
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
    }
}
