/* Stand-in for the Vuforia Engine's com.vuforia.Vuforia (native AR engine, not on Maven Central); written for this
 * project from its callers. There is no engine here: init() reports the device as not supported, so the AR screen
 * shows that message, and isInitialized() stays false. */
package com.vuforia;

import android.app.Activity;

public final class Vuforia {

    /** Init flag asking for OpenGL ES 2.0 rendering. */
    public static final int GL_20 = 1;

    /** init() result: the engine cannot run on this device. */
    public static final int INIT_DEVICE_NOT_SUPPORTED = -2;

    /** Called by the engine once per camera frame. */
    public interface UpdateCallbackInterface {
        void Vuforia_onUpdate(State state);
    }

    private static boolean initialized;
    private static UpdateCallbackInterface callback;

    private Vuforia() {
    }

    /** The activity, flags and licence key would go to the native engine, which is absent. */
    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
    }

    /** Negative results are errors. Without the native engine this always answers "device not supported". */
    public static int init() {
        initialized = false;
        return INIT_DEVICE_NOT_SUPPORTED;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void deinit() {
        initialized = false;
        callback = null;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    /** Whether the GL surface needs an alpha channel; only see-through eyewear does, and this engine drives none. */
    public static boolean requiresAlpha() {
        return false;
    }

    /** Stores the frame callback; no frames come, since the engine never initializes. */
    public static void registerCallback(UpdateCallbackInterface updateCallback) {
        callback = updateCallback;
    }

    /** Hints are only accepted by an initialized engine. */
    public static boolean setHint(long hint, int value) {
        return initialized;
    }
}
