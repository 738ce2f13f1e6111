package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the app reports when a user posts: its own analytics host (TAMM) gets the event, and the providers. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obvomex.ObvoMex.WizRocketAnalyticsProvider", shadows = AnalyticsJobsTest.RecordingProvider.class)
public class AnalyticsJobsTest {

    /** The CleverTap provider as the app calls it (its SDK keys are blank here, so it would drop everything). */
    @Implements(WizRocketAnalyticsProvider.class)
    public static class RecordingProvider {
        static final List<String> EVENTS = new ArrayList<>();
        static final List<HashMap<String, Object>> PROPERTIES = new ArrayList<>();

        @Implementation
        protected void recordEvent(String event, HashMap<String, Object> properties) {
            EVENTS.add(event);
            PROPERTIES.add(properties);
        }
    }

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        RecordingProvider.EVENTS.clear();
        RecordingProvider.PROPERTIES.clear();
    }

    @Test
    public void forumPostReachesTheAnalyticsHostAndTheProviders() throws Exception {
        NewDiscussionActivity form = ToolsTestSupport.openNewPost();
        String alice = AppSession.getInstance().getMainUser().getId();
        int before = events("ForumPost", alice).size();
        String text = "Counting this one " + System.nanoTime();
        ToolsTestSupport.post(form, text);

        AppTestSupport.waitUntil("the event on the analytics host", () -> events("ForumPost", alice).size() == before + 1);
        JsonArray posts = events("ForumPost", alice);
        JsonObject event = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("post_gift_directmsg", event.get("category").getAsString());
        assertEquals(Constants.ANDROID_DEVICE_TYPE, event.get("platform").getAsString());
        assertEquals(Constants.DEFAULT_COMMUNITY_ID, event.get("community_id").getAsString());
        assertEquals("false", event.get("is_guest").getAsString());

        int created = RecordingProvider.EVENTS.indexOf("Forum Post Created");
        assertTrue(RecordingProvider.EVENTS.toString(), created >= 0);
        assertEquals("alice", RecordingProvider.PROPERTIES.get(created).get("Publisher"));
        assertEquals("Text post", RecordingProvider.PROPERTIES.get(created).get("Content Type"));
        assertEquals(text, RecordingProvider.PROPERTIES.get(created).get("Forum Post Name"));

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GA")) {
            logged |= item.msg.contains("action=Forum Post Created label=" + text + " - alice");
        }
        assertTrue("the Google Analytics event", logged);
    }

    /** The events the analytics host recorded, of this name and user. */
    private static JsonArray events(String name, String userId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.OBVOMEX_ANALYTICS_HOST_URL)
                    + "/events?event=" + name + "&user_id=" + userId).openConnection();
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonArray("events");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
