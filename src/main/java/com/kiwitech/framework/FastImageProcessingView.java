package com.kiwitech.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows what a FastImageProcessingPipeline renders. Frames are drawn on request, like a GLSurfaceView in
 * "render when dirty" mode; the pipeline works on the CPU, so the view is an ImageView showing the latest frame.
 */
public class FastImageProcessingView extends ImageView {

    private FastImageProcessingPipeline pipeline;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            pipeline.onDrawFrame();
        }
    };

    public FastImageProcessingView(Context context) {
        super(context);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
        pipeline.setView(this);
    }

    /** Asks for a frame; requests made before it is drawn are served by that one frame. */
    public void requestRender() {
        removeCallbacks(drawFrame);
        post(drawFrame);
    }
}
