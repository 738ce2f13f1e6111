package com.obvomex.ObvoMex.picker.photo_editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kiwitech.framework.filter.BasicFilter;
import com.obvomex.ObvoMex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the previews of the photo editor's filters: each filter is applied to a small picture,
 * its item's drawable or else a colour chart. The list it returns starts with the unfiltered
 * picture, so list position p shows the (p - 1)th filter added.
 */
public final class ThumbnailsManager {

    /**
     * Previews are worked out at no more than this many pixels a side and scaled up by the view.
     */
    private static final int MAX_PROCESS_SIZE = 128;

    private static final List<ThumbnailItem> filterThumbs = new ArrayList<>();
    private static final List<ThumbnailItem> processedThumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    public static void clearThumbs() {
        filterThumbs.clear();
        processedThumbs.clear();
    }

    /**
     * Applies each added filter to its picture. The thumbs added so far are consumed: the next
     * call only processes thumbs added after this one.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = Math.min(MAX_PROCESS_SIZE,
                context.getResources().getDimensionPixelSize(R.dimen.photo_editing_thumb_size));
        Bitmap sample = null;
        if (processedThumbs.isEmpty() && !filterThumbs.isEmpty()) {
            ThumbnailItem original = new ThumbnailItem();
            original.imageId = filterThumbs.get(0).imageId;
            original.filter = new UnfilteredFilter();
            original.image = picture(context, original.imageId, size);
            processedThumbs.add(original);
        }
        for (ThumbnailItem item : filterThumbs) {
            Bitmap picture;
            if (item.imageId != 0) {
                picture = picture(context, item.imageId, size);
            } else {
                if (sample == null) {
                    sample = colourChart(size);
                }
                picture = sample;
            }
            item.image = item.filter == null ? picture : item.filter.apply(picture);
            processedThumbs.add(item);
        }
        filterThumbs.clear();
        return processedThumbs;
    }

    /**
     * The drawable scaled to size x size, or the colour chart when there is none.
     */
    private static Bitmap picture(Context context, int imageId, int size) {
        if (imageId != 0) {
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), imageId);
            if (decoded != null) {
                return Bitmap.createScaledBitmap(decoded, size, size, true);
            }
        }
        return colourChart(size);
    }

    /**
     * Hues from left to right, bright and saturated at the top, fading to dark at the bottom; a
     * filter's effect on colour, light and edges shows on it.
     */
    private static Bitmap colourChart(int size) {
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            float value = 1f - 0.8f * y / size;
            float saturation = 0.3f + 0.7f * (1f - Math.abs(2f * y / size - 1f));
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = hsvToArgb(360f * x / size, saturation, value);
            }
        }
        Bitmap chart = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        chart.setPixels(pixels, 0, size, 0, 0, size, size);
        return chart;
    }

    private static int hsvToArgb(float hue, float saturation, float value) {
        float c = value * saturation;
        float h = hue / 60f;
        float x = c * (1 - Math.abs(h % 2 - 1));
        float r, g, b;
        if (h < 1) {
            r = c; g = x; b = 0;
        } else if (h < 2) {
            r = x; g = c; b = 0;
        } else if (h < 3) {
            r = 0; g = c; b = x;
        } else if (h < 4) {
            r = 0; g = x; b = c;
        } else if (h < 5) {
            r = x; g = 0; b = c;
        } else {
            r = c; g = 0; b = x;
        }
        float m = value - c;
        return 0xff000000 | (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
    }

    /**
     * The filter of the unfiltered entry: it hands the picture on unchanged.
     */
    private static class UnfilteredFilter extends BasicFilter {
        @Override
        protected float[] filter(float[] rgba, int width, int height) {
            return rgba;
        }
    }
}
