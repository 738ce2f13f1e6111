package com.example.oyalalib;

/**
 * The media controller as the Ooyala wrapper sees it. The video activities implement it around their
 * CustomMediaController, and Ooyala.update drives it from the player's state changes.
 */
public interface OyalaController {

    void updateProgressController();

    void updatePausePlay();

    boolean isShowing();

    void show();

    void canShowPause(boolean canShow);

    /** Called once per item, when its playback first starts. */
    void startPlaying();
}
