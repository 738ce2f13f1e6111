package com.obvomex.ObvoMex.picker;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;

import java.io.File;

/**
 * Picks the photo of a self-published post; the crop goes on to PublishActivity through the
 * handler.
 */
public class SelfPublishImagePicker extends ImagePicker {

    public SelfPublishImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, Launcher launcher) {
        super(activity, handler, launcher);
    }

    @Override
    protected File cropOutputFile() {
        return newFile(activity, "self_publish_");
    }
}
