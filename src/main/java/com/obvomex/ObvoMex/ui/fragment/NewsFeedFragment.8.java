package com.obvomex.ObvoMex.ui.fragment;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.VideoCaptureActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FabAnimUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class NewsFeedFragment
        extends BaseFragment
        implements
        CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener,
        NativeAdsManager.Listener,
        BillingManager.BillingListener,
        BillingManager.DeadObjectNotify,
        AudioPlayerInterface.AudioPlayerCallback,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>,
        SelfPublishDialogs.OnNextClick,
        BaseFragment.DownloaderListener,
        IDialogListener,
        GroupClickListener {


    GoogleAccountCredential credential;

    public ImageView fab;
    private Activity mActivity;
    private String mChosenAccountName;
    private Boolean isFabOpen = false;
    private int type;
    private boolean isVideoSelectedFromGallery = false;
    private SelfPublishDialogs mSelfPublishDialog;
    private ArrayList<String> acessLevelList;
    private String mRecordVideoPath;
    private PermissionHelper permissionHelper;
    private SelfPublishImagePicker spPhotoImagePicker;

    private void showSelfPublishDialog() {


        // An unverified user gets the reminder screen instead of the dialog, and the fab goes back
        // to its closed icon and state.
        if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
            isFabOpen = false;
            fab.setImageResource(R.drawable.add);
            startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            return;
        }

        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_self_publish);
        final ImageView btn_audio = dialog.findViewById(R.id.fab_audio);
        final ImageView btn_pic = dialog.findViewById(R.id.fab_pic);
        final ImageView btn_video = dialog.findViewById(R.id.fab_video);
        final ImageView btn_chat = dialog.findViewById(R.id.fab_chat);
        final ImageView btn_video_chat = dialog.findViewById(R.id.fab_video_chat);

        AppUtils.changeDrawableSolidColor(getContext(), btn_audio.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_pic.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_video.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_chat.getBackground());
        AppUtils.changeDrawableSolidColor(getContext(), btn_video_chat.getBackground());

        final LoaderView loaderView = dialog.findViewById(R.id.dialogView);
        RelativeLayout dialogLayout = dialog.findViewById(R.id.dialogView1);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // Full-screen window with a transparent background, so the loader view fills the screen
        // and any touch on it closes the dialog.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // Start delays of 0 to 1000 ms stagger the buttons; click listeners are attached at 800
        // ms, so the last button can be tapped before its animation starts.
        FabAnimUtil.setFabOpenAnim(getContext(), btn_audio, 0);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_pic, 200);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_video, 600);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_chat, 800);
        FabAnimUtil.setFabOpenAnim(getContext(), btn_video_chat, 1000);
        // Not cancelable, so back and outside taps go only through the listeners below, which
        // dismiss and let onDismiss run animateFAB.
        dialog.setCancelable(false);

        // Listeners are attached only after the open animation has had time to run
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaderView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        // Returning false lets the touch continue to the loader view after the
                        // dialog is dismissed.
                        return false;
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        }
                        // Returns true for every key, so all key events are consumed while the
                        // dialog is open, not only back.
                        return true;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        animateFAB();
                    }
                });
                btn_audio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        // The fab stays hidden while the follow-up dialog is open and is shown
                        // again only when that dialog is dismissed.
                        fab.setVisibility(View.INVISIBLE);

                        // The second argument selects the dialog kind: 1 audio, 2 picture, 3
                        // video, 4 chat, 5 video chat. Audio and picture register no next-click
                        // listener, so onNextClick is reached only from 3, 4 and 5.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 1, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });

                        mSelfPublishDialog.show();
                    }
                });

                btn_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);

                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 3, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });
                btn_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);

                        fab.setVisibility(View.INVISIBLE);

                        // Only the picture dialog gets the image picker; results for codes 2002,
                        // 3006, 1001 and 1002 are routed back to the same picker in
                        // onActivityResult.
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 2, spPhotoImagePicker);

                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });

                        mSelfPublishDialog.show();



                    }
                });


                btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 4, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });

                btn_video_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabAnimClose(dialog, btn_audio, btn_pic, btn_video, btn_chat);
                        fab.setVisibility(View.INVISIBLE);
                        mSelfPublishDialog = new SelfPublishDialogs(getActivity(), 5, null);
                        mSelfPublishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                        mSelfPublishDialog.setOnNextClickListener(NewsFeedFragment.this);
                        mSelfPublishDialog.show();
                    }
                });

            }
        }, 800);

    }

    /**
     * Only dismisses the dialog; the view arguments are not used.
     */
    private void fabAnimClose(Dialog dialog, View audio, View pic, View video, View chat) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Runs before the result-code check, so the progress dialog is always cleared for the
        // Google login request, even when it was cancelled; on success the 9001 case below shows
        // it again while sign-in completes.
        if (requestCode == 9001) {
            dismissProgressDialog();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2002:
                case 3006:
                case 1001:
                case 1002:
                    spPhotoImagePicker.onActivityResult(requestCode, resultCode, intent);
                    break;
                // Both request codes publish whatever path mRecordVideoPath already holds; neither
                // reads the returned intent.
                case 65536:
                    launchPublishActivity(mRecordVideoPath);
                    break;
                case 0:

                    launchPublishActivity(mRecordVideoPath);
                    break;
                // A gallery pick only records the path here; publishing waits for onPostResume,
                // which runs the format and size check first.
                case 1212:
                    mRecordVideoPath = generatePath(intent.getData());
                    isVideoSelectedFromGallery = true;
                    break;
                // request code from google login
                case 9001:
                    showProgressDialogOnUIThread();
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    if (task.isSuccessful()) {
                        initializeGoogleLogin(task.getResult());
                    }
                    break;

                // request code from the account picker
                case 9992:
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        String accountName =
                                intent.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);

                        if (accountName != null) {

                            mChosenAccountName = accountName;
                            credential.setSelectedAccountName(accountName);

                            CreateLiveEventTask task1 = new CreateLiveEventTask();
                            task1.execute();
                        }

                    }


                    break;

            }
        }

        // Forwarded for every request code and result, including cancelled ones.
        if (permissionHelper != null)
            permissionHelper.onActivityForResult(requestCode);
    }

    private void launchPublishActivity(String videopath) {

        Intent intent = new Intent();
        // RecordTime is 15 here and 30 for capture; both screens read the same extra keys.
        intent.putExtra("RecordTime", 15);
        intent.putExtra("File_path", videopath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);
        intent.setClass(mActivity, PublishActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Released on detach; a new picker is needed before the picture dialog can be used again.
        spPhotoImagePicker = null;
    }

    public void hideFab() {
        // Moves the fab down by its own height plus the bottom margin, so it ends fully below its
        // resting place; translationY 0 in showFab returns it there.
        int margin = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + margin)
                .setInterpolator(new AccelerateInterpolator(2));
    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    public String generatePath(Uri uri) {

        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // On API 19 and later, document URIs are resolved through their document id first;
        // otherwise, or if that gives null, the DATA column is read from the URI itself.
        boolean selectedImage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (selectedImage) {
            filePath = generateFromKitkat(uri);
        }

        if (filePath != null)
            return filePath;

        Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        // Falls back to the URI's own path when no provider row or column value was found.
        return filePath == null ? uri.getPath() : filePath;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String generateFromKitkat(Uri uri) {

        String filePath = null;
        if (DocumentsContract.isDocumentUri(mActivity, uri)) {

            String wholeId = DocumentsContract.getDocumentId(uri);
            // Takes the part after the first colon of the document id; an id with no colon makes
            // the [1] index throw.
            String id = wholeId.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};

            String sel = MediaStore.Video.Media._ID + "=?";

            Cursor cursor = mActivity.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();

        }
        return filePath;
    }

    private void showVideoSelectionOption() {
        // Cleared so an earlier gallery pick cannot be published from onPostResume once a new
        // choice is under way.
        isVideoSelectedFromGallery = false;
        final CharSequence[] items = {getString(R.string.select_from_gallary_txt), getString(R.string.create_video_txt)};

// Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.select_video_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        getVideoFromGallery();
                        break;

                    case 1:
                        recordVideo();
                        break;

                }
            }
        });
        builder.show();


    }

    private void getVideoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        // Started from the host activity with request code 1212, which matches the gallery case in
        // onActivityResult.
        getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video_title)), 1212);
    }

    private void recordVideo() {
        // An empty path starts capture with no existing file.
        launchVideoCaptureActivity("");
    }


    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    private boolean checkFileFormatAndSize(final String videoPath) {
        try {


            // Case-sensitive suffix match without a dot, so "clip.MP4" is rejected as a wrong
            // format.
            if (videoPath.endsWith("mp4")) {
                File file = new File(videoPath);


                // setDataSource fails on a file it cannot read as media, and rethrow$ passes that
                // failure to the caller instead of returning false.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mActivity, Uri.fromFile(file));
                retriever.release();


                // A length of 0 (an empty file, or a path that does not exist) returns false
                // without showing any message.
                long size = file.length();
                if (size > 0) {
                    // Example: a 3 MB file gives sizeMb 3.0, which is above the 2.0 limit, so the
                    // size message is shown and the video is rejected.
                    float sizeMb = AppUtils.getFileSizeInMB(size);
                    if (sizeMb > 2.0F) {
                        Activity activity = mActivity;
                        if (activity != null)
                            showMsg(activity.getString(R.string.msg_file_size));

                        return false;
                    }

                    return true;
                }


                return false;
            } else {

                showMsg(getString(R.string.video_file_msg));


                return false;
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    @Override
    public void onNextClick(int type, ArrayList<String> list) {
        // Type and access list are saved here because both launch methods read them later, after
        // the video choice is made.
        this.type = type;
        acessLevelList = list;
        showVideoSelectionOption();
    }

    @Override
    public void onLiveChatChosen(int type, MultipartModel multipartModel) {
        showSocialPromotionPopup(type, multipartModel);
    }

    private void showMsg(String msg) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg);
        // Both buttons only close the dialog; the listener ignores the action.
        builder.addButton("ok", getString(R.string.button_ok)).addButton("cancel", getString(R.string.button_cancel)).setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {

            }
        });
        builder.showDialog(getBaseActivity());
    }

    private void launchVideoCaptureActivity(final String videoPath) {

        Intent intent = new Intent();
        intent.putExtra("RecordTime", 30);
        intent.putExtra("File_path", videoPath);
        intent.putExtra("Type", type);
        intent.putExtra("AccessLevel", acessLevelList);

        intent.setClass(mActivity, VideoCaptureActivity.class);

        startActivity(intent);
    }

    public void onPostResume() {

        // The flag is cleared only when the file passes the check, so a rejected gallery pick is
        // re-checked, and its message shown again, on every later resume until a new video choice
        // resets it.
        if (isVideoSelectedFromGallery) {

            if (checkFileFormatAndSize(mRecordVideoPath)) {
                isVideoSelectedFromGallery = false;
                launchPublishActivity(mRecordVideoPath);
            }
        }


    }


}
