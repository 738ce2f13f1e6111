/*
 * Runs a camera overlay whose mode depends only on which views are visible: accessory selection
 * shows the accessories row, picture adjusting shows the silhouette MotionView, and photo preview
 * shows the preview image with its button row. The constructor binds every child view from the
 * overlay layout it is given. setTarget must run before switchToPictureAdjustingMode, the
 * silhouette loader and setupModelPhoto, because those read the stored target, while setupWwView
 * takes it as an argument. Images come from files the target supplies and are tinted in the theme
 * color or white. The host activity provides capture buttons, movie replay and back navigation.
 */
package com.privania.visualintuition.sdk.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.entity.ImageEntity;
import com.privania.visualintuition.sdk.entity.Layer;
import com.privania.visualintuition.sdk.listeners.OnWonderWomanItemClickListener;
import com.privania.visualintuition.sdk.views.MotionView;

import java.io.File;

public class WonderWomanView {

    private final VICameraActivity activity;
    /**
     * Resolved once from resources; used to tint icons and the buy-now label when the target's
     * feature flag is on.
     */
    private final int wonderColor;
    private final RelativeLayout uiLayoutRL;
    private ImageView shieldIv;
    private ImageView swordIv;
    private ImageView lassoIv;
    private LinearLayout accessoriesLl;
    private RelativeLayout movingRl;
    /**
     * Only stored and returned for the host activity through setAccessoriesFlag and
     * getAccessoriesFlag; no method here branches on it.
     */
    private boolean accessoriesFlag = false;
    private MotionView silhouetteIv;
    private ImageView accessoriesIv;
    private ImageView previewIv;
    private ImageView playIv;
    private ImageView backIv;
    private ImageView shareIv;
    private TextView buyNowTv;
    private LinearLayout buttonsLl;
    private LinearLayout mainLl;
    /**
     * Assigned through setTarget; methods that read this field instead of a parameter throw a
     * NullPointerException if it is still null.
     */
    private Target target;
    /**
     * Starts at 0, meaning no rotation, and is reapplied each time picture adjusting mode is
     * entered.
     */
    private int lastOrientation;
    private float currentRotation;

    /**
     * uiLayoutRL must be assigned before bindData, which looks up every child inside it.
     */
    WonderWomanView(final VICameraActivity activity, final RelativeLayout uiLayoutRL) {
        this.activity = activity;
        this.uiLayoutRL = uiLayoutRL;
        wonderColor = ContextCompat.getColor(activity, R.color.wonder_woman_color);
        bindData();
    }

