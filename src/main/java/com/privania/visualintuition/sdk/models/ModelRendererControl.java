package com.privania.visualintuition.sdk.models;

import com.vuforia.State;

/**
 * Implemented by whatever draws over the camera image; ModelRenderer calls it once per frame with
 * the frame's tracking state and the camera projection matrix.
 */
public interface ModelRendererControl {

    void renderFrame(State state, float[] projectionMatrix);
}
