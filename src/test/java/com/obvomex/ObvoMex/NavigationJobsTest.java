package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.FragmentHostActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragmentWithCardUI;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.home.MosaicHomeFragment;
import com.obvomex.ObvoMex.ui.home.ScreenSlidePageFragment;
import com.privania.visualintuition.sdk.activities.VICameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Home tiles and menu shortcuts, cards by type, the menu, the topic pager page, "My activity". */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    /** Each home tile and menu shortcut opens the screen of its button type. */
    @Test
    public void tilesAndShortcutsOpenTheirScreens() throws Exception {
        AppTestSupport.register("tiles");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.settle(500);
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "feed_all").performClick();
        GatesTestSupport.started(FeedActivity.class);
        GatesTestSupport.tile(home, "ft").performClick();
        assertTopic(GatesTestSupport.started(FeaturedFeedActivity.class), 12, "Tour", HomeActivity.class);
        GatesTestSupport.tile(home, "forum").performClick();
        GatesTestSupport.started(ForumActivity.class);
        GatesTestSupport.tile(home, "ar").performClick();
        assertNotNull(GatesTestSupport.started(VICameraActivity.class).getExtras());
        GatesTestSupport.tile(home, "subs").performClick();
        assertEquals(BecomeVIPFragment.class.getName(), GatesTestSupport.started(DialogActivity.class).getStringExtra("fragment_class_name"));
        GatesTestSupport.tile(home, "mp").performClick();
        Intent page = GatesTestSupport.started(FragmentHostActivity.class);
        assertEquals(WebViewFragment.class.getName(), page.getStringExtra("fragment_class_name"));
        assertEquals("Show day", page.getStringExtra(WebViewFragment.EXTRA_KEY_PAGE_TITLE));
        assertTrue(page.getStringExtra(WebViewFragment.EXTRA_KEY_MARKDOWN_CONTENT).contains("Doors open at 18:00."));
        GatesTestSupport.tile(home, "ek").performClick();
        GatesTestSupport.dialogSaying("Enable the Obvomex keyboard to use emoji stickers.")
                .findViewById(R.id.button_activate_emoji_keyboard).performClick();
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS,
                org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity().getAction());

        FeaturedFeedListActivity menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Latest News").performClick();
        GatesTestSupport.started(FeedActivity.class);
        GatesTestSupport.menuRow(menu, "Tour Dates").performClick();
        assertTopic(GatesTestSupport.started(FeaturedFeedActivity.class), 12, "Tour", FeaturedFeedListActivity.class);
        menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Forum").performClick();
        GatesTestSupport.started(ForumActivity.class);
        GatesTestSupport.menuRow(menu, "Become a VIP").performClick();
        GatesTestSupport.started(DialogActivity.class);
        GatesTestSupport.menuRow(menu, "VIP packages").performClick();
        assertEquals("http://localhost:8180/pages/vip",
                GatesTestSupport.started(FragmentHostActivity.class).getStringExtra(WebViewFragment.EXTRA_KEY_URL));
    }

    /** Rules: a guest is sent to sign in for an age-restricted link; a signed-in user gets it in the in-app browser. */
    @Test
    public void ageRestrictedTileAsksGuestsToSignIn() throws Exception {
        HomeActivity home = GatesTestSupport.home();
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "el").performClick();
        assertTrue(GatesTestSupport.started(TransparentActivity.class).getBooleanExtra(TransparentActivity.EXTRA_GUEST_SIGN_IN, false));

        AppTestSupport.register("adult");
        home = GatesTestSupport.home();
        GatesTestSupport.settle(500);
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "el").performClick();
        Intent link = GatesTestSupport.started(FragmentHostActivity.class);
        assertEquals(WebViewFragment.class.getName(), link.getStringExtra("fragment_class_name"));
        assertEquals("http://localhost:8180/pages/afterparty", link.getStringExtra(WebViewFragment.EXTRA_KEY_URL));
    }

    /** A card opens by its type: link, merchandise, movie, video from the carousel; article page, song, episode, photo. */
    @Test
    public void cardsOpenByType() throws Exception {
        AppTestSupport.register("cards");
        HomeActivity home = GatesTestSupport.home();
        ViewPager carousel = carousel(home);
        GatesTestSupport.forgetStarted();

        slide(carousel, "101").performClick();
        Intent article = GatesTestSupport.started(FragmentHostActivity.class);
        assertEquals(WebViewFragment.class.getName(), article.getStringExtra("fragment_class_name"));
        assertEquals("http://localhost:8180/pages/articles/101", article.getStringExtra(WebViewFragment.EXTRA_KEY_URL));
        slide(carousel, "110").performClick();
        Intent shirt = GatesTestSupport.started(FeaturedFeedActivity.class);
        assertEquals(12, shirt.getIntExtra("selected_featured_feed_id", 0));
        assertTrue(shirt.getBooleanExtra("GET_TIME", false));
        assertNotNull(shirt.getBundleExtra("CARD_DATA"));
        slide(carousel, "125").performClick();
        assertNotNull(GatesTestSupport.started(AdvancedVideoPlayerActivityMovies.class).getBundleExtra("newsfeeditem"));
        slide(carousel, "112").performClick();
        assertEquals("http://localhost:8180/s3/video/5112.mp4",
                GatesTestSupport.started(AdvancedVideoPlayerActivity.class).getStringExtra(AdvancedVideoPlayerActivity.EXTRA_URL));

        MosaicHomeFragment cards = homeFragment(home);
        cards.onClick(null, GatesTestSupport.card("104"), 0);
        assertEquals(WebViewFragmentWithCardUI.class.getName(),
                GatesTestSupport.started(FragmentHostActivity.class).getStringExtra("fragment_class_name"));
        cards.onClick(null, GatesTestSupport.card("123"), 0);
        Intent song = org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, song.getAction());
        assertEquals("http://localhost:8180/pages/articles/123", song.getDataString());
        cards.onClick(null, GatesTestSupport.card("129"), 0);
        assertNotNull(GatesTestSupport.started(AdvancedVideoPlayerActivitySeries.class).getBundleExtra("seasonepisode"));
        cards.onClick(null, GatesTestSupport.card("102"), 0);
        assertEquals("http://localhost:8180/s3/img/studio.png", GatesTestSupport.started(ImageViewActivity.class).getDataString());
    }

    /** Rules: a locked card shows the VIP offer instead of its player; a song opened earns the client's coins for it. */
    @Test
    public void lockedCardsStayShutAndSongsEarnCoins() throws Exception {
        MainUser user = AppTestSupport.register("cardrules");
        HomeActivity home = GatesTestSupport.home();
        carousel(home);
        GatesTestSupport.forgetStarted();
        homeFragment(home).onClick(null, GatesTestSupport.card("130"), 0);
        assertEquals(BecomeVIPFragment.class.getName(), GatesTestSupport.started(DialogActivity.class).getStringExtra("fragment_class_name"));

        homeFragment(home).onClick(null, GatesTestSupport.card("123"), 0);
        AppTestSupport.waitUntil("the song's coin", () -> {
            try {
                return GatesTestSupport.userOnServer(user.getId()).getCoinBalance() == 51;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A topic tapped in the menu opens with the topic's extras; the main feed opens the feed. */
    @Test
    public void menuTopicsOpenTheirFeeds() throws Exception {
        AppTestSupport.register("topics");
        HomeActivity home = GatesTestSupport.home();
        FeaturedFeedListActivity menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Music").performClick();
        Intent music = GatesTestSupport.started(FeaturedFeedActivity.class);
        assertTopic(music, 11, "Music", FeaturedFeedListActivity.class);
        assertEquals("http://localhost:8180/s3/img/community_icon.png", music.getStringExtra("newsfeed_show_logo_url"));
        assertTrue("the menu closes", menu.isFinishing());

        menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Obvomex (All News)").performClick();
        GatesTestSupport.started(FeedActivity.class);
    }

    /** Rules: a coin topic asks, then spends the coins and unlocks the topic on the server; a VIP-or-coins topic offers VIP. */
    @Test
    public void lockedMenuTopicsUnlockWithCoinsOrOfferVip() throws Exception {
        MainUser user = AppTestSupport.register("topicrules");
        HomeActivity home = GatesTestSupport.home();
        FeaturedFeedListActivity menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Fan Art").performClick();
        AlertDialog confirm = (AlertDialog) GatesTestSupport.dialogSaying("You spent 30 Coins to unlock this content.");
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.waitUntil("the topic unlocked on the server", () -> {
            try {
                return GatesTestSupport.userOnServer(user.getId()).hasUnlockedContent("featuredfeed_16");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(20, GatesTestSupport.userOnServer(user.getId()).getCoinBalance(), 0);
        GatesTestSupport.forgetStarted();
        GatesTestSupport.menuRow(menu, "Fan Art").performClick();
        assertTopic(GatesTestSupport.started(FeaturedFeedActivity.class), 16, "Fan Art", FeaturedFeedListActivity.class);

        menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Screen").performClick();
        Intent vip = GatesTestSupport.started(DialogActivity.class);
        assertEquals(BecomeVIPFragment.class.getName(), vip.getStringExtra("fragment_class_name"));
        FeaturedFeeds offered = com.obvomex.ObvoMex.utils.ConversionHelper.objectFromBundle(vip.getExtras());
        assertEquals("the popup is told the topic", 15, offered.get_id());
    }

    /** A page of the topic pager opens its topics after the access check; a VIP-or-coins topic offers VIP. */
    @Test
    public void topicPagerPageOpensTopics() throws Exception {
        AppTestSupport.register("pager");
        HomeActivity home = GatesTestSupport.home();
        carousel(home);
        List<FeaturedFeeds> topics = ((FeaturedFeedsMain) AppSession.getInstance().getFeaturedFeedsResponse()).getFeatured_feeds();
        int pages = (topics.size() + 2) / 3;
        ScreenSlidePageFragment first = page(home, 0, topics, pages);
        GatesTestSupport.forgetStarted();
        pageItem(first, "Tour").performClick();
        assertTopic(GatesTestSupport.started(FeaturedFeedActivity.class), 12, "Tour", HomeActivity.class);
        pageItem(first, "Obvomex (All News)").performClick();
        GatesTestSupport.started(FeedActivity.class);

        ScreenSlidePageFragment second = page(home, 1, topics, pages);
        pageItem(second, "Screen").performClick();
        assertEquals(BecomeVIPFragment.class.getName(), GatesTestSupport.started(DialogActivity.class).getStringExtra("fragment_class_name"));
    }

    /** The forum's messages icon opens "My activity" on Messages; the other tabs show the user's notifications and discussions. */
    @Test
    public void myActivityTabs() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.settle(500);
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "forum").performClick();
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        forum.onOptionsItemSelected(new RoboMenuItem(R.id.action_dm));
        MyActivity mine = AppTestSupport.open(MyActivity.class);
        assertEquals("Messages", mine.getIntent().getStringExtra(MyActivity.TAB_NAME));
        View screen = mine.getWindow().getDecorView();
        GatesTestSupport.waitForText(screen, "Hi Alice, is the pit spot still free?");
        TabLayout tabs = GatesTestSupport.find(screen, TabLayout.class).get(0);
        assertEquals("Messages", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        tab(tabs, "Discussions").select();
        waitForListed(screen, "VIP lounge");
        tab(tabs, "Notifications").select();
        waitForListed(screen, "Porto fans, meet before the show?");
    }

    /** Waits for the text in the tab's list, scrolling the list down as a user does. */
    private static void waitForListed(View screen, String text) throws InterruptedException {
        AppTestSupport.waitUntil("\"" + text + "\" in the list", () -> {
            if (GatesTestSupport.texts(screen).contains(text)) return true;
            for (ListView list : GatesTestSupport.find(screen, ListView.class)) if (list.isShown()) list.scrollListBy(300);
            for (RecyclerView list : GatesTestSupport.find(screen, RecyclerView.class)) if (list.isShown()) list.scrollBy(0, 300);
            return false;
        });
    }

    private static void assertTopic(Intent topic, int id, String name, Class<?> from) {
        assertEquals(id, topic.getIntExtra("selected_featured_feed_id", 0));
        assertEquals(name, topic.getStringExtra("selected_featured_feed_name"));
        assertEquals(from.getName(), topic.getStringExtra("extra_from_class"));
    }

    private static MosaicHomeFragment homeFragment(HomeActivity home) {
        return (MosaicHomeFragment) home.getSupportFragmentManager().findFragmentByTag(MosaicHomeFragment.class.getName());
    }

    /** The home's carousel, once it shows its cards. */
    private static ViewPager carousel(HomeActivity home) throws InterruptedException {
        ViewPager[] pager = new ViewPager[1];
        AppTestSupport.waitUntil("the carousel", () -> {
            List<ViewPager> found = GatesTestSupport.find(home.getWindow().getDecorView(), ViewPager.class);
            pager[0] = found.isEmpty() ? null : found.get(0);
            return pager[0] != null && pager[0].getAdapter() != null && pager[0].getAdapter().getCount() > 0;
        });
        return pager[0];
    }

    /** The carousel's slide of the card, as the carousel draws it. */
    private static View slide(ViewPager carousel, String cardId) throws Exception {
        String title = GatesTestSupport.card(cardId).getContent().getTitle();
        for (int i = 0; i < carousel.getAdapter().getCount(); i++) {
            View slide = (View) carousel.getAdapter().instantiateItem(carousel, i);
            if (GatesTestSupport.texts(slide).contains(title)) {
                return slide;
            }
        }
        throw new AssertionError("no slide of card " + cardId);
    }

    /** A page of the topic pager, as a pager on the home shows it. */
    private static ScreenSlidePageFragment page(HomeActivity home, int index, List<FeaturedFeeds> topics, int pages) {
        ScreenSlidePageFragment page = ScreenSlidePageFragment.getInstance(index, topics, pages,
                AppSession.getInstance().getObvoMexClient().getShape());
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static View pageItem(ScreenSlidePageFragment page, String topic) {
        android.view.ViewGroup items = page.getView().findViewById(R.id.feeds_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (GatesTestSupport.texts(items.getChildAt(i)).trim().equals(topic)) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no topic " + topic + " on the page: " + GatesTestSupport.texts(items));
    }

    private static TabLayout.Tab tab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                return tabs.getTabAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
