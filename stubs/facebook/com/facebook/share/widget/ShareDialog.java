/* Stand-in for the Facebook SDK's ShareDialog (com.facebook.android:facebook-share); written for this project from
 * its callers. Sharing to Facebook is not available here: canShow is false for every kind of content. */
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/** The dialog that shares content to Facebook. */
public final class ShareDialog {

    public ShareDialog(Fragment fragment) {
    }

    /** Whether content of this kind can be shared; never here. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    /** Shares content from a fragment with a new dialog, which has no callback; nothing can be shown here. */
    public static void show(Fragment fragment, ShareContent content) {
    }

    /** The callback that would hear how a share through this dialog ends; no share can start, so it is never called. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }
}
