package com.kiwitech.framework.filter.colour;

/** Scales the red, green and blue channels by their own factors. */
public class RGBFilter extends ColourFilter {

    private final float red;
    private final float green;
    private final float blue;

    public RGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        rgba[0] *= red;
        rgba[1] *= green;
        rgba[2] *= blue;
    }
}
