/*
 * Keeps process-wide state for the bottom minibar in a lazily created singleton: a show flag, a
 * mode enum and the root view holding both the Chromecast and music layouts. setMinibarView stores
 * the view and at once runs initViews, so the flag and mode must be set before the view for them
 * to take effect. initViews hides the layout of the other mode and hands the view to
 * ChromeCastMinibarManager or AapMinibarManager. hideMiniBar hides both layouts.
 */
package com.obvomex.ObvoMex.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class MiniBarManager {
    private String TAG = MiniBarManager.class.getSimpleName();
    private boolean isShowMiniBar;
    private Minibar_Enum enumType;
    private View minibarView;
    private RelativeLayout rlMusicBar;
    private LinearLayout llChromeView;

    /**
     * Single shared instance, created on first getInstance call; the synchronized getter prevents
     * two threads from each creating one.
     */
    private static MiniBarManager ourInstance;

    /**
     * If true show minibar else hide.
     *
     * @return true if the minibar should be shown
     */
    public boolean isShowMiniBar() {
        return isShowMiniBar;
    }

    public void setShowMiniBar(boolean showMiniBar) {
        isShowMiniBar = showMiniBar;
    }

    public static synchronized MiniBarManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new MiniBarManager();
        }
        return ourInstance;
    }

    private MiniBarManager() {

    }

    public View getMinibarView() {
        return minibarView;
    }

    /**
     * Setting the view re-runs initViews, so setShowMiniBar and setMinibarEnumType must be called
     * beforehand.
     */
    public void setMinibarView(View view) {
        this.minibarView = view;

        initViews();

    }

    /**
     * Looks up both layouts in the current minibar view, whatever the show flag was when the
     * view was set.
     */
    public void hideMiniBar() {
        if (getMinibarView() != null) {
            getMinibarView().findViewById(R.id.llMinibar).setVisibility(View.GONE);
            getMinibarView().findViewById(R.id.music_root_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the show flag is false. When the flag is true but no view is set, it only
     * logs.
     */
    public void initViews() {
        if (isShowMiniBar()) {
            if (getMinibarView() != null) {
                // Both layout references are looked up again on each call, so they always belong
                // to the most recently set view.
                rlMusicBar = (RelativeLayout) getMinibarView().findViewById(R.id.music_root_layout);
                llChromeView = (LinearLayout) getMinibarView().findViewById(R.id.llMinibar);

                // A null mode or DEFAULT leaves both layouts with whatever visibility they already
                // had.
                if (getEnumType() != null) {
                    switch (getEnumType()) {
                        case CHROME_CAST:
                            rlMusicBar.setVisibility(View.GONE);
                            ChromeCastMinibarManager.getInstance().initViews(getMinibarView());
                            break;
                        case AAP:
                            llChromeView.setVisibility(View.GONE);
                            AapMinibarManager.getInstance().initViews(getMinibarView());
                            break;
                        case DEFAULT:
                            break;
                    }

                }
            } else {
                AndroidLogger.logMessage("View not found.");
            }
        }
    }

    public void setMinibarEnumType(Minibar_Enum enumType) {
        this.enumType = enumType;
    }

    public Minibar_Enum getEnumType() {
        return enumType;
    }

    public enum Minibar_Enum {CHROME_CAST, AAP, DEFAULT}
}
