package com.kiwitech.framework.filter.colour;

/** Raises each channel to the power gamma: above 1 darkens the mid-tones, below 1 lightens them. */
public class GammaFilter extends ColourFilter {

    private final float gamma;

    public GammaFilter(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = (float) Math.pow(rgba[c], gamma);
        }
    }
}
