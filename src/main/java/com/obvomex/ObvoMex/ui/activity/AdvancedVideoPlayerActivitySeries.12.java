package com.obvomex.ObvoMex.ui.activity;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ooyala.android.OoyalaPlayer;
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
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Series player screen: plays the selected item with the Ooyala player or the ExoPlayer-based
 * player (AVP), lists season extras, and reacts to drawer, billing, audio and cast events.
 */
public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private String endPointMethodId;
    private String endPointMethodName;
    private VideoPlayer player;
    private CustomMediaController controller;
    private SimpleExoPlayerView simpleExoPlayerView;
    private long id = -1;
    private ListView avpVideoList;
    private TextView tvNoContent;
    private boolean isSeasonTabSelected = true;
    private Thread requestExtraListThred = null;
    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;
    /**
     * Stays -1 until assigned; requests send it as text, so an unassigned value goes out as "-1".
     */
    private long seriesId = -1;
    private String EMBED = null;
    /**
     * OOYALA is chosen only when the content's vr_player is 3; every other item uses AVP.
     */
    private enum PlayerType {
        OOYALA, AVP
    }


    /**
     * Empties the list, then loads this series' extras on a worker thread into a new adapter. The
     * items are shown and the spinner hidden only while the extras tab is active.
     */
    private void requestExtrasListFreshCall() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));
        try {
            // A failure while emptying the list is only printed, so the request still goes out.
            if (adapter.getCount() > 0) {
                adapter.removeAll(adapter.getAllItems());
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ArrayList<String> dateDurationFilterList = new ArrayList<>();
        dateDurationFilterList.add(newsFeedItem.getType());
        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        // Read on the calling thread before the worker starts; both stay null when there is no
        // location fix.
        final String latitude = currentLocation != null ? "" + currentLocation.getLatitude() : null;
        final String longitude = currentLocation != null ? "" + currentLocation.getLongitude() : null;
        // Each call starts a new thread and overwrites this reference; the earlier thread keeps
        // running.
        requestExtraListThred = new Thread(new Runnable() {
            @Override
            public void run() {
                Response extrasListResponse = null;
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    // Returning here still runs the finally block below, so the spinner is cleared
                    // on the extras tab.
                    if (accessToken == null) {
                        AdvancedVideoPlayerActivitySeries.this.showWarningDialog(AdvancedVideoPlayerActivitySeries.this.getString(R.string.error_access_token_not_found));
                        return;
                    }
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    String ageString = null;
                    String gender = null;
                    // Age and gender are sent only for a signed-in non-guest user; otherwise both
                    // go as null.
                    if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            // The birth date is reformatted to MM/dd/yyyy before parsing; a parse
                            // failure only leaves ageString null and the request proceeds.
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Age in years: current year minus birth year
                                int age = DateTime.now().minusYears(birthDate.year().get()).getYear();
                                ageString = "" + age;
                            }
                        } catch (Exception e1) {
                            AndroidLogger.logException(e1.getMessage());
                        }

                        gender = AppSession.getInstance().getMainUser().getGender();

                        // Lowercased before sending; a null gender stays null.
                        if (gender != null) {
                            gender = gender.toLowerCase();
                        }
                    }
                    extrasListResponse = RestContext.getSeasonExtrasWithFilter(accessToken.getAccessToken(), "" + seriesId, getPageNumber(), latitude, longitude, ageString, gender, getBaseContext());
                    // Set whenever the request returns without throwing, including on a failed
                    // response.
                    endPointMethodId = "" + seriesId;
                    CastDataProviderSingleton.getInstance();
                    endPointMethodName = "seasons_extra";
                    if (extrasListResponse.isSuccess()) {
                        final NewsFeedResponse extraListResponse = (NewsFeedResponse) extrasListResponse;

                        // Built on the worker thread but attached on the UI thread, since list
                        // views must be touched from the UI thread.
                        adapter = new AdvancedVideoPlayerSeriesEpisodesAdapter(AdvancedVideoPlayerActivitySeries.this, true);
                        adapter.isViewExtras = true;
                        adapter.setMovieTheme(extraListResponse.getTheme_info());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avpVideoList.setAdapter(adapter);
                            }
                        });


                        // If the season tab was selected while the request ran, the response is
                        // not delivered, though the empty adapter is still attached.
                        if (!isSeasonTabSelected) {
                            AdvancedVideoPlayerActivitySeries.this.onNewsFeedResponse(extraListResponse);
                        }
                    } else {
                        showResponseError(extrasListResponse);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // Runs after success, error, an early return or an exception, but changes the
                    // UI only on the extras tab.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSeasonTabSelected) {
                                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                                // The no-content message needs an existing, empty adapter; with no
                                // adapter the message is hidden.
                                if (AdvancedVideoPlayerActivitySeries.this.adapter != null && AdvancedVideoPlayerActivitySeries.this.adapter.getCount() == 0) {
                                    tvNoContent.setVisibility(View.VISIBLE);
                                    tvNoContent.setText(R.string.no_extra_available_for_season);
                                } else {
                                    tvNoContent.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });
        requestExtraListThred.start();
    }

    /**
     * Variant that only reports how many extras exist. It never touches the list or adapter, and
     * nothing in it hides the spinner it shows.
     */
    private void requestExtrasListFreshCall(final GetSeasonExtraListCallBack getSeasonExtraListCallBack) {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        AppUtils.changeIndeterminateProgressColor(this, (ProgressBar) findViewById(R.id.progressbar_video_list));
        final ArrayList<String> dateDurationFilterList = new ArrayList<>();
        dateDurationFilterList.add(newsFeedItem.getType());
        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        final String latitude = currentLocation != null ? "" + currentLocation.getLatitude() : null;
        final String longitude = currentLocation != null ? "" + currentLocation.getLongitude() : null;
        requestExtraListThred = new Thread(new Runnable() {
            @Override
            public void run() {
                Response extrasListResponse = null;
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        AdvancedVideoPlayerActivitySeries.this.showWarningDialog(R.string.warning_access_token);
                        return;
                    }
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    String ageString = null;
                    String gender = null;
                    if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTime birthDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Age in years: current year minus birth year
                                int age = DateTime.now().minusYears(birthDate.year().get()).getYear();
                                ageString = "" + age;
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null) {
                            gender = gender.toLowerCase();
                        }
                    }

                    extrasListResponse = RestContext.getSeasonExtrasWithFilter(accessToken.getAccessToken(), "" + seriesId, getPageNumber(), latitude, longitude, ageString, gender, getBaseContext());
                    endPointMethodId = "" + seriesId;
                    CastDataProviderSingleton.getInstance();
                    endPointMethodName = "seasons_extra";
                    if (extrasListResponse.isSuccess()) {
                        final NewsFeedResponse extraListResponse = (NewsFeedResponse) extrasListResponse;
                        // The callback fires only on success with a non-null card list; after a
                        // missing token, an error response or an exception it is never called.
                        if (getSeasonExtraListCallBack != null && extraListResponse != null && extraListResponse.getCards() != null) {
                            getSeasonExtraListCallBack.onExtraListReceived(extraListResponse.getCards().size());
                        }

                    } else {
                        showResponseError(extrasListResponse);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        requestExtraListThred.start();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        changeCustomActionBarOnGenre();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        changeCustomActionBarOnDone();

        // If the user lacks access to the chosen season, the selection reverts to the previous
        // position and the season is not reloaded. This activity is passed as the unlock callback.
        if (!ContentAccessUtil.userHasAccess(AdvancedVideoPlayerActivitySeries.this, this.filterRecyclerViewAdapter.getSelectedItem(), AdvancedVideoPlayerActivitySeries.this)) {
            this.filterRecyclerViewAdapter.setSelectedPosition(filterRecyclerViewAdapter.previousSelectedPosition);
            this.filterRecyclerViewAdapter.notifyData();
            return;
        } else {
            updateSeasonWhenDrawerClose();
        }

    }

    @Override
    public void update(Observable o, Object arg) {

        // Ooyala state is tracked only once the Ooyala wrapper exists; the status bar is refreshed
        // either way.
        if (mOoyala != null) {

            mOoyala.update(o, arg, oyalaController, progressBar);

            // These states count as ready; any other state clears the flag on the next update.
            if (mOoyala.getPlayer().getState() == OoyalaPlayer.State.PLAYING || mOoyala.getPlayer().getState() == OoyalaPlayer.State.ERROR
                    || mOoyala.getPlayer().getState() == OoyalaPlayer.State.PAUSED || mOoyala.getPlayer().getState() == OoyalaPlayer.State.SUSPENDED
                    ||     mOoyala.getPlayer().getState() == OoyalaPlayer.State.COMPLETED) {
                isPlayerReady = true;
            } else {
                isPlayerReady = false;
            }

            // With a cast session the local spinner is hidden whatever state the local player
            // reports.
            if (hasChromeCastSession()) {
                progressBar.setVisibility(View.GONE);
            }

        }

        AppUtils.changeStatusBarStuff(this);
    }

    private Ooyala mOoyala;
    private boolean isPlayerReady;

    @Override
    public void playerTouched() {
        if (!controller.isShowing())
            controller.show();
    }

    private void setupPlayersVisibility() {

        // Switching to Ooyala hides the ExoPlayer view and pauses it; switching to AVP hides and
        // stops Ooyala so only one player runs.
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            simpleExoPlayerView.setVisibility(View.GONE);
            if (player != null)
                player.setPlayWhenReady(false);
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(true);
                // The controller is rebound to this activity only when the Ooyala wrapper exists.
                controller.setMediaPlayer(this);
                changeVisiblityWithAnimation(false);
            }
        } else {
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            if (mOoyala != null) {
                mOoyala.setOoyalaPlayerLayoutVisibilty(false);
                mOoyala.stopOoyalaPlayer();
            }
        }
    }

    private AdvancedVideoPlayerActivitySeries.PlayerType currentVideoPlayerType;

    private void setPlayerType(NewsFeedItem newsFeedItem) {
        // The null check comes before the comparison with 3, which unboxes the value. A non-null
        // item must have non-null content.
        if (null != newsFeedItem && newsFeedItem.getContent().getVr_player() != null && newsFeedItem.getContent().getVr_player() == 3) {
            currentVideoPlayerType = AdvancedVideoPlayerActivitySeries.PlayerType.OOYALA;
            // Updated only for Ooyala items, so an AVP item leaves the previous embed code in
            // place. The wrapper receives it only if it already exists.
            EMBED = newsFeedItem.getContent().getEmbed_code();
            if (mOoyala != null)
                mOoyala.setEmbedCode(EMBED);
        } else {
            currentVideoPlayerType = AdvancedVideoPlayerActivitySeries.PlayerType.AVP;
        }
    }

    private boolean isNextAvail = true;

    /**
     * Fire-and-forget view report on its own thread; any exception is dropped.
     */
    private void requestViewGroup(final NewsFeedItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports the view; the result is not used
                    RestContext.viewMovieItem(AdvancedVideoPlayerActivitySeries.this, item).isSuccess();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }

    public void setNextAvail(boolean nextAvail) {
        this.isNextAvail = nextAvail;
    }

    private ProgressBar progressBar;
    private NewsFeedItem newsFeedItem;

    @Override
    public void onCastDeviceConnected() {
        // Local playback is stopped when a cast device connects, and the UI is then updated to the
        // stopped state.
        stop();
        updateUiOnStop();
    }


}
