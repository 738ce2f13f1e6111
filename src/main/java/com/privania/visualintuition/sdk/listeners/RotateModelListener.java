package com.privania.visualintuition.sdk.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.models.ModelTargetRenderer;

/**
 * One-finger drag on the camera screen turns the shown 3D model: a horizontal drag about its Y
 * axis, a vertical drag about its X axis. Two-finger touches are left to the scale listener.
 */
public class RotateModelListener implements View.OnTouchListener {

    private final VICameraActivity activity;
    private final ModelTargetRenderer modelRenderer;
    private float lastX;
    private float lastY;

    public RotateModelListener(VICameraActivity activity, ModelTargetRenderer modelRenderer) {
        this.activity = activity;
        this.modelRenderer = modelRenderer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Nothing to turn while no model is shown, or while a photo of it is previewed.
                if (event.getPointerCount() > 1 || !modelRenderer.isModelVisible()
                        || modelRenderer.isPreviewMode()) {
                    lastX = event.getX();
                    lastY = event.getY();
                    return false;
                }
                modelRenderer.changeRotation(event.getX() - lastX, 1);
                modelRenderer.changeRotation(event.getY() - lastY, 0);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down, which becomes the first pointer.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return false;
            default:
                return false;
        }
    }
}
