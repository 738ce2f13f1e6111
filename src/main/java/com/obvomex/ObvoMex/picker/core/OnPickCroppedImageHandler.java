package com.obvomex.ObvoMex.picker.core;

/**
 * Receives what an image picker produces: first the picked (uncropped) file, then the cropped one.
 */
public interface OnPickCroppedImageHandler {

    /**
     * The file picked from the gallery or taken with the camera, before it is cropped.
     */
    void onPickImageFile(String path);

    /**
     * The cropped file, ready to be shown or uploaded.
     */
    void onPickCroppedImageFile(String path);

    /**
     * The pick failed; the message can be shown to the user as it is.
     */
    void onPickError(String message);
}
