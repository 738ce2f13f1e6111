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

/** J47 overlay editor, J48 crop, J49 photo filters: the new forum post's picture, as the post form takes it. */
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
    public void pickedPictureGoesThroughTheOverlayEditorAndTheCropBackToThePost() throws Exception {
        NewDiscussionActivity post = ToolsTestSupport.openNewPost();
        File picture = picture(800, 600);
        Intent gallery = pickFromGallery(post);
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // J47: the editor shows the picked picture, no overlay chosen ("Skip"), and hands its frame to the crop.
        Intent toOverlay = ToolsTestSupport.next(OverlayActivity.class);
        assertEquals(picture.getPath(), toOverlay.getStringArrayExtra("typeUri")[1]);
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, toOverlay).setup().get();
        TextView skip = overlay.findViewById(R.id.overlay_skip);
        assertEquals(overlay.getString(R.string.skip), skip.getText().toString());
        skip.performClick();
        Intent toCrop = ToolsTestSupport.next(ImageCropActivity.class);
        String[] framed = toCrop.getStringArrayExtra("typeUri");
        assertEquals("Image", framed[0]);
        assertTrue(new File(framed[1]).length() > 0);
        assertEquals(-1, toCrop.getIntExtra(OverlayActivity.INTENT_KEY_OVERLAY_ID, 0));

        // J48 as the editor uses it: the crop returns a new file, which the editor hands back to the post.
        Intent cropped = crop(toCrop);
        shadowOf(overlay).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        assertTrue(overlay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        shadowOf(post).receiveResult(toOverlay, Activity.RESULT_OK, shadowOf(overlay).getResultIntent());

        // The post goes on to the filters (J49) with the cropped file.
        Intent toFilters = ToolsTestSupport.next(PhotoEditingActivity.class);
        assertEquals(cropped.getStringArrayExtra("typeUri")[1], toFilters.getStringExtra(PhotoEditingActivity.IMAGE_PATH));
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

        // J49: the strip of filters; "invert colours" is the 10th filter, after the unfiltered picture.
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
