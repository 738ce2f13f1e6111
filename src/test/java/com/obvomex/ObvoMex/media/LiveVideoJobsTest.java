package com.obvomex.ObvoMex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.VideoLiveChatActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.ObvoMex.ui.fragment.VideoBroadcastingFragment;
import com.obvomex.ObvoMex.ui.fragment.VideoStreamingFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Video with live comments, live video chat (broadcaster and watcher), resolving a YouTube stream.
 * YouTube's watch pages come from the server stand-in (YOUTUBE_WATCH_URL). The broadcaster's camera is Robolectric's;
 * JavaCV's recorder
 * needs FFmpeg's native libraries, which this JVM does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    @Test
    public void liveCommentingVideoPlaysTakesACommentAndALike() throws Exception {
        MainUser me = AppTestSupport.register("commenter");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "801");
        LiveCommentingVideoActivity screen = AppTestSupport.open(LiveCommentingVideoActivity.class);
        VideoPlayerJobsTest.assertPlays(screen.findViewById(R.id.player_view));

        String comment = "Which song is next? " + System.nanoTime();
        EditText input = MediaTestSupport.find(screen.findViewById(R.id.screensa_chat_input), EditText.class);
        input.setText(comment);
        screen.findViewById(R.id.makemoji_post_tv).performClick();
        ListView comments = screen.findViewById(R.id.screensa_chat_list);
        AppTestSupport.waitUntil("the comment, as the server keeps it", () -> {
            DiscussionMessage shown = shownComment(comments, comment);
            return shown != null && !shown.getObjectId().startsWith("local_");
        });

        screen.getSupportActionBar().getCustomView().findViewById(R.id.ivLike).performClick();
        AppTestSupport.waitUntil("the like on the server", () -> MediaTestSupport.card("801").isLikedBy(me.getId()));
    }

    @Test
    public void verifiedOwnerBroadcastsAndEndingClosesTheChatOnTheServer() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass"); // verified
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        HomeActivity home = MediaTestSupport.home();
        NewsFeedItem card = startLiveVideo("aliceLive01");

        // the card's discussion opens the live video chat (as the feed does once the card is made)
        home.openDiscussion(card, card.getContent().isStatus(), null, null);
        ActivityController<VideoLiveChatActivity> controller = openLiveChat();
        VideoLiveChatActivity screen = controller.get();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof VideoBroadcastingFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_end_chat).getVisibility());
        assertEquals("the back camera", 0, ShadowCamera.getLastOpenedCameraId());

        // Robolectric makes no surface: the host's "surface created" is given by hand. The app's recording starts
        // there and fails (no stream address here; without one JavaCV's Frame cannot be made on this JVM either):
        // the fragment logs it and records nothing.
        SurfaceView surface = screen.findViewById(R.id.live_broadcast_sv_video);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // End: nothing was recorded, so the screen closes; leaving it ends the chat on the server
        screen.findViewById(R.id.live_end_chat).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        AppTestSupport.waitUntil("the chat-ended broadcast", () -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.obvomex.ObvoMex.intent.action.ACTION_LIVE_VIDEO_CHAT_ENDED".equals(sent.getAction())
                        && card.getId().equals(sent.getStringExtra("item"))) return true;
            }
            return false;
        });
        assertFalse("closed on the server", liveChatStatus(card).getStatus());
    }

    @Test
    public void watcherOfALiveVideoPlaysItsYouTubeStream() throws Exception {
        // only this video's stream (its watch page's) has a length, which the player reads when it plays it
        ShadowMediaMetadataRetriever.addMetadata("http://localhost:8180/s3/video/live1-360.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
        VideoLiveChatActivity screen = watch("aliceLive01");
        SimpleExoPlayerView player = screen.findViewById(R.id.player_view);
        waitAsTimeRuns("a prepared player", () -> player.getPlayer() != null && player.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue("it plays", player.getPlayer().getPlayWhenReady());
        assertEquals("the live video's own stream", 90000, player.getPlayer().getDuration());
    }

    @Test
    public void youTubeVideoPlaysTheStreamItsWatchPageGives() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        MediaTestSupport.tapHomeCard(home, "802");
        LiveCommentingVideoActivity screen = AppTestSupport.open(LiveCommentingVideoActivity.class);
        VideoPlayerJobsTest.assertPlays(screen.findViewById(R.id.player_view));
    }

    // ---- the rules the live screens rest on ----------------------------------------------------------

    @Test
    public void aVimeoVideoThatCannotBeLookedUpShowsTheStreamError() throws Exception {
        AppTestSupport.register("viewer");
        HomeActivity home = MediaTestSupport.home();
        // the video with live comments, linked to a Vimeo page that is not a video
        NewsFeedItem card = ConversionHelper.objectFromJson(ConversionHelper.objectToJson(MediaTestSupport.card("801"))
                .replace("http://localhost:8180/s3/video/5801.mp4", "https://vimeo.com/obvomex")
                .replace("\"show_pinch_icon\":false", "\"show_pinch_icon\":true"), NewsFeedItem.class);
        Bundle extras = new Bundle();
        extras.putBundle("newsfeeditem", ConversionHelper.bundleFromObject(card));
        ApplicationPager.openLiveCommentingVideo(home, extras);
        LiveCommentingVideoActivity screen = AppTestSupport.open(LiveCommentingVideoActivity.class);
        // zooming in before a stream is known leaves the picture as it is
        View zoom = screen.getSupportActionBar().getCustomView().findViewById(R.id.ivScaleVideo);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        zoom.performClick();
        waitAsTimeRuns("the stream error", () -> showsStreamError(screen));
        View video = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_commenting_videoplayer).getView();
        assertEquals("no spinner left", View.GONE, video.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aLiveVideoYouTubeCannotPlayShowsTheStreamErrorInsteadOfPlaying() throws Exception {
        VideoLiveChatActivity screen = watch("obvomexGone");
        waitAsTimeRuns("the stream error", () -> showsStreamError(screen));
        SimpleExoPlayerView player = screen.findViewById(R.id.player_view);
        assertNull("nothing plays", player.getPlayer());
    }

    @Test
    public void anEndedLiveVideoChatIsNotOpened() throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        NewsFeedItem card = startLiveVideo("aliceLive01");
        Response[] ended = new Response[1];
        new Thread(() -> ended[0] = RestContext.loadChatCard(ObvoMexOAuthManager.getAccessToken().getAccessToken(), "0",
                "" + card.getContent().getId(), false, false, false, false, false, false, 0, -1, 5)).start();
        AppTestSupport.waitUntil("the chat ended", () -> ended[0] != null);
        assertTrue(ended[0].isSuccess());

        AppTestSupport.signIn("bob", "bob-pass");
        HomeActivity home = MediaTestSupport.home();
        home.openDiscussion(card, liveChatStatus(card).getStatus(), null, null);
        AppTestSupport.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && MediaTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.msg_card_not_accessible)));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no live screen", next == null || !VideoLiveChatActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    // ---- helpers --------------------------------------------------------------------------------------

    /**
     * A live video card of the signed-in user, made with the request the publish dialog sends (the self-publish start, whose
     * YouTube sign-in cannot run here); its watch address is a YouTube one.
     */
    /** Alice goes live with the YouTube video; bob opens the card's discussion, the live video chat's watcher screen. */
    private static VideoLiveChatActivity watch(String videoId) throws Exception {
        AppTestSupport.signIn("alice", "alice-pass");
        NewsFeedItem card = startLiveVideo(videoId);
        AppTestSupport.signIn("bob", "bob-pass");
        HomeActivity home = MediaTestSupport.home();
        assertTrue("open", liveChatStatus(card).getStatus());

        home.openDiscussion(card, true, null, null);
        // The watcher's screen brings its top bar to the front on every layout pass (its keyboard check), which asks
        // for the next pass: frames run only when the clock is moved, as between a device's frames.
        ShadowChoreographer.setPaused(true);
        VideoLiveChatActivity screen = openLiveChat().get();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof VideoStreamingFragment);
        return screen;
    }

    private static NewsFeedItem startLiveVideo(String videoId) throws Exception {
        Response[] made = new Response[1];
        new Thread(() -> made[0] = RestContext.loadChatCard("https://www.youtube.com/watch?v=" + videoId,
                ObvoMexOAuthManager.getAccessToken().getAccessToken(), "1", null, false, false, false, false, false, false,
                0, -1, 5, false, false, false, null, null, null)).start();
        AppTestSupport.waitUntil("the live video card", () -> made[0] != null);
        assertTrue("the live video card: " + made[0], made[0].isSuccess());
        NewsFeedItem card = ((NewsFeedResponse) made[0]).getCard();
        assertTrue(card.getContent().isLiveVideoChat());
        return card;
    }

    /** The live chat's status as the server has it, read with the app's request. */
    private static LiveChatStatusResponse liveChatStatus(NewsFeedItem card) throws Exception {
        Response[] status = new Response[1];
        new Thread(() -> status[0] = RestContext.checkLiveChatStatus(ObvoMexOAuthManager.getAccessToken().getAccessToken(),
                "" + card.getContent().getId())).start();
        AppTestSupport.waitUntil("the live chat's status", () -> status[0] != null);
        assertTrue(status[0].isSuccess());
        return (LiveChatStatusResponse) status[0];
    }

    /** Waits while the clock runs, frame by frame, as it does on a device (the watcher's frames are paused). */
    private static void waitAsTimeRuns(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The screen shows the app's dialog that the stream cannot be played. */
    private static boolean showsStreamError(AppCompatActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ButtonDialogFragment && fragment.getView() != null
                    && MediaTestSupport.texts(fragment.getView()).contains(screen.getString(R.string.error_stream_api_parse))) {
                return true;
            }
        }
        return false;
    }

    /** The live video chat screen the app started, from its Intent. */
    private static ActivityController<VideoLiveChatActivity> openLiveChat() throws Exception {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil("the live video chat", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(VideoLiveChatActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(VideoLiveChatActivity.class, next[0]).setup();
    }

    private static DiscussionMessage shownComment(ListView comments, String text) {
        for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getCount(); i++) {
            Object item = comments.getAdapter().getItem(i);
            if (item instanceof DiscussionMessage && text.equals(((DiscussionMessage) item).getText())) {
                return (DiscussionMessage) item;
            }
        }
        return null;
    }
}
