/*
 * Presents a full-screen menu with a transparent background, offering actions for one news feed
 * item: add to an existing playlist, create a new playlist, and optionally download. onCreate
 * loads the user's playlists and shows or hides each option based on that list, the app setting
 * and the constructor flag. onClick then routes the tapped option and dismisses the dialog. Guest
 * checks stop a playlist action before anything else happens, and they also leave the dialog open.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {
    /**
     * Upper bound on playlists; creating a new one is refused once the stored list holds this
     * many.
     */
    private final int PLAYLIST_MAX_LIMIT = 100;
    /**
     * Used to notify that the user has wanted to download the audio
     */
    private AudioPlayerFragment.DownloadListener downloadListener;
    public Activity activity;
    public LinearLayout existingPlaylist, newPlaylist;
    private List<Playlist> list;
    RelativeLayout relativeLayout;

    NewsFeedItem item;
    private boolean addDownloadAsOption;

    public CustomDialogClass(Activity mActivity, NewsFeedItem item, boolean addDownloadAsOption) {
        super(mActivity);
        this.activity = mActivity;
        this.item = item;
        this.addDownloadAsOption = addDownloadAsOption;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aap_custom_dialog_layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // The transparent background and MATCH_PARENT height let the root view fill the screen,
        // and a tap on that root view falls through the switch to dismiss.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        existingPlaylist = (LinearLayout) findViewById(R.id.existingPlaylist);
        newPlaylist = (LinearLayout) findViewById(R.id.newPlaylist);
        LinearLayout downloads = (LinearLayout) findViewById(R.id.downloads);
        relativeLayout = (RelativeLayout) findViewById(R.id.root_view);
        relativeLayout.setOnClickListener(this);
        existingPlaylist.setOnClickListener(this);
        newPlaylist.setOnClickListener(this);

        AppDelegate.getInstance();
        // Read once here, and onClick uses this same list for the playlist limit, so the count is
        // the one from when the dialog was created.
        list = AppDelegate.getDataContext().getListOfPlaylist();
        if (list.size() > 0) {
            existingPlaylist.setVisibility(View.VISIBLE);
        } else {
            existingPlaylist.setVisibility(View.GONE);
        }
        AapSetting pKSetting = AppUtils.getAapSetting();
        // When the app setting disables adding to playlists, both playlist options are hidden even
        // if playlists exist; a null setting leaves them as set above.
        if (pKSetting != null) {
            if (!pKSetting.isAdd_to_playlist()) {
                existingPlaylist.setVisibility(View.GONE);
                newPlaylist.setVisibility(View.GONE);
            }
        }
        if (addDownloadAsOption) {
            TextView txtDownload = (TextView) findViewById(R.id.txt_download_option);
            // The label is the download_song format filled with the app's dynamic song name.
            txtDownload.setText(String.format(activity.getString(R.string.download_song), AppUtils.getSongDynamicName(activity)));
            downloads.setVisibility(View.VISIBLE);
            downloads.setOnClickListener(this);
        } else {
            downloads.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.existingPlaylist:
                // A guest gets no action, and the early return skips the dismiss, so the dialog
                // stays open.
                if (isGuestUser()) {
                    return;
                }
                AppUtils.openExistingPlaylistActivity(activity, item);
                break;
            case R.id.newPlaylist:
                if (isGuestUser()) {
                    return;
                }
                // With 99 playlists a new one can be created; with 100 or more the limit alert is
                // shown instead.
                if (!(list.size() < PLAYLIST_MAX_LIMIT)) {
                    AppUtils.showAlertDialogOneButton(activity, activity.getString(R.string.playlist_max_limit_exceed));
                } else {
                    AppUtils.openCreateNewPlaylist(activity, item);
                }
                break;

            case R.id.downloads:
                // Without a download listener the tap only closes the dialog.
                if (downloadListener != null) {
                    downloadListener.onDownload(item);
                }

                break;
        }
        dismiss();
    }

    /**
     * checks if user is guest or not.
     * @return true if user is guest user, otherwise returns false
     */
    private boolean isGuestUser() {
        // True only when the host is an AdvanceAudioPlayerActivity and its guest check returns
        // false; any other activity is never treated as a guest here.
        return (activity != null && activity instanceof AdvanceAudioPlayerActivity && !((AdvanceAudioPlayerActivity) activity).checkGuestUserWithWarning());
    }

    public void setDownloadListener(AudioPlayerFragment.DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
