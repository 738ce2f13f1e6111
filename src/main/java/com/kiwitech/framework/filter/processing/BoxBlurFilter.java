package com.kiwitech.framework.filter.processing;

import com.kiwitech.framework.filter.BasicFilter;

/** Blurs each pixel evenly with the pixels up to 4 away (a 9x9 box). */
public class BoxBlurFilter extends BasicFilter {

    private static final float[] BOX_9 = {1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f};

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        return blur(rgba, width, height, BOX_9, 1f);
    }
}
