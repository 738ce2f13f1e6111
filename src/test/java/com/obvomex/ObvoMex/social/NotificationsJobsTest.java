package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activity notifications (the first tab of "my activity"). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    private static final String LIKED = "bob liked your post about Who is going to Lisbon night two?";
    private static final String FOLLOWED = "frank followed you";
    private static final String GIFT = "bob sent you a gift";
    private static final String MENTION = "frank mentioned you in a post about Porto fans, meet before the show? @alice";

    /**
     * The row of the notifications list whose texts hold this one, scrolled to as a user scrolls down the list from its
     * top (reaching its end asks for the next page); null when it is not there (yet).
     */
    private static View row(RecyclerView list, String text) {
        list.scrollToPosition(0);
        layout(list);
        for (int step = 0; step < 100; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SocialTestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
            int offset = list.computeVerticalScrollOffset();
            list.scrollBy(0, 600);
            layout(list);
            if (list.computeVerticalScrollOffset() == offset) return null;
        }
        return null;
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
    }

    private static boolean readOnServer(OtherDevice device, String interactionId) {
        try {
            JsonElement page = device.get("/interactions");
            JsonArray items = page.isJsonArray() ? page.getAsJsonArray() : page.getAsJsonObject().getAsJsonArray("wrap_array");
            for (JsonElement i : items) {
                if (interactionId.equals(i.getAsJsonObject().get("_id").getAsString())) {
                    return i.getAsJsonObject().get("has_read").getAsBoolean();
                }
            }
            throw new AssertionError("no interaction " + interactionId + " in " + page);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView openNotifications() throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        shadowOf(forum).clickMenuItem(R.id.action_dm);
        MyActivity my = AppTestSupport.open(MyActivity.class);
        ((View) SocialTestSupport.findText(my, my.getString(R.string.title_notifications)).getParent()).performClick();
        AppTestSupport.waitUntil("the notifications", () -> my.findViewById(R.id.recycler_view) != null
                && row(my.findViewById(R.id.recycler_view), LIKED) != null);
        return my.findViewById(R.id.recycler_view);
    }

    @Test
    public void theNotificationsShowAndATapReadsAndOpensThePost() throws Exception {
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        RecyclerView list = openNotifications();
        AppTestSupport.waitUntil("the others", () -> row(list, FOLLOWED) != null && row(list, GIFT) != null
                && row(list, MENTION) != null);

        SocialTestSupport.click(row(list, LIKED).findViewById(R.id.notificationLayout));
        TextView title = row(list, LIKED).findViewById(R.id.title_textview);
        assertEquals("shown as read", Typeface.DEFAULT, title.getTypeface());
        AppTestSupport.waitUntil("read on the server", () -> readOnServer(alice, "502"));
        DiscussionActivity chat = AppTestSupport.open(DiscussionActivity.class);
        Group group = ConversionHelper.objectFromBundle(chat.getIntent().getBundleExtra("group"));
        assertEquals("201", group.getId());
    }

    @Test
    public void aFollowOpensTheFollowersProfileAndAGiftItsDetails() throws Exception {
        RecyclerView list = openNotifications();
        AppTestSupport.waitUntil("the follow", () -> row(list, FOLLOWED) != null);
        SocialTestSupport.click(row(list, FOLLOWED).findViewById(R.id.notificationLayout));
        ProfileActivity frank = AppTestSupport.open(ProfileActivity.class);
        AppTestSupport.waitUntil("frank's profile", () -> SocialTestSupport.texts(frank).contains("Porto, Portugal"));

        AppTestSupport.waitUntil("the gift", () -> row(list, GIFT) != null);
        SocialTestSupport.click(row(list, GIFT).findViewById(R.id.notificationLayout));
        ProfileActivity gift = AppTestSupport.open(ProfileActivity.class);
        assertEquals(ProfileActivity.ACTION_SHOW_GIFT_DETAILS, gift.getIntent().getAction());
        assertEquals("Thanks for the wristband!", gift.getIntent().getStringExtra("gift_message"));
        assertNotNull(gift.getIntent().getBundleExtra("swag"));
        AppTestSupport.waitUntil("the gift's message shown", () -> SocialTestSupport.texts(gift).contains("Thanks for the wristband!"));
    }
}
