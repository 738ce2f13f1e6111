/*
 * Records the screen to an MP4 file in DCIM by feeding a MediaProjection virtual display into a
 * MediaRecorder. onToggleScreenShare uses the activity view's recording flag as the only record of
 * state and starts or stops based on it. Starting switches the view to fullscreen and configures
 * the recorder. shareScreen then either starts recording on a held projection or asks the user for
 * capture permission with REQUEST_CODE, in which case the activity must pass the result to
 * initMediaProjection. Stopping, by toggle or by the projection's onStop callback, stops and
 * resets the recorder, releases the virtual display and stops the projection.
 */
package com.privania.visualintuition.sdk.videoplayback;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.privania.visualintuition.sdk.activities.VICameraActivity;

import java.io.File;
import java.io.IOException;

public class ScreenRecorder {

    /**
     * The activity matches this code in its result handler before handing the capture permission
     * result to initMediaProjection.
     */
    public static final int REQUEST_CODE = 23;

    private static final String TAG = "ContentValues";

    /**
     * Maps each Surface rotation constant to an orientation hint in degrees for the recording.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Read once in the constructor and passed to every virtual display created later.
     */
    private final int screenDensity;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private final VICameraActivity activity;
    private MediaRecorder mediaRecorder;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;

    public ScreenRecorder(VICameraActivity VICameraActivity) {
        this.activity = VICameraActivity;

        DisplayMetrics metrics = new DisplayMetrics();
        VICameraActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenDensity = metrics.densityDpi;

        // One recorder serves every recording; reset returns it to its initial state so
        // initRecorder can configure it again for the next file.
        mediaRecorder = new MediaRecorder();

    }

    public void onToggleScreenShare() {
        if (!activity.getViCameraActivityView().isRecording()) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * The view flag is set before initRecorder because a failed prepare clears it there. The check
     * below then stops the start before any screen sharing is requested.
     */
    private void startRecording(){
        if (projectionManager == null){
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        changeViewToRecording();
        initRecorder();
        if (!activity.getViCameraActivityView().isRecording()) {
            return;
        }
        shareScreen();
    }

    /**
     * changeViewFromRecording undoes these steps: it clears the flag, removes fullscreen and shows
     * the toolbar again.
     */
    private void changeViewToRecording() {
        activity.getViCameraActivityView().setRecording(true);
        activity.getViCameraActivityView().getToolbar().setVisibility(View.GONE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



    /**
     * The view is restored first, then the recorder is stopped and reset, then the virtual display
     * and projection are released.
     */
    private void stopRecording() {
        changeViewFromRecording();
        mediaRecorder.stop();
        mediaRecorder.reset();
        Log.v(TAG, "Stopping Recording");
        stopScreenSharing();
    }

    private void changeViewFromRecording() {
        activity.getViCameraActivityView().setRecording(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getViCameraActivityView().getToolbar().setVisibility(View.VISIBLE);
    }

    /**
     * With no projection held, it asks for permission and returns; recording then starts in
     * initMediaProjection once the activity delivers the result.
     */
    private void shareScreen() {
        if (mediaProjection == null) {
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            return;
        }
        // The display must draw into the prepared recorder's surface before start is called, or
        // there would be nothing to encode.
        virtualDisplay = createVirtualDisplay();
        mediaRecorder.start();
    }

    /**
     * MediaRecorder requires this order: sources, then output format, then file, size and
     * encoders, and prepare last. nanoTime keeps file names distinct. A failed prepare is printed,
     * the recorder is reset and the view leaves recording mode.
     */
    private void initRecorder() {
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mediaRecorder.setOutputFile(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                    + "video" + System.nanoTime() + ".mp4");

            // 720 by 1280 matches the virtual display size in createVirtualDisplay, so frames are
            // recorded without scaling.
            mediaRecorder.setVideoSize(720, 1280);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 3,000,000 bits per second at 30 frames per second gives about 100,000 bits per
            // frame.
            mediaRecorder.setVideoEncodingBitRate(3000000);
            mediaRecorder.setVideoFrameRate(30);

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();

        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            changeViewFromRecording();
        }
    }

    /**
     * Renders the screen into the recorder's input surface, which exists only after prepare has
     * succeeded in initRecorder.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mediaProjection.createVirtualDisplay(VICameraActivity.class.getSimpleName(),
                720, 1280, screenDensity,
                16, mediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    /**
     * Needs projectionManager, which startRecording sets up. The callback is registered before the
     * display is created, so a stop from the system also ends the recording.
     */
    public void initMediaProjection(int resultCode, Intent data) {
        MediaProjectionCallback mediaProjectionCallback = new MediaProjectionCallback();
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        mediaProjection.registerCallback(mediaProjectionCallback, null);
        virtualDisplay = createVirtualDisplay();
        mediaRecorder.start();
    }

    /**
     * Stops the recorder only while the view flag says recording. It clears mediaProjection before
     * stopScreenSharing so destroyMediaProjection does not stop a projection that has already
     * stopped.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (activity.getViCameraActivityView().isRecording()) {
                activity.getViCameraActivityView().setRecording(false);
                mediaRecorder.stop();
                mediaRecorder.reset();
                Log.v(TAG, "Recording Stopped");
            }
            mediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * When no display was ever created it returns early, and the projection is not stopped here.
     */
    private void stopScreenSharing() {
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
        destroyMediaProjection();
    }

    private void destroyMediaProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }
}
