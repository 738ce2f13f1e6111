/*
 * Drives the Vuforia AR session for a camera activity: initialize requests the screen orientation,
 * records the screen size and returns a deferred Observable that runs Vuforia.init when
 * subscribed, reporting failures to the VuforiaManagerListener. Tracker data is loaded through
 * initVuforiaTrackers, which starts a LoadTrackerTask, and startAR opens the camera, sizes the
 * video background, computes the projection matrix, starts the trackers and attaches the Rajawali
 * renderer to the consumer's surface once. pauseAR, resumeAR and stopAR release or restore the
 * camera, and the isStarted flag, set only through setStarted, decides whether resume restarts AR
 * and whether size or configuration changes recompute the background. Vuforia init, deinit and
 * resume run under shutdownLock, which package classes can share through getShutdownLock.
 */
package com.privania.visualintuition.sdk.vuforia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.vuforia.CameraCalibration;
import com.vuforia.CameraDevice;
import com.vuforia.Matrix44F;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;

import org.rajawali3d.renderer.ISurfaceRenderer;
import org.rajawali3d.util.RajLog;
import org.rajawali3d.view.ISurface;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class VuforiaManager implements Vuforia.UpdateCallbackInterface {

    private final VICameraActivity activity;
    private final VuforiaManagerListener listener;

    /**
     * Serializes Vuforia init, deinit and onResume calls; getShutdownLock lets other classes in
     * this package take the same lock.
     */
    private final Object shutdownLock = new Object();
    private final VuforiaConsumer mConsumer;
    /**
     * True once AR is fully started; only setStarted sets it and stopAR clears it. It decides
     * whether resumeAR restarts the camera, whether pauseAR stops it, and whether size or
     * configuration changes reconfigure the background.
     */
    private boolean isStarted = false;

    /**
     * Set by startAR after the camera and trackers start and cleared by stopCamera; it stops the
     * camera from being opened twice.
     */
    private boolean isCameraRunning = false;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Video background size in pixels, written by configurePortrait or configureLandscape and read
     * straight after by configureVideoBackground.
     */
    private int xSize;
    private int ySize;

    private boolean isPortrait = false;

    /**
     * Viewport as x, y, width, height in pixels, centring the video background on the screen; null
     * until configureVideoBackground first runs.
     */
    private int[] viewPorts;

    /**
     * Camera index last passed to startAR, reused by resumeAR.
     */
    private int camera = 0;

    private Matrix44F projectionMatrix;

    /**
     * Keeps the renderer from being attached to the consumer's surface more than once across
     * startAR calls.
     */
    private boolean mRajawaliIsInitialized = false;
    private LoadTrackerTask loadTrackerTask;
    private final VuforiaTrackersController trackersController;
    private int mScreenOrientation = 0;
    private ISurfaceRenderer mRenderer;

    public VuforiaManager(VICameraActivity activity, VuforiaManagerListener listener,
                          VuforiaConsumer consumer) {
        this.activity = activity;
        this.listener = listener;
        mConsumer = consumer;
        this.trackersController = new DefaultTrackersController();
    }

    /**
     * Configures Vuforia and its camera.
     *
     * @param screenOrientation Activity screen orientation
     * @param licenseKey        Vuforia license key
     */
    public Observable<Void> initialize(int screenOrientation, String licenseKey) {
        // The orientation is requested first, then the current configuration and display size are
        // read; the returned Observable does no Vuforia work until it is subscribed.
        setupOrientation(screenOrientation);
        updateActivityOrientation();
        storeScreenDimensions();
        setupWindowFlags();
        return this . initVuf(licenseKey );
    }

    /**
     * Returns whether the camera is running or not.
     */
    public boolean isCameraRunning() {
        return isCameraRunning;
    }

    private void setupOrientation(int screenOrientation) {
        // Sensor orientation is replaced by full sensor orientation.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            screenOrientation = 10;
        }

        // The listener is enabled only when the device can detect orientation; on rotation it
        // recomputes the projection matrix.
        OrientationEventListener orientationListener = new VuforiaOrientationEventListener(activity);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        activity.setRequestedOrientation(screenOrientation);
    }

    /**
     * Only queries state and initializes nothing: returns true when Vuforia is not initialized or
     * the check throws, and false when it is initialized.
     */
    boolean initializeVuforia() {
        boolean initialized;
        try {
            initialized = Vuforia.isInitialized();
        } catch (Exception e) {
            return true;
        }
        return !initialized;
    }

    private void setupWindowFlags() {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Exceptions from Vuforia setup are reported to the listener and still reach the subscriber; a
     * negative init result is reported too, but the stream then emits a null value and completes
     * normally.
     */
    private Observable<Void> initVuf(final String licenseKey) {
        return initVuforia(licenseKey)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        handleCall(new VuforiaException(throwable, "Initializing Vuforia SDK failed"));
                    }
                })
                .map(new Func1<Integer, Void>() {
                         @Override
                         public Void call(Integer result) {
                             handleError(result);
                             return null;
                         }
                     }
                );
    }

    /**
     * Every failure reaches the listener's onInitFailed through this method.
     */
    void handleCall(VuforiaException appException) {
        handleInitError(appException);
    }

    private void handleError(Integer result) {
        // Only negative codes count as errors; for example -3 is reported with the
        // INIT_ERROR_NO_CAMERA_ACCESS message.
        if (result < 0) {
            handleCall(new VuforiaException(VuforiaUtils.getErrorDescriptionForCode(activity, result)));
        }
    }

    private void handleInitError(VuforiaException appException) {
        listener.onInitFailed(appException);
    }

    /**
     * defer postpones the work until subscription, so each subscriber triggers its own
     * initialization.
     */
    private Observable<Integer> initVuforia(final String licenseKey) {
        synchronized (shutdownLock) {
            return Observable.defer(new Func0<Observable<Integer>>() {
                @Override
                public Observable<Integer> call() {
                    Vuforia.setInitParameters(activity, Vuforia.GL_20, licenseKey);
                    // An SDK that is already initialized is shut down first, so init runs again
                    // with the new parameters.
                    if (Vuforia.isInitialized()) {
                        Vuforia.deinit();
                    }
                    int result = Vuforia.init();
                    return Observable.just(result);
                }
            });
        }
    }

    /**
     * Starts Vuforia, initialize and starts the camera and start the trackers.
     *
     * @throws VuforiaException
     */
    public void startAR(int camera) throws VuforiaException {
        // Order matters: the camera is initialized before a video mode is chosen, that mode is
        // read by configureVideoBackground, and the calibration used for the projection matrix is
        // read after the camera starts. Any failing step throws VuforiaException, leaving
        // isCameraRunning false.
        checkIfCameraIsRunning();
        this.camera = camera;
        checkIfItIsPossibleToOpenCamera(camera);
        selectVideoMode();
        configureVideoBackground();
        startCamera(camera);
        setProjectionMatrix();
        trackersController.doStartTrackers();
        isCameraRunning = true;
        setFocusCamera();

        // Rajawali is wired to the surface only on the first start, and not while isStarted is
        // already true.
        if (!mRajawaliIsInitialized && !isStarted) {
            initRajawali(mConsumer.getRenderSurface());
            mRajawaliIsInitialized = true;
        }

    }


    /**
     * Hands the stored renderer to the surface, then lets the consumer initialize; setRenderer is
     * expected to have been called first.
     */
    protected void initRajawali(ISurface renderSurface) {
        if (mRenderer == null) {
            RajLog.e("initRajawali(): You need so set a renderer first.");
        }
        renderSurface.setSurfaceRenderer(mRenderer);
        mConsumer.initialize();
    }

    public void setRenderer(ISurfaceRenderer rajawaliRenderer){
        mRenderer = rajawaliRenderer;
    }


    /**
     * Prefers continuous autofocus, then triggered autofocus; normal focus mode is set only if
     * both requests fail.
     */
    private void setFocusCamera() {
        if (cameraShouldBeFocused()) {
            CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
        }
    }

    private boolean cameraShouldBeFocused() {
        // Each setFocusMode call here changes the camera's mode when it succeeds, so this check
        // has side effects.
        return !CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO) &&
                !CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO);
    }

    private void startCamera(int camera) {
        if (!CameraDevice.getInstance().start()) {
            String message = "Unable to start camera device: " + camera;
            Log.e(VuforiaManager.class.getSimpleName(), message);
            throw new VuforiaException(message);
        }
    }

    private void selectVideoMode() {
        if (!CameraDevice.getInstance().selectVideoMode(CameraDevice.MODE.MODE_DEFAULT)) {
            Log.e(VuforiaManager.class.getSimpleName(), "Unable to set video mode");
            throw new VuforiaException("Unable to set video mode");
        }
    }

    private void checkIfItIsPossibleToOpenCamera(int camera) {
        // CameraDevice.init opens the requested camera; a failure throws before any video mode is
        // chosen.
        if (!CameraDevice.getInstance().init(camera)) {
            String message = "Unable to open camera device: " + camera;
            Log.e(VuforiaManager.class.getSimpleName(), message);
            throw new VuforiaException(message);
        }
    }

    private void checkIfCameraIsRunning() {
        if (isCameraRunning) {
            final String text = "Camera already running, unable to open again";
            Log.e(VuforiaManager.class.getSimpleName(), text);
            throw new VuforiaException(text);
        }
    }

    /**
     * Stops the camera and trackers, unloads trackers' data and
     * deinitialize them and deinitialize Vuforia SDK.
     *
     * @throws VuforiaException
     */
    public void stopAR() throws VuforiaException {
        // Cleared first so that a later resumeAR does not restart AR.
        isStarted = false;
        stopCamera();
        // A tracker data load that is still pending or running is cancelled with interruption.
        if (loadTrackerTaskShouldBeCancelled()) {
            loadTrackerTask.cancel(true);
            loadTrackerTask = null;
        }

        synchronized (shutdownLock) {
            deinitAR();
        }
    }

    private boolean loadTrackerTaskShouldBeCancelled() {
        return loadTrackerTask != null && loadTrackerTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Vuforia is deinitialized before the trackers are unloaded and deinitialized; both tracker
     * steps run before either failure is thrown, and an unload failure is reported ahead of a
     * deinit failure.
     */
    private void deinitAR() {
        if (Vuforia.isInitialized()) {
            Vuforia.deinit();
        }
        boolean unloadedTrackersData = trackersController.doUnloadTrackersData();
        boolean deinitTrackers = trackersController.doDeinitTrackers();
        throwExceptions(unloadedTrackersData, deinitTrackers);
    }

    private void throwExceptions(boolean unloadedTrackersData, boolean deinitTrackers) {
        if (!unloadedTrackersData) {
            throw new VuforiaException("Failed to unload trackers\' data");
        }
        if (!deinitTrackers) {
            throw new VuforiaException("Failed to deinitialize trackers");
        }
    }

    /**
     * Resumes the Vuforia AR, if paused, and the camera, if opened.
     *
     * @throws VuforiaException
     */
    public void resumeAR() throws VuforiaException {
        // Held so that Vuforia's resume cannot interleave with the deinit in stopAR.
        synchronized (shutdownLock) {
            Vuforia.onResume();
        }

        // If the camera has started then starts AR.
        if (isStarted == true) {
            startAR(camera);
        }
    }

    /**
     * Pauses AR, if started, and the camera, if opened.
     *
     * @throws VuforiaException
     */
    public void pauseAR() throws VuforiaException {
        // If AR is started then stops camera and pauses trackers.
        if (isStarted) {
            // stopCamera stops the trackers and releases the camera, so resumeAR can reopen it
            // with the stored index.
            stopCamera();
        }
        Vuforia.onPause();
    }

    public Matrix44F getProjectionMatrix() {
        return projectionMatrix;
    }

    public int[] getViewport() {
        return viewPorts;
    }

    /**
     * Vuforia calls this on each update; the work is passed to the trackers controller.
     */
    @Override
    public void Vuforia_onUpdate(State state) {
        trackersController.onVuforiaUpdate();
    }

    /**
     * The background and projection are recomputed only while AR is started; otherwise only the
     * stored orientation and size change, ready for the next startAR.
     */
    public void onConfigurationChanged() {
        updateActivityOrientation();
        storeScreenDimensions();
        if (isARRunning()) {
            configureVideoBackground();
            setProjectionMatrix();
        }
    }

    /**
     * Takes the surface size directly, overriding the display metrics stored by
     * storeScreenDimensions.
     */
    public void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (isARRunning()) {
            configureVideoBackground();
            setProjectionMatrix();
        }
    }

    public void initVuforiaTrackers(String dataSetPath) {
        Log.d(VuforiaManager.class.getSimpleName(), "InitVuforiaTask.onPostExecute: Vuforia " +
                "initialization successful");

        // The trackers must initialize before their data set loads; loading runs in a
        // LoadTrackerTask that is kept so stopAR can cancel it.
        if (trackersController.doInitTrackers()) {
            handleInitTrackersResult(dataSetPath);
        } else {
            handleCall(new VuforiaException("Failed to initialize trackers"));
        }
    }

    private void handleInitTrackersResult(String dataSetPath) {
        try {
            loadTrackerTask = new LoadTrackerTask(this, dataSetPath);
            loadTrackerTask.execute();
        } catch (Exception e) {
            handleInitTrackersException();
        }
    }

    private void handleInitTrackersException() {
        VuforiaException vuforiaException = new VuforiaException("Loading tracking data set failed");
        Log.e(VuforiaManager.class.getSimpleName(), "Loading tracking data set failed");
        handleCall(vuforiaException);
    }

    private void storeScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void updateActivityOrientation() {
        // An undefined orientation leaves isPortrait at its previous value.
        int orientation = activity.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
            default:
                break;
        }
        Log.i(VuforiaManager.class.getSimpleName(), "Activity is in "
                + (isPortrait ? "PORTRAIT" : "LANDSCAPE"));
    }

    void setProjectionMatrix() {
        CameraCalibration calibration = CameraDevice.getInstance().getCameraCalibration();
        // The near and far clip planes of 10 and 5000 set the depth range in which rendered
        // content is drawn.
        projectionMatrix = Tool.getProjectionGL(calibration, 10.0f, 5000.0f);
    }

    private void stopCamera() {
        // Trackers stop before the camera is stopped and deinitialized; when the camera is not
        // running, this does nothing.
        if (isCameraRunning == true) {
            trackersController.doStopTrackers();
            CameraDevice.getInstance().stop();
            CameraDevice.getInstance().deinit();
            isCameraRunning = false;
        }
    }

    private void configureVideoBackground() {
        // Uses the frame size of the default mode, the same mode that selectVideoMode picked.
        VideoMode vm = CameraDevice.getInstance().getVideoMode(CameraDevice.MODE.MODE_DEFAULT);

        VideoBackgroundConfig config = new VideoBackgroundConfig();
        config.setEnabled(true);
        config.setPosition(new Vec2I(0, 0));

        // Sizing fills the screen while keeping the camera aspect ratio, so one dimension may
        // exceed the screen.
        if (isPortrait) {
            configurePortrait(vm);
        } else {
            configureLandscape(vm);
        }

        config.setSize(new Vec2I(xSize, ySize));

        // An oversized background gets a negative offset to stay centred; for example, width 2133
        // on a 1920-pixel screen gives x = (1920 - 2133) / 2 = -106.
        viewPorts = new int[]{
                (screenWidth - xSize) / 2 + config.getPosition().getData()[0],
                (screenHeight - ySize) / 2 + config.getPosition().getData()[1],
                xSize, ySize};

        Log.i(VuforiaManager.class.getSimpleName(),
                "Configure Video Background : Video (" + vm.getWidth() + " , " + vm.getHeight()
                        + "), Screen (" + screenWidth + " , " + screenHeight + "), mSize (" + xSize
                        + " , " + ySize + ")");

        Renderer.getInstance().setVideoBackgroundConfig(config);
    }

    /**
     * Fits the width first, and if the scaled height falls short, fits the height instead.
     * Example: 1280x720 video on a 1920x1200 screen gives height 1080, which is below 1200, so the
     * size becomes 2133x1200.
     */
    private void configureLandscape(VideoMode vm) {
        xSize = screenWidth;
        ySize = (int) (vm.getHeight() * (screenWidth / (float) vm.getWidth()));

        if (ySize < screenHeight) {
            xSize = (int) (screenHeight * (vm.getWidth() / (float) vm.getHeight()));
            ySize = screenHeight;
        }
    }

    /**
     * Camera frames are landscape, so their width and height swap roles: 1280x720 video on a
     * 1080x1920 screen gives width 720 * (1920 / 1280) = 1080 and height 1920, and only a width
     * below the screen width switches to fitting the width.
     */
    private void configurePortrait(VideoMode vm) {
        xSize = (int) (vm.getHeight() * (screenHeight / (float) vm.getWidth()));
        ySize = screenHeight;
        if (xSize < screenWidth) {
            xSize = screenWidth;
            ySize = (int) (screenWidth * (vm.getWidth() / (float) vm.getHeight()));
        }
    }

    private boolean isARRunning() {
        return isStarted;
    }

    /**
     * Pauses or restarts tracking without touching the camera.
     */
    public void stopTrackers() {
        trackersController.doStopTrackers();
    }

    public void startTrackers() {
        trackersController.doStartTrackers();
    }

    /**
     * Package-private accessors let other classes in this package share the lock, controller,
     * listener and started flag.
     */
    Object getShutdownLock() {
        return shutdownLock;
    }

    VuforiaTrackersController getTrackersController() {
        return trackersController;
    }

    void setStarted(boolean started) {
        isStarted = started;
    }

    VuforiaManagerListener getListener() {
        return listener;
    }

    /**
     * Supplies the render surface, plus an initialization hook that initRajawali calls after
     * attaching the renderer.
     */
    public interface VuforiaConsumer {
        void initialize();

        ISurface getRenderSurface();

        Activity getActivity();
    }

}
