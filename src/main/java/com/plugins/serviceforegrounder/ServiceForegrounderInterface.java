package com.plugins.serviceforegrounder;

import android.app.Activity;

/**
 * The object the Cordova page reaches as "serviceForegrounder"; it keeps the activity that hosts the page.
 */
public class ServiceForegrounderInterface {

    private final Activity activity;

    public ServiceForegrounderInterface(Activity activity) {
        this.activity = activity;
    }
}
