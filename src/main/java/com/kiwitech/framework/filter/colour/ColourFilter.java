package com.kiwitech.framework.filter.colour;

import com.kiwitech.framework.filter.BasicFilter;

/** A filter that changes each pixel's colour on its own. */
public abstract class ColourFilter extends BasicFilter {

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        float[] colour = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                System.arraycopy(rgba, i, colour, 0, 4);
                filterColour(colour, (x + 0.5f) / width, (y + 0.5f) / height);
                System.arraycopy(colour, 0, rgba, i, 4);
            }
        }
        return rgba;
    }

    /**
     * Changes one pixel's colour in place.
     *
     * @param rgba the colour, in [0, 1]
     * @param x    the pixel's position across the image, from 0 (left) to 1
     * @param y    the pixel's position down the image, from 0 (top) to 1
     */
    protected abstract void filterColour(float[] rgba, float x, float y);
}
