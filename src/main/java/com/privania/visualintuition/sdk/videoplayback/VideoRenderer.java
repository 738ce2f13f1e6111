package com.privania.visualintuition.sdk.videoplayback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.Rotation;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.models.Utils;
import com.privania.visualintuition.sdk.utils.CapturePhotoUtils;
import com.privania.visualintuition.sdk.utils.Texture;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;
import com.privania.visualintuition.sdk.vuforia.VuforiaManager;
import com.vuforia.Matrix44F;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Draws the video of the tracked target over the camera image. Each target has an RGB movie and
 * a movie holding its alpha channel; both play into textures and are combined here, so the video
 * can have transparent parts.
 *
 * TRACKING_STATE: 0 searching; 2 a video target is tracked and its video is drawn on it; 3 the
 * target was lost after being found and the video goes on, drawn flat on the screen (where it can
 * also be shown fullscreen).
 */
public class VideoRenderer implements GLSurfaceView.Renderer {

    private static final String LOGTAG = "VideoRenderer";

    public static boolean CAPTURE_PHOTO = false;
    public static VideoPlayerHelper.MEDIA_STATE CURRENT_STATUS = VideoPlayerHelper.MEDIA_STATE.NOT_READY;
    public static boolean FULL_SCREEN = false;
    public static boolean IS_PAUSED = false;
    public static int TRACKING_STATE = 0;

    private static final int STATE_SEARCHING = 0;
    private static final int STATE_TRACKING = 2;
    private static final int STATE_DETACHED = 3;

    /**
     * Indexes in the texture vector that MoviesHandler loads.
     */
    private static final int KEYFRAME_PLAY = 2;
    private static final int KEYFRAME_BUSY = 3;
    private static final int KEYFRAME_ERROR = 4;

    /**
     * Share of the screen a detached video takes when not fullscreen.
     */
    private static final float DETACHED_SCREEN_SHARE = 0.9f;

    private static final String VIDEO_VERTEX_SHADER = "\n"
            + "attribute vec4 vertexPosition;\n"
            + "attribute vec4 vertexTexCoord;\n"
            + "varying vec2 rgbCoord;\n"
            + "varying vec2 alphaCoord;\n"
            + "uniform mat4 modelViewProjectionMatrix;\n"
            + "uniform mat4 rgbTexMatrix;\n"
            + "uniform mat4 alphaTexMatrix;\n"
            + "void main()\n"
            + "{\n"
            + "   gl_Position = modelViewProjectionMatrix * vertexPosition;\n"
            + "   rgbCoord = (rgbTexMatrix * vertexTexCoord).xy;\n"
            + "   alphaCoord = (alphaTexMatrix * vertexTexCoord).xy;\n"
            + "}\n";

    /**
     * The alpha movie is grey: its red channel is the opacity of the RGB movie's pixel.
     */
    private static final String VIDEO_FRAGMENT_SHADER = "\n"
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 rgbCoord;\n"
            + "varying vec2 alphaCoord;\n"
            + "uniform samplerExternalOES rgbSampler;\n"
            + "uniform samplerExternalOES alphaSampler;\n"
            + "void main()\n"
            + "{\n"
            + "   vec4 color = texture2D(rgbSampler, rgbCoord);\n"
            + "   gl_FragColor = vec4(color.rgb, texture2D(alphaSampler, alphaCoord).r);\n"
            + "}\n";

    private static final String KEYFRAME_VERTEX_SHADER = "\n"
            + "attribute vec4 vertexPosition;\n"
            + "attribute vec4 vertexTexCoord;\n"
            + "varying vec2 texCoord;\n"
            + "uniform mat4 modelViewProjectionMatrix;\n"
            + "void main()\n"
            + "{\n"
            + "   gl_Position = modelViewProjectionMatrix * vertexPosition;\n"
            + "   texCoord = vertexTexCoord.xy;\n"
            + "}\n";

    private static final String KEYFRAME_FRAGMENT_SHADER = "\n"
            + "precision mediump float;\n"
            + "varying vec2 texCoord;\n"
            + "uniform sampler2D texSampler2D;\n"
            + "void main()\n"
            + "{\n"
            + "   gl_FragColor = texture2D(texSampler2D, texCoord);\n"
            + "}\n";

