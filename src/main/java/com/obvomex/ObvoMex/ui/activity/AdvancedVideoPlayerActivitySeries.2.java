package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private boolean isFirstVideo = true;

    private View loaderView;
    private TextView tvNoContentMain;

    private DrawerLayout drawerLayout;
    private LinearLayout episode_extra_stripe, parent_over_lay_details, parent_stripe;

    private boolean isSingleVideo;
    private long id = -1;
    private boolean isSeasonTabSelected = true;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private String endPointMethodId, endPointMethodName;
    private Thread fetchRelatedVideospagination;
    private View progressBarLoadingMore;

    private int cCastPage = 1;

    private enum PlayerType {
        OOYALA,
        AVP
    }

    private PlayerType currentVideoPlayerType;

    private CustomMediaController controller;
    private NewsFeedItem newsFeedItem; private Handler orientationHandler;

    private FeaturedFeeds mainFeedThemeInfo;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;
    private ImageView ivLike, ivComment, ivCardActionMenu;
    private TextView tvComment;
    private NewsFeedAdapter.CardLayout cardLayoutType;

    private long seriesId = -1;

    private boolean isChromeConnected;

    /**
     * This is the identity hash of this activity instance. It is fixed before onCreate runs and
     * serves as the key for this activity's billing listener.
     */
    private int billingManagerRequestToken = hashCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for billing callbacks and bind to the billing service.
        getBillingManager().addListener(billingManagerRequestToken, this);
        getBillingManager().bind();

        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;

        stopAudioPlayer();
        // NOSENSOR is set first, so rotating the device has no effect before the lock below
        // replaces it with a fixed orientation that matches the current rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        lockScreenOrientation(this);
        IntentFilter filter = new IntentFilter("user_product_purchase_success");
        registerReceiver(contentChangedReceiver, filter);

        getIntentDataSeries();
        setContentView(R.layout.activity_detailed_videoplayer_series);
        setChromeBannerView(findViewById(android.R.id.content));

        loaderView = findViewById(R.id.loaderview);
        AppUtils.changeStatusBarStuff(this);
        AppUtils.changeIndeterminateProgressColor(this, ((ProgressBar) findViewById(R.id.progressbar)));
        tvNoContentMain = (TextView) findViewById(R.id.tvNoContentMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        episode_extra_stripe = (LinearLayout) findViewById(R.id.episode_extra_stripe);
        parent_stripe = (LinearLayout) findViewById(R.id.parent_stripe);
        parent_over_lay_details = (LinearLayout) findViewById(R.id.parent_over_lay_details);
        // bringToFront reorders the drawer among its siblings, and requestLayout makes the parent
        // lay out again so the new order takes effect.
        drawerLayout.bringToFront();
        drawerLayout.requestLayout();
        drawerLayout.addDrawerListener(this);

        initChromeCast(getChromeView());
        fetchSeasons();
        setCustomActionBar();
        adapter = new AdvancedVideoPlayerSeriesEpisodesAdapter(this);
        adapter.isViewExtras = false;
        orientationHandler = new Handler();

        mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();

        // Square topic shapes use the rectangular avatar option. Every other shape uses the
        // default avatar option.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE)
            imageOptions = ImageHelper.sRectAvatarImageOption;
        else
            imageOptions = ImageHelper.sAvatarImageOption;

        currentVideoPlayerType = PlayerType.AVP;

        getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, contentObserver
        );

        CastDataProviderSingleton.getInstance(this).setInterFace(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying a season episode replace the current one. Any other new intent is
        // ignored and the current data is kept.
        if (intent.hasExtra("seasonepisode")) {
            setIntent(intent);
            getIntentDataSeries();
        }
    }

    /**
     * Pauses the shared audio player so it does not play over the video. Any failure is logged and
     * video setup continues.
     */
    private void stopAudioPlayer() {
        try {
            AudioPlayerInterface player = AudioPlayerInterface.getInstance(getApplicationContext());
            player.pause();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips binding when the activity is already finishing, so there is nothing to unbind
        // later.
        if (isFinishing())
            return;

        getBillingManager().bind();
    }

    /**
     * Pins the screen to whatever orientation it has right now. The rotation index alone is not
     * enough, because it counts from the device's natural orientation. Devices whose natural
     * orientation is landscape report ROTATION_0 while in landscape, so each rotation maps to a
     * different fixed orientation depending on which kind of device this is.
     */
    public void lockScreenOrientation(Activity activity) {
        // Query the natural orientation of the device.  This is more involved than it
        // should be because we need to account for "primary orientations", which
        // complicate things in two ways:
        // 1. If the primary orientation is landscape, it means that portrait is a 90 degree index,
        // not 0 degrees like most devices.
        // 2. There are four possible rotations, but only two screen configurations.  So we need
        // to check if our rotation index is the same parity to if our screen dimensions parity.
        WindowManager windowMgr = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        Configuration config = activity.getResources().getConfiguration();

        int rotation = windowMgr.getDefaultDisplay().getRotation();
        // This is true only for devices whose natural orientation is landscape: landscape at
        // rotation 0 or 180, or portrait at 90 or 270. For example, such a device held in portrait
        // at ROTATION_90 gets locked to REVERSE_PORTRAIT.
        if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                || (config.orientation == Configuration.ORIENTATION_PORTRAIT
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {

            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            // On devices whose natural orientation is portrait, ROTATION_90 is ordinary landscape
            // and ROTATION_270 is reverse landscape.
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }
    }

    public static void unlockScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        }
    };

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();

        // Unbinds only when bound. A failure is logged so teardown still completes.
        if (isServiceBound()) {
            try {
                getBillingManager().unbind();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    private void initDiscussionDetails() {
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(this);

        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivLike.setOnClickListener(this);

        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivComment.setOnClickListener(this);


        ivCardActionMenu = (ImageView) findViewById(R.id.ivCardActionMenu);
        ivCardActionMenu.setOnClickListener(this);
    }


    private void fetchRelatedVideos() {

        // A single video has no list to page through, so no request is made.
        if (isSingleVideo) {
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
            return;
        }

        // Outside the season tab, items are cleared before fetching, so results replace the list
        // rather than being appended to it.
        if (!isSeasonTabSelected) {
            adapter.removeAll(adapter.getAllItems());
        }

        // A non-empty list means this is a next-page load, which uses the small footer spinner.
        // The first load shows the full list spinner instead.
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                // The cast page counter advances only on next-page loads while a cast session is
                // connected.
                cCastPage++;
                CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + CastDataProviderSingleton.getInstance().sendCustomData(), true);
            }
        } else
            findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);


        final List<String> itemType = new ArrayList<>();
        // newsFeedItem must already be set, or this throws on the UI thread before the thread
        // starts.
        itemType.add(newsFeedItem.getType());
        final Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        String latitude = null, longitude = null;
        // With no known location, latitude and longitude are sent as null.
        if (currentLocation != null) {
            String currentLocLatitude = "" + currentLocation.getLatitude();
            String currentLocLongitude = "" + currentLocation.getLongitude();
            latitude = currentLocLatitude;
            longitude = currentLocLongitude;
        }
        final String finalLat = latitude;
        final String finalLongi = longitude;

        fetchRelatedVideospagination = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without a token no request is made, but the finally block below still runs.
                    if (oAuthAccessToken == null) {
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String age = null, gender = null;

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTime startDate = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                                DateTime endDate = DateTime.now();

                                // Current year minus birth year
                                age = "" + endDate.minusYears(startDate.year().get()).getYear();
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }

                        gender = AppSession.getInstance().getMainUser().getGender();
                        // Gender is compared in lower case; a missing gender stays null.
                        if (gender != null)
                            gender = gender.toLowerCase();
                    }
                    Response response = RestContext.getEpisodesWithFilters(oAuthAccessToken.getAccessToken(), "" + seriesId, getPageNumber(), finalLat, finalLongi, age, gender, AdvancedVideoPlayerActivitySeries.this);
                    // These are set whether or not the request succeeded.
                    endPointMethodId = "" + seriesId;
                    endPointMethodName = "seasons";

                    if (response.isSuccess()) {
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        adapter.setPagination(newsFeedResponse.getPagination());
                        // The tab can change while the request is running. Episodes are only
                        // applied if the season tab is still selected, although pagination was
                        // already updated above.
                        if (isSeasonTabSelected) {
                            onNewsFeedResponse(newsFeedResponse);
                        }

                    } else {
                        showResponseError(response);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // Views may only be touched on the UI thread. This block runs after success,
                    // error, exception, and the early return when there is no token, so the
                    // spinners never stay visible because of a failed request.
                    AdvancedVideoPlayerActivitySeries.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Spinners are hidden only if the season tab is still selected.
                            // Otherwise the other tab's own loading state is left alone.
                            if (isSeasonTabSelected) {
                                AdvancedVideoPlayerActivitySeries.this.findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                                progressBarLoadingMore.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        fetchRelatedVideospagination.start();
    }


    /**
     * Episodes in the season tab, and season extras in the other tab, play as a list with next
     * enabled and the full adapter size as the count. The opposite pairings play as a single video
     * with a count of 1 and next disabled.
     */
    private void handleVisibilityNextPrevious() {
        if (newsFeedItem.getType().equalsIgnoreCase("episode")) {
            if (isSeasonTabSelected) {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
                isFirstVideo = false;
            } else {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
                isFirstVideo = true;
            }
        } else if (newsFeedItem.getType().equalsIgnoreCase("seasonextra")) {
            if (isSeasonTabSelected) {
                isSingleVideo = true;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                setNextAvail(false);
                isFirstVideo = true;
            } else {
                isSingleVideo = false;
                controller.setIsSingleVideo(isSingleVideo);
                controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getAllItems().size());
                setNextAvail(true);
                isFirstVideo = false;
            }
        }
    }


}
