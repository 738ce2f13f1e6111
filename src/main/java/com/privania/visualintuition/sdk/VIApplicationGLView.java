package com.privania.visualintuition.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES 2 view the AR frames are drawn in, laid over the camera screen.
 */
public class VIApplicationGLView extends GLSurfaceView {

    public VIApplicationGLView(Context context) {
        super(context);
    }

    /**
     * Must run before setRenderer. A translucent view needs an 8-bit alpha channel (RGBA8888);
     * otherwise RGB565 without alpha is used.
     */
    public void init(boolean translucent, int depth, int stencil) {
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextClientVersion(2);
        setEGLConfigChooser(translucent
                ? new ConfigChooser(8, 8, 8, 8, depth, stencil)
                : new ConfigChooser(5, 6, 5, 0, depth, stencil));
    }
}
