package com.obvomex.permissionhelper.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvomex.permissionhelper.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment without a view that asks its activity's user for permissions and calls back once all are granted.
 */
public class PermissionFragment extends Fragment {

    private static final String ARG_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 7401;

    private PermissionHelper.Callback callback;

    /** The permissions of the list that the app does not hold yet. */
    public static String[] needPermission(Context context, String[] permissions) {
        List<String> need = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
            }
        }
        return need.toArray(new String[0]);
    }

    public static PermissionFragment getInstance(String[] permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbackListener(PermissionHelper.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        boolean all = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
        if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (all && callback != null) callback.onPermissionGranted();
    }
}
