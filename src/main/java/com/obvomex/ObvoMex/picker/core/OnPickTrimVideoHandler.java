package com.obvomex.ObvoMex.picker.core;

/**
 * Receives the video an image picker hands on, and tells the picker which video the screen holds.
 */
public interface OnPickTrimVideoHandler {

    /**
     * The video currently attached to the screen, or null.
     */
    String getVideoPath();

    /**
     * A picked video that passed the screen's checks.
     */
    void onPickTrimVideoFile(String filePath);

    void onPickImageFile(String path);

    /**
     * The pick failed; the message can be shown to the user as it is.
     */
    void onPickError(String message);
}
