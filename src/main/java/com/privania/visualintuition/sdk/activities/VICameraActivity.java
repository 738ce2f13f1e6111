/*
 * Runs an augmented-reality camera screen that plays videos and shows 3D models over recognised
 * targets, and can also grab screenshots of its own display. At creation it reads campaign options
 * from the launch intent, checks permissions, starts loading campaign settings, and asks the user
 * for screen-capture consent. Campaign settings and the permission grant each arrive on a
 * BehaviorSubject, and Vuforia setup is combined from both. When Vuforia reports success, a GL
 * view with a FusedRenderer (model plus video) is added and AR starts. Lifecycle callbacks save,
 * pause and resume video and trackers through VIPreferencesSession and VideoRenderer's static
 * state. The back button steps backwards through the view's picture, accessory and model modes
 * before leaving.
 */
package com.privania.visualintuition.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.VIApplicationGLView;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.app.VIApplication;
import com.privania.visualintuition.sdk.config.Config;
import com.privania.visualintuition.sdk.dialogs.AlertDialogUtil;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.listeners.OnScaleListener;
import com.privania.visualintuition.sdk.listeners.RotateModelListener;
import com.privania.visualintuition.sdk.listeners.ViSensorEventListener;
import com.privania.visualintuition.sdk.models.FusedRenderer;
import com.privania.visualintuition.sdk.models.ModelTargetRenderer;
import com.privania.visualintuition.sdk.rxutils.actions.CampaignSettingsBehaviorSubjectAction;
import com.privania.visualintuition.sdk.rxutils.actions.CampaignSettingsBehaviorSubjectErrorAction;
import com.privania.visualintuition.sdk.rxutils.actions.RetryWithDelay;
import com.privania.visualintuition.sdk.rxutils.actions.VuforiaAction;
import com.privania.visualintuition.sdk.rxutils.actions.VuforiaErrorAction;
import com.privania.visualintuition.sdk.rxutils.actions.VuforiaSubscriptionCampaignAction;
import com.privania.visualintuition.sdk.rxutils.observables.CampaignSettingsUtil;
import com.privania.visualintuition.sdk.rxutils.subscribers.LoadCampaignDataCMSSubscriber;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;
import com.privania.visualintuition.sdk.videoplayback.MoviesHandler;
import com.privania.visualintuition.sdk.videoplayback.VideoPlayerHelper;
import com.privania.visualintuition.sdk.videoplayback.VideoRenderer;
import com.privania.visualintuition.sdk.vuforia.VuforiaException;
import com.privania.visualintuition.sdk.vuforia.VuforiaManager;
import com.privania.visualintuition.sdk.vuforia.VuforiaManagerListener;
import com.vuforia.CameraDevice;
import com.vuforia.Vuforia;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rajawali3d.renderer.ISurfaceRenderer;
import org.rajawali3d.view.ISurface;
import org.rajawali3d.view.SurfaceView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Serves as both the consumer and the listener handed to its own VuforiaManager, so Vuforia
 * callbacks such as onInitSuccessful and onInitFailed land here.
 */
