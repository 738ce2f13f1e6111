/*
 * Lets the user crop one image and hands the saved file back to the caller. onCreate reads the
 * "typeUri" array, sets the crop shape and minimum size from the profile flags or the requested
 * width, and loads the image; a missing or blank source finishes at once. The crop button starts
 * CropImageTask. It takes the cropped bitmap on the main thread, writes it to a file in the
 * background, and then returns that path in a new "typeUri" array with the hashtag and overlay id
 * it received. Back and the back image both finish with a result; the image returns
 * RESULT_CANCELED only when launched with "isDirectCalled".
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;

public class ImageCropActivity extends FragmentActivity {

    public static final String RESULT_CROP_HEIGHT = "result_crop_height";
    public static final String RESULT_CROP_WIDTH = "result_crop_width";
    /**
     * Path array from the intent: element 1 is the image to crop, and an optional element 2 is the
     * file to save to.
     */
    String[] typeUriArgs;
    private CropImageView mCropView;
    /**
     * Set in onPreExecute on the UI thread and read in doInBackground, so the crop is taken before
     * work leaves the main thread.
     */
    private Bitmap croppedImage;
    View loaderView;
    private ProgressDialogFragment mProgressDialogFragment;
    boolean isDirectlyCalled = false;
    /**
     * This and selectedItemId are copied from the intent into the successful result unchanged.
     */
    private String selectedHashTag;
    private int selectedItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        loaderView = (View) findViewById(R.id.loaderView);


        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.top_bar));

        AppUtils.changeHeaderImageViewTintColor(this, (ImageView) findViewById(R.id.imgBack));

        AppUtils.setTextColorOnToggle(this, findViewById(R.id.btnCrop));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.tvTitle));

        AppUtils.setProgressColor(this, this, R.id.progressbar);

        typeUriArgs = getIntent().getStringArrayExtra("typeUri");

        isDirectlyCalled = getIntent().getBooleanExtra("isDirectCalled", false);

        boolean isProfileThumbNail = getIntent().getBooleanExtra("isProfileThumb", false);
        boolean isProfileBackground = getIntent().getBooleanExtra("isProfileBackground", false);

        // Both default to -1 when absent. crop_height is only checked for presence; the minimum
        // height stays 100.
        int crop_width = getIntent().getIntExtra(RESULT_CROP_WIDTH, -1);
        int crop_height = getIntent().getIntExtra(RESULT_CROP_HEIGHT, -1);

        mCropView = findViewById(R.id.cropImageView);

        // Profile thumbnail: square, at least 350x350. Profile background: locked to a 480:184
        // ratio, at least 480x184. Otherwise the ratio is free, with a minimum width of crop_width
        // when both sizes are given (else 480) and a minimum height of 100.
        if (isProfileThumbNail) {

            mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
            mCropView.setMinCropResultSize(350, 350);
            mCropView.setAspectRatio(1, 1);

        } else if (isProfileBackground) {

            mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
            mCropView.setMinCropResultSize(480, 184);
            mCropView.setAspectRatio(480, 184);
        } else {

            if (crop_height != -1 && crop_width != -1) {

                mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                mCropView.setMinCropResultSize(crop_width, 100);

            } else {

                mCropView.setCropShape(CropImageView.CropShape.RECTANGLE);
                mCropView.setMinCropResultSize(480, 100);
            }

        }

        mCropView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        mCropView.setAutoZoomEnabled(true);
        mCropView.setShowProgressBar(true);

        // Needs at least two entries with a non-blank path at index 1; otherwise the activity
        // finishes without setting a result.
        if (typeUriArgs == null || typeUriArgs.length < 2 || StringUtils.isBlank(typeUriArgs[1])) {
            finish();
        } else {

            String imageOriginalPath = typeUriArgs[1];
            String imagePath = imageOriginalPath;
            // For example, "/name/DCIM/a.jpg" becomes the external storage path plus
            // "/DCIM/a.jpg", because the substring keeps the slash after "/name".
            if (imageOriginalPath.startsWith("/name/")) {
                // Map the "/name" prefix to the external storage directory
                imagePath = Environment.getExternalStorageDirectory().getPath() + imageOriginalPath.substring("/name".length());
            }
            mCropView.setImageUriAsync(Uri.fromFile(new File(imagePath)));

            final TextView tv = (TextView) findViewById(R.id.btnCrop);

            final ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

            selectedHashTag = getIntent().getStringExtra("intent_key_hashtag");
            selectedItemId = getIntent().getIntExtra("intent_key_overlay_id", -1);


            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // When launched directly, the result is RESULT_CANCELED with an empty intent.
                    // Otherwise the result is RESULT_OK with the launching intent echoed back, so
                    // the caller gets its own extras rather than a crop.
                    if (isDirectlyCalled) {
                        setResult(RESULT_CANCELED, new Intent());
                    } else {

                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            });

            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new CropImageTask().execute();
                }
            });

        }

    }

    /**
     * The back key returns RESULT_OK with the launching intent whatever isDirectlyCalled holds.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    /**
     * Dismiss the progress dialog if it's shown.
     */
    public final synchronized void dismissProgressDialog() {
        // The field is cleared only when attemptDismiss reports success; otherwise the reference
        // is kept.
        if (mProgressDialogFragment != null && mProgressDialogFragment.attemptDismiss()) {
            mProgressDialogFragment = null;
        }
    }

    /**
     * Creates the dialog on the first call; later calls update the existing dialog's text.
     * Synchronized on the activity, like dismissProgressDialog.
     */
    public final synchronized void showProgressDialog(@StringRes int title) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, title);
        } else {
            mProgressDialogFragment.showUpdate(title);
        }
    }

    private class CropImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The default output is croppedImage.png at the root of external storage. It is
            // replaced by element 2 when the array has exactly three entries and that entry is
            // non-blank, with the same "/name/" mapping applied.
            File downloadFileDirectory = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File downloadFile = new File(downloadFileDirectory, "croppedImage.png");
            if (typeUriArgs.length == 3 && !StringUtils.isBlank(typeUriArgs[2])) {
                String imageOriginalPath = typeUriArgs[2];
                String imagePath = imageOriginalPath;
                if (imageOriginalPath.startsWith("/name/")) {
                    // Map the "/name" prefix to the external storage directory
                    imagePath = Environment.getExternalStorageDirectory().getPath() + imageOriginalPath.substring("/name".length());
                }
                downloadFile = new File(imagePath);
            }
            // With no cropped bitmap nothing is written, and the null path makes onPostExecute
            // return RESULT_CANCELED.
            if (croppedImage != null) {
                AppUtils.saveBitmapToDevice(croppedImage, downloadFile);
                return downloadFile.getAbsolutePath();
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown and brought to the front to cover the crop view while the file
            // is saved.
            loaderView.setVisibility(View.VISIBLE);
            loaderView.bringToFront();
            croppedImage = mCropView.getCroppedImage();
        }

        @Override
        protected void onPostExecute(String downloadImage) {
            // A non-blank path returns RESULT_OK with a "typeUri" array of "Image" and the saved
            // path.
            if (!StringUtils.isBlank(downloadImage)) {
                Intent intent = new Intent();
                intent.putExtra("typeUri", new String[]{"Image", downloadImage});
                intent.putExtra("intent_key_hashtag", selectedHashTag);
                intent.putExtra("intent_key_overlay_id", selectedItemId);
                setResult(RESULT_OK, intent);
                dismissProgressDialog();
                finish();
            } else {
                setResult(RESULT_CANCELED, new Intent());
                dismissProgressDialog();
                finish();
            }
        }
    }
}
