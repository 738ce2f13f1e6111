package com.kiwitech.framework.input;

import android.graphics.Bitmap;

import com.kiwitech.framework.FastImageProcessingView;

/** Feeds a bitmap into the pipeline shown by the view. */
public class ImageResourceInput extends GLTextureOutputRenderer {

    public ImageResourceInput(FastImageProcessingView view, Bitmap bitmap) {
        output = bitmap;
        view.requestRender();
    }
}
