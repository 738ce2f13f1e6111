package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SelfPublishData;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A post the user publishes in the feed: a photo (Type 2, File_path: the cropped picture), a
 * video (Type 3, File_path, RecordTime) or an audio file (Type 1, picked here), with who may open
 * it (AccessLevel, as SelfPublishDialogs gives it) and the feed topic picked before
 * (SelfPublishData); or one of the user's own posts to edit (news_feed_item: the card as JSON),
 * whose title and caption change. The user adds a title and caption and publishes; the file and
 * the post go to the server.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TYPE = "Type";
    public static final String EXTRA_FILE_PATH = "File_path";
    public static final String EXTRA_ACCESS_LEVEL = "AccessLevel";
    public static final String EXTRA_NEWS_FEED_ITEM = "news_feed_item";
    private static final int REQUEST_PICK_AUDIO = 1301;

    private int type;
    private String filePath;
    private ArrayList<String> accessLevels;
    private NewsFeedItem editedItem;

    private ImageView ivPreview;
    private TextView tvFileName;
    private EditText etTitle;
    private EditText etCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        type = getIntent().getIntExtra(EXTRA_TYPE, SelfPublishDialogs.TYPE_PHOTO);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        accessLevels = getIntent().getStringArrayListExtra(EXTRA_ACCESS_LEVEL);
        String itemJson = getIntent().getStringExtra(EXTRA_NEWS_FEED_ITEM);
        if (!StringUtils.isBlank(itemJson)) {
            editedItem = ConversionHelper.objectFromJson(itemJson, NewsFeedItem.class);
        }
        initViews();
    }

    private void initViews() {
        ivPreview = (ImageView) findViewById(R.id.publish_preview);
        tvFileName = (TextView) findViewById(R.id.publish_file_name);
        etTitle = (EditText) findViewById(R.id.publish_title);
        etCaption = (EditText) findViewById(R.id.publish_caption);
        Button btnPickFile = (Button) findViewById(R.id.publish_pick_file);
        Button btnPublish = (Button) findViewById(R.id.publish_submit);
        btnPublish.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        btnPublish.setOnClickListener(this);
        btnPickFile.setOnClickListener(this);

        if (editedItem != null && editedItem.getContent() != null) {
            ActionBarUtils.setTitle(this, getString(R.string.screensb_publish_edit_title));
            etTitle.setText(editedItem.getContent().getTitle());
            etCaption.setText(editedItem.getContent().getCaption());
            if (editedItem.getContent().getImages() != null && editedItem.getContent().getImages().getThumbnail() != null
                    && !StringUtils.isBlank(editedItem.getContent().getImages().getThumbnail().getOriginalUrl())) {
                ivPreview.setVisibility(View.VISIBLE);
                ImageHelper.displayDefaultImage(editedItem.getContent().getImages().getThumbnail().getOriginalUrl(), ivPreview);
            }
            return;
        }
        ActionBarUtils.setTitle(this, getString(R.string.screensb_publish_new_title));
        if (type == SelfPublishDialogs.TYPE_AUDIO) {
            btnPickFile.setVisibility(View.VISIBLE);
        }
        showFile();
    }

    /**
     * The chosen file: a photo is shown, a video by a frame of it; every file by its name.
     */
    private void showFile() {
        if (StringUtils.isBlank(filePath)) {
            return;
        }
        tvFileName.setText(new File(filePath).getName());
        tvFileName.setVisibility(View.VISIBLE);
        if (type == SelfPublishDialogs.TYPE_PHOTO) {
            ivPreview.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(Uri.fromFile(new File(filePath)).toString(), ivPreview);
        } else if (type == SelfPublishDialogs.TYPE_VIDEO) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null) {
                ivPreview.setImageBitmap(frame);
                ivPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish_pick_file) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("audio/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, getString(R.string.screensb_publish_pick_audio)), REQUEST_PICK_AUDIO);
        } else if (v.getId() == R.id.publish_submit) {
            if (editedItem != null) {
                update();
            } else {
                publish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String copied = copyToCache(data.getData());
            if (copied == null) {
                showWarning(R.string.screensb_publish_file_error);
            } else {
                filePath = copied;
                showFile();
            }
        }
    }

    /**
     * The picked file as a file of the app's cache, which the upload reads; null when it cannot
     * be read.
     */
    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "publish_audio_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    private void publish() {
        if (StringUtils.isBlank(filePath) || !new File(filePath).isFile()) {
            showWarningDialog(getString(R.string.screensb_publish_no_file));
            return;
        }
        String title = etTitle.getText().toString().trim();
        if (StringUtils.isBlank(title)) {
            etTitle.setError(getString(R.string.screensb_publish_title_required));
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.selfPublishPostAsync(type, filePath, title, etCaption.getText().toString().trim(),
                SelfPublishData.getInstance().getSelectedFeedCategoryId(), getAccess(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        onPublishResult(response, R.string.screensb_publish_done);
                    }
                });
    }

    private void update() {
        String title = etTitle.getText().toString().trim();
        if (StringUtils.isBlank(title)) {
            etTitle.setError(getString(R.string.screensb_publish_title_required));
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.updateSelfPublishedPostAsync(editedItem.getId(), title, etCaption.getText().toString().trim(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        onPublishResult(response, R.string.screensb_publish_updated);
                    }
                });
    }

    private void onPublishResult(Response response, int doneMessage) {
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();
        if (!response.isSuccess()) {
            showResponseError(response);
            return;
        }
        showWarning(doneMessage);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Who may open the post, from the AccessLevel list ("vip_access", ..., "coin_access:cost");
     * none given means everyone.
     */
    private MultipartModel getAccess() {
        boolean vip = false, platinum = false, gold = false, silver = false, bronze = false, coin = false;
        int coinCost = 0;
        if (accessLevels != null) {
            for (String level : accessLevels) {
                if (SelfPublishDialogs.ACCESS_VIP.equals(level)) {
                    vip = true;
                } else if (SelfPublishDialogs.ACCESS_PLATINUM.equals(level)) {
                    platinum = true;
                } else if (SelfPublishDialogs.ACCESS_GOLD.equals(level)) {
                    gold = true;
                } else if (SelfPublishDialogs.ACCESS_SILVER.equals(level)) {
                    silver = true;
                } else if (SelfPublishDialogs.ACCESS_BRONZE.equals(level)) {
                    bronze = true;
                } else if (level != null && level.startsWith(SelfPublishDialogs.ACCESS_COIN + ":")) {
                    coin = true;
                    try {
                        coinCost = Integer.parseInt(level.substring(SelfPublishDialogs.ACCESS_COIN.length() + 1));
                    } catch (NumberFormatException e) {
                        coinCost = 0;
                    }
                }
            }
        }
        return new MultipartModel(vip, platinum, gold, silver, bronze, coin, coinCost);
    }
}
