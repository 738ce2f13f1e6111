package com.kiwitech.framework.filter.colour;

/** The negative: each colour channel becomes 1 minus itself. */
public class ColourInvertFilter extends ColourFilter {

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = 1 - rgba[c];
        }
    }
}
