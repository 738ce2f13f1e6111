package com.obvomex.ObvoMex.utils;

import android.view.View;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.audioplayer.MusicBar;

/**
 * The audio player's (AAP) part of the minibar: its bar (R.id.music_root_layout) shows while the
 * music bar is available and visible on the screen.
 */
public class AapMinibarManager {

    private static AapMinibarManager instance;

    private View musicBarView;

    private AapMinibarManager() {
    }

    public static synchronized AapMinibarManager getInstance() {
        if (instance == null) {
            instance = new AapMinibarManager();
        }
        return instance;
    }

    /**
     * Finds the audio bar in the minibar and shows or hides it by the music bar's state.
     */
    public void initViews(View minibarView) {
        musicBarView = minibarView == null ? null : minibarView.findViewById(R.id.music_root_layout);
        if (musicBarView != null) {
            boolean visible = MusicBar.getMusicBarInstance(minibarView.getContext()).isVisible();
            musicBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
