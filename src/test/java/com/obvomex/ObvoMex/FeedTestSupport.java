package com.obvomex.ObvoMex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * What the feed job tests share: the feed opened the way a user opens it (home, then the "Latest News"
 * button), its cards found by title (scrolling on to the next pages as the user does), a card's row
 * and its buttons, and fresh users for actions that can be taken once.
 */
final class FeedTestSupport {

    static final String PASSWORD = "feed-pass-1";

    private FeedTestSupport() {
    }

    /** Starts the app for whoever is signed in (a guest when nobody), then opens the feed from home. */
    static FeedActivity openFeedFromHome() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        openFromHome(home, "Latest News");
        FeedActivity feed = AppTestSupport.open(FeedActivity.class);
        ListView list = list(feed);
        AppTestSupport.waitUntil("the feed's cards", () -> cardCount(list) > 0);
        return feed;
    }

    /** Signs the user in and opens the feed from home. */
    static FeedActivity openFeedFromHome(String username, String password) throws Exception {
        AppTestSupport.signIn(username, password);
        return openFeedFromHome();
    }

    /** Taps the home screen's call-to-action button with this title. */
    static void openFromHome(HomeActivity home, String title) throws Exception {
        CTAButtonView[] button = new CTAButtonView[1];
        AppTestSupport.waitUntil("the home button " + title,
                () -> (button[0] = ctaButton(home.getWindow().getDecorView(), title)) != null);
        button[0].performClick();
    }

    private static CTAButtonView ctaButton(View view, String title) {
        if (view instanceof CTAButtonView && ((CTAButtonView) view).getCtaButtonBean() != null
                && title.equals(((CTAButtonView) view).getCtaButtonBean().getTitle())) {
            return (CTAButtonView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CTAButtonView found = ctaButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs up a new user (50 coins, email not verified) and signs them in; returns the name. */
    static String newUser() throws Exception {
        return AppTestSupport.signUp("feed", PASSWORD).getUsername();
    }

    /** The signed-in user as the server has them now. */
    static MainUser serverUser() {
        return (MainUser) RestContext.getUser(AppSession.getInstance().getMainUser().getId());
    }

    static ListView list(android.app.Activity feed) {
        ListView list = feed.findViewById(android.R.id.list);
        assertNotNull("the feed list", list);
        return list;
    }

    /** The cards shown (the list's header row left out). */
    static int cardCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static NewsFeedItem card(ListView list, int position) {
        if (position < 0 || position >= list.getAdapter().getCount()) {
            return null;
        }
        Object item = list.getAdapter().getItem(position);
        return item instanceof NewsFeedItem ? (NewsFeedItem) item : null;
    }

    static String title(NewsFeedItem item) {
        return item == null || item.getContent() == null ? null : item.getContent().getTitle();
    }

    /** The list position of the card with this title, scrolling to the end for more pages until it shows. */
    static int positionOf(ListView list, String title) throws Exception {
        return positionWhere(list, title, item -> title.equals(title(item)));
    }

    static int positionOfId(ListView list, String cardId) throws Exception {
        return positionWhere(list, "card " + cardId, item -> cardId.equals(item.getId()));
    }

    private static int positionWhere(ListView list, String what, java.util.function.Predicate<NewsFeedItem> wanted) throws Exception {
        for (int page = 0; page < 15; page++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                NewsFeedItem item = card(list, i);
                if (item != null && wanted.test(item)) {
                    return i;
                }
            }
            if (!nextPage(list)) {
                break;
            }
        }
        throw new AssertionError("the feed has no " + what);
    }

    /** Scrolls to the end of the list; true when another page came in. */
    static boolean nextPage(ListView list) throws Exception {
        int before = list.getAdapter().getCount();
        list.setSelection(before - 1);
        try {
            AppTestSupport.waitUntil("another page", () -> list.getAdapter().getCount() > before);
            return true;
        } catch (AssertionError noMore) {
            return false;
        }
    }

    /** The row of this list position, scrolled into view and laid out. */
    static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        View[] row = new View[1];
        AppTestSupport.waitUntil("row " + position, () -> {
            int at = position - list.getFirstVisiblePosition();
            return at >= 0 && at < list.getChildCount() && (row[0] = list.getChildAt(at)) != null;
        });
        return row[0];
    }

    /** Taps a view of the row of the card with this title. */
    static void tap(ListView list, String title, int viewId) throws Exception {
        View view = row(list, positionOf(list, title)).findViewById(viewId);
        assertNotNull(title + ": no view " + viewId, view);
        assertTrue(title + ": view " + viewId + " shown", view.isShown());
        view.performClick();
    }

    /** The text of every shown text view under this view, in order, in one string. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** For the conditions of AppTestSupport.waitUntil, which cannot throw. */
    static <T> T unchecked(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper a while, for work the app posts from its request threads. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Lets time pass on the main looper (the app's delayed work). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog shownDialog(String what) throws InterruptedException {
        Dialog[] dialog = new Dialog[1];
        AppTestSupport.waitUntil(what, () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        return dialog[0];
    }

    /** Waits for a shown dialog with this text. */
    static Dialog shownDialogWith(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        AppTestSupport.waitUntil("a dialog saying " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drops the screens the app started so far, so the next one read is the next one started. */
    static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** The next screen the app starts (waits for it), as its Intent. */
    static Intent nextStarted(String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Pulls the list down to refresh, as the user does. */
    static void pullToRefresh(android.app.Activity feed) throws Exception {
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
