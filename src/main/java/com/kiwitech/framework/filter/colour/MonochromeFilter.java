package com.kiwitech.framework.filter.colour;

/**
 * Tints the image with one colour: the grey of each pixel's luminance is overlay-blended with the colour, and the
 * result is mixed with the original by intensity (0 = unchanged).
 */
public class MonochromeFilter extends ColourFilter {

    private final float[] colour;
    private final float intensity;

    public MonochromeFilter(float[] colour, float intensity) {
        this.colour = colour.clone();
        this.intensity = intensity;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float l = rgba[0] * LUMINANCE[0] + rgba[1] * LUMINANCE[1] + rgba[2] * LUMINANCE[2];
        for (int c = 0; c < 3; c++) {
            float tinted = l < 0.5f ? 2 * l * colour[c] : 1 - 2 * (1 - l) * (1 - colour[c]);
            rgba[c] = rgba[c] + (tinted - rgba[c]) * intensity;
        }
    }
}
