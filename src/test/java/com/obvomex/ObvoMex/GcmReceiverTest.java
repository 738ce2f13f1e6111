package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.plugin.gcm.CordovaGCMBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J56: the legacy Cordova GCM receiver is declared behind the C2D_MESSAGE permission and ignores what it gets. */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {

    @Test
    public void declaredWithPermissionAndIgnoresMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, CordovaGCMBroadcastReceiver.class);
        assertEquals(Manifest.permission.C2D_MESSAGE, app.getPackageManager().getReceiverInfo(name, 0).permission);

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi");
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(message);
        assertEquals(1, receivers.size());
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
