/* Stand-in for ExoPlayer 2.5's AspectRatioFrameLayout; written for this project from its callers. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame a video is drawn in, sized to the video's aspect ratio by the resize mode. */
public class AspectRatioFrameLayout extends FrameLayout {

    /** Shrinks one side so the whole video fits. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Fills the frame, stretching the video. */
    public static final int RESIZE_MODE_FILL = 3;
    /** Grows one side so the video covers the frame, cropping the rest. */
    public static final int RESIZE_MODE_ZOOM = 4;

    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }
}
