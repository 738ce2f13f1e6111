package com.kiwitech.framework.filter.processing;

import com.kiwitech.framework.filter.BasicFilter;

/** Shows edges: each pixel becomes the grey of the Sobel gradient size of the luminance there (white on black). */
public class SobelEdgeDetectionFilter extends BasicFilter {

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        float[] out = new float[rgba.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float magnitude = sobel(rgba, x, y, width, height);
                int o = (y * width + x) * 4;
                out[o] = magnitude;
                out[o + 1] = magnitude;
                out[o + 2] = magnitude;
                out[o + 3] = 1f;
            }
        }
        return out;
    }
}
