package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Button backgrounds drawn in a theme colour.
 */
public class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The call-to-action look of cards: an outline of {@code color} with rounded corners on a
     * clear ground, and text in the same colour.
     */
    public static void setBtnCallToActionTheme(Context context, TextView button, int color) {
        if (context == null || button == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.TRANSPARENT);
        background.setCornerRadius(dp(context, 4));
        background.setStroke(Math.round(dp(context, 1)), color);
        button.setBackground(background);
        button.setTextColor(color);
    }

    /**
     * A solid {@code color} background with the given corner radius (dp) and an outline drawn as
     * {@link GradientDrawable#setStroke(int, int, float, float)} takes it: width, dash length and
     * dash gap in dp, 0 dash for a solid line.
     */
    public static void setviewBackgroundTheme(Context context, TextView view, int cornerRadius, int strokeWidth,
                                              int dashWidth, int dashGap, int color) {
        if (context == null || view == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(color);
        background.setCornerRadius(dp(context, cornerRadius));
        background.setStroke(Math.round(dp(context, strokeWidth)), color, dp(context, dashWidth), dp(context, dashGap));
        view.setBackground(background);
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
