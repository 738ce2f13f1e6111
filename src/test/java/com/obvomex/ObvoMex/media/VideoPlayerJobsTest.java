package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Feed video player, movie player, series player, internal video player: opened from the home screen's
 * cards and the forum, they play through the ExoPlayer stand-in (prepared to READY, a clock that runs while playing)
 * and show what the server sends for them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void feedVideoPlaysWithItsRelatedVideosAndItsLikeReachesTheServer() throws Exception {
        MainUser me = AppTestSupport.register("viewer");
        // the video's length, as its file tells the player: an hour, as the card says
        ShadowMediaMetadataRetriever.addMetadata("http://localhost:8180/s3/video/5112.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3600000");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapCarousel(home, "Live at the Harbour");
        AdvancedVideoPlayerActivity player = AppTestSupport.open(AdvancedVideoPlayerActivity.class);

        assertEquals("http://localhost:8180/s3/video/5112.mp4", player.getIntent().getStringExtra(AdvancedVideoPlayerActivity.EXTRA_URL));
        TextView title = player.findViewById(R.id.bottom_meta_data_bar_portrait).findViewById(R.id.meta_data_title);
        assertEquals("Live at the Harbour", title.getText().toString());
        ListView related = player.findViewById(R.id.avp_video_list);
        AppTestSupport.waitUntil("the related videos", () -> MediaTestSupport.titles(related).contains("New single: Northern Lights"));
        assertEquals("the playing video heads the list", "Live at the Harbour", MediaTestSupport.titles(related).get(0));

        assertPlays(player.findViewById(R.id.player_view));
        assertTrue(player.isPlaying());
        long before = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the position runs", player.getCurrentPosition() >= before + 2000);

        player.findViewById(R.id.ivLike).performClick();
        AppTestSupport.waitUntil("the like on the server", () -> MediaTestSupport.card("112").isLikedBy(me.getId()));

        // pause, play: the video keeps its length; dragged past the middle, it plays on to its end
        View playPause = player.findViewById(R.id.media_controller_pause);
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertPlays(player.findViewById(R.id.player_view));
        assertEquals(3600000, player.getDuration());
        SeekBar bar = player.findViewById(R.id.media_controller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() * 3 / 4);
        drag.onStopTrackingTouch(bar);
        assertPlays(player.findViewById(R.id.player_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the bar where it was dragged", bar.getProgress() >= bar.getMax() * 3 / 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("at its end the next related video plays", "New single: Northern Lights", title.getText().toString());
    }

    @Test
    public void movieShowsItsDetailsPlaysAndListsItsExtras() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapCarousel(home, "Ember: the film");
        AdvancedVideoPlayerActivityMovies player = AppTestSupport.open(AdvancedVideoPlayerActivityMovies.class);
        assertEquals(5125L, player.getIntent().getLongExtra("movie_id", -1));

        ListView list = player.findViewById(R.id.series_episode_list);
        AppTestSupport.waitUntil("the movie's details", () -> MediaTestSupport.titles(list).contains("Ember: the film"));
        assertEquals("Ember: the film", MediaTestSupport.text(player, R.id.video_name));
        assertEquals("The making of the album.", MediaTestSupport.text(player, R.id.video_description));
        assertEquals("PG", MediaTestSupport.text(player, R.id.rating));
        assertEquals("the client's tab labels", "Details", MediaTestSupport.text(player, R.id.season_name));
        assertEquals("the whole running time", "90 mins", MediaTestSupport.text(player, R.id.season_title));

        assertPlays(player.findViewById(R.id.player_view));
        long before = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the position runs", player.getCurrentPosition() >= before + 2000);

        player.findViewById(R.id.season_extra_name).performClick();
        AppTestSupport.waitUntil("the extras", () -> MediaTestSupport.titles(list).contains("Ember: deleted scenes"));
        assertFalse("only the extras", MediaTestSupport.titles(list).contains("Ember: the film"));

        // an extra the server sent without a URL is not available, rather than waited for
        int scenes = MediaTestSupport.titles(list).indexOf("Ember: deleted scenes");
        java.lang.reflect.Field url = NewsFeedItemContent.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(((NewsFeedItem) list.getAdapter().getItem(scenes)).getContent(), null);
        list.performItemClick(null, scenes, list.getAdapter().getItemId(scenes));
        AppTestSupport.waitUntil("the not-available dialog", () -> dialogShows(player.getString(R.string.video_not_available)));
        ShadowDialog.getLatestDialog().dismiss();

        // the screen restored after the app was stopped in the background sets itself up again
        AdvancedVideoPlayerActivityMovies restored = Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class, player.getIntent()).setup(new Bundle()).get();
        ListView restoredList = restored.findViewById(R.id.series_episode_list);
        AppTestSupport.waitUntil("the restored movie's details", () -> MediaTestSupport.titles(restoredList).contains("Ember: the film"));

        // a movie the server no longer has: the loader goes
        AdvancedVideoPlayerActivityMovies gone = Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class,
                new Intent(player.getIntent()).putExtra("movie_id", 99999L)).setup().get();
        AppTestSupport.waitUntil("the loader hidden", () -> gone.findViewById(R.id.loaderview).getVisibility() == View.GONE);

        // a Vimeo movie that cannot be looked up: the spinner goes and the user is told
        NewsFeedItem vimeo = ConversionHelper.objectFromJson(ConversionHelper.objectToJson(MediaTestSupport.card("125"))
                .replace("http://localhost:8180/s3/video/5125.mp4", "https://vimeo.com/obvomex"), NewsFeedItem.class);
        AdvancedVideoPlayerActivityMovies unplayable = Robolectric.buildActivity(AdvancedVideoPlayerActivityMovies.class,
                new Intent(player.getIntent()).putExtra("newsfeeditem", ConversionHelper.bundleFromObject(vimeo))).setup().get();
        AppTestSupport.waitUntil("the not-available dialog", () -> dialogShows(unplayable.getString(R.string.video_not_available)));
        assertFalse("no spinner left", unplayable.findViewById(R.id.progressbar_video).getVisibility() == View.VISIBLE);

        // destroyed by the system, the screen lets go of its player
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        assertNotNull(view.getPlayer());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        assertNull("the player is released", view.getPlayer());
    }

    /** The dialog on screen shows this text. */
    private static boolean dialogShows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && MediaTestSupport.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void episodeOpensItsSeriesWithSeasonsEpisodesAndExtras() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "129");
        AdvancedVideoPlayerActivitySeries player = AppTestSupport.open(AdvancedVideoPlayerActivitySeries.class);
        assertEquals(5127L, player.getIntent().getLongExtra(AdvancedVideoPlayerActivitySeries.SERIES_ID, -1));

        ListView list = player.findViewById(R.id.series_episode_list);
        AppTestSupport.waitUntil("the episodes", () -> MediaTestSupport.titles(list).contains("Porto"));
        assertEquals("Lisbon", MediaTestSupport.titles(list).get(0));
        assertEquals("On the Road", MediaTestSupport.text(player, R.id.season_title_parent));
        assertEquals("Season 1", MediaTestSupport.text(player, R.id.season_name_parent));
        assertPlays(player.findViewById(R.id.player_view));

        player.findViewById(R.id.season_extra_name).performClick();
        AppTestSupport.waitUntil("the season's extras", () -> MediaTestSupport.titles(list).contains("Season 1 bloopers"));
        player.findViewById(R.id.season_name).performClick();
        AppTestSupport.waitUntil("the episodes again", () -> MediaTestSupport.titles(list).contains("Lisbon"));

        // the season picker opens the drawer of the series' seasons; the one picked plays when it closes
        RecyclerView seasons = player.findViewById(R.id.right_drawer_recycler_view);
        DrawerLayout drawer = player.findViewById(R.id.drawerLayout);
        player.getSupportActionBar().getCustomView().findViewById(R.id.season_down_carrot).performClick();
        MediaTestSupport.frames(drawer, 600);
        assertTrue("the drawer is open", drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(java.util.Arrays.asList("Season 1", "Season 2"), MediaTestSupport.texts(seasons).subList(0, 2));
        seasons.getChildAt(1).performClick();
        player.getSupportActionBar().getCustomView().findViewById(R.id.season_down_carrot).performClick();
        MediaTestSupport.frames(drawer, 600);
        assertFalse("the drawer is closed", drawer.isDrawerOpen(GravityCompat.END));
        AppTestSupport.waitUntil("season 2's episodes", () -> MediaTestSupport.titles(list).contains("Madrid"));
        assertEquals("Season 2", MediaTestSupport.text(player, R.id.season_name_parent));

        // destroyed by the system, the screen lets go of its player
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        assertNotNull(view.getPlayer());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        assertNull("the player is released", view.getPlayer());
    }

    @Test
    public void forumVideoPlaysInTheInternalPlayer() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapCta(home, "Fan Forum");
        ForumActivity forum = AppTestSupport.open(ForumActivity.class);
        View[] post = new View[1];
        AppTestSupport.waitUntil("the video post", () -> {
            ListView list = MediaTestSupport.find(forum.getWindow().getDecorView(), ListView.class);
            return list != null && (post[0] = MediaTestSupport.forumRow(list, "Soundcheck from the front row")) != null;
        });
        post[0].findViewById(R.id.ivDiscussionImage).performClick();

        InternalVideoPlayer player = AppTestSupport.open(InternalVideoPlayer.class);
        assertEquals("http://localhost:8180/s3/forum_posts/810/video_1740074400000.mp4",
                player.getIntent().getStringExtra(InternalVideoPlayer.EXTRA_URL));
        assertPlays(player.findViewById(R.id.internal_video_player_view));
        long before = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the position runs", player.getCurrentPosition() >= before + 2000);
        player.pause();
        assertFalse(player.isPlaying());
    }

    // ---- the rules the players rest on ---------------------------------------------------------------

    @Test
    public void aGuestIsAskedToSignInInsteadOfLiking() throws Exception {
        int likes = MediaTestSupport.card("112").getLikes_count();
        HomeActivity home = MediaTestSupport.home();
        assertTrue("a guest", AppSession.getInstance().getMainUser().isGuest());
        MediaTestSupport.tapCarousel(home, "Live at the Harbour");
        AdvancedVideoPlayerActivity player = AppTestSupport.open(AdvancedVideoPlayerActivity.class);
        assertPlays(player.findViewById(R.id.player_view));

        player.findViewById(R.id.ivLike).performClick();
        AppTestSupport.waitUntil("the sign-in prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no like was sent", likes, MediaTestSupport.card("112").getLikes_count());
    }

    @Test
    public void aVipEpisodeOffersTheVipPlanInsteadOfPlaying() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "129");
        AdvancedVideoPlayerActivitySeries player = AppTestSupport.open(AdvancedVideoPlayerActivitySeries.class);
        ListView list = player.findViewById(R.id.series_episode_list);
        try { AppTestSupport.waitUntil("the episodes", () -> MediaTestSupport.titles(list).contains("Porto")); } catch (AssertionError e) { System.out.println("TITLES " + MediaTestSupport.titles(list) + " " + list.getAdapter()); throw e; }
        assertPlays(player.findViewById(R.id.player_view));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what the tap opens counts
        }

        int porto = MediaTestSupport.titles(list).indexOf("Porto");
        list.performItemClick(list.getAdapter().getView(porto, null, list), porto, list.getAdapter().getItemId(porto));
        Intent[] popup = new Intent[1];
        AppTestSupport.waitUntil("the VIP offer", () -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(DialogActivity.class.getName(), popup[0].getComponent().getClassName());
        assertEquals(BecomeVIPFragment.class.getName(), popup[0].getStringExtra("fragment_class_name"));
        assertEquals("the free episode stays", "Lisbon", ((NewsFeedItem) player.getCurrentPlayingMedia()).getContent().getTitle());

        // an episode on a Vimeo page that cannot be looked up: the spinner goes and the user is told
        int lisbon = MediaTestSupport.titles(list).indexOf("Lisbon");
        NewsFeedItem episode = (NewsFeedItem) list.getAdapter().getItem(lisbon);
        java.lang.reflect.Field url = NewsFeedItemContent.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(episode.getContent(), "https://vimeo.com/obvomex");
        episode.playableUrl = null;
        list.performItemClick(null, lisbon, list.getAdapter().getItemId(lisbon));
        AppTestSupport.waitUntil("the warning", () -> player.getString(R.string.video_not_available).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no spinner left", View.GONE, player.findViewById(R.id.progressbar_video).getVisibility());
    }

    /** The player view holds a player that is READY and playing. */
    static void assertPlays(SimpleExoPlayerView view) throws InterruptedException {
        AppTestSupport.waitUntil("a prepared player", () -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue("it plays", view.getPlayer().getPlayWhenReady());
    }
}
