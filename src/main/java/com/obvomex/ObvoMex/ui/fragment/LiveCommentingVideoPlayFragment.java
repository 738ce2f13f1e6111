/*
 * Plays a feed item's video in an ExoPlayer view. onCreateView reads the item from the host
 * activity's intent, and the stream URL is then resolved through the Vimeo or YouTube extractor,
 * or used as is; onShown builds the player once a content URI exists. The lifecycle callbacks
 * pause playback in onPause, restore it in onResume when it had been requested, and release the
 * player in onDestroy. Player state events toggle the progress bar, and a failed look-up shows a
 * one-button dialog. Pinches on the video frame switch between cropped (zoom) and fitted scaling
 * and report each switch to the registered VideoZoomListertenerCallback.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ObvomexScaleGestureListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class LiveCommentingVideoPlayFragment extends Fragment implements  Player.EventListener, IDialogListener,
        ObvomexScaleGestureListener.ScaleListener {

    private static final String LOG_TAG = "LiveCommentingVideo";
    /**
     * Shared by every instance of this class. init installs it as the process-wide default
     * CookieHandler, so java.net code that consults the default handler then uses its store and
     * its accept-original-server policy.
     */
    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private View shutterView;
    private FrameLayout videoFrame;
    SimpleExoPlayerView simpleExoplayerView;
    private View progressBar;
    private Context context;

    private View topBar;
    private VideoPlayer player;

    /**
     * True when the next preparePlayer call must run initializePlayer with contentUri. It is set
     * when a player is created and after a playback error, and cleared once initializePlayer has
     * run.
     */
    private boolean playerNeedsPrepare;

    private String streamingURL;
    private Uri contentUri;
    private float aspectRatio;
    /**
     * Set in onPause from the player's play-when-ready flag and read in onResume. It only becomes
     * true after a pause while a player existed.
     */
    private boolean isVideoPlayingBeforeGoingToPause = false;
    private boolean isBroadcastRegistered;
    /**
     * Records which of zoomIn and zoomOut last took effect. It starts false, so only zoomIn can
     * act first.
     */
    private boolean scaleTypeWithCropping= false;
    private VideoZoomListertenerCallback videoZoomListertenerCallback;

    // Keyboard is considered hidden while the top bar still fits within the root view
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Worked example: with a root height of 1920 and a bar height of 200 at top 1720, the
            // test is 1720 <= 1720, so the keyboard counts as hidden. If the bar's top moves up to
            // 1000, then 1720 <= 1000 is false and the keyboard counts as shown.
            if (topBar.getRootView().getHeight() - topBar.getHeight() <= topBar.getTop()) {
                onHideKeyboard();
            } else {
                onShowKeyboard();
            }
        }
    };

    // Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not applied at this
        // point.
        View view = inflater.inflate(R.layout.fragment_live_commenting_video_play, null);
        init(view);
        // Without a feed item init closes the screen and binds no views, so nothing is extracted.
        if (progressBar != null) {
            getAbsoluteURL();
        }
        return view;
    }

    private void getAbsoluteURL() {
        // Hidden again by whichever look-up path finishes. For a direct URL it stays until the
        // player reports STATE_READY.
        progressBar.setVisibility(View.VISIBLE);
        // Matching is by case-sensitive substring, and Vimeo is tested first, so a URL containing
        // both "vimeo" and "youtube" goes to the Vimeo extractor. Any other URL is handed straight
        // to the player.
        if (streamingURL.contains("vimeo")) {
            extractVimeoVideo();
        } else if (streamingURL.contains("youtube") || streamingURL.contains("youtu.be")) {
            extractYoutubeVideo();
        } else {
            contentUri = Uri.parse(streamingURL);
            onShown();
        }
    }

    private void extractVimeoVideo() {
        VimeoExtractor.getInstance()
                .fetchVideoWithURL(streamingURL, null, new OnVimeoExtractionListener() {
                    @Override
                    public void onSuccess(final VimeoVideo video) {
                        // The result is applied on the UI thread, and only while the fragment
                        // still has an activity; otherwise it is dropped.
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    // If the Vimeo result has no best stream, the spinner is
                                    // hidden but no player starts and no dialog appears.
                                    String streamURL = video.getBestStream();
                                    if (streamURL != null) {
                                        contentUri = Uri.parse(streamURL);
                                        onShown();
                                    }
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AndroidLogger.logException(throwable.getMessage());
                        if (getActivity() != null) {
                            // As for a failed YouTube look-up, the progress bar is hidden and the
                            // user sees the error dialog.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        showDialog(getString(R.string.error_stream_api_parse));
                                    } catch (Exception e) {
                                        AndroidLogger.logException(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public void extractYoutubeVideo() {
        new YoutubeExtractor(streamingURL, new YouTubeExtractionCallback() {
            @Override
            public void onUrlExtracted(String videoURL) {
                progressBar.setVisibility(View.GONE);
                // A null or empty URL takes the same path as a failed extraction, so the user gets
                // the same error dialog.
                if (!TextUtils.isEmpty(videoURL)) {
                    contentUri = Uri.parse(videoURL);
                    onShown();
                } else {
                    onFailed(null);

                }
            }

            @Override
            public void onFailed(String error) {
                progressBar.setVisibility(View.GONE);
                try {
                    showDialog(getString(R.string.error_stream_api_parse));
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        }).extract();
    }

    private void init(View view) {
        // The feed item arrives in the host activity's intent extras as a nested bundle under
        // "newsfeeditem" and is rebuilt by ConversionHelper.
        Bundle args = getActivity().getIntent().getExtras();
        context= getActivity();
        NewsFeedItem newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(args.getBundle("newsfeeditem"));
        if(newsFeedItem==null){
            getActivity().finish();
            return;
        }
        streamingURL = newsFeedItem.getContent().getUrl();
        shutterView = view.findViewById(R.id.shutter);
        simpleExoplayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
        simpleExoplayerView.setUseController(false);
        videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        AppUtils.setProgressColor(getActivity(), view ,R.id.progressbar);
        progressBar.bringToFront();

        // The handler is replaced only when a different one is installed, so re-entering the
        // screen keeps the same static manager and its stored cookies.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        //Get screen dimension
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width over height in pixels: for example, 1080 by 1920 gives 0.5625. It is taken
        // from the display, not from the video.
        this.aspectRatio = (float) metrics.widthPixels / metrics.heightPixels;


       // The listener receives this fragment as its ScaleListener, so recognised pinches arrive
       // here as zoomIn or zoomOut calls.
       scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ObvomexScaleGestureListener(LiveCommentingVideoPlayFragment.this));
        videoFrame.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, which keeps the rest of each gesture
                // flowing to the detector so it can track a pinch. It also keeps the frame's own
                // onTouchEvent from seeing these events.
                return true;
            }
        });
    }

    protected void onShowKeyboard() {
        // bringToFront moves the bar to the end of its parent's drawing order, so it draws above
        // its siblings.
        topBar.bringToFront();
        topBar.setFocusable(true);
    }

    protected void onHideKeyboard() {
    }

    // Internal methods
    private void preparePlayer(boolean playWhenReady) {

        // The player is created lazily. releasePlayer sets it back to null, so a later call builds
        // a fresh one.
        if (player == null) {
            player = new VideoPlayer(getActivity(), simpleExoplayerView);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            // The fragment registers itself as the Player.EventListener, which drives the progress
            // bar and the playerNeedsPrepare flag.
            player.initializePlayer(contentUri, this);
            playerNeedsPrepare = false;
        }
        // Applied on every call, even when the player was already prepared.
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player lives until the fragment is destroyed; pause and resume only toggle
        // play-when-ready and keep the same instance.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVideoPlayingBeforeGoingToPause) {
            // Playback resumes only if it was requested when the fragment paused.
            player.setPlayWhenReady(true);
        }
    }

    private void onShown() {
        // A look-up that ends after the screen is gone (the fragment has left its activity) starts
        // no player: onDestroy, which releases it, has already run.
        if (contentUri == null || getActivity() == null) {
            return;
        }
        // Once a player exists, later calls leave it alone, so another successful look-up neither
        // restarts nor replaces the stream.
        if (player == null) {
            preparePlayer(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Saving the request before pausing means a video the user had already paused stays
            // paused after resume.
            isVideoPlayingBeforeGoingToPause = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    //
    // Player.EventListener implementation
    //

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Do nothing.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {

            case Player.STATE_BUFFERING:
                // Only buffering and ready change the spinner; idle and ended leave it as it was.
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);

            default:
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nohting
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nohting
    }

    @Override
    public void onPositionDiscontinuity() {
        // Do nohting
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Nothing is retried here; the flag only makes the next preparePlayer call run
        // initializePlayer with contentUri again.
        playerNeedsPrepare = true;
    }

    private void showDialog(String message) {
        try {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message,
                    "ButtonDialogFragment");
            // The dialog's single button is added under the key "cancel" and carries the OK label.
            builder.addButton("cancel", getString(R.string.button_ok));
            builder.setListener(this);
            // context is the host activity saved in init. If the cast or the builder throws, the
            // error is logged and no dialog is shown.
            builder.showDialog((ParentBaseActivity)context);
        } catch (Exception e1) {
            AndroidLogger.logException(e1.getMessage());
        }
    }

    @Override
    public void onDialogAction(String flag, String action) {
        // An "ok" action keeps the screen open, "cancel" finishes the host activity, and any other
        // action is ignored.
        if (action.equals("ok")) {
            return;
        } else if (action.equals("cancel")) {
            ((Activity) context).finish();
        }

    }

    @Override
    public void zoomIn() {
        // Acts only on the uncropped-to-cropped transition, so repeated pinches do not re-apply
        // it. setVideoCallback must be called before the first pinch; a pinch while no player
        // exists yet (the stream is still being looked up, or was not found) is ignored.
        if(scaleTypeWithCropping==false && player != null){
            player.setScaleWithCropping();
            scaleTypeWithCropping=!scaleTypeWithCropping;
            videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
            // Playback is paused around the resize-mode change and then set to play, so the video
            // plays after a zoom even if it had been paused.
            player.setPlayWhenReady(false);
            simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void zoomOut() {
        // Acts only on the cropped-to-fitted transition, which a successful zoomIn must have made
        // first.
        if(scaleTypeWithCropping==true) {
            player.setScaleWithoutCropping();
            scaleTypeWithCropping=!scaleTypeWithCropping;
            // Reports false to the callback and, like zoomIn, sets playback to play after
            // switching to RESIZE_MODE_FIT.
            videoZoomListertenerCallback.isVideoScaledWithCropping(scaleTypeWithCropping);
            player.setPlayWhenReady(false);
            simpleExoplayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setPlayWhenReady(true);
        }
    }

    public void setVideoCallback(VideoZoomListertenerCallback zoomCallback){
        videoZoomListertenerCallback=zoomCallback;
    }

    /**
     * Receives the new cropping state after each actual switch: true from zoomIn and false from
     * zoomOut. Pinches that change nothing produce no call.
     */
    public interface VideoZoomListertenerCallback {
       void isVideoScaledWithCropping(boolean scaledWithCropping);
    }

    /**
     * Built in init and fed every touch on the video frame.
     */
    ScaleGestureDetector scaleGestureDetector;
}