    private static final float[] QUAD_VERTICES = {-1f, -1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f, -1f, 1f, 0f};
    private static final float[] QUAD_TEX_COORDS = {0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f, 1f, 0f, 1f, 0f, 1f};
    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 3, 0};

    /**
     * Set by MoviesHandler once the camera screen shows AR; until then no frame is drawn.
     */
    volatile boolean isActive = false;

    private final VICameraActivity activity;
    private final VuforiaManager vuforiaManager;

    private Vector<Texture> textures;
    private String[] targetNames;
    private String[] movieNames;
    private List<TrackableTarget> trackableTargets;
    private VideoPlayerHelper rgbPlayer;
    private VideoPlayerHelper alphaPlayer;

    private volatile boolean loadRequested = false;
    private volatile int currentTarget = -1;
    private int loadedTarget = -1;

    private final float[] customRotation = new float[16];
    private volatile float screenRotation = 0f;
    private int surfaceWidth;
    private int surfaceHeight;

    private final int[] videoTextureIds = new int[2];
    private boolean videoTexturesCreated = false;
    private volatile boolean playersBound = false;
    private int videoProgram;
    private int videoVertexHandle;
    private int videoTexCoordHandle;
    private int videoMvpHandle;
    private int rgbTexMatrixHandle;
    private int alphaTexMatrixHandle;
    private int rgbSamplerHandle;
    private int alphaSamplerHandle;
    private int keyframeProgram;
    private int keyframeVertexHandle;
    private int keyframeTexCoordHandle;
    private int keyframeMvpHandle;
    private int keyframeSamplerHandle;
    private final float[] rgbTexMatrix = new float[16];
    private final float[] alphaTexMatrix = new float[16];

    private final FloatBuffer quadVertices = floatBuffer(QUAD_VERTICES);
    private final FloatBuffer quadTexCoords = floatBuffer(QUAD_TEX_COORDS);
    private final ShortBuffer quadIndices = shortBuffer(QUAD_INDICES);

    public VideoRenderer(VICameraActivity activity, VuforiaManager vuforiaManager) {
        this.activity = activity;
        this.vuforiaManager = vuforiaManager;
        Matrix.setIdentityM(customRotation, 0);
        Matrix.setIdentityM(rgbTexMatrix, 0);
        Matrix.setIdentityM(alphaTexMatrix, 0);
    }

    public void setTextures(Vector<Texture> textures) {
        this.textures = textures;
    }

    /**
     * movieNames holds two paths per target, RGB at 2*i and alpha at 2*i+1, in the order of
     * targetNames and trackableTargets.
     */
    public void setupRenderer(String[] targetNames, String[] movieNames, List<TrackableTarget> trackableTargets) {
        this.targetNames = targetNames;
        this.movieNames = movieNames;
        this.trackableTargets = trackableTargets;
    }

    /**
     * The players get their textures on the GL thread, before the next frame is drawn.
     */
    public void setVideoPlayerHelpers(VideoPlayerHelper rgbPlayer, VideoPlayerHelper alphaPlayer) {
        this.rgbPlayer = rgbPlayer;
        this.alphaPlayer = alphaPlayer;
        this.loadedTarget = -1;
        this.playersBound = false;
    }

    /**
     * Asks for the movies to be loaded again on the GL thread. When the video is being resumed
     * (TRACKING_STATE 3) the last target's movies play from the session's seek position; otherwise
     * the request waits until a target is tracked, which loads its own movies. The movies are those
     * set up from campaignSettings by MoviesHandler.
     */
    public void requestLoad(CampaignSettings campaignSettings) {
        this.loadRequested = true;
    }

    public TrackableTarget getTrackableTarget() {
        int idx = currentTarget;
        if (trackableTargets == null || idx < 0 || idx >= trackableTargets.size()) {
            return null;
        }
        return trackableTargets.get(idx);
    }

    public int getTrackableTargetIdx() {
        return currentTarget;
    }

    /**
     * Turns the video on its target so that its face points along the rotation's (x, y, z)
     * direction; the default (0, 0, 1) lays it flat on the target.
     */
    public void setCustomRotation(Rotation rotation) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (rotation != null) {
            try {
                float x = rotation.getFloatX();
                float y = rotation.getFloatY();
                float z = rotation.getFloatZ();
                float length = (float) Math.sqrt(x * x + y * y + z * z);
                if (length > 0f) {
                    x /= length;
                    y /= length;
                    z /= length;
                    float angle = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, z))));
                    // The axis is (0, 0, 1) x (x, y, z); it vanishes when the face points along z.
                    if (Math.abs(x) > 1e-6f || Math.abs(y) > 1e-6f) {
                        Matrix.rotateM(matrix, 0, angle, -y, x, 0f);
                    } else if (z < 0f) {
                        Matrix.rotateM(matrix, 0, 180f, 1f, 0f, 0f);
                    }
                }
            } catch (RuntimeException e) {
                Log.e(LOGTAG, "Unusable rotation, video kept flat: " + e);
            }
        }
        synchronized (customRotation) {
            System.arraycopy(matrix, 0, customRotation, 0, 16);
        }
    }

    /**
     * Switches the detached video between its normal and fullscreen view. screen is the orientation
     * of the device (0 upright, -1 and 1 turned either way) and sets how the video is turned.
     * Fullscreen needs a detached video of a target that allows it; returns whether the change
     * was made.
     */
    public boolean fullscreenMode(boolean fullscreen, int screen) {
        if (TRACKING_STATE != STATE_DETACHED || getTrackableTarget() == null) {
            FULL_SCREEN = false;
            return false;
        }
        if (fullscreen) {
            Integer allowed = getTrackableTarget().getTarget().getFullScreen();
            if (allowed != null && allowed == 0) {
                return false;
            }
        }
        FULL_SCREEN = fullscreen;
        if (screen == -1) {
            screenRotation = 90f;
        } else if (screen == 1) {
            screenRotation = -90f;
        } else {
            screenRotation = 0f;
        }
        return true;
    }

    public void resetOrientation() {
        FULL_SCREEN = false;
        screenRotation = 0f;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        videoProgram = Utils.createProgramFromShaderSrc(VIDEO_VERTEX_SHADER, VIDEO_FRAGMENT_SHADER);
        videoVertexHandle = GLES20.glGetAttribLocation(videoProgram, "vertexPosition");
        videoTexCoordHandle = GLES20.glGetAttribLocation(videoProgram, "vertexTexCoord");
        videoMvpHandle = GLES20.glGetUniformLocation(videoProgram, "modelViewProjectionMatrix");
        rgbTexMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "rgbTexMatrix");
        alphaTexMatrixHandle = GLES20.glGetUniformLocation(videoProgram, "alphaTexMatrix");
        rgbSamplerHandle = GLES20.glGetUniformLocation(videoProgram, "rgbSampler");
        alphaSamplerHandle = GLES20.glGetUniformLocation(videoProgram, "alphaSampler");

        keyframeProgram = Utils.createProgramFromShaderSrc(KEYFRAME_VERTEX_SHADER, KEYFRAME_FRAGMENT_SHADER);
        keyframeVertexHandle = GLES20.glGetAttribLocation(keyframeProgram, "vertexPosition");
        keyframeTexCoordHandle = GLES20.glGetAttribLocation(keyframeProgram, "vertexTexCoord");
        keyframeMvpHandle = GLES20.glGetUniformLocation(keyframeProgram, "modelViewProjectionMatrix");
        keyframeSamplerHandle = GLES20.glGetUniformLocation(keyframeProgram, "texSampler2D");

        // The movies play into external (OES) textures, one per player.
        GLES20.glGenTextures(2, videoTextureIds, 0);
        for (int textureId : videoTextureIds) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        videoTexturesCreated = true;
        // A new GL context means new textures, so the players are bound again.
        playersBound = false;

        if (textures != null) {
            for (Texture texture : textures) {
                // A picture missing from the assets leaves a null entry.
                if (texture == null) {
                    continue;
                }
                GLES20.glGenTextures(1, texture.getTextureID(), 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureID()[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.getWidth(), texture.getHeight(),
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.getData());
            }
        }
        Utils.checkGLError("VideoRenderer.onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!isActive) {
            return;
        }
        bindPlayers();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        State state = Renderer.getInstance().begin();
        Renderer.getInstance().drawVideoBackground();

        int[] viewport = vuforiaManager.getViewport();
        if (viewport != null) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }

        CURRENT_STATUS = rgbPlayer != null ? rgbPlayer.getStatus() : VideoPlayerHelper.MEDIA_STATE.NOT_READY;
        handleLoadRequest();
        updateVideoTextures();

        TrackableResult found = null;
        int foundIdx = -1;
        if (TRACKING_STATE != STATE_DETACHED) {
            for (int tIdx = 0; tIdx < state.getNumTrackableResults(); tIdx++) {
                TrackableResult result = state.getTrackableResult(tIdx);
                int idx = indexOfTarget(result.getTrackable().getName());
                if (idx >= 0) {
                    found = result;
                    foundIdx = idx;
                    break;
                }
            }
        }

        if (found != null && trackableTargets.get(foundIdx).getTarget().isObject3DEnabled()) {
            // 3D targets are drawn by the model renderer from the next frame on.
            Renderer.getInstance().end();
            activity.switchToModelMode();
            return;
        }

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        if (found != null) {
            onTargetTracked(foundIdx);
            drawOnTarget(Tool.convertPose2GLMatrix(found.getPose()).getData());
        } else if (TRACKING_STATE == STATE_TRACKING) {
            // The target left the camera: the video goes on, on the screen.
            TRACKING_STATE = STATE_DETACHED;
            activity.onTargetLost(currentTarget);
            drawOnScreen();
        } else if (TRACKING_STATE == STATE_DETACHED) {
            drawOnScreen();
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        Renderer.getInstance().end();
        Utils.checkGLError("VideoRenderer.onDrawFrame");

        if (CAPTURE_PHOTO) {
            CAPTURE_PHOTO = false;
            capturePhoto();
        }
    }

    private void bindPlayers() {
        if (playersBound || !videoTexturesCreated || rgbPlayer == null || alphaPlayer == null) {
            return;
        }
        rgbPlayer.setupSurfaceTexture(videoTextureIds[0]);
        alphaPlayer.setupSurfaceTexture(videoTextureIds[1]);
        playersBound = true;
    }

    private void handleLoadRequest() {
        if (!loadRequested || !playersBound || TRACKING_STATE != STATE_DETACHED) {
            return;
        }
        loadRequested = false;
        int idx = currentTarget >= 0 ? currentTarget : lastPlayedTarget();
        if (trackableTargets == null || idx < 0 || idx >= trackableTargets.size()) {
            return;
        }
        currentTarget = idx;
        loadMovies(idx);
    }

    /**
     * The target whose RGB movie was played last (kept in the session across screens), or -1.
     */
    private int lastPlayedTarget() {
        String lastRgb = VIPreferencesSession.getInstance().getLastRGBName();
        if (lastRgb != null && movieNames != null) {
            for (int i = 0; i * 2 < movieNames.length; i++) {
                if (lastRgb.equals(movieNames[i * 2])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateVideoTextures() {
        if (rgbPlayer == null || alphaPlayer == null || !playersBound) {
            return;
        }
        rgbPlayer.updateVideoData();
        alphaPlayer.updateVideoData();
        rgbPlayer.getSurfaceTextureTransformMatrix(rgbTexMatrix);
        alphaPlayer.getSurfaceTextureTransformMatrix(alphaTexMatrix);
    }

    private int indexOfTarget(String name) {
        if (targetNames == null || name == null) {
            return -1;
        }
        for (int i = 0; i < targetNames.length; i++) {
            if (name.equals(targetNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A newly found target becomes the current one and its movies are loaded and played; the same
     * target found again plays on where it stopped.
     */
    private void onTargetTracked(int idx) {
        boolean newDetection = TRACKING_STATE == STATE_SEARCHING || idx != currentTarget;
        TRACKING_STATE = STATE_TRACKING;
        // A tracked target loads its own movies, so a pending resume is dropped.
        loadRequested = false;

        if (idx != currentTarget) {
            currentTarget = idx;
            VIPreferencesSession.getInstance().saveLastTrackableTargetIdx(idx);
            setCustomRotation(trackableTargets.get(idx).getRotation());
        }
        if (newDetection) {
            activity.onTargetDetected();
        }

        if (loadedTarget != idx || (newDetection && CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.NOT_READY)) {
            VIPreferencesSession.getInstance().setSeekPosition(0);
            loadMovies(idx);
        } else if (!IS_PAUSED && (CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.READY
                || CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.PAUSED
                || CURRENT_STATUS == VideoPlayerHelper.MEDIA_STATE.STOPPED)) {
            rgbPlayer.play();
            alphaPlayer.play();
        }
    }

    private void loadMovies(int idx) {
        if (rgbPlayer == null || alphaPlayer == null || movieNames == null || !playersBound) {
            return;
        }
        rgbPlayer.unload();
        alphaPlayer.unload();
        // Both start once prepared; play() seeks to the session's position.
        rgbPlayer.load(movieNames[idx * 2], true, VIPreferencesSession.getInstance().getSeekPosition());
        alphaPlayer.load(movieNames[idx * 2 + 1], true, VIPreferencesSession.getInstance().getSeekPosition());
        VIPreferencesSession.getInstance().saveLastRGBName(movieNames[idx * 2]);
        VIPreferencesSession.getInstance().saveLastAlphaName(movieNames[idx * 2 + 1]);
        loadedTarget = idx;
    }

    /**
     * The target's scale is the half-width of the video in target units; with maintainAspectRatio
     * the height follows the movie, otherwise the video is square.
     */
    private void drawOnTarget(float[] poseMatrix) {
        Matrix44F projection = vuforiaManager.getProjectionMatrix();
        TrackableTarget target = getTrackableTarget();
        if (projection == null || target == null) {
            return;
        }
        float scale = target.getScale() > 0f ? target.getScale() : 1f;
        Integer maintainAspectRatio = target.getMaintainAspectRatio();
        float aspect = maintainAspectRatio != null && maintainAspectRatio == 1 ? videoAspect() : 1f;

        float[] modelView = new float[16];
        synchronized (customRotation) {
            Matrix.multiplyMM(modelView, 0, poseMatrix, 0, customRotation, 0);
        }
        Matrix.scaleM(modelView, 0, scale, scale * aspect, scale);

        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projection.getData(), 0, modelView, 0);
        drawVideo(mvp);
    }

    /**
     * The detached video keeps the movie's proportions and is centred on the screen, turned with
     * the device in fullscreen.
     */
    private void drawOnScreen() {
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        float[] projection = new float[16];
        Matrix.orthoM(projection, 0, -surfaceWidth / 2f, surfaceWidth / 2f,
                -surfaceHeight / 2f, surfaceHeight / 2f, -1f, 1f);

        float rotation = FULL_SCREEN ? screenRotation : 0f;
        boolean sideways = Math.abs(rotation) == 90f;
        float share = FULL_SCREEN ? 1f : DETACHED_SCREEN_SHARE;
        float availableX = (sideways ? surfaceHeight : surfaceWidth) * share / 2f;
        float availableY = (sideways ? surfaceWidth : surfaceHeight) * share / 2f;
        float aspect = videoAspect();
        float halfWidth = availableX;
        float halfHeight = halfWidth * aspect;
        if (halfHeight > availableY) {
            halfHeight = availableY;
            halfWidth = halfHeight / aspect;
        }

        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.rotateM(model, 0, rotation, 0f, 0f, 1f);
        Matrix.scaleM(model, 0, halfWidth, halfHeight, 1f);

        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        drawVideo(mvp);
    }

    /**
     * Height over width of the movie, or 9/16 while it is not known.
     */
    private float videoAspect() {
        int width = rgbPlayer != null ? rgbPlayer.getVideoWidth() : -1;
        int height = rgbPlayer != null ? rgbPlayer.getVideoHeight() : -1;
        if (width <= 0 || height <= 0) {
            return 9f / 16f;
        }
        return height / (float) width;
    }

    /**
     * Draws the movie frame when there is one; while loading, after an error, or when stopped, the
     * matching icon is drawn over it.
     */
    private void drawVideo(float[] mvp) {
        VideoPlayerHelper.MEDIA_STATE status = CURRENT_STATUS;
        boolean hasFrame = status == VideoPlayerHelper.MEDIA_STATE.PLAYING
                || status == VideoPlayerHelper.MEDIA_STATE.PAUSED
                || status == VideoPlayerHelper.MEDIA_STATE.READY
                || status == VideoPlayerHelper.MEDIA_STATE.STOPPED;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (hasFrame && playersBound) {
            GLES20.glUseProgram(videoProgram);
            GLES20.glVertexAttribPointer(videoVertexHandle, 3, GLES20.GL_FLOAT, false, 0, quadVertices);
            GLES20.glVertexAttribPointer(videoTexCoordHandle, 4, GLES20.GL_FLOAT, false, 0, quadTexCoords);
            GLES20.glEnableVertexAttribArray(videoVertexHandle);
            GLES20.glEnableVertexAttribArray(videoTexCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureIds[0]);
            GLES20.glUniform1i(rgbSamplerHandle, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureIds[1]);
            GLES20.glUniform1i(alphaSamplerHandle, 1);

            GLES20.glUniformMatrix4fv(videoMvpHandle, 1, false, mvp, 0);
            GLES20.glUniformMatrix4fv(rgbTexMatrixHandle, 1, false, rgbTexMatrix, 0);
            GLES20.glUniformMatrix4fv(alphaTexMatrixHandle, 1, false, alphaTexMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, QUAD_INDICES.length, GLES20.GL_UNSIGNED_SHORT, quadIndices);

            GLES20.glDisableVertexAttribArray(videoVertexHandle);
            GLES20.glDisableVertexAttribArray(videoTexCoordHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }

        int icon = -1;
        if (status == VideoPlayerHelper.MEDIA_STATE.ERROR) {
            icon = KEYFRAME_ERROR;
        } else if (!hasFrame) {
            icon = KEYFRAME_BUSY;
        } else if (status != VideoPlayerHelper.MEDIA_STATE.PLAYING) {
            icon = KEYFRAME_PLAY;
        }
        if (icon >= 0) {
            drawKeyframe(icon, mvp);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawKeyframe(int index, float[] mvp) {
        if (textures == null || index >= textures.size() || textures.get(index) == null) {
            return;
        }
        // The icon takes a quarter of the video's width, in its centre.
        float[] iconMvp = new float[16];
        System.arraycopy(mvp, 0, iconMvp, 0, 16);
        Matrix.scaleM(iconMvp, 0, 0.25f, 0.25f, 1f);
        // The icon lies in the video's plane, so it is drawn without the depth test.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glUseProgram(keyframeProgram);
        GLES20.glVertexAttribPointer(keyframeVertexHandle, 3, GLES20.GL_FLOAT, false, 0, quadVertices);
        GLES20.glVertexAttribPointer(keyframeTexCoordHandle, 4, GLES20.GL_FLOAT, false, 0, quadTexCoords);
        GLES20.glEnableVertexAttribArray(keyframeVertexHandle);
        GLES20.glEnableVertexAttribArray(keyframeTexCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.get(index).getTextureID()[0]);
        GLES20.glUniform1i(keyframeSamplerHandle, 0);
        GLES20.glUniformMatrix4fv(keyframeMvpHandle, 1, false, iconMvp, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, QUAD_INDICES.length, GLES20.GL_UNSIGNED_SHORT, quadIndices);
        GLES20.glDisableVertexAttribArray(keyframeVertexHandle);
        GLES20.glDisableVertexAttribArray(keyframeTexCoordHandle);
    }

    /**
     * The Wonder Woman photo: the screen with the placed images, plus the target's watermark,
     * saved to the gallery and shown in the preview. The toolbar and camera button are hidden
     * first, and 100 ms are left for that to show.
     */
    private void capturePhoto() {
        setOverlayVisible(false);
        Observable.just(true)
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, Void>() {
                    @Override
                    public Void call(Boolean aBoolean) {
                        Bitmap photo = addWatermark(activity.takeScreenShot());
                        String uri = CapturePhotoUtils.insertImage(activity.getContentResolver(), photo);
                        activity.getViCameraActivityView().getWonderWomanView().setupPhoto(photo, uri);
                        return null;
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        setOverlayVisible(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Without a screen capture (e.g. refused) the user can try again.
                        Log.e(LOGTAG, "photo capture failed", throwable);
                        setOverlayVisible(true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getViCameraActivityView().showCaptureButton();
                            }
                        });
                    }
                });
    }

    private void setOverlayVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getViCameraActivityView().getToolbar().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (!visible) {
                    activity.getViCameraActivityView().getCameraIv().setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The watermark goes in the bottom-right corner at a quarter of the photo's width.
     */
    private Bitmap addWatermark(Bitmap photo) {
        Target target = activity.getViCameraActivityView().getWonderWomanView().getTarget();
        File file = target != null ? target.getWwWatermarkFile() : null;
        Bitmap watermark = file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (watermark == null) {
            return photo;
        }
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int width = result.getWidth() / 4;
        int height = width * watermark.getHeight() / Math.max(watermark.getWidth(), 1);
        int margin = result.getWidth() / 40;
        Rect dest = new Rect(result.getWidth() - width - margin, result.getHeight() - height - margin,
                result.getWidth() - margin, result.getHeight() - margin);
        canvas.drawBitmap(watermark, null, dest, null);
        return result;
    }

    private static FloatBuffer floatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    private static ShortBuffer shortBuffer(short[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
