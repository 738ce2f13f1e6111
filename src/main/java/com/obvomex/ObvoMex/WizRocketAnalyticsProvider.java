/*
 * Forwards analytics calls to a single CleverTapAPI instance obtained in initialize. Every method
 * first checks that AppDelegate holds a non-blank CleverTap id and token, the values
 * ObvoMexAppDelegate reads from manifest metadata, and does nothing when either is blank.
 * initialize must run before the instance-based methods, because wr stays null until then.
 * enableDebug and createNotification use static CleverTap calls and need no instance.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Analytics provider backed by CleverTap.
 */

public class WizRocketAnalyticsProvider implements AnalyticsProvider {

    /**
     * Null until initialize finds both credentials. Apart from recordEvent(String), the instance
     * methods dereference it directly, so they require initialize to have run whenever the
     * credentials are present.
     */
    private CleverTapAPI wr;

    @Override
    public void initialize() {
        // Any exception from CleverTap setup is rethrown unchecked and propagates to whoever
        // called initialize.
        try {
            if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
                wr = CleverTapAPI.getDefaultInstance(AppDelegate.getInstance().getContext());
            }
            // Network info reporting is switched on only when an instance was obtained.
            if (wr != null)
                wr.enableDeviceNetworkInfoReporting(true);
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    @Override
    public void recordEvent(String event) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            if (wr != null)
                wr.pushEvent(event);
        }
    }

    @Override
    public void recordEvent(String event, HashMap<String, Object> properties) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            wr.pushEvent(event, properties);
        }
    }

    @Override
    public void recordChargedEvent(HashMap<String, Object> details, ArrayList items) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            try {
                // A failure while pushing a charged event is wrapped in a RuntimeException rather
                // than swallowed.
                wr.pushChargedEvent(details, items);
            } catch (Exception e) {

                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void updateUserProfile(HashMap<String, Object> profileUpdate) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            wr.pushProfile(profileUpdate);
        }
    }

    @Override
    public void enableDebug() {

        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            // Sets a process-wide debug level; no instance is needed.
            CleverTapAPI.setDebugLevel(1);
        }
    }

    @Override
    public void updatePushRegistrationToken(String registrationToken) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            // Passes the token together with the flag true to CleverTap.
            wr.pushGcmRegistrationId(registrationToken, true);
        }
    }

    @Override
    public void createNotification(Context context, Bundle extras) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            CleverTapAPI.createNotification(context, extras);
        }
    }

    @Override
    public void onUserLogin(HashMap<String, Object> variables) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            wr.onUserLogin(variables);
        }
    }

    @Override
    public void setLocation(Location location) {
        if(!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
            wr.setLocation(location);
        }
    }

}
