package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.EnhancedUserSearchActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search users. */
@RunWith(RobolectricTestRunner.class)
public class SearchUsersJobsTest {

    @Rule
    public final DeviceSpinner spinners = new DeviceSpinner();

    private static ListView list(Activity screen) {
        return SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
    }

    private static View row(Activity screen, String text) {
        ListView list = list(screen);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    private static boolean following(OtherDevice device, String userId) {
        try {
            return device.get("/users/" + userId).getAsJsonObject().get("is_following").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean followShown(Activity screen, String user) {
        return ((Checkable) row(screen, user).findViewById(R.id.btnFollow)).isChecked();
    }

    @Test
    public void aQueryListsUsersToFollowAndTheirProfiles() throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        shadowOf(forum).clickMenuItem(R.id.menu_user_search);
        EnhancedUserSearchActivity search = AppTestSupport.open(EnhancedUserSearchActivity.class);
        assertTrue("opened from a button", search.getIntent().getBooleanExtra("fromCTA", false));
        AppTestSupport.waitUntil("the suggested users", () -> list(search) != null && list(search).getAdapter().getCount() > 0);

        SearchView field = SocialTestSupport.find(search.getWindow().getDecorView(), SearchView.class);
        field.setQuery("fra", true);
        AppTestSupport.waitUntil("frank found", () -> row(search, "frank") != null && row(search, "erin") == null);

        // follow him, and stop following him again (after the app asks)
        boolean before = following(alice, "1006");
        assertEquals(before, followShown(search, "frank"));
        for (int i = 0; i < 2; i++) {
            boolean was = followShown(search, "frank");
            SocialTestSupport.click(row(search, "frank").findViewById(R.id.btnFollow));
            if (was) {
                android.app.Dialog ask = SocialTestSupport.dialogShowing(search.getString(R.string.unfollow_txt));
                ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            AppTestSupport.waitUntil("the follow shown", () -> followShown(search, "frank") != was);
            assertEquals("the server has it", !was, following(alice, "1006"));
        }
        assertEquals(before, following(alice, "1006"));

        ListView results = list(search);
        int position = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (SocialTestSupport.texts(results.getAdapter().getView(i, null, results)).contains("frank")) position = i;
        }
        results.performItemClick(results.getAdapter().getView(position, null, results), position, results.getAdapter().getItemId(position));
        ProfileActivity profile = AppTestSupport.open(ProfileActivity.class);
        AppTestSupport.waitUntil("frank's profile", () -> SocialTestSupport.texts(profile).contains("Porto, Portugal")
                && SocialTestSupport.texts(profile).contains("frank"));
    }
}
