package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Forum discussion list and group filter. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {

    private static final String LISBON = "Who is going to Lisbon night two?";
    private static final String PORTO = "Porto fans, meet before the show? @alice";
    private static final String VIP = "VIP lounge: soundcheck access this week";
    private static final String LYRICS = "Favourite lyrics thread: post yours";

    private ForumActivity openForum(String user, String password) throws Exception {
        HomeActivity home = SocialTestSupport.home(user, password);
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        waitForRow(forum, LISBON);
        return forum;
    }

    private static ListView list(ForumActivity forum) {
        return SocialTestSupport.find(forum.getWindow().getDecorView(), ListView.class);
    }

    private static void waitForRow(ForumActivity forum, String text) throws InterruptedException {
        AppTestSupport.waitUntil("a row " + text, () -> SocialTestSupport.row(list(forum), text) != null);
    }

    private static boolean shows(ForumActivity forum, String text) {
        return SocialTestSupport.row(list(forum), text) != null;
    }

    private static void selectTab(ForumActivity forum, String title) throws InterruptedException {
        ((View) SocialTestSupport.findText(forum, title).getParent()).performClick();
        SocialTestSupport.settle();
    }

    @Test
    public void eachFilterListsTheServersPostsAndATapOpensThePostsChat() throws Exception {
        ForumActivity forum = openForum("alice", "alice-pass");
        assertTrue(shows(forum, PORTO));
        assertTrue(shows(forum, LYRICS));

        selectTab(forum, "Following"); // alice follows bob and carol, and takes part in her own posts
        waitForRow(forum, "My tour shirt arrived");
        assertFalse("frank's post", shows(forum, PORTO));

        selectTab(forum, "Near me"); // alice is in Lisbon
        waitForRow(forum, LISBON);
        assertFalse("Porto is far", shows(forum, PORTO));
        assertFalse(shows(forum, LYRICS));

        selectTab(forum, "Popular");
        waitForRow(forum, PORTO);
        List<List<String>> rows = SocialTestSupport.rows(list(forum));
        int lisbon = -1, porto = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(LISBON)) lisbon = i;
            if (rows.get(i).contains(PORTO)) porto = i;
        }
        assertTrue("the liked and discussed post first: " + rows, lisbon < porto);

        SocialTestSupport.click(SocialTestSupport.row(list(forum), LISBON).findViewById(R.id.ivComment));
        DiscussionActivity chat = AppTestSupport.open(DiscussionActivity.class);
        Group group = ConversionHelper.objectFromBundle(chat.getIntent().getBundleExtra("group"));
        assertEquals(LISBON, group.getName());
    }

    @Test
    public void likeReportAndDeleteOwnPost() throws Exception {
        long n = System.nanoTime();
        String bobs = "Bob asks: anyone for the encore? " + n;
        String alices = "Alice posts and regrets it " + n;
        AppTestSupport.serverUp();
        OtherDevice bob = OtherDevice.signIn("bob", "bob-pass");
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        bob.post(bobs);
        alice.post(alices);
        try {
            likeReportAndDelete(bobs, alices);
        } finally {
            bob.deletePosts(bobs);
            alice.deletePosts(alices);
        }
    }

    private void likeReportAndDelete(String bobs, String alices) throws Exception {
        ForumActivity forum = openForum("alice", "alice-pass");
        waitForRow(forum, bobs);

        // like bob's post: the count shows, and the server keeps it
        SocialTestSupport.click(SocialTestSupport.row(list(forum), bobs).findViewById(R.id.ivLike));
        assertTrue(SocialTestSupport.texts(SocialTestSupport.row(list(forum), bobs)).contains("1 like"));
        SocialTestSupport.settle();
        forum.onApplyGroupFilter(); // the list is read again from the server
        AppTestSupport.waitUntil("the like read back", () -> {
            View row = SocialTestSupport.row(list(forum), bobs);
            return row != null && SocialTestSupport.texts(row).contains("1 like");
        });

        // report it through the card menu
        SocialTestSupport.click(SocialTestSupport.row(list(forum), bobs).findViewById(R.id.ivCardActionMenu));
        SocialTestSupport.pickPopupItem(forum.getString(R.string.popup_report));
        String reported = forum.getString(R.string.group_reported);
        AppTestSupport.waitUntil("the report confirmed", () -> SocialTestSupport.dialogShows(reported));
        SocialTestSupport.dialogShowing(reported).dismiss();

        // delete her own post from its more-options menu
        SocialTestSupport.click(SocialTestSupport.row(list(forum), alices).findViewById(R.id.iv_more_options));
        SocialTestSupport.pickPopupItem(forum.getString(R.string.popup_delete));
        SocialTestSupport.settle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog)
                SocialTestSupport.dialogShowing(forum.getString(R.string.alert_msg_for_delete_post));
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.waitUntil("the post gone from the list", () -> !shows(forum, alices));
        SocialTestSupport.settle();
        forum.onApplyGroupFilter();
        waitForRow(forum, bobs);
        assertFalse("deleted on the server", shows(forum, alices));
    }

    @Test
    public void theGroupDrawerAppliesAndRemovesAFilter() throws Exception {
        ForumActivity forum = openForum("alice", "alice-pass");
        shadowOf(forum).clickMenuItem(R.id.action_filter);
        SocialTestSupport.settle();
        androidx.recyclerview.widget.RecyclerView groups = forum.findViewById(R.id.recyclerView);
        SocialTestSupport.layout(groups);
        SocialTestSupport.click((View) SocialTestSupport.findText(groups, "VIP lounge").getParent()); // alice's groups: Tour talk, VIP lounge
        SocialTestSupport.click(forum.findViewById(R.id.button_apply));
        AppTestSupport.waitUntil("the VIP lounge posts only", () -> shows(forum, VIP) && !shows(forum, LISBON));

        shadowOf(forum).clickMenuItem(R.id.action_filter);
        SocialTestSupport.click(forum.findViewById(R.id.button_remove));
        waitForRow(forum, LISBON);
        assertTrue(shows(forum, LYRICS));
    }

    @Test
    public void aGuestReadsTheForumButMustSignInToLike() throws Exception {
        HomeActivity home = SocialTestSupport.guestHome();
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        waitForRow(forum, LISBON);
        List<String> before = SocialTestSupport.texts(SocialTestSupport.row(list(forum), LISBON));
        SocialTestSupport.click(SocialTestSupport.row(list(forum), LISBON).findViewById(R.id.ivLike));
        com.obvomex.ObvoMex.ui.activity.TransparentActivity signIn = AppTestSupport.open(com.obvomex.ObvoMex.ui.activity.TransparentActivity.class);
        assertTrue("asked to sign in", signIn.getIntent().getBooleanExtra(
                com.obvomex.ObvoMex.ui.activity.TransparentActivity.EXTRA_GUEST_SIGN_IN, false));
        assertEquals("no like counted", before, SocialTestSupport.texts(SocialTestSupport.row(list(forum), LISBON)));
    }
}
