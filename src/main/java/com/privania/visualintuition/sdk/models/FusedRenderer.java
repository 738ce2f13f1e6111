/*
 * Combines a model renderer and a video renderer behind one GLSurfaceView.Renderer, passing
 * surface setup to both while drawing each frame with only the one last selected by drawModel or
 * drawVideo.
 */
package com.privania.visualintuition.sdk.models;

import android.opengl.GLSurfaceView;

import com.privania.visualintuition.sdk.videoplayback.VideoRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FusedRenderer implements GLSurfaceView.Renderer {

    private final ModelTargetRenderer modelRenderer;
    private final VideoRenderer videoRenderer;
    /**
     * Holds whichever of the two renderers receives onDrawFrame.
     */
    private GLSurfaceView.Renderer currentRenderer;

    public FusedRenderer(ModelTargetRenderer modelRenderer, VideoRenderer videoRenderer) {
        this.modelRenderer = modelRenderer;
        this.videoRenderer = videoRenderer;

        // Start by drawing the Model
        currentRenderer = modelRenderer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Both renderers get the surface callbacks, whichever is current, so either can be drawn
        // after a switch.
        modelRenderer.onSurfaceCreated(gl, config);
        videoRenderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        modelRenderer.onSurfaceChanged(gl, width, height);
        videoRenderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        currentRenderer.onDrawFrame(gl);
    }

    public void drawModel() {
        currentRenderer = modelRenderer;
    }

    /**
     * The choice applies from the next onDrawFrame call onward.
     */
    public void drawVideo() {
        currentRenderer = videoRenderer;
    }

}
