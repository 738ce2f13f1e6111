package com.kiwitech.framework.filter.effect;

import com.kiwitech.framework.filter.processing.ConvolutionFilter;

/** Makes the image look raised, lit from the top left; intensity sets the depth (0 = unchanged). */
public class EmbossFilter extends ConvolutionFilter {

    public EmbossFilter(float intensity) {
        super(new float[]{
                -2 * intensity, -intensity, 0,
                -intensity, 1, intensity,
                0, intensity, 2 * intensity}, 3, 3);
    }
}
