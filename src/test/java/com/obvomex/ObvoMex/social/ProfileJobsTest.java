package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.BrowseGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.UserGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Profile, the user's own and another user's. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public final DeviceSpinner spinners = new DeviceSpinner();

    private static View row(Activity screen, String text) {
        ListView list = SocialTestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        return list == null ? null : SocialTestSupport.row(list, text);
    }

    /** A finger on the view and off it again (the home header reacts to touches, not clicks). */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The screen the profile shows now (its top fragment). */
    private static Fragment shown(ProfileActivity profile) {
        List<Fragment> fragments = profile.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Clicks the view of the profile's header, checks which screen opens, and goes back. */
    private static void opens(ProfileActivity profile, int view, Class<? extends Fragment> screen) throws Exception {
        SocialTestSupport.click(profile.findViewById(view));
        AppTestSupport.waitUntil(screen.getSimpleName(), () -> screen.isInstance(shown(profile)));
        profile.getSupportFragmentManager().popBackStackImmediate();
        AppTestSupport.waitUntil("the profile again", () -> shown(profile) instanceof ProfileFragment);
    }

    private static ProfileActivity othersProfile(String post) throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        AppUtils.openForumScreen(home);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        AppTestSupport.waitUntil("the forum", () -> row(forum, post) != null);
        SocialTestSupport.click(row(forum, post).findViewById(R.id.tvUserName));
        return AppTestSupport.open(ProfileActivity.class);
    }

    @Test
    public void ownProfileShowsTheUserAndOpensItsScreens() throws Exception {
        HomeActivity home = SocialTestSupport.home("alice", "alice-pass");
        tap(home.findViewById(R.id.layout_registered_user));
        ProfileActivity profile = AppTestSupport.open(ProfileActivity.class);
        AppTestSupport.waitUntil("alice's posts", () -> row(profile, "Who is going to Lisbon night two?") != null);
        List<String> shown = SocialTestSupport.texts(profile);
        assertTrue(shown.toString(), shown.contains("Front row since 2009."));
        assertTrue(shown.toString(), shown.contains("Edit profile"));
        assertTrue("no follow button on one's own profile: " + shown, !shown.contains("Follow"));

        opens(profile, R.id.btnEditProfile, ProfileEditFragment.class); // 115
        opens(profile, R.id.btnMyGifts, UserGiftsFragment.class); // 116
        opens(profile, R.id.profile_coins_layout, PurchaseCoinsFragment.class); // 118
        opens(profile, R.id.profile_followers_layout, FollowersFragment.class); // 119
        opens(profile, R.id.profile_friends_layout, FriendsFragment.class); // 120
    }

    @Test
    public void anotherUsersProfileFollowsReportsGivesAndMessages() throws Exception {
        ProfileActivity profile = othersProfile("Porto fans, meet before the show? @alice"); // frank's
        AppTestSupport.waitUntil("frank's posts", () -> row(profile, "Porto fans, meet before the show? @alice") != null);
        OtherDevice alice = OtherDevice.signIn("alice", "alice-pass");
        Checkable follow = profile.findViewById(R.id.profile_button_follow);
        boolean following = follow.isChecked();

        // follow (or unfollow) and back again; the server has each change
        for (int i = 0; i < 2; i++) {
            boolean before = follow.isChecked();
            SocialTestSupport.click(profile.findViewById(R.id.profile_button_follow));
            AppTestSupport.waitUntil("the follow button changed", () -> follow.isChecked() != before);
            JsonObject frank = alice.get("/users/1006").getAsJsonObject();
            assertEquals("the server's " + frank, follow.isChecked(), frank.get("is_following").getAsBoolean());
        }
        assertEquals(following, follow.isChecked());

        // report
        shadowOf(profile).clickMenuItem(R.id.menu_report_user);
        android.app.Dialog report = SocialTestSupport.dialogWith(R.id.d_report_cause);
        ((EditText) report.findViewById(R.id.d_report_cause)).setText("Spam in the forum");
        SocialTestSupport.click(report.findViewById(R.id.d_report_button));
        String reported = profile.getString(R.string.user_reported);
        AppTestSupport.waitUntil("the report confirmed", () -> SocialTestSupport.dialogShows(reported));
        SocialTestSupport.dialogShowing(reported).dismiss();

        opens(profile, R.id.btnGiveGift, BrowseGiftsFragment.class); // 117

        SocialTestSupport.click(profile.findViewById(R.id.profile_button_message));
        MyActivity messages = AppTestSupport.open(MyActivity.class);
        AppTestSupport.waitUntil("the conversation with frank", () -> row(messages, "Coming to Porto too?") != null);
        assertTrue("only frank's", row(messages, "Hi Alice, is the pit spot still free?") == null);
    }
}
