package com.privania.visualintuition.sdk.listeners;

import android.view.ScaleGestureDetector;

import com.privania.visualintuition.sdk.models.ModelTargetRenderer;

/**
 * Pinch on the camera screen: grows or shrinks the 3D model that is shown.
 */
public class OnScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ModelTargetRenderer modelRenderer;

    public OnScaleListener(ModelTargetRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A factor below 1 (fingers closing) shrinks the model, above 1 grows it.
        modelRenderer.changeScale(detector.getScaleFactor());
        return true;
    }
}
