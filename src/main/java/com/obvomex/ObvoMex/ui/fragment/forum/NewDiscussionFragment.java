/*
 * Composes a new forum post, edits an existing one, or posts a timed fan-wall message, each with
 * an optional photo or video attachment and optional sharing to Facebook and Twitter. Picked media
 * comes back through onActivityResult into handleImage or handleVideo. Those methods fill the
 * shared path fields and the isImage/isVideo flags, and startDiscussions or requestFanwallPost
 * then sends the API request. mApiListaner handles the response and starts uploads in
 * receiveGroup. Upload outcomes arrive as broadcasts at mNotificationReceiver, and only then are
 * media posts reported to analytics, the delegate and sharing. The listener and receiver are
 * registered in onStart and removed in onStop, so the two must stay paired.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.picker.GroupImagePicker;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionViewHelper;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the click, editor-action and back-button callbacks itself. onAttach registers it as
 * the back-button listener when the host is a BaseActivity.
 */
public class NewDiscussionFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, BaseActivity.BackButtonListener {
    /**
     * Argument keys that callers put in the fragment's arguments. onCreate reads the fan-wall
     * flag, the duration in minutes and the coin amount through getArgument.
     */
    public static final String EXTRA_FAN_WALL_POST = "newdiscussion_fanwall_post";
    public static final String EXTRA_FAN_WALL_POST_DURATION = "newdiscussion_fanwall_post_duration";
    public static final String EXTRA_FAN_WALL_POST_COIN_AMOUNT = "newdiscussion_fanwall_coin_amount";
    public static final String EXTRA_USER_COIN_BALANCE = "newdiscussion_fanwall_coin_balance";
    public static final String EXTRA_USER_SWAG_ID = "newdisccusion_fanwall_user_swag_id";
    private static final String TAG = "NewDiscussionFragment";
    /**
     * Bundle keys under which onSaveInstanceState stores both image paths and onActivityCreated
     * restores them.
     */
    private static final String STATE_ORIGINAL_IMAGE_PATH = "originalImagePath";
    private static final String STATE_FULL_IMAGE_PATH = "fullImagePath";
    /**
     * Upper bound on the trimmed text length, enforced by the text watcher. Longer text is cut to
     * this many characters, and a LengthFilter of the same size is installed once the warning is
     * acknowledged.
     */
    private static final int MAX_CHAR_COUNT_FOR_FORUM_POST = 2000;

    /**
     * Request tag for fan-wall posts. mApiListaner subscribes to this tag and to TAG, which is the
     * tag used for group create and update requests.
     */
    private static final String TAG_PUT_WALL_MESSAGE = "new_discussion_new_wall_message";
    /**
     * Set after the first over-limit warning, so the dialog appears at most once per fragment
     * instance; truncation still happens on every overflow.
     */
    boolean character_limit_message_show = false;
    /**
     * Request codes matched in onActivityResult. The _BEFORE and gallery codes deliver a freshly
     * picked file, while the editing codes deliver the output of the editor screens.
     */
    private static final int REQUEST_CODE_PHOTO_EDITING = 1004;
    private static final int REQUEST_CODE_PHOTO_EDITING_BEFORE = 1002;
    private static final int REQUEST_CODE_VIDEO_EDITING = 3004;
    private static final int REQUEST_CODE_VIDEO_EDITING_BEFORE = 3002;
    private static final int REQUEST_GALLERY_IMAGE = 1001;
    private static final int REQUEST_GALLERY_VIDEO_BEFORE = 500;
    /**
     * Limits checked by checkVideoDurationAndSize. Both comparisons use whole units after
     * truncation, so a 25.9 s clip or a 20.9 MB file still passes.
     */
    private static final int MAX_VIDEO_DURATION = 25;  //seconds
    private static final int MAX_VIDEO_SIZE = 20;  //megabytes

    public static Uri cameraImagePathUri;
    public static Uri cameraVideoPathUri;
    public static Uri galleryImageUri;
    public static Uri galleryVideoUri;
    /**
     * Spinner adapter built once the group list is loaded. It stays null for fan-wall posts, which
     * never load groups.
     */
    GroupSpinnerAdapter adapter;
    View group_filterView;
    private ImageView ivUserPicture;
    private TextView tvUserName;
    private ImageView ivClose;
    private ImageView ivVerfied;
    private ImageView ivDiscussionImage;
    private EditText etDiscussionText;
    private TextView tvPost;
    private TextView char_limit;
    /**
     * Created in onAttach and cleared in onDetach. Its pending state is saved and restored along
     * with the fragment's own paths.
     */
    private GroupImagePicker imagePicker;
    private ImageView ivAttachment;
    /**
     * Path of the uncropped picked image; this class only stores, saves, restores and clears it.
     * mFullImagePath is the file that is shown and uploaded, and for a video it holds the saved
     * thumbnail.
     */
    private String mOriginalImagePath;
    private String mFullImagePath;
    /**
     * Local path for a newly picked video, or the server video URL when editing a post that
     * already has one. A non-empty value makes receiveGroup upload the attachment as a video.
     */
    private String mFullVideoPath;
    private TextView tvUserLevel;
    private ImageView iVipIcon;
    /**
     * Never null: onAttach falls back to NewDiscussionDelegate.NULL and onDetach resets to it, so
     * callers can invoke it without checks.
     */
    private NewDiscussionDelegate mDelegate;
    private View mojiInputLayout;
    private MentionViewHelper mentionViewHelper;
    private PermissionHelper permissionHelper;
    private LinearLayout llSocialShare;
    private CheckBox checkBox_facebook;
    private CheckBox checkBox_twitter;
    /*
            Flag for fan wall post
             */
    private boolean isFanwallPost;
    /*
    Flag for forum post editing
     */
    private boolean isEditing;

    /**
     * Callback manager for Facebook share.
     */
    private CallbackManager callbackManager;

    /**
     * Hashtag and overlay chosen in the photo or video editor, read from result extras. The
     * hashtag is appended to the post text, and any overlay id other than -1 makes
     * hitUpdateOverlayCount report it.
     */
    private String selectedHashTag;
    private int selectedOverlayID = -1;

    private TextView tvVerified;
    private ImageView ivDiscussionVideoPlayIcon;
    /**
     * Fan-wall duration in minutes and its coin cost, both taken from the arguments. The cost is
     * deducted only after the server accepts the wall post.
     */
    private int fanWallPostDuration;
    private int fanwallPostCoinAmount;
    /**
     * Permissions requested together before the attachment picker opens; the picker starts only
     * once all of them are granted.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * When editing, both flags false means the post keeps its old attachment. In that case
     * startDiscussions resends the stored dimensions and onGroupPostUpdated skips the upload.
     */
    private boolean isImageEdited = false; // Flag is set when image is selected/edited
    private boolean isVideoEdited = false; // Flag is set when video is selected/edited

    /**
     * Image picker callbacks. The original path is stored first, then the cropped file is sent to
     * PhotoEditingActivity, whose REQUEST_CODE_PHOTO_EDITING result is shown by handleImage.
     */
    private OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickImageFile(String path) {
            mOriginalImagePath = path;
        }

        @Override
        public void onPickCroppedImageFile(String path) {
            mFullImagePath = path;
            Intent in = new Intent(getActivity(), PhotoEditingActivity.class);
            in.putExtra("imagePath'", mFullImagePath);
            AppUtils.startActivity(NewDiscussionFragment.this, in, REQUEST_CODE_PHOTO_EDITING);
        }

