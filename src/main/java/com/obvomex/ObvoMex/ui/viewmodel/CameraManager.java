package com.obvomex.ObvoMex.ui.viewmodel;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obvomex.ObvoMex.ui.fragment.VideoBroadcastingFragment;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.util.List;

/**
 * The camera of a live video broadcast: opens the back camera (or the next one on toggle),
 * shows its preview on the fragment's surface and hands the NV21 preview frames to the fragment.
 * The preview size stays the one nearest 640x480, so the frames the fragment rotates and encodes
 * keep one size whichever camera is used.
 */
public class CameraManager {

    private static final int PREFERRED_PREVIEW_WIDTH = 640;
    private static final int PREFERRED_PREVIEW_HEIGHT = 480;

    /**
     * Thrown when the device has no camera or it cannot be opened.
     */
    public static class NoCameraDeviceFoundException extends Exception {
        public NoCameraDeviceFoundException(String message) {
            super(message);
        }

        public NoCameraDeviceFoundException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The size of the surface the preview is shown on, set by the fragment when it changes.
     */
    public int previewWidth;
    public int previewHeight;

    private final Activity activity;
    private final VideoBroadcastingFragment fragment;
    private Camera camera;
    private int cameraId = -1;
    /**
     * Clockwise degrees that turn a preview frame upright on the screen; read by the encoding
     * thread.
     */
    private volatile int currentRotation;

    public CameraManager(Activity activity, VideoBroadcastingFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCurrentRotation() {
        return currentRotation;
    }

    /**
     * Opens the camera in use, the back camera at first.
     */
    public void initCamera(Activity activity) throws NoCameraDeviceFoundException {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new NoCameraDeviceFoundException("This device has no camera");
        }
        if (cameraId < 0 || cameraId >= count) {
            cameraId = backCameraId(count);
        }
        open(activity);
    }

    private void open(Activity activity) throws NoCameraDeviceFoundException {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            throw new NoCameraDeviceFoundException("Camera " + cameraId + " cannot be opened", e);
        }
        if (camera == null) {
            throw new NoCameraDeviceFoundException("Camera " + cameraId + " cannot be opened");
        }
        applyOrientation(activity);
    }

    private static int backCameraId(int count) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Turns the preview upright for the screen's rotation and works out the rotation of the
     * frames.
     */
    private void applyOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayDegrees(activity);
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentRotation = (info.orientation + degrees) % 360;
            // The front preview is mirrored, so it turns the other way.
            displayOrientation = (360 - currentRotation) % 360;
        } else {
            currentRotation = (info.orientation - degrees + 360) % 360;
            displayOrientation = currentRotation;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    private static int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Sets the preview up on the surface: NV21 frames of the size nearest 640x480, each handed to
     * the callback. The fragment is told the frame size so it can size its rotation buffers.
     */
    public void initPreview(SurfaceHolder holder, Camera.PreviewCallback callback) throws IOException {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(callback);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        fragment.onCameraSizeChanged(previewSize.width, previewSize.height);
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestDifference = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long difference = Math.abs((long) size.width * size.height - (long) PREFERRED_PREVIEW_WIDTH * PREFERRED_PREVIEW_HEIGHT);
            if (difference < bestDifference) {
                best = size;
                bestDifference = difference;
            }
        }
        return best;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The surface changed (its size is in previewWidth / previewHeight): the preview is turned
     * upright again for the screen's current rotation.
     */
    public void handleSurfaceChanged() {
        if (camera != null) {
            applyOrientation(activity);
        }
    }

    /**
     * Reopens the camera on the surface: the next camera when {@code switchCamera}, else the same
     * one. Without a surface the camera is only opened.
     */
    public void toggleCamera(SurfaceHolder holder, Camera.PreviewCallback callback, Activity activity, boolean switchCamera) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        releaseCamera();
        if (switchCamera || cameraId < 0 || cameraId >= count) {
            cameraId = switchCamera ? (cameraId + 1) % count : backCameraId(count);
        }
        try {
            open(activity);
            if (holder != null) {
                initPreview(holder, callback);
                startPreview();
            }
        } catch (NoCameraDeviceFoundException | IOException | RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            releaseCamera();
        }
    }

    /**
     * Stops the preview and frees the camera for other apps; safe to call when none is open.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
