package com.kiwitech.framework.filter.colour;

/** Brown-toned old photo look: the sepia colour matrix at full intensity. */
public class SepiaFilter extends ColourMatrixFilter {

    public SepiaFilter() {
        super(new float[]{
                0.3588f, 0.7044f, 0.1368f, 0f,
                0.2990f, 0.5870f, 0.1140f, 0f,
                0.2392f, 0.4696f, 0.0912f, 0f,
                0f, 0f, 0f, 1f}, 1f);
    }
}
