/*
 * Watches orientation sensor events. Whenever the display rotation differs from the last one seen
 * and Vuforia reports being initialized, it asks the manager to recompute its projection matrix
 * from the camera calibration. The manager is fetched from the activity when the listener is
 * constructed.
 */
package com.privania.visualintuition.sdk.vuforia;

import android.view.OrientationEventListener;

import com.privania.visualintuition.sdk.activities.VICameraActivity;

class VuforiaOrientationEventListener extends OrientationEventListener {
    private final VICameraActivity activity;
    private final VuforiaManager vuforiaManager;
    /**
     * Starts at -1, which matches no display rotation, so the first qualifying event always
     * recomputes.
     */
    private int lastRotation = -1;

    VuforiaOrientationEventListener(VICameraActivity activity) {
        super(activity);
        this.activity = activity;
        vuforiaManager = activity.getVuforiaManager();
    }

    @Override
    public void onOrientationChanged(int i) {
        handleChangedOrientation();
    }

    private void handleChangedOrientation() {
        int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // The rotation is recorded only after a recompute, so changes seen before Vuforia is
        // initialized are retried on later events.
        if (lastRotation != currentRotation && !vuforiaManager.initializeVuforia()) {
            vuforiaManager.setProjectionMatrix();
            lastRotation = currentRotation;
        }
    }
}
