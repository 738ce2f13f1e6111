package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records a video with the back camera for a self-published post, for at most
 * {@link #EXTRA_RECORD_TIME} seconds, then hands the file to PublishActivity with the same extras.
 * <p>
 * Extras: {@link #EXTRA_RECORD_TIME} the longest recording in seconds, {@link #EXTRA_FILE_PATH}
 * where to write it (empty: a new file of the app), {@link #EXTRA_TYPE} the post type and
 * {@link #EXTRA_ACCESS_LEVEL} the chosen access levels, both passed on.
 */
public class VideoCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    public static final String EXTRA_RECORD_TIME = "RecordTime";
    public static final String EXTRA_FILE_PATH = "File_path";
    public static final String EXTRA_TYPE = "Type";
    public static final String EXTRA_ACCESS_LEVEL = "AccessLevel";

    private static final int DEFAULT_RECORD_TIME = 30;
    private static final int REQUEST_CODE_RECORD_PERMISSIONS = 4101;
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long elapsed = (System.currentTimeMillis() - recordingStartedAt) / 1000;
            showTimeLeft(Math.max(0, recordTime - elapsed));
            handler.postDelayed(this, 1000);
        }
    };

    private SurfaceHolder surfaceHolder;
    private TextView tvTimer;
    private ImageButton btnRecord;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private int recordTime;
    private int type;
    private ArrayList<String> accessLevels;
    private File outputFile;
    private boolean recording;
    private long recordingStartedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture);

        recordTime = getIntent().getIntExtra(EXTRA_RECORD_TIME, DEFAULT_RECORD_TIME);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        accessLevels = getIntent().getStringArrayListExtra(EXTRA_ACCESS_LEVEL);
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        outputFile = TextUtils.isEmpty(filePath) ? newVideoFile() : new File(filePath);

        tvTimer = findViewById(R.id.video_capture_timer);
        btnRecord = findViewById(R.id.video_capture_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
            }
        });
        showTimeLeft(recordTime);

        SurfaceView preview = findViewById(R.id.video_capture_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);

        if (!hasRecordPermissions()) {
            ActivityCompat.requestPermissions(this, RECORD_PERMISSIONS, REQUEST_CODE_RECORD_PERMISSIONS);
        }
    }

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasRecordPermissions()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // A recording cut short by leaving the screen is thrown away.
        stopRecording(false);
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_RECORD_PERMISSIONS) {
            return;
        }
        if (hasRecordPermissions()) {
            openCamera();
        } else {
            Toast.makeText(this, R.string.video_capture_permission, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private boolean hasRecordPermissions() {
        for (String permission : RECORD_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ---- camera preview -----------------------------------------------------------------------

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            AndroidLogger.logException("Camera not available: " + e.getMessage());
        }
        if (camera == null) {
            Toast.makeText(this, R.string.video_capture_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            AndroidLogger.logException("Camera preview failed: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!recording) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null && !recording) {
            camera.stopPreview();
        }
    }

    // ---- recording ----------------------------------------------------------------------------

    private void startRecording() {
        if (camera == null) {
            return;
        }
        File folder = outputFile.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            AndroidLogger.logException("Cannot make " + folder);
        }
        mediaRecorder = new MediaRecorder();
        try {
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.setMaxDuration(recordTime * 1000);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording(true);
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            AndroidLogger.logException("Recording failed: " + e.getMessage());
            releaseRecorder();
            Toast.makeText(this, R.string.video_capture_failed, Toast.LENGTH_LONG).show();
            return;
        }
        recording = true;
        recordingStartedAt = System.currentTimeMillis();
        btnRecord.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(countdown);
    }

    /**
     * Ends the recording; when publish is true the video goes on to PublishActivity.
     */
    private void stopRecording(boolean publish) {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(countdown);
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no video.
            AndroidLogger.logException("No video recorded: " + e.getMessage());
            recorded = false;
        }
        releaseRecorder();
        btnRecord.setImageResource(android.R.drawable.ic_media_play);
        showTimeLeft(recordTime);
        if (!publish) {
            return;
        }
        if (recorded) {
            openPublishActivity();
        } else {
            Toast.makeText(this, R.string.video_capture_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void openPublishActivity() {
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra(EXTRA_RECORD_TIME, recordTime);
        intent.putExtra(EXTRA_FILE_PATH, outputFile.getAbsolutePath());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ACCESS_LEVEL, accessLevels);
        startActivity(intent);
        finish();
    }

    private void showTimeLeft(long seconds) {
        tvTimer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * A new file in the app's movies folder, named by the time.
     */
    private File newVideoFile() {
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = new File(getFilesDir(), "videos");
        }
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        return new File(folder, name);
    }
}
