package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.MosaicHomeFragment;

import org.robolectric.Robolectric;

/** What the media job tests share besides AppTestSupport. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /** The launcher, then the home screen it opens. */
    static HomeActivity home() throws Exception {
        AppTestSupport.online();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        return AppTestSupport.open(HomeActivity.class);
    }

    /** Taps the home carousel's slide that shows this title. */
    static void tapCarousel(HomeActivity home, String title) throws Exception {
        CarousalView[] carousel = new CarousalView[1];
        AppTestSupport.waitUntil("the carousel", () -> (carousel[0] = find(home.getWindow().getDecorView(), CarousalView.class)) != null
                && find(carousel[0], ViewPager.class).getAdapter().getCount() > 0);
        ViewPager pager = find(carousel[0], ViewPager.class);
        View[] slide = new View[1];
        for (int i = 0; i < pager.getAdapter().getCount() && slide[0] == null; i++) {
            pager.setCurrentItem(i, false);
            AppTestSupport.waitUntil("slide " + i, () -> pager.getChildCount() > 0);
            slide[0] = slide(pager, title);
        }
        assertNotNull("a carousel slide " + title, slide[0]);
        slide[0].performClick();
    }

    private static View slide(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView text = find(child, TextView.class);
            if (text != null && title.contentEquals(text.getText())) return child;
        }
        return null;
    }

    /**
     * Taps a card on the home screen: the home's card listener (the one its carousel slides call)
     * with the card as the app fetches it.
     */
    static void tapHomeCard(HomeActivity home, String cardId) throws Exception {
        NewsFeedItem card = card(cardId);
        MosaicHomeFragment fragment = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MosaicHomeFragment) fragment = (MosaicHomeFragment) f;
        }
        assertNotNull("the home fragment", fragment);
        fragment.onClick(new View(home), card, 0);
    }

    /** A card as the app fetches it. */
    static NewsFeedItem card(String id) {
        Response[] answer = new Response[1];
        RestContext.getSingleCardAsync(id, null, r -> answer[0] = r);
        try {
            AppTestSupport.waitUntil("card " + id, () -> answer[0] != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertTrue("card " + id + ": " + answer[0], answer[0].isSuccess());
        return ((SingleCard) answer[0]).getCard();
    }

    /** Taps the home's call-to-action button with this title. */
    static void tapCta(HomeActivity home, String title) throws Exception {
        com.obvomex.ObvoMex.ui.custom.CTAButtonView[] cta = new com.obvomex.ObvoMex.ui.custom.CTAButtonView[1];
        AppTestSupport.waitUntil("the CTA " + title, () -> (cta[0] = findCta(home.getWindow().getDecorView(), title)) != null);
        cta[0].performClick();
    }

    private static com.obvomex.ObvoMex.ui.custom.CTAButtonView findCta(View v, String title) {
        if (v instanceof com.obvomex.ObvoMex.ui.custom.CTAButtonView && ((com.obvomex.ObvoMex.ui.custom.CTAButtonView) v).getCtaButtonBean() != null
                && title.equals(((com.obvomex.ObvoMex.ui.custom.CTAButtonView) v).getCtaButtonBean().getTitle())) {
            return (com.obvomex.ObvoMex.ui.custom.CTAButtonView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                com.obvomex.ObvoMex.ui.custom.CTAButtonView f = findCta(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The row of the list that shows this text, made by its adapter, or null. */
    static View row(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && texts(row).contains(text)) return row;
        }
        return null;
    }

    /** Lets the screen draw its frames for a while (what a view animates by scrolling moves only when drawn). */
    static void frames(View view, int millis) {
        for (int t = 0; t < millis; t += 16) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** The titles of the cards a list shows, in order. */
    static java.util.List<String> titles(android.widget.ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NewsFeedItem && ((NewsFeedItem) item).getContent() != null) {
                out.add(((NewsFeedItem) item).getContent().getTitle());
            }
        }
        return out;
    }

    /** The text a screen's view shows. */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The row of the forum's list for the post with this title, made by its adapter, or null. */
    static View forumRow(android.widget.ListView list, String title) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.obvomex.ObvoMex.api.model.response.Group
                    && title.equals(((com.obvomex.ObvoMex.api.model.response.Group) item).getName())) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** Every text the view and its children show (visible and not empty). */
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
