package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture from the gallery or the camera and hands it on to be cropped (ImageCropActivity),
 * or to the overlay editor first, which crops in its turn. Both files are reported to the handler:
 * the picked one, then the cropped one.
 * <p>
 * Screens pass every activity result to their pickers; a picker acts only on the requests it
 * started, which it knows from the pending URIs below. A screen with two pickers clears the other
 * picker's URIs before it lets one pick.
 */
public abstract class ImagePicker {

    public static final int REQUEST_GALLERY_IMAGE = 1001;
    /**
     * The overlay editor, which returns the cropped picture like the crop screen does.
     */
    public static final int REQUEST_OVERLAY_IMAGE = 1002;
    public static final int REQUEST_CAMERA_IMAGE = 2002;
    public static final int REQUEST_CROP_IMAGE = 3006;

    /**
     * The type in the "typeUri" extra of the crop and overlay screens.
     */
    protected static final String URI_TYPE_IMAGE = "Image";

    private static final String FOLDER_NAME = "picker";
    private static final String FILE_PROVIDER_SUFFIX = ".picker.fileprovider";
    private static final String PROFILE_THUMB_PREFIX = "profile_thumb_";
    private static final String PROFILE_BACKGROUND_PREFIX = "profile_background_";

    private static final String STATE_IMAGE_URI = "image_picker_image_uri";
    private static final String STATE_PROFILE_IMAGE_URI = "image_picker_profile_image_uri";
    private static final String STATE_IMAGE_URI_GALLERY = "image_picker_image_uri_gallery";
    private static final String STATE_CROPPED_IMAGE_URI_GALLERY = "image_picker_cropped_image_uri_gallery";

    /**
     * Starts the picker's activities for a result from an activity or a fragment, so the result
     * comes back to the screen that passes it on to the picker.
     */
    public interface Launcher {
        void startActivityForResult(Intent intent, int requestCode);
    }

    protected final FragmentActivity activity;
    protected final OnPickCroppedImageHandler handler;
    private final Launcher launcher;

    /**
     * The file the camera writes to; set while a camera request is pending.
     */
    private Uri imageUri;
    /**
     * Where the crop of a camera picture goes; set from the camera request until the crop ends.
     */
    private Uri profileImageUri;
    /**
     * The picture chosen in the gallery.
     */
    private Uri imageUriGallery;
    /**
     * Where the crop of a gallery picture goes; set from the gallery request until the crop ends.
     */
    private Uri croppedImageUriGallery;

    private AlertDialog chooserDialog;

