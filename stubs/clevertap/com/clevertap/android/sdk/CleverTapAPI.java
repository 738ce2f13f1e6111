/* Stand-in for CleverTap's CleverTapAPI (com.clevertap.android:clevertap-android-sdk); written for this project from
 * its callers. Analytics and push: events, profiles and tokens are dropped, nothing is sent, and no CleverTap push
 * ever arrives to be shown. */
package com.clevertap.android.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Records events and user profiles for CleverTap. */
public class CleverTapAPI {

    private static CleverTapAPI defaultInstance;

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    public static void setDebugLevel(int level) {
    }

    /** Would show the notification of a CleverTap push payload; no such push is ever received. */
    public static void createNotification(Context context, Bundle extras) {
    }

    public void enableDeviceNetworkInfoReporting(boolean value) {
    }

    public void pushEvent(String eventName) {
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }

    public void pushChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }

    public void pushGcmRegistrationId(String gcmId, boolean register) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    public void setLocation(Location location) {
    }
}
