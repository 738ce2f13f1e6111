package com.privania.visualintuition.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves captured photos into the device gallery.
 */
public class CapturePhotoUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Stores the bitmap as a JPEG in the gallery, dated now, and returns its content URI as text,
     * or null when it could not be stored (the half-made entry is then removed).
     */
    public static String insertImage(ContentResolver cr, Bitmap source) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "photo" + now);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + now + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null || source == null) {
                throw new IOException("Failed to create a gallery entry");
            }
            OutputStream imageOut = cr.openOutputStream(url);
            if (imageOut == null) {
                throw new IOException("Failed to open " + url);
            }
            try {
                source.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (Exception e) {
            Log.e(CapturePhotoUtils.class.getName(), "Failed to insert image", e);
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        return url != null ? url.toString() : null;
    }
}
