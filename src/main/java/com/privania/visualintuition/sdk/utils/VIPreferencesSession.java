/*
 * Wraps the private shared preferences file "VersionPreferences" for the SDK. It stores per-key
 * local files versions, the last RGB and alpha names, the last tracked target index, a video
 * resume flag with its seek position, and a trackers-initialized flag. newInstance replaces the
 * static instance that getInstance returns, so getInstance gives null until newInstance has run
 * once. Setters call apply(), which writes to disk asynchronously.
 */
package com.privania.visualintuition.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VIPreferencesSession {
    private static final String PREFERENCES_VERSION_STRING = "PreferencesVersionString";
    private static final String VERSION_PREFERENCES = "VersionPreferences";
    private final SharedPreferences sharedPreferences;
    private static VIPreferencesSession instance;
    /**
     * Created once and reused by every setter except setCurrentLocalFilesVersion, which makes its
     * own editor. Each apply commits everything put through this editor so far.
     */
    private final SharedPreferences.Editor editor;

    public VIPreferencesSession(Context context) {
        sharedPreferences = context.getSharedPreferences(VERSION_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static VIPreferencesSession newInstance(Context context){
        instance = new VIPreferencesSession(context);
        return instance;
    }

    public static VIPreferencesSession getInstance(){
        return instance;
    }

    /**
     * Reads the same preferences file through the passed context rather than the stored field. The
     * key is the prefix plus params, so params "x" gives "PreferencesVersionStringx", and the
     * result is 0 when that key was never set.
     */
    public int getCurrentLocalFilesVersion(Context context, String params) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_PREFERENCES,
                Context.MODE_PRIVATE);
        return prefs.getInt(PREFERENCES_VERSION_STRING + params, 0);
    }

    public void setCurrentLocalFilesVersion(Context context, String params, int version) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCES_VERSION_STRING + params, version);
        editor.apply();
    }

    public String getLastAlphaName() {
        return sharedPreferences.getString("alphaKey", null);
    }

    public String getLastRGBName() {
        return sharedPreferences.getString("rgbKey", null);
    }

    public void saveLastAlphaName(String name) {
        editor.putString("alphaKey", name);
        editor.apply();
    }

    public void saveLastRGBName(String name) {
        editor.putString("rgbKey", name);
        editor.apply();
    }

    public void saveLastTrackableTargetIdx(int idx){
        editor.putInt("trackableKey", idx);
        editor.apply();
    }

    public int getLastTrackableTargetIdx() {
        // -1 means no target index has been saved.
        return sharedPreferences.getInt("trackableKey", -1);
    }

    public boolean getVideoShouldBeResumed() {
        return sharedPreferences.getBoolean("videoResume", false);
    }

    public void setVideoShouldBeResumed(boolean resume) {
        editor.putBoolean("videoResume", resume).apply();
    }

    public int getSeekPosition() {
        return sharedPreferences.getInt("seekPosition", 0);
    }

    public void setSeekPosition(int offset) {
        editor.putInt("seekPosition", offset).apply();
    }

    public boolean getInitialized() {
        return sharedPreferences.getBoolean("trackersInitialized", false);
    }

    public void setInitialized(boolean res) {
        editor.putBoolean("trackersInitialized", res).apply();
    }

}
