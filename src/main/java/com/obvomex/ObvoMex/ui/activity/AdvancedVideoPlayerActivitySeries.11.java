package com.obvomex.ObvoMex.ui.activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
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
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Video player screen for a series, which plays its episodes through either the Ooyala or the AVP
 * player and lists episodes or season extras below the player.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * Tracks which player is active, so that back navigation releases the right one.
     */
    private enum PlayerType {
        OOYALA, AVP
    }

    private VideoPlayer player;
    private Ooyala mOoyala;
    public Configuration configuration;
    private boolean isReplayAnimationOnGoing;
    private long id = -1;
    private boolean allCardLocked = true;
    private NewsFeedItem newsFeedItem;
    private PlayerType currentVideoPlayerType;
    private Runnable timerOnAlertRunnable;
    private boolean isChromeConnected;
    private Thread fetchRelatedVideospagination;
    private Thread fetchSeasonThread;
    private Thread requestExtraListpagination;
    private boolean isSeasonTabSelected = true;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private Thread fetchEpisodeThred = null, requestExtraListThred = null;
    private int cCastPage = 1;
    private String endPointMethodId;
    private String endPointMethodName;

    /**
     * Stays -1 until a series is set, and is then sent as the string "-1" in extras requests.
     */
    private long seriesId = -1;
    private View progressBarLoadingMore;
    private TextView tvNoContent;

    private boolean isNextAvail = true;
    /**
     * Created with the activity, so the alert timer runnables run on that thread's looper.
     */
    final Handler timerHandler = new Handler();

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    @Override
    public int getListCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private void showErrorPlayingDialog(String infoTitle, String infoMessage, String okText) {
        // Forces portrait before showing the dialog; the OK handler switches back to an
        // unspecified orientation.
        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(infoTitle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(infoMessage);
        alertDialogBuilder.setNeutralButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                dialog.dismiss();
                // Advances only when some card is unlocked and a next item exists.
                if (shouldPlayNext())
                    onPlayNext();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // A failure to show the dialog is logged, and the auto-dismiss timer is still armed below.
        try {
            alertDialog.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        final Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        final Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        setTimerOnAlert(alertDialog, true);
    }

    private boolean shouldPlayNext() {
        // Both conditions are read at call time, so a timer that fires later sees the current
        // state.
        return !allCardLocked && isNextAvail;
    }

    private void setTimerOnAlert(final AlertDialog alert, final boolean shouldPlayNext) {
        // Cancels any pending timer from an earlier alert, so at most one auto-dismiss is queued.
        removeRunningRunnable();
        timerOnAlertRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if the user has not already closed the dialog.
                if (alert.isShowing()) {
                    alert.dismiss();
                    // The caller's flag and the current state must both allow moving on; otherwise
                    // the current item is restarted.
                    if (shouldPlayNext && shouldPlayNext()) {
                        onPlayNext();
                    } else startVideoPlayer(newsFeedItem, null);
                }
            }
        };
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog by hand cancels the timer, so the action cannot run a second
                // time.
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });
        // Auto-dismisses the alert after 15000 ms (15 s).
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
    private boolean isBackPressedClick;

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeNavigationDrawer();
            changeCustomActionBarOnDone();
        } else {
            // Back in landscape only returns to portrait; the players stay alive and the screen
            // stays open.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
                return;
            }
            if (currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                mOoyala.stopOoyalaPlayer();
                try {
                    // If suspend or release throws, the fields below are left unchanged and the
                    // error is only logged.
                    mOoyala.getPlayer().suspend();
                    mOoyala.getPlayer().release();
                    mOoyala = null;
                    // The AVP player may also exist alongside Ooyala, so it is released here too.
                    if (player != null) {
                        player.releasePlayer();
                        player = null;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            } else if (currentVideoPlayerType == PlayerType.AVP && player != null) {
                player.releasePlayer();
                player = null;
            }
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
                return;
            }
            isBackPressedClick = true;
            // stop any running request threads
            stopThread(this.fetchSeasonThread);
            stopThread(this.fetchEpisodeThred);
            stopThread(this.fetchRelatedVideospagination);
            stopThread(this.requestExtraListpagination);
            stopThread(this.requestExtraListThred);
            super.onBackPressed();
        }
    }

    private void stopThread(Thread thread) {
        // Interrupting only requests a stop; the request code decides whether to act on it.
        if (thread != null && thread.isAlive()) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that case is only logged.
            unregisterReceiver(contentChangedReceiver);
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();
        // Hides the music bar while the video player is visible.
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    /*
    Loads the season extras list for the series.
     */
    private void requestExtrasList() {
        // On the season tab the list is rebuilt, so it is cleared first and the full-screen
        // progress bar shows instead of the footer.
        if (isSeasonTabSelected)
            adapter.removeAll(adapter.getAllItems());
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            // While casting, the cast page counter moves forward and the receiver is sent the
            // current custom data.
            if (isChromeConnected) {
                cCastPage++;
                CastDataProviderSingleton.getInstance().startCustomMessageChannel(CastDataProviderSingleton.getInstance()
                        .sendCustomData() + "", true);
            }
        } else {
            findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        }
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));

        final List<String> videoTypeList = new ArrayList<>();
        videoTypeList.add(newsFeedItem.getType());

        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        String latitude = null, longitude = null;
        // Without a known location, latitude and longitude go out as null.
        if (currentLocation != null) {
            latitude = "" + currentLocation.getLatitude();
            longitude = "" + currentLocation.getLongitude();
        }
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;

        // Kept in a field so that back navigation can interrupt it.
        requestExtraListpagination = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();

                    // Without a token no request is made, and a warning is shown instead.
                    if (accessToken == null) {
                        showWarningDialog(R.string.error_access_token_not_found);
                    } else {
                        String userAge = null;
                        String gender = null;

                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        // Guests send no age or gender.
                        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser()
                                            .getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    // This is a difference of calendar years only, so month and
                                    // day are ignored and the value can be one more than the exact
                                    // age.
                                    userAge = DateTime.now().minusYears(dateTime.year().get()).getYear() + "";
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }

                            gender = AppSession.getInstance().getMainUser().getGender();
                            if (gender != null) {
                                gender = gender.toLowerCase();
                            }
                        }

                        final Response response = RestContext.getSeasonExtrasWithFilter(accessToken.getAccessToken(), seriesId + "",
                                getPageNumber(), finalLatitude, finalLongitude, userAge, gender, getBaseContext());
                        // Recorded after the call, whether or not it succeeds.
                        endPointMethodId = seriesId + "";
                        endPointMethodName = "seasons_extra";

                        if (response.isSuccess()) {
                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;

                            // These adapter fields are set on the worker thread; only the
                            // invalidate call is posted to the UI thread.
                            adapter.isViewExtras = true;

                            adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                            adapter.setPagination(newsFeedResponse.getPagination());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetInvalidated();
                                }
                            });
                            // Items are delivered only when the extras tab is active, not the
                            // season tab.
                            if (!isSeasonTabSelected)
                                onNewsFeedResponse(newsFeedResponse);
                        } else {
                            setCastButtonVisibility(true);
                            showResponseError(response);
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the season tab the progress and empty-state views are left as
                            // they are.
                            if (!isSeasonTabSelected) {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBarLoadingMore.setVisibility(View.GONE);
                                if (adapter != null && adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                } else {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });
        requestExtraListpagination.start();
    }
}
