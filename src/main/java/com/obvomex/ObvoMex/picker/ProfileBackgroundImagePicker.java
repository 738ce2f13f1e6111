package com.obvomex.ObvoMex.picker;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

import java.io.File;

/**
 * Picks the background of the user's profile: a 480:184 crop of at least 480x184.
 */
public class ProfileBackgroundImagePicker extends ImagePicker {

    public ProfileBackgroundImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, Launcher launcher) {
        super(activity, handler, launcher);
    }

    @Override
    protected void putCropExtras(Intent intent) {
        intent.putExtra("isProfileBackground", true);
    }

    @Override
    protected File cropOutputFile() {
        return profileBackgroundFile(activity);
    }
}
