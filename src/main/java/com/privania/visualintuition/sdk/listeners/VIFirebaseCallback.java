package com.privania.visualintuition.sdk.listeners;

/**
 * Set on VIApplication by the host app to receive the SDK's analytics events, e.g. "cta_clicked"
 * with the URL of the tapped call action.
 */
public interface VIFirebaseCallback {

    void onFirebaseLogged(String event, String value);
}
