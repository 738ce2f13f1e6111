package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.R;

/**
 * One-line confirmations ("User reported", "Group reported") shown over the current screen.
 */
public class PopupUtils {

    private PopupUtils() {
    }

    /**
     * A dialog titled with the client name, showing {@code messageResId} and an OK button. Does
     * nothing when the activity is gone.
     */
    public static void showPopup(Activity activity, int messageResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.client_name)
                .setMessage(messageResId)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.show();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
        }
    }
}
