package com.kiwitech.framework.filter.colour;

/**
 * Photoshop-style levels on every channel: input values from min to max are spread over [0, 1] (values outside
 * are cut off), bent by the mid-tone gamma, and then mapped onto minOutput..maxOutput.
 */
public class LevelsFilter extends ColourFilter {

    private final float min;
    private final float mid;
    private final float max;
    private final float minOutput;
    private final float maxOutput;

    public LevelsFilter(float min, float mid, float max, float minOutput, float maxOutput) {
        this.min = min;
        this.mid = mid;
        this.max = max;
        this.minOutput = minOutput;
        this.maxOutput = maxOutput;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        for (int c = 0; c < 3; c++) {
            float level = Math.min(Math.max(rgba[c] - min, 0f) / (max - min), 1f);
            level = (float) Math.pow(level, 1 / mid);
            rgba[c] = minOutput + (maxOutput - minOutput) * level;
        }
    }
}
