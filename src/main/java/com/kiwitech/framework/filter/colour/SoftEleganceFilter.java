package com.kiwitech.framework.filter.colour;

import android.content.Context;

import com.kiwitech.framework.filter.BasicFilter;
import com.obvomex.ObvoMex.R;

/**
 * The "Soft Elegance" look: a first colour grade, a soft glow (14% of a wide blur of the graded image mixed back
 * in), then a second colour grade.
 */
public class SoftEleganceFilter extends BasicFilter {

    private static final float[] GAUSSIAN_9 = {0.05f, 0.09f, 0.12f, 0.15f, 0.18f, 0.15f, 0.12f, 0.09f, 0.05f};
    // Taps 2.5 px apart: the blur reaches 10 px on each side.
    private static final float GLOW_SPACING = 2.5f;
    private static final float GLOW_MIX = 0.14f;

    private final LookupFilter firstGrade;
    private final LookupFilter secondGrade;

    public SoftEleganceFilter(Context context) {
        firstGrade = new LookupFilter(context, R.drawable.lookup_soft_elegance_1);
        secondGrade = new LookupFilter(context, R.drawable.lookup_soft_elegance_2);
    }

    @Override
    protected float[] filter(float[] rgba, int width, int height) {
        float[] graded = firstGrade.filter(rgba, width, height);
        float[] glow = blur(graded, width, height, GAUSSIAN_9, GLOW_SPACING);
        for (int i = 0; i < graded.length; i += 4) {
            for (int c = 0; c < 3; c++) {
                graded[i + c] += (glow[i + c] - graded[i + c]) * GLOW_MIX;
            }
        }
        return secondGrade.filter(graded, width, height);
    }
}
