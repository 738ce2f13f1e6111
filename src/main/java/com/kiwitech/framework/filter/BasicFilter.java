package com.kiwitech.framework.filter;

import android.graphics.Bitmap;

import com.kiwitech.framework.input.GLTextureInputRenderer;
import com.kiwitech.framework.input.GLTextureOutputRenderer;

/**
 * A pipeline stage that turns its input image into a new one and hands that on. Subclasses work on pixels held as
 * RGBA floats in [0, 1] (four per pixel, rows from the top); values outside [0, 1] are clamped at the end. Samples
 * beyond the image's edges repeat the edge pixels.
 */
public abstract class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    /** Weights of the luminance of linear RGB (Rec. 709). */
    protected static final float[] LUMINANCE = {0.2125f, 0.7154f, 0.0721f};

    private Bitmap lastInput;

    /** The filtered copy of an image; the input is left unchanged. */
    public Bitmap apply(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] argb = new int[width * height];
        input.getPixels(argb, 0, width, 0, 0, width, height);
        float[] rgba = new float[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[i * 4] = ((argb[i] >> 16) & 0xff) / 255f;
            rgba[i * 4 + 1] = ((argb[i] >> 8) & 0xff) / 255f;
            rgba[i * 4 + 2] = (argb[i] & 0xff) / 255f;
            rgba[i * 4 + 3] = (argb[i] >>> 24) / 255f;
        }
        float[] result = filter(rgba, width, height);
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (channel(result[i * 4 + 3]) << 24) | (channel(result[i * 4]) << 16)
                    | (channel(result[i * 4 + 1]) << 8) | channel(result[i * 4 + 2]);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(argb, 0, width, 0, 0, width, height);
        return output;
    }

    /** Filters an image given as RGBA floats; returns the new pixels (the given array may be reused). */
    protected abstract float[] filter(float[] rgba, int width, int height);

    /** The same input gives the same result, so it is worked out again only for a new input or after destroy(). */
    @Override
    public void newTextureReady(Bitmap texture, GLTextureOutputRenderer source) {
        if (texture != lastInput || output == null) {
            output = apply(texture);
            lastInput = texture;
        }
        onDrawFrame();
    }

    /** Drops the result, freeing its memory. */
    public void destroy() {
        output = null;
        lastInput = null;
    }

    protected static float luminance(float[] rgba, int index) {
        return rgba[index] * LUMINANCE[0] + rgba[index + 1] * LUMINANCE[1] + rgba[index + 2] * LUMINANCE[2];
    }

    /** Index in rgba of the pixel at (x, y), with coordinates clamped to the image. */
    protected static int pixel(int x, int y, int width, int height) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return (y * width + x) * 4;
    }

    /** Size of the Sobel gradient of luminance at (x, y): 0 on flat areas, larger across edges. */
    protected static float sobel(float[] rgba, int x, int y, int width, int height) {
        float tl = luminance(rgba, pixel(x - 1, y - 1, width, height));
        float t = luminance(rgba, pixel(x, y - 1, width, height));
        float tr = luminance(rgba, pixel(x + 1, y - 1, width, height));
        float l = luminance(rgba, pixel(x - 1, y, width, height));
        float r = luminance(rgba, pixel(x + 1, y, width, height));
        float bl = luminance(rgba, pixel(x - 1, y + 1, width, height));
        float b = luminance(rgba, pixel(x, y + 1, width, height));
        float br = luminance(rgba, pixel(x + 1, y + 1, width, height));
        float h = -tl - 2 * l - bl + tr + 2 * r + br;
        float v = -bl - 2 * b - br + tl + 2 * t + tr;
        return (float) Math.sqrt(h * h + v * v);
    }

    /**
     * A separable blur: the 1-D kernel (taps at offsets -n..n, weights summing to 1) runs along rows and then
     * columns. Offsets are in pixels times spacing; fractional ones are sampled between pixels. Alpha is kept.
     */
    protected static float[] blur(float[] rgba, int width, int height, float[] weights, float spacing) {
        float[] rows = blurPass(rgba, width, height, weights, spacing, true);
        return blurPass(rows, width, height, weights, spacing, false);
    }

    private static float[] blurPass(float[] src, int width, int height, float[] weights, float spacing, boolean alongRows) {
        float[] dst = new float[src.length];
        int n = weights.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int out = (y * width + x) * 4;
                for (int t = -n; t <= n; t++) {
                    float offset = t * spacing;
                    int whole = (int) Math.floor(offset);
                    float frac = offset - whole;
                    int a = alongRows ? pixel(x + whole, y, width, height) : pixel(x, y + whole, width, height);
                    int b = alongRows ? pixel(x + whole + 1, y, width, height) : pixel(x, y + whole + 1, width, height);
                    float w = weights[t + n];
                    for (int c = 0; c < 3; c++) {
                        dst[out + c] += w * (src[a + c] * (1 - frac) + src[b + c] * frac);
                    }
                }
                dst[out + 3] = src[out + 3];
            }
        }
        return dst;
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
