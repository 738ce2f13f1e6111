package com.kiwitech.framework.filter.colour;

/** Stretches (above 1) or flattens (below 1) each channel around mid-grey. */
public class ContrastFilter extends ColourFilter {

    private final float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = (rgba[c] - 0.5f) * contrast + 0.5f;
        }
    }
}
