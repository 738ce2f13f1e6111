package com.obvomex.ObvoMex.utils.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for a screen and reports the outcome to its
 * {@link OnPermissionCallback}. The request is made from a small fragment without a view added to
 * the activity, so the answer comes back whether the screen is an activity or a fragment; screens
 * that forward onRequestPermissionsResult and onActivityResult themselves are handled too (each
 * answer is reported once).
 */
public class PermissionHelper {

    private static final int REQUEST_CODE_PERMISSIONS = 0x5050;
    private static final int REQUEST_CODE_SETTINGS = 0x5051;
    private static final String FRAGMENT_TAG = "obvomex_permission_request";

    private final FragmentActivity activity;
    private final OnPermissionCallback callback;
    /**
     * The permissions of the request in progress, null while none is.
     */
    private String[] pending;
    /**
     * The permission sent to the app settings, null while none is.
     */
    private String[] pendingSettings;

    private PermissionHelper(FragmentActivity activity, OnPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A new helper for {@code activity}; it receives the answers of the requests it makes.
     */
    public static PermissionHelper getInstance(FragmentActivity activity, OnPermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    private static RequestFragment requestFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof RequestFragment) {
            return (RequestFragment) fragment;
        }
        RequestFragment requestFragment = new RequestFragment();
        manager.beginTransaction().add(requestFragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        return requestFragment;
    }

    /**
     * Every one of {@code permissions} is held.
     */
    public boolean isPermissionGranted(String[] permissions) {
        return missing(permissions).length == 0;
    }

    private String[] missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Granted at once when held; when the user already refused one, the screen is asked to
     * explain first (onPermissionNeedExplanation); otherwise the system asks the user.
     */
    public void request(String[] permissions) {
        String[] missing = missing(permissions);
        if (missing.length == 0) {
            callback.onPermissionGranted(permissions);
            return;
        }
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionNeedExplanation(permissions);
                return;
            }
        }
        ask(permissions, missing);
    }

    /**
     * The system asks the user now, after the screen's explanation.
     */
    public void requestAfterExplanation(String[] permissions) {
        String[] missing = missing(permissions);
        if (missing.length == 0) {
            callback.onPermissionGranted(permissions);
            return;
        }
        ask(permissions, missing);
    }

    private void ask(String[] permissions, String[] missing) {
        pending = permissions;
        RequestFragment fragment = requestFragment(activity);
        fragment.helper = this;
        fragment.requestPermissions(missing, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * The answer of the system dialog. Request codes of other requests are ignored; a code
     * encoded for a fragment is matched too.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode & 0xffff) != REQUEST_CODE_PERMISSIONS || pending == null) {
            return;
        }
        String[] asked = pending;
        pending = null;
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }
        if (declined.isEmpty() && missing(asked).length == 0) {
            callback.onPermissionGranted(asked);
            return;
        }
        for (String permission : declined) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionPermanentlyDeclined(permission);
                return;
            }
        }
        callback.onPermissionDeclined(declined.toArray(new String[0]));
    }

    /**
     * Back from the app settings opened by {@link #showAlertDialog}: the permissions asked for
     * last are checked again.
     */
    public void onActivityForResult(int requestCode) {
        if ((requestCode & 0xffff) != REQUEST_CODE_SETTINGS) {
            return;
        }
        String[] asked = pendingSettings;
        pendingSettings = null;
        if (asked == null) {
            return;
        }
        String[] missing = missing(asked);
        if (missing.length == 0) {
            callback.onPermissionGranted(asked);
        } else {
            callback.onPermissionDeclined(missing);
        }
    }

    /**
     * Explains that {@code permissionName} was refused for good and offers the app settings,
     * where it can be granted; the outcome comes back through onActivityForResult.
     */
    public static void showAlertDialog(final FragmentActivity activity, String title, String message, final String permissionName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.settings_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RequestFragment fragment = requestFragment(activity);
                        if (fragment.helper != null) {
                            fragment.helper.pendingSettings = new String[]{permissionName};
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        fragment.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        Button settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (settings != null) {
            settings.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
        }
    }

    /**
     * Makes the requests and receives their answers for the helper in use.
     */
    public static class RequestFragment extends Fragment {

        private PermissionHelper helper;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (helper != null) {
                helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (helper != null) {
                helper.onActivityForResult(requestCode);
            }
        }
    }
}
