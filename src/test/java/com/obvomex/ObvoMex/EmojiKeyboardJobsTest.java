package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.MojiSpan;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message input with the MakeMoji keyboard; the moji goes to the server as text and comes back as a moji. */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void postWithAMojiShowsTheMojiInTheForum() throws Exception {
        String word = "moji" + System.nanoTime();
        NewDiscussionActivity form = ToolsTestSupport.openNewPost();
        // The keyboard puts the chosen moji into the field as a span.
        Spanned typed = Moji.plainTextToSpanned("Great show [heart.5] " + word);
        assertEquals(1, typed.getSpans(0, typed.length(), MojiSpan.class).length);
        ToolsTestSupport.post(form, typed);

        ListView found = ToolsTestSupport.forumSearch(form, word);
        assertEquals("Great show [heart.5] " + word, ToolsTestSupport.groupIn(found).getName());
        TextView title = ToolsTestSupport.postRow(found).findViewById(R.id.tvDiscussionTitle);
        Spanned shown = (Spanned) title.getText();
        MojiSpan[] mojis = shown.getSpans(0, shown.length(), MojiSpan.class);
        assertEquals(1, mojis.length);
        assertEquals("heart", mojis[0].getName());
        assertEquals("5", mojis[0].getId());
        assertEquals("Great show " + MojiSpan.TEXT + " " + word, shown.toString());
    }
}