    protected ImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, Launcher launcher) {
        this.activity = activity;
        this.handler = handler;
        this.launcher = launcher;
    }

    public static Launcher fromActivity(final Activity activity) {
        return new Launcher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }

    public static Launcher fromFragment(final Fragment fragment) {
        return new Launcher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * For fragments that may be nested: the request is started from the top-level fragment, whose
     * onActivityResult gets the result.
     */
    public static Launcher fromParentFragment(final Fragment fragment) {
        return new Launcher() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                AppUtils.startActivity(fragment, intent, requestCode);
            }
        };
    }

    public ImagePicker getImagePicker() {
        return this;
    }

    /**
     * Asks where the picture comes from (camera or gallery) and starts that.
     */
    public void pick() {
        final List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        addChoices(labels, actions);
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        }
        chooserDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.picker_title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        actions.get(which).run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        chooserDialog.show();
    }

    /**
     * The rows of the chooser and what each starts; subclasses add their own rows after these.
     */
    protected void addChoices(List<String> labels, List<Runnable> actions) {
        labels.add(activity.getString(R.string.picker_take_photo));
        actions.add(new Runnable() {
            @Override
            public void run() {
                pickFromCamera();
            }
        });
        labels.add(activity.getString(R.string.picker_choose_photo));
        actions.add(new Runnable() {
            @Override
            public void run() {
                pickFromGallery();
            }
        });
    }

    public void pickFromCamera() {
        resetUris();
        File capture = new File(directory(activity), "capture_" + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(capture);
        profileImageUri = Uri.fromFile(cropOutputFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(activity, capture));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA_IMAGE);
    }

    public void pickFromGallery() {
        resetUris();
        croppedImageUriGallery = Uri.fromFile(cropOutputFile());
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_GALLERY_IMAGE);
    }

    /**
     * Starts a request; when no app can serve it (or the camera permission is missing) the pending
     * URIs are dropped and the handler is told.
     */
    protected boolean start(Intent intent, int requestCode) {
        try {
            launcher.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            resetUris();
            onError(activity.getString(R.string.picker_error_no_app));
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA_IMAGE:
                if (imageUri == null) {
                    return;
                }
                if (resultCode != Activity.RESULT_OK) {
                    resetUris();
                    return;
                }
                File capture = new File(imageUri.getPath());
                if (!capture.isFile() || capture.length() == 0) {
                    resetUris();
                    onError(activity.getString(R.string.picker_error_no_image));
                    return;
                }
                onPicked(capture.getPath(), profileImageUri);
                break;
            case REQUEST_GALLERY_IMAGE:
                if (croppedImageUriGallery == null) {
                    return;
                }
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    resetUris();
                    return;
                }
                imageUriGallery = data.getData();
                String path = getRealPathFromURI(activity, imageUriGallery);
                if (StringUtils.isBlank(path)) {
                    resetUris();
                    onError(activity.getString(R.string.picker_error_no_image));
                    return;
                }
                onPicked(path, croppedImageUriGallery);
                break;
            case REQUEST_CROP_IMAGE:
            case REQUEST_OVERLAY_IMAGE:
                if (profileImageUri == null && croppedImageUriGallery == null) {
                    return;
                }
                resetUris();
                String[] typeUri = data == null ? null : data.getStringArrayExtra("typeUri");
                if (resultCode == Activity.RESULT_OK && typeUri != null && typeUri.length > 1
                        && !StringUtils.isBlank(typeUri[1])) {
                    if (handler != null) {
                        handler.onPickCroppedImageFile(typeUri[1]);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onPicked(String path, Uri cropOutput) {
        if (handler != null) {
            handler.onPickImageFile(path);
        }
        handOn(path, cropOutput);
    }

    /**
     * Sends the picked picture on to be cropped into {@code cropOutput}.
     */
    protected void handOn(String path, Uri cropOutput) {
        startCrop(path, cropOutput);
    }

    protected void startCrop(String path, Uri cropOutput) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("typeUri", new String[]{URI_TYPE_IMAGE, path, cropOutput.getPath()});
        // Called by the picker itself: backing out of the crop cancels the pick.
        intent.putExtra("isDirectCalled", true);
        putCropExtras(intent);
        start(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * The crop screen's shape and size extras (isProfileThumb, isProfileBackground,
     * result_crop_width / result_crop_height); none by default, which gives a free crop.
     */
    protected void putCropExtras(Intent intent) {
    }

    /**
     * A new file for the cropped picture; its name tells which kind of picture it is.
     */
    protected File cropOutputFile() {
        return new File(directory(activity), "cropped_" + System.currentTimeMillis() + ".jpg");
    }

    protected static File newFile(Context context, String prefix) {
        return new File(directory(context), prefix + System.currentTimeMillis() + ".jpg");
    }

    protected static File profileThumbFile(Context context) {
        return newFile(context, PROFILE_THUMB_PREFIX);
    }

    protected static File profileBackgroundFile(Context context) {
        return newFile(context, PROFILE_BACKGROUND_PREFIX);
    }

    protected void onError(String message) {
        if (handler != null) {
            handler.onPickError(message);
        }
    }

    private void resetUris() {
        imageUri = null;
        profileImageUri = null;
        imageUriGallery = null;
        croppedImageUriGallery = null;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setProfileImageUri(Uri profileImageUri) {
        this.profileImageUri = profileImageUri;
    }

    /**
     * Forgets the picture chosen in the gallery.
     */
    public void setImageUriGallery() {
        this.imageUriGallery = null;
    }

    public void setCroppedImageUriGallery(Uri croppedImageUriGallery) {
        this.croppedImageUriGallery = croppedImageUriGallery;
    }

    public void saveState(Bundle outState) {
        outState.putParcelable(STATE_IMAGE_URI, imageUri);
        outState.putParcelable(STATE_PROFILE_IMAGE_URI, profileImageUri);
        outState.putParcelable(STATE_IMAGE_URI_GALLERY, imageUriGallery);
        outState.putParcelable(STATE_CROPPED_IMAGE_URI_GALLERY, croppedImageUriGallery);
    }

    /**
     * Takes back a pending pick after the screen was recreated; a null bundle leaves nothing
     * pending.
     */
    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        imageUri = savedState.getParcelable(STATE_IMAGE_URI);
        profileImageUri = savedState.getParcelable(STATE_PROFILE_IMAGE_URI);
        imageUriGallery = savedState.getParcelable(STATE_IMAGE_URI_GALLERY);
        croppedImageUriGallery = savedState.getParcelable(STATE_CROPPED_IMAGE_URI_GALLERY);
    }

    /**
     * Closes the chooser and drops any pending pick; the screen calls it when it goes away.
     */
    public void clear() {
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        }
        chooserDialog = null;
        resetUris();
    }

    /**
     * The folder the pickers keep their files in (captures, crops, edited attachments), in the
     * app's own storage.
     */
    public static File directory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A new, not yet existing file in the picker folder for an edited picture.
     */
    public static File generateAttachmentFile(Context context) {
        return newFile(context, "attachment_");
    }

    /**
     * A content:// URI another app (the camera) may write to, for a file in the picker folder.
     */
    protected static Uri shareableUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    /**
     * The file behind a picked URI. file:// URIs give their path; content:// URIs the media
     * store's file when it can be read, else a copy in the picker folder. Null when nothing can
     * be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (uri.getScheme() == null) {
            return uri.toString();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToPickerFolder(context, uri);
    }

    private static String copyToPickerFolder(Context context, Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File copy = new File(directory(context), "picked_" + System.currentTimeMillis()
                + (extension == null ? "" : "." + extension));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            copy.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Whether a cropped file was made by the profile picture picker.
     */
    public static boolean isProfileThumb(String path) {
        return path != null && new File(path).getName().startsWith(PROFILE_THUMB_PREFIX);
    }

    /**
     * Whether a cropped file was made by the profile background picker.
     */
    public static boolean isProfileBackground(String path) {
        return path != null && new File(path).getName().startsWith(PROFILE_BACKGROUND_PREFIX);
    }
}
