package com.obvomex.ObvoMex;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's event analytics (user profile, events, purchases, push token). The shipped provider is
 * CleverTap: WizRocketAnalyticsProvider, which AppDelegate creates and hands out.
 */
public interface AnalyticsProvider {

    void initialize();

    void recordEvent(String event);

    void recordEvent(String event, HashMap<String, Object> properties);

    void recordChargedEvent(HashMap<String, Object> details, ArrayList items);

    void updateUserProfile(HashMap<String, Object> profileUpdate);

    void enableDebug();

    void updatePushRegistrationToken(String registrationToken);

    void createNotification(Context context, Bundle extras);

    void onUserLogin(HashMap<String, Object> variables);

    void setLocation(Location location);
}
