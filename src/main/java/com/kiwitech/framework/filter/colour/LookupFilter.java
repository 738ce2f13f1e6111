package com.kiwitech.framework.filter.colour;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Recolours through a lookup table image: a 512x512 grid of 8x8 squares, one per blue level (64 levels, left to
 * right and top to bottom), each holding red across and green down. Colours between table entries are blended.
 * The table is read from the drawable the first time the filter runs.
 */
public class LookupFilter extends ColourFilter {

    private final Resources resources;
    private final int lookupDrawable;
    private int[] table;
    private int tableSize;

    public LookupFilter(Context context, int lookupDrawable) {
        this.resources = context.getResources();
        this.lookupDrawable = lookupDrawable;
    }

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        if (table == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap lookup = BitmapFactory.decodeResource(resources, lookupDrawable, options);
            tableSize = lookup.getWidth();
            table = new int[tableSize * tableSize];
            lookup.getPixels(table, 0, tableSize, 0, 0, tableSize, tableSize);
        }
        return super.filter(rgba, width, height);
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float blue = rgba[2] * 63f;
        float[] low = entry((int) Math.floor(blue), rgba[0], rgba[1]);
        float[] high = entry((int) Math.ceil(blue), rgba[0], rgba[1]);
        float t = blue - (float) Math.floor(blue);
        for (int c = 0; c < 3; c++) {
            rgba[c] = low[c] + (high[c] - low[c]) * t;
        }
    }

    /** The table's colour for one blue square, sampled between its pixels at (red, green). */
    private float[] entry(int blueSquare, float red, float green) {
        float square = tableSize / 8f;
        float px = (blueSquare % 8) * square + 0.5f + (square - 1) * red;
        float py = (blueSquare / 8) * square + 0.5f + (square - 1) * green;
        // Sample with bilinear blending, pixel centres at +0.5.
        float fx = px - 0.5f;
        float fy = py - 0.5f;
        int x0 = (int) Math.floor(fx);
        int y0 = (int) Math.floor(fy);
        float tx = fx - x0;
        float ty = fy - y0;
        float[] result = new float[3];
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = 0; dx <= 1; dx++) {
                int sx = Math.max(0, Math.min(tableSize - 1, x0 + dx));
                int sy = Math.max(0, Math.min(tableSize - 1, y0 + dy));
                int c = table[sy * tableSize + sx];
                float w = (dx == 0 ? 1 - tx : tx) * (dy == 0 ? 1 - ty : ty);
                result[0] += w * ((c >> 16) & 0xff) / 255f;
                result[1] += w * ((c >> 8) & 0xff) / 255f;
                result[2] += w * (c & 0xff) / 255f;
            }
        }
        return result;
    }
}
