package com.obvomex.ObvoMex.utils.permission;

/**
 * Outcome of a runtime permission request made through {@link PermissionHelper}.
 */
public interface OnPermissionCallback {

    /**
     * Every permission asked for is held.
     */
    void onPermissionGranted(String[] permissionName);

    /**
     * The user said no; asking again is still possible.
     */
    void onPermissionDeclined(String[] permissionName);

    /**
     * The user said no before: the screen should explain why, then call
     * {@link PermissionHelper#requestAfterExplanation(String[])}.
     */
    void onPermissionNeedExplanation(String[] permissionName);

    /**
     * The user said "don't ask again"; only the app settings can grant it now (see
     * {@link PermissionHelper#showAlertDialog}).
     */
    void onPermissionPermanentlyDeclined(String permissionName);
}
