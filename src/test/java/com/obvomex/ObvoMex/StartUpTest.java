package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application starts whole, the launcher loads the community and opens home for a guest. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void launcherOpensHomeForAGuest() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ObvoMexAppDelegate);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        assertNotNull(AppSession.getInstance().getObvoMexClient());
        assertTrue("guest", AppSession.getInstance().getMainUser().isGuest());
        assertNotNull("toolbar", home.getToolbar());
    }

    @Test
    public void launcherOpensHomeForASignedInUser() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        AppTestSupport.open(HomeActivity.class);
        assertEquals("alice", AppSession.getInstance().getMainUser().getUsername());
    }
}
