/*
 * Draws a camera view in which recognised Vuforia targets either show an animated MD5 model or
 * switch the activity to video mode, and captures screenshots of that view. setupModel unpacks
 * each target's zip into the cache directory and records mesh, animation and texture paths in
 * Md5Model entries. For each entry it rewrites the mesh's shader lines and builds a hidden
 * SkeletalAnimationObject3D with materials, added to the Rajawali scene created in initScene. On
 * each frame, renderFrame matches tracked results to targets by name, then shows and restarts the
 * matching model once. The static model field holds the model that the scale, rotation, preview
 * and capture calls act on.
 */
package com.privania.visualintuition.sdk.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.utils.CapturePhotoUtils;
import com.vuforia.State;
import com.vuforia.Tool;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.animation.mesh.SkeletalAnimationObject3D;
import org.rajawali3d.animation.mesh.SkeletalAnimationSequence;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.plugins.SkeletalAnimationMaterialPlugin;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelTargetRenderer extends Renderer
    implements GLSurfaceView.Renderer, ModelRendererControl {
  private VICameraActivity activity;
  private final String modelsDirectoryPath;
  private int screenWidth;
  private int screenHeight;
  /**
   * Public request flag read on the GL thread by onDrawFrame, which clears it so each request
   * produces one capture.
   */
  public static boolean CAPTURE_PHOTO;
  /**
   * Running scale factor, starting at 1 and moved in small steps by changeScale; it is applied to
   * the current model only.
   */
  private float modelScale = 1.f;
  private List<String> modelNames = new ArrayList<>();
  private List<TrackableTarget> trackableTargetList = new ArrayList<>();
  private boolean isActive = false;
  private ModelRenderer appRenderer;
  private Vector3 mPosition = new Vector3();
  private Quaternion mOrientation = new Quaternion();
  private double[] mModelViewMatrix = new double[16];
  private int shaderProgramID;
  private int vertexHandle;
  private int textureCoordHandle;
  private int mvpMatrixHandle;
  private int texSampler2DHandle;
  /**
   * Indexed like fileModels, not like trackableTargetList, because only zips holding both a mesh
   * and an animation produce an entry; null is stored when parsing fails so the indices stay
   * aligned.
   */
  private ArrayList<SkeletalAnimationObject3D> models = new ArrayList<>();
  private Material material;
  private boolean modelHaveMaterial = false;
  private ArrayList<Md5Model> fileModels = new ArrayList<>();
  /**
   * Written by renderFrame with the index of the last matched model.
   */
  private int lastIdx = 0;
  private ArrayList<Material> materials = new ArrayList<>();
  private boolean previewMode;
  /**
   * Static and assigned only in initScene, so createModel can add children only after initScene
   * has run.
   */
  private static Scene scene;
  /**
   * The model currently placed on a target. Scale, rotation, preview and capture calls act on it,
   * and isModelVisible depends on it.
   */
  private static SkeletalAnimationObject3D model;

  public ModelTargetRenderer(VICameraActivity activity) {
    super(activity.getApplicationContext());
    this.activity = activity;
    // Chosen once here, so unzip, createModel, createBitmap and changeMeshFile all resolve
    // relative paths against the same directory.
    modelsDirectoryPath = getModelsDirectory(activity);
    initializeDimensions();
  }

  /**
   * Prefers the external cache directory, which can be null when external storage is unavailable,
   * and otherwise uses the internal cache.
   */
  private static String getModelsDirectory(Context context) {
    File modelsDir = context.getExternalCacheDir();
    if (modelsDir != null) {
      return modelsDir.getPath();
    }
    return context.getCacheDir().getPath();
  }

  /**
   * Reads the display size once at construction; later size changes reach Vuforia through
   * onSurfaceChanged instead.
   */
  private void initializeDimensions() {
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point retunPoint = new Point();
    display.getSize(retunPoint);
    screenWidth = retunPoint.x;
    screenHeight = retunPoint.y;
  }

  /**
   * Must run before the GL callbacks and setActive, since those use appRenderer without a null
   * check.
   */
  public void setRenderer() {
    appRenderer = new ModelRenderer(this, activity, 0, false, 10, 2500);
  }

  /**
   * Unzipping must finish before createModels, which reads the fileModels entries that unzip
   * fills.
   */
  public void setupModel(List<TrackableTarget> trackableTargetList) {
    int mSize = trackableTargetList.size();
    this.trackableTargetList = trackableTargetList;
    unzipModels(trackableTargetList, mSize);
    createModels();
  }

  private void createModels() {
    for (int i = 0; i < fileModels.size(); i++) {
      SkeletalAnimationObject3D mModel = createModel(i);
      models.add(mModel);
      // After the loop, model is the last one created, which makes it the target of changeScale
      // until renderFrame selects a tracked one.
      model = mModel;
    }
  }

  /**
   * A zip that fails to unpack is logged and skipped, but its name is still added to modelNames,
   * so modelNames stays parallel to the target list.
   */
  private void unzipModels(List<TrackableTarget> trackableTargetList, int mSize) {
    for (int j = 0; j < mSize; j++) {
      try {
        unzip(new File(trackableTargetList.get(j).getModelZipPath()),
            trackableTargetList.get(j).getName());
      } catch (IOException e) {
        e.printStackTrace();
      }
      modelNames.add(trackableTargetList.get(j).getName());
    }
  }

  /**
   * Builds one Md5Model per zip. Files are classified by substrings of their name, checked in
   * order: "mesh", then "anim", then "jpg" or "png". Stored paths are "parentDir/fileName",
   * relative to the models directory.
   */
  public void unzip(File zipFile, String tracerName) throws IOException {
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
    try {
      ZipEntry ze;
      int count;
      byte[] buffer = new byte[8192];
      Md5Model fileModel = new Md5Model();
      // The trailing separator stops a sibling such as "cache2" from passing the prefix test meant
      // for "cache".
      String targetDirPath = new File(modelsDirectoryPath).getCanonicalPath() + File.separator;
      while ((ze = zis.getNextEntry()) != null) {
        File file = new File(modelsDirectoryPath, ze.getName());
        // Skip entries that would be written outside the models directory
        if (!file.getCanonicalPath().startsWith(targetDirPath)) {
          continue;
        }
        File dir = ze.isDirectory() ? file : file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
          Log.e("unzip", dir.getAbsolutePath());
        }
        // Directories and hidden files get no output file, so they are never classified as mesh,
        // animation or texture.
        if (ze.isDirectory() || file.isHidden()) {
          continue;
        }
        FileOutputStream fout = new FileOutputStream(file);
        // FILL MD5 models params.
        if (file.getName().contains("mesh")) {
          fileModel.setMeshPath(file.getParentFile().getName() + "/" + file.getName());
        } else if (file.getName().contains("anim")) {
          fileModel.setAnimPath(file.getParentFile().getName() + "/" + file.getName());
        } else if (file.getName().contains("jpg") || file.getName().contains("png")) {
          // Each texture overwrites the parent folder name, so createBitmap assumes all of a
          // model's textures share one folder.
          fileModel.setParentFileName(file.getParentFile().getName());
          fileModel.getTextureName().add(file.getName());
        }

        try {
          while ((count = zis.read(buffer)) != -1) {
            fout.write(buffer, 0, count);
          }
        } finally {
          fout.close();
        }
      }
      // A zip lacking either a mesh or an animation adds nothing, which is why indices in
      // fileModels and trackableTargetList can differ.
      if (fileModel.getAnimPath() != null && fileModel.getMeshPath() != null) {
        fileModel.setTracerName(tracerName);
        fileModels.add(fileModel);
      }
    } finally {
      zis.close();
    }
  }

  /**
   * A value of exactly 0.1 is ignored. Below 1 the scale shrinks by scale/250, and otherwise it
   * grows by the same amount. For example, 0.5 lowers modelScale by 0.002, and 5 raises it by
   * 0.02.
   */
  public void changeScale(float scale) {
    if (scale == 0.1f) {
      return;
    } else if (scale < 1) {
      modelScale = modelScale - scale / 250;
    } else {
      modelScale = modelScale + scale / 250;
    }
    if (model != null) {
      model.setScale(modelScale);
    }
  }

  /**
   * Orientation 0 turns about X by -scale/500, and orientation 1 turns about Y by -scale/250, so
   * horizontal drags turn twice as fast as vertical ones.
   */
  public void changeRotation(float scale, int orientation) {
    if (orientation == 0) {
      model.rotate(Vector3.Axis.X, -scale / 250 / 2);
    }
    if (orientation == 1) {
      model.rotate(Vector3.Axis.Y, -scale / 250);
    }
  }

  // Called to draw the current frame.
  @Override public void onDrawFrame(GL10 gl) {
    if (!isActive) {
      return;
    }
    // Rendering goes through appRenderer, which calls back into renderFrame with the tracking
    // state.
    appRenderer.render();
    if (CAPTURE_PHOTO) {
      CAPTURE_PHOTO = false;
      // The toolbar, camera icon and flashlight button are hidden first, and the 100 ms delay
      // gives the UI thread time to apply that before the screenshot.
      hideUi();
      Observable.just(true)
          .delay(100, TimeUnit.MILLISECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .map(new Func1<Boolean, Void>() {
            @Override public Void call(Boolean aBoolean) {
              return capturePhoto();
            }
          })
          .subscribe();
    }
  }

  public void setActive(boolean active) {
    isActive = active;
    // The video background is set up only on activation; deactivating just makes onDrawFrame skip
    // rendering.
    if (isActive) {
      appRenderer.configureVideoBackground();
    }
  }

  // Called when the surface is created or recreated.
  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    Log.d(ModelTargetRenderer.class.getName(), "GLRenderer.onSurfaceCreated");

    // Vuforia is told about the surface before appRenderer and the shader setup, which use that GL
    // context.
    Vuforia.onSurfaceCreated();
    appRenderer.onSurfaceCreated();

    initRendering();
  }

  // Called when the surface changed size.
  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    Log.d(ModelTargetRenderer.class.getName(), "GLRenderer.onSurfaceChanged");

    Vuforia.onSurfaceChanged(width, height);
    appRenderer.onConfigurationChanged(isActive);
  }

  private void initRendering() {
    // The clear alpha is 0 when Vuforia requires alpha and 1 otherwise.
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
    String vertexShader = " \n"
        + "\n"
        + "attribute vec4 vertexPosition; \n"
        + "attribute vec2 vertexTexCoord; \n"
        + "\n"
        + "varying vec2 texCoord; \n"
        + "\n"
        + "uniform mat4 modelViewProjectionMatrix; \n"
        + "\n"
        + "void main() \n"
        + "{ \n"
        + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n"
        + "   texCoord = vertexTexCoord; \n" + "} \n";

    String fragmentShader = " \n" + "\n" + "precision mediump float; \n" + " \n" + "varying vec2 texCoord; \n"
        + "uniform sampler2D texSampler2D; \n" + " \n" + "void main() \n" + "{ \n"
        + "   gl_FragColor = texture2D(texSampler2D, texCoord); \n" + "} \n";

    // The attribute and uniform handles below depend on this program and are refreshed on each
    // surface creation, since a new surface gets a new GL context.
    shaderProgramID = Utils.createProgramFromShaderSrc(vertexShader, fragmentShader);

    vertexHandle = GLES20.glGetAttribLocation(shaderProgramID, "vertexPosition");
    textureCoordHandle = GLES20.glGetAttribLocation(shaderProgramID, "vertexTexCoord");
    mvpMatrixHandle = GLES20.glGetUniformLocation(shaderProgramID, "modelViewProjectionMatrix");
    texSampler2DHandle = GLES20.glGetUniformLocation(shaderProgramID, "texSampler2D");
    Log.i(ModelTargetRenderer.class.getName(), "Model loaded befor");
  }

  // Renders the video background and shows the model of the first tracked target.
  @Override public void renderFrame(State state, float[] projectionMatrix) {
    // The camera image is drawn on every frame, even when the early return below skips model
    // handling.
    appRenderer.renderVideoBackground();

    // Nothing to do while previewing a photo or while a model is already shown
    if (isPreviewMode() || isModelVisible()){
      return;
    }
    // With nothing tracked, the activity goes back to its searching state.
    if (state.getNumTrackableResults() == 0 && !isModelVisible()) {
      this.activity.changeToSearching();
    }

    // did we find any trackables this frame?
    setOpenGLParam();
    // Results are handled in order, and the loop stops once a model is visible, so at most one
    // target places a model per frame.
    for (int tIdx = 0; tIdx < state.getNumTrackableResults(); tIdx++) {
      TrackableResult result = state.getTrackableResult(tIdx);

      boolean isVideoMode = checkIsVideoMode(result);
      // A video-type target ends the frame at once, before the capture button is shown or the
      // depth test is disabled again.
      if (isVideoMode) return;
      activity.getViCameraActivityView().showModelCaptureButton();

      // Set model info to WonderWoman view
      activity.getViCameraActivityView().getWonderWomanView().setTarget(findTargetByTrackable(result));

      setUpCaptureView(result);

      // Falls back to index 0 when no model was built for this target name, so the first model is
      // shown then.
      int modelIdx = findTrackableIndex(result);
      lastIdx = modelIdx;

      float[] mtx = Tool.convertPose2GLMatrix(result.getPose()).getData();
      float[] modelAnchorMatrix = new float[16];

      if (!models.isEmpty()) {
        model = models.get(modelIdx);
        // The model is placed and restarted only when it becomes visible. Later frames return
        // early through isModelVisible, so it is not re-posed while shown.
        if (model != null && !model.isVisible()) {
          activity.onTargetDetected();
          transformPositionAndOrientation(mtx);
          model.stop();
          model.setRotation(0, 0, 0);
          model.play();
          model.setVisible(true);
        }
      }
      Matrix.multiplyMM(modelAnchorMatrix, 0, projectionMatrix, 0, mtx, 0);

      Utils.checkGLError("Renderer Model");

      if (isModelVisible()) {
        break;
      }
    }

    Utils.checkGLError("Render Frame model");
    // Switches off the depth test that setOpenGLParam turned on, so the next frame's background is
    // not depth-tested.
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
  }

  public boolean isModelVisible() {
    return model != null && model.isVisible();
  }

  /**
   * Clearing model makes isModelVisible false, so the next tracked frame can place a model again.
   */
  public void hideCurrentModel() {
    if (model == null) {
      return;
    }
    model.setVisible(false);
    model = null;
  }

  private void setUpCaptureView(TrackableResult result) {
    activity.getViCameraActivityView()
        .getWonderWomanView()
        .setupModelView(findTargetByTrackable(result));
  }

  /**
   * Every target is scanned and the last name match wins; null is returned when no name matches.
   */
  private Target findTargetByTrackable(TrackableResult result) {
    Target googleAnalyticsTest = null;
    for (TrackableTarget trackableTarget : trackableTargetList) {
      if (result.getTrackable().getName().equals(trackableTarget.getName())) {
        googleAnalyticsTest = trackableTarget.getTarget();
      }
    }
    return googleAnalyticsTest;
  }

  /**
   * Runs on an io thread. It returns early when a preview is already shown, so overlapping
   * requests save only one photo.
   */
  private Void capturePhoto() {
    if(isPreviewMode()) {
      return null;
    }
    previewMode = true;
    model.setVisible(false);
    CAPTURE_PHOTO = false;
    Bitmap screenShot = activity.takeScreenShot();
    // Skips the top 10 rows and drops 10 columns on the right. For example, 1080x1920 becomes
    // 1070x1910 taken from (0,10).
    Bitmap croppedScreenShot =
        Bitmap.createBitmap(screenShot, 0, 10, screenShot.getWidth() - 10, screenShot.getHeight() - 10);
    String imagePath =
        CapturePhotoUtils.insertImage(activity.getContentResolver(), croppedScreenShot);
    activity.getViCameraActivityView()
        .getWonderWomanView()
        .setupModelPhoto(croppedScreenShot, imagePath);
    // Only the toolbar is restored; the camera icon and flashlight button hidden by hideUi stay
    // hidden.
    showUi();
    return null;
  }

  /**
   * Ends a preview started by capturePhoto and shows the model again; it does nothing when no
   * preview is active.
   */
  public void stopPreviewMode() {
    if(!isPreviewMode()) {
      return;
    }
    previewMode = false;
    model.setVisible(true);
  }

  private void showUi() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        activity.getViCameraActivityView().getToolbar().setVisibility(View.VISIBLE);
      }
    });
  }

  private void hideUi() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        activity.getViCameraActivityView().getToolbar().setVisibility(View.INVISIBLE);
        activity.getViCameraActivityView().getCameraIv().setVisibility(View.INVISIBLE);
        activity.getViCameraActivityView().getFlashlightButtonIV().setVisibility(View.GONE);
      }
    });
  }

  /**
   * Copies the bitmap and rotates it by 360 minus the view's current rotation, so a rotation of 90
   * gives 270. It then removes a strip as tall as the theme's action bar from the top.
   */
  public Bitmap overlay(Bitmap bmp) {
    int size;
    TypedValue tv = new TypedValue();
    activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
    size = activity.getResources().getDimensionPixelSize(tv.resourceId);
    Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
    Canvas canvas = new Canvas(bmOverlay);
    canvas.drawBitmap(bmp, new android.graphics.Matrix(), null);
    android.graphics.Matrix matrix = new android.graphics.Matrix();
    matrix.postRotate(360 - activity.getViCameraActivityView()
        .getWonderWomanView()
        .getCurrentRotation());
    Bitmap rotated = Bitmap.createBitmap(bmOverlay, 0, 0, bmOverlay.getWidth(), bmOverlay.getHeight(), matrix, true);
    return Bitmap.createBitmap(rotated, 0, size, rotated.getWidth(),
        rotated.getHeight() - size);
  }

  private void setOpenGLParam() {
    // Enable depth test and back-face culling
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    GLES20.glEnable(GLES20.GL_CULL_FACE);
    GLES20.glCullFace(GLES20.GL_BACK);
  }

  // save Position and Orientation
  private void transformPositionAndOrientation(float[] pose) {
    mPosition.setAll(pose[12], -pose[13], -pose[14]);
    copyFloatToDoubleMatrix(pose, mModelViewMatrix);

    mOrientation.fromMatrix(mModelViewMatrix);

    // rotate to match landscape orientation size
    if (activity.getOrientation() == 0) {
      mPosition.setAll(pose[12], -pose[13], -pose[14]);
      mOrientation.y = -mOrientation.y;
      mOrientation.z = -mOrientation.z;
    } else { // rotate to match portrait orientation
      mPosition.setAll(-pose[13], -pose[12], -pose[14]);
      double tmp = mOrientation.x;
      mOrientation.x = -mOrientation.y;
      mOrientation.y = -tmp;
      mOrientation.z = -mOrientation.z;
    }
  }

  private void copyFloatToDoubleMatrix(float[] floatMatrix, double[] doubleMatrix) {
    for (int nI = 0; nI < 16; nI++) {
      doubleMatrix[nI] = floatMatrix[nI];
    }
  }

  /**
   * Rewrites the mesh file before parsing, because changeMeshFile fills the shader list used later
   * by createMaterials. Returns null when either file fails to parse.
   */
  private SkeletalAnimationObject3D createModel(int meshIdx) {
    Md5Model m = fileModels.get(meshIdx);
    try {
      changeMeshFile(meshIdx, m);
    } catch (IOException e) {
      e.printStackTrace();
    }
    LoaderFileMD5Mesh md5Mesh =
        new LoaderFileMD5Mesh(this, modelsDirectoryPath + File.separator + m.getMeshPath());
    try {
      md5Mesh.parse();
    } catch (ParsingException e) {
      e.printStackTrace();
      return null;
    }
    LoaderFileMD5Anim md5Anim =
        new LoaderFileMD5Anim("attack2", this,
            modelsDirectoryPath + File.separator + m.getAnimPath());
    try {
      md5Anim.parse();
    } catch (ParsingException e) {
      e.printStackTrace();
      return null;
    }
    SkeletalAnimationSequence animationSequence =
        (SkeletalAnimationSequence) md5Anim.getParsedAnimationSequence();
    final SkeletalAnimationObject3D model = (SkeletalAnimationObject3D) md5Mesh.getParsedAnimationObject();

    model.setAnimationSequence(animationSequence);
    model.setScale(0.8f);

    // Playback starts while the model is hidden; renderFrame later stops it, resets its rotation,
    // restarts it and makes it visible.
    model.play();
    scene.addChild(model);
    model.setVisible(false);
    try {
      createMaterials(m, model);
    } catch (ATexture.TextureException e) {
      e.printStackTrace();
    }

    return model;
  }

  /**
   * Consecutive equal shader names share one material, and a new one is built only when the name
   * changes. For example, [a, a, b] gives two materials, with children 0 and 1 on a and child 2 on
   * b. Child texIdx must exist for each shader entry.
   */
  private void createMaterials(Md5Model m, SkeletalAnimationObject3D model)
      throws ATexture.TextureException {
    String tempName = "";
    for (int texIdx = 0; texIdx < m.getShader().size(); texIdx++) {
      if (!tempName.equals(m.getShader().get(texIdx))) {
        material = new Material();
        Bitmap bitmap = createBitmap(m, texIdx);
        Texture texture;
        texture = new Texture(m.getShader().get(texIdx), bitmap);
        final Texture t = texture;
        mTextureManager.addTexture(t);
        material.addTexture(t);
        // Always evaluates to 1, passed as the plugin's second argument.
        float maxAnisotropyLevel = Math.max(0, 1);
        material.addPlugin(new SkeletalAnimationMaterialPlugin(model.getJoints().length, (int) maxAnisotropyLevel));
        material.setDiffuseMethod(new DiffuseMethod.Lambert());
        material.setColorInfluence(0);
        m.getMaterials().add(material);
        MaterialManager.getInstance().addMaterial(material);
        tempName = m.getShader().get(texIdx);
      }
      model.getChildAt(texIdx).setMaterial(material);
      // Added once per child, not once per distinct material, so duplicates appear in this list.
      materials.add(material);
    }
  }

  /**
   * Looks for the shader name with ".jpg" first, then ".png", inside the folder recorded by unzip;
   * returns null when neither exists or decoding fails.
   */
  private Bitmap createBitmap(Md5Model m, int i) {
    String fileName = modelsDirectoryPath +
        File.separator+m.getParentFileName()+"/"+m.getShader().get(i);
    File file = new File(fileName.concat(".jpg"));
    File filePng = new File(fileName.concat(".png"));

    Bitmap bitmap = null;
    if(file.exists()) {
      bitmap = BitmapFactory.decodeFile(file.getPath());
    } else if (filePng.exists()) {
      bitmap = BitmapFactory.decodeFile(filePng.getPath());
    }
    return bitmap;
  }

  /**
   * Reads the whole mesh file and records the value of each line that starts with "shader" into
   * the model's shader list. For example, the line shader "body" yields body. It then removes
   * every occurrence of the word and overwrites the file in place.
   */
  private void changeMeshFile(int idx, Md5Model m) throws IOException {
    File file = new File(modelsDirectoryPath + File.separator + fileModels.get(idx).getMeshPath());
    FileInputStream fileIS = new FileInputStream(file);
    byte[] buffer = new byte[(int) file.length()];
    String meshFile = null;
    try {
      int offset = 0;
      int read;
      while (offset < buffer.length
          && (read = fileIS.read(buffer, offset, buffer.length - offset)) != -1) {
        offset += read;
      }
      // A short read throws instead of parsing a partly filled buffer.
      if (offset < buffer.length) {
        throw new IOException("Incomplete read: " + file.getPath());
      }
      fileIS.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      fileIS.close();
    }
    try {
      meshFile = new String(buffer, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (meshFile != null && meshFile.contains("shader")) {
      // Because "." does not match line breaks, each match stops at the end of its line.
      Pattern pattern = Pattern.compile("shader.*");
      Matcher matcher = pattern.matcher(meshFile);
      while (matcher.find()) {
        m.getShader().add(matcher.group().replace("shader ", "").replace("\"", ""));
      }
      meshFile = meshFile.replaceAll("shader", "");
    }
    DataOutputStream dos = new DataOutputStream(new FileOutputStream(file, false));
    try {
      dos.write(meshFile.getBytes());
      dos.close();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      dos.close();
    }
  }

  /**
   * Returns true when any target with the result's name has 3D objects disabled; the activity is
   * switched to video mode before returning.
   */
  private boolean checkIsVideoMode(TrackableResult result) {
    for (TrackableTarget trackableTarget : trackableTargetList) {
      boolean isVideoType = isVideoType(result, trackableTarget);
      if (isVideoType) {
        activity.switchToVideoMode();
        activity.onTargetDetected();
        return true;
      }
    }
    return false;
  }

  /**
   * Matches by tracer name, because models follow fileModels order rather than target order.
   */
  private int findTrackableIndex(TrackableResult result) {
    for (int trackableNumber = 0; trackableNumber < fileModels.size(); trackableNumber++) {
      if (fileModels.get(trackableNumber).getTracerName().equals(result.getTrackable().getName())) {
        return trackableNumber;
      }
    }
    return 0;
  }

  private boolean isVideoType(TrackableResult trackableResult, TrackableTarget trackableTarget) {
    return trackableResult.getTrackable().getName().equals(trackableTarget.getName()) &&
        !trackableTarget.getTarget().isObject3DEnabled();
  }

  /**
   * Stores the scene in the static field that createModel adds models to, so setupModel depends on
   * this having run. It also places the camera at y 2, z 30.
   */
  @Override public void initScene() {
    // Create light source
    DirectionalLight light = new DirectionalLight(0, 2, -1);
    light.setColor(1f, 1f, 1f);
    light.setPower(1f);
    scene = getCurrentScene();
    getCurrentScene().addLight(light);
    getCurrentCamera().setY(2);
    getCurrentCamera().setZ(30);
  }

  @Override public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
    super.onRenderSurfaceCreated(config, gl, width, height);
  }

  @Override public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
      float yOffsetStep, int xPixelOffset, int yPixelOffset) {
  }

  @Override public void onTouchEvent(MotionEvent event) {

  }

  public boolean isPreviewMode() {
    return previewMode;
  }

}