        @Override
        public void onPickError(String message) {
            showWarning(message);
        }
    };

    /**
     * Receives the upload-outcome broadcasts registered in onStart. The image type arrives as an
     * enum ordinal and the storage key as a string, and both go to the success or failure handler.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED".equals(intent.getAction())) {
                onUploadSuccess(imageTypeFromIntent(intent), intent.getStringExtra("amz_img_key"));

            }
            if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED".equals(intent.getAction())) {
                onUploadFail(imageTypeFromIntent(intent), intent.getStringExtra("amz_img_key"));
            }


        }
    };

    /**
     * Turns the ordinal extra back into an enum value. A missing extra defaults to OTHERS, and an
     * out-of-range value such as -1 or one past the last constant also maps to OTHERS, which
     * neither upload handler acts on.
     */
    private static AWSImageManager.imageType imageTypeFromIntent(Intent intent) {
        int ordinal = intent.getIntExtra("imageType", AWSImageManager.imageType.OTHERS.ordinal());
        AWSImageManager.imageType[] types = AWSImageManager.imageType.values();
        return (ordinal >= 0 && ordinal < types.length) ? types[ordinal] : AWSImageManager.imageType.OTHERS;
    }

    /**
     * Twitter login and share client.
     */
    public TwitterAuthClient mTwitterAuthClient;
    /**
     * Request code for twitter share post.
     */
    public static final int REQUEST_CODE_TWITTER_POST = 140;

    // Selected group Id
    private long selectedGroup = -1;
    /**
     * Video picker callbacks. getVideoPath gives the picker the current path, and a trimmed result
     * replaces it; the image callback is empty because images go through mPickImageDelegate.
     */
    private OnPickTrimVideoHandler mPickVideoDelegate = new OnPickTrimVideoHandler() {


        @Override
        public String getVideoPath() {

            return mFullVideoPath;
        }

        @Override
        public void onPickTrimVideoFile(String filePath) {
            mFullVideoPath = filePath;
        }

        @Override
        public void onPickError(String message) {
            showWarning(message);
        }

        @Override
        public void onPickImageFile(String path) {

        }

    };

    /**
     * Chooses the delegate: a parent fragment that implements the interface wins over the
     * activity, and if neither does the no-op NULL is used. The picker is created here with both
     * pick handlers, so it exists before onActivityCreated restores its state.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() instanceof NewDiscussionDelegate) {
            mDelegate = (NewDiscussionDelegate) getParentFragment();
        } else if (getActivity() instanceof NewDiscussionDelegate) {
            mDelegate = (NewDiscussionDelegate) getActivity();
        } else {
            mDelegate = NewDiscussionDelegate.NULL;
        }

        imagePicker = new GroupImagePicker(getActivity(), mPickImageDelegate, mPickVideoDelegate, ImagePicker.fromParentFragment(this), true);

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) activity).setBackButtonListener(this);
        }
    }

    /**
     * A GROUP bundle in the arguments is the post being edited, and its presence puts the fragment
     * in editing mode for its whole life. getArguments must be non-null because containsKey is
     * called on it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFanwallPost = getArgument(EXTRA_FAN_WALL_POST, false);
        fanWallPostDuration = getArgument(EXTRA_FAN_WALL_POST_DURATION, 0);
        fanwallPostCoinAmount = getArgument(EXTRA_FAN_WALL_POST_COIN_AMOUNT, 0);
        if (getArguments().containsKey(NewDiscussionActivity.GROUP)) {
            editedGroup = ConversionHelper.objectFromBundle(getArguments().getBundle(NewDiscussionActivity.GROUP));
            isEditing = true;
        }
    }

    /**
     * Binds and themes the views, then sets up the text box, mention helper, author header and
     * share row. For posts other than fan-wall ones it also loads the user's groups before
     * building the group picker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_discussios_new, container, false);
        ivUserPicture = (ImageView) root.findViewById(R.id.ivUserPicture);
        tvUserName = (TextView) root.findViewById(R.id.tvUserName);
        ivClose = (ImageView) root.findViewById(R.id.ivClose);
        ivDiscussionImage = (ImageView) root.findViewById(R.id.ivDiscussionImage);
        etDiscussionText = (EditText) root.findViewById(R.id.etDiscussionText);
        AppUtils.changeEditTextCursor(getContext(), etDiscussionText);
        tvPost = (TextView) root.findViewById(R.id.tvPost);
        ivAttachment = (ImageView) root.findViewById(R.id.ivAttachment);
        tvUserLevel = (TextView) root.findViewById(R.id.tvUserLevel);
        iVipIcon = (ImageView) root.findViewById(R.id.newdiscussion_vip_coin);
        ivDiscussionVideoPlayIcon = (ImageView) root.findViewById(R.id.ivDiscussionVideoPlayIcon);
        ivVerfied = (ImageView) root.findViewById(R.id.ivVerified);
        tvVerified = (TextView) root.findViewById(R.id.tvVerified);
        llSocialShare = (LinearLayout) root.findViewById(R.id.ll_socialShareLayout);
        checkBox_facebook = (CheckBox) root.findViewById(R.id.checkbox_facebook);
        checkBox_twitter = (CheckBox) root.findViewById(R.id.checkbox_twitter);
        char_limit = (TextView) root.findViewById(R.id.char_limit);
        // Both share check boxes are tinted with the app theme color, which Color.parseColor
        // requires to be a valid color string.
        CompoundButtonCompat.setButtonTintList(checkBox_facebook, ColorStateList.valueOf(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor())));
        CompoundButtonCompat.setButtonTintList(checkBox_twitter, ColorStateList.valueOf(Color.parseColor(AppSession.getInstance().getObvoMexClient().getAppThemeColor())));
        // Sharing is never offered while editing. For new posts the row shows only when community
        // group visibility is on and at least one network is enabled, and each check box follows
        // its own flag.
        if (isEditing) {
            llSocialShare.setVisibility(View.GONE);
        } else {
            boolean isShareVisible = (AppSession.getInstance().getObvoMexClient().isShare_fb_forum() || AppSession.getInstance().getObvoMexClient().isShare_twitter_forum());
            if (!AppSession.getInstance().getCommunity().isGroup_visibility()) {
                llSocialShare.setVisibility(View.GONE);
            } else {
                llSocialShare.setVisibility(isShareVisible ? View.VISIBLE : View.GONE);
            }
            if (isShareVisible) {
                checkBox_facebook.setVisibility(AppSession.getInstance().getObvoMexClient().isShare_fb_forum() ? View.VISIBLE : View.GONE);
                checkBox_twitter.setVisibility(AppSession.getInstance().getObvoMexClient().isShare_twitter_forum() ? View.VISIBLE : View.GONE);
            }
        }
        AppUtils.changeImageViewTintColor(getContext(), ivAttachment);
        tvPost.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // With the emoji keyboard enabled, the plain editor is hidden and the field is rebound to
        // the emoji editor. Every later use of etDiscussionText, including the mention helper and
        // text watcher below, therefore targets whichever editor is visible.
        if (MakeMojiProxy.isEnabled()) {
            etDiscussionText.setVisibility(View.GONE);
            etDiscussionText = (EditText) root.findViewById(R.id.mojiEditText);
            AppUtils.changeEditTextCursor(getContext(), etDiscussionText);
            etDiscussionText.setHint(getContext().getString(R.string.whats_on_mind));
        } else {
            root.findViewById(R.id.mojiEditText).setVisibility(View.GONE);
        }
        // Created after the editor swap so that it wraps the visible editor. The text posted is
        // taken from this helper's getRealText.
        mentionViewHelper = new MentionViewHelper(getContext(), etDiscussionText);
        mentionViewHelper.setPopupAnchorView(etDiscussionText);
        mentionViewHelper.setHyperLinkColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion()) {
            mentionViewHelper.setMentioningEnabled();
        }
        AppUtils.loadThumbnailImage(ivUserPicture, AppSession.getInstance().getMainUser().getThumbImgUrl(), AppSession.getInstance().getMainUser().getImgFullUrl(), true, false);
        tvUserName.setText(AppSession.getInstance().getMainUser().getDisplayName());
        ivAttachment.setOnClickListener(this);
        ivDiscussionImage.setOnClickListener(this);
        tvPost.setOnClickListener(this);
        mojiInputLayout = root.findViewById(R.id.mojiInputLayout);
        if (isFanwallPost) {
            ivAttachment.setVisibility(View.GONE);
        } else {
            ivAttachment.setVisibility(View.VISIBLE);
        }
        MakeMojiProxy.detatchInput(mojiInputLayout, etDiscussionText);
        MakeMojiProxy.showLeftNavigation(mojiInputLayout, false);

        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Does its work 100 ms later on tvPost's queue. The post button is shown only when the
            // trimmed text is non-empty, and the counter shows used/remaining characters; for
            // example, 150 characters give 150/1850.
            @Override
            public void afterTextChanged(final Editable s) {
                tvPost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (s.toString().trim().length() == 0) {
                            tvPost.setVisibility(View.INVISIBLE);
                        } else {
                            tvPost.setVisibility(View.VISIBLE);
                        }
                        char_limit.setText(s.toString().trim().length() + "/" + (MAX_CHAR_COUNT_FOR_FORUM_POST - s.toString().trim().length()));
                        // Over the limit, the text is cut to its first 2000 trimmed characters and
                        // the cursor moves to the end. setText re-enters this watcher, which then
                        // finds the text within the limit.
                        if (s.toString().trim().length() > MAX_CHAR_COUNT_FOR_FORUM_POST) {
                            CharSequence seq = s.toString().trim().subSequence(0, MAX_CHAR_COUNT_FOR_FORUM_POST);
                            etDiscussionText.setText(seq);

                            final TextView title = new TextView(getApplicationContext());
                            title.setText(R.string.client_name);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            title.setTextColor(Color.BLACK);

                            etDiscussionText.setSelection(etDiscussionText.getText().toString().trim().length());
                            AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity()).setTitle(R.string.client_name).setMessage(getString(R.string.character_limit_100));
                            builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                                // Acknowledging the warning installs a LengthFilter, so further
                                // typing stops at the limit instead of being truncated again.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InputFilter[] filterArray = new InputFilter[1];
                                    filterArray[0] = new InputFilter.LengthFilter(MAX_CHAR_COUNT_FOR_FORUM_POST);
                                    etDiscussionText.setFilters(filterArray);
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create();
                            // The dialog appears only on the first overflow. The flag is set
                            // either way, so later overflows truncate silently.
                            if (!character_limit_message_show)
                                builder.show();
                            character_limit_message_show = true;
                        }
                    }
                }, 100);

            }
        };
        etDiscussionText.addTextChangedListener(textWatcher);
        // Links tapped inside emoji content open in a viewer activity. A failure, such as no
        // activity being available, is caught and only logged.
        MakeMojiProxy.setHyperMojiProxyOnMojiInputLayout(mojiInputLayout, new MakeMojiProxy.HyperMojiProxy() {
            @Override
            public void onClick(String url) {
                try {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hidden until text is typed; from then on the text watcher controls its visibility.
        tvPost.setVisibility(View.INVISIBLE);
        // Builds the author's level label from the lowercase level. For the four tier names the
        // VIP program name is put in front; for example, program name VIP and display level Gold
        // give VIP - Gold.
        String level = AppSession.getInstance().getMainUser().getLevel().toLowerCase();
        String userLevel = AppUtils.getSupporterLevelDisplay(level, AppSession.getInstance().getMainUser().getDisplayLevel());
        String vip = "";
        // VIP users get the subscription program name, which falls back to VIP when blank. The
        // small icon is shown only if one is configured.
        if (AppSession.getInstance().getMainUser().isObvoMexVip()) {
            SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            vip = subscriptionControlBean.getSubscription_program_name();
            if (StringUtils.isBlank(vip)) {
                vip = "VIP";
            }
            if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                // Shows vip icon
                iVipIcon.setVisibility(View.VISIBLE);
                ImageHelper.displayDefaultImage(subscriptionControlBean.getSubscription_small_icon(), iVipIcon);
            }
        } else {
            iVipIcon.setVisibility(View.GONE);
        }
        if (level.equals("platinum") || level.equals("gold") || level.equals("silver") || level.equals("bronze")) {
            if (StringUtils.isBlank(userLevel)) {
                userLevel = vip;
            } else {
                userLevel = vip + " - " + userLevel;
            }
        }
        // Without a VIP name the combined label begins with the separator, so its leading two
        // characters are dropped.
        if (!StringUtils.isBlank(userLevel)) {
            if (StringUtils.isBlank(vip) && userLevel.startsWith(" - ")) {
                userLevel = userLevel.substring(2);
            }
        }
        tvUserLevel.setText(userLevel);

        // Verified or tagged users get the verified icon and label in the theme color, in place of
        // the level text and VIP icon.
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if ((mainUser != null) && (mainUser.isVarifieduser() || mainUser.isTaggedUser())) {
            AppUtils.setVerifiedDrawable(getContext(), mainUser.getVerified_user_icon(), ivVerfied);
            tvVerified.setText(mainUser.getVerified_user_label(getContext()));
            ivVerfied.setVisibility(View.VISIBLE);
            tvVerified.setVisibility(View.VISIBLE);
            tvUserLevel.setVisibility(View.GONE);
            ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            iVipIcon.setVisibility(View.GONE);
        } else {
            ivVerfied.setVisibility(View.GONE);
            tvVerified.setVisibility(View.GONE);
            tvUserLevel.setVisibility(View.VISIBLE);
        }
        // Multi-line text with sentence capitalisation; setSingleLine(false) and no horizontal
        // scrolling let long posts wrap.
        etDiscussionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etDiscussionText.setSingleLine(false);
        etDiscussionText.setHorizontallyScrolling(false);

        // get my group
        if (!isFanwallPost) {
            // Fan-wall posts have no group, so only other posts fetch groups. The request is
            // synchronous, so it runs on a worker thread behind a progress dialog.
            showProgressDialog(R.string.dialog_msg_wait, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On success, the fetched groups replace the user's forum groups in both the
                    // user manager and the session. On failure, or when there is no user, the
                    // stored list is kept and the picker is still built.
                    Response response = requestMyGroups();
                    if (response != null && response.isSuccess()) {
                        ResponseList<GroupItem> rl = (ResponseList) response;
                        ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
                        for (GroupItem groupItem : rl) {
                            groups.add(groupItem);
                        }
                        MainUser user = AppDelegate.getUserManager().getUser();
                        user.setForum_groups(groups);
                        AppDelegate.getUserManager().setUser(user);
                        AppSession.getInstance().setMainUser(user);
                    }
                    // Back on the UI thread the dialog closes and the picker is built from
                    // whatever group list is now stored.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            setSelectGroupView(root);
                        }
                    });
                }
            }).start();
        }

        ivClose.setOnClickListener(this);

        return root;
    }

    /**
     * Builds the group picker when groups are active. A synthetic All item is inserted at index 0,
     * so index 0 means no group (-1) and any other index selects that item's cms id.
     */
    private void setSelectGroupView(View root) {
        group_filterView = root.findViewById(R.id.container_select_group);
        group_filterView.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (!AppUtils.isGroupActive()) {
            group_filterView.setVisibility(View.GONE);
        } else {
            group_filterView.setVisibility(View.VISIBLE);
            Spinner spinner = root.findViewById(R.id.spinner_group);
            final ArrayList<GroupItem> allForumGroupList = AppUtils.getAllForumGroupList();
            GroupItem groupItem1 = new GroupItem();
            groupItem1.setTitle(getString(R.string.title_all));
            allForumGroupList.add(0, groupItem1);
            adapter = new GroupSpinnerAdapter(getActivity(), allForumGroupList);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        selectedGroup = allForumGroupList.get(position).getCms_id();
                    } else {
                        selectedGroup = -1;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (isEditing && editedGroup != null) {
                // Only the post's first group is matched. If several list items share its cms id,
                // the last match is selected because the loop does not stop early.
                if (editedGroup.getForum_groups().size() > 0) {
                    GroupItem groupItem = editedGroup.getForum_groups().get(0);
                    for (int i = 0; i < allForumGroupList.size(); i++) {
                        GroupItem groupItem2 = allForumGroupList.get(i);
                        if (groupItem.getCms_id() == groupItem2.getCms_id()) {
                            spinner.setSelection(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The post being edited, taken from the arguments. After a successful update it is replaced by
     * the server's copy in onGroupPostUpdated.
     */
    private Group editedGroup;


    /**
     * Prefills the editor when editing. The text goes through the mention helper, and an existing
     * thumbnail is loaded from its URL at half the stored size; for example, 1080x1920 loads as
     * 540x960. mFullImagePath then holds a URL rather than a file, which works because an
     * unchanged attachment reuses the stored dimensions in startDiscussions.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isEditing && editedGroup != null) {
            mentionViewHelper.setText(editedGroup.getActual_name());
            if (editedGroup.hasPhoto() || editedGroup.hasVideo()) {
                isImage = true;
                ivDiscussionImage.setVisibility(View.VISIBLE);
                ivAttachment.setVisibility(View.GONE);
                mFullImagePath = editedGroup.getImgThumbUrl();
                Glide.with(getContext())
                        .load(mFullImagePath)
                        .placeholder(R.drawable.baner_place_holder)
                        .error(R.drawable.baner_place_holder)
                        .override(editedGroup.getImage_width() / 2, editedGroup.getImage_height() / 2)
                        .into(ivDiscussionImage);
                // A video post also counts as an image because its thumbnail is shown.
                // mFullVideoPath becomes the server URL, which the attachment menu uses for
                // playback.
                if (editedGroup.hasVideo()) {
                    isVideo = true;
                    isImage = true;
                    mFullVideoPath = editedGroup.getVideoFullUrl();
                    ivDiscussionVideoPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    isVideo = false;
                    ivDiscussionVideoPlayIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_tab_new_discussion);
    }

    /**
     * Subscribes to API results and upload broadcasts while the fragment is started. The receiver
     * is registered as not exported, so only broadcasts from the app itself reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED");
        intentFilter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED");
        ContextCompat.registerReceiver(getActivity(), mNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onResume() {
        super.onResume();
        overrideDefaultSoftInputBehavior();
    }

    /**
     * Keeps the keyboard open and resizes the layout while this screen is resumed; onPause
     * switches back to a hidden-keyboard mode.
     */
    private void overrideDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Dispatches every result. The permission helper and the Facebook callback manager see all
     * codes first, and a Twitter composer result closes the screen. Video and photo branches
     * return once handled; anything else, including the gallery-video branch, which does not
     * return, falls through to the image picker at the end.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_TWITTER_POST) {
            finishActivity();
        }
        // Camera video: the URI stored by the picker is checked against the limits before it is
        // shown.
        if (requestCode == REQUEST_CODE_VIDEO_EDITING_BEFORE && resultCode == Activity.RESULT_OK) {
            if (!checkVideoDurationAndSize(imagePicker.getVideoUri())) {
                return;
            }
            handleVideo(imagePicker.getVideoUri());
            return;
        } else if (requestCode == REQUEST_GALLERY_VIDEO_BEFORE && resultCode == Activity.RESULT_OK) {
            // Gallery video: the content URI is resolved to a file path, checked, and then shown.
            if (!checkVideoDurationAndSize(ImagePicker.getRealPathFromURI(getContext(), data.getData())))
                return;

            handleVideo(ImagePicker.getRealPathFromURI(getContext(), data.getData()));
        }
        /*
        Processing the video received from the editing screen
         */
        if (requestCode == REQUEST_CODE_VIDEO_EDITING) {
            // The edited video path is the second entry of the typeUri array. When the editor
            // returns no data, only a toast is shown.
            if (data != null) {
                selectedHashTag = data.getStringExtra("intent_key_hashtag");
                selectedOverlayID = data.getIntExtra("intent_key_overlay_id", -1);
                handleVideo(data.getStringArrayExtra("typeUri")[1]);
            } else {
                Toast.makeText(getContext(), getString(R.string.no_video_file_selected), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Result from PhotoEditingActivity. Request codes that AppUtils.isEncodedRequestCode
        // matches to the base code are accepted too, and the edited file already in mFullImagePath
        // is then shown.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_PHOTO_EDITING || AppUtils.isEncodedRequestCode(requestCode, REQUEST_CODE_PHOTO_EDITING))) {
            handleImage();
            return;
        } else if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_PHOTO_EDITING_BEFORE ||
                AppUtils.isEncodedRequestCode(requestCode, REQUEST_CODE_PHOTO_EDITING_BEFORE)
                || requestCode == REQUEST_GALLERY_IMAGE || AppUtils.isEncodedRequestCode(requestCode, REQUEST_GALLERY_IMAGE))) {
            // A fresh camera or gallery image is sent through PhotoEditingActivity before it is
            // shown, carrying any hashtag and overlay id picked so far. Without typeUri, the
            // result falls through to the picker below.
            if (data != null && data.getStringArrayExtra("typeUri") != null) {
                mFullImagePath = data.getStringArrayExtra("typeUri")[1];
                selectedHashTag = data.getStringExtra("intent_key_hashtag");
                selectedOverlayID = data.getIntExtra("intent_key_overlay_id", -1);
                Intent in = new Intent(getActivity(), PhotoEditingActivity.class);
                in.putExtra("imagePath'", mFullImagePath);
                AppUtils.startActivity(NewDiscussionFragment.this, in, REQUEST_CODE_PHOTO_EDITING);
                return;
            }
        }
        // Keeps the hashtag and overlay from results that did not take the editor-forwarding
        // branch above.
        if (data != null && (requestCode == REQUEST_GALLERY_IMAGE || requestCode == REQUEST_CODE_PHOTO_EDITING_BEFORE)) {
            if (data != null && data.hasExtra("intent_key_hashtag")) {
                selectedHashTag = data.getStringExtra("intent_key_hashtag");
                selectedOverlayID = data.getIntExtra("intent_key_overlay_id", -1);
            }
        }
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns true only if the file opens as media and is at most 25 s long and 20 MB in size;
     * otherwise it shows a message. Both values are truncated: 26,000 ms is 26 s and fails, while
     * 21,000,000 bytes divided by 1,048,576 gives 20 and passes.
     */
    private boolean checkVideoDurationAndSize(String path) {
        MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(path));
        if (mp == null) {
            showMsg(getString(R.string.warning_file_currupted));
            return false;
        }
        long fileSizeInBytes = new File(path).length();
        int duration = mp.getDuration();
        long duration1 = TimeUnit.MILLISECONDS.toSeconds((long) duration);
        mp.release();
        if (duration1 > MAX_VIDEO_DURATION) {
            showMsg(getString(R.string.msg_video_duration));
            return false;
        } else if (fileSizeInBytes / 1048576 > MAX_VIDEO_SIZE) {
            showMsg(getString(R.string.msg_file_size));
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the picker's pending state and both image paths after recreation, so a camera or
     * editor result that returns to a new instance still finds its file.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (imagePicker != null) {
                imagePicker.getImagePicker().restoreState(savedInstanceState);
            }
            mFullImagePath = savedInstanceState.getString(STATE_FULL_IMAGE_PATH);
            mOriginalImagePath = savedInstanceState.getString(STATE_ORIGINAL_IMAGE_PATH);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The permission check may start an asynchronous request. Once it is granted, the
            // callback calls onClick again with the same view, and the picker opens then.
            case R.id.ivAttachment:
                KeyBoard.hide(getActivity());
                if (!isPermissionGranted(v)) {
                    return;
                }
                imagePicker.resetImagePath();
                imagePicker.pick();
                break;
            case R.id.ivDiscussionImage:
                // Tapping the attachment offers only remove for photos, and play plus remove for
                // videos. which 0 means play only when the list has two rows.
                final String[] pickerRows;
                if (isImage && !isVideo) {
                    pickerRows = new String[]{getString(R.string.picker_remove_image)};
                } else {
                    pickerRows = new String[]{getString(R.string.dialog_txt_play_video), getString(R.string.picker_remove_video)};
                }
                new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setItems(pickerRows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0 && pickerRows.length == 2) {
                            Intent intent = new Intent(getActivity(), InternalVideoPlayer.class);
                            intent.putExtra("url", mFullVideoPath);
                            intent.putExtra("card_content_id", "12345");
                            startActivity(intent);
                        } else {
                            // Removal clears both paths and both sets of flags, so the next post
                            // or update is sent without an attachment. When editing, the cleared
                            // flags also reach changeStatusOfImageForForumPostAsync after the
                            // update.
                            isImage = false;
                            isVideo = false;
                            isImageEdited = false;
                            isVideoEdited = false;
                            mFullImagePath = null;
                            mOriginalImagePath = null;
                            ivDiscussionImage.setImageBitmap(null);
                            ivDiscussionImage.setVisibility(View.GONE);
                            ivDiscussionVideoPlayIcon.setVisibility(View.GONE);
                            ivAttachment.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }


                    }
                }).show();
                break;
            case R.id.tvPost:
                // Posting needs a network. Editing sends an update and a fan-wall post sends a
                // wall message. A new post is blocked while discussionStarted shows that a create
                // request is pending, which stops double taps from creating duplicates.
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    showWarningDialog(R.string.warning_internet);
                    return;
                }
                if (isEditing) {
                    updateDiscussion();
                } else if (isFanwallPost) {
                    requestFanwallPost();
                } else {
                    if (discussionStarted) {
                        return;
                    }
                    showProgressDialog(R.string.dialog_msg_wait);
                    startDiscussions();
                }
                break;
            case R.id.ivClose:
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
            if (isEditing) {
                updateDiscussion();
            } else if (!discussionStarted) {
                // Post by keyboard.
                showProgressDialog(R.string.dialog_msg_wait);
                startDiscussions();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        revertToDefaultSoftInputBehavior();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagePicker != null) {
            imagePicker.getImagePicker().saveState(outState);
        }
        outState.putString(STATE_FULL_IMAGE_PATH, mFullImagePath);
        outState.putString(STATE_ORIGINAL_IMAGE_PATH, mOriginalImagePath);
    }

    private void revertToDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Undoes both registrations made in onStart. The receiver is removed from the same activity it
     * was registered on.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        getActivity().unregisterReceiver(mNotificationReceiver);
    }

    /**
     * Releases the picker and resets the delegate to the no-op, so callbacks arriving after detach
     * do not reach the old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        imagePicker.clear();
        imagePicker = null;
        mDelegate = NewDiscussionDelegate.NULL;
    }

    /**
     * Sends the wall message with the plain text and the duration converted from minutes to
     * seconds; for example, 30 becomes 1800. The response is handled under PutWallMessage in
     * mApiListaner, which deducts the coin amount.
     */
    private void requestFanwallPost() {
        RequestBuilder.FanWallPostBuilder builder = RequestBuilder.getFanWallPostBuilder();

        builder.setText(MakeMojiProxy.isEnabled() ? MakeMojiProxy.toPlainText(mentionViewHelper.getRealText()).trim() : mentionViewHelper.getRealText().toString().trim());
        builder.setDuration(TimeUnit.SECONDS.convert(fanWallPostDuration, TimeUnit.MINUTES));
        showProgressDialog(R.string.dialog_msg_wait);
        AppDelegate.getAPIClient().request(RequestType.PutWallMessage, builder.build(), TAG_PUT_WALL_MESSAGE);
    }

    /*
    Updating forum Post created by user
     */
    private void updateDiscussion() {
        // Editing reuses startDiscussions, which sends an update request instead of a create
        // because isEditing is set.
        showProgressDialog(R.string.dialog_msg_wait);
        startDiscussions();
    }

    /**
     * Set while a create or update is in flight. The failure paths and recieveGroupMethod reset it
     * so the user can post again.
     */
    private boolean discussionStarted = false;

    /**
     * Builds the create or update request from the text, any editor hashtag, the chosen group, the
     * author id and the thumbnail size. Emoji content is flattened to plain text when the emoji
     * keyboard is on. Builder validation errors arrive as ErrorFilling and are shown on the text
     * field.
     */
    private void startDiscussions() {
        try {
            discussionStarted = true;
            boolean isMojiMode = MakeMojiProxy.isEnabled();

            String text = isMojiMode ? MakeMojiProxy.toPlainText(mentionViewHelper.getRealText()).trim() : mentionViewHelper.getRealText().toString().trim();
            // The hashtag is appended directly; for example, Great match and finals give Great
            // match#finals.
            if (!TextUtils.isEmpty(selectedHashTag)) {
                text += "#" + selectedHashTag;
            }
             /*
            If post text is less than 10 don't allow to post and give warning.
             */
            if (!StringUtils.isBlank(text) && text.length() < 10) {
                // Blank text skips this warning. The length includes the appended hashtag, so hi
                // with hashtag go is five characters and is rejected.
                dismissProgressDialog();
                final TextView title = new TextView(getApplicationContext());
                title.setText(R.string.client_name);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                title.setTextColor(Color.BLACK);
                AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity()).setTitle(R.string.client_name).setMessage(getString(R.string.min_character_limit_10));
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                discussionStarted = false;
                return;
            }

            final RequestBuilder.GroupBuilder builder = RequestBuilder.getGroupBuilder();
            builder.setName(text);
            // Index 0 of the spinner leaves selectedGroup at -1, so no group ids are sent.
            if (selectedGroup != -1) {
                ArrayList<String> list = new ArrayList<>();
                list.add(selectedGroup + "");
                builder.setForumGroupIds(list);
            }
            builder.setCreatedBy(AppDelegate.getUserManager().getUser().getId());
            // Real dimensions are sent only for an attachment that has a path. Text-only posts
            // send 0x0 and are marked active at once.
            if (isImage && !TextUtils.isEmpty(mFullImagePath)) {
                // Keep the existing attachment size unless a new image or video was selected
                if (isEditing && (editedGroup != null) && !isImageEdited && !isVideoEdited) {
                    builder.setThumbImageHeight(Integer.toString(editedGroup.getImage_height()));
                    builder.setThumbImageWidth(Integer.toString(editedGroup.getImage_width()));
                    builder.setIsActive(true);
                } else {
                    // A new attachment's size is read from the file header alone, since
                    // inJustDecodeBounds decodes no pixels. The post is sent inactive, and
                    // hitServerToRemoveAttachmentFromPost changes its status once the upload
                    // completes.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inMutable = true;
                    options.inSampleSize = ImageUtils.calculateInSampleSize(options, 480, 480);
                    BitmapFactory.decodeFile(mFullImagePath, options);
                    builder.setThumbImageWidth(Integer.toString(options.outWidth));
                    builder.setThumbImageHeight(Integer.toString(options.outHeight));
                    builder.setIsActive(false);
                }
            } else {
                builder.setThumbImageHeight(Integer.toString(0));
                builder.setThumbImageWidth(Integer.toString(0));
                builder.setIsActive(true);
            }

            // An update targets the edited post's id. Both requests use TAG so that mApiListaner
            // receives them.
            if (isEditing && editedGroup != null) {
                builder.setPathIds(editedGroup.getId());
                AppDelegate.getAPIClient().request(RequestType.UpdateGroup, builder.build(), TAG);
            } else {
                AppDelegate.getAPIClient().request(RequestType.PutGroup, builder.build(), TAG);
            }
        } catch (ErrorFilling e) {
            dismissProgressDialog();
            handleErrorFilling(e);
            discussionStarted = false;
        }
    }

    /**
     * Uploads the attachment for a saved post. A thumbnail decoded at a sample size suited to
     * about 480x480 is saved as group_thumb, then uploaded together with the video or the full
     * image under the post id. Nothing is uploaded when mFullImagePath is empty, which is the
     * text-only case; results return as upload broadcasts.
     */
    private void receiveGroup(Group group) {
        // Upload image
        String gid = group.getId();
        if (!TextUtils.isEmpty(mFullImagePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inMutable = true;
            BitmapFactory.decodeFile(mFullImagePath, opts);
            // The sample size is computed from the bounds just read. The second decode then
            // produces the reduced bitmap, which is recycled once saved.
            opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, 480, 480);
            opts.inJustDecodeBounds = false;

            Bitmap thumb = BitmapFactory.decodeFile(mFullImagePath, opts);
            String thumbPath = ImageUtils.saveBitmap(thumb, ImagePicker.directory(getActivity()), "group_thumb");
            if (thumb != null) thumb.recycle();

            if (!TextUtils.isEmpty(mFullVideoPath)) {
                AWSImageManager.uploadImageForId(thumbPath, gid, false, AWSImageManager.imageType.FORUM_POST_VIDEO_THUMB);
                AWSImageManager.uploadVideoFullForId(mFullVideoPath, gid, AWSImageManager.imageType.FORUM_POST_VIDEO);
            } else {
                AWSImageManager.uploadImageForId(thumbPath, gid, false, AWSImageManager.imageType.FORUM_POST_IMAGE_THUMB);
                AWSImageManager.uploadImageFullForId(mFullImagePath, gid, AWSImageManager.imageType.FORUM_POST_IMAGE_ORIGINAL);
            }

        }
        KeyBoard.hide(getActivity());

    }

    /**
     * Clears any old error, then scans the errors from the end of the list and marks the text
     * field for each one with id 60; other ids are ignored.
     */
    private void handleErrorFilling(ErrorFilling e) {
        etDiscussionText.setError(null);
        if (e != null) {
            List<InvalidData> errors = e.getErrors();
            for (int i = errors.size() - 1; i >= 0; i--) {
                if (errors.get(i).getErrorId() == 60) {
                    etDiscussionText.setError(getString(R.string.invalid_group_name));
                    etDiscussionText.requestFocus();
                }
            }
        }

    }

    /**
     * isImage is true for any attachment, videos included, because a video's thumbnail is an
     * image; isVideo tells the two apart.
     */
    private boolean isImage;
    private boolean isVideo;

    /**
     * Shows the edited image from mFullImagePath. The first decode only reads the bounds and
     * returns no bitmap, so the full decode below always runs. Images narrower than 480 px are
     * rejected and both paths cleared.
     */
    protected void handleImage() {

        isImage = true;
        isVideo = false;
        mFullVideoPath = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inMutable = true;

        Bitmap thumb = BitmapFactory.decodeFile(mFullImagePath, opts);

        if (opts.outWidth < 480) {
            mFullImagePath = null;
            mOriginalImagePath = null;
            showWarning(R.string.small_image_warning);
            return;
        }


        if (thumb == null) {
            // The target size is 1.25 times the crop dimensions. If decoding fails, the sample
            // size goes up by one per try, so a start of 2 then tries 3, 4, 5 and 6, for at most
            // five decodes.
            int width = (int) (getResources().getDimension(R.dimen.group_crop_width) * 1.25f);
            int height = (int) (getResources().getDimension(R.dimen.group_crop_height) * 1.25f);
            int size = ImageUtils.calculateInSampleSize(opts, width, height);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = size;
            int count = 1;
            thumb = BitmapFactory.decodeFile(mFullImagePath, opts);
            // Retry with a larger sample size while decoding fails
            while (thumb == null && count < 5) {
                opts.inSampleSize = size + (count++);
                thumb = BitmapFactory.decodeFile(mFullImagePath, opts);
            }

        }
        // Rotates by the file's EXIF orientation so camera photos show upright.
        thumb = rotateBitmapIfNeeded(mFullImagePath, thumb);

        ivDiscussionImage.setImageBitmap(thumb);
        ivDiscussionImage.setVisibility(View.VISIBLE);
        ivAttachment.setVisibility(View.GONE);

        isImageEdited = true;
    }

    /*
    Displaying selected video
     */
    private void handleVideo(String fullVideoPath) {
        isImage = true;
        isVideo = true;

        // A path starting with /name/ is moved onto external storage, keeping the rest; for
        // example, /name/Movies/a.mp4 becomes the storage root plus /Movies/a.mp4.
        if (fullVideoPath.startsWith("/name/")) {
            fullVideoPath = Environment.getExternalStorageDirectory().getPath() + fullVideoPath.substring("/name".length());

        }
        // A full-screen-sized frame becomes the preview and is saved as the image file uploaded as
        // the video thumbnail.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fullVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        ivDiscussionImage.setImageBitmap(bitmap);
        ivDiscussionImage.setVisibility(View.VISIBLE);
        ivAttachment.setVisibility(View.GONE);
        mFullVideoPath = fullVideoPath;

        ivDiscussionVideoPlayIcon.setVisibility(View.VISIBLE);
        String filePath = ImagePicker.generateAttachmentFile(getContext()).getPath();
        // The new thumbnail file's path gets the same rebasing.
        if (filePath.startsWith("/name/")) {
            filePath = Environment.getExternalStorageDirectory().getPath() + filePath.substring("/name".length());

        }
        // If the thumbnail could not be written, for example because no frame could be extracted,
        // the file stays empty. The whole video selection is then undone with a corrupted-file
        // message.
        saveBitmapOnFile(filePath, bitmap);
        if (new File(filePath).length() == 0) {
            isImage = false;
            isVideo = false;
            mFullVideoPath = null;
            ivDiscussionImage.setImageBitmap(null);
            ivDiscussionImage.setVisibility(View.GONE);
            ivDiscussionVideoPlayIcon.setVisibility(View.GONE);
            ivAttachment.setVisibility(View.VISIBLE);
            showMsg(getString(R.string.warning_file_currupted));
            return;
        }
        // The saved thumbnail becomes mFullImagePath, so video posts pass the isImage and path
        // checks in startDiscussions and receiveGroup.
        mFullImagePath = filePath;
        isVideoEdited = true;
    }


    /**
     * Bitmap rotation if needed otherwise just return the same bitmap
     */
    private Bitmap rotateBitmapIfNeeded(String path, Bitmap bitMap) {
        File file = new File(path);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }


        int rotation = (exif != null) ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;

        if (rotation == ExifInterface.ORIENTATION_NORMAL || rotation == ExifInterface.ORIENTATION_UNDEFINED) {
            return bitMap;
        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        if (rotationAngle == 0) {
            return bitMap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            return Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
        }
    }

    /**
     * Handles responses for the two subscribed tags by switching on the request type each response
     * carries.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG);
            addSubscription(TAG_PUT_WALL_MESSAGE);
        }

        @Override
        protected void onAPIResult(String reqKey, Response response) {
            RequestType reqType = response.getRequestType();
            switch (reqType) {
                // A successful wall post deducts the cost as a negative increment, so 50 coins
                // become -50. It then announces new fan-wall posts and tells the delegate.
                case PutWallMessage:
                    if (response.isSuccess()) {
                        CoinManager.incrementUserBalanceAsync(fanwallPostCoinAmount * -1, false, -1, null);
                        getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.FANWALL_POSTS"));
                        mDelegate.onFanWallPost();
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    dismissProgressDialog();
                    break;

                // A created post first reports the overlay use. With community group visibility
                // on, any configured forum coin reward is granted before continuing, and a failed
                // reward stops the flow with an error. With visibility off, the post is handled
                // and a review dialog closes the screen.
                case PutGroup:
                    if (response.isSuccess()) {
                        final Group group = (Group) response;

                        hitUpdateOverlayCount();
                        if (AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().isGroup_visibility()) {
                            // Check if user has any forum post coins earning
                            double postInForum = 0;
                            // A missing coin configuration counts as a reward of zero.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                postInForum = AppSession.getInstance().getObvoMexClient().getCoin_earned().getPost_in_forum();
                            if (postInForum > 0) {
                                CoinManager.rewardCoinsAsync(postInForum, false, 3, new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(Response result) {
                                        if (!result.isSuccess()) {
                                            dismissProgressDialog();
                                            getBaseActivity().showResponseError(result);
                                            discussionStarted = false;
                                            return;
                                        }
                                        recieveGroupMethod(group);
                                    }
                                });
                            } else {
                                recieveGroupMethod(group);
                            }
                        } else {
                            receiveGroupMethodWithOutClosingActivity(group);
                            showSentForReviewDialog();

                        }
                    } else {
                        dismissProgressDialog();
                        // Status 451 ends the screen with that value as the activity result
                        // instead of showing an error.
                        if (response.getHttpStatusCode() == 451) {
                            getActivity().setResult(451);
                            getActivity().finish();
                            return;
                        }
                        discussionStarted = false;
                        getBaseActivity().showResponseError(response);
                    }
                    break;

                // The update response is stamped with the current user as creator and with the
                // local media flags before onGroupPostUpdated decides whether uploads are needed.
                case UpdateGroup:
                    if (response.isSuccess()) {
                        hitUpdateOverlayCount();
                        Group updatedGroup = (Group) response;
                        updatedGroup.setCreated_by(AppSession.getInstance().getMainUser());
                        updatedGroup.setHas_photo(isImage);
                        updatedGroup.setHas_video(isVideo);
                        onGroupPostUpdated(updatedGroup);
                    } else {
                        discussionStarted = false;
                        dismissProgressDialog();
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }

        }
    };

    /**
     * Runs after a main upload finishes and completes the flow that recieveGroupMethod deferred
     * for media posts. It reports the attachment status on a worker thread, then continues on the
     * UI thread. Edits return the post to the caller or show the review dialog; new posts send
     * analytics, announce the change, notify the delegate and start sharing. It stops if the
     * fragment was detached in the meantime.
     */
    private void hitServerToRemoveAttachmentFromPost(final String groupId, final boolean hasImage, final boolean hasVideo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestContext.changeStatusOfImageForForumPost(groupId, hasImage, hasVideo);
                if (getActivity() == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if (isEditing) {
                    //Check if community visibility is on.
                    if (AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().isGroup_visibility()) {
                        // Returns the updated post to the caller; onUploadSuccess has already set
                        // its media flags.
                        getActivity().setResult(Activity.RESULT_OK, new Intent("com.obvomex.ObvoMex.intent.action.USER_UPDATED").putExtra(NewDiscussionActivity.GROUP, editedGroup.toBundle()));
                        getActivity().finish();

                    } else {//Show alert dialog
                        showSentForReviewDialog();
                    }
                } else {
                    sendPostCreatedCleverTapEvent(tempGroup, hasImage, hasVideo);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(tempGroup.getTypeGA(hasImage, hasVideo), "Forum Post Created", tempGroup.getName() + " - " + AppSession.getInstance().getMainUser().getUsername());
                    TammAnalyticsManager.callNewTammAnalytics("post_gift_directmsg", "ForumPost", false, null, false, null, null, null, null, null);
                    getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));
                    mDelegate.onRetriveNewGroup(tempGroup, true);
                    shareSocialPost(tempGroup);
                }
                    }
                });
            }
        }).start();
    }


    /**
     * A failed full-image, video or video-thumbnail upload shows a warning naming the media,
     * passes a null group to the delegate and closes the screen. Image-thumbnail failures match no
     * case and cause no action.
     */
    private void onUploadFail(AWSImageManager.imageType imageType, String key) {
        switch (imageType) {
            case FORUM_POST_IMAGE_ORIGINAL:
                showUploadFailMessage("Image");
                mDelegate.onRetriveNewGroup(null, true);
                finishActivity();
                break;

            case FORUM_POST_VIDEO:
            case FORUM_POST_VIDEO_THUMB:
                showUploadFailMessage("Video");
                mDelegate.onRetriveNewGroup(null, true);
                finishActivity();

                break;
        }
    }

    private void showUploadFailMessage(String notificationMediaName) {
        BaseActivity activity = ((NewDiscussionFragment) this).getBaseActivity();
        if (activity != null) {
            activity.showWarning(String.format(getString(R.string.error_image_upload), notificationMediaName));
        }
    }

    /**
     * Extracts the post id from the storage key and ignores keys without one. Only the full image
     * and the video finish the flow; thumbnail completions are ignored. A video reports both image
     * and video, because its thumbnail counts as the image. Nothing runs when isAlive returns
     * false.
     */
    private void onUploadSuccess(AWSImageManager.imageType imageType, String key) {
        final String gid = AppUtils.getGroupIdFromfileName(key);
        if (StringUtils.isBlank(gid))
            return;

        switch (imageType) {
            case FORUM_POST_IMAGE_ORIGINAL:
                if (this.isAlive()) {
                    if (isEditing && (editedGroup != null)) {
                        editedGroup.setHas_photo(true);
                    }
                    hitServerToRemoveAttachmentFromPost(gid, true, false);
                }
                break;
            case FORUM_POST_VIDEO:
                if (this.isAlive()) {
                    if (isEditing && (editedGroup != null)) {
                        editedGroup.setHas_video(true);
                    }

                    hitServerToRemoveAttachmentFromPost(gid, true, true);
                }
                break;

        }
    }


    /**
     * Only the attachment button is checked; other views pass. A new helper is made on each call,
     * and if any permission is missing it is requested and false is returned; the grant callback
     * then calls onClick again so the pick resumes.
     */
    private boolean isPermissionGranted(View view) {
        if (view.getId() == R.id.ivAttachment) {
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // Limits the explanation dialog to once per helper, which means once per tap.
                boolean hasAskedFor = false;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    NewDiscussionFragment.this.onClick(view);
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
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }
            });

            if (!permissionHelper.isPermissionGranted(permissions)) {
                permissionHelper.request(permissions);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * The request button asks again for the given permissions through requestAfterExplanation.
     */
    private void showAlertDialog(String title, String msg, final String[] permissions) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.request_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permissions);
            }
        });
        builder.create().show();
    }

    /**
     * Tells the user the post is hidden pending review; any button closes the screen.
     */
    private void showSentForReviewDialog() {
        ButtonDialogFragment.Builder diagBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.group_visibilty_hidden_msg), "ButtonDialogFragment");
        diagBuilder.addButton("ok", getString(R.string.button_ok));
        diagBuilder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {
                finishActivity();
            }
        });
        diagBuilder.showDialog(getActivity());
    }

    /**
     * Callbacks to the host. A parent fragment or the activity implements them, and NULL is the
     * do-nothing fallback used when neither does.
     */
    public interface NewDiscussionDelegate {

        void onFanWallPost();

        /**
         * Receives the new post, or null after an upload failure. The flag is true when the call
         * follows an upload and false for text-only posts.
         */
        void onRetriveNewGroup(Group newGroup, boolean isFromEditedGroup);

        NewDiscussionDelegate NULL = new NewDiscussionDelegate() {

            @Override
            public void onFanWallPost() {
            }

            @Override
            public void onRetriveNewGroup(final Group newGroup, boolean isFromEditedGroup) {
            }
        };
    }

    /**
     * Lets the emoji panel handle back first; returning false leaves back handling to the
     * activity.
     */
    @Override
    public boolean onBackButtonPressed() {
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) return MakeMojiProxy.onBackPressed(mojiInputLayout);
        else return false;
    }

    public GroupImagePicker getGroupImagePicker() {
        return imagePicker;
    }

    /*
    Saving bitmap on file.
     */
    private void saveBitmapOnFile(String path, Bitmap bmp) {
        // Writes the bitmap as PNG, for which the quality value has no effect. Failures, including
        // a null bitmap, are only logged and can leave an empty file, which handleVideo detects by
        // its length.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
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
     * One-button informational dialog whose action needs no handling.
     */
    private void showMsg(String str) {
        ButtonDialogFragment.Builder diagBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), str);
        diagBuilder.addButton("ok", getString(R.string.button_ok)).
                setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {

                    }
                });
        diagBuilder.showDialog(getBaseActivity());
    }

    /**
     * Records a post-created analytics event. Both flags true give Video post, image only gives
     * Photo post, and anything else gives Text post. Names longer than 1024 characters are cut to
     * their first 1024.
     */
    private void sendPostCreatedCleverTapEvent(Group group, Boolean hasImage, Boolean hasVideo) {
        if (group != null) {
            HashMap<String, Object> clevertapParams = new HashMap<>();
            clevertapParams.put("Publisher", AppSession.getInstance().getMainUser().getUsername());
            clevertapParams.put("Content Type", (((hasImage != null) && hasImage.booleanValue()) && ((hasVideo != null) && hasVideo.booleanValue())) ? "Video post" : ((hasImage != null) && hasImage.booleanValue()) ? "Photo post" : "Text post");
            String forumPostName = group.getName();
            clevertapParams.put("Forum Post Name", (!StringUtils.isBlank(forumPostName) && (forumPostName.length() > 1024)) ? forumPostName.substring(0, 1024) : forumPostName);

            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Forum Post Created", clevertapParams);
        }
    }

    /**
     * Send request for getting my forum groups from server synchronously
     *
     * @return response from server.
     */
    private Response requestMyGroups() {
        // Returns null when there is no main user. The call blocks, so it has to stay off the main
        // thread, as it does in onCreateView.
        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        if (mainUser == null) return null;

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(mainUser.getId());
        APIRequest request = builder.build();
        return AppDelegate.getAPIClient().requestSync(RequestType.GetMyForumGroup, request, "GET_MY_GROUPS");
    }

    /**
     * Shares post on facebook.
     */
    private void shareOnFacebook(final Group group) {
        // Opens the Facebook link share for the post URL. Success, cancel and error all continue
        // to the Twitter step, as does a device where the dialog cannot be shown. The callback
        // manager created here receives its results through onActivityResult.
        String shareUrl = AppUtils.getShareUrl(false, group.getId(), false);
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            authenticateAndShareOnTwitter(group);
            return;
        }
        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                authenticateAndShareOnTwitter(group);
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
                authenticateAndShareOnTwitter(group);
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                authenticateAndShareOnTwitter(group);
            }
        });

        ShareDialog.show(this, shareContent);
    }

    /**
     * Shares the post on the social networks selected by the user, otherwise closes the screen.
     */
    private void shareSocialPost(final Group group) {
        // The Facebook step hands on to Twitter itself, so Twitter is started here only when
        // Facebook is unchecked.
        if (checkBox_facebook.isChecked()) {
            shareOnFacebook(group);
        } else if (checkBox_twitter.isChecked()) {
            authenticateAndShareOnTwitter(group);
        } else {
            finishActivity();
        }
    }

    /**
     * Authenticates with twitter if needed and shares the post.
     */
    private void authenticateAndShareOnTwitter(final Group group) {
        // Ends the sharing chain by closing the screen when Twitter is unchecked. Without an
        // active session it authorizes first; a failed authorization shows a toast and logs the
        // message.
        if (!checkBox_twitter.isChecked()) {
            finishActivity();
            return;
        }
        if (TwitterCore.getInstance().getSessionManager().getActiveSession() == null) {
            if (mTwitterAuthClient == null) mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    sharePostOnTwitter(group);
                }

                @Override
                public void failure(TwitterException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    AndroidLogger.logException(e.getMessage());
                }
            });
        } else {
            sharePostOnTwitter(group);
        }
    }

    /**
     * Share post on twitter.
     */
    private void sharePostOnTwitter(final Group group) {
        // Opens the tweet composer prefilled with the post URL under the active session. Its
        // result returns as REQUEST_CODE_TWITTER_POST, which closes the screen in
        // onActivityResult.
        String shareUrl = AppUtils.getShareUrl(false, group.getId(), false);
        Intent shareTweet = new ComposerActivity.Builder(getContext()).session((TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession()).text(shareUrl).createIntent();
        startActivityForResult(shareTweet, REQUEST_CODE_TWITTER_POST);
    }


    /**
     * Starts the uploads and records the new post. Text-only posts finish here with analytics, a
     * broadcast, the delegate call and sharing. Posts with media wait for the upload broadcast,
     * and hitServerToRemoveAttachmentFromPost finishes them.
     */
    private void recieveGroupMethod(Group group) {
        receiveGroup(group);
        discussionStarted = false;
        tempGroup = group;
        if (StringUtils.isBlank(mFullImagePath) && StringUtils.isBlank(mFullVideoPath)) {
            sendPostCreatedCleverTapEvent(tempGroup, false, false);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(group.getTypeGA(false, false), "Forum Post Created", group.getName() + " - " + AppSession.getInstance().getMainUser().getUsername());
            TammAnalyticsManager.callNewTammAnalytics("post_gift_directmsg", "ForumPost", false, null, false, null, null, null, null, null);
            getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));
            dismissProgressDialog();
            mDelegate.onRetriveNewGroup(tempGroup, false);

            shareSocialPost(tempGroup);
        }

    }

    /**
     * Same as recieveGroupMethod but without social sharing. It is used when community visibility
     * is off, where the review dialog closes the screen instead.
     */
    private void receiveGroupMethodWithOutClosingActivity(Group group) {
        receiveGroup(group);
        discussionStarted = false;
        tempGroup = group;
        if (StringUtils.isBlank(mFullImagePath) && StringUtils.isBlank(mFullVideoPath)) {
            sendPostCreatedCleverTapEvent(tempGroup, false, false);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(group.getTypeGA(false, false), "Forum Post Created", group.getName() + " - " + AppSession.getInstance().getMainUser().getUsername());
            TammAnalyticsManager.callNewTammAnalytics("post_gift_directmsg", "ForumPost", false, null, false, null, null, null, null, null);
            getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));
            dismissProgressDialog();
            mDelegate.onRetriveNewGroup(tempGroup, false);
        }

    }

    /*
   Group of the post that has just been created
    */
    private Group tempGroup;

    /*
    Handles the post returned after an update
     */
    private void onGroupPostUpdated(Group group) {
        // The server's copy replaces the edited post, so the result extras carry it. New media is
        // uploaded, and the upload broadcast finishes the screen. Otherwise the media flags are
        // sent asynchronously and the screen closes at once with RESULT_OK, or the review dialog
        // appears when visibility is off.
        editedGroup = group;
        /*
        Check if any new image or video is selected.
         */
        if (isImageEdited || isVideoEdited) {
            receiveGroup(group);
        } else {
            RestContext.changeStatusOfImageForForumPostAsync(group.getId(), isImage, isVideo);

            if (AppSession.getInstance().getCommunity() != null && AppSession.getInstance().getCommunity().isGroup_visibility()) {
                dismissProgressDialog();
                getActivity().setResult(Activity.RESULT_OK, new Intent("com.obvomex.ObvoMex.intent.action.USER_UPDATED").putExtra(NewDiscussionActivity.GROUP, editedGroup.toBundle()));
                getActivity().finish();

            } else {//Show alert dialog
                showSentForReviewDialog();
            }

        }
    }

    /**
     * Hit the api for overlay count
     */
    private void hitUpdateOverlayCount() {
        // Runs only when an overlay was chosen in the editor. The report is sent on a worker
        // thread and skipped when there is no access token.
        if (selectedOverlayID != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null)
                        return;
                    Response response = RestContext.updateOverlayCount(accessToken, String.valueOf(selectedOverlayID));
                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                    }
                }
            }).start();
        }
    }


    /**
     * Adapter over the group list, with its All entry at index 0. The count and items come from
     * the list itself, and rows are inflated fresh on each call without reusing convertView.
     */
    private class GroupSpinnerAdapter extends ArrayAdapter<GroupItem> {
        private ArrayList<GroupItem> allForumGroupList;
        FragmentActivity activity;

        public GroupSpinnerAdapter(FragmentActivity activity, ArrayList<GroupItem> allForumGroupList) {
            super(activity, allForumGroupList.size());
            this.activity = activity;
            this.allForumGroupList = allForumGroupList;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getContext(), R.layout.item_spinner, null);
            TextView txv = (TextView) view.findViewById(android.R.id.text1);
            GroupItem gItem = getItem(position);
            String title = gItem.getTitle();
            // Drop-down rows mark locked groups, so Fans becomes Fans (Locked), shown in white on
            // the theme color; the closed spinner shows the plain title.
            txv.setText(gItem.isLocked() ? title + " (Locked)" : title);
            txv.setTextColor(Color.WHITE);
            view.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity));
            return view;
        }


        @Override
        public int getCount() {
            return allForumGroupList.size();
        }

        @Override
        public GroupItem getItem(int i) {
            return allForumGroupList.get(i);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;
            row = View.inflate(getContext(), R.layout.dropdown_spinner, null);
            TextView spinnerTextView = (TextView) row.findViewById(android.R.id.text1);
            spinnerTextView.setText(getItem(position).getTitle());

            return row;
        }
    }
}
