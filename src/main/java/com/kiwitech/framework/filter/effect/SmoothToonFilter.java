package com.kiwitech.framework.filter.effect;

import com.kiwitech.framework.filter.BasicFilter;

/**
 * A cartoon look: the image is softened by a light blur (taps blurSize pixels apart), its colours are reduced to
 * quantizationLevels steps per channel, and pixels whose edge strength (Sobel gradient of luminance) reaches the
 * threshold are drawn black.
 */
public class SmoothToonFilter extends BasicFilter {

    private static final float[] GAUSSIAN_9 = {0.05f, 0.09f, 0.12f, 0.15f, 0.18f, 0.15f, 0.12f, 0.09f, 0.05f};

    private final float blurSize;
    private final float threshold;
    private final float quantizationLevels;

    public SmoothToonFilter(float blurSize, float threshold, float quantizationLevels) {
        this.blurSize = blurSize;
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;
    }

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        float[] smooth = blur(rgba, width, height, GAUSSIAN_9, blurSize);
        float[] out = new float[smooth.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = (y * width + x) * 4;
                boolean edge = sobel(smooth, x, y, width, height) >= threshold;
                for (int c = 0; c < 3; c++) {
                    out[o + c] = edge ? 0f : (float) Math.floor(smooth[o + c] * quantizationLevels + 0.5f) / quantizationLevels;
                }
                out[o + 3] = smooth[o + 3];
            }
        }
        return out;
    }
}
