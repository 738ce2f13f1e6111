package com.kiwitech.framework.filter.colour;

/**
 * Lifts the shadows (shadows from 0, none, to 1) and pulls down the highlights (highlights from 1, none, to 0),
 * by changing each pixel's brightness and scaling its colour to match.
 */
public class HighlightShadowFilter extends ColourFilter {

    private final float shadows;
    private final float highlights;

    public HighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float l = (rgba[0] + rgba[1] + rgba[2]) * 0.3f;
        if (l <= 0f) {
            return;
        }
        double shadowExp = 1.0 / (shadows + 1.0);
        double shadow = Math.pow(l, shadowExp) - 0.76 * Math.pow(l, 2 * shadowExp) - l;
        shadow = Math.max(0.0, Math.min(1.0, shadow));
        double highlightExp = 1.0 / (2.0 - highlights);
        double highlight = 1.0 - (Math.pow(1 - l, highlightExp) - 0.8 * Math.pow(1 - l, 2 * highlightExp)) - l;
        highlight = Math.max(-1.0, Math.min(0.0, highlight));
        float scale = (float) ((l + shadow + highlight) / l);
        for (int c = 0; c < 3; c++) {
            rgba[c] *= scale;
        }
    }
}
