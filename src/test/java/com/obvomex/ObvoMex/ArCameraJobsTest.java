package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.config.Config;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.vuforia.Vuforia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The AR camera from its home tile. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "org.rajawali3d", shadows = ArCameraJobsTest.ShadowCapabilities.class)
public class ArCameraJobsTest {

    /** Rajawali asks the device's EGL for the OpenGL ES version, which a JVM has no native code for: a phone has 2. */
    @Implements(className = "org.rajawali3d.util.Capabilities")
    public static class ShadowCapabilities {
        @Implementation
        public static int getGLESMajorVersion() {
            return 2;
        }
    }

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    @Test
    public void arTileLoadsTheCampaignAndSaysTheEngineIsUnavailable() throws Exception {
        AppTestSupport.signIn("bob", "bob-pass");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        ToolsTestSupport.tile(home, "ar").performClick();
        Intent toCamera = ToolsTestSupport.next(VICameraActivity.class);
        assertEquals("ObvoMex", toCamera.getStringExtra(Config.PRELOAD_CAMPAIGN));
        VICameraActivity camera = Robolectric.buildActivity(VICameraActivity.class, toCamera).setup().get();

        // The campaign comes from the server (GET /ar/ObvoMex) with its files; then the engine is started with its
        // licence, and the stand-in has no engine: the screen says so.
        AppTestSupport.waitUntil("the campaign", () -> camera.getCampaignSettings() != null);
        CampaignSettings campaign = camera.getCampaignSettings();
        assertEquals("Tour poster", campaign.getName());
        assertEquals("Tour 2025 AR", campaign.getToolbarTitle());
        assertEquals(1, campaign.getTargets().size());
        Dialog[] shown = new Dialog[1];
        AppTestSupport.waitUntil("the camera's message", () -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        assertEquals(camera.getString(com.privania.visualintuition.sdk.R.string.vuforia_initialized_failed),
                shadowOf((AlertDialog) shown[0]).getMessage().toString());
        assertEquals(camera.getString(com.privania.visualintuition.sdk.R.string.INIT_ERROR),
                shadowOf((AlertDialog) shown[0]).getTitle().toString());
        assertFalse(Vuforia.isInitialized());
    }
}
