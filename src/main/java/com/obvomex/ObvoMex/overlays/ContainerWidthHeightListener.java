package com.obvomex.ObvoMex.overlays;

import android.widget.FrameLayout;

/**
 * Told the size a {@link StickerImageView} takes when it shows a background picture, so the
 * canvas around it can take the same size.
 */
public interface ContainerWidthHeightListener {

    void onWidthHeightChanged(FrameLayout.LayoutParams layoutParams);
}
