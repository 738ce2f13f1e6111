/*
 * Picks an EGL frame-buffer configuration for a GLSurfaceView. The public chooseConfig asks EGL
 * for every config that renders OpenGL ES 2 with at least 4 bits per colour channel.
 * getMatchingConfig fetches those candidates in two calls, and the private chooseConfig returns
 * the first one whose depth and stencil sizes meet the minimums and whose RGBA sizes equal the
 * requested ones exactly.
 */
package com.privania.visualintuition.sdk;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    // Not defined in EGL10
    private static final int EGL_RENDERABLE_TYPE = 0x3040;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private int redSize;
    private int greenSize;
    private int blueSize;
    private int alphaSize;
    private int depthSize;
    private int stencilSize;
    /**
     * Reused out-parameter for eglGetConfigAttrib. findConfigAttrib reads it right after each
     * query, so it only ever holds the latest attribute.
     */
    private int[] value = new int[1];

 
    /**
     * Colour sizes are matched exactly, while depth and stencil sizes are lower bounds.
     */
    ConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    	this.redSize = redSize;
    	this.greenSize = greenSize;
    	this.blueSize = blueSize;
    	this.alphaSize = alphaSize;
    	this.depthSize = depthSize;
    	this.stencilSize = stencilSize;
    }

    private EGLConfig getMatchingConfig(EGL10 egl, EGLDisplay display, int [] configAttribs)
    {
        // Get the number of matching configurations for this set of attributes
        int[] num_config = new int[1];
        // The first pass gives no array and only fills num_config with the number of matches, so
        // the second call can use an array of exactly that size.
        egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
        int numConfigs = num_config[0];

        // With no candidates at all the chooser throws rather than returning null.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No matching EGL configs");
        }

        // Allocate then read the array of minimally acceptable EGLConfigs
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config);

        return chooseConfig(egl, display, configs);
    }
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    	// This EGL config specification is used to specify our minimum requirements.
        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        return getMatchingConfig(egl, display, configSpec);
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs) {
        // Configs are tried in the order EGL returned them, and the first to pass wins. For
        // example, with (5,6,5,0,16,0) a config with depth 24, stencil 8 and RGBA 5/6/5/0 is
        // accepted, while an 8/8/8/8 config is skipped even though it is larger.
        for(EGLConfig config : configs) {
            int d = findConfigAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = findConfigAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize)
                        && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        // When candidates exist but none matches the colour sizes exactly, the result is null
        // instead of an exception.
        return null;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute, int defaultValue) {

        // A failed query falls back to defaultValue, so a failed depth lookup reads as 0 and
        // passes only when depthSize is 0 or less.
        if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
            return value[0];
        }
        return defaultValue;
    }
}
