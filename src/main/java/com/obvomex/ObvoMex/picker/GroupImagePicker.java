package com.obvomex.ObvoMex.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.overlays.OverlayActivity;
import com.obvomex.ObvoMex.overlays.OverlayOrBgBean;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the picture or video of a forum post. A picture goes through the overlay editor when
 * overlays are on, else straight to a crop of the group picture's size. A recorded video is
 * checked by the screen, which reads it from {@link #getVideoUri()}; a video from the gallery is
 * checked by the screen and then handed to the video handler.
 */
public class GroupImagePicker extends ImagePicker {

    public static final int REQUEST_CAMERA_VIDEO = 3002;
    public static final int REQUEST_GALLERY_VIDEO = 500;

    private static final String STATE_VIDEO_URI = "group_image_picker_video_uri";

    private final OnPickTrimVideoHandler videoHandler;
    private final boolean withOverlay;
    /**
     * The file the camera records to; set while a video request is pending.
     */
    private Uri videoUri;

    public GroupImagePicker(FragmentActivity activity, OnPickCroppedImageHandler handler, OnPickTrimVideoHandler videoHandler,
                            Launcher launcher, boolean withOverlay) {
        super(activity, handler, launcher);
        this.videoHandler = videoHandler;
        this.withOverlay = withOverlay;
    }

    @Override
    protected void addChoices(List<String> labels, List<Runnable> actions) {
        super.addChoices(labels, actions);
        if (videoHandler == null) {
            return;
        }
        labels.add(activity.getString(R.string.create_video_txt));
        actions.add(new Runnable() {
            @Override
            public void run() {
                pickVideoFromCamera();
            }
        });
        labels.add(activity.getString(R.string.picker_choose_video));
        actions.add(new Runnable() {
            @Override
            public void run() {
                pickVideoFromGallery();
            }
        });
    }

    public void pickVideoFromCamera() {
        resetImagePath();
        File video = new File(directory(activity), "video_" + System.currentTimeMillis() + ".mp4");
        videoUri = Uri.fromFile(video);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(activity, video));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!start(intent, REQUEST_CAMERA_VIDEO)) {
            videoUri = null;
        }
    }

    public void pickVideoFromGallery() {
        resetImagePath();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        start(intent, REQUEST_GALLERY_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA_VIDEO:
                if (resultCode == Activity.RESULT_OK && videoUri != null && videoHandler != null) {
                    videoHandler.onPickTrimVideoFile(videoUri.getPath());
                } else if (resultCode != Activity.RESULT_OK) {
                    videoUri = null;
                }
                break;
            case REQUEST_GALLERY_VIDEO:
                if (resultCode != Activity.RESULT_OK || data == null || videoHandler == null) {
                    return;
                }
                String path = getRealPathFromURI(activity, data.getData());
                if (StringUtils.isBlank(path)) {
                    videoHandler.onPickError(activity.getString(R.string.no_video_file_selected));
                } else {
                    videoHandler.onPickTrimVideoFile(path);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void handOn(String path, Uri cropOutput) {
        if (withOverlay) {
            startOverlay(path);
        } else {
            startCrop(path, cropOutput);
        }
    }

    /**
     * The overlay editor, given the community's overlays and backgrounds (none when they cannot be
     * read), crops the result itself and returns it under REQUEST_OVERLAY_IMAGE.
     */
    private void startOverlay(final String path) {
        RestContext.getOverlaysAsync(new OnResultListener<Response>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Response result) {
                Intent intent = new Intent(activity, OverlayActivity.class);
                intent.putExtra("typeUri", new String[]{URI_TYPE_IMAGE, path});
                if (result.isSuccess()) {
                    intent.putExtra(OverlayActivity.KEY_OVERLAY_OR_BG_DATA, new ArrayList<>((ResponseList<OverlayOrBgBean>) result));
                }
                start(intent, REQUEST_OVERLAY_IMAGE);
            }
        });
    }

    @Override
    protected void putCropExtras(Intent intent) {
        intent.putExtra(ImageCropActivity.RESULT_CROP_WIDTH, (int) activity.getResources().getDimension(R.dimen.group_crop_width));
        intent.putExtra(ImageCropActivity.RESULT_CROP_HEIGHT, (int) activity.getResources().getDimension(R.dimen.group_crop_height));
    }

    @Override
    protected File cropOutputFile() {
        return newFile(activity, "group_");
    }

    /**
     * The path of the video the picker works with: the one just recorded, else the one the screen
     * holds.
     */
    public String getVideoUri() {
        if (videoUri != null) {
            return videoUri.getPath();
        }
        return videoHandler == null ? null : videoHandler.getVideoPath();
    }

    /**
     * Forgets the previous pick, picture or video, before a new one.
     */
    public void resetImagePath() {
        setImageUri(null);
        setProfileImageUri(null);
        setImageUriGallery();
        setCroppedImageUriGallery(null);
        videoUri = null;
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putParcelable(STATE_VIDEO_URI, videoUri);
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        if (savedState != null) {
            videoUri = savedState.getParcelable(STATE_VIDEO_URI);
        }
    }

    @Override
    public void clear() {
        super.clear();
        videoUri = null;
    }
}
