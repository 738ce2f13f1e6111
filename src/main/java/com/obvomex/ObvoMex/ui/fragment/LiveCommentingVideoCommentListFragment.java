package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Color;

import com.obvomex.ObvoMex.R;

/**
 * The comments under the video of LiveCommentingVideoActivity. In landscape the list lies
 * over the full-screen video, so it lets the video show through.
 */
public class LiveCommentingVideoCommentListFragment extends LiveVideoCommentListFragmet {

    public void updateViewOnConfigrationChanged(boolean landscape) {
        if (getView() == null) {
            return;
        }
        getView().setBackgroundColor(landscape ? Color.TRANSPARENT : getResources().getColor(R.color.white_color));
    }
}
