package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ToolsTestSupport;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Discussion chat, under a feed card and under a forum post. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {


    private static ListView list(android.app.Activity screen) {
        return SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
    }

    private static View row(android.app.Activity screen, String text) {
        ListView list = list(screen);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    private static void waitForRow(android.app.Activity screen, String text) throws InterruptedException {
        try {
            AppTestSupport.waitUntil("a row " + text, () -> row(screen, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + SocialTestSupport.texts(screen));
        }
    }

    private static boolean stored(String groupId, String text) {
        for (DiscussionMessage m : AppDelegate.getDataContext().getAllmessages(groupId)) {
            if (text.equals(m.getText())) return true;
        }
        return false;
    }

    /** The group's message with this text as the server has it, or null. */
    private static com.google.gson.JsonObject onServer(OtherDevice device, String groupId, String text) {
        try {
            JsonElement page = device.get("/groups/" + groupId + "/messages");
            JsonArray messages = page.isJsonArray() ? page.getAsJsonArray() : page.getAsJsonObject().getAsJsonArray("wrap_array");
            for (JsonElement m : messages) {
                if (text.equals(m.getAsJsonObject().get("text").getAsString())) return m.getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the app started (the chat's SocketIOService) from the Intents it started them with. */
    private static void runStartedServices() {
        org.robolectric.android.controller.ServiceController<SocketIOService> service = null;
        android.content.Intent next;
        int id = 0;
        while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(SocketIOService.class.getName(), next.getComponent().getClassName());
            service = service == null ? org.robolectric.Robolectric.buildService(SocketIOService.class, next).create()
                    : service.withIntent(next);
            service.startCommand(0, ++id);
        }
        assertTrue("the chat listens", service != null);
    }

    /** Types the text in the chat's input and taps send. */
    private static void send(DiscussionActivity chat, String text) {
        EditText input = SocialTestSupport.find(chat.findViewById(R.id.screensa_chat_input), EditText.class);
        input.setText(text);
        SocialTestSupport.click(chat.findViewById(R.id.makemoji_post_tv));
    }

    private static DiscussionActivity openForumChat(String post) throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        waitForRow(forum, post);
        SocialTestSupport.click(row(forum, post).findViewById(R.id.ivComment));
        return AppTestSupport.open(DiscussionActivity.class);
    }

    @Test
    public void aCardsChatFromTheFeedLoadsAndSends() throws Exception {
        long n = System.nanoTime();
        AppTestSupport.serverUp();
        OtherDevice bob = OtherDevice.signIn("bob", "bob-pass");
        String group = bob.cardDiscussion("135"); // the photo card "My ticket arrived!"
        String bobs = "Which gate do we meet at? " + n;
        String alices = "Gate B, by the merch stand " + n;
        String bobsId = bob.comment(group, bobs);
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        try {
            cardChat(bob, group, bobs, alices);
        } finally { // the card's comments are left as they were
            bob.delete("/messages/" + bobsId);
            com.google.gson.JsonObject sent = onServer(bob, group, alices);
            if (sent != null) alice.delete("/messages/" + sent.get("_id").getAsString());
        }
    }

    private void cardChat(OtherDevice bob, String group, String bobs, String alices) throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        AppUtils.openFeedScreen(home);
        FeedActivity feed = AppTestSupport.open(FeedActivity.class);
        waitForRow(feed, "My ticket arrived!");
        SocialTestSupport.click(row(feed, "My ticket arrived!").findViewById(R.id.ivComment));
        DiscussionActivity chat = AppTestSupport.open(DiscussionActivity.class);
        waitForRow(chat, bobs);
        assertTrue("the card above the chat", row(chat, "My ticket arrived!") != null);
        assertTrue("kept in DISCUSSION_MESSAGE", stored(group, bobs));

        send(chat, alices);
        waitForRow(chat, alices);
        AppTestSupport.waitUntil("the message on the server", () -> onServer(bob, group, alices) != null);
    }

    @Test
    public void aNewUserCommentsTwiceOnACardWithNoDiscussionYet() throws Exception {
        long n = System.nanoTime();
        AppTestSupport.serverUp();
        String password = "new-pass-1";
        String name = AppTestSupport.signUp("fan", password).getUsername();
        OtherDevice fan = OtherDevice.signIn(name, password);
        String first = "Love the artwork " + n;
        String second = "Which fan drew the cover? " + n;
        String[] group = new String[1];
        try {
            HomeActivity home = SocialTestSupport.home(name, password);
            AppUtils.openFeedScreen(home);
            FeedActivity feed = AppTestSupport.open(FeedActivity.class);
            // card 104: no author, no discussion in the seed
            SocialTestSupport.click(ToolsTestSupport.feedRow(feed, "Album artwork revealed").findViewById(R.id.ivComment));
            DiscussionActivity chat = AppTestSupport.open(DiscussionActivity.class);
            waitForRow(chat, "Album artwork revealed");
            send(chat, first);
            waitForRow(chat, first);
            send(chat, second);
            waitForRow(chat, second);
            group[0] = fan.cardDiscussion("104"); // the one the chat opened
            AppTestSupport.waitUntil("both on the server", () -> onServer(fan, group[0], first) != null && onServer(fan, group[0], second) != null);
        } finally { // the card's comments are left as they were
            for (String text : new String[]{first, second}) {
                com.google.gson.JsonObject sent = group[0] == null ? null : onServer(fan, group[0], text);
                if (sent != null) fan.delete("/messages/" + sent.get("_id").getAsString());
            }
        }
    }

    @Test
    public void aForumPostsChatLikesReportsDeletesAndBringsInNewMessages() throws Exception {
        long n = System.nanoTime();
        AppTestSupport.serverUp();
        OtherDevice bob = OtherDevice.signIn("bob", "bob-pass");
        String post = "Frank asks: who drives to Porto? " + n; // frank's, whom alice does not follow
        OtherDevice frank = OtherDevice.signIn("frank", "frank-pass");
        String groupId = frank.post(post);
        try {
            chatLikesReportsDeletesAndBringsIn(bob, post, groupId, n);
        } finally {
            frank.deletePosts(post);
        }
    }

    private void chatLikesReportsDeletesAndBringsIn(OtherDevice bob, String post, String groupId, long n) throws Exception {
        String bobs = "Porto, meet at the river " + n;
        bob.comment(groupId, bobs);

        DiscussionActivity chat = openForumChat(post);
        waitForRow(chat, bobs);
        assertTrue("kept in DISCUSSION_MESSAGE", stored(groupId, bobs));

        // like bob's message
        SocialTestSupport.click(row(chat, bobs).findViewById(R.id.ivLike));
        AppTestSupport.waitUntil("the like on the server", () -> onServer(bob, groupId, bobs).get("likes_count").getAsInt() == 1);

        // report it
        SocialTestSupport.click(row(chat, bobs).findViewById(R.id.message_more));
        SocialTestSupport.pickPopupItem(chat.getString(R.string.popup_report));
        String reported = chat.getString(R.string.message_reported);
        AppTestSupport.waitUntil("the report confirmed", () -> SocialTestSupport.dialogShows(reported));
        SocialTestSupport.dialogShowing(reported).dismiss();

        // send one and delete it
        String alices = "Count me in by the river " + n;
        send(chat, alices);
        AppTestSupport.waitUntil("sent", () -> onServer(bob, groupId, alices) != null);
        AppTestSupport.waitUntil("writing in it follows the discussion", () -> AppDelegate.getDataContext().isUserGroup(groupId));
        SocialTestSupport.settle();
        SocialTestSupport.click(row(chat, alices).findViewById(R.id.message_more));
        SocialTestSupport.pickPopupItem(chat.getString(R.string.popup_delete));
        SocialTestSupport.settle();
        AppTestSupport.waitUntil("gone", () -> row(chat, alices) == null);
        AppTestSupport.waitUntil("deleted on the server", () -> onServer(bob, groupId, alices) == null);

        // another user writes: the polling brings it in
        String later = "See you all at the doors " + n;
        bob.comment(groupId, later);
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitForRow(chat, later);
    }
}
