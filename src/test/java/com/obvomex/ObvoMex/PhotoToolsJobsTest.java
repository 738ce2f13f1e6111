package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.overlays.OverlayActivity;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Overlay editor, crop, photo filters: the new forum post's picture, as the post form takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PhotoToolsJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pictureWithAnOverlayGoesThroughTheCropAndThePostCountsTheOverlayOnce() throws Exception {
        int uses = overlayUses("771");
        NewDiscussionActivity post = ToolsTestSupport.openNewPost();
        File picture = picture(800, 600);
        Intent gallery = pickFromGallery(post);
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The editor shows the picked picture, "None" chosen ("Skip"), then the community's overlay and
        // background; the overlay picked is applied and the framed picture handed to the crop.
        Intent toOverlay = ToolsTestSupport.next(OverlayActivity.class);
        assertEquals(picture.getPath(), toOverlay.getStringArrayExtra("typeUri")[1]);
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, toOverlay).setup().get();
        TextView skip = overlay.findViewById(R.id.overlay_skip);
        assertEquals(overlay.getString(R.string.skip), skip.getText().toString());
        RecyclerView strip = overlay.findViewById(R.id.rvIconTemplateList);
        assertEquals("None, an overlay, a background", 3, strip.getAdapter().getItemCount());
        AppTestSupport.waitUntil("the overlay in the strip", () -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(overlay.getString(R.string.apply), skip.getText().toString());
        skip.performClick();
        Intent toCrop = ToolsTestSupport.next(ImageCropActivity.class);
        String[] framed = toCrop.getStringArrayExtra("typeUri");
        assertEquals("Image", framed[0]);
        assertTrue(new File(framed[1]).length() > 0);
        assertEquals(771, toCrop.getIntExtra(OverlayActivity.INTENT_KEY_OVERLAY_ID, 0));
        assertEquals("Tour2025", toCrop.getStringExtra(OverlayActivity.INTENT_KEY_HASHTAG));

        // The crop, as the editor uses it, returns a new file, which the editor hands back to the post.
        Intent cropped = crop(toCrop);
        shadowOf(overlay).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        assertTrue(overlay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        shadowOf(post).receiveResult(toOverlay, Activity.RESULT_OK, shadowOf(overlay).getResultIntent());

        // The post goes on to the filters with the cropped file, and goes up with it; the server counts the
        // overlay's use once.
        Intent toFilters = ToolsTestSupport.next(PhotoEditingActivity.class);
        assertEquals(cropped.getStringArrayExtra("typeUri")[1], toFilters.getStringExtra(PhotoEditingActivity.IMAGE_PATH));
        PhotoEditingActivity filters = Robolectric.buildActivity(PhotoEditingActivity.class, toFilters).setup().get();
        ImageView editing = filters.findViewById(R.id.place_holder_imageview);
        AppTestSupport.waitUntil("the picture on the filters screen", () -> editing.getDrawable() != null);
        filters.findViewById(R.id.photo_editing_btn_done).performClick();
        shadowOf(post).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        String word = "overlay" + System.nanoTime();
        ToolsTestSupport.post(post, "From the front row " + word);
        Group made = ToolsTestSupport.groupIn(ToolsTestSupport.forumSearch(post, word));
        try {
            assertTrue(made.getName(), made.getName().endsWith(word + "#Tour2025")); // the overlay's hash tag, once
            AppTestSupport.waitUntil("the overlay's use counted", () -> overlayUses("771") == uses + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("counted once", uses + 1, overlayUses("771"));
        } finally {
            delete(made);
        }
    }

    @Test
    public void chosenFilterIsWhatThePostGetsBack() throws Exception {
        NewDiscussionActivity post = ToolsTestSupport.openNewPost();
        Intent gallery = pickFromGallery(post);
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(800, 600))));
        Intent toOverlay = ToolsTestSupport.next(OverlayActivity.class);
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, toOverlay).setup().get();
        overlay.findViewById(R.id.overlay_skip).performClick();
        Intent toCrop = ToolsTestSupport.next(ImageCropActivity.class);
        shadowOf(overlay).receiveResult(toCrop, Activity.RESULT_OK, crop(toCrop));
        shadowOf(post).receiveResult(toOverlay, Activity.RESULT_OK, shadowOf(overlay).getResultIntent());
        Intent toFilters = ToolsTestSupport.next(PhotoEditingActivity.class);
        String source = toFilters.getStringExtra(PhotoEditingActivity.IMAGE_PATH);
        Bitmap before = BitmapFactory.decodeFile(source);

        // The strip of filters; "invert colours" is the 10th filter, after the unfiltered picture.
        PhotoEditingActivity filters = Robolectric.buildActivity(PhotoEditingActivity.class, toFilters).setup().get();
        RecyclerView strip = filters.findViewById(R.id.thumbnails);
        AppTestSupport.waitUntil("the filter previews", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 23);
        strip.scrollToPosition(10);
        AppTestSupport.waitUntil("the invert preview", () -> strip.findViewHolderForAdapterPosition(10) != null);
        strip.findViewHolderForAdapterPosition(10).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        filters.findViewById(R.id.photo_editing_btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        String edited = shadowOf(filters).getResultIntent().getStringExtra(PhotoEditingActivity.IMAGE_PATH);
        Bitmap after = BitmapFactory.decodeFile(edited);
        assertEquals(before.getWidth(), after.getWidth());
        assertEquals(before.getHeight(), after.getHeight());
        for (int[] at : new int[][]{{1, 1}, {before.getWidth() / 4, before.getHeight() / 2}, {before.getWidth() * 3 / 4, before.getHeight() / 2}}) {
            int was = before.getPixel(at[0], at[1]);
            int is = after.getPixel(at[0], at[1]);
            assertNear(255 - Color.red(was), Color.red(is));
            assertNear(255 - Color.green(was), Color.green(is));
            assertNear(255 - Color.blue(was), Color.blue(is));
        }

        // The post shows the edited picture.
        shadowOf(post).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        ImageView shown = post.findViewById(R.id.ivDiscussionImage);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    /** How often the server has counted the overlay's use, from its list of overlays. */
    private static int overlayUses(String id) {
        try {
            String token = ObvoMexOAuthManager.getAccessToken().getAccessToken();
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8180/api/overlays?access_token=" + token).openConnection();
            try (InputStream in = c.getInputStream()) {
                for (JsonElement overlay : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    if (id.equals(overlay.getAsJsonObject().get("_id").getAsString())) {
                        return overlay.getAsJsonObject().get("count").getAsInt();
                    }
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no overlay " + id);
    }

    /** Deletes the post with the app's own request (a post's delete), so the forum is left as it was. */
    private static void delete(Group post) throws InterruptedException {
        Response[] deleted = new Response[1];
        APIRequest.Builder request = RequestBuilder.getBuilder();
        request.setPathIds(post.getId());
        new Thread(() -> deleted[0] = AppDelegate.getAPIClient().requestSync(RequestType.DeleteSelfForum, request.build())).start();
        AppTestSupport.waitUntil("the post deleted", () -> deleted[0] != null);
        assertTrue("deleted: " + deleted[0], deleted[0].isSuccess());
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 12);
    }

    // ---- the way there -----------------------------------------------------------------------

    /** Opens the crop screen, waits for the picture to show, taps "crop"; returns the result it sets. */
    static Intent crop(Intent toCrop) throws Exception {
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        AppTestSupport.waitUntil("the picture in the crop view", () -> view.getCroppedImage() != null);
        crop.findViewById(R.id.btnCrop).performClick();
        AppTestSupport.waitUntil("the cropped file", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals("Image", result.getStringArrayExtra("typeUri")[0]);
        return result;
    }

    /** Taps the attachment button and "choose a photo" in the chooser; returns the gallery request. */
    private Intent pickFromGallery(NewDiscussionActivity post) throws Exception {
        AppTestSupport.waitUntil("the post form", () -> post.findViewById(R.id.ivAttachment) != null);
        post.findViewById(R.id.ivAttachment).performClick();
        return chooseFromGallery();
    }

    /** "Choose a photo" in the picker's chooser; returns the gallery request it makes. */
    private static Intent chooseFromGallery() {
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        shadowOf(rows).performItemClick(1);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        return gallery;
    }

    /** A real JPEG: left half red, right half blue. */
    static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
