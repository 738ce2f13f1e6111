package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** What the tools jobs' tests share: the way to the screens the jobs start from, and finding what they show. */
public final class ToolsTestSupport {

    private ToolsTestSupport() {
    }

    /** Signs up a new user and signs them in. */
    static String newUser() throws Exception {
        return AppTestSupport.signUp("web", "web-pass-1").getUsername();
    }

    /**
     * Alice (verified e-mail) searches the forum and taps "new post" in its menu. (A search that finds nothing keeps
     * The forum's rows, which are the forum list's, out of the way.) What she posts is deleted after the test.
     */
    static NewDiscussionActivity openNewPost() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        AppTestSupport.deleteNewPostsAfterTest();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        ForumActivity.startSearch(home, "nothing-like-this-" + System.nanoTime());
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        DiscussionsFragment[] list = new DiscussionsFragment[1];
        AppTestSupport.waitUntil("the forum's list",
                () -> (list[0] = find(forum.getSupportFragmentManager().getFragments(), DiscussionsFragment.class)) != null);
        list[0].onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
        Intent intent = next(NewDiscussionActivity.class);
        return Robolectric.buildActivity(NewDiscussionActivity.class, intent).setup().get();
    }

    static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static <T extends Activity> Intent next(Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil("a " + screen.getSimpleName(),
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // a card opens on its topic's screen (FeaturedFeedActivity, a FeedActivity) once home has loaded the topics
            assertTrue(next[0].getComponent().getClassName(), screen.isAssignableFrom(Class.forName(next[0].getComponent().getClassName())));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return next[0];
    }

    /** The feed row of the card with this title, paging on (scrolled to the end) until it comes, scrolled into view. */
    public static View feedRow(android.app.Activity feed, String title) throws InterruptedException {
        ListView list = feed.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the feed's cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        for (int page = 0; page < 15; page++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof NewsFeedItem && ((NewsFeedItem) row).getContent() != null
                        && title.equals(((NewsFeedItem) row).getContent().getTitle())) {
                    int position = i;
                    list.setSelection(position);
                    View[] shown = new View[1];
                    AppTestSupport.waitUntil("the row of " + title, () -> {
                        int at = position - list.getFirstVisiblePosition();
                        return at >= 0 && at < list.getChildCount() && (shown[0] = list.getChildAt(at)) != null;
                    });
                    return shown[0];
                }
            }
            int before = list.getAdapter().getCount();
            list.setSelection(before - 1);
            try {
                AppTestSupport.waitUntil("another page", () -> list.getAdapter().getCount() > before);
            } catch (AssertionError noMore) {
                break;
            }
        }
        throw new AssertionError("the feed has no " + title);
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The home tile of this button type. */
    static CTAButtonView tile(android.app.Activity home, String type) throws InterruptedException {
        CTAButtonView[] found = new CTAButtonView[1];
        AppTestSupport.waitUntil("the " + type + " tile", () -> (found[0] = tileIn(home.getWindow().getDecorView(), type)) != null);
        return found[0];
    }

    static CTAButtonView tileIn(View view, String type) {
        if (view instanceof CTAButtonView && type.equals(((CTAButtonView) view).getCtaButtonBean().getButton_type())) {
            return (CTAButtonView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CTAButtonView found = tileIn(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types the text into the new post's form (as the MakeMoji keyboard leaves it) and taps "post"; waits until posted. */
    static void post(NewDiscussionActivity form, CharSequence text) throws InterruptedException {
        AppTestSupport.online();
        AppTestSupport.waitUntil("the post form", () -> form.findViewById(R.id.mojiEditText) != null);
        EditText field = form.findViewById(R.id.mojiEditText);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(text);
        View post = form.findViewById(R.id.tvPost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("the post button, once there is text", View.VISIBLE, post.getVisibility());
        post.performClick();
        AppTestSupport.waitUntil("the post", form::isFinishing);
    }

    /** Searches the forum for this word, as its search does; returns the list of what it found once the post shows. */
    static ListView forumSearch(Activity from, String word) throws InterruptedException {
        ForumActivity.startSearch(from, word);
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        ListView[] list = new ListView[1];
        AppTestSupport.waitUntil("the post with " + word, () -> {
            list[0] = listIn(forum.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() != null && groupIn(list[0]) != null && postRow(list[0]) != null;
        });
        return list[0];
    }

    /** The shown row of the post in the list (the first one). */
    static View postRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) instanceof Group) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The post shown by the forum's list (a search for one post). */
    static Group groupIn(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Group) {
                return (Group) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** The view the user taps to open what shows this text: the text's nearest ancestor that takes clicks. */
    static View clickable(Activity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        AppTestSupport.waitUntil("\"" + text + "\"", () -> (found[0] = withText(screen.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("something to tap around \"" + text + "\"", view);
        return view;
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
