/*
 * Builds the overlay UI for VICameraActivity and keeps it in step with tracking, video playback
 * and device orientation. The constructor inflates the overlay once, wires its buttons and adds it
 * over the activity's content. Fullscreen changes, whether from a button or from the x/y
 * orientation handlers, all pass through setFullscreen, which checks WonderWomanView's modes and
 * the movies handler before changing visibility. State is shared through static flags on
 * VideoRenderer and ModelTargetRenderer and through the activity's stored orientation. Methods
 * that post to runOnUiThread can be called from any thread; the others touch views directly and
 * must run on the UI thread.
 */
package com.privania.visualintuition.sdk.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.adapters.ButtonsAdapter;
import com.privania.visualintuition.sdk.apis.campaign.models.CallAction;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.models.ModelTargetRenderer;
import com.privania.visualintuition.sdk.videoplayback.ScreenRecorder;
import com.privania.visualintuition.sdk.videoplayback.VideoPlayerHelper;
import com.privania.visualintuition.sdk.videoplayback.VideoRenderer;
import com.privania.visualintuition.sdk.views.LoadingDialogHandler;
import com.privania.visualintuition.sdk.views.decorations.VerticalSpaceItemDecoration;
import com.vuforia.CameraDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rajawali3d.view.ISurface;
import org.rajawali3d.view.SurfaceView;

/**
 * Class that helps with setting VICameraActivity view.
 */
public class VICameraActivityView {

    private final VICameraActivity activity;
    /**
     * Resolved color int used to tint the capture button in showCaptureButton, as opposed to the
     * white tint used for model capture.
     */
    private final int wonderColor;

    /**
     * Overlay UI elements.
     */
    private RelativeLayout uiLayoutRL;
    ImageView closeFullScreenButtonIV;
    ImageView openFullScreenButtonIV;
    RecyclerView callButtonsRV;
    private TextView downloadProgressTV;
    private TextView toolbarTitleTV;
    ImageView flashlightButtonIV;
    private Toolbar toolbar;
    TextView loadingTV;
    LoadingDialogHandler loadingDialogHandler;
    private WonderWomanView wonderWomanView;
    private InfoCardView infoCardView;
    private ImageView cameraIv;
    private ImageView targetRotationNeededIV;
    /**
     * Chooses which renderer's CAPTURE_PHOTO flag takePhoto sets; showModelCaptureButton sets it
     * to true and showCaptureButton sets it to false.
     */
    private boolean mModelCapture;
    /**
     * Last torch state passed to CameraDevice; the flashlight button requests its inverse, so each
     * click flips it.
     */
    private boolean isFlashlightEnabled = false;
    private boolean isRecording = false;
    /**
     * Created by initCamera, so it stays null until that is called.
     */
    private ScreenRecorder videoTask;
    /**
     * Rajawali surface taken from the inflated layout and handed to the activity during inflation.
     */
    protected ISurface mRenderSurface;

    VICameraActivityView(VICameraActivity activity) {
        this.activity = activity;
        // The color is read before inflateLayout, so every view field is assigned by the time the
        // constructor returns.
        wonderColor = ContextCompat.getColor(activity, R.color.wonder_woman_color);
        inflateLayout();
    }

    public ImageView getCameraIv() {
        return cameraIv;
    }

