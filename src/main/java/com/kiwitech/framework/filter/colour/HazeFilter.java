package com.kiwitech.framework.filter.colour;

/**
 * Adds or removes a white haze that changes down the image: at height y (0 top, 1 bottom) the haze is
 * d = distance + y * slope, and each channel becomes (c - d) / (1 - d). Negative values add haze.
 */
public class HazeFilter extends ColourFilter {

    private final float distance;
    private final float slope;

    public HazeFilter(float distance, float slope) {
        this.distance = distance;
        this.slope = slope;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float d = y * slope + distance;
        for (int c = 0; c < 3; c++) {
            rgba[c] = (rgba[c] - d) / (1 - d);
        }
    }
}
