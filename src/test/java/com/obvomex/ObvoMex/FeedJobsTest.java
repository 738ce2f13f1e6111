package com.obvomex.ObvoMex;

import static com.obvomex.ObvoMex.FeedTestSupport.card;
import static com.obvomex.ObvoMex.FeedTestSupport.cardCount;
import static com.obvomex.ObvoMex.FeedTestSupport.forgetStartedScreens;
import static com.obvomex.ObvoMex.FeedTestSupport.list;
import static com.obvomex.ObvoMex.FeedTestSupport.newUser;
import static com.obvomex.ObvoMex.FeedTestSupport.nextPage;
import static com.obvomex.ObvoMex.FeedTestSupport.nextStarted;
import static com.obvomex.ObvoMex.FeedTestSupport.openFeedFromHome;
import static com.obvomex.ObvoMex.FeedTestSupport.openFromHome;
import static com.obvomex.ObvoMex.FeedTestSupport.positionOf;
import static com.obvomex.ObvoMex.FeedTestSupport.row;
import static com.obvomex.ObvoMex.FeedTestSupport.serverUser;
import static com.obvomex.ObvoMex.FeedTestSupport.settle;
import static com.obvomex.ObvoMex.FeedTestSupport.shownDialogWith;
import static com.obvomex.ObvoMex.FeedTestSupport.tap;
import static com.obvomex.ObvoMex.FeedTestSupport.texts;
import static com.obvomex.ObvoMex.FeedTestSupport.title;
import static com.obvomex.ObvoMex.FeedTestSupport.unchecked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Browse the news feed, act on a feed card, the quiz result; from the app's start, on the
 * server stand-in's community. Actions a user takes once (likes, votes, quizzes) are taken by new users.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    // ---- browse the news feed ----------------------------------------------------------------

    /**
     * A guest opens the feed from home: it shows the server's first page in order, the next page
     * when scrolled to the end, with the community's own ad cards between, starts again on a pull,
     * and a search from home shows the server's matches.
     */
    @Test
    public void browseTheFeed() throws Exception {
        newProcessAdPool();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        openFromHome(home, "Latest News");
        FeedActivity feed = AppTestSupport.open(FeedActivity.class);
        ListView list = list(feed);
        AppTestSupport.waitUntil("the feed's cards", () -> cardCount(list) > 0);

        List<String> page1 = titles(serverPage(feed, "1", null).getCards());
        List<String> page2 = titles(serverPage(feed, "2", null).getCards());
        AppTestSupport.waitUntil("the first page", () -> shownCardTitles(list).size() >= page1.size());
        assertEquals("the first page", page1, shownCardTitles(list).subList(0, page1.size()));

        assertTrue("scrolled to the end, another page", nextPage(list));
        List<String> both = new ArrayList<>(page1);
        both.addAll(page2);
        AppTestSupport.waitUntil("both pages", () -> shownCardTitles(list).size() >= both.size());
        assertEquals(both, shownCardTitles(list).subList(0, both.size()));
        while (shownAds(list).isEmpty() && nextPage(list)) {
            // the ad pool comes in beside the first page; its ads go between the cards that follow
        }
        assertTrue("the community's ad cards between the cards: " + shownAds(list),
                shownAds(list).contains("Tour shirts are here") || shownAds(list).contains("Vinyl week at Harbour Records"));

        FeedTestSupport.pullToRefresh(feed);
        assertEquals("cleared for the refresh", 0, cardCount(list));
        AppTestSupport.waitUntil("the first page again", () -> shownCardTitles(list).size() >= page1.size());
        assertEquals(page1, shownCardTitles(list).subList(0, page1.size()));

        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("Lisbon", true);
        Intent searching = nextStarted("the search");
        assertEquals("Lisbon", searching.getStringExtra("search_extra"));
        assertEquals(FeedActivity.class.getName(), searching.getComponent().getClassName());
        FeedActivity results = Robolectric.buildActivity(FeedActivity.class, searching).setup().get();
        ListView found = list(results);
        List<String> matches = titles(serverPage(results, "1", "Lisbon").getCards());
        assertTrue(matches.contains("Lisbon in pictures"));
        AppTestSupport.waitUntil("the matches " + matches, () -> matches.equals(shownCardTitles(found).subList(0, Math.min(matches.size(), shownCardTitles(found).size()))));
        assertFalse(shownCardTitles(found).contains("Tour 2025 announced"));
    }

    /**
     * The user's groups filter the feed (the drawer): only the cards posted in the chosen group,
     * until the filter is removed.
     */
    @Test
    public void filterTheFeedByGroup() throws Exception {
        FeedActivity feed = openFeedFromHome("bob", "bob-pass");
        ListView list = list(feed);
        List<String> all = titles(serverPage(feed, "1", null).getCards());
        assertTrue(shadowOf(feed).getOptionsMenu().findItem(R.id.action_filter).isVisible());
        shadowOf(feed).clickMenuItem(R.id.action_filter);
        DrawerLayout drawer = feed.findViewById(R.id.feed_drawer_layout);
        // the drawer slides in as the screen is drawn (Robolectric does not draw: the test moves it on)
        AppTestSupport.waitUntil("the group filter", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        View panel = feed.findViewById(R.id.feed_group_drawer);
        View tourTalk = rowWithText(panel.findViewById(R.id.recyclerView), "Tour talk");
        assertNotNull("bob's group Tour talk", tourTalk);
        tourTalk.findViewById(R.id.item_root).performClick();
        panel.findViewById(R.id.button_apply).performClick();
        List<String> inGroup = titles(serverPage(feed, "1", null).getCards());
        assertTrue(inGroup.toString(), inGroup.contains("Lisbon: second night added") && !inGroup.contains("Tour 2025 announced"));
        AppTestSupport.waitUntil("the group's cards " + inGroup, () -> inGroup.equals(shownCardTitles(list)));

        panel.findViewById(R.id.button_remove).performClick();
        AppTestSupport.waitUntil("the whole feed again", () -> shownCardTitles(list).size() >= all.size());
        assertEquals(all, shownCardTitles(list).subList(0, all.size()));
    }

    // ---- act on a feed card ------------------------------------------------------------------

    /**
     * A like and a poll vote reach the server and show on the card; comment, quiz, deal, gallery,
     * photo, video, merchandise and concert cards open their screens with the card.
     */
    @Test
    public void actOnFeedCards() throws Exception {
        newUser();
        FeedActivity feed = openFeedFromHome();
        ListView list = list(feed);

        int article = positionOf(list, "Tour 2025 announced");
        NewsFeedItem item = card(list, article);
        int likes = item.getLikes_count();
        tap(list, "Tour 2025 announced", R.id.ivLike);
        AppTestSupport.waitUntil("the like on the server", () -> unchecked(() -> serverCard(feed, item.getId())).getHas_liked() == 1);
        assertEquals(likes + 1, serverCard(feed, item.getId()).getLikes_count());
        assertTrue(texts(row(list, article)).contains("[" + (likes + 1) + " likes"));

        int poll = positionOf(list, "Which song opens the show?");
        tap(list, "Which song opens the show?", R.id.btnvote);
        shownDialogWith("Please select an option first.");
        ViewGroup options = row(list, poll).findViewById(R.id.poll_options_layout);
        options.getChildAt(1).performClick();
        row(list, poll).findViewById(R.id.btnvote).performClick();
        AppTestSupport.waitUntil("the poll's results", () -> texts(unchecked(() -> row(list, poll))).contains("Results:"));
        NewsFeedItem voted = serverCard(feed, card(list, poll).getId());
        assertEquals(2, voted.getContent().getChoosen_poll_option_id());
        assertTrue(texts(row(list, poll)), texts(row(list, poll)).contains("[Harbour][" + voted.getContent().getOptions().get(1).getPercentage() + "%]"));

        forgetStartedScreens();
        tap(list, "Tour 2025 announced", R.id.ivComment);
        Intent discussion = opened(DiscussionActivity.class, "the card's discussion");
        assertEquals(item.getId(), ((NewsFeedItem) ConversionHelper.objectFromBundle(discussion.getBundleExtra("newsfeeditem"))).getId());
        Robolectric.buildActivity(DiscussionActivity.class, discussion).setup();

        tap(list, "How well do you know Ember?", R.id.btnStartQuiz);
        Intent quiz = opened(QuizFlowActivity.class, "the quiz");
        assertTrue(quiz.getStringExtra("extra_quiz_feed_item").contains("How well do you know Ember?"));

        tap(list, "20% off vinyl", R.id.btnviewDetail);
        assertNotNull(opened(DealsDetailActivity.class, "the deal").getExtras());

        tap(list, "Lisbon in pictures", R.id.btnViewGallery);
        Intent gallery = opened(PhotoGalleryDetailActivity.class, "the gallery");
        assertNotNull(gallery.getBundleExtra("GALLERY_THEME"));
        Robolectric.buildActivity(PhotoGalleryDetailActivity.class, gallery).setup();

        tap(list, "Rehearsal night", R.id.ivImage);
        Intent photo = opened(ImageViewActivity.class, "the photo");
        assertEquals("http://localhost:8180/s3/img/studio.png", photo.getDataString());
        Robolectric.buildActivity(ImageViewActivity.class, photo).setup();

        tap(list, "New single: Northern Lights", R.id.ivImage);
        assertNotNull(opened(AdvancedVideoPlayerActivity.class, "the video player").getExtras());

        tap(list, "Tour 2025 shirt", R.id.btnBuy);
        assertNotNull(opened(ProductVariantActivity.class, "the shirt's sizes").getExtras());

        tap(list, "Tour 2025 tickets", R.id.btnBuy);
        assertNotNull(opened(ConcertActivity.class, "the concert dates").getExtras());
    }

    /** Rule: a guest's like asks them to sign in, and nothing is liked. */
    @Test
    public void guestIsAskedToSignInToLike() throws Exception {
        FeedActivity feed = openFeedFromHome();
        ListView list = list(feed);
        NewsFeedItem item = card(list, positionOf(list, "Tour 2025 announced"));
        int likes = serverCard(feed, item.getId()).getLikes_count();
        forgetStartedScreens();
        tap(list, "Tour 2025 announced", R.id.ivLike);
        Intent signIn = nextStarted("the guest sign-in");
        assertEquals(TransparentActivity.class.getName(), signIn.getComponent().getClassName());
        settle();
        assertEquals(likes, item.getLikes_count());
        assertEquals(likes, serverCard(feed, item.getId()).getLikes_count());
    }

    /** Rule: a reward costs coins: a user with too few is told so and offered the coin store. */
    @Test
    public void rewardNeedsEnoughCoins() throws Exception {
        newUser();
        double coins = serverUser().getCoinBalance();
        FeedActivity feed = openFeedFromHome();
        ListView list = list(feed);
        forgetStartedScreens();
        tap(list, "Signed setlist", R.id.btnReward);
        Dialog dialog = shownDialogWith("You do not have enough Coins. Buy more to unlock this content.");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent store = nextStarted("the coin store");
        assertEquals(ProfileActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("show_purchase_coin", store.getAction());
        assertEquals(coins, serverUser().getCoinBalance(), 0.001);
    }

    // ---- the quiz result ---------------------------------------------------------------------

    /**
     * A quiz from the feed ends in its result: the points for the right answers, credited once;
     * share, done, and "take another" (the feed of quizzes); the feed shows the quiz as completed
     * and does not start it again.
     */
    @Test
    public void quizResult() throws Exception {
        newUser();
        double coins = serverUser().getCoinBalance();
        FeedActivity feed = openFeedFromHome();
        ListView list = list(feed);
        NewsFeedItem quizCard = card(list, positionOf(list, "How well do you know Ember?"));
        forgetStartedScreens();
        tap(list, "How well do you know Ember?", R.id.btnStartQuiz);
        QuizFlowActivity quiz = AppTestSupport.open(QuizFlowActivity.class);
        for (int q = 0; q < 3; q++) {
            int right = quizCard.getContent().getQuestions().get(q).getCorrect_answer();
            ViewGroup answers = quiz.findViewById(R.id.quiz_answers);
            answers.getChildAt(q == 2 ? (right + 1) % 3 : right).performClick();
            quiz.findViewById(R.id.quiz_next).performClick();
        }
        settle();
        String result = texts(quiz.getWindow().getDecorView());
        assertTrue(result, result.contains("[20 Coins]"));
        assertTrue(result, result.contains("[and got 2 of 3 answers right]"));
        AppTestSupport.waitUntil("the points on the server", () -> serverUser().getCoinBalance() == coins + 20);
        assertTrue(serverUser().hasFeedCompleted(quizCard.getId()));
        quiz.savePointsOnserver();
        settle();
        assertEquals("credited once", coins + 20, serverUser().getCoinBalance(), 0.001);

        quiz.findViewById(R.id.btnShareQuizPoint).performClick();
        Intent share = nextStarted("the share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("2"));

        quiz.findViewById(R.id.quiz_flow_completed_done).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());

        quiz.findViewById(R.id.btnTakeAnotherQuiz).performClick();
        FeedActivity quizzes = AppTestSupport.open(FeedActivity.class);
        AppTestSupport.waitUntil("the quizzes", () -> cardCount(list(quizzes)) > 0);
        for (int i = 0; i < list(quizzes).getAdapter().getCount(); i++) {
            NewsFeedItem shown = card(list(quizzes), i);
            assertTrue("only quizzes", shown == null || "quiz".equals(shown.getType()));
        }

        AppTestSupport.waitUntil("the quiz completed in the feed",
                () -> unchecked(() -> row(list, positionOf(list, "How well do you know Ember?"))).findViewById(R.id.btnCompleteQuiz).isShown());
        forgetStartedScreens();
        tap(list, "How well do you know Ember?", R.id.btnCompleteQuiz);
        shownDialogWith("You have already completed this quiz.");
        settle();
        assertNull("no second quiz", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------

    /** The app starts afresh: its ad pool is read again (the saved ads were cleared at start). */
    private static void newProcessAdPool() throws Exception {
        Field instance = ManualAdPoolManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A page of the main feed as the server gives it to the app (a search when query is set). */
    private static NewsFeedResponse serverPage(FeedActivity feed, String page, String query) {
        Response response = RestContext.getNewsFeedWithFilter(ObvoMexOAuthManager.getAccessToken().getAccessToken(), page,
                null, query, null, null, null, null, false, false, feed, true);
        assertTrue("feed page " + page, response.isSuccess());
        return (NewsFeedResponse) response;
    }

    private static NewsFeedItem serverCard(FeedActivity feed, String cardId) throws InterruptedException {
        Response[] answer = new Response[1];
        RestContext.getSingleCardAsync(cardId, feed, r -> answer[0] = r);
        AppTestSupport.waitUntil("card " + cardId, () -> answer[0] != null);
        assertTrue("card " + cardId, answer[0].isSuccess());
        return ((SingleCard) answer[0]).getCard();
    }

    private static List<String> titles(List<NewsFeedItem> cards) {
        List<String> titles = new ArrayList<>();
        for (NewsFeedItem item : cards) {
            titles.add(title(item));
        }
        return titles;
    }

    /** The titles of the cards shown, the community's own ads left out. */
    private static List<String> shownCardTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsFeedItem item = card(list, i);
            if (item != null && !item.isAdCard()) {
                titles.add(title(item));
            }
        }
        return titles;
    }

    private static List<String> shownAds(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsFeedItem item = card(list, i);
            if (item != null && item.isAdCard()) {
                titles.add(title(item));
            }
        }
        return titles;
    }

    private static View rowWithText(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("[" + text + "]")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The next screen started, which must be this one. */
    private static Intent opened(Class<? extends Activity> screen, String what) throws InterruptedException {
        Intent intent = nextStarted(what);
        assertEquals(what, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
