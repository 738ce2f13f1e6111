/*
 * Lets the user combine a photo, or a video's thumbnail, with an overlay or background picked from
 * a horizontal list, then pass the result on. Views are stacked in one frame, bottom to top: the
 * user layer, a play icon for videos, a wrapped top layer, and a transparent frame that forwards
 * touches to whichever layer is selected. Items may be locked, in which case a VIP prompt or a
 * coin unlock runs, and the choice is retried after the user returns. The action button either
 * hands back the untouched video, renders the top layer as an image for videos, or snapshots the
 * whole stack and sends it to a crop screen whose result is relayed. The flags isNoneSelected,
 * isUpperImgSelected and isFrontImageOverlay are shared by selection, the switch buttons and touch
 * routing.
 */
package com.obvomex.ObvoMex.overlays;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageCropActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as click listener for its own views, as item listener for the adapter, and as the size
 * listener passed to every StickerImageView it creates.
 */
public class OverlayActivity extends BaseActivity implements View.OnClickListener, ContainerWidthHeightListener, OverLayAdapter.OnItemClickListener {


    /**
     * Suffix added to every timestamped snapshot written to the images folder.
     */
    private static final String IMAGE_FILE_EXT = ".jpg";
    /**
     * The selected item's hashtag is sent under this key, both in the result and to the crop
     * screen; it is null while "None" is selected.
     */
    public static final String INTENT_KEY_HASHTAG = "intent_key_hashtag";
    /**
     * The selected item's id is sent under this key; it is -1 while "None" is selected.
     */
    public static final String INTENT_KEY_OVERLAY_ID = "intent_key_overlay_id";
    /**
     * Intent extra holding the list of OverlayOrBgBean items shown in the picker.
     */
    public static final String KEY_OVERLAY_OR_BG_DATA = "overlay_or_bg_data";
    /**
     * Folder created directly under the external storage root; the two names below are its
     * subfolders.
     */
    private static final String MAIN_FOLDER_NAME = "Overlay";
    private static final String OVERLAY_IMAGES_FOLDER_NAME = "Images";
    private static final String OVERLAY_VIDEOS_FOLDER_NAME = "Videos";
    /**
     * Expected as element 0 of the "typeUri" string array, with the file path in element 1.
     */
    public static final String URI_TYPE_IMAGE = "Image";
    public static final String URI_TYPE_VIDEO = "Video";
    private static final String VIDEO_FILE_EXT = ".mp4";

