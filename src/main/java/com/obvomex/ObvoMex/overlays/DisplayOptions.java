package com.obvomex.ObvoMex.overlays;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.R;

/**
 * Universal Image Loader options for overlay and background pictures. Overlays are transparent
 * PNGs, so both keep the alpha channel (ARGB_8888).
 */
public class DisplayOptions {

    private static DisplayOptions instance;

    private final DisplayImageOptions thumbDisplayOptions;
    private final DisplayImageOptions largeDisplayOptions;

    private DisplayOptions() {
        thumbDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.thumb)
                .showImageForEmptyUri(R.drawable.thumb)
                .showImageOnFail(R.drawable.thumb)
                .build();
        // No placeholder: the sticker view gets the picture from the loading listener once loaded.
        largeDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static synchronized DisplayOptions getInstance() {
        if (instance == null) {
            instance = new DisplayOptions();
        }
        return instance;
    }

    /**
     * For the small pictures in the overlay list and the selector button.
     */
    public DisplayImageOptions getThumbDisplayOptions() {
        return thumbDisplayOptions;
    }

    /**
     * For the full-size overlay or background on the canvas.
     */
    public DisplayImageOptions getLargeDisplayOptions() {
        return largeDisplayOptions;
    }
}
