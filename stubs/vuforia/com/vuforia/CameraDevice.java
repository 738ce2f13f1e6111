/* Stand-in for the Vuforia Engine's com.vuforia.CameraDevice; written for this project from its callers. The camera
 * is driven by the engine, which never initializes here (see Vuforia), so every camera call is refused. */
package com.vuforia;

public final class CameraDevice {

    public static final class CAMERA_DIRECTION {
        public static final int CAMERA_DIRECTION_DEFAULT = 0;

        private CAMERA_DIRECTION() {
        }
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;

        private FOCUS_MODE() {
        }
    }

    public static final class MODE {
        public static final int MODE_DEFAULT = -1;

        private MODE() {
        }
    }

    private static final CameraDevice INSTANCE = new CameraDevice();

    private boolean opened;
    private boolean started;

    private CameraDevice() {
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    /** Opens the camera; only possible once the engine is initialized. */
    public boolean init(int cameraDirection) {
        opened = Vuforia.isInitialized();
        return opened;
    }

    public boolean deinit() {
        boolean wasOpened = opened;
        opened = false;
        started = false;
        return wasOpened;
    }

    public boolean selectVideoMode(int mode) {
        return opened;
    }

    /** The video mode of an unopened camera has no size. */
    public VideoMode getVideoMode(int mode) {
        return new VideoMode(0, 0);
    }

    public boolean start() {
        started = opened;
        return started;
    }

    public boolean stop() {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }

    public boolean setFocusMode(int focusMode) {
        return started;
    }

    public boolean setFlashTorchMode(boolean on) {
        return started;
    }

    public CameraCalibration getCameraCalibration() {
        return new CameraCalibration();
    }
}
