package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Activity to show movie videos and their extras.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    private enum PlayerType {
        OOYALA, AVP
    }

    private Ooyala mOoyala;

    public Configuration configuration;


    private Runnable timerOnAlertRunnable;

    private boolean isReplayAnimationOnGoing;

    private ImageView play_icon;

    private PlayerType currentVideoPlayerType;
    private VideoPlayer player;

    private NewsFeedItem newsFeedItem;
    private NewsFeedItem tempItem;
    private int tempPosition;
    private boolean askedUserAccessBeforeVideoPlay;
    private boolean isBackPressedClick;

    private boolean isPlayerReady;
    private boolean isSingleVideo;
    private ListView avpVideoList;
    private TextView tvNoContent;
    private boolean isParentVideo = true;
    private boolean allCardLocked = true;
    private boolean isNextAvail = true;

    final Handler timerHandler = new Handler();
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;

    /**
     * Updates views to show selected newsfeed item.
     *
     * @param item        {@link NewsFeedItem}
     * @param clickedItem -1 : select tempPosition; otherwise the position to select
     */
    private void updatePlaying(final NewsFeedItem item, int clickedItem) {
        // When the URL was not found, the progress dialog stays up; the extraction failure path
        // dismisses it.
        if (!item.urlNotFound) {
            dismissProgressDialog();
        }

        // With -1 the remembered tempPosition is selected. The selection is left unchanged while
        // all cards are locked.
        if (!allCardLocked) {
            if (clickedItem == -1) {
                adapter.setCurrentVideoPosition(tempPosition);
            } else {
                adapter.setCurrentVideoPosition(clickedItem);
            }
        }

        if (isPlaying()) {
            stop();
        }
        startVideoPlayer(item, null);
        adapter.notifyDataSetChanged();
    }


    /**
     * False while all cards are locked, which is the initial state, so auto-advance stays off
     * until that changes.
     */
    private boolean shouldPlayNext() {
        return !allCardLocked && isNextAvail;
    }

    /**
     * Fills playableUrl or sets urlNotFound on the item, possibly later on a callback. Vimeo is
     * checked before YouTube, and any other URL is used as it is.
     */
    private void setUrl(final NewsFeedItem newsFeedItem) {
        String url = newsFeedItem.getContent().getUrl();
        // Vimeo URL
        if (url.contains("vimeo")) {
            VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String streamUrl = video.getBestStream();
                    if (streamUrl != null) {
                        newsFeedItem.playableUrl = streamUrl;
                    } else {
                        newsFeedItem.urlNotFound = true;
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        } else if (url.contains("youtube") || url.contains("youtu.be")) {
            new YoutubeExtractor(url, new YouTubeExtractionCallback() {
                @Override
                public void onUrlExtracted(String streamUrl) {
                    if (!TextUtils.isEmpty(streamUrl)) {
                        newsFeedItem.playableUrl = streamUrl;
                    } else {
                        onFailed(null);
                    }
                }

                @Override
                public void onFailed(String error) {
                    newsFeedItem.urlNotFound = true;
                    // Extraction is asynchronous, so the user may have picked another item by now.
                    // Comparing references keeps a stale failure from raising a dialog.
                    if (tempItem == newsFeedItem) {
                        if (userHasAccess(tempItem, true))
                            showErrorPlayingDialog(newsFeedItem.getContent().getTitle(), getString(R.string.video_not_available), getString(R.string.button_ok));
                        else
                            askedUserAccessBeforeVideoPlay = true;
                    }
                    dismissProgressDialog();
                }
            }).extract();
        } else {
            newsFeedItem.playableUrl = url;
        }
    }


    /**
     * Ignored until the Ooyala player is ready and for a single video. Only non-parent videos
     * advance.
     */
    @Override
    public void onPlayNext() {
        if (currentVideoPlayerType == PlayerType.OOYALA && !isPlayerReady) {
            return;
        }
        if (isSingleVideo) {
            return;
        }
        if (!isParentVideo) {
            if (currentVideoPlayerType == PlayerType.OOYALA && isPlaying()) {
                pause();
            }
            play_icon.setVisibility(View.GONE);
            playUnlockedVideos();
        }
    }

    private void playUnlockedVideos() {
        List<NewsFeedItem> items = adapter.getAllItems();
        // The search starts one past the current item, and wraps to 0 when the current item is the
        // last. With 5 items and current 4 it starts at 0; with current 2 it starts at 3.
        int currentPosition = adapter.getCurrentVideoPosition() + 1;
        if (adapter.getCurrentVideoPosition() == adapter.getAllItems().size() - 1) {
            currentPosition = 0;
        }
        boolean isUnlocked = false;
        // Scans forward only to the end of the list and takes the first item whose unlock type is
        // 0; it does not wrap past the end to check earlier items.
        for (int i = currentPosition; i < items.size(); i++) {
            if (adapter.getItem(i).getUnlockType() == 0) {
                isUnlocked = true;
                adapter.setCurrentVideoPosition(i);
                break;
            }
        }

        // When no later item has unlock type 0, the position still moves forward by one,
        // regardless of unlock type.
        if (!isUnlocked) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
        }
        play(adapter.getCurrentVideoPosition(), false);
    }

    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }

    @Override
    public void onPlayPrevious() {
        if (currentVideoPlayerType == PlayerType.OOYALA && !isPlayerReady) {
            return;
        }
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        } else {
            // Wraps to the last item when there is no previous one.
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        }
    }

    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    @Override
    public int getListCount() {
        // The adapter is created on a background thread when extras arrive, so 0 is reported until
        // then.
        return adapter != null ? adapter.getCount() : 0;
    }


    /**
     * Switches to portrait so the dialog is shown upright. It cannot be cancelled, so only the
     * button or the 15 second timer closes it.
     */
    private void showErrorPlayingDialog(String title, String message, final String positiveButton) {
        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setNeutralButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Advancing needs at least two items; with one item the same video would be chosen
                // again.
                if (adapter != null && adapter.getCount() > 1 && shouldPlayNext()) {
                    onPlayNext();

                }
            }
        });
        AlertDialog alert = builder.create();
        // show() can throw once the activity window is gone; the failure is logged and the button
        // styling below still runs.
        try {
            alert.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        Button pbutton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (nbutton != null) {
            nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        setTimerOnAlert(alert, true);
    }

    /**
     * Clears any earlier timer so only one is pending. After 15000 ms a dialog still showing is
     * dismissed, and the next video plays or the current item restarts.
     */
    private void setTimerOnAlert(final AlertDialog alert, final boolean isToPlayNext) {
        removeRunningRunnable();
        timerOnAlertRunnable = new Runnable() {
            @Override
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                    if (isToPlayNext && shouldPlayNext()) {
                        onPlayNext();
                    } else {
                        startVideoPlayer(newsFeedItem, null);
                    }
                }
            }
        };
        // Closing the dialog by any route cancels the pending timer.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });
        timerHandler.postDelayed(timerOnAlertRunnable, 15000);
    }

    private void removeRunningRunnable() {
        if (timerOnAlertRunnable != null) {
            try {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait; the players are kept and the activity stays
        // open.
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
            return;
        }
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.stopOoyalaPlayer();
                try {
                    mOoyala.getPlayer().suspend();
                    mOoyala.getPlayer().release();
                    mOoyala = null;
                    if (player != null) {
                        player.releasePlayer();
                        player = null;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        } else if (currentVideoPlayerType == PlayerType.AVP) {
            if (player != null) {
                player.releasePlayer();
            }
            player = null;
        }

        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
            return;
        }

        // Set before super.onBackPressed() so code that runs during finishing can tell a back
        // press apart.
        isBackPressedClick = true;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is only logged.
            unregisterReceiver(contentChangedReceiver);
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * The music bar is hidden and marked unavailable while the video player is visible.
     */
    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }


    /**
     * Loads the extras for the current content item on a background thread.
     */
    private void requestExtrasList() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        List<String> torefresh = new ArrayList<String>();
        torefresh.add(newsFeedItem.getType());
        final Location currentLoc = AppDelegate.getInstance().getCurrentLocation();
        String lat = null, lng = null;
        if (currentLoc != null) {
            lat = currentLoc.getLatitude() + "";
            lng = currentLoc.getLongitude() + "";

        }
        // Final copies are needed for capture by the anonymous Runnable.
        final String lati = lat, longi = lng;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // With no token, a warning is shown and no request is made; the finally block
                    // still hides the progress bar.
                    if (token == null) {
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String gender = null;
                    String age = null;
                    MainUser user = AppSession.getInstance().getMainUser();
                    if (user != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Age is the current year minus the birth year, ignoring month and
                                // day. A parse failure leaves age null and the request still goes
                                // out.
                                age = DateTime.now().minusYears(dateTime.year().get()).getYear() + "";
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null) {
                            gender = gender.toLowerCase();
                        }
                    }
                    Response responseStorage = RestContext.getSeasonExtrasWithFilter(token.getAccessToken(),
                            newsFeedItem.getContent().getId() + "", getPageNumber(), lati, longi, age, gender, getBaseContext());
                    // On failure the cast button is shown and the old adapter, if any, is kept.
                    if (!responseStorage.isSuccess()) {
                        setCastButtonVisibility(true);
                        showResponseError(responseStorage);
                        return;
                    }

                    NewsFeedResponse feedResponse =
                            (NewsFeedResponse) responseStorage;

                    // A new adapter replaces any previous one on each load. It is attached to the
                    // list on the UI thread.
                    adapter = new AdvancedVideoPlayerMoviesExtrasAdapter(AdvancedVideoPlayerActivityMovies.this, true);
                    adapter.setMovieTheme(feedResponse.getTheme_info());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avpVideoList.setAdapter(adapter);
                        }
                    });

                    onNewsFeedResponse(feedResponse);

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                            // The no-content text shows only for an adapter that loaded with zero
                            // items; with no adapter it stays hidden.
                            if (adapter != null && adapter.getCount() == 0) {
                                tvNoContent.setVisibility(View.VISIBLE);
                            } else {
                                tvNoContent.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

}
