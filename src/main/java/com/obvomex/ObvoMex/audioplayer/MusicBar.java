package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;

/**
 * The audio player's bar at the bottom of the screens, one for the app. Screens that play video
 * turn it off (setIsAvailable(false)) and hide it while they are in front; the screens that host
 * the bar read isAvailable and isVisible when they lay it out.
 */
public class MusicBar {

    private static MusicBar instance;

    private boolean isAvailable = true;
    private boolean isVisible;

    private MusicBar() {
    }

    /**
     * The bar is shared by all screens, whichever context asks.
     */
    public static synchronized MusicBar getMusicBarInstance(Context context) {
        if (instance == null) {
            instance = new MusicBar();
        }
        return instance;
    }

    /**
     * Whether the bar may appear on the current screen.
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean available) {
        this.isAvailable = available;
    }

    public boolean isVisible() {
        return isVisible && isAvailable;
    }

    public void showMusicBar() {
        isVisible = true;
    }

    public void hideMusicBar() {
        isVisible = false;
    }
}
