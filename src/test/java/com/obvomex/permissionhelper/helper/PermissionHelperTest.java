package com.obvomex.permissionhelper.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.ref.WeakReference;

/** Runtime permissions asked through PermissionHelper and its PermissionFragment. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final String[] camera = {Manifest.permission.CAMERA};
    private final int[] granted = {0};

    private FragmentActivity askCamera() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(PermissionHelper.Companion.isPermissionAvailable(activity, camera));
        PermissionHelper.Companion.askPermission(new WeakReference<>(activity), camera, () -> granted[0]++);
        return activity;
    }

    @Test
    public void callsBackOnceTheUserGrants() {
        FragmentActivity activity = askCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted[0]);
        assertTrue(PermissionHelper.Companion.isPermissionAvailable(activity, camera));
    }

    @Test
    public void deniedOrAlreadyHeldCallsNothing() {
        FragmentActivity activity = askCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, granted[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.Companion.askPermission(new WeakReference<>(activity), camera, () -> granted[0]++);
        assertEquals(0, granted[0]);
    }
}
