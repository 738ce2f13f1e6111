package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the gate, navigation and purchase job tests share besides AppTestSupport. */
final class GatesTestSupport {

    private GatesTestSupport() {
    }

    /** The launcher, then the home screen it opens. */
    static HomeActivity home() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        return AppTestSupport.open(HomeActivity.class);
    }

    /** A card as the app fetches it. */
    static NewsFeedItem card(String id) throws Exception {
        Response[] answer = new Response[1];
        RestContext.getSingleCardAsync(id, null, r -> answer[0] = r);
        AppTestSupport.waitUntil("card " + id, () -> answer[0] != null);
        assertTrue("card " + id + ": " + answer[0], answer[0].isSuccess());
        return ((SingleCard) answer[0]).getCard();
    }

    /** The user as the server has them now, read through the app. */
    static MainUser userOnServer(String id) throws Exception {
        Response[] answer = new Response[1];
        new Thread(() -> answer[0] = RestContext.getUser(id)).start();
        AppTestSupport.waitUntil("user " + id, () -> answer[0] != null);
        assertTrue("user " + id + ": " + answer[0], answer[0].isSuccess());
        return (MainUser) answer[0];
    }

    /** The next screen the app starts, without creating it. */
    static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil("a " + screen.getSimpleName(),
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Drops the screens started so far. */
    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Lets the main looper and the app's background requests run for a while. */
    static void settle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.waitUntil("idle", () -> true);
            Thread.sleep(50);
        }
    }

    /** The dialog shown last, once it shows a text containing the given words. */
    static Dialog dialogSaying(String words) throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        AppTestSupport.waitUntil("a dialog saying \"" + words + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(words)) {
                shown[0] = d;
                return true;
            }
            return false;
        });
        return shown[0];
    }

    /** Every text shown under the view, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Every view of the type under the view. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** The home's tile of the button type, once the home shows its tiles. */
    static com.obvomex.ObvoMex.ui.custom.CTAButtonView tile(HomeActivity home, String type) throws InterruptedException {
        com.obvomex.ObvoMex.ui.custom.CTAButtonView[] found = new com.obvomex.ObvoMex.ui.custom.CTAButtonView[1];
        AppTestSupport.waitUntil("the home's " + type + " tile", () -> {
            for (com.obvomex.ObvoMex.ui.custom.CTAButtonView t : find(home.getWindow().getDecorView(), com.obvomex.ObvoMex.ui.custom.CTAButtonView.class)) {
                if (type.equals(t.getCtaButtonBean().getButton_type())) {
                    found[0] = t;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The menu as the home's menu icon opens it, once it lists its rows. */
    static com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity menu(HomeActivity home) throws InterruptedException {
        settle(500);
        forgetStarted();
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity menu = AppTestSupport.open(com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity.class);
        androidx.recyclerview.widget.RecyclerView list = menu.findViewById(R.id.recycler_view);
        AppTestSupport.waitUntil("the menu's shortcuts", () -> list.getAdapter() != null && menuRow(menu, "Shortcuts") != null);
        return menu;
    }

    /** The menu's row showing the title, as the list draws it (its click goes where the user's tap goes); null when none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View menuRow(com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity menu, String title) {
        androidx.recyclerview.widget.RecyclerView list = menu.findViewById(R.id.recycler_view);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).trim().equals(title)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The rows a list shows (headers and footers left out), as its adapter draws them. */
    static List<View> rows(android.widget.ListView list) {
        List<View> out = new ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    /** The list row showing the text. */
    static View row(android.widget.ListView list, String text) throws InterruptedException {
        View[] found = new View[1];
        AppTestSupport.waitUntil("a row \"" + text + "\"", () -> {
            for (View row : rows(list)) {
                if (texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the app has sent this broadcast since the test began. */
    static Intent broadcast(String action) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    /** A card of a feed screen's list, as the list draws it (the card's own area, which opens it); priced: once the store's price is on it. */
    static View feedCard(android.app.Activity screen, String cardId, boolean priced) throws InterruptedException {
        View[] found = new View[1];
        AppTestSupport.waitUntil("card " + cardId + " in the feed", () -> {
            for (android.widget.ListView list : find(screen.getWindow().getDecorView(), android.widget.ListView.class)) {
                android.widget.ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof NewsFeedItem && cardId.equals(((NewsFeedItem) item).getId())
                            && (!priced || ((NewsFeedItem) item).getSku() != null)) {
                        found[0] = adapter.getView(i, null, list).findViewById(R.id.cardLayout);
                        return found[0] != null;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the view shows the text; on timeout says what it shows. */
    static void waitForText(View view, String text) throws InterruptedException {
        try {
            AppTestSupport.waitUntil("\"" + text + "\"", () -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows: " + texts(view).replace('\n', '|'));
        }
    }
}
