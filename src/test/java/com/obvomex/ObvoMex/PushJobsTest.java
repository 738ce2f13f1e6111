package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.receiver.PushNotificationReceiver;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.plugin.gcm.CordovaGCMBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A push delivered to the app becomes a notification; tapping it opens what it is about. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void signedIn() throws Exception {
        AppTestSupport.serverUp();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AppTestSupport.signIn("alice", "alice-pass");
    }

    @Test
    public void newFollowerOpensTheirProfile() throws Exception {
        Notification shown = push(payload("frank follows you now", "FollowUser", "interaction_id", "501"));
        assertEquals(AppDelegate.getInstance().getCHANNEL_ID_PERSONAL(), shown.getChannelId());
        assertEquals("frank follows you now", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.client_name), shown.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = tapped(shown);
        assertEquals(PushNotificationBuilder.notificationType.FollowUser.ordinal(), tap.getIntExtra(PushNotificationBuilder.NOTIFICATION_TYPE, -1));
        assertTrue(tap.getBooleanExtra(PushNotificationBuilder.FROM_NOTIFICATION, false));
        Intent opened = ToolsTestSupport.next(ProfileActivity.class);
        GuestUser follower = (GuestUser) ConversionHelper.objectFromBundle(opened.getExtras());
        assertEquals("frank", follower.getUsername());
    }

    @Test
    public void discussionMessageOpensItsChatUnderItsCard() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup(); // the app is running: its community loaded
        AppTestSupport.open(HomeActivity.class);
        tapped(push(payload("bob wrote in Tour 2025 announced", "NewMessageOnDiscussion", "group_id", "206")));
        assertChatOfTourDiscussion(AppTestSupport.open(DiscussionActivity.class));
    }

    @Test
    public void discussionMessageTappedAfterAProcessRestartOpensItsChatThroughTheLauncher() throws Exception {
        AppSession.getInstance().setObvoMexClient(null); // what the launcher loads is gone; the login stays stored
        AppSession.getInstance().setCommunity(null);
        AppSession.getInstance().setMainUser(null);
        tapped(push(payload("bob wrote in Tour 2025 announced", "NewMessageOnDiscussion", "group_id", "206")));
        assertTrue(Robolectric.buildActivity(DiscussionActivity.class, ToolsTestSupport.next(DiscussionActivity.class)).create().get().isFinishing());
        AppTestSupport.open(AppLauncherActivity.class);
        assertChatOfTourDiscussion(AppTestSupport.open(DiscussionActivity.class)); // the last one started: over home
        ToolsTestSupport.next(HomeActivity.class);
    }

    @Test
    public void promotedCardGoesOnTheGeneralChannelAndHomeOpensIt() throws Exception {
        Notification shown = push(payload("Tour 2025 is here", "PromoteUsingPush", "feed_id", "101"));
        assertEquals(AppDelegate.getInstance().getCHANNEL_ID_GENERAL(), shown.getChannelId());

        tapped(shown);
        Intent launch = ToolsTestSupport.next(AppLauncherActivity.class);
        Robolectric.buildActivity(AppLauncherActivity.class, launch).setup();
        AppTestSupport.open(HomeActivity.class);
        Intent card = ToolsTestSupport.next(FeedActivity.class);
        assertEquals("101", ((NewsFeedItem) ConversionHelper.objectFromBundle(card.getBundleExtra("CARD_DATA"))).getId());
    }

    @Test
    public void pushNamingACardHasHomeOpenTheCard() throws Exception {
        Bundle data = payload("Album artwork revealed", null, null, null);
        data.putString("card_id", "104");
        Notification shown = push(data);
        assertEquals(AppDelegate.getInstance().getCHANNEL_ID_PERSONAL(), shown.getChannelId());

        tapped(shown);
        Intent launch = ToolsTestSupport.next(AppLauncherActivity.class);
        Robolectric.buildActivity(AppLauncherActivity.class, launch).setup();
        AppTestSupport.open(HomeActivity.class);
        Intent card = ToolsTestSupport.next(FeedActivity.class);
        assertEquals("104", ((NewsFeedItem) ConversionHelper.objectFromBundle(card.getBundleExtra("CARD_DATA"))).getId());
    }

    @Test
    public void pushWithoutTextShowsNothing() throws Exception {
        deliver(payload("", "FollowUser", "interaction_id", "501"));
        deliver(payload(null, null, null, null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications.getAllNotifications().size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The chat of group 206, the discussion of card 101, with its messages. */
    private static void assertChatOfTourDiscussion(DiscussionActivity chat) throws Exception {
        assertEquals("206", ((Group) ConversionHelper.objectFromBundle(chat.getIntent().getBundleExtra("group"))).getId());
        assertEquals("101", ((NewsFeedItem) ConversionHelper.objectFromBundle(chat.getIntent().getBundleExtra("newsfeeditem"))).getId());
        AppTestSupport.waitUntil("the chat's messages", () -> ToolsTestSupport.texts(chat.getWindow().getDecorView()).contains("[Lagos please!]"));
    }

    private static Bundle payload(String alert, String type, String key, String value) {
        Bundle data = new Bundle();
        if (alert != null) data.putString("alert", alert);
        if (type != null) data.putString("type", type);
        if (key != null) data.putString(key, value);
        return data;
    }

    /** Delivers the payload as the host delivers a push: a c2dm RECEIVE broadcast, to the receiver declared behind C2D_MESSAGE. */
    private void deliver(Bundle payload) throws Exception {
        ComponentName receiver = new ComponentName(app, CordovaGCMBroadcastReceiver.class);
        assertEquals(Manifest.permission.C2D_MESSAGE, app.getPackageManager().getReceiverInfo(receiver, 0).permission);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(payload));
    }

    /** Delivers the payload and returns the notification the app posts for it. */
    private Notification push(Bundle payload) throws Exception {
        int before = notifications.getAllNotifications().size();
        deliver(payload);
        AppTestSupport.waitUntil("the notification", () -> notifications.getAllNotifications().size() > before);
        List<Notification> all = notifications.getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Taps the notification: its intent is a broadcast to the push receiver, which then opens a screen. */
    private Intent tapped(Notification shown) throws Exception {
        PendingIntent content = shown.contentIntent;
        assertNotNull(content);
        assertTrue(shadowOf(content).isBroadcastIntent());
        Intent broadcast = shadowOf(content).getSavedIntent();
        assertEquals(PushNotificationReceiver.class.getName(), broadcast.getComponent().getClassName());
        content.send();
        return broadcast;
    }
}
