package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Shows the picture whose address is the intent's data, full screen. Opened on a gallery photo
 * (ACTION_PHOTO_GALLERY), the photo (a CoverPhotoBean bundle under "Bundle") gives the caption.
 */
public class ImageViewActivity extends BaseActivity {

    public static final String ACTION_PHOTO_GALLERY = "action_photo_gallery";
    public static final String EXTRA_PHOTO = "Bundle";

    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_activity_image_view);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.setTitle(this, "");

        ImageView imageView = (ImageView) findViewById(R.id.screensa_image_view);
        progress = findViewById(R.id.screensa_image_progress);
        showImage(getIntent().getData(), imageView);

        if (isAction(ACTION_PHOTO_GALLERY)) {
            CoverPhotoBean photo = ConversionHelper.objectFromBundle(getIntent().getBundleExtra(EXTRA_PHOTO));
            if (photo != null && !StringUtils.isBlank(photo.getImage_caption())) {
                TextView caption = (TextView) findViewById(R.id.screensa_image_caption);
                caption.setText(photo.getImage_caption());
                caption.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showImage(Uri uri, ImageView imageView) {
        if (uri == null) {
            progress.setVisibility(View.GONE);
            return;
        }
        if ("android.resource".equals(uri.getScheme())) {
            // the image loader does not read app resources by address
            imageView.setImageURI(uri);
            progress.setVisibility(View.GONE);
            return;
        }
        ImageHelper.displayDefaultImage(uri.toString(), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
