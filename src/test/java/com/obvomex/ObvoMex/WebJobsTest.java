package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragmentWithCardUI;
import com.obvomex.ObvoMex.ui.activity.FragmentHostActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** In-app browser, full-screen article, link preview. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void articleCardOpensItsPageInTheAppWithTheUsersToken() throws Exception {
        AppTestSupport.signIn("bob", "bob-pass");
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        View card = ToolsTestSupport.clickable(home, "Tour 2025 announced");
        card.performClick();

        FragmentHostActivity browser = AppTestSupport.open(FragmentHostActivity.class);
        WebViewFragment page = ToolsTestSupport.find(browser.getSupportFragmentManager().getFragments(), WebViewFragment.class);
        WebView web = page.getView().findViewById(R.id.webview);
        AppTestSupport.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8180/pages/articles/101", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        String token = SharedPref.getInstance(browser).getAccessToken();
        assertNotNull(token);
        assertEquals(token, headers.get("AUTHORIZATION_TOKEN"));
    }

    @Test
    public void articleFullScreenShowsItsDetailSuggestionsAndTakesALikeAndAComment() throws Exception {
        ToolsTestSupport.newUser();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        ToolsTestSupport.tile(home, "feed_all").performClick();
        FeedActivity feed = AppTestSupport.open(FeedActivity.class);
        ToolsTestSupport.feedRow(feed, "Album artwork revealed").findViewById(R.id.tvTitleArticle).performClick();

        // The article's detail comes from the server: its page, then the suggestions once the page has loaded.
        FragmentHostActivity article = AppTestSupport.open(FragmentHostActivity.class);
        WebViewFragmentWithCardUI page = ToolsTestSupport.find(article.getSupportFragmentManager().getFragments(), WebViewFragmentWithCardUI.class);
        WebView web = page.getView().findViewById(R.id.webview_card);
        AppTestSupport.waitUntil("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The artwork of <b>Ember</b> was drawn by three fans"));
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        NewsFeedResponse detail = (NewsFeedResponse) RestContext.getArticleDetail(article, ObvoMexOAuthManager.getAccessToken().getAccessToken(), "5104");
        List<String> expected = new ArrayList<>();
        for (NewsFeedItem item : detail.getArticle().getContent().getSuggestions()) {
            expected.add(item.getContent().getTitle());
        }
        assertFalse(expected.isEmpty());
        assertTrue(expected.size() <= 3);
        RecyclerView suggested = page.getView().findViewById(R.id.suggested_recycler_view);
        assertEquals(View.VISIBLE, suggested.getVisibility());
        for (String title : expected) {
            assertNotNull("suggested: " + title, ToolsTestSupport.withText(suggested, title));
        }

        // Like: the server counts it.
        int likes = detail.getArticle().getLikes_count();
        page.getView().findViewById(R.id.ivLike).performClick();
        AppTestSupport.waitUntil("the like on the server", () -> ((NewsFeedResponse) RestContext.getArticleDetail(article,
                ObvoMexOAuthManager.getAccessToken().getAccessToken(), "5104")).getArticle().getLikes_count() == likes + 1);

        // Comment: the card's discussion opens with the card.
        page.getView().findViewById(R.id.ivComment).performClick();
        Intent discussion = ToolsTestSupport.next(DiscussionActivity.class);
        NewsFeedItem card = (NewsFeedItem) ConversionHelper.objectFromBundle(discussion.getBundleExtra("newsfeeditem"));
        assertEquals("104", card.getId());
    }

    private static final String ARTICLE = "http://127.0.0.1:8180/pages/articles/104";

    @Test
    public void linkInAPostShowsThePreviewOfItsPage() throws Exception {
        String word = "preview" + System.nanoTime();
        NewDiscussionActivity form = ToolsTestSupport.openNewPost();
        // The app finds links with Patterns.WEB_URL, which wants a dotted host: the server stand-in by its address.
        ToolsTestSupport.post(form, "Have a look " + word + " " + ARTICLE);

        ListView found = ToolsTestSupport.forumSearch(form, word);
        AppTestSupport.waitUntil("the link's preview", () -> {
            TextView title = ToolsTestSupport.postRow(found).findViewById(R.id.tv_link_title);
            return title.isShown() && title.getText().length() > 0;
        });
        View row = ToolsTestSupport.postRow(found);
        assertEquals("Album artwork revealed", ((TextView) row.findViewById(R.id.tv_link_title)).getText().toString());
        assertEquals("The artwork of Ember was drawn by three fans from the forum.",
                ((TextView) row.findViewById(R.id.tv_link_discription)).getText().toString());
        assertEquals(ARTICLE, ((TextView) row.findViewById(R.id.tv_url)).getText().toString());
    }
}
