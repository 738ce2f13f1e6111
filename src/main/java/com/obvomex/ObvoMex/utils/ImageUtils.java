package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap work for cards and uploads: blurred backdrops, sample sizes for decoding, and scaled
 * copies written to files.
 */
public class ImageUtils {

    private static final int BLUR_RADIUS = 8;
    private static final int SOCIAL_BLUR_RADIUS = 16;

    private ImageUtils() {
    }

    /**
     * A blurred copy for locked or backdrop images. The source is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source) {
        return blur(source, BLUR_RADIUS, 4);
    }

    /**
     * A stronger blur for the backdrop behind social posts.
     */
    public static Bitmap blurSocialImage(Context context, Bitmap source) {
        return blur(source, SOCIAL_BLUR_RADIUS, 6);
    }

    /**
     * Shrinks by {@code downScale}, runs a horizontal and a vertical box blur of {@code radius}
     * pixels twice (close to a gaussian), and scales back to the source size.
     */
    private static Bitmap blur(Bitmap source, int radius, int downScale) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / downScale);
        int height = Math.max(1, source.getHeight() / downScale);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, radius / downScale);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source) {
            small.recycle();
        }
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * One box-blur pass along rows ({@code horizontal}) or columns, each channel averaged over
     * 2 * radius + 1 pixels with the edges repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[index(line, clamp(k, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    /**
     * The largest power of two that keeps the decoded image at least as large as the requested
     * size, from bounds read into {@code options}. 4000x3000 for 480x480 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as "{@code name}.jpg" in {@code directory} and returns its path, or null
     * when there is no bitmap or the file cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, File directory, String name) {
        if (bitmap == null || directory == null) {
            return null;
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        File file = new File(directory, name + ".jpg");
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : null;
    }

    public static String saveBitmap(Bitmap bitmap, String directory, String name) {
        return directory == null ? null : saveBitmap(bitmap, new File(directory), name);
    }

    /**
     * A copy of the bitmap scaled to fit inside {@code maxWidth} x {@code maxHeight} (keeping its
     * proportions), written as "{@code name}.jpg" in the app's cache folder. Returns the path, or
     * "" when it cannot be written.
     */
    public static String scaleBitmapToFile(Context context, Bitmap bitmap, String name, int maxWidth, int maxHeight) {
        if (context == null || bitmap == null) {
            return "";
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        String path = saveBitmap(scaled, context.getCacheDir(), name);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return path == null ? "" : path;
    }

    static boolean writeJpeg(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
