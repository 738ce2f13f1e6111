package com.obvomex.ObvoMex.utils;

import android.graphics.Bitmap;

/**
 * Recolouring of icon bitmaps.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A copy of {@code source} where every pixel of colour {@code from} (alpha ignored) takes colour
     * {@code to}, keeping its own alpha. Used to turn the stock green status icons into the
     * community colour.
     */
    public static Bitmap replaceColor(Bitmap source, int from, int to) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int fromRgb = from & 0x00ffffff;
        int toRgb = to & 0x00ffffff;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0x00ffffff) == fromRgb && (pixels[i] >>> 24) != 0) {
                pixels[i] = (pixels[i] & 0xff000000) | toRgb;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
