package com.obvomex.ObvoMex.utils;

import android.view.ScaleGestureDetector;

/**
 * Turns a pinch into one zoom step: spreading the fingers zooms in, pinching them zooms out.
 */
public class ObvomexScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public interface ScaleListener {
        void zoomIn();

        void zoomOut();
    }

    private final ScaleListener listener;
    private float scale = 1f;

    public ObvomexScaleGestureListener(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    /**
     * The gesture counts once it ends, and only past 5% either way.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (listener == null) {
            return;
        }
        if (scale > 1.05f) {
            listener.zoomIn();
        } else if (scale < 0.95f) {
            listener.zoomOut();
        }
    }
}
