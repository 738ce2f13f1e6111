package com.kiwitech.framework.filter.colour;

/** Each pixel becomes the grey of its luminance. */
public class GreyScaleFilter extends ColourFilter {

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float l = rgba[0] * LUMINANCE[0] + rgba[1] * LUMINANCE[1] + rgba[2] * LUMINANCE[2];
        rgba[0] = l;
        rgba[1] = l;
        rgba[2] = l;
    }
}