    /**
     * Views are searched for inside uiLayoutRL, not the activity's content view, so that layout
     * must contain every id; a missing one leaves a null field that fails on first use.
     */
    private void bindData() {
        swordIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_sword_iv);
        shieldIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_shield_iv);
        lassoIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_lasso_iv);
        silhouetteIv = (MotionView) uiLayoutRL
                .findViewById(R.id.camera_overaly_silhouette_iv);
        accessoriesLl = (LinearLayout) uiLayoutRL.findViewById(R.id.camera_overlay_accessories_ll);
        movingRl = (RelativeLayout) uiLayoutRL.findViewById(R.id.camera_overlay_moving_rl);
        previewIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_ww_preview_iv);
        backIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_ww_back_iv);
        playIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_ww_play_iv);
        shareIv = (ImageView) uiLayoutRL.findViewById(R.id.camera_overlay_ww_share_iv);
        buyNowTv = (TextView) uiLayoutRL.findViewById(R.id.camera_overlay_ww_buy_tv);
        buttonsLl = (LinearLayout) uiLayoutRL.findViewById(R.id.camera_overlay_ww_buttons_ll);
        mainLl = (LinearLayout) uiLayoutRL.findViewById(R.id.camera_overlay_ww_ll);
        accessoriesIv = uiLayoutRL.findViewById(R.id.accessories_title_iv);
    }

    public void setTarget(final Target target) {
        this.target = target;
    }

    /**
     * Posted to the UI thread so a non-UI caller can use it; forces white tints and swaps back and
     * share to built-in drawables, replacing any images loaded from the target.
     */
    public void setupModelView(final Target target) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                backIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                shareIv.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                backIv.setImageResource(R.drawable.cta_ic_arrow_back_24dp);
                shareIv.setImageResource(R.drawable.ic_share_black_24px);
            }
        });
    }

    public void setupWwView(final Target target) {
        loadWwImages(target);
        setBuyNowAttributes(target);
        setFontType();
        // Mode switching is skipped while a photo is previewed or being adjusted; otherwise
        // accessories enabled opens the accessory row, and disabled goes straight to adjusting
        // mode.
        if (previewIv.getVisibility() == View.GONE && silhouetteIv.getVisibility() == View.GONE) {
            if (target.isWwAccesoriesEnabled()) {
                setupAccessories(target);
            } else {
                setupWonderWoman();
            }
        }
    }

    private void setupAccessories(final Target target) {
        loadImagesAccessories(target);
        setupListeners();
        showItems();
    }

    /**
     * bringToFront reorders children within their parent, lifting the camera button and accessory
     * row above the silhouette.
     */
    private void setupWonderWoman() {
        switchToPictureAdjustingMode();
        activity.getViCameraActivityView().getCameraIv().bringToFront();
        getAccessoriesLl().bringToFront();
    }

    /**
     * The click listener captures the URL now, so calling this again rebinds the label to the
     * current target's link.
     */
    private void setBuyNowAttributes(Target target) {
        buyNowTv.setText(target.getWwBuyNowText());
        buyNowTv.setTextColor(target.isWwEnabled() ? wonderColor : Color.WHITE);
        setOnBuyListener(buyNowTv, target.getWwBuyNowUrl());
    }

    private void setFontType() {
        // Loaded from assets on every call; createFromAsset throws if the font file is absent.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/futura_bold.ttf");
        buyNowTv.setTypeface(typeface);
    }

    private void setupListeners() {
        // The indices 0, 1 and 2 tell the listener which item was tapped: sword, shield or lasso.
        swordIv.setOnClickListener(new OnWonderWomanItemClickListener(activity, 0));
        shieldIv.setOnClickListener(new OnWonderWomanItemClickListener(activity, 1));
        lassoIv.setOnClickListener(new OnWonderWomanItemClickListener(activity, 2));
    }


    private void loadWwImages(Target target) {
        final boolean wwEnabled = target.isWwEnabled();
        loadTintedImage(playIv, target.getWwPlayFile(), wwEnabled);
        loadTintedImage(backIv, target.getWwBackFile(), wwEnabled);
        loadTintedImage(shareIv, target.getWwShareFile(), wwEnabled);
    }

    private void loadImagesAccessories(Target target) {
        loadImage(swordIv, target.getSwordFile());
        loadImage(shieldIv, target.getShieldFile());
        loadImage(lassoIv, target.getLassoFile());
        loadImage(accessoriesIv, target.getWwAccessoryFile());
    }


    /**
     * A null file keeps the view's current image; an unreadable file makes decodeFile return null,
     * which clears it.
     */
    private void loadImage(ImageView imageView, File file) {
        if (file == null) {
            return;
        }

        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    /**
     * The tint is applied before the null check, so a layout's default icon is still recolored
     * when the target has no file.
     */
    private void loadTintedImage(ImageView imageView, File file, boolean wwEnabled) {
        if (wwEnabled) {
            imageView.setColorFilter(wonderColor, PorterDuff.Mode.SRC_IN);
        } else {
            imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        if (file == null) {
            return;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    /**
     * With the feature on and accessories off, the silhouette is reset and reloaded; with
     * accessories on, only the row is hidden. Both show the capture button and silhouette. The
     * 3D-object case shows the model capture button instead. In every case the preview is hidden
     * and the stored orientation reapplied.
     */
    public void switchToPictureAdjustingMode() {
        if (target.isWwEnabled()) {
            if (!target.isWwAccesoriesEnabled()) {
                // Clearing first keeps one silhouette entity even after adjusting mode is entered
                // repeatedly.
                clearMovingImages();
                addWonderWomenMovingImage();
            } else {
                accessoriesLl.setVisibility(View.GONE);
            }
            activity.getViCameraActivityView().showCaptureButton();
            silhouetteIv.setVisibility(View.VISIBLE);
        } else if (target.isObject3DEnabled()) {
            activity.getViCameraActivityView().showModelCaptureButton();
        }
        hidePreview();
        handleOrientation(lastOrientation);
    }


    private void addWonderWomenMovingImage() {
        // post defers the work until the view has a layout pass, so getWidth and getHeight are not
        // zero when the entity is sized to fill the view.
        silhouetteIv.post(new Runnable() {
            @Override
            public void run() {
                Layer layer = new Layer();
                Bitmap bitmap = BitmapFactory.decodeFile(target.getSilhouetteFile().getPath());
                ImageEntity entity = new ImageEntity(layer, bitmap,
                        silhouetteIv.getWidth(), silhouetteIv.getHeight());
                silhouetteIv.addEntity(entity);

            }
        });
    }

    private void clearMovingImages() {
        // Empties MotionView's entity list in place; no redraw is requested here.
        silhouetteIv.getEntities().clear();
    }

    private void hidePreview() {
        previewIv.setVisibility(View.GONE);
        buttonsLl.setVisibility(View.GONE);
    }

    public Target getTarget() {
        return target;
    }

    private void showItems() {
        // The full-screen button is hidden while accessories are chosen.
        activity.getViCameraActivityView().getOpenFullScreenIV().setVisibility(View.GONE);
        accessoriesLl.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the accessory row, silhouette and camera button together.
     */
    void hideAllItems() {
        accessoriesLl.setVisibility(View.GONE);
        silhouetteIv.setVisibility(View.GONE);
        activity.getViCameraActivityView().getCameraIv().setVisibility(View.GONE);
    }


    public RelativeLayout getMovingRl() {
        return movingRl;
    }

    /**
     * The 3D-model counterpart of setupPhoto: no play listener is bound, the silhouette is left
     * alone, and the buy-now label is refreshed from the stored target.
     */
    public void setupModelPhoto(final Bitmap bitmap, final String uri) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewIv.setImageBitmap(bitmap);
                previewIv.setVisibility(View.VISIBLE);
                buttonsLl.setVisibility(View.VISIBLE);
                activity.getViCameraActivityView().getCameraIv().setVisibility(View.GONE);
                setOnBackListener(backIv);
                setOnShareListener(shareIv, uri);
                setBuyNowAttributes(target);
                setFontType();
            }
        });
    }

    /**
     * Runs on the UI thread and enters preview mode; listeners are rebound on each capture so
     * share sends the newest image uri.
     */
    public void setupPhoto(final Bitmap bitmap, final String uri) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (silhouetteIv.getVisibility() == View.VISIBLE) {
                    silhouetteIv.setVisibility(View.GONE);
                }
                previewIv.setImageBitmap(bitmap);
                previewIv.setVisibility(View.VISIBLE);
                buttonsLl.setVisibility(View.VISIBLE);
                activity.getViCameraActivityView().getCameraIv().setVisibility(View.GONE);
                setOnBackListener(backIv);
                setOnPlayListener(playIv);
                setOnShareListener(shareIv, uri);
            }
        });
    }

    private void setOnBuyListener(final TextView tv, final String url) {
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // An empty URL makes the tap do nothing.
                if (url.isEmpty()) {
                    return;
                }
                // startActivity throws when no app can open the URL; the error is logged and the
                // tap ignored.
                try {
                    i.setData(Uri.parse(url));

                    activity.startActivity(i);
                } catch (Exception e) {

                    android.util.Log.e(WonderWomanView.class.getName(), e.toString());
                }
            }

        });
    }

    private void setOnShareListener(ImageView imageView, final String uri) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The uri string is sent as a JPEG stream through a system chooser titled with the
                // send_to text.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                intent.setType("image/jpeg");
                activity.startActivity(Intent.createChooser(intent,
                        activity.getResources().getText(R.string.send_to)));
            }

        });
    }

    private void setOnPlayListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preview is hidden before the replay starts, so the movie is not covered.
                previewIv.setVisibility(View.GONE);
                buttonsLl.setVisibility(View.GONE);
                activity.getMoviesHandler().replayMovie();
            }

        });
    }

    private void setOnBackListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back is delegated to the activity, which decides where to return.
                activity.onBackPressed();
            }

        });
    }

    public LinearLayout getAccessoriesLl() {
        return accessoriesLl;
    }

    public void setAccessoriesFlag(boolean accessoriesFlag) {
        this.accessoriesFlag = accessoriesFlag;
    }

    public ImageView getPreviewIv() {
        return previewIv;
    }

    boolean getAccessoriesFlag() {
        return accessoriesFlag;
    }

    /**
     * Example: -1 gives setRotation(90), 1 gives -90 and 0 gives 0; any other value is stored but
     * leaves the rotation unchanged.
     */
    public void handleOrientation(final int lastOrientation) {
        this.lastOrientation = lastOrientation;
        if (lastOrientation == 0) {
            setRotation(0);
        } else if (lastOrientation == -1) {
            setRotation(90);
        } else if (lastOrientation == 1) {
            setRotation(-90);
        }
    }

    /**
     * Only the accessory row and preview image rotate; mainLl is read just for the log line.
     */
    public void setRotation(float rotation) {
        currentRotation = rotation;
        android.util.Log.e("MAIN ROTATION", "" + mainLl.getRotation());
        accessoriesLl.setRotation(rotation);
        previewIv.setRotation(rotation);
    }

    public float getCurrentRotation() {
        return currentRotation;
    }

    /**
     * Preview mode is defined solely by the preview image being visible.
     */
    public boolean isPicturePreviewMode() {
        return previewIv.getVisibility() == View.VISIBLE;
    }

    /**
     * Adjusting mode is defined solely by the silhouette being visible.
     */
    public boolean isPictureAdjustingMode() {
        return silhouetteIv.getVisibility() == View.VISIBLE;
    }

    /**
     * Hiding the silhouette, camera button, preview and buttons first leaves
     * isSelectAccesoriesMode as the only mode check that returns true.
     */
    public void switchToSelectAccesoriesMode() {
        silhouetteIv.setVisibility(View.GONE);
        activity.getViCameraActivityView().getCameraIv().setVisibility(View.GONE);

        previewIv.setVisibility(View.GONE);
        buttonsLl.setVisibility(View.GONE);
        accessoriesLl.setVisibility(View.VISIBLE);
    }

    public boolean isSelectAccesoriesMode() {
        return accessoriesLl.getVisibility() == View.VISIBLE;
    }

    public MotionView getSilhouetteIv() {
        return silhouetteIv;
    }
}
