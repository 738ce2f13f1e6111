package com.obvomex.ObvoMex.picker.photo_editing;

import android.graphics.Bitmap;

import com.kiwitech.framework.filter.BasicFilter;

/**
 * One filter of the photo editor's list with its preview.
 */
public class ThumbnailItem {

    /**
     * The drawable the preview is made from; 0 for the built-in sample picture.
     */
    public int imageId;

    public BasicFilter filter;

    /**
     * The preview: the picture above with the filter applied. Set by
     * {@link ThumbnailsManager#processThumbs}.
     */
    public Bitmap image;
}
