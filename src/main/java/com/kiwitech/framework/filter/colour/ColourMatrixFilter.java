package com.kiwitech.framework.filter.colour;

/**
 * Multiplies each RGBA colour by a 4x4 matrix given column by column (as OpenGL takes it): output channel j is the
 * colour dotted with matrix[4j..4j+3]. The result is mixed with the original by intensity (0 = unchanged).
 */
public class ColourMatrixFilter extends ColourFilter {

    private final float[] matrix;
    private final float intensity;

    public ColourMatrixFilter(float[] colourMatrix, float intensity) {
        this.matrix = colourMatrix.clone();
        this.intensity = intensity;
    }

    @Override
    protected void filterColour(float[] rgba, float x, float y) {
        float[] in = rgba.clone();
        for (int j = 0; j < 4; j++) {
            float v = in[0] * matrix[4 * j] + in[1] * matrix[4 * j + 1] + in[2] * matrix[4 * j + 2] + in[3] * matrix[4 * j + 3];
            rgba[j] = intensity * v + (1 - intensity) * in[j];
        }
    }
}
