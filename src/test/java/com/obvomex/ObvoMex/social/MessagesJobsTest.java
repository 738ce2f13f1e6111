package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Direct messages. */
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
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class, tab).setup();
        MyActivity messages = screen.get();
        AppTestSupport.waitUntil("the messages", () -> row(messages, FROM_BOB) != null);
        assertTrue(row(messages, TO_BOB) != null);
        assertTrue(row(messages, FROM_FRANK) != null);
        assertTrue("kept in DIRECT_MESSAGE", SocialTestSupport.column("DIRECT_MESSAGE", "TEXT").contains(FROM_FRANK));

        // back on the tab, the list fetched again shows each message once
        int shown = rowsWith(messages, FROM_BOB);
        screen.pause().stop().restart().resume();
        SocialTestSupport.settle();
        assertEquals(1, shown);
        assertEquals(1, rowsWith(messages, FROM_BOB));
    }

    private static int rowsWith(Activity screen, String text) {
        ListView list = SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        int n = 0;
        for (java.util.List<String> texts : SocialTestSupport.rows(list)) {
            if (texts.contains(text)) n++;
        }
        return n;
    }

    /** The conversation opened from another user's profile sends what is written; the other user's Messages tab lists it. */
    @Test
    public void theConversationOpenedFromAProfileSendsMessages() throws Exception {
        AppTestSupport.serverUp();
        AppTestSupport.online();
        MainUser to = AppTestSupport.register("dmto");
        MainUser from = AppTestSupport.register("dmfrom");
        HomeActivity home = SocialTestSupport.home(from.getUsername(), from.getUsername() + "-pass");
        ApplicationPager.openUserProfile(home, to.getUsername());
        ProfileActivity profile = AppTestSupport.open(ProfileActivity.class);
        AppTestSupport.waitUntil("the profile", () -> SocialTestSupport.texts(profile).contains(to.getUsername()));
        SocialTestSupport.click(profile.findViewById(R.id.profile_button_message));
        MyActivity conversation = AppTestSupport.open(MyActivity.class);
        View input = conversation.findViewById(R.id.screensa_list_input);
        EditText text = input.findViewById(R.id._mm_edit_text);
        assertEquals(conversation.getString(R.string.message_hint), text.getHint().toString());

        text.setText("   ");
        SocialTestSupport.click(input.findViewById(R.id.makemoji_post_tv));
        SocialTestSupport.settle();
        assertEquals("an empty message is not sent", "   ", text.getText().toString());

        for (String message : new String[]{"See you at gate B?", "I will bring the flag."}) {
            text.setText(message);
            SocialTestSupport.click(input.findViewById(R.id.makemoji_post_tv));
            assertEquals("", text.getText().toString());
        }
        AppTestSupport.waitUntil("both sent", () -> row(conversation, "See you at gate B?") != null
                && row(conversation, "I will bring the flag.") != null);

        HomeActivity toHome = SocialTestSupport.home(to.getUsername(), to.getUsername() + "-pass");
        AppUtils.openForumScreen(toHome);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        shadowOf(forum).clickMenuItem(R.id.action_dm);
        MyActivity messages = AppTestSupport.open(MyActivity.class);
        AppTestSupport.waitUntil("the messages received", () -> row(messages, "See you at gate B?") != null
                && row(messages, "I will bring the flag.") != null);
        assertEquals(View.GONE, messages.findViewById(R.id.screensa_list_input).getVisibility());
    }
}
