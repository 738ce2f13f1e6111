/*
 * Turns a negative result from Vuforia.init into a localized message from the app's string
 * resources, which the manager uses when reporting initialization failures to its listener. Each
 * listed code has its own resource, checked in a fixed chain; any other value, including unlisted
 * negatives, falls back to the unknown-error string.
 */
package com.privania.visualintuition.sdk.vuforia;

import android.content.Context;

import com.privania.visualintuition.sdk.R;

class VuforiaUtils {

    /**
     * The Context is used only to look up strings; the manager passes its activity.
     */
    static String getErrorDescriptionForCode(Context context, int resultCode) {
        if (resultCode == -2) {
            return context.getString(R.string.INIT_ERROR_DEVICE_NOT_SUPPORTED);
        } else if (resultCode == -3) {
            return context.getString(R.string.INIT_ERROR_NO_CAMERA_ACCESS);
        } else if (resultCode == -4) {
            return context.getString(R.string.INIT_LICENSE_ERROR_MISSING_KEY);
        } else if (resultCode == -5) {
            return context.getString(R.string.INIT_LICENSE_ERROR_INVALID_KEY);
        } else if (resultCode == -7) {
            return context.getString(R.string.INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT);
        } else if (resultCode == -6) {
            return context.getString(R.string.INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT);
        } else if (resultCode == -8) {
            return context.getString(R.string.INIT_LICENSE_ERROR_CANCELED_KEY);
        } else if (resultCode == -9) {
            return context.getString(R.string.INIT_LICENSE_ERROR_PRODUCT_TYPE_MISMATCH);
        } else {
            return context.getString(R.string.INIT_LICENSE_ERROR_UNKNOWN_ERROR);
        }
    }
}