    private void inflateLayout() {
        // Inflated with no parent, so the MATCH_PARENT params passed to addContentView below
        // decide its size.
        uiLayoutRL = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.camera_overlay, null);
        infoCardView = new InfoCardView(activity, uiLayoutRL);
        wonderWomanView = new WonderWomanView(activity, uiLayoutRL);
        // The loading view is set up first, so the loading indicator starts before the rest of the
        // overlay is wired.
        setupLoadingView();
        downloadProgressTV = uiLayoutRL.findViewById(R.id.camera_overlay_download_indicator_tv);
        setupToolbar();
        setupCallButtons();
        setupFlashlight();
        setupCameraButtons();
        // FULL_SCREEN is static and outlives this instance, so it is reset before the fullscreen
        // buttons are set up for the new screen.
        VideoRenderer.FULL_SCREEN = false;
        setupFullscreenButtons();
        // The view is a Rajawali SurfaceView and is kept only through the ISurface interface.
        mRenderSurface = (SurfaceView) uiLayoutRL.findViewById(R.id.rajwali_surface);
        activity.setSurface(mRenderSurface);
        uiLayoutRL.bringToFront();
        activity.addContentView(uiLayoutRL,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public ISurface getRenderSurface() {
        return mRenderSurface;
    }

    public void initCamera() {
        videoTask = new ScreenRecorder(activity);
    }

    public void setupToolbar() {
        toolbar = uiLayoutRL.findViewById(R.id.camera_overlay_toolbar);
        toolbarTitleTV = uiLayoutRL.findViewById(R.id.camera_overlay_toolbar_title_tv);
    }

    private void setupLoadingView() {
        loadingDialogHandler = new LoadingDialogHandler(activity,
                uiLayoutRL.findViewById(R.id.camera_overlay_loading_indicator_iv));
        // Message 1 is sent on creation and again by changeViewToSearching;
        // onCampaignLoadedSuccessfully sends message 0 once a target is already detected.
        loadingDialogHandler.sendEmptyMessage(1);
        loadingTV = uiLayoutRL.findViewById(R.id.camera_overlay_loading_tv);
    }

    private void setupFullscreenButtons() {
        setupCloseFulscreenButtons();
        setupOpenFullscreenButtons();
    }

    private void setupOpenFullscreenButtons() {
        openFullScreenButtonIV = uiLayoutRL.findViewById(R.id.camera_overlay_fullscreen_iv);
        openFullScreenButtonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the orientation value that setFullscreenView and
                // setupFullscreenButtonParams receive for this button.
                setFullscreen(true, -1);
            }
        });
    }

    private void setupCloseFulscreenButtons() {
        closeFullScreenButtonIV = uiLayoutRL.findViewById(R.id.camera_overaly_close_fullscreen_iv);
        closeFullScreenButtonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ROTATION_0 is 0, the same value used when the orientation handlers return to the
                // default layout.
                setFullscreen(false, Surface.ROTATION_0);
            }
        });
    }

    private void setupCameraButtons() {
        cameraIv = uiLayoutRL.findViewById(R.id.camera_overlay_take_photo_iv);
        cameraIv.setOnClickListener(setupOnClickListenerForCamera());
    }


    private void setupCallButtons() {
        callButtonsRV = uiLayoutRL.findViewById(R.id.camera_overlay_action_buttons_rv);
        callButtonsRV.setLayoutManager(new LinearLayoutManager(activity));
        // Spacing of 16dp is converted to pixels for the screen density; at density 2.0 this gives
        // 32 px between call buttons. The adapter itself is set by setupButtons and cleared by
        // changeViewToSearching.
        callButtonsRV.addItemDecoration(new VerticalSpaceItemDecoration((int)
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16,
                        activity.getResources().getDisplayMetrics())));
    }

    private void setupFlashlight() {
        flashlightButtonIV = uiLayoutRL.findViewById(R.id.camera_overlay_flashlight_iv);
        flashlightButtonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash(!isFlashlightEnabled);
            }
        });
    }

    private View.OnClickListener setupOnClickListenerForCamera() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until showCaptureButton or showModelCaptureButton
                // makes it clickable again, so a burst of taps raises only one capture request.
                v.setClickable(false);
                takePhoto();
            }
        };
    }

    private void takePhoto() {
        // Capture works only by raising a static flag; in model mode below Lollipop no flag is set
        // at all.
        if (mModelCapture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ModelTargetRenderer.CAPTURE_PHOTO = true;
            }
        } else {
            VideoRenderer.CAPTURE_PHOTO = true;
        }
    }

    void toggleFlash(boolean flash) {
        // Before Vuforia is initialized the call returns early, leaving the stored state and the
        // icon unchanged.
        if (!activity.isVuforiaInitialized()) return;
        isFlashlightEnabled = flash;
        CameraDevice.getInstance().setFlashTorchMode(flash);
        if (isFlashlightEnabled) {
            flashlightButtonIV.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.ic_flash_on_24dp));
        } else {
            flashlightButtonIV.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.ic_flash_off_24dp));
        }
    }

    public ImageView getFlashlightButtonIV() {
        return flashlightButtonIV;
    }

    /**
     * Function responsible for choosing fullscreen orientation.
     *
     * @param fullscreen - if true - sets fullscreen mode, if false - sets default screen mode.
     * @param screen     - orientation value (0, 1 or -1).
     */
    private void setFullscreen(boolean fullscreen, int screen) {
        // While a picture is being adjusted or previewed, every fullscreen request, including exit
        // requests, is ignored.
        if (getWonderWomanView().isPictureAdjustingMode() || getWonderWomanView().isPicturePreviewMode()) {
            return;
        }
        // Accessory selection mode applies the change without asking the movies handler; otherwise
        // a refusal from isFullscreenPossible makes resetOrientation restore the default layout.
        if (getWonderWomanView().isSelectAccesoriesMode()
                || activity.getMoviesHandler().isFullscreenPossible(fullscreen, screen)) {
            setFullscreenView(fullscreen, screen);
        } else resetOrientation();
    }

    /**
     * Changes UI view for fullscreen orientation.
     *
     * @param fullscreen - if true - sets fullscreen mode, if false - sets default mode.
     * @param screen     - orientation value (0, 1 or -1).
     */
    private void setFullscreenView(boolean fullscreen, int screen) {
        // WonderWomanView gets the orientation value first, whether fullscreen is being entered or
        // left.
        wonderWomanView.handleOrientation(screen);
        if (fullscreen) {
            if (callButtonsRV != null) {
                callButtonsRV.setVisibility(View.GONE);
            }
            // Info-card buttons are hidden on entering fullscreen, but this method does not show
            // them again on exit.
            if (infoCardView.getButtonsLl() != null) {
                infoCardView.getButtonsLl()
                        .setVisibility(View.GONE);
            }
            if (openFullScreenButtonIV != null) {
                openFullScreenButtonIV.setVisibility(View.GONE);
            }
        } else {
            if (callButtonsRV != null) {
                callButtonsRV.setVisibility(View.VISIBLE);
            }
            // On exit the open button returns only when isFullScreenWWEnabled holds, so it stays
            // hidden unless video is playing and no picture mode is active.
            if (openFullScreenButtonIV != null
                    && isFullScreenWWEnabled()) {
                openFullScreenButtonIV.setVisibility(View.VISIBLE);
            }
        }
        if (toolbar != null) {
            toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }
        showCloseFullscreenButton(fullscreen, screen);
    }

    public void resetOrientation() {
        activity.getMoviesHandler().resetOrientation();
        // TRACKING_STATE is compared against 3; any other value takes the branch below that hides
        // the open button and leaves the call list untouched.
        boolean found = VideoRenderer.TRACKING_STATE == 3;

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        closeFullScreenButtonIV.setVisibility(View.GONE);
        if (!found) {
            openFullScreenButtonIV.setVisibility(View.GONE);
        } else {
            if (callButtonsRV != null) {
                callButtonsRV.setVisibility(View.VISIBLE);
            }
            if (openFullScreenButtonIV != null
                    && isFullScreenWWEnabled()) {
                openFullScreenButtonIV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Responsible for showing/hiding fullscreen button IV.
     *
     * @param show        - if true - shows fullscreen button, else - hides
     * @param orientation - orientation value (0, 1 or -1).
     */
    private void showCloseFullscreenButton(boolean show, int orientation) {
        // Entering fullscreen swaps buttons: the close button is positioned and may be shown, and
        // the open button is hidden. Exiting hides only the close button.
        if (show) {
            setupFullscreenButtonParams(orientation);
            openFullScreenButtonIV.setVisibility(View.GONE);
        } else closeFullScreenButtonIV.setVisibility(View.GONE);
    }

    private boolean isFullScreenWWEnabled() {
        // True only when none of the three WonderWomanView modes is active and the video status is
        // PLAYING.
        return !getWonderWomanView().isSelectAccesoriesMode()
                && !getWonderWomanView().isPictureAdjustingMode()
                && !getWonderWomanView().isPicturePreviewMode()
                && VideoRenderer.CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.PLAYING;
    }

    private void setupFullscreenButtonParams(int orientation) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) closeFullScreenButtonIV.getLayoutParams();
        // Surface.ROTATION_90 is 1; passing 0 to addRule clears right alignment for that case,
        // while -1 and 0 keep the button aligned to the parent's right edge.
        if (orientation == 1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // The params are assigned again so that the changed rule is applied to the layout.
        closeFullScreenButtonIV.setLayoutParams(params);
        // In fullscreen without playing video the close button stays hidden, which also makes
        // isFullscreen return false.
        if (isFullScreenWWEnabled()) {
            closeFullScreenButtonIV.setVisibility(View.VISIBLE);
        }
    }

    private void initButtons() {
        // INVISIBLE keeps the capture button's space in the layout while it waits for
        // showCaptureButton or showModelCaptureButton.
        cameraIv.setVisibility(View.INVISIBLE);
        loadingTV.setVisibility(View.GONE);
        downloadProgressTV.setVisibility(View.GONE);
        flashlightButtonIV.setVisibility(View.VISIBLE);
        openFullScreenButtonIV.setVisibility(View.GONE);
        closeFullScreenButtonIV.setVisibility(View.GONE);
    }

    private void prepareToolbar(String title, int hexColor) {
        toolbarTitleTV.setText(title);
        // hexColor is a color int already parsed by the caller, not a string.
        toolbar.setBackgroundColor(hexColor);
        toolbar.setVisibility(View.VISIBLE);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it for the back arrow setup.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(
                    activity,
                    R.drawable.cta_ic_arrow_back_24dp));
        }
    }

    /**
     * Posted to the UI thread. Fullscreen is exited first so the layout is back in its default
     * state before the buttons, call list and loading indicator are reset.
     */
    void changeViewToSearching() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // forcing ui buttons back to default
                setFullscreen(false, Surface.ROTATION_0);
                initButtons();
                callButtonsRV.setAdapter(null);
                callButtonsRV.setVisibility(View.GONE);
                loadingDialogHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Called directly on views, so it must run on the UI thread; the torch is switched off only
     * when Vuforia is initialized, because toggleFlash returns early otherwise.
     */
    void setupButtonsAfterLostTarget() {
        toggleFlash(false);
        flashlightButtonIV.setVisibility(View.GONE);

        // Shows whichever fullscreen button matches the static FULL_SCREEN flag.
        if (VideoRenderer.FULL_SCREEN) {
            closeFullScreenButtonIV.setVisibility(View.VISIBLE);
        } else {
            openFullScreenButtonIV.setVisibility(View.VISIBLE);
        }
    }

    void invalidateOrientation() {
        int orientation = activity.getOrientation();
        // Any orientation other than ROTATION_0 counts as fullscreen: -1 and 1 both give true, 0
        // gives false.
        setFullscreen(orientation != Surface.ROTATION_0, orientation);
    }

    public void setupButtons(final TrackableTarget currentTarget) {
        // A null target leaves the call list and capture button unchanged.
        if (currentTarget != null) {
            List<CallAction> callActions = currentTarget.getCallActions();
            Log.e("SIZECALLS", "" + callActions.size());
            // Sorts the list returned by getCallActions in place, by ascending id, before it
            // reaches the adapter.
            Collections.sort(callActions, new Comparator<CallAction>() {
                @Override
                public int compare(CallAction o1, CallAction o2) {
                    return o1.getId().compareTo(o2.getId());
                }
            });
            callButtonsRV.setAdapter(new ButtonsAdapter(activity, callActions));
            // If fullscreen is active, the new list is attached but kept hidden until fullscreen
            // is left.
            callButtonsRV.setVisibility(VideoRenderer.FULL_SCREEN ? View.GONE : View.VISIBLE);

            if (currentTarget.getTarget().isObject3DEnabled()) {
                showModelCaptureButton();
            }
        }
    }

    public void showModelCaptureButton() {
        // The flag is set even when the button is not shown, either below Lollipop or while the
        // model renderer is in preview mode.
        mModelCapture = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !activity.getModelRenderer().isPreviewMode()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // White tint marks model capture; showCaptureButton uses wonderColor instead.
                    cameraIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    cameraIv.setVisibility(View.VISIBLE);
                    cameraIv.setClickable(true);
                }
            });
        }
    }

    /**
     * Touches cameraIv directly and does not post, so it must run on the UI thread.
     */
    public void showCaptureButton() {
        mModelCapture = false;
        cameraIv.setColorFilter(wonderColor, PorterDuff.Mode.SRC_IN);
        cameraIv.setVisibility(View.VISIBLE);
        cameraIv.setClickable(true);
    }

    void handleTargetRotationNeededIv(final boolean isTargetRotationNeededOverlayVisible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTargetRotationNeededOverlayVisible) {
                    // The overlay is created lazily the first time it must be shown, and a hide
                    // request before that returns without creating it.
                    if (targetRotationNeededIV == null)
                        createAndAddRotationNotificationOverlay();
                    targetRotationNeededIV.setVisibility(View.VISIBLE);
                } else if (targetRotationNeededIV == null) {
                    return;
                } else {
                    targetRotationNeededIV.setVisibility(View.GONE);
                }
            }
        });
    }

    boolean checkTargetRotationNotificationState() {
        // False when the overlay has never been created.
        return targetRotationNeededIV != null && targetRotationNeededIV.getVisibility() == View.VISIBLE;
    }

    private void createAndAddRotationNotificationOverlay() {
        targetRotationNeededIV = new ImageView(activity);
        targetRotationNeededIV.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        targetRotationNeededIV.setImageResource(R.drawable.rotate_target_overlay);
        // Added as its own content view rather than inside the overlay layout, filling the whole
        // window.
        activity.addContentView(targetRotationNeededIV, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Branches are tested in order, and each one is skipped when the activity already holds its
     * orientation, so repeated readings do not repeat the view change. Example: x=0, y=8 enters
     * fullscreen with -1; x=-8, y=0 returns to ROTATION_0; x=-1, y=-10 matches the third branch
     * before the fourth and enters fullscreen with ROTATION_90. Values between the thresholds,
     * such as x=3, y=2, change nothing.
     */
    public void handleTabOrientation(float x, float y) {
        if (x < 5 && x > -5 && y > 5) {
            if (activity.getOrientation() != -1) {
                setFullscreen(true, -1);
                activity.setOrientation(-1);
            }
        } else if (x < -5 && y < 5 && y > -5) {
            if (activity.getOrientation() != Surface.ROTATION_0) {
                setFullscreen(false, Surface.ROTATION_0);
                activity.setOrientation(Surface.ROTATION_0);
            }
        } else if (x < 0 && y < -9) {
            if (activity.getOrientation() != Surface.ROTATION_90) {
                setFullscreen(true, Surface.ROTATION_90);
                activity.setOrientation(Surface.ROTATION_90);
            }
        } else if (x < 5 && x > -5 && y < -5) {
            // This branch only records ROTATION_0 and leaves the view as it is.
            activity.setOrientation(Surface.ROTATION_0);
        }
    }

    /**
     * Same scheme as handleTabOrientation with a different mapping: y>5 gives the default
     * ROTATION_0 layout, x<-5 gives fullscreen ROTATION_90, and x>5 gives fullscreen -1. Example:
     * x=7, y=0 enters fullscreen with -1 unless -1 is already stored.
     */
    public void handlePhoneOrientationChange(float x, float y) {

        if (x < 5 && x > -5 && y > 5) {
            if (activity.getOrientation() != Surface.ROTATION_0) {
                setFullscreen(false, Surface.ROTATION_0);
                activity.setOrientation(Surface.ROTATION_0);
            }
        } else if (x < -5 && y < 5 && y > -5) {
            if (activity.getOrientation() != Surface.ROTATION_90) {
                setFullscreen(true, Surface.ROTATION_90);
                activity.setOrientation(Surface.ROTATION_90);
            }
        } else if (x > 5 && y < 5 && y > -5) {
            if (activity.getOrientation() != -1) {
                setFullscreen(true, -1);
                activity.setOrientation(-1);
            }
        } else if (x < 5 && x > -5 && y < -5) {
            // This branch only records ROTATION_90 and leaves the view as it is.
            activity.setOrientation(Surface.ROTATION_90);
        }
    }

    void setupUILayout() {
        // Raises the overlay above the other content again and clears its background so the camera
        // image shows through.
        uiLayoutRL.bringToFront();
        uiLayoutRL.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setCurrentProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mode 1 shows a percentage of PART_PROGRESS over twice PART_TOTAL_PROGRESS. For
                // example, progress 3 with total 4 gives 3/8*100 = 37.5, truncated to "37%".
                // Values above 100 are not shown. With a total of 0, a positive progress gives
                // infinity and is skipped, while 0/0 casts to 0 and shows "0%".
                if (activity.getMode() == 1) {
                    int progress =
                            (int) (((float) (VICameraActivity.PART_PROGRESS)
                                    / (VICameraActivity.PART_TOTAL_PROGRESS * 2)) * 100);
                    if (progress <= 100)
                        downloadProgressTV.setText(progress + "%");
                } else if (activity.getMode() == 2) {
                    // Mode 2 shows a raw count such as "3/8" while progress is within twice the
                    // total; mode 3 hides the indicator.
                    if (VICameraActivity.PART_PROGRESS <= VICameraActivity.PART_TOTAL_PROGRESS * 2) {
                        downloadProgressTV.setText(
                                VICameraActivity.PART_PROGRESS + "/" + VICameraActivity.PART_TOTAL_PROGRESS * 2);
                    }
                } else if (activity.getMode() == 3) {
                    downloadProgressTV.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    void onCampaignLoadedSuccessfully(final CampaignSettings campaignSettings,
                                      final AtomicBoolean isTargetAlreadyDetected) {
        // Posted to the UI thread. Color.parseColor throws IllegalArgumentException for an
        // unparsable toolbar color, which would happen inside this runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initButtons();
                prepareToolbar(campaignSettings.getToolbarTitle(),
                        Color.parseColor(campaignSettings.getToolbarHexColor()));
                // Message 0 is sent only if a target was detected before loading finished.
                if (isTargetAlreadyDetected.get()) {
                    loadingDialogHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    public InfoCardView getInfoCardView() {
        return infoCardView;
    }

    public WonderWomanView getWonderWomanView() {
        return wonderWomanView;
    }

    public ImageView getOpenFullScreenIV() {
        return openFullScreenButtonIV;
    }

    public ImageView getCloseFullScreenIV() {
        return closeFullScreenButtonIV;
    }

    public boolean isFullscreen() {
        // Derived from the close button's visibility rather than from VideoRenderer.FULL_SCREEN,
        // so it is false in fullscreen whenever the close button was kept hidden.
        return closeFullScreenButtonIV.getVisibility() == View.VISIBLE;
    }
}
