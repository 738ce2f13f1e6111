package com.kiwitech.framework.filter.colour;

/** Maps luminance onto a two-colour gradient: black becomes the first colour, white the second. */
public class FalseColourFilter extends ColourFilter {

    private final float[] firstColour;
    private final float[] secondColour;

    public FalseColourFilter(float[] firstColour, float[] secondColour) {
        this.firstColour = firstColour.clone();
        this.secondColour = secondColour.clone();
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float l = rgba[0] * LUMINANCE[0] + rgba[1] * LUMINANCE[1] + rgba[2] * LUMINANCE[2];
        for (int c = 0; c < 3; c++) {
            rgba[c] = firstColour[c] + (secondColour[c] - firstColour[c]) * l;
        }
    }
}
