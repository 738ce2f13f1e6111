package com.obvomex.ObvoMex;

import static com.obvomex.ObvoMex.FeedTestSupport.card;
import static com.obvomex.ObvoMex.FeedTestSupport.forgetStartedScreens;
import static com.obvomex.ObvoMex.FeedTestSupport.idleFor;
import static com.obvomex.ObvoMex.FeedTestSupport.list;
import static com.obvomex.ObvoMex.FeedTestSupport.nextStarted;
import static com.obvomex.ObvoMex.FeedTestSupport.openFeedFromHome;
import static com.obvomex.ObvoMex.FeedTestSupport.positionOfId;
import static com.obvomex.ObvoMex.FeedTestSupport.pullToRefresh;
import static com.obvomex.ObvoMex.FeedTestSupport.row;
import static com.obvomex.ObvoMex.FeedTestSupport.settle;
import static com.obvomex.ObvoMex.FeedTestSupport.shownDialog;
import static com.obvomex.ObvoMex.FeedTestSupport.texts;
import static com.obvomex.ObvoMex.FeedTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Self-publish: a verified user who may publish (alice) posts a photo and starts a live chat
 * from the feed's publish button; the rules on who gets the button and who must verify an email.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    private static final String[] PUBLISH_PERMISSIONS = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        // the user allowed the camera, storage and microphone before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PUBLISH_PERMISSIONS);
    }

    /**
     * Photo: the publish button, who may see it, a picture from the gallery, cropped, a title;
     * the file reaches the server's file store, the post the feed (first after a pull).
     */
    @Test
    public void publishAPhoto() throws Exception {
        FeedActivity feed = openFeedFromHome("alice", "alice-pass");
        Dialog access = publishMenu(feed, R.id.fab_pic);
        ((AlertDialog) access).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog source = (AlertDialog) shownDialog("where the picture comes from");
        assertTrue(texts(source.getWindow().getDecorView()).contains("[Choose a photo]"));
        source.getListView().performItemClick(source.getListView().getChildAt(1), 1, 1);

        ShadowActivity.IntentForResult gallery = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picture = new File(feed.getFilesDir(), "gallery_photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feed).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadowOf(feed).receiveResult(crop.intent, Activity.RESULT_OK, PhotoToolsJobsTest.crop(crop.intent));

        PublishActivity publish = AppTestSupport.open(PublishActivity.class);
        assertEquals(2, publish.getIntent().getIntExtra("Type", 0));
        File cropped = new File(publish.getIntent().getStringExtra("File_path"));
        assertTrue("the cropped picture", cropped.length() > 0);
        String title = "Soundcheck snapshot " + System.nanoTime();
        ((EditText) publish.findViewById(R.id.publish_title)).setText(title);
        ((EditText) publish.findViewById(R.id.publish_caption)).setText("Taken from the front row.");
        publish.findViewById(R.id.publish_submit).performClick();
        AppTestSupport.waitUntil("the post published", publish::isFinishing);
        assertEquals("Your post has been published.", ShadowToast.getTextOfLatestToast());

        ListView list = list(feed);
        pullToRefresh(feed);
        AppTestSupport.waitUntil("the post first in the feed", () -> title.equals(title(card(list, 1))));
        NewsFeedItem post = card(list, 1);
        assertEquals("photo", post.getType());
        assertEquals("Taken from the front row.", post.getContent().getCaption());
        assertTrue(post.getContent().isSelf_published());
        HttpURLConnection stored = (HttpURLConnection) new URL(post.getContent().getImages().getPhoto().getOriginalUrl()).openConnection();
        assertEquals("the file on the server", 200, stored.getResponseCode());
        assertEquals(cropped.length(), stored.getContentLengthLong());
        assertTrue(texts(row(list, 1)).contains("[" + title + "]"));
    }

    /**
     * Live chat (type 4): who may join, sharing, and the chat opens live; its author ends it from
     * the feed.
     */
    @Test
    public void startAndEndALiveChat() throws Exception {
        FeedActivity feed = openFeedFromHome("alice", "alice-pass");
        Dialog access = publishMenu(feed, R.id.fab_chat);
        assertTrue(texts(access.getWindow().getDecorView()).contains("[Start a live chat]"));
        ((AlertDialog) access).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog sharing = shownDialog("where to share the chat");
        forgetStartedScreens();
        sharing.findViewById(R.id.btnOK).performClick();

        Intent chat = nextStarted("the live chat");
        assertEquals(DiscussionActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue("opened live", chat.getBooleanExtra("status", false));
        NewsFeedItem card = (NewsFeedItem) ConversionHelper.objectFromBundle(chat.getBundleExtra("newsfeeditem"));
        assertEquals("discussion", card.getType());
        assertTrue(card.getContent().isLive_chat_created());
        String contentId = String.valueOf(card.getContent().getId());
        assertTrue("live on the server", chatStatus(contentId));
        assertNotNull(Robolectric.buildActivity(DiscussionActivity.class, chat).setup().get());

        ListView list = list(feed);
        pullToRefresh(feed);
        int position = positionOfId(list, card.getId());
        row(list, position).findViewById(R.id.btnJoinLiveChat).performClick();
        AppTestSupport.waitUntil("the chat ended on the server", () -> !chatStatus(contentId));
        FeedTestSupport.shownDialogWith("[This live chat has ended.]");
    }

    /**
     * Rules: a verified user whose email is not verified yet (gina) is sent to verify it; a user
     * who may not publish (bob) has no publish button.
     */
    @Test
    public void publishingNeedsAVerifiedPublisherWithAVerifiedEmail() throws Exception {
        FeedActivity feed = openFeedFromHome("gina", "gina-pass");
        View button = feed.findViewById(R.id.fab_add);
        AppTestSupport.waitUntil("the publish button", () -> button.getVisibility() == View.VISIBLE);
        forgetStartedScreens();
        button.performClick();
        assertEquals(ReminderVerifyEmailActivity.class.getName(), nextStarted("the email reminder").getComponent().getClassName());

        FeedActivity bobs = openFeedFromHome("bob", "bob-pass");
        settle();
        assertFalse(bobs.findViewById(R.id.fab_add).isShown());
    }

    /** Taps the publish button, then the kind of post; returns the "who may see it" step. */
    private static Dialog publishMenu(FeedActivity feed, int kind) throws Exception {
        View button = feed.findViewById(R.id.fab_add);
        AppTestSupport.waitUntil("the publish button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Dialog menu = shownDialog("the publish menu");
        idleFor(1000); // its buttons answer once they have opened
        menu.findViewById(kind).performClick();
        AppTestSupport.waitUntil("the next step", () -> shownDialogOtherThan(menu) != null);
        return shownDialogOtherThan(menu);
    }

    private static Dialog shownDialogOtherThan(Dialog dialog) {
        Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest != null && latest != dialog && latest.isShowing() ? latest : null;
    }

    private static boolean chatStatus(String contentId) {
        return ((LiveChatStatusResponse) RestContext.checkLiveChatStatus(
                ObvoMexOAuthManager.getAccessToken().getAccessToken(), contentId)).getStatus();
    }
}
