package com.obvomex.ObvoMex.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Gives a view the look of an edit text's field: a line of the given colour along its bottom and
 * nothing else.
 */
public class StrippedEditTextBackground {

    private StrippedEditTextBackground() {
    }

    public static void setBackground(View view, int color) {
        int lineWidth = Math.max(1, Math.round(2 * view.getResources().getDisplayMetrics().density));
        GradientDrawable line = new GradientDrawable();
        line.setShape(GradientDrawable.RECTANGLE);
        line.setColor(Color.TRANSPARENT);
        line.setStroke(lineWidth, color);
        LayerDrawable background = new LayerDrawable(new GradientDrawable[]{line});
        // The stroke's left, top and right sides are pushed outside the bounds, leaving the bottom.
        background.setLayerInset(0, -lineWidth, -lineWidth, -lineWidth, 0);
        view.setBackground(background);
    }
}