public class VICameraActivity extends AppCompatActivity
        implements VuforiaManager.VuforiaConsumer, VuforiaManagerListener {

    public static final int PHONE_ORIENTATION = 1;
    public static final int ORIENTATION_MODULE = 5;

    public static int PART_PROGRESS = 0;

    public static int PART_TOTAL_PROGRESS = 0;

    /**
     * Bundle key under which onSaveInstanceState stores currentTargetVideoPosition and from which
     * onRestoreInstanceState reads it back.
     */
    private final String KEY_CURRENT_TARGET_VIDEO_POSITION = "targetCurrentPosition";

    private final String KEY_CURRENT_TARGET = "currentTarget";

    /**
     * Replays the latest campaign settings to each new subscriber, so initCampaign and the
     * combined Vuforia setup both see a value even if it was emitted before they subscribed.
     */
    private final BehaviorSubject<CampaignSettings> campaignSettingsBehaviorSubject = BehaviorSubject.create();

    /**
     * Carries no data; one emission of null means every permission in Config.PERMISSIONS is
     * granted. Being a BehaviorSubject, it keeps an emission made in checkPermissions before
     * setupVuforiaSetupSubscription subscribes.
     */
    private final BehaviorSubject<Void> permissionsBehaviorSubject = BehaviorSubject.create();

    /**
     * Set in onTargetDetected and cleared in changeToSearching; onBackPressed reads it to decide
     * whether back returns to searching or closes the screen.
     */
    private final AtomicBoolean targetAlreadyDetected = new AtomicBoolean(false);
    /**
     * Cleared whenever video is stopped or the screen goes back to searching; other classes reach
     * it through getVideosLoaded.
     */
    private final AtomicBoolean videosLoaded = new AtomicBoolean(false);
    protected ISurface renderSurface;
    private MoviesHandler moviesHandler;
    private VIApplicationGLView glView;
    private VuforiaManager vuforiaManager;
    private VICameraActivityView viCameraActivityView;
    private ModelTargetRenderer modelRenderer;
    private ScaleGestureDetector scaleDetector;
    private RotateModelListener rotateModelListener;

    private CampaignSettings campaignSettings;

    private Subscription campaignLoadedSubscription;
    private Subscription initARSubscription;
    private Subscription vuforiaSetupSubscription;
    private Subscription loadingDataSubscription;

    private Observable<CampaignSettings> preloadVideosOnStart;
    private String apiUrl;
    private String endPoint;
    private String campaignName;

    private FusedRenderer fusedRenderer;
    /**
     * Stays -1 until setOrientation is called; resumeVideo shows the call buttons only when this
     * equals 0.
     */
    private int orientation = -1;
    private int currentTargetVideoPosition;
    private int currentTarget;
    private boolean isVuforiaInitialized = false;
    private boolean isPermissionDenied = false;
    private AlertDialog permissionDialog;
    private AlertDialog errorDialog;
    /**
     * Progress mode from the intent extra "ProgressMode", with 3 when the extra is absent.
     */
    private int mode = 3;
    private ISurfaceRenderer rendererModel;

    /**
     * Static, so the projection belongs to the class rather than to one activity instance;
     * releaseScreenCapture stops it and sets it back to null.
     */
    private static MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;
    private Display display;
    private int density;
    private int width;
    private int height;
    private VirtualDisplay virtualDisplay;
    private SensorManager sensorManager;
    private ViSensorEventListener sensorEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initializeData sets up data, managers and the view before the
        // screen-capture consent screen is opened. On API levels below Lollipop, MediaProjection
        // does not exist, so onCreate returns before asking for it.
        Log.d("VideoPlayback", "onCreate");
        Log.e("CURRENT VERSION", "20.06(1)");
        super.onCreate(savedInstanceState);
        checkInternetConnection();
        initializeData();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result comes back in onActivityResult, which does not check the request code 100.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
    }

    private void checkInternetConnection() {
        // Shows the connection error dialog when isInternetConnected returns true, which happens
        // when getActiveNetworkInfo reports no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (isInternetConnected(cm)) {
            showDialogError(getResources().getString(R.string.internet_connection_error));
        }
    }

    private boolean isInternetConnected(ConnectivityManager cm) {
        return cm.getActiveNetworkInfo() == null;
    }

    /**
     * Permissions are checked first so their BehaviorSubject may already hold a value when the
     * Vuforia subscription is made in loadInitData. The view must exist before createRenderer and
     * onBeforeApplyRenderer, and setSurfaceParam relies on renderSurface having been assigned
     * through setSurface by then.
     */
    public void initializeData() {
        checkPermissions();
        preloadCampaign();
        initializeManagers();
        preventAutoClosing();

        viCameraActivityView = new VICameraActivityView(this);
        this.rendererModel = this.createRenderer();
        this.onBeforeApplyRenderer();
        this.setSurfaceParam();
        loadInitData();
        VideoRenderer.TRACKING_STATE = 0;
    }

    private void setSurfaceParam() {
        // Configures the Rajawali surface at a frame rate of 10 and hands it the renderer from
        // createRenderer; a null renderSurface here fails with a NullPointerException.
        renderSurface.setFrameRate((double) 10);
        renderSurface.setRenderMode(1);
        renderSurface.setSurfaceRenderer(this.rendererModel);
    }

    /**
     * Forwards touches to the scale and rotate listeners once the renderer is set up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // scaleDetector and rotateModelListener are both created in switchRenderer, so until
        // Vuforia has initialised, touches are left unhandled and false is returned.
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            rotateModelListener.onTouch(glView, event);
            return true;
        }
        return false;
    }

    /**
     * Closes this instance when it was started from the launcher as MAIN while another activity
     * already roots the task, so the existing task is shown instead of a second copy on top.
     */
    private void preventAutoClosing() {
        boolean isMainAction = Intent.ACTION_MAIN.equals(getIntent().getAction());

        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && isMainAction) {

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // RESULT_CANCELED (0) means the user refused screen capture, and the whole screen is
        // closed. Otherwise the granted projection, the screen density and the default display are
        // stored before the virtual display is built from them.
        if (isRecordAccessDenied(resultCode)) {
            finish();

        } else {

            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            density = getResources().getDisplayMetrics().densityDpi;
            display = getWindowManager().getDefaultDisplay();
            createVirtualDisplay();
        }

    }

    private boolean isRecordAccessDenied(int resultCode) {
        return resultCode == 0;
    }

    /**
     * Copies the newest frame of the virtual display into a bitmap and crops it. The plane's row
     * stride can exceed pixelStride × width, so the bitmap is widened to hold the padding. For
     * example, width 1080, pixel stride 4 and row stride 4352 give 4352 − 4320 = 32 padding bytes,
     * which is 32 / 4 = 8 extra pixels, so the bitmap is 1088 wide.
     */
    public Bitmap takeScreenShot() {
        Image image = null;
        Bitmap bitmap = null;
        int rowPadding = 0;
        int pixelPadding = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // acquireLatestImage skips older queued frames and can throw when the reader's
                // image limit is reached; the exception is only logged.
                image = imageReader.acquireLatestImage();
            } catch (RuntimeException e) {
                Log.e("ImageReader", e.getMessage());
            }

            ByteBuffer buffer = null;

            if (image != null) {

                Image.Plane[] planes = image.getPlanes();
                buffer = planes[0].getBuffer();
                pixelPadding = planes[0].getPixelStride();
                rowPadding = planes[0].getRowStride() - pixelPadding * width;
            }

            bitmap = Bitmap.createBitmap(width + rowPadding / pixelPadding, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);

            // Release the frame so the reader can hand out new ones
            if (image != null) {
                image.close();
            }
        }

        // Starts at row 160 and drops 320 rows in total, so 160 rows are cut from both the top and
        // the bottom. The width keeps the padding columns added above.
        return Bitmap.createBitmap(bitmap, 0, 160, bitmap.getWidth(), bitmap.getHeight() - 320);
    }

    /**
     * Width and height come from the default display's size, and the same values size both the
     * reader and the virtual display, which takeScreenShot uses when it reads them back.
     */
    private void createVirtualDisplay() {
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The RGBA_8888 reader holds at most 2 images at a time, and the virtual display renders
        // into its surface, which is what takeScreenShot reads.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        virtualDisplay = mediaProjection.createVirtualDisplay("screencap",
                width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null,
                null);
    }

    @Override
    protected void onResume() {
        // Marks the session initialised and resumes the GL view and videos. Video is then resumed
        // only when the picture, accessory and adjusting modes are all off and both the silhouette
        // and preview images are gone; in any of those modes, video is stopped instead. Trackers
        // restart either way.
        Log.d("VideoPlayback", "onResume");
        super.onResume();
        prepareViSession();
        resumeGlView();
        moviesHandler.reloadAllVideos();
        VideoRenderer.IS_PAUSED = false;
        // In picture preview, accessory selection or picture adjusting mode, video stays stopped;
        // stopVideo here also stops the trackers that startTrackers restarts below.
        if (!viCameraActivityView.getWonderWomanView().isPicturePreviewMode() &&
                !viCameraActivityView.getWonderWomanView().isSelectAccesoriesMode() &&
                !viCameraActivityView.getWonderWomanView().isPictureAdjustingMode()
        ) {
            if (
                    getViCameraActivityView().getWonderWomanView().getSilhouetteIv().getVisibility() == View.GONE &&
                            getViCameraActivityView().getWonderWomanView().getPreviewIv().getVisibility() == View.GONE
            ) {
                resumeVideoIfNecessary();
            } else {
                VideoRenderer.TRACKING_STATE = 0;
                viCameraActivityView.closeFullScreenButtonIV.setVisibility(View.GONE);
            }
        } else {
            stopVideo();
        }

        startTrackers();

        if (this.rendererModel != null) {
            this.rendererModel.onResume();
        }
    }

    /**
     * Creates a new session object each time the screen resumes. Its initialised flag is what
     * onDestroy checks, and onPause sets it back to false.
     */
    private void prepareViSession() {
        VIPreferencesSession.newInstance(this);
        VIPreferencesSession.getInstance().setInitialized(true);
        Log.i(VICameraActivity.class.getName(), "prepareViSession");
    }

    private void resumeVideoIfNecessary() {
        if (videoShouldBeResumed()) {
            resumeVideo();
        } else {
            VideoRenderer.TRACKING_STATE = 0;
            viCameraActivityView.closeFullScreenButtonIV.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes only if onPause recorded a playing video and the accessories flag of the view is
     * off.
     */
    private boolean videoShouldBeResumed() {
        return VIPreferencesSession.getInstance().getVideoShouldBeResumed() && !viCameraActivityView.getWonderWomanView().getAccessoriesFlag();
    }

    private void resumeGlView() {
        if (glView == null) {
            return;
        }

        glView.onResume();
        Log.i(VICameraActivity.class.getName(), "resumeGlView");
    }

    /**
     * Failures starting the trackers are printed and swallowed, so resuming carries on without
     * tracking.
     */
    private void startTrackers() {
        try {
            vuforiaManager.startTrackers();
            Log.i(VICameraActivity.class.getName(), "startTrackers");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the resume flag so the same saved playback is not resumed twice, hides the flashlight
     * button, and shows the call buttons only when orientation is 0 and video is not full screen.
     */
    void resumeVideo() {
        setupVideoRendererState();
        VIPreferencesSession.getInstance().setVideoShouldBeResumed(false);
        viCameraActivityView.flashlightButtonIV.setVisibility(View.GONE);
        if (getOrientation() == 0 && !VideoRenderer.FULL_SCREEN) {
            viCameraActivityView.callButtonsRV.setVisibility(View.VISIBLE);
        }
        Log.i(VICameraActivity.class.getName(), "resumeVideo");
    }

    /**
     * Tracking state becomes 3 when a movies handler exists and 0 otherwise.
     */
    private void setupVideoRendererState() {
        if (moviesHandler != null) {
            VideoRenderer.TRACKING_STATE = 3;
        } else {
            VideoRenderer.TRACKING_STATE = 0;
        }
    }

    @Override
    protected void onPause() {
        // Must run before stopVideo: saveVideoState reads whether the video is still PLAYING, and
        // stopVideo then uses the stored resume flag to pause only the current movie rather than
        // all of them. If permissions were denied, everything is torn down here instead of waiting
        // for onDestroy.
        saveVideoState();
        VIPreferencesSession.getInstance().setInitialized(false);
        super.onPause();
        stopVideo();
        Log.d("VideoPlayback", "onPause");
        pauseGlView();
        viCameraActivityView.toggleFlash(false);
        if (isPermissionDenied) {
            destroyData();
        }
    }

    private void pauseGlView() {
        if (glView == null) {
            return;
        }
        glView.onPause();
    }

    /**
     * Records the resume flag and seek position only while the video renderer reports PLAYING;
     * otherwise the earlier stored values stay as they were.
     */
    private void saveVideoState() {
        if (VideoRenderer.CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
            VIPreferencesSession.getInstance().setVideoShouldBeResumed(true);
            VIPreferencesSession.getInstance().setSeekPosition(moviesHandler.getSeekPosition());
        }
    }

    private void initializeManagers() {
        modelRenderer = new ModelTargetRenderer(this);
        moviesHandler = new MoviesHandler();
        vuforiaManager = new VuforiaManager(this, this, this);

        ((VIApplication) getApplication()).getViShareCallback();

        // Registers the accelerometer listener, which onDestroy unregisters.
        setSensorManager();
    }

    /**
     * VUFORIA
     */
    private void loadInitData() {
        // Shows initial progress, starts the CMS download, subscribes to settings results, and
        // then joins settings and permissions for Vuforia setup.
        Log.d("VideoPlayback", "loadInitData");
        viCameraActivityView.setCurrentProgress();
        loadCampaign();
        initCampaign();
        setupVuforiaSetupSubscription();
    }

    private void setupVuforiaSetupSubscription() {
        // combineLatest emits only after both subjects have emitted at least once, then again
        // whenever either emits. Vuforia setup therefore waits for loaded campaign settings and
        // for all permissions to be granted.
        vuforiaSetupSubscription = Observable.combineLatest(
                campaignSettingsBehaviorSubject,
                permissionsBehaviorSubject,
                new VuforiaSubscriptionCampaignAction())
                .subscribe(new VuforiaAction(this), new VuforiaErrorAction());
    }

    public void loadCampaign() {
        if (endPoint != null) {
            loadCampaignDataCMS();
        } else {
            loadCampaignDataCMS();
        }

    }

    private void initCampaign() {
        campaignLoadedSubscription = campaignSettingsBehaviorSubject.subscribe(new CampaignSettingsBehaviorSubjectAction(this),
                new CampaignSettingsBehaviorSubjectErrorAction(this));
    }

    private void loadCampaignDataCMS() {
        // Loading runs on the io scheduler and is resubscribed through RetryWithDelay on error.
        // Results are delivered on the main thread to LoadCampaignDataCMSSubscriber, which
        // receives this activity.
        loadingDataSubscription = loadDataCMS()
                .subscribeOn(Schedulers.io())
                .retryWhen(new RetryWithDelay(10000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadCampaignDataCMSSubscriber(this));
    }

    public void checkPermissions() {
        // Emits on the permissions subject right away when all are granted; otherwise the request
        // or dialog path in handleRevokedPermissions is taken.
        if (hasAllPermissions()) {
            permissionsBehaviorSubject.onNext(null);
        } else {
            handleRevokedPermissions();
        }
    }

    public void stopVideo() {
        try {
            Log.i(VICameraActivity.class.getName(), "stopVideo");
            // In tracking state 2, the lost-target handling runs first so the buttons are set up
            // for the current target before playback stops. Any RuntimeException along the way is
            // printed and the remaining steps are skipped.
            if (VideoRenderer.TRACKING_STATE == 2) {
                onTargetLostAfterDetection(moviesHandler.getRenderer().getTrackableTargetIdx());
            }
            pauseMovies();
            VideoRenderer.IS_PAUSED = true;
            vuforiaManager.stopTrackers();
            VideoRenderer.TRACKING_STATE = 0;
            videosLoaded.set(false);

            // The open-full-screen button stays visible only when there is a saved video waiting
            // to resume.
            if (!VIPreferencesSession.getInstance().getVideoShouldBeResumed()) {
                viCameraActivityView.openFullScreenButtonIV.setVisibility(View.GONE);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a saved video to resume, only the current movie is paused, keeping its position;
     * otherwise all movies are paused.
     */
    private void pauseMovies() {
        if (moviesHandler != null) {
            if (VIPreferencesSession.getInstance().getVideoShouldBeResumed()) {
                moviesHandler.pauseMovie();
            } else {
                moviesHandler.pauseAll();
            }
        }
    }

    /**
     * Resets detection and video flags and tracking state to 0, switches the view to searching,
     * sends the lost-target message, hides the accessories and silhouette, and restarts trackers
     * to scan for a new target.
     */
    public void changeToSearching() {
        VideoRenderer.IS_PAUSED = false;
        videosLoaded.set(false);
        targetAlreadyDetected.set(false);
        VideoRenderer.TRACKING_STATE = 0;
        viCameraActivityView.changeViewToSearching();

        this.targetLost();
        getViCameraActivityView().getWonderWomanView().getAccessoriesLl().setVisibility(View.GONE);
        getViCameraActivityView().getWonderWomanView().getSilhouetteIv().setVisibility(View.GONE);
        startTrackers();
    }

    @Override
    public void onBackPressed() {
        Log.d("VideoPlayback", "onBackPressed");
        // The checks run in this order, and the first match wins. Picture preview goes back to
        // adjusting. A visible 3D model of an object-enabled target is hidden. Adjusting goes to
        // accessory selection if enabled, or else clears entities and searches. Accessory
        // selection searches. A detected target searches. Only when none applies is the screen
        // closed.
        Target target = getViCameraActivityView().getWonderWomanView().getTarget();

        if (getViCameraActivityView().getWonderWomanView().isPicturePreviewMode()) {
            modelRenderer.stopPreviewMode();
            stopVideo();
            getViCameraActivityView().getWonderWomanView().switchToPictureAdjustingMode();
        } else if (
                target != null
                        && target.isObject3DEnabled()
                        && this.getModelRenderer().isModelVisible()
        ) {
            this.getModelRenderer().hideCurrentModel();
            viCameraActivityView.getWonderWomanView().hideAllItems();
            changeToSearching();
        } else if (getViCameraActivityView().getWonderWomanView().isPictureAdjustingMode()) {
            if (getViCameraActivityView().getWonderWomanView().getTarget().isWwAccesoriesEnabled()){
                getViCameraActivityView().getWonderWomanView().switchToSelectAccesoriesMode();
                stopVideo();
                viCameraActivityView.invalidateOrientation();
            } else {
                getViCameraActivityView().getWonderWomanView().getSilhouetteIv().getEntities().clear();
                viCameraActivityView.getWonderWomanView().hideAllItems();
                changeToSearching();
                moviesHandler.reloadAllVideos();
            }
        } else if (getViCameraActivityView().getWonderWomanView().isSelectAccesoriesMode()) {
            changeToSearching();
        } else if (targetAlreadyDetected.get()) {
            stopVideo();
            viCameraActivityView.closeFullScreenButtonIV.setVisibility(View.GONE);
            viCameraActivityView.openFullScreenButtonIV.setVisibility(View.GONE);
            viCameraActivityView.getWonderWomanView().hideAllItems();
            changeToSearching();
            moviesHandler.reloadAllVideos();

        } else {
            stopVideo();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // onPause sets the session's initialised flag to false, so normally teardown runs here.
        // Screen capture and the sensor listener are released in every case.
        if (!VIPreferencesSession.getInstance().getInitialized()) {
            Log.d("VideoPlayback", "onDestroy");
            destroyData();
        }
        releaseScreenCapture();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        super.onDestroy();
    }

    /**
     * Each resource is nulled after release so a repeated call skips it; MediaProjection is
     * touched only on Lollipop and later.
     */
    private void releaseScreenCapture() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Stops AR and video, then cancels every Rx subscription and dismisses both dialogs;
     * unsubscribe and dismiss accept null for pieces that were never created.
     */
    private void destroyData() {
        stopVuforia();
        viCameraActivityView.changeViewToSearching();
        stopVideo();

        unsubscribe(loadingDataSubscription);
        unsubscribe(campaignLoadedSubscription);
        unsubscribe(vuforiaSetupSubscription);
        unsubscribe(initARSubscription);
        dismiss(errorDialog);
        dismiss(permissionDialog);

        if (moviesHandler == null) {
            return;
        }

        moviesHandler.destroyMovie();
    }

    void dismiss(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
    }

    void unsubscribe(Subscription subscription) {
        if (subscription == null) {
            return;
        }

        subscription.unsubscribe();
    }

    /**
     * Vuforia
     */
    private void stopVuforia() {
        // A VuforiaException while stopping is logged with its description and not rethrown.
        try {
            if (vuforiaManager == null) {
                return;
            }
            vuforiaManager.stopAR();
        } catch (VuforiaException e) {
            Log.e("VideoPlayback", e.getDescription());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CURRENT_TARGET_VIDEO_POSITION, currentTargetVideoPosition);
        outState.putInt(KEY_CURRENT_TARGET, currentTarget);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTargetVideoPosition = savedInstanceState.getInt(KEY_CURRENT_TARGET_VIDEO_POSITION);
        currentTarget = savedInstanceState.getInt(KEY_CURRENT_TARGET);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button; false is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return false;
    }

    public void handleRevokedPermissions() {
        // From target SDK 23, runtime permissions are requested and answered in
        // onRequestPermissionsResult with code 1000. Older targets, or a failed package lookup
        // returning 0, get the permission dialog.
        if (getTargetSdkVersion() >= 23) {
            ActivityCompat.requestPermissions(this, Config.PERMISSIONS, 1000);
        } else {
            showPermissionDialog();
        }
    }

    private int getTargetSdkVersion() {
        int targetSdkVersion = 0;

        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDK", e.getMessage());
        }

        return targetSdkVersion;
    }

    /**
     * checkSelfPermission returns 0 for granted and −1 for denied, so the sum is 0 only when every
     * permission is granted. For example, two permissions with one denied give 0 + (−1) = −1.
     */
    private boolean hasAllPermissions() {
        int result = 0;

        for (String perms : Config.PERMISSIONS) {
            result += ContextCompat.checkSelfPermission(this, perms);
        }
        return result == 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1000 is handled; the permissions are rechecked rather than relying on
        // grantResults.
        switch (requestCode) {
            case 1000: {

                if (hasAllPermissions()) {
                    permissionsBehaviorSubject.onNext(null);
                } else {
                    showDialogError("You must accept all the permissions in order to start this view.");
                }
                break;
            }


        }
    }


    public void onCampaignLoadedSuccessfully() {
        viCameraActivityView.onCampaignLoadedSuccessfully(campaignSettings, targetAlreadyDetected);
    }

    public void onTargetDetected() {
        // Reports result code 345 to the caller, marks a target as detected, and sends message 0
        // to the view's loading-dialog handler.
        setResult(345);
        targetAlreadyDetected.set(true);
        viCameraActivityView.loadingDialogHandler.sendEmptyMessage(0);
    }

    /**
     * Callers may be off the main thread, so the view and tracker work is posted to the UI thread.
     */
    public void onTargetLost(final int target) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTargetLostAfterDetection(target);
            }
        });
    }

    /**
     * Remembers the lost target index, resets the buttons, hides the rotation hint and stops
     * trackers. If the movies handler cannot supply that target, tracking state is reset and video
     * is stopped.
     */
    private void onTargetLostAfterDetection(int target) {
        currentTarget = target;
        viCameraActivityView.setupButtonsAfterLostTarget();
        onTargetRotationNeeded(false);
        vuforiaManager.stopTrackers();
        try {
            viCameraActivityView.setupButtons(moviesHandler.getTarget(currentTarget));
        } catch (Exception e) {
            e.printStackTrace();
            VideoRenderer.TRACKING_STATE = 0;
            stopVideo();
        }
    }

    public void onTargetRotationNeeded(boolean setVisible) {
        // A request to show the rotation hint is ignored when the view's rotation-notification
        // check returns true; hiding it always goes through.
        if (setVisible && viCameraActivityView.checkTargetRotationNotificationState()) {
            return;
        }

        viCameraActivityView.handleTargetRotationNeededIv(setVisible);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d("VideoPlayback", "onConfigurationChanged");
        super.onConfigurationChanged(config);
        vuforiaManager.onConfigurationChanged();
    }

    private void setSensorManager() {
        // Accelerometer events are delivered at the game rate to a ViSensorEventListener that gets
        // this activity.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorEventListener = new ViSensorEventListener(this);
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private Observable<CampaignSettings> loadDataCMS() {

        // The preload observable is built once and reused on later calls. If it fails, loading
        // falls back to the endpoint when one was given, or else to the campaign name.
        if (preloadVideosOnStart == null) {
            preloadVideoCampaign(campaignName, this.endPoint);
        }
        return preloadVideosOnStart
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends CampaignSettings>>() {
                    @Override
                    public Observable<? extends CampaignSettings> call(Throwable throwable) {
                        if (VICameraActivity.this.endPoint == null) {
                            return loadFilesFromCMS(campaignName);
                        } else {
                            return loadFilesFromCMS(VICameraActivity.this.endPoint);
                        }
                    }
                });
    }

    /**
     * Fetches campaign settings from apiUrl for the given name through CampaignSettingsUtil,
     * passing this activity along.
     */
    public Observable<CampaignSettings> loadFilesFromCMS(String campaignName) {
        return CampaignSettingsUtil.loadFilesFromCMS(apiUrl, campaignName, this);
    }

    /**
     * Called only from onInitSuccessful. Builds the GL view with a 16-bit depth buffer, no
     * stencil, and translucency when Vuforia requires alpha, then attaches the renderers.
     */
    private void initApplicationAR() {

        // Create OpenGL ES view:
        int depthSize = 16;
        int stencilSize = 0;
        boolean translucent = Vuforia.requiresAlpha();

        glView = new VIApplicationGLView(this);
        glView.init(translucent, depthSize, stencilSize);
        glView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Passes the new right and bottom edges of the view to the Vuforia manager on each
                // layout change.
                getVuforiaManager().onSizeChanged(right, bottom);
            }
        });

        switchRenderer();
    }

    /**
     * The gesture detectors are created here, which is what turns on onTouchEvent. The
     * FusedRenderer wraps the model renderer and the movies renderer so that switchToModelMode and
     * switchToVideoMode can choose what the GL view draws.
     */
    public void switchRenderer() {
        modelRenderer.setRenderer();
        scaleDetector = new ScaleGestureDetector(this, new OnScaleListener(modelRenderer));
        rotateModelListener = new RotateModelListener(this, modelRenderer);
        moviesHandler.setupRenderer(this, vuforiaManager);
        moviesHandler.setupRendererIfNeeded();
        fusedRenderer = new FusedRenderer(modelRenderer, moviesHandler.getRenderer());
        glView.setRenderer(fusedRenderer);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onInitSuccessful() {
        // The guard keeps a repeated success callback from adding a second GL view and restarting
        // AR. The flag is set only at the end, after AR start and the focus mode request.
        if (isVuforiaInitialized)
            return;

        initApplicationAR();
        modelRenderer.setActive(true);
        // The GL view is added over the existing content at full size, then the video renderer is
        // activated and the UI layout is set up before AR starts.
        addContentView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        moviesHandler.setRendererActive();
        viCameraActivityView.setupUILayout();
        startAR();

        // When continuous autofocus is not supported, only an error is logged and the camera keeps
        // its default focus.
        if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
            Log.e("VideoPlayback", "Unable to enable continuous autofocus");
        }

        isVuforiaInitialized = true;
    }

    private void startAR() {
        try {
            // On failure, an empty message is passed, which showDialogError replaces with the
            // Vuforia initialisation failure string.
            vuforiaManager.startAR(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
        } catch (VuforiaException e) {
            Log.e("VideoPlayback", e.getDescription());
            showDialogError("");
        }
    }

    public void switchToModelMode() {
        fusedRenderer.drawModel();
    }

    public void switchToVideoMode() {
        fusedRenderer.drawVideo();
    }

    @Override
    public void onInitFailed(VuforiaException e) {
        // A null exception is ignored; any other shows the generic initialisation error dialog.
        if (e == null) {
            return;
        }
        e.printStackTrace();
        showDialogError("");
    }

    public void showDialogError(final String errorMessage) {
        // When permissions were denied, the permission dialog is shown instead of the message.
        // Otherwise, on the UI thread, any earlier error dialog is dismissed so only one is shown,
        // and an empty message falls back to the Vuforia initialisation failure text.
        if (isPermissionDenied) {
            showPermissionDialog();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismiss(errorDialog);
                    String newErrorMessage = errorMessage.isEmpty() ?
                            getString(R.string.vuforia_initialized_failed) :
                            errorMessage;
                    errorDialog = AlertDialogUtil.createErrorDialog(VICameraActivity.this, newErrorMessage);
                    errorDialog.show();
                }
            });
        }
    }

    /**
     * Replaces any existing permission dialog on the UI thread so two never stack.
     */
    private void showPermissionDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                dismiss(permissionDialog);
                permissionDialog = AlertDialogUtil.createPermissionDialog(VICameraActivity.this);
                permissionDialog.show();
            }
        });
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand.
     */
    public void openSettingsPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void preloadCampaign() {
        // endPoint and apiUrl may be null when the intent lacks them; loadDataCMS's fallback picks
        // the campaign name when endPoint is null.
        campaignName = getIntent().getStringExtra("preloadCampaign");
        endPoint = getIntent().getStringExtra("endpoint");
        apiUrl = getIntent().getStringExtra("apiUrl");
        mode = getIntent().getIntExtra("ProgressMode", 3);
    }

    private void preloadVideoCampaign(String campaignName, String endPoint) {
        // Stores the observable for loadDataCMS and subscribes to it at once, only logging the
        // result or printing the error.
        preloadVideosOnStart = loadFilesFromCMS(campaignName);
        preloadVideosOnStart.subscribe(new Action1<CampaignSettings>() {
                                           @Override
                                           public void call(CampaignSettings campaignSettings) {
                                               Log.d("VIApplication", "got: " + campaignSettings);
                                           }
                                       },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("pairrr", "call: error");
                        throwable.printStackTrace();
                    }
                });
    }

    public void setPermissionDenied(boolean isPermissionDenied) {
        this.isPermissionDenied = isPermissionDenied;
    }

    public CampaignSettings getCampaignSettings() {
        return campaignSettings;
    }

    public void setCampaignSettings(CampaignSettings campaignSettings) {
        this.campaignSettings = campaignSettings;
    }

    public BehaviorSubject<CampaignSettings> getCampaignSettingsBehaviorSubject() {
        return campaignSettingsBehaviorSubject;
    }

    public MoviesHandler getMoviesHandler() {
        return moviesHandler;
    }

    public boolean isVuforiaInitialized() {
        return isVuforiaInitialized;
    }

    public VuforiaManager getVuforiaManager() {
        return vuforiaManager;
    }

    public void setInitARSubscription(Subscription initARSubscription) {
        this.initARSubscription = initARSubscription;
    }

    public AtomicBoolean getVideosLoaded() {
        return videosLoaded;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public VICameraActivityView getViCameraActivityView() {
        return viCameraActivityView;
    }

    public int getMode() {
        return mode;
    }

    public ModelTargetRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Sends message 1 to the loading-dialog handler; onTargetDetected sends 0.
     */
    public void targetLost() {
        viCameraActivityView.loadingDialogHandler.sendEmptyMessage(1);
    }

    /**
     * The cast requires renderSurface to be a Rajawali SurfaceView; making it transparent lets the
     * camera view behind show through.
     */
    protected void onBeforeApplyRenderer() {
        ((SurfaceView) renderSurface).setTransparent(true);
    }

    /**
     * Creates a second ModelTargetRenderer for the Rajawali surface, separate from the
     * modelRenderer built in initializeManagers.
     */
    public ISurfaceRenderer createRenderer() {
        return new ModelTargetRenderer(this);
    }

    @Override
    public ISurface getRenderSurface() {
        return this.renderSurface;
    }

    public void setSurface(ISurface surface) {
        this.renderSurface = surface;
    }


    /**
     * Gives VuforiaManager this activity as its Activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    public VIApplicationGLView getGlView() {
        return glView;
    }



}
