/*
 * Streams the device camera and microphone as an FLV stream to the URL passed in the hosting
 * activity's intent, and keeps a backend and a YouTube live event informed while it runs.
 * onCreateView opens the camera and registers this fragment as surface callback, and
 * surfaceCreated starts the preview and then startRecording, which builds the FFmpegFrameRecorder
 * and starts an uploader thread and an audio thread. onPreviewFrame queues camera frames for
 * UploaderRunnable, which rotates them into the shared yuv/yuv1 buffers and records them, while
 * AudioRecordRunnable records microphone samples into the same recorder. The volatile flags
 * recording, runAudioThread and runUploaderThread coordinate the threads. Ending goes through a
 * dialog to endChat and stopRecording, which joins both threads before stopping the recorder and
 * then calls executeChatCardApi.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.viewmodel.CameraManager;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.YouTubeApi;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

public class VideoBroadcastingFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener, IDialogListener {

    /**
     * Intent-extra key for the stream target; initObvomexHandler reads the same key as the literal
     * "stream_url".
     */
    public static final String STREAM_URL = "stream_url";
    private static final String LOG_TAG = "LiveVideoChat";
    /**
     * Delay between YouTube event calls: 5 * 1000 = 5000 ms.
     */
    private static final long UPDATE_TIME_youtubeAPI = 5 * 1000;
    /**
     * Delay between backend status pings: 80 * 1000 = 80000 ms.
     */
    private static final long UPDATE_TIME = 80 * 1000;
    private Activity mActivity;
    private String streamUrl;
    /**
     * Set on the first YouTube pass, before its backend call, so updateStatusOfVideoChat and the
     * live icon are attempted at most once per fragment instance, even if that call fails.
     */
    private boolean isUpdateLiveVideoStatus;
    private SurfaceView svVideo;
    private ImageView liveIcon, btToggle;
    private SurfaceHolder holder;
    private SurfaceHolder.Callback surfaceCallback;
    private CameraManager cameraManager;
    /**
     * Camera preview size in sensor orientation; the recorder and yuvImage swap them because
     * frames are rotated by 90 or 270 degrees before encoding.
     */
    private int width, height;
    /**
     * Once set, internetConnectivityReceiver ignores every later broadcast, so at most one of its
     * dialogs or end flows is started.
     */
    private boolean isDialogShown;

    /**
     * Shared by AudioRecord and the recorder so the encoded audio rate matches the captured rate.
     */
    private int sampleAudioRateInHz = 44100;
    /**
     * Default only; surfaceCreated and surfaceChanged overwrite it with the camera's preview frame
     * rate.
     */
    private int frameRate = 30;
    /**
     * Output of the 90-degree rotation and the transpose step of the 270-degree rotation; yuv1
     * holds the 180-degree flip. Both are allocated only in onCameraSizeChanged.
     */
    private byte[] yuv;
    private byte[] yuv1;

    private int VIDEO_BITRATE = 500000;
    private int AUDIO_BITRATE = 128000;

    /* audio data getting thread */
    private AudioRecord audioRecord;
    /**
     * Created in initRecorder but its thread is started only after recorder.start() succeeds.
     */
    private AudioRecordRunnable audioRecordRunnable;
    private Thread audioThread;
    /**
     * Cleared by stopRecording to end the audio read loop; volatile so the audio thread sees the
     * change.
     */
    private volatile boolean runAudioThread = true;

    /**
     * Two unsigned-byte channels of height x width give height*width*2 bytes, enough for a rotated
     * YUV 4:2:0 frame of height*width*3/2 bytes.
     */
    private Frame yuvImage = null;

    /**
     * Set in onStop; onResume treats a return after a stop as an interrupted broadcast.
     */
    private volatile boolean mStopped;

    /**
     * Despite the name, true while the receiver is registered; it keeps registerReceiver and
     * unRegisterReceiver from acting twice.
     */
    private boolean isInternetReceiverNotRegistered;

    /* video data getting thread */
    private FFmpegFrameRecorder recorder;
    /**
     * Set only after recorder.start() succeeds and cleared by endChat or onDestroy; it gates frame
     * queueing, sample recording and the rescheduling of both periodic runnables.
     */
    private volatile boolean recording = false;
    /**
     * Makes stopRecording run its shutdown at most once per fragment instance.
     */
    private boolean stopStarted;

    private NewsFeedItem newsFeedItem;
    private UploaderRunnable uploaderRunnable;
    /**
     * Cleared by stopRecording so UploaderRunnable's loop exits before the recorder is stopped.
     */
    private volatile boolean runUploaderThread = true;

    private Thread uploderThread;

    /**
     * Handlers constructed without a Looper bind to the thread that creates the fragment, so the
     * runnables below run there and hand network work to new threads.
     */
    private Handler updateObvomexCMSHandler = new Handler();
    private Handler updateYoutubeHandler = new Handler();
    private long startTime = 0;
    /**
     * Pings the backend with the content id every UPDATE_TIME on a new thread, because the
     * handler's thread must not block on the network.
     */
    private Runnable updateObvomexCMSRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) return;
                    Response response = RestContext.updateLiveChatStatus(accessToken.getAccessToken(),"" + newsFeedItem.getContent().getId());
                    if (!response.isSuccess()) return;
                }
            }).start();

            // The chain continues only while recording; once endChat clears the flag, the next run
            // does not post again.
            if (recording)
                updateObvomexCMSHandler.postDelayed(updateObvomexCMSRunnable, UPDATE_TIME);
        }
    };

    /**
     * Every UPDATE_TIME_youtubeAPI calls YouTubeApi.startEvent on a new thread; the first pass
     * also reports the chat status to the backend and reveals the live icon.
     */
    private Runnable updateYoutubeEventRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        YouTubeApi.startEvent();
                        if (isUpdateLiveVideoStatus == false) {
                            isUpdateLiveVideoStatus = true;
                            final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            if (accessToken == null) return;
                            Response response = RestContext.updateStatusOfVideoChat(accessToken.getAccessToken(), newsFeedItem.getId());
                            // A null or failed status report stops this pass with the interruption
                            // dialog instead of showing the live icon.
                            if (response == null || !response.isSuccess()) {
                                showInterruptionError();
                                return;
                            }

                            // The icon must be changed on the UI thread because this code runs on
                            // a background thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (liveIcon != null)
                                        liveIcon.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    } catch (Exception exc) {
                        AndroidLogger.logException(exc.getMessage());
                    }

                }
            }).start();
            if (recording)
                updateYoutubeHandler.postDelayed(updateYoutubeEventRunnable, UPDATE_TIME_youtubeAPI);
        }
    };

    /**
     * Handles local broadcasts registered in registerReceiver: connection loss, live chat failure
     * and an external request to end the chat.
     */
    private BroadcastReceiver internetConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDialogShown)
                return;
            // Connection loss only matters while recording; its dialog's OK finishes the activity
            // directly instead of going through endChat.
            if (intent.getAction().equals("Broadcats_internet_dissconected")) {
                if (mActivity != null)
                    if (recording) {
                        isDialogShown = true;
                        ((ParentBaseActivity) mActivity).showDialogWithOneButton(getString(R.string.error_connetion_lost), getString(R.string.button_ok).toUpperCase(), new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                if (mActivity != null)
                                    mActivity.finish();
                            }
                        });
                    }
            } else if (intent.getAction().equals("LiveChatFailure")) {
                // The interruption dialog routes its OK to onDialogAction, which ends the YouTube
                // event and the chat.
                if (recording) {
                    isDialogShown = true;
                    showInterruptionError();
                }
            } else if (intent.getAction().equals("liveVideoChatEnd")) {
                // endLiveChat asks for confirmation first if recording, otherwise finishes the
                // activity.
                isDialogShown = true;
                endLiveChat();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached so background threads and dialog callbacks can reach the activity.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_live_video_broadcasting, null);

        svVideo = view.findViewById(R.id.live_broadcast_sv_video);

        liveIcon = view.findViewById(R.id.live_broadcast_bt_broadcast);

        svVideo.setOnClickListener(this);

        Picasso.with(getActivity()).load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon()).into(liveIcon);

        // The SurfaceView is sized to the full display in pixels, e.g. 1080 x 1920, regardless of
        // the camera preview's aspect ratio.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        mDisplay.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        svVideo.setLayoutParams(param);
        btToggle = view.findViewById(R.id.live_broadcast_bt_toggle);
        btToggle.setOnClickListener(this);

        // Kept in a field so the same callback object can later be removed in onPause and
        // surfaceDestroyed.
        surfaceCallback = this;
        cameraManager = new CameraManager(mActivity, this);

        // Registers the surface callback; recording starts later in surfaceCreated, which runs
        // after this view is attached, by which point initObvomexHandler has set streamUrl.
        startInitializationSequence();

        initObvomexHandler();
        return view;
    }

    /**
     * Runs after the stream stops: loads the chat card for the content and, on success, broadcasts
     * that the live chat ended and dismisses the progress dialog shown by endChat. It returns at
     * once when offline.
     */
    public void executeChatCardApi() {
        if (!AppDelegate.getInstance().isOnline())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        ((ParentBaseActivity) mActivity).showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    // The argument values after the token and content id are fixed literals passed
                    // through to RestContext.loadChatCard.
                    Response response = RestContext.loadChatCard(accessToken.getAccessToken(), "0", "" + newsFeedItem.getContent().getId(), false, false, false, false, false, false, 0, -1, 5);
                    if (mActivity == null) return;
                    if (!response.isSuccess()) {
                        ((ParentBaseActivity) mActivity).dismissProgressDialog();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        return;
                    }

                    // Sent with Context.sendBroadcast, not LocalBroadcastManager, carrying the
                    // news feed item id under "item".
                    Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED");
                    intent.putExtra("item", newsFeedItem.getId());
                    mActivity.sendBroadcast(intent);
                    ((ParentBaseActivity) mActivity).dismissProgressDialog();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (Exception exc) {
                    AndroidLogger.logException(exc.getMessage());
                }
            }
        }).start();

    }

    /**
     * OK from the interruption or connection-lost dialogs: the YouTube event is ended first, then
     * the stream is stopped if still recording, otherwise the activity is closed.
     */
    @Override
    public void onDialogAction(String identifier, String action) {
        if (action.equals("ok")) {
            if (mActivity != null) {
                endYoutubeEvent();
                if (recording)
                    endChat();
                else
                    mActivity.finish();
            }
        }

    }

    /**
     * Reads the news feed item and stream URL from the activity's intent extras and starts both
     * periodic runnables. Without an item it returns early, leaving streamUrl null, so
     * initRecorder creates no recorder.
     */
    private void initObvomexHandler() {
        Bundle args = getActivity().getIntent().getExtras();
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(args.getBundle("newsfeeditem"));
        if (newsFeedItem == null) {
            return;
        }

        streamUrl = args.getString("stream_url");
        // The first runs happen only after their full delays: 80 s for the backend and 5 s for
        // YouTube.
        updateObvomexCMSHandler.postDelayed(updateObvomexCMSRunnable, UPDATE_TIME);
        updateYoutubeHandler.postDelayed(updateYoutubeEventRunnable, UPDATE_TIME_youtubeAPI);
    }

    @Override
    public void onResume() {
        super.onResume();
        surfaceCallback = this;
        // A resume after onStop means the camera was released, so the broadcast is reported as
        // interrupted.
        if (mStopped) {
            mStopped = false;
            showInterruptionError();
        }

        registerReceiver();
    }

    /**
     * Registers for the three local actions handled by internetConnectivityReceiver; the flag
     * prevents a second registration.
     */
    private void registerReceiver() {
        if (!isInternetReceiverNotRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Broadcats_internet_dissconected");
            intentFilter.addAction("liveVideoChatEnd");
            intentFilter.addAction("LiveChatFailure");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(internetConnectivityReceiver,
                    intentFilter);
            isInternetReceiverNotRegistered = true;
        }
    }

    /**
     * Releases any held camera before opening one. When no camera is found, only a toast is shown
     * and no surface callback is added, so surfaceCreated, and with it recording, never starts.
     */
    public void startInitializationSequence() {
        cameraManager.releaseCamera();
        try {
            this.cameraManager.initCamera(mActivity);

            initSurfaceCallback();

        } catch (CameraManager.NoCameraDeviceFoundException e) {
            Toast.makeText(mActivity, getString(R.string.error_no_camera_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void initSurfaceCallback() {
        SurfaceHolder h = svVideo.getHolder();
        h.addCallback(surfaceCallback);
        h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void releaseSurfaceCallback(SurfaceHolder h) {
        h.removeCallback(surfaceCallback);
    }

    /**
     * Requests a single autofocus pass; the focus result is ignored.
     */
    public void onSurfaceClick() {
        if (cameraManager.getCamera() != null) {
            cameraManager.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                }
            });
        }
    }

    /**
     * Uses the holder stored by surfaceCreated to reopen the preview on the other camera.
     */
    public void onToggleClick() {
        if (cameraManager != null)
            cameraManager.toggleCamera(holder, this, mActivity, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops surface events and broadcasts while paused; onResume registers the receiver again.
        svVideo.getHolder().removeCallback(surfaceCallback);
        unRegisterReceiver();
    }

    private void unRegisterReceiver() {
        if (isInternetReceiverNotRegistered) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                        internetConnectivityReceiver);
            } catch (Exception exc) {
                AndroidLogger.logException(exc.getMessage());
            }
            isInternetReceiverNotRegistered = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop releases the camera, so onResume later shows the interruption dialog.
        mStopped = true;
        cameraManager.stopPreview();
        cameraManager.releaseCamera();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing recording first stops frame queueing and sample writes; stopRecording is
        // skipped if endChat already started it.
        recording = false;
        stopRecording();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving before recorder.start() succeeds or after endChat are dropped.
        if (!recording) return;

        // Frames are queued only while the microphone is actually capturing. If the microphone
        // has been started but is not capturing, a connection-lost dialog is shown instead.
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            if (uploaderRunnable != null) {
                uploaderRunnable.addNewArray(data);
            }
        } else if (audioRecord != null) {
            ((ParentBaseActivity) mActivity).showDialogWithOneButton(getString(R.string.error_connetion_lost),
                    getString(R.string.button_ok), this);
            // Resets the timestamp base while the dialog is shown.
            startTime = System.currentTimeMillis();
            return;
        }
    }

    /**
     * Flips a YUV 4:2:0 frame by 180 degrees into yuv1. It reverses the Y plane byte by byte, then
     * walks the interleaved chroma pairs from the end while keeping each pair's byte order. For
     * 4x2: Y is copied as data[7]..data[0]; chroma i=11 writes data[10],data[11], then i=9 writes
     * data[8],data[9].
     */
    private byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        int i = 0;
        int count = 0;
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv1[count] = data[i];
            count++;
        }
        for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i -= 2) {
            yuv1[count++] = data[i - 1];
            yuv1[count++] = data[i];
        }
        return yuv1;
    }

    /**
     * Produces a 270-degree rotation by transposing the frame into yuv (column i becomes row i)
     * and then flipping that by 180 degrees into yuv1.
     */
    private byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        int nWidth = 0, nHeight = 0;
        int wh = 0;
        int uvHeight = 0;
        if (imageWidth != nWidth || imageHeight != nHeight) {
            nWidth = imageWidth;
            nHeight = imageHeight;
            // wh is the Y plane size and the offset where the chroma plane starts; the chroma
            // plane has height/2 rows.
            wh = imageWidth * imageHeight;
            uvHeight = imageHeight >> 1;// uvHeight = height / 2
        }

        // transpose the Y plane
        int k = 0;
        for (int i = 0; i < imageWidth; i++) {
            int nPos = 0;
            for (int j = 0; j < imageHeight; j++) {
                yuv[k] = data[nPos + i];
                k++;
                nPos += imageWidth;
            }
        }
        // Transposes the chroma plane column pair by column pair, keeping each two-byte pair
        // together.
        for (int i = 0; i < imageWidth; i += 2) {
            int nPos = wh;
            for (int j = 0; j < uvHeight; j++) {
                yuv[k] = data[nPos + i];
                yuv[k + 1] = data[nPos + i + 1];
                k += 2;
                nPos += imageWidth;
            }
        }
        // The returned array is yuv1, not yuv.
        return rotateYUV420Degree180(yuv, imageWidth, imageHeight);
    }

    /**
     * Rotates clockwise by 90 degrees into yuv: output row i is source column i read bottom to
     * top. For 4x2, the Y output starts data[4], data[0], data[5], data[1].
     */
    private byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        int count = 0; //yuv 為 byte[] 物件

        for (int i = 0; i < imageWidth; i++) {
            for (int j = imageHeight - 1; j >= 0; j--) {
                yuv[count] = data[j * imageWidth + i];
                count++;
            }
        }

        // Chroma is filled backwards from the last byte, writing the right byte of each pair
        // first, so each pair reads in its source order going forward.
        int i = imageWidth * imageHeight * 3 / 2 - 1;
        int uvHeight = imageHeight / 2;

        for (int j = imageWidth - 1; j > 0; j -= 2) {
            for (int k = 0; k < uvHeight; k++) {
                yuv[i--] = data[imageWidth * imageHeight + j + k * imageWidth];
                yuv[i--] = data[imageWidth * imageHeight + j - 1 + k * imageWidth];
            }
        }

        // UploaderRunnable ignores this return value and reads yuv directly.
        return yuv;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Stored for onToggleClick, which needs the holder to restart the preview.
            this.holder = holder;
            cameraManager.initPreview(holder, this);
            Camera.Parameters parameters = cameraManager.getCamera().getParameters();
            width = parameters.getPreviewSize().width;
            height = parameters.getPreviewSize().height;
            frameRate = parameters.getPreviewFrameRate();
            cameraManager.startPreview();

            // Recording starts only after the preview size and frame rate are known, because
            // initRecorder sizes the recorder and yuvImage from them.
            startRecording();

        } catch (Exception exc) {
            // The camera is released so that it is not left held, and the user is told.
            try {
                AndroidLogger.logException(exc.getMessage());
            } catch (Exception exc1) {
                cameraManager.releaseCamera();
            }
            // The camera is released and the interruption dialog shown on any failure, including a
            // failed recorder setup.
            cameraManager.releaseCamera();
            showInterruptionError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Refreshes the preview size and rate, hands the new surface size to CameraManager, and
        // rebuilds yuvImage for the rotated portrait size.
        Camera.Parameters parameters = cameraManager.getCamera().getParameters();
        width = parameters.getPreviewSize().width;
        height = parameters.getPreviewSize().height;
        frameRate = parameters.getPreviewFrameRate();
        cameraManager.previewHeight = h;
        cameraManager.previewWidth = w;
        cameraManager.handleSurfaceChanged();
        yuvImage = new Frame(height, width, Frame.DEPTH_UBYTE, 2);
        // false is passed where onToggleClick passes true; it reopens the preview on the new
        // surface.
        cameraManager.toggleCamera(holder, this, getActivity(), false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            releaseSurfaceCallback(holder);
            // RuntimeExceptions from the release are swallowed so surface teardown always
            // completes.
            cameraManager.releaseCamera();
        } catch (RuntimeException e) {
        }
    }

    /**
     * Prepares the encoder and both worker threads without starting them. With an empty streamUrl
     * it returns with recorder null; recorder.start() in startRecording then throws, and its catch
     * logs the error without showing a dialog.
     */
    private void initRecorder() {
        if (yuvImage == null) {
            yuvImage = new Frame(height, width, Frame.DEPTH_UBYTE, 2);
        }

        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }

        // Width and height are passed swapped because frames are rotated to portrait; the final 1
        // is one audio channel, matching the mono AudioRecord.
        recorder = new FFmpegFrameRecorder(streamUrl, height,
                width, 1);
        recorder.setFormat("flv");
        recorder.setSampleRate(sampleAudioRateInHz);
        recorder.setFrameRate(frameRate);

        audioRecordRunnable = new AudioRecordRunnable();
        audioThread = new Thread(audioRecordRunnable);
        runAudioThread = true;

        uploaderRunnable = new UploaderRunnable();
        uploderThread = new Thread(uploaderRunnable);
        runUploaderThread = true;

    }

    /**
     * recorder.start() must succeed before recording is set and the threads start, and startTime
     * becomes the base for video timestamps.
     */
    public void startRecording() {

        initRecorder();

        try {
            recorder.start();
            startTime = System.currentTimeMillis();
            recording = true;
            uploderThread.start();
            audioThread.start();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
            if (recorder != null)
                showInterruptionError();
        }

    }

    public void stopRecording() {
        // endChat and onDestroy both stop; only the first call runs the stop.
        if (stopStarted)
            return;
        stopStarted = true;
        // Shutdown runs on its own thread because join blocks until both worker loops end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runAudioThread = false;
                runUploaderThread = false;
                try {
                    // The audio thread is joined first; it stops and releases the microphone
                    // itself before exiting.
                    if (audioThread != null)
                        audioThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }

                try {
                    if (uploderThread != null)
                        uploderThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                audioRecordRunnable = null;
                audioThread = null;
                uploaderRunnable = null;
                uploderThread = null;

                // The recorder is stopped only after both threads have ended, so no thread writes
                // to it during stop or release; the camera is released in finally even if stop
                // fails.
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } catch (FrameRecorder.Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    } finally {
                        try {
                            recorder.release();
                        } catch (FrameRecorder.Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        cameraManager.releaseCamera();
                    }
                    recorder = null;
                }
                if (mActivity == null)
                    return;
                // executeChatCardApi is started on the UI thread; it then does its own network
                // work on a new thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            executeChatCardApi();
                        } catch (Exception exc) {
                            AndroidLogger.logException(exc.getMessage());
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_broadcast_bt_toggle:
                onToggleClick();
                break;
            case R.id.live_end_chat:
                endLiveChat();
                break;
            case R.id.live_broadcast_sv_video:
                onSurfaceClick();
                break;
        }
    }

    /**
     * While recording, asks for confirmation and ends only if recording is still true when OK is
     * pressed; otherwise it ends the YouTube event and closes the activity at once.
     */
    private void endLiveChat() {
        if (recording) {
            ((ParentBaseActivity) mActivity).showDialog(getString(R.string.text_leave_live_chat), getString(R.string.cancel), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String action) {
                    if (action.equals("ok") && recording) {
                        endYoutubeEvent();
                        endChat();
                    }
                }
            });
        } else {
            endYoutubeEvent();
            if (mActivity != null)
                mActivity.finish();
        }
    }

    /**
     * Clearing recording before stopRecording stops frame and sample writes at once; the progress
     * dialog stays up until executeChatCardApi dismisses it.
     */
    private void endChat() {
        if (recording) {
            recording = false;
            ((ParentBaseActivity) mActivity).showProgressDialog(R.string.dialog_msg_wait);
            stopRecording();
        }
    }

    /**
     * A YUV 4:2:0 frame uses 1.5 bytes per pixel, e.g. 640 x 480 gives 460800 bytes for each
     * buffer.
     */
    public void onCameraSizeChanged(int w, int h) {
        int size = w * h * 3 / 2;
        yuv = new byte[size];
        yuv1 = new byte[size];
    }

    private void showInterruptionError() {
        if (mActivity == null)
            return;
        try {
            ((ParentBaseActivity) mActivity).showDialogWithOneButton(getString(R.string.error_interruption), getString(R.string.button_ok).toUpperCase(), this);
        } catch (IllegalStateException e) {
            // getString throws IllegalStateException when the fragment is not attached; the dialog
            // is then skipped.
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * YouTubeApi.endEvent runs on a new thread so a network call never blocks the caller.
     */
    private void endYoutubeEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    YouTubeApi.endEvent();

                } catch (IOException exc) {
                    AndroidLogger.logException(exc.getMessage());
                }
            }
        }).start();
    }

    // ---------------------------------------
    // audio thread, gets and encodes audio data
    // ---------------------------------------
    class AudioRecordRunnable implements Runnable {

        @Override
        public void run() {
            // Urgent audio priority reduces the chance that microphone reads fall behind.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Audio
            int bufferSize;

            bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleAudioRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            // The buffer holds bufferSize shorts, and each read asks for its full capacity.
            ShortBuffer audioData = ShortBuffer.allocate(bufferSize);

            record.startRecording();
            // Published only after startRecording, so onPreviewFrame begins queueing frames once
            // the microphone is capturing.
            audioRecord = record;
            /* ffmpeg_audio encoding loop */
            while (runAudioThread) {
                int bufferReadResult = audioRecord.read(audioData.array(), 0, audioData.capacity());
                if (bufferReadResult > 0) {
                    ((Buffer) audioData).limit(bufferReadResult);
                    if (recording) {
                        try {
                            recorder.recordSamples(audioData);
                        } catch (FrameRecorder.Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                }
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }

        }
    }

    /**
     * Passes preview frames from the camera callback to a dedicated encoding thread through a
     * queue guarded by its own lock.
     */
    private class UploaderRunnable implements Runnable {

        private ArrayList<byte[]> byteArray = new ArrayList<>();

        public void addNewArray(byte[] data) {
            synchronized (byteArray) {
                // Caps the queue at three frames; newer frames are dropped until the encoder
                // catches up.
                if (byteArray.size() > 2)
                    return;
                byteArray.add(data);
            }
        }

        @Override
        public void run() {
            // Polls the queue without waiting and encodes one frame per pass until stopRecording
            // clears the flag.
            while (runUploaderThread) {
                byte[] data = null;
                synchronized (byteArray) {
                    if (byteArray.size() > 0)
                        data = byteArray.remove(0);
                }
                if (data != null) {

                    if (yuvImage != null && recording) {
                        byte[] tmpData = null;

                        try {
                            // Rotation 90 leaves its result in yuv and 270 returns yuv1. Any other
                            // rotation leaves tmpData null, the put throws, and the catch logs it,
                            // so that frame is skipped.
                            if (cameraManager.getCurrentRotation() == 90) {
                                rotateYUV420Degree90(data, width,
                                        height);
                                tmpData = yuv;
                            } else if (cameraManager.getCurrentRotation() == 270) {
                                tmpData = rotateYUV420Degree270(data,
                                        width, height);
                            }
                            ((ByteBuffer) yuvImage.image[0].position(0)).put(tmpData);

                            // Elapsed time in microseconds since startTime, e.g. 2.5 s gives
                            // 2500000. It is applied only when ahead of the recorder's own
                            // timestamp, so timestamps never move backward.
                            long t = 1000 * (System.currentTimeMillis() - startTime);
                            if (t > recorder.getTimestamp()) {
                                recorder.setTimestamp(t);
                            }
                            recorder.record(yuvImage);

                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }

                }
            }
        }
    }

}
