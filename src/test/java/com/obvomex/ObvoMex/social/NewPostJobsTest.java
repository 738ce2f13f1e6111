package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Write or edit a forum post, or a fan-wall post. */
@RunWith(RobolectricTestRunner.class)
public class NewPostJobsTest {

    private static final String LISBON = "Who is going to Lisbon night two?";

    private static ListView list(Activity screen) {
        return SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
    }

    private static View row(Activity screen, String text) {
        ListView list = list(screen);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    private static ForumActivity forum(String user, String password) throws Exception {
        HomeActivity home = SocialTestSupport.home(user, password);
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        AppTestSupport.waitUntil("the forum", () -> row(forum, LISBON) != null);
        return forum;
    }

    /** Writes the text in the form and taps Post. */
    private static void post(NewDiscussionActivity form, String text) {
        EditText input = form.findViewById(R.id.mojiEditText);
        input.setText(text);
        SocialTestSupport.click(form.findViewById(R.id.tvPost));
    }

    private static double balance() {
        return CoinManager.getUserBalanceFromResponse(CoinManager.getUserBalance());
    }

    @Test
    public void writeThenEditAPost() throws Exception {
        long n = System.nanoTime();
        AppTestSupport.serverUp();
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        try {
            writeThenEdit(n);
        } finally {
            alice.deletePosts(String.valueOf(n));
        }
    }

    private void writeThenEdit(long n) throws Exception {
        ForumActivity forum = forum("alice", "alice-pass");
        shadowOf(forum).clickMenuItem(R.id.menu_new);
        NewDiscussionActivity write = AppTestSupport.open(NewDiscussionActivity.class);
        String text = "Soundcheck was amazing tonight " + n;
        post(write, text);
        AppTestSupport.waitUntil("the new post in the forum", () -> row(forum, text) != null);
        assertTrue("the form closes", write.isFinishing());

        // edit it from its more-options menu
        SocialTestSupport.click(row(forum, text).findViewById(R.id.iv_more_options));
        SocialTestSupport.pickPopupItem(forum.getString(R.string.popup_edit));
        Intent editing = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        NewDiscussionActivity edit = AppTestSupport.open(NewDiscussionActivity.class);
        assertNotNull("the post to edit", editing.getBundleExtra(NewDiscussionActivity.GROUP));
        SocialTestSupport.settle();
        assertEquals(text, ((EditText) edit.findViewById(R.id.mojiEditText)).getText().toString());
        String edited = "Soundcheck was amazing, and the encore too " + n;
        post(edit, edited);
        AppTestSupport.waitUntil("the edit saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(forum).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppTestSupport.waitUntil("the edited post shown", () -> row(forum, edited) != null);
        forum.onApplyGroupFilter(); // read again from the server
        AppTestSupport.waitUntil("the edit on the server", () -> row(forum, edited) != null);
        assertTrue(row(forum, text) == null);
    }

    @Test
    public void aFanWallPostSpendsItsCoins() throws Exception {
        long n = System.nanoTime();
        AppTestSupport.serverUp();
        OtherDevice frank = OtherDevice.signIn("frank", "frank-pass"); // he has the coins
        try {
            fanWallPost(n);
        } finally {
            frank.deletePosts(String.valueOf(n));
        }
    }

    private void fanWallPost(long n) throws Exception {
        ForumActivity forum = forum("frank", "frank-pass");
        double before = balance();
        // No screen of the app starts the fan-wall form (its purchase screen is not in the sources): it is opened with
        // the extras the form documents.
        Intent intent = new Intent(forum, NewDiscussionActivity.class)
                .putExtra(NewDiscussionFragment.EXTRA_FAN_WALL_POST, true)
                .putExtra(NewDiscussionFragment.EXTRA_FAN_WALL_POST_DURATION, 60)
                .putExtra(NewDiscussionFragment.EXTRA_FAN_WALL_POST_COIN_AMOUNT, 50);
        NewDiscussionActivity wall = Robolectric.buildActivity(NewDiscussionActivity.class, intent).setup().get();
        String text = "Happy birthday from Lisbon! " + n;
        post(wall, text);
        AppTestSupport.waitUntil("50 coins spent", () -> balance() == before - 50);
        forum.onApplyGroupFilter();
        AppTestSupport.waitUntil("the fan-wall post in the forum", () -> row(forum, text) != null);
    }

    @Test
    public void aPostNeedsTenCharactersAndAVerifiedEmail() throws Exception {
        ForumActivity forum = forum("alice", "alice-pass");
        shadowOf(forum).clickMenuItem(R.id.menu_new);
        NewDiscussionActivity write = AppTestSupport.open(NewDiscussionActivity.class);
        post(write, "Too short");
        String limit = write.getString(R.string.min_character_limit_10);
        AppTestSupport.waitUntil("the warning", () -> SocialTestSupport.dialogShows(limit));
        assertFalse("the form stays", write.isFinishing());

        AppTestSupport.signIn("carol", "carol-pass"); // carol has not verified her email
        shadowOf(forum).clickMenuItem(R.id.menu_new);
        AppTestSupport.open(ReminderVerifyEmailActivity.class);
    }
}
