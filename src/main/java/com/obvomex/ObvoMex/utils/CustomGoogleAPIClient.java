package com.obvomex.ObvoMex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.AppDelegate;

/**
 * Gets the device location going for screens that list things near the user: asks for the
 * location permission when it is missing, otherwise starts the app's location updates.
 */
public class CustomGoogleAPIClient {

    private static final int REQUEST_CODE_LOCATION = 7001;

    private static CustomGoogleAPIClient instance;

    private CustomGoogleAPIClient() {
    }

    public static synchronized CustomGoogleAPIClient getInstance() {
        if (instance == null) {
            instance = new CustomGoogleAPIClient();
        }
        return instance;
    }

    /**
     * Asks for the location permission when it is missing; otherwise starts the app's location
     * updates, whose latest fix AppDelegate.getCurrentLocation() returns.
     */
    public void getCurrentLocation(Activity activity) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            return;
        }
        AppDelegate.getInstance().getCurrentLocation();
    }
}
