package com.kiwitech.framework.filter.processing;

/** Sharpens edges: each pixel is pushed away from its four neighbours by sharpness (0 = unchanged). */
public class SharpenFilter extends ConvolutionFilter {

    public SharpenFilter(float sharpness) {
        super(new float[]{
                0, -sharpness, 0,
                -sharpness, 1 + 4 * sharpness, -sharpness,
                0, -sharpness, 0}, 3, 3);
    }
}
