package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22 direct messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private static final String FROM_BOB = "Hi Alice, is the pit spot still free?";
    private static final String TO_BOB = "Yes, it is yours. Meet at gate B.";
    private static final String FROM_FRANK = "Coming to Porto too?";

    private static View row(Activity screen, String text) {
        ListView list = SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    @Test
    public void theMessagesTabShowsTheUsersDirectMessages() throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        shadowOf(forum).clickMenuItem(R.id.action_dm);
        MyActivity messages = AppTestSupport.open(MyActivity.class);
        AppTestSupport.waitUntil("the messages", () -> row(messages, FROM_BOB) != null);
        assertTrue(row(messages, TO_BOB) != null);
        assertTrue(row(messages, FROM_FRANK) != null);
        assertTrue("kept in DIRECT_MESSAGE", SocialTestSupport.column("DIRECT_MESSAGE", "TEXT").contains(FROM_FRANK));
    }
}
