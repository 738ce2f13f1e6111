/*
 * Holds shared SDK constants: feature flags, a font path, progress display modes and the key
 * naming them, configuration keys, the assets folder name and the runtime permissions the camera
 * flow requests.
 */
package com.privania.visualintuition.sdk.config;

import android.Manifest;

public class Config {

    public static final String LOGTAG = "VideoPlayback";
    public static final boolean IS_WONDERWOMAN_ACCESSORIES_ENABLED = true;
    public static final boolean IS_MANDT_VR_ENABLED = false;
    public static final boolean IS_TAKING_PHOTO_ENABLED = true;
    public static final String FONT_TYPE_WW = "fonts/futura_bold.ttf";
    public static final boolean IS_3D_MODEL_MODE = true;
    /**
     * The three progress values are distinct ints, so a stored mode can be matched by equality.
     */
    public static final int MODE_PERCENTAGE = 1;
    public static final int MODE_VALUES = 2;
    public static final int PROGRESS_INVISIBLE = 3;
    public static final String PROGRESS_MODE = "ProgressMode";
    /**
     * Folder name joined under the app's files directory by VIApplication.createDirectories.
     */
    public static final String ASSETS_DIRECTORY = "assets";
    public static final String ENDPOINT = "endpoint";
    public static final String API_URL = "apiUrl";
    public static final String PRELOAD_CAMPAIGN = "preloadCampaign";

    /**
     * Camera, phone-call and storage-write permissions that createPermissionDialog is meant to
     * explain when they are denied.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
