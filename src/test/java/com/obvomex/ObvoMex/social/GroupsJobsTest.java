package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.GroupActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forum groups: browse, join, leave. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    @Rule
    public final DeviceSpinner spinners = new DeviceSpinner();

    private static View row(Activity screen, String text) {
        ListView list = SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    private static boolean member(OtherDevice device, String title) {
        try {
            JsonElement groups = device.get("/users/1001/forum_groups");
            return groups.toString().contains("\"" + title + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void selectTab(Activity screen, String title) throws InterruptedException {
        ((View) SocialTestSupport.findText(screen, title).getParent()).performClick();
        SocialTestSupport.settle();
    }

    @Test
    public void joinAnOpenGroupThenLeaveIt() throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        // The app has no screen that opens the groups screen (it has no launcher in the sources).
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent(home, GroupActivity.class)).setup().get();
        AppTestSupport.waitUntil("the forum groups", () -> row(groups, "Lyrics") != null);
        assertTrue(row(groups, "Tour talk") != null);
        assertFalse(member(alice, "Lyrics"));

        SocialTestSupport.click(row(groups, "Lyrics").findViewById(R.id.item_group_btn_join));
        AppTestSupport.waitUntil("joined on the server", () -> member(alice, "Lyrics"));
        String joined = groups.getString(R.string.btn_text_joined_group);
        AppTestSupport.waitUntil("shown as joined", () -> SocialTestSupport.texts(row(groups, "Lyrics")).contains(joined));

        selectTab(groups, groups.getString(R.string.title_my_groups));
        AppTestSupport.waitUntil("Lyrics among alice's groups", () -> row(groups, "Lyrics") != null);
        SocialTestSupport.click(row(groups, "Lyrics").findViewById(R.id.item_group_btn_leave));
        SocialTestSupport.settle();
        android.app.Dialog confirm = SocialTestSupport.dialogShowing(groups.getString(R.string.message_leave_group));
        assertNotNull("asked to confirm", confirm);
        SocialTestSupport.click(SocialTestSupport.findText(confirm.getWindow().getDecorView(), groups.getString(R.string.button_ok)));
        AppTestSupport.waitUntil("left on the server", () -> !member(alice, "Lyrics"));
        AppTestSupport.waitUntil("gone from alice's groups", () -> row(groups, "Lyrics") == null);
    }

    @Test
    public void aLockedGroupTakesARequestToJoin() throws Exception {
        AppTestSupport.serverUp();
        OtherDevice.signIn("bob", "bob-pass").delete("/forum_groups/members?id=33"); // bob has asked nothing yet
        HomeActivity home = SocialTestSupport.home("bob", "bob-pass");
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent(home, GroupActivity.class)).setup().get();
        AppTestSupport.waitUntil("the forum groups", () -> row(groups, "VIP lounge") != null);
        SocialTestSupport.click(row(groups, "VIP lounge").findViewById(R.id.item_group_btn_join));
        AppTestSupport.waitUntil("the moderators asked", () -> SocialTestSupport.dialogShows("Your request to join VIP lounge was sent to its moderators."));
        String requested = groups.getString(R.string.btn_text_request_group);
        AppTestSupport.waitUntil("shown as requested", () -> SocialTestSupport.texts(row(groups, "VIP lounge")).contains(requested));
    }
}
