package com.kiwitech.framework.input;

import android.graphics.Bitmap;

/** A pipeline stage that takes images from a GLTextureOutputRenderer: a filter or the screen. */
public interface GLTextureInputRenderer {

    /** A new image from source; it must not be changed. */
    void newTextureReady(Bitmap texture, GLTextureOutputRenderer source);
}
