package com.obvomex.ObvoMex.picker;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

import java.io.File;

/**
 * Picks the user's profile picture: a square crop of at least 350x350.
 */
public class ProfileThumbImagePicker extends ImagePicker {

    public ProfileThumbImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, Launcher launcher) {
        super(activity, handler, launcher);
    }

    @Override
    protected void putCropExtras(Intent intent) {
        intent.putExtra("isProfileThumb", true);
    }

    @Override
    protected File cropOutputFile() {
        return profileThumbFile(activity);
    }
}
