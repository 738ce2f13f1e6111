package com.privania.visualintuition.sdk.models;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vuforia.CameraDevice;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;

/**
 * Drives one AR frame for a ModelRendererControl: clears the buffers, takes the frame's tracking
 * state from the engine, sets the camera viewport and projection, hands both to the control, and
 * closes the frame. The camera image itself is drawn when the control calls
 * renderVideoBackground. Only the mono AR view (deviceMode 0, no stereo) is drawn.
 */
public class ModelRenderer {

    private static final String LOGTAG = "ModelRenderer";

    private final ModelRendererControl renderingInterface;
    private final Activity activity;
    private final int deviceMode;
    private final boolean stereo;
    private final float nearPlane;
    private final float farPlane;

    private int screenWidth;
    private int screenHeight;
    private boolean isPortrait = false;
    private int[] viewport;

    public ModelRenderer(ModelRendererControl renderingInterface, Activity activity, int deviceMode,
                         boolean stereo, float nearPlane, float farPlane) {
        this.renderingInterface = renderingInterface;
        this.activity = activity;
        this.deviceMode = deviceMode;
        this.stereo = stereo;
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        if (deviceMode != 0 || stereo) {
            Log.w(LOGTAG, "Only the mono AR view is drawn; mode " + deviceMode + ", stereo " + stereo);
        }
    }

    /**
     * Called on the GL thread when the surface is (re)created: reads the screen the frames are
     * drawn for.
     */
    public void onSurfaceCreated() {
        updateActivityOrientation();
        storeScreenDimensions();
    }

    /**
     * The camera background is reconfigured only while AR is running.
     */
    public void onConfigurationChanged(boolean isARActive) {
        updateActivityOrientation();
        storeScreenDimensions();
        if (isARActive) {
            configureVideoBackground();
        }
    }

    public void render() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        State state = Renderer.getInstance().begin();

        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }

        float[] projectionMatrix = Tool.getProjectionGL(
                CameraDevice.getInstance().getCameraCalibration(), nearPlane, farPlane).getData();

        renderingInterface.renderFrame(state, projectionMatrix);

        Renderer.getInstance().end();
    }

    public void renderVideoBackground() {
        Renderer.getInstance().drawVideoBackground();
    }

    /**
     * Sizes the camera image to fill the screen, cropping the side that overflows, and keeps the
     * centred viewport that render uses.
     */
    public void configureVideoBackground() {
        if (screenWidth == 0 || screenHeight == 0) {
            updateActivityOrientation();
            storeScreenDimensions();
        }
        VideoMode vm = CameraDevice.getInstance().getVideoMode(CameraDevice.MODE.MODE_DEFAULT);

        VideoBackgroundConfig config = new VideoBackgroundConfig();
        config.setEnabled(true);
        config.setPosition(new Vec2I(0, 0));

        int xSize;
        int ySize;
        if (isPortrait) {
            // The camera image is landscape, so width and height swap in portrait.
            xSize = (int) (vm.getHeight() * (screenHeight / (float) vm.getWidth()));
            ySize = screenHeight;
            if (xSize < screenWidth) {
                xSize = screenWidth;
                ySize = (int) (screenWidth * (vm.getWidth() / (float) vm.getHeight()));
            }
        } else {
            xSize = screenWidth;
            ySize = (int) (vm.getHeight() * (screenWidth / (float) vm.getWidth()));
            if (ySize < screenHeight) {
                xSize = (int) (screenHeight * (vm.getWidth() / (float) vm.getHeight()));
                ySize = screenHeight;
            }
        }

        config.setSize(new Vec2I(xSize, ySize));

        viewport = new int[]{
                (screenWidth - xSize) / 2 + config.getPosition().getData()[0],
                (screenHeight - ySize) / 2 + config.getPosition().getData()[1],
                xSize, ySize};

        Renderer.getInstance().setVideoBackgroundConfig(config);
    }

    private void storeScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void updateActivityOrientation() {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
    }
}