    private TextView txtSkip;
    private int EDITED_VIDEO = 2004;
    private LinearLayout linearSwitchUserImageSelectionContainer,
            linearSwitchOverlayOrBgSelectionContainer,
            containerUserImgOrOverlayBg, linearContainerForFrame;
    private RelativeLayout relativeSwitchOverlayOrUserImg;
    private FrameLayout frameImagesContainer;
    private ImageView imgSwitchOverlayOrBgSelection, imgSwitchUserImageSelection;
    /**
     * Bottom layer: it shows the user's picture, or the background image when a background item is
     * chosen.
     */
    private StickerImageView imgUser;
    /**
     * Wrapper around the top layer with its drawing cache enabled; getCombinedBitmap reads that
     * cache to render the overlay for videos.
     */
    private FrameLayout imgOverlayParent;
    /**
     * Top layer: it shows the overlay image, or the small user bitmap when a background item is
     * chosen.
     */
    private StickerImageView imgOverlayOrBg;
    /**
     * isFrontImageOverlay means the top layer holds an overlay item, isUpperImgSelected routes
     * touches to the top layer, isNoneSelected marks the "None" state,
     * isPreviousSelectionBackgroundImage forces a stack rebuild when moving from background to
     * overlay, and hasAskedForUserAccess marks a shown VIP prompt for onResume.
     */
    private boolean isFrontImageOverlay,
            isUpperImgSelected, isNoneSelected, isPreviousSelectionBackgroundImage,
            hasAskedForUserAccess;
    /**
     * Upper bounds for the image area, set by calculateMainImageContainerWidthHeight and passed to
     * every StickerImageView.
     */
    private int mainImageContainerMaxHeight, mainImageContainerMaxWidth;
    private String selectedHashTag;
    /**
     * Adapter position (the "None" entry is at 0) to select again once the user returns from an
     * access prompt; -1 means there is nothing to retry.
     */
    private int previousPosition = -1;
    private int selectedOverlayId = -1;
    private String[] typeUri;
    private boolean isVideo;
    int screenHeight, screenWidth;
    /**
     * The large bitmap fills the bottom layer; the small one, decoded at about 250x250, is the
     * selector thumbnail and the top-layer image in background mode. The small one is only decoded
     * for images.
     */
    private Bitmap bmpUserLarge, bmpUserSmall;
    private RecyclerView rvOverlayOrBgList;
    private ArrayList<OverlayOrBgBean> overlayOrBgBeanArrayList;
    private OverLayAdapter gridLayoutAdapter;
    private ProgressDialog pDialog;
    /**
     * Where the rendered overlay PNG is written in video mode.
     */
    private String strPathOverlayImg;
    private ImageView imgPlayIcon;
    private Intent cropIntent;
    /**
     * Filesystem path of the user's image or video, after the "/name/" prefix is rewritten.
     */
    private String userImgUri;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);
        ActionBarUtils.hide(this);
        // The folders are created first so that later snapshot writes into the images folder have
        // a place to go.
        makeFolders();
        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.actionBarLayout));
        AppUtils.changeHeaderImageViewTintColor(this, (ImageView) findViewById(R.id.imgBack));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.overlay_skip));
        AppUtils.setTextColorOnToggle(this, findViewById(R.id.tvTitle));

        typeUri = getIntent().getStringArrayExtra("typeUri");

        // Only a non-null array whose first element equals "Video", ignoring case, turns on video
        // mode; anything else is treated as an image.
        if (typeUri != null && typeUri[0].equalsIgnoreCase(URI_TYPE_VIDEO)) {
            isVideo = true;
        }

        // Must run after isVideo is known, because the height ratio depends on it, and before
        // initLayout, because addBackground sizes its StickerImageViews with the computed
        // maximums.
        calculateMainImageContainerWidthHeight();

        // ImageLoader is a singleton; it has to be initialised before selectOverlay and
        // displayImage call into it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // The list may be null; the adapter receives it as it is, and userHasAccess denies every
        // locked check on a null or empty list.
        overlayOrBgBeanArrayList = (ArrayList<OverlayOrBgBean>) getIntent().getSerializableExtra(KEY_OVERLAY_OR_BG_DATA);

        // Builds the view stack, so imgUser and imgOverlayOrBg exist before the bitmap and
        // displayNoneSelected calls below.
        initLayout();

        cropIntent = getIntent().getSelector();
        if (isVideo) {
            // A missing path ends the screen at once without calling setResult, so the caller gets
            // RESULT_CANCELED.
            if (StringUtils.isBlank(typeUri[1])) {
                finish();
                return;
            }
            // The frame container takes 80% of the available height for videos
            linearContainerForFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
            relativeSwitchOverlayOrUserImg.setVisibility(View.GONE);
            userImgUri = typeUri[1];
            // Paths that start with "/name/" are moved to the external storage root:
            // "/name/DCIM/a.mp4" keeps everything from index 5, so it becomes "<external
            // root>/DCIM/a.mp4".
            if (userImgUri.startsWith("/name/")) {
                userImgUri = Environment.getExternalStorageDirectory().getPath() + userImgUri.substring("/name".length());
            }
            // The thumbnail can be null if the file can't be read; createScaledBitmap then returns
            // null as well.
            bmpUserLarge = ThumbnailUtils.createVideoThumbnail(userImgUri, 2);
            // Small thumbnails are enlarged to the container size, and larger ones are kept as
            // they are.
            bmpUserLarge = createScaledBitmap(bmpUserLarge, mainImageContainerMaxWidth, mainImageContainerMaxHeight);
            imgUser.setImageBitmap(bmpUserLarge, true);
        } else if (typeUri != null) {// Initialize if user is using this module for any IMG lab type
            if (StringUtils.isBlank(typeUri[1])) {
                finish();
                return;
            }
            userImgUri = typeUri[1];
            if (userImgUri.startsWith("/name/")) {
                userImgUri = Environment.getExternalStorageDirectory().getPath() + userImgUri.substring("/name".length());
            }
            // Decode down-sampled versions of the user image for the canvas and the selector
            bmpUserLarge = decodeSampledBitmapFromResource(userImgUri, screenWidth, (int) (screenHeight * .4));
            bmpUserSmall = decodeSampledBitmapFromResource(userImgUri, 250, 250);
            imgSwitchUserImageSelection.setImageBitmap(bmpUserSmall);
        }

        // Horizontal list; the adapter puts "None" at position 0, so bean index = position - 1 in
        // selectOverlay.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvOverlayOrBgList.setLayoutManager(layoutManager);
        gridLayoutAdapter = new OverLayAdapter(this, overlayOrBgBeanArrayList, this);
        rvOverlayOrBgList.setAdapter(gridLayoutAdapter);

        // The first state shows only the user's picture, with the button reading "Skip".
        displayNoneSelected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after a VIP prompt. The saved position is selected again without a prompt, so
        // it shows only if access is now granted. The position is cleared in either case.
        if (hasAskedForUserAccess) {
            hasAskedForUserAccess = false;
            if (previousPosition != -1) {
                selectOverlay(previousPosition, false);
            }
            previousPosition = -1;
        }
    }


    /**
     * Returns null for a null input. A bitmap larger than the container in either dimension comes
     * back unchanged.
     */
    private Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null)
            return null;

        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();

        // Scale only if the original image is smaller than the container in both dimensions
        if (originalWidth < maxWidth && originalHeight < maxHeight) {
            if (originalWidth > originalHeight) {
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        maxWidth,
                        Math.round(originalHeight / originalWidth * maxWidth),
                        false
                );
            } else {
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(originalWidth / originalHeight * maxHeight),
                        maxHeight,
                        false
                );
            }
        }
        return bitmap;
    }

    private void initLayout() {
        txtSkip = (TextView) findViewById(R.id.overlay_skip);
        imgSwitchOverlayOrBgSelection = (ImageView) findViewById(R.id.imgSwitchOverlayOrBgSelection);
        imgSwitchUserImageSelection = (ImageView) findViewById(R.id.imgSwitchUserImageSelection);
        imgBack = (ImageView) findViewById(R.id.imgBack);


        rvOverlayOrBgList = (RecyclerView) findViewById(R.id.rvIconTemplateList);
        containerUserImgOrOverlayBg = (LinearLayout) findViewById(R.id.linearContainerUserImgOrOverlayBg);
        linearContainerForFrame = (LinearLayout) findViewById(R.id.linearContainerForFrame);
        relativeSwitchOverlayOrUserImg = (RelativeLayout) findViewById(R.id.relativeSwitchOverlayOrUserImg);
        linearSwitchOverlayOrBgSelectionContainer = (LinearLayout) findViewById(R.id.linearSwitchOverlayOrBgSelectionContainer);

        linearSwitchUserImageSelectionContainer = (LinearLayout) findViewById(R.id.linearSwitchUserImageSelectionContainer);
        frameImagesContainer = (FrameLayout) findViewById(R.id.relativeFinalImage);
        txtSkip.setOnClickListener(this);
        imgSwitchOverlayOrBgSelection.setOnClickListener(this);
        imgSwitchUserImageSelection.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        // addBackground fills frameImagesContainer, so the container lookup above must come first.
        addBackground();
    }

    @Override
    public void onClick(View view) {
        if (view == txtSkip) {
            // Blocks a second submission; onActivityResult makes it clickable again only when the
            // crop screen returns without RESULT_OK.
            txtSkip.setClickable(false);
            // hide borders for capturing the image, also maybe user left the borders active
            imgUser.hideBorder();
            imgOverlayOrBg.hideBorder();
            Intent intent = new Intent();

            if (isVideo) {// Apply the overlay for video

                if (isNoneSelected) {
                    // Nothing was selected from the overlays, so pass the original video back.
                    Intent respondIntent = new Intent();
                    // Returns the already-resolved path, so the caller never sees the "/name/"
                    // form.
                    respondIntent.putExtra("typeUri", new String[]{URI_TYPE_VIDEO, userImgUri});
                    respondIntent.putExtra(INTENT_KEY_HASHTAG, selectedHashTag);
                    respondIntent.putExtra(INTENT_KEY_OVERLAY_ID, selectedOverlayId);
                    setResult(RESULT_OK, respondIntent);
                    finish();
                    return;
                }
                // This dialog is stored in pDialog.
                pDialog = ProgressDialog.show(this, "", getString(R.string.applying_overlay));

                // If no video frame can be read this is null; compress then throws inside
                // saveBitmapOnFile's try, where the exception is printed and swallowed.
                Bitmap bitmap = getCombinedBitmap();
                // A timestamp in milliseconds keeps file names unique between taps.
                strPathOverlayImg = getImagesFolderPath() + System.currentTimeMillis() + IMAGE_FILE_EXT;
                saveBitmapOnFile(strPathOverlayImg, bitmap);
                loadFFMPEGBinary();

            } else {// Crop the image if its an image editor

                // A transparent background leaves the areas outside the images empty in the
                // snapshot, instead of painting the container color.
                frameImagesContainer.setBackgroundResource(R.color.transparent);
                // Captures the whole stack, including the transparent touch frame, exactly as it
                // is laid out on screen.
                Bitmap bitmap = getBitmapFromView(frameImagesContainer);
                String imagePath = getImagesFolderPath() + System.currentTimeMillis() + IMAGE_FILE_EXT;
                saveBitmapOnFile(imagePath, bitmap);
                intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("typeUri", new String[]{URI_TYPE_IMAGE, imagePath});
                intent.putExtra(INTENT_KEY_HASHTAG, selectedHashTag);
                intent.putExtra(INTENT_KEY_OVERLAY_ID, selectedOverlayId);

                // Request code 3006 is the one onActivityResult relays or uses to re-enable the
                // button.
                startActivityForResult(intent, 3006);
            }
        } else if (view == imgSwitchOverlayOrBgSelection) {
            onOverlayOrBgSelected();
        } else if (view == imgSwitchUserImageSelection) {
            onUserImageSelected();
        } else if (view == imgBack) {
            finish();
        }
    }

    @Override
    public void onRecyclerViewItemClick(View view, int position) {
        selectOverlay(position, true);
    }

    /**
     * Select an overlay.
     *
     * @param position           the overlay position.
     * @param requestAccessCheck true to request a user access check, otherwise false.
     */
    private void selectOverlay(int position, boolean requestAccessCheck) {
        // Position 0 is the "None" entry: the stack is rebuilt, showing only the user image, and
        // both the hashtag and the id are cleared.
        if (position == 0) {
            displayNoneSelected();
            selectedHashTag = null;
            gridLayoutAdapter.setSelectedItem(position);
            selectedOverlayId = -1;
        } else {
            // On denial the method returns early, so the earlier selection, labels and adapter
            // highlight stay as they were.
            if (!userHasAccess(position - 1, requestAccessCheck)) {
                return;
            } else {
                isNoneSelected = false;
            }
            selectedHashTag = overlayOrBgBeanArrayList.get(position - 1).getHashTag();
            selectedOverlayId = overlayOrBgBeanArrayList.get(position - 1).getId();
            // The button reads "Next" for videos and "Apply" for images once a real item is
            // chosen.
            txtSkip.setText(getString(isVideo ? R.string.next : R.string.apply));
            containerUserImgOrOverlayBg.setVisibility(View.VISIBLE);

            // Cancels loads still pending on both layers, so a slow earlier request can't
            // overwrite the new choice; this has to happen before addOverlay or addBackground
            // replaces those views.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) imgUser.getMainView());
            ImageLoader.getInstance().cancelDisplayTask((ImageView) imgOverlayOrBg.getMainView());

            // Set thumb URL on the Overlay or Bg selector image view
            ImageLoader.getInstance().displayImage(
                    overlayOrBgBeanArrayList.get(position - 1).getThumbUrl(),
                    imgSwitchOverlayOrBgSelection,
                    DisplayOptions.getInstance().getThumbDisplayOptions()
            );


            // Overlay items sit on top of the user image; any other item becomes the background
            // beneath the user's small image.
            if (overlayOrBgBeanArrayList.get(position - 1).isOverlay()) {

                isUpperImgSelected = true;

                // if user comes from a background image, we need to swap the images
                if (isPreviousSelectionBackgroundImage) {

                    // To fix the image resetting issue on the image view we need to add background again
                    // if the user comes from background
                    addBackground();

                    // addBackground created a fresh, empty imgUser, so the user bitmap has to be
                    // set again.
                    imgUser.setImageBitmap(bmpUserLarge, true);

                    isPreviousSelectionBackgroundImage = false;
                }

                // hide the border from the user image
                imgUser.hideBorder();

                // Add the overlay on top of the user image
                addOverlay();

                // hide the borders
                imgOverlayOrBg.hideBorder();

                // Set the thumb image on the overlay image view
                displayImage(imgOverlayOrBg, overlayOrBgBeanArrayList.get(position - 1).getThumbUrl());

                // TODO: what if users selects a overlay first and than uses a background and goes back to overlay?
                // overlay will be displayed as background again and transparent now, although we use setImageBitmap(image, true) once
                // for editing the overlay
                isFrontImageOverlay = true;

            } else {

                // it seems this overlay is our new background image
                // needed to know whats on upper image if user moves the borders and swap the images
                isUpperImgSelected = false;
                // Recorded so that the next overlay choice rebuilds the stack and puts the user
                // image back at the bottom.
                isPreviousSelectionBackgroundImage = true;

                // Set not front image overlay
                isFrontImageOverlay = false;

                // Clear the user image view
                imgUser.setImageBitmap(null, true);

                // To fix the image resetting issue on the image view we need to add background again
                addBackground();
                // hide the border from the background image
                imgUser.hideBorder();

                // Set large image on the image view
                displayImage(imgUser, overlayOrBgBeanArrayList.get(position - 1).getLargeUrl());

                // Setting the small size image on the overlay image view
                imgOverlayOrBg.setImageBitmap(bmpUserSmall, false);

                // hide the borders
                imgOverlayOrBg.hideBorder();

                // displayNoneSelected left this layer invisible, so it has to be shown explicitly.
                imgOverlayOrBg.setVisibility(View.VISIBLE);
            }
            imgSwitchOverlayOrBgSelection.setSelected(true);

            // After a selection the overlay/background selector is the highlighted one, matching
            // the routing set above.
            linearSwitchUserImageSelectionContainer.setBackgroundResource(0);
            linearSwitchOverlayOrBgSelectionContainer.setBackgroundResource(R.drawable.dotted_border);

            gridLayoutAdapter.setSelectedItem(position);
        }
    }

    /**
     * Check if the user has access or not to the given overlay position, display a prompt
     * if requested.
     *
     * @param position   the position of the overlay to check the access.
     * @param showPrompt whether to display an access prompt or not.
     * @return true if the user has access, otherwise false.
     */
    private boolean userHasAccess(int position, boolean showPrompt) {
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            return true;
        }

        // With no list at all, every check fails.
        if (overlayOrBgBeanArrayList == null || overlayOrBgBeanArrayList.size() == 0) {
            return false;
        }

        if (overlayOrBgBeanArrayList.size() <= position) {
            // Position out of range, this maybe because of the None position, so always allow access
            return true;
        }

        final OverlayOrBgBean bean = overlayOrBgBeanArrayList.get(position);

        // Items without access data are always open.
        if (bean.getAccess() == null) {
            return true;
        }

        // Build the news feed item from the bean
        final NewsFeedItem item = buildNewsFeedItem(bean);

        // The unlock type comes from a NewsFeedItem built from the bean, so this screen shares its
        // rules with feed cards.
        int accessType = item.getUnlockType();

        // Remove any saved news feed item in the shared preference
        SharedPref.getInstance(this).removeSavedNewsFeedItem();

        // After this line their are only access denied cases left.
        // Do not enter this block if the user can access the content.
        if (accessType == 4
                || accessType == 7) {

            if (showPrompt && checkGuestUserWithWarning()) {

                // Save the news feed item in the shared preference
                SharedPref.getInstance(this).saveNewsFeedItemObject(item);
                hasAskedForUserAccess = true;

                // Converted back to an adapter position (+1 for "None") so onResume can call
                // selectOverlay with it.
                previousPosition = position + 1;
                new DialogActivity.Builder(this)
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }

            return false;

        } else if (accessType == 2
                || accessType == 8) {

            if (showPrompt && checkGuestUserWithWarning()) {

                // Save the news feed item in the shared preference
                SharedPref.getInstance(this).saveNewsFeedItemObject(item);
                hasAskedForUserAccess = true;

                previousPosition = position + 1;
                new DialogActivity.Builder(this)
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }

            return false;

        } else if (accessType == 1) {

            // Type 1 runs the coin unlock flow, which selects the item itself once payment
            // succeeds.
            if (showPrompt && checkGuestUserWithWarning()) {
                unlockCoinCard(item, position);
            }

            return false;

        } else if (accessType == 3 && showPrompt) {

            // The label falls back to the lowercased string resource when the client object or its
            // coin name is missing.
            String coinsName = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null &&
                    !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }


            if (!(checkGuestUserWithWarning())) {
                return false;
            }

            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
                    getString(R.string.warning_msg_not_enough_status, coinsName))
                    .setNeutralButton(R.string.button_ok, null)
                    .show();
            // AlertDialog creates its buttons only inside show(), so they are styled after it.
            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                neutralButton.setAllCaps(false);
            }

            return false;
        }

        // Allow Open access to users
        return true;
    }

    /**
     * To create {@link NewsFeedItem} from the given {@link OverlayOrBgBean}
     */
    private NewsFeedItem buildNewsFeedItem(OverlayOrBgBean bean) {
        NewsFeedItem item = new NewsFeedItem();
        item.set_id(bean.getId() + "");
        item.setAccess(bean.getAccess());
        item.setGender(bean.getGenderBean());
        item.setAge(bean.getAgeBean());
        item.setOverlay(true);

        return item;
    }

    /**
     * Request to unlock the given card.
     *
     * @param item     the card to unlock.
     * @param position the position of the card, this will be later to mark the card as unlocked.
     */
    private void requestUnlockCard(final NewsFeedItem item, final int position) {
        showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));

                    // The bean index is shifted back to an adapter position for selectOverlay.
                    selectOverlay(position + 1, false);

                    // Notify user unlocked card
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                } else {
                    showResponseError(result);
                }
            }
        });
    }

    /**
     * Unlock a card with in-app coin.
     *
     * @param item     the card to unlock.
     * @param position the position of the card, this will be later to mark the card as unlocked.
     */
    private void unlockCoinCard(final NewsFeedItem item, final int position) {
        // Chooses between a not-enough-coins dialog and a spend confirmation. A cost equal to the
        // balance counts as affordable. Only the confirmation's OK button charges coins, through
        // requestUnlockCard.
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null &&
                !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();

        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            // The message and the buttons depend on whether coin purchase is enabled. When it is,
            // OK opens ProfileActivity with the "show_purchase_coin" action and a Cancel button is
            // added; when it isn't, OK only closes the dialog.
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(OverlayActivity.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = builder.create();

            dialog.show();

            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                negativeButton.setAllCaps(false);
            }


        } else {
            // The cost is formatted with StringUtils.formatRelativeNumber inside the confirmation
            // text.
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
                    getString(R.string.warning_msg_spent_coins,
                            StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()),
                            coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item, position);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();

            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                negativeButton.setAllCaps(false);
            }

        }
    }

    /**
     * Rebuilds the stack, which drops any overlay view, and shows the user's large bitmap alone.
     * Setting isNoneSelected makes the touch frame pass all touches through.
     */
    private void displayNoneSelected() {
        isPreviousSelectionBackgroundImage = false;
        isNoneSelected = true;
        containerUserImgOrOverlayBg.setVisibility(View.INVISIBLE);
        imgOverlayOrBg.setVisibility(View.INVISIBLE);
        addBackground();
        imgUser.hideBorder();
        imgOverlayOrBg.hideBorder();
        imgUser.setImageBitmap(bmpUserLarge, true);
        txtSkip.setText(getString(R.string.skip));
    }

    /**
     * Selects the layer that holds the user's picture: with an overlay in front that is the bottom
     * layer, but in background mode the user's small image sits in the top layer.
     */
    public void onUserImageSelected() {
        linearSwitchUserImageSelectionContainer.setBackgroundResource(R.drawable.dotted_border);
        linearSwitchOverlayOrBgSelectionContainer.setBackgroundResource(0);

        if (isFrontImageOverlay) { // Display the border for the background image

            // Set upper image not selected
            isUpperImgSelected = false;

            imgUser.showBorder();
            imgOverlayOrBg.hideBorder();
        } else { // Display border for the upper image
            isUpperImgSelected = true;


            imgUser.hideBorder();
            imgOverlayOrBg.showBorder();
        }
    }

    /**
     * The mirror of onUserImageSelected: it selects the layer that holds the chosen item, which is
     * the top layer for overlays and the bottom layer for backgrounds.
     */
    public void onOverlayOrBgSelected() {
        linearSwitchUserImageSelectionContainer.setBackgroundResource(0);
        linearSwitchOverlayOrBgSelectionContainer.setBackgroundResource(R.drawable.dotted_border);
        if (isFrontImageOverlay) { // Display the border for the upper overlay image
            isUpperImgSelected = true;

            imgUser.hideBorder();
            imgOverlayOrBg.showBorder();
        } else { // Display the border for the background image

            // Set upper image not selected
            isUpperImgSelected = false;

            // Display border for background, hide for upper overlay
            imgUser.showBorder();
            imgOverlayOrBg.hideBorder();
        }
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 4000x3000 with a request of 1080x768 gives halves of 2000x1500; at 1, 1500 ≥ 768
     * and 2000 ≥ 1080, so it doubles to 2; at 2, 750 < 768, so it stops and returns 2. An image
     * already within both bounds gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight, width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2, halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first only fills outWidth and outHeight, and the second decodes
     * at the computed sample size.
     */
    public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap rotatedBitmap = bitmapRotate(path, bitmap);
        // Falls back to the unrotated bitmap when no rotation applies or rotation fails.
        return (rotatedBitmap == null ? bitmap : rotatedBitmap);
    }

    /**
     * Returns null for any orientation other than the three handled here, and when reading EXIF or
     * rotating throws. Orientation value 8 is turned by 270 degrees.
     */
    private Bitmap bitmapRotate(String path, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(bitmap, 180);
                    break;

                case 8:
                    rotatedBitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Filtering is on; a rotation of 90 or 270 swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Write or compress failures are printed and swallowed, so callers go on with a path that may
     * not hold a valid file. The stream is closed in every case.
     */
    private void saveBitmapOnFile(String strPath, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(strPath);
            // Save as PNG at full quality
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The returned bitmap belongs to the view's drawing cache; onClick writes it to a file
     * straight away.
     */
    private Bitmap getBitmapFromView(View view) {

        view.setDrawingCacheEnabled(true);

        // create a bitmap from the view's cache

        view.buildDrawingCache();

        return view.getDrawingCache();

    }


    /**
     * Looks up the platform's status bar dimension by name and returns 0 when no such resource
     * exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Measure the screen and compute the max size of the main image container
    private void calculateMainImageContainerWidthHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        int statusBarHeight = getStatusBarHeight();

        // Reserves 56.3dp below the status bar. Example: height 2280, a 72px status bar and
        // density 3 give 2280 - 72 - 168.9 = 2039.1.
        double height = (screenHeight - statusBarHeight) - 56.3 * metrics.density;// Non usable space height

        // Videos keep 80% of the usable height and images keep 60%: with 2039.1 that is 1631 or
        // 1223.
        if (isVideo)
            mainImageContainerMaxHeight = (int) Math.round(height - height * 0.2); // ratio for videos
        else
            mainImageContainerMaxHeight = (int) Math.round(height - height * 0.4); // kinda other ratio for images

        mainImageContainerMaxWidth = screenWidth;

        mainImageContainerMaxHeight += 0 * metrics.density;
        mainImageContainerMaxWidth += 0 * metrics.density;
    }

    /**
     * Loads the URL into the sticker's inner ImageView, then hands the bitmap to the sticker
     * itself. The second argument is true only for imgUser. Finally the border is shown and the
     * view is made visible.
     */
    private void displayImage(final StickerImageView img, String strPath) {

        ImageLoader.getInstance().displayImage(strPath, (ImageView) img.getMainView(), DisplayOptions.getInstance().getLargeDisplayOptions(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (img == imgUser) {
                            img.setImageBitmap(loadedImage, true);
                        } else {
                            img.setImageBitmap(loadedImage, false);
                        }
                        img.showBorder();
                        img.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }

        );
    }

    /**
     * Replaces only the top layer, keeping the bottom one, and adds a new touch frame that ends up
     * topmost in the container.
     */
    public void addOverlay() {
        frameImagesContainer.removeView(imgOverlayParent);
        imgOverlayParent = new FrameLayout(this);
        imgOverlayOrBg = new StickerImageView(this, mainImageContainerMaxWidth, mainImageContainerMaxHeight, this);
        imgOverlayParent.setDrawingCacheEnabled(true);
        imgOverlayParent.addView(imgOverlayOrBg);
        frameImagesContainer.addView(imgOverlayParent);
        addUpperTouchFrame();
    }

    /**
     * Clears the container and creates fresh views for both layers and the play icon, which is
     * added only for videos. Views are added in drawing order: user layer, play icon, top layer,
     * touch frame. Bitmaps set on the old views are lost, so callers set them again afterwards.
     */
    public void addBackground() {

        frameImagesContainer.removeAllViews();
        imgUser = new StickerImageView(this, mainImageContainerMaxWidth, mainImageContainerMaxHeight, this);
        imgOverlayParent = new FrameLayout(this);
        imgOverlayOrBg = new StickerImageView(this, mainImageContainerMaxWidth, mainImageContainerMaxHeight, this);
        imgOverlayParent.setDrawingCacheEnabled(true);
        imgOverlayParent.addView(imgOverlayOrBg);
        imgPlayIcon = new ImageView(this);
        imgPlayIcon.setImageDrawable(getResources().getDrawable(R.drawable.media_play_icon));
        FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        param1.gravity = Gravity.CENTER;
        imgPlayIcon.setLayoutParams(param1);
        imgPlayIcon.setAlpha(.4f);

        frameImagesContainer.addView(imgUser);
        if (isVideo)
            frameImagesContainer.addView(imgPlayIcon);

        frameImagesContainer.addView(imgOverlayParent);

        addUpperTouchFrame();
    }

    /**
     * A child-less frame added last covers the whole container, so it receives every touch before
     * the image layers do.
     */
    private void addUpperTouchFrame() {
        // Transparent frame on top of all views that forwards the touch events
        // to the currently selected image.
        FrameLayout upperTouchListenerFrame = new FrameLayout(this);
        frameImagesContainer.addView(upperTouchListenerFrame);
        upperTouchListenerFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false on the first event lets the gesture go to the views underneath.
				if (isNoneSelected) {
					// No upper image data exists
					return false;
				}

				if (isUpperImgSelected) {
					// Forward the event to the overlay image
					upperTouchListenerFrame.setRotation(imgOverlayOrBg.getRotation());
					imgOverlayOrBg.dispatchTouchEvent(motionEvent);
					upperTouchListenerFrame.setRotation(imgOverlayOrBg.getRotation());
				} else {
					// Forward the event to the user image
					upperTouchListenerFrame.setRotation(imgUser.getRotation());
					imgUser.dispatchTouchEvent(motionEvent);
					upperTouchListenerFrame.setRotation(imgUser.getRotation());
				}
				return true;
			}
        });
    }

    @Override
    public void onWidthHeightChanged(FrameLayout.LayoutParams layoutParams) {
        if (isVideo) {// Sync the size of frame images container if its video with final image size
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) frameImagesContainer.getLayoutParams();
            linearLayoutParams.width = layoutParams.width;
            linearLayoutParams.height = layoutParams.height;
            linearLayoutParams.gravity = Gravity.CENTER;
            frameImagesContainer.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Reads one frame from the video only to learn its size, then scales the top layer's drawing
     * cache to that size. Example: a 1920x1080 video and a 1080x608 cache produce a 1920x1080
     * bitmap. It returns null when no frame can be read.
     */
    public Bitmap getCombinedBitmap() {
        // USING MediaMetadataRetriever

        // create a media meta data retriver instance
        MediaMetadataRetriever metaDataReciever = new MediaMetadataRetriever();

        // set source data for metaDataReciever from a video file
        metaDataReciever.setDataSource(userImgUri);


        Bitmap userImgBitmap = metaDataReciever.getFrameAtTime();
        try {
            metaDataReciever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userImgBitmap == null) {
            return null;
        }


        int finalImageWidth = userImgBitmap.getWidth();
        int finalImageHeight = userImgBitmap.getHeight();
        return Bitmap.createScaledBitmap(imgOverlayParent.getDrawingCache(), finalImageWidth, finalImageHeight, true);
    }


    private void loadFFMPEGBinary() {

    }

    public void applyOverlay() {

    }

    /**
     * Creates Overlay, Overlay/Images and Overlay/Videos under external storage. The mkdirs
     * results are not checked.
     */
    public void makeFolders() {
        File rootDiir = new File(Environment.getExternalStorageDirectory() + File.separator
                + MAIN_FOLDER_NAME);
        if (!rootDiir.exists()) {
            rootDiir.mkdirs();
        }

        File imageFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + MAIN_FOLDER_NAME + File.separator + OVERLAY_IMAGES_FOLDER_NAME);
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        File videoFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + MAIN_FOLDER_NAME + File.separator + OVERLAY_VIDEOS_FOLDER_NAME);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }
    }

    public String getImagesFolderPath() {
        File imageFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + MAIN_FOLDER_NAME + File.separator + OVERLAY_IMAGES_FOLDER_NAME);
        // The trailing separator lets callers add a file name directly.
        return imageFolder.getPath() + File.separator;
    }

    public String getVideosFolderPath() {
        File videoFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + MAIN_FOLDER_NAME + File.separator + OVERLAY_VIDEOS_FOLDER_NAME);
        return videoFolder.getPath() + File.separator;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK from request 3006 (the crop screen) or from 1212 is passed straight to this
        // screen's caller, intent included.
        if ((requestCode == 1212 || requestCode == 3006) && resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 3006) {
            // A cancelled crop re-enables the action button so the user can try again.
            txtSkip.setClickable(true);
        }
    }

    private Uri getUriFromPath(String currentPhotoPath) {
        // Takes the file name without its extension as the title: "/a/b/photo.jpg" gives "photo".
        String imgFileName = currentPhotoPath.substring(currentPhotoPath.lastIndexOf('/') + 1, currentPhotoPath.length());
        String imgName = imgFileName.substring(0, imgFileName.lastIndexOf('.'));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imgName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, currentPhotoPath);


        Uri uri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The insert's returned URI is replaced by the external images collection, which the query
        // below searches by path.
        uri = MediaStore.Images.Media.getContentUri("external");

        String[] projection = {MediaStore.Images.Media._ID};

        // TODO This will break if we have no matching item in the MediaStore.
        Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Images.Media.DATA + " LIKE ?", new String[]{currentPhotoPath}, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            long photoId = cursor.getLong(columnIndex);

            cursor.close();

            // Adds the found _ID to the collection URI to form the item's content URI.
            uri = Uri.parse(uri.toString() + "/" + photoId);

            return uri;
        }
        return null;
    }

}
