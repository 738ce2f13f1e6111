package com.obvomex.ObvoMex.utils;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Lets pages in the app's web views use the device location (store finders, "near me" pages). The
 * app's own location permission still applies.
 */
public class GeoWebChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
