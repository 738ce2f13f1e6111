package com.obvomex.ObvoMex.ui.activity;

import android.widget.ImageView;

/**
 * A player screen whose closed-caption buttons (landscape and portrait) turn captions on and off.
 */
public interface ClosedCaptioningClick {

    /**
     * One of the caption buttons was tapped.
     */
    void onClosedCaptioningClick(ImageView closedCaptionImageButton);

    /**
     * The user paused playback with the pause button (not a pause made by the app).
     */
    void onPauseButtonClicked();
}
