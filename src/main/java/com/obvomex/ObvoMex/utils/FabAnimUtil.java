package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * The opening of the publish buttons above the feed's floating button.
 */
public class FabAnimUtil {

    private static final long DURATION = 300;

    private FabAnimUtil() {
    }

    /**
     * The button grows and fades in from nothing after {@code delay} milliseconds, so buttons with
     * growing delays open one after the other.
     */
    public static void setFabOpenAnim(Context context, ImageView button, int delay) {
        if (button == null) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setScaleX(0f);
        button.setScaleY(0f);
        button.setAlpha(0f);
        button.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }
}
