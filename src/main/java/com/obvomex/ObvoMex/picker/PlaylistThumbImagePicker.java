package com.obvomex.ObvoMex.picker;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;

import java.io.File;

/**
 * Picks the picture of a new playlist, cropped at least 480 pixels wide.
 */
public class PlaylistThumbImagePicker extends ImagePicker {

    private static final int CROP_SIZE = 480;

    public PlaylistThumbImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, Launcher launcher) {
        super(activity, handler, launcher);
    }

    @Override
    protected void putCropExtras(Intent intent) {
        intent.putExtra(ImageCropActivity.RESULT_CROP_WIDTH, CROP_SIZE);
        intent.putExtra(ImageCropActivity.RESULT_CROP_HEIGHT, CROP_SIZE);
    }

    @Override
    protected File cropOutputFile() {
        return newFile(activity, "playlist_thumb_");
    }
}
