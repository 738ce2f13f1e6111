/*
 * Screen for creating a playlist seeded with one song, shown for a NewsFeedItem passed in the
 * launching intent's extras. onCreate binds the views, fills the song's title, album, description,
 * duration, release date and lock details, and sets up a thumbnail picker whose cropped result is
 * previewed and then moved into app storage on a background thread. The Done button and tapping
 * the thumbnail both go through onClick. The thumbnail path is gated by runtime permissions. Done
 * saves the playlist, adds or counts the song, and shows a dialog that finishes the activity.
 * Cancel and Back ask for confirmation only when something has been entered or picked.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.customgooglevr.VrConstant;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.PlaylistThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableTextView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddNewPlaylist extends BaseActivity implements View.OnClickListener {

    /**
     * The song this playlist is created with; read from the intent extras in onCreate and used for
     * display, the playlist's item id and the stored song record.
     */
    NewsFeedItem item;
    private EditText etPlaylistName, etPlaylistDescription;
    private ImageView ivPlaylistThumb, ivLogo;
    private CustomCenterTextActionBar view;
    private View topBar;
    private TextView tvTitle, tvDuration, tvReleaseDate, tvAlbumName;
    private RelativeLayout ivDragDropView;
    View locked_layout;
    /**
     * All three permissions must be granted before the thumbnail picker opens; the same array is
     * requested and checked as a whole in isPermissionGranted.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA,  Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PermissionHelper permissionHelper;
    private ExpandableTextView tvdescription;
    private ImageView ivMoreLess;
    /**
     * Description line count above which the more/less toggle arrow is shown.
     */
    private static final int MAX_LINES = 3;
    private PlaylistThumbImagePicker thumbImagePicker;

    /**
     * Created once on first resume and reused, so onPause removes the same instance that onResume
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Destination path of the moved thumbnail, or empty when none was picked; it is stored on the
     * Playlist and makes verifyCancelation ask before leaving.
     */
    String fullFilePath = "";

    /**
     * Order matters here: the custom action bar and views must be bound before the item is
     * rendered into them, and the picker is built last with the delegate it reports cropped images
     * to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_playlist);
        // The extras bundle is turned back into the NewsFeedItem; the later logo call and
        // setSubscriberInfo dereference item without null checks, so a missing item or content
        // fails here.
        if (getIntent() != null)
            item = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getExtras());
        setCustomActionBar();
        ivPlaylistThumb = findViewById(R.id.ivPlaylistThumb);
        etPlaylistName = findViewById(R.id.etAddPlaylistName);
        etPlaylistDescription = findViewById(R.id.etAddDescription);

        AppUtils.changeEditTextCursor(this, etPlaylistName);
        AppUtils.changeEditTextCursor(this, etPlaylistDescription);

        tvTitle = findViewById(R.id.textview_row_title);
        tvdescription = (ExpandableTextView) findViewById(R.id.textview_row_description);
        ivMoreLess = (ImageView) findViewById(R.id.iv_more_less);
        ivLogo = findViewById(R.id.meta_data_logo);
        tvDuration = findViewById(R.id.textview_row_duration);
        tvReleaseDate = findViewById(R.id.textview_row_release_date);
        tvAlbumName = findViewById(R.id.textview_row_album_name);
        ivDragDropView = findViewById(R.id.ivDragDropView);

        ivPlaylistThumb.setOnClickListener(this);

        topBar = findViewById(R.id.root_view);
        setTitleAndAlbumName(item);
        setOtherFields(item);
        ivDragDropView.setVisibility(View.GONE);


        locked_layout = findViewById(R.id.locked_layout);
        // Position 0 is passed but not read by setSubscriberInfo.
        setSubscriberInfo(item, 0);

        etPlaylistName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Removes every newline so the playlist name stays on one line, including newlines
            // arriving in pasted text; failures are only logged.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    int count = editable.length();
                    // Walks from the end toward the start so deleting one character never shifts
                    // the indices still to be checked; for "a\nb" it checks "b", removes the "\n"
                    // at index 1 giving "ab", then checks "a".
                    for (int i = count; i > 0; i--) {
                        if (editable.subSequence(i - 1, i).toString().equals("\n")) {
                            editable.replace(i - 1, i, "");
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }


        });


        // Requires the item's content to carry images with a promo entry.
        ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), ivLogo);

        // The picker reports results to mPickImageDelegate; onActivityResult forwards to it so it
        // can handle its own request codes.
        thumbImagePicker = new PlaylistThumbImagePicker(this, mPickImageDelegate, ImagePicker.fromActivity(this));
    }

    /**
     * Success dialog whose only OK button finishes the given activity, which ends the create flow
     * once the playlist is saved.
     */
    private void showAlertSongSuccessfullyAddedInPlaylist(final Activity activity, String songName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)

                .setTitle(R.string.client_name)
                .setMessage(songName);
        // Non-cancelable so the dialog can only be left through OK, which is what closes the
        // screen.
        builder.setCancelable(false);


        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Buttons are only available once the dialog is shown, so styling happens after show().
        Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnOk != null) {
            btnOk.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            if (VrConstant.fixedFontSizeForDialogue) {
                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, VrConstant.DIALOGUE_FONT_SIZE);
            }
        }


    }

    /**
     * Saves the playlist and records the song, unless a playlist with the same name already
     * exists, in which case only a warning is shown and nothing is written.
     */
    private void insertPlaylistWithOneSong() {
        if (AppDelegate.getInstance().getDataContext().isPlaylistAlreadyInserted(etPlaylistName.getText().toString())) {
            showAlertDialogOneButton(this, getString(R.string.playlist_already_exist));
        } else {
            // The stored date is a display string: the "created on" label, a space, then today
            // formatted with AAP_DATE_FORMAT.
            String date = getString(R.string.text_created_on) + " " + DateUtils.AAP_DATE_FORMAT.format(Calendar.getInstance().getTime());
            Playlist playlist = new Playlist(etPlaylistName.getText().toString(),item.getId(),etPlaylistDescription.getText().toString(),fullFilePath,date);
            AppDelegate.getInstance().getDataContext().insertPlaylist(playlist);
            // A song already stored under the item's id gets its count raised by one and is
            // written back; otherwise a new Song is stored holding the item's id and the whole
            // item serialized as JSON by Gson.
            Song song1 = AppDelegate.getInstance().getDataContext().getSong(item.getId());
            if (song1 != null) {
                song1.setCount(song1.getCount()+1);
                AppDelegate.getInstance().getDataContext().insertSongs(song1);
            }else{
                String itemToAdd = new Gson().toJson(item);
                Song song = new Song(item.getId(),itemToAdd, false, 1, null, -1, -1, null);
                AppDelegate.getInstance().getDataContext().insertSongs(song);
            }
            // show the dialog
            showAlertSongSuccessfullyAddedInPlaylist(this, String.format(getString(R.string.song_successfully_added), AppUtils.getSongDynamicName(this)));

        }


    }

    /**
     * Handles the thumbnail, Done and Cancel taps; the thumbnail tap only proceeds when
     * permissions are already granted, otherwise it is replayed from the permission callback.
     */
    @Override
    public void onClick(View view) {
        if(isPermissionGranted(view)) {
            switch (view.getId()) {
                case R.id.ivPlaylistThumb:
                    thumbImagePicker.pick();
                    break;
                case R.id.tvDone:

                    // A null text or any non-blank name goes on to insertion; a blank or
                    // whitespace-only name shows the name-required message.
                    if (etPlaylistName.getText() == null || !(StringUtils.isBlank(etPlaylistName.getText().toString()))) {
                        insertPlaylistWithOneSong();
                    } else {
                        showAlertDialogOneButton(this, getString(R.string.playlist_name_msg));
                    }
                    break;
                case R.id.tvCancel:
                    verifyCancelation();
                    break;
            }
        }
    }

    /**
     * Returns true right away for any view except the thumbnail. For the thumbnail it makes a
     * fresh PermissionHelper each tap, and if any permission is missing it starts a request and
     * returns false.
     */
    private boolean isPermissionGranted(final View v) {
        if(v.getId() == R.id.ivPlaylistThumb) {
            permissionHelper = PermissionHelper.getInstance(AddNewPlaylist.this, new OnPermissionCallback() {
                // Per-callback flag, so the explanation dialog is shown at most once for each
                // helper created by a tap.
                private boolean hasAskedFor = false;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    // On grant the same tap is replayed, re-entering onClick; the permission check
                    // then passes and the picker opens.
                    onClick(v);
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {

                    if (!hasAskedFor) {
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    PermissionHelper.showAlertDialog(AddNewPlaylist.this, getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }


            });
            // Granted only when all three permissions in the array are held.
            if (!permissionHelper.isPermissionGranted(permissions)) {
                permissionHelper.request(permissions);
                return false;
            }
            return true;
        }else{
            return true;
        }
    }
    /*
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        // The picker handles the result first; permissionHelper is null until the thumbnail has
        // been tapped, hence the check.
        thumbImagePicker.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }

    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Relies on permissionHelper being set, which holds because isPermissionGranted is the
        // only place here that issues permission requests.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the title, album and description; nothing happens when the item or its content is
     * null.
     */
    private void setTitleAndAlbumName(NewsFeedItem contentResponse) {
        if (contentResponse != null && contentResponse.getContent() != null) {
            NewsFeedItemContent content = contentResponse.getContent();

            tvTitle.setText(content.getName());
            String albumName = null;
            if (contentResponse.getContent().getAlbum() != null) {
                albumName = contentResponse.getContent().getAlbum().getTitle();
            }
            tvAlbumName.setVisibility(View.VISIBLE);
            // The album row is shown only for a non-blank album title, including when the album
            // object is missing.
            if (!StringUtils.isBlank(albumName)) {
                tvAlbumName.setText(albumName);
            } else {
                tvAlbumName.setVisibility(View.GONE);
            }

            // A non-blank aap_description wins; otherwise the caption is used, and when both are
            // blank the description view is hidden.
            String desc = null;
            if (StringUtils.isBlank(content.getAap_description()))
                desc = content.getCaption();
            else
                desc = content.getAap_description();
            if (!StringUtils.isBlank(desc)) {
                tvdescription.setText(desc);
                // Line count is known only after the text is laid out, so the check is posted to
                // run after layout.
                tvdescription.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvdescription.getLineCount() > MAX_LINES) {
                            ivMoreLess.setVisibility(View.VISIBLE);
                            ivMoreLess.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tvdescription.toggle();
                                    // The arrow icon follows the expanded state after each toggle:
                                    // up when expanded, down when collapsed.
                                    ivMoreLess.setImageResource(tvdescription.isExpanded() ? R.drawable.aap_up_arrow : R.drawable.down_arrow);
                                }
                            });
                        } else {
                            ivMoreLess.setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                tvdescription.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds the lock cards for the item and attaches them to locked_layout. The layout stays
     * hidden when access info is absent and becomes visible whenever it is present, even if no
     * card ends up in the list.
     */
    public void setSubscriberInfo( NewsFeedItem item,  int position) {
        locked_layout.setVisibility(View.GONE);

        if (item.getAccess() != null) {
            final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
            locked_layout.setVisibility(View.VISIBLE);
            List<String> accessLevels = item.getAccess().getAccessLevels();
            final LockedContentCard lockedCard = new LockedContentCard();
            lockedCard.setItemType(1);

            if (accessLevels.size() > 0) {
                locked_layout.setVisibility(View.VISIBLE);
                LockedContentCard lockedContentCard = new LockedContentCard();
                lockedContentCard.setItemType(2);

                SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                // VIP card: the subscription icon is used when non-blank; the title is the
                // subscription program name, or the literal "VIP" when that name is blank or no
                // subscription controls exist.
                if (subscriptionControls != null && accessLevels.contains("VIP")) {
                    if (!StringUtils.isBlank(subscriptionControls.getSubscription_small_icon())) {
                        lockedContentCard.setVipIconUrl(subscriptionControls.getSubscription_small_icon());
                    }
                    if (!StringUtils.isBlank(subscriptionControls.getSubscription_program_name())) {
                        lockedContentCard.setTitle(subscriptionControls.getSubscription_program_name());
                    } else {
                        if (accessLevels.contains("VIP"))
                            lockedContentCard.setTitle("VIP");
                    }
                } else {
                    if (accessLevels.contains("VIP"))
                        lockedContentCard.setTitle("VIP");
                }
                // Only items whose access levels include "VIP" get the VIP card; the user
                // access-level text card follows it when that text is non-empty.
                if (accessLevels.contains("VIP"))
                    lockedItems.add(lockedContentCard);
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard accessLevelCard = new LockedContentCard();
                    accessLevelCard.setItemType(2);

                    accessLevelCard.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(accessLevelCard);
                }
            }

            int unlockType = item.getUnlockType();
            // Coin pricing for live-chat or self-published content applies only when the local
            // user is verified and the coin cost is above zero.
            if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
                if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0) {
                    locked_layout.setVisibility(View.VISIBLE);
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        lockedCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                    }
                    lockedCard.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));

                }
            }
            // Unlock types 1 and 4 also set the coin amount, overwriting any amount from the block
            // above; "reward" items use the content's point cost, others the coin access cost.
            if (unlockType == 1 || unlockType == 4) {
                locked_layout.setVisibility(View.VISIBLE);
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    lockedCard.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                lockedCard.setCoinAmount("reward".equals(item.getType()) ? StringUtils.formatRelativeNumber(item.getContent().getPointCost()) : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
            }

            // The coin card is added last, and only when some amount was set; for example access
            // levels ["VIP"], no subscription controls, unlock type 1 and coin cost 50 give a
            // "VIP" card then a coin card with formatRelativeNumber(50).
            if(!TextUtils.isEmpty(lockedCard.getCoinAmount()))
                lockedItems.add(lockedCard);

            // The list is kept as the view's tag and captured by the click listener, which opens
            // the locked-content bottom sheet for this item.
            locked_layout.setTag(lockedItems);
            locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.setContentLockedOnBottomSheet(AddNewPlaylist.this,lockedItems,item);

                }
            });


        }
    }

    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> lockedItems, NewsFeedItem item) {

        AccessLevelBottomSheetFragment bottomSheetDialogFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", lockedItems);
        bundle.putBundle("bundle_extras_key", item.toBundle());
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickError(final String message) {
            showWarning(message);
        }

        @Override
        public void onPickImageFile(final String imagePath) {

        }

        // Shows the cropped image at once, then moves the file off the main thread.
        @Override
        public void onPickCroppedImageFile(final String mCroppedImagePath) {
            String imagePath = mCroppedImagePath;
            // Paths that start with "/name/" have that "/name" prefix replaced by the external
            // storage root. For example, "/name/x.jpg" becomes "<root>/x.jpg". Other paths are
            // used as they are.
            if(mCroppedImagePath.startsWith("/name/")) {
                imagePath = Environment.getExternalStorageDirectory().getPath() + mCroppedImagePath.substring("/name".length());
            }

            ImageHelper.clear();
            // The bitmap is decoded on the main thread from the possibly remapped path and used
            // only as the on-screen preview.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ivPlaylistThumb.setImageBitmap(bitmap);
            final String finalImagePath = imagePath;
            // finalImagePath exists because the anonymous Runnable can only capture an effectively
            // final local.
            new Thread(new Runnable() {

                public void run() {
                    // The file name is the current time in milliseconds plus ".jpg"; the directory
                    // is external storage followed by two string resources joined without a
                    // separator.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    String destinationPath = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.file_name_for_audio_download)+getString(R.string.file_name_for_playlist_thumb);
                    // fullFilePath is assigned before the move runs, so it names the destination
                    // the playlist will store.
                    fullFilePath = destinationPath+File.separator+fileName;
                    AppUtils.moveFile(finalImagePath, fileName, destinationPath);

                }
            }).start();
        }
    };

    public PlaylistThumbImagePicker getThumbImagePicker() {
        return thumbImagePicker;
    }
    /**
     * Fills duration and release date; a blank duration shows as empty text, while a blank release
     * date hides its row.
     */
    private void setOtherFields(final NewsFeedItem contentResponse) {
        if (contentResponse != null && contentResponse.getContent() != null) {

            NewsFeedItemContent content = contentResponse.getContent();
            String duration = AppUtils.getFormatedDuration(content.getDuration());
            tvDuration.setText(StringUtils.isBlank(duration) ? "" : duration);

            String releaseDate = DateUtils.formatReleaseDate(content.getRelease_date());
            tvReleaseDate.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(releaseDate)) {
                // Shown as the "released" label, a space, and the formatted date.
                tvReleaseDate.setText(getString(R.string.released_date) + " " + releaseDate);
            } else {
                tvReleaseDate.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Discard confirmation: OK finishes the given activity, losing the entered data, and Cancel
     * only dismisses the dialog so editing continues.
     */
    private void showAlertDialog(final BaseActivity activity, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddNewPlaylist.this)
                        .setTitle(R.string.client_name)
                        .setMessage(text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button lookup and styling come after show(), since the buttons exist only once the
        // dialog is displayed.
        Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnOk != null) {
            if (VrConstant.fixedFontSizeForDialogue) {
                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, VrConstant.DIALOGUE_FONT_SIZE);
            }
            btnOk.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));


        }
        if (btnCancel != null) {
            btnCancel.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            if (VrConstant.fixedFontSizeForDialogue) {
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, VrConstant.DIALOGUE_FONT_SIZE);
            }

        }
    }

    /**
     * One-button notice whose OK only dismisses the dialog and leaves the screen open; used for
     * the duplicate-name and blank-name messages.
     */
    private void showAlertDialogOneButton(final BaseActivity activity, String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AddNewPlaylist.this)

                .setTitle(R.string.client_name)
                .setMessage(text);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnOk != null) {
            btnOk.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            if (VrConstant.fixedFontSizeForDialogue) {
                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, VrConstant.DIALOGUE_FONT_SIZE);
            }


        }
    }

    /**
     * The keyboard listener is added here and removed in onPause, so it is attached only while the
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
       KeyBoard.hide(this);
        setKeyboardListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeKeyboardListener();
    }

    /**
     * Installs the custom action bar holding Done and Cancel, both routed to this activity's
     * onClick.
     */
    private void setCustomActionBar(){
        view = new CustomCenterTextActionBar(this, R.layout.add_new_playlist_layout);
        ActionBarUtils.setCustomView(this, view);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Assumes the custom view sits directly inside a Toolbar; zeroing its insets lets the
        // custom layout use the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.new_playlist),true);
        view.findViewById(R.id.tvDone).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);

        AppUtils.setTextColorOnToggle(this,view.findViewById(R.id.tvDone));
        AppUtils.setTextColorOnToggle(this,view.findViewById(R.id.tvCancel));
        AppUtils.changeHeaderBackgroundFromApi(this, view.findViewById(R.id.titleBar));
    }

    /**
     * Back goes through the same check as Cancel instead of closing straight away.
     */
    @Override
    public void onBackPressed() {
       verifyCancelation();
    }

    /**
     * Closes at once when the name, description and thumbnail path are all blank after trimming;
     * otherwise asks for confirmation first.
     */
    private void verifyCancelation(){
        if(StringUtils.isBlank(etPlaylistName.getText().toString().trim()) && StringUtils.isBlank(etPlaylistDescription.getText().toString().trim()) && StringUtils.isBlank(fullFilePath.trim())){
            finish();
        }else{
            showAlertDialog(AddNewPlaylist.this, getString(R.string.playlist_cancel_alert_msg));
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Builds the listener once on top of topBar and adds it on each resume.
     */
    private void setKeyboardListener() {
        if (keyboardLayoutListener == null) {
            keyboardLayoutListener = AppUtils.getGlobalLayoutListener(this, topBar, this);
        }
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Removing is skipped if the listener was never built.
     */
    private void removeKeyboardListener() {
        if (keyboardLayoutListener != null) {
            topBar.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }
}
