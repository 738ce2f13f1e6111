package com.privania.visualintuition.sdk.listeners;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.activities.VICameraActivityView;

/**
 * Turns accelerometer readings into the screen layout: the camera screen keeps a fixed
 * orientation and switches its video between normal and fullscreen (rotated) views as the device
 * is turned. Phones and tablets hold different natural orientations, so each has its own mapping.
 */
public class ViSensorEventListener implements SensorEventListener {

    private final VICameraActivity activity;
    private final boolean isTablet;
    private int readings = 0;

    public ViSensorEventListener(VICameraActivity activity) {
        this.activity = activity;
        int screenSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        this.isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        // Only every ORIENTATION_MODULE-th reading is used, so a device held still does not
        // re-evaluate the layout at the sensor rate.
        if (readings++ % VICameraActivity.ORIENTATION_MODULE != 0) {
            return;
        }
        VICameraActivityView view = activity.getViCameraActivityView();
        if (view == null) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        if (isTablet) {
            view.handleTabOrientation(x, y);
        } else {
            view.handlePhoneOrientationChange(x, y);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
