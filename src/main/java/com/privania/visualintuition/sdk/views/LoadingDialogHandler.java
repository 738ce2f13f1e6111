/*
 * Shows or hides a loading indicator view in response to Handler messages. A SHOW message makes
 * the container visible and starts the frame animation in its background, and a HIDE message hides
 * the container and stops that animation. Message codes other than these two are ignored.
 */
package com.privania.visualintuition.sdk.views;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public final class LoadingDialogHandler extends Handler {
    public static final int SHOW_LOADING_DIALOG = 1;
    public static final int HIDE_LOADING_DIALOG = 0;
    private final WeakReference<Activity> mActivity;
    private View mLoadingDialogContainer;

    public LoadingDialogHandler(Activity activity, View viewContainer) {
        mActivity = new WeakReference<>(activity);
        mLoadingDialogContainer = viewContainer;
    }

    @Override
    public void handleMessage(Message msg) {
        // The activity is only checked for liveness and is not otherwise used. Once it has been
        // garbage collected, every message is ignored and the view is left as it was.
        Activity imageTargets = mActivity.get();
        if (imageTargets == null)
            return;

        switch (msg.what) {
            case SHOW_LOADING_DIALOG:
                mLoadingDialogContainer.setVisibility(View.VISIBLE);
                // The container's background must be an AnimationDrawable. Any other background
                // throws ClassCastException here and in the matching stop call.
                AnimationDrawable animation = (AnimationDrawable)mLoadingDialogContainer.getBackground();
                animation.start();
                break;
            case HIDE_LOADING_DIALOG:
                mLoadingDialogContainer.setVisibility(View.GONE);
                ((AnimationDrawable)mLoadingDialogContainer.getBackground()).stop();
                break;
            default:
                break;
        }
    }
}
