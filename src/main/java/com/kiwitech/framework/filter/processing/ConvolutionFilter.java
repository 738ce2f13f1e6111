package com.kiwitech.framework.filter.processing;

import com.kiwitech.framework.filter.BasicFilter;

/**
 * Convolves the colour channels with a kernel of width x height weights, given row by row from the top and centred
 * on the pixel. Alpha is kept.
 */
public class ConvolutionFilter extends BasicFilter {

    private final float[] kernel;
    private final int kernelWidth;
    private final int kernelHeight;

    public ConvolutionFilter(float[] kernel, int kernelWidth, int kernelHeight) {
        this.kernel = kernel.clone();
        this.kernelWidth = kernelWidth;
        this.kernelHeight = kernelHeight;
    }

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        float[] out = new float[rgba.length];
        int cx = kernelWidth / 2;
        int cy = kernelHeight / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = (y * width + x) * 4;
                for (int ky = 0; ky < kernelHeight; ky++) {
                    for (int kx = 0; kx < kernelWidth; kx++) {
                        float w = kernel[ky * kernelWidth + kx];
                        int p = pixel(x + kx - cx, y + ky - cy, width, height);
                        out[o] += w * rgba[p];
                        out[o + 1] += w * rgba[p + 1];
                        out[o + 2] += w * rgba[p + 2];
                    }
                }
                out[o + 3] = rgba[o + 3];
            }
        }
        return out;
    }
}
