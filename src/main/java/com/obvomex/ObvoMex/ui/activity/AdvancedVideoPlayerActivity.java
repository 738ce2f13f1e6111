/*
 * Plays a feed video on top of a scrolling list of related videos and routes every controller
 * command to one of two players: an ExoPlayer-backed VideoPlayer, or an Ooyala player for items
 * whose vr_player value is 3. onCreate reads the intent, builds the views and players, shows the
 * like/comment bar and starts playback, then loads related cards on a background thread and hands
 * them to the list adapter on the UI thread. Picking a row, or next/previous on the controller,
 * runs play → updatePlaying → startVideoPlayer. Items whose stream URL is still being resolved
 * wait in tempItem until a resolver callback calls updatePlaying(item, -1).
 * currentVideoPlayerType, newsFeedItem and the adapter's current position are shared by nearly
 * every method, and the audio player, cast session and orientation callbacks all pause, resume or
 * move that same playback.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.example.oyalalib.OyalaController;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.OoyalaStreamURLResolver;
import com.obvomex.ObvoMex.vizbee.videoURLResolver.VideoURLResolver;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the media-player control for CustomMediaController, an ExoPlayer event listener, an
 * audio-player callback, the cast data provider's interface and an Observer of Ooyala updates.
 * Each of these callbacks works through the same current item and player fields.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick,
        CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Observer {

    /**
     * Delay in milliseconds, 15 * 1000 = 15000, before setTimerOnAlert closes a dialog that is
     * still showing and moves on to the next or the current video.
     */
    public static final long TIMER_ALERT = 15 * 1000;
    /**
     * Intent extra keys read by getIntentData. EXTRA_NEWS_FEED_ITEM is also the bundle key for the
     * card that openDiscussion passes to the discussion screen.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_URL_THUMBNAIL = "urlThumbnail";
    public static final String EXTRA_TITLE_SINGLE_VIDEO = "singleVideoTitle";
    public static final String EXTRA_CREATE_VIDEO_THUMB = "createVideoThumb";
    public static final String EXTRA_NEWS_FEED_ITEM = "newsfeeditem";
    public static final String EXTRA_SINGLE_VIDEO = "extra_single_video";
    /**
     * Holds the related-video rows, the index of the row now playing and the pagination links used
     * to load further pages. It is created in onCreate before any view setup reads it.
     */
    private AdvancedVideoPlayerAdapter adapter;
    /**
     * Runs the delayed orientation-unlock runnable from changeToUnspecifiedOrientation. onPause
     * removes that runnable.
     */
    private Handler orientationHandler;
    private Runnable runnable;
    private ListView avpVideoList;
    /**
     * Lets addCurrentPlayingVideo insert the opened card only once, even though both the feed
     * response and the fetch thread's finally block call it.
     */
    private boolean ifNotAddedYet = true;
    /**
     * Footer view with a spinner, added to the list in initVideoList. It is shown while a further
     * page loads and hidden by addCurrentPlayingVideo.
     */
    private View progressBarLoadingMore;

    private TextView tvNoContent;

    /* Updated video suggestion list button*/
    private ImageView ivThumbnail;

    private View metadataBar;
    private View metaDataControls;
    private View metaDataTopRightLayout;
    private ImageView ivMetaDataLike, ivMetaDataComment, ivMetaDataActionMenu;
    /**
     * Main-thread handler created in onCreate. The update loop reposts itself through it every 100
     * ms, and onPause clears it with removeCallbacksAndMessages(null), which ends that loop.
     */
    private Handler mHandler;
    private View listTop, discussionActionsLayout;
    private ProgressBar progressBar;
    private Configuration configuration;
    /**
     * isInLandscapeMode is kept current by updateLayout and read in onResume. commentClicked stays
     * true while a discussion is being opened, so further taps on comment controls do nothing.
     */
    private boolean isInLandscapeMode, commentClicked;
    private CustomMediaController controller;
    private Intent intent;
    /**
     * The card now playing. It stays null in single-video mode, where url, thumbnailUrl and
     * singleVideoTitle describe the video instead.
     */
    private NewsFeedItem newsFeedItem;
    /**
     * The card the screen was opened with. It is not changed when other rows play, and it is what
     * the cast layer receives through getFirstCardItem.
     */
    private NewsFeedItem firstCardItem;
    /**
     * Set on the fetch thread to "feeds" or "featured_feeds", with the theme id in
     * endPointMethodId for the featured case. The cast interface reads both to know which feed the
     * list came from.
     */
    private String endPointMethodName;
    private String endPointMethodId;
    private boolean isFirstVideo = true;
    /**
     * askedUserAccessBeforeVideoPlay is set when playback stopped at an access popup, so onResume
     * can check access again and then play the item or skip it.
     */
    private boolean isLoginAlreadyLaunched, askedUserAccessBeforeVideoPlay;
    private boolean hasOnceMailShared;
    private LikeAndCommentTracker tracker;
    /**
     * isPausedButtonClick records a pause chosen by the user on the controller. isPaused records a
     * pause made by onPause. onResume restarts playback only when the second is true and the first
     * is false.
     */
    private boolean isPausedButtonClick, isPaused;
    private String url;
    private boolean isSingleVideo;
    private boolean isFromExtras;
    /**
     * Row index saved by play while an item waits for its URL. updatePlaying uses it when the
     * resolver calls with position -1.
     */
    private int tempPosition;
    private boolean isReplayAnimationOnGoing;
    private Thread updateThread;
    /**
     * Set once in onBackPressed. After that, startVideoMedia and preparePlayer return at once, so
     * late callbacks cannot start playback on a closing screen.
     */
    private boolean isBackPressedClick;
    /**
     * Last known playback position in milliseconds. The update loop refreshes it every 100 ms and
     * onPause sets it. onResume and the network receiver resume from it.
     */
    private long stopPosition;
    private String thumbnailUrl, singleVideoTitle;
    /**
     * The item whose stream URL is being resolved for playback. Resolver callbacks compare their
     * item with it by identity, so results for other rows only store a URL.
     */
    private NewsFeedItem tempItem;
    private VideoPlayer player;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    /**
     * Position restored from the saved instance state. A new VideoPlayer seeks to it in
     * preparePlayer, and startVideo is passed it.
     */
    private long playerPosition;
    private boolean isMediaPlayerPrepared;
    private Fragment videodescriptionFragment;
    private TextView tvLikeCount, tvCommentCount;
    private ImageView ivComment, ivLike, ivCardActionMenu;
    private TextView tvComment;
    private ImageView closed_captioning_button;
    private ImageView closed_captioning_button_portrait;
    private Bitmap thumb;
    /**
     * When true, the next preparePlayer call hands the URI to the player again. It is set for
     * every new player, after a playback error and on every start of the ExoPlayer path.
     */
    private boolean playerNeedsPrepare;
    private SimpleExoPlayerView simpleExoPlayerView;
    private String EMBED = null;
    private Ooyala mOoyala;
    /**
     * Chooses where seekTo, start, pause, getCurrentPosition and getDuration go. setPlayerType
     * sets it from the item's vr_player value.
     */
    private PlayerType currentVideoPlayerType;
    /**
     * URI of the stream for the current item. It is null while the URL is unresolved, and
     * preparePlayer does nothing in that case.
     */
    private Uri contentUri;
    private FeaturedFeeds mainFeedThemeInfo;
    /**
     * Pending auto-close task for the dialog shown now. It is posted on timerHandler and removed
     * by removeRunningRunnable, by the dialog's dismiss listener and in onStop.
     */
    private Runnable timerOnAlertRunnable;
    final Handler timerHandler = new Handler();
    private Popup popup;
    private String openVideoId;
    /**
     * True only while the video is paused because the audio player started or resumed. onSongPause
     * uses it to restart just those pauses and to leave a user's own pause in place.
     */
    private boolean pauseByCallback;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private DisplayImageOptions imageOptions;
    private boolean isAlertDisplayed;
    private boolean isAapPlaying;
    private String TAG = AdvancedVideoPlayerActivity.class.getSimpleName();
    /**
     * Page counter reported to the cast layer through getPageNo. It starts at 1 and grows by one
     * each time a further list page loads while casting is connected.
     */
    private int cCastPage = 1;
    /**
     * List index of the item being cast. It is set by row clicks, by updatePlaying and by
     * setSelectedCastPos, and read through getStartCastingPos.
     */
    private int castPos;
    /**
     * Set by restartCasting so that resumeCastFromMinibar does not resume the cast session a
     * second time on the next onResume.
     */
    private boolean isRestarting = false;
    /**
     * Set by startConnectingToChromeCast. While it is true, start and pause leave the local player
     * alone, because playback is on the cast device.
     */
    private boolean isChromeConnected;
    private NewsFeedAdapter.CardLayout cardLayoutType;


    /**
     * When the audio player moves to the next song during video playback, pauses the video and
     * marks the pause as caused by audio, so onSongPause can undo it.
     */
    @Override
    public void onPlayingNextSong(int index) {
        if (isPlaying()) {
            pauseVideoMedia();
            pauseByCallback = true;
        }
    }

    /**
     * Resuming audio pauses the video the same way and flags app-level audio as playing, so the
     * two never play at once.
     */
    @Override
    public void onSongResume() {
        if (isPlaying()) {
            pauseVideoMedia();
            pauseByCallback = true;
        }
        AppDelegate.getInstance().setAapPlaying(true);
    }

    /**
     * Restarts the video only if the audio callbacks were what paused it. A pause made from the
     * video controller is not undone here.
     */
    @Override
    public void onSongPause() {
        if (pauseByCallback) {
            startVideoMedia();
            pauseByCallback = false;
        }
    }

    @Override
    public void onPreparedAudio(Audio audio, int currentAudioIndex) {
    }

    @Override
    public void onTimeChange(long audio) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void resetPlayerInfo(int index) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onAutoResume() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onConectionError() {
    }

    @Override
    public void onDissmissProgress() {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    /**
     * Always reports 0 to the controller, so the controller gets no buffered amount from this
     * activity.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Marks as purchased every loaded card whose product id matches the purchased one. It returns
     * without change when there is no adapter or the id is empty. The purchase broadcast receiver
     * calls it and then refreshes the list.
     */
    private void updateNewsFeedForPurchasedProduct(String purchasedProductId) {

        if (adapter == null || TextUtils.isEmpty(purchasedProductId)) return;

        List<NewsFeedItem> itemList = adapter.getAllItems();

        for (NewsFeedItem newsFeedItem : itemList) {

            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(purchasedProductId))
                newsFeedItem.setPurchased(true);
        }
    }

    /**
     * On Click on CC button for Ooyala player
     */
    @Override
    public void onClosedCaptioningClick(ImageView closedCaptionImageButton) {
        // Switches Ooyala closed captions on or off from their current state and sets both the
        // landscape and the portrait button to full or half opacity, whichever one was tapped. The
        // result is kept in isCloseCaptionEnable, which oyalaController.startPlaying applies
        // again.
        Log.e("Closed caption sereis", "Series");

        if (mOoyala.isClosedCaptioningEnabled()) {
            mOoyala.setClosedCaptioningEnabled(false);
            closed_captioning_button.setAlpha(0.5f);
            closed_captioning_button_portrait.setAlpha(0.5f);
            isCloseCaptionEnable = false;
        } else {

            mOoyala.setClosedCaptioningEnabled(true);
            closed_captioning_button.setAlpha(1f);
            closed_captioning_button_portrait.setAlpha(1f);
            isCloseCaptionEnable = true;
        }
    }

    /**
     * Order matters here. getIntentData must run first because it sets newsFeedItem, url and
     * isSingleVideo. initViews then creates the controller, the Ooyala wrapper and the tracker
     * that populateDiscussionDetails and startVideoPlayer use. The related-video fetch starts
     * last, after the first video has been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A boolean resource picks the new or the old card layout. populateDiscussionDetails and
        // setMetaData branch on this for icons, counts and colors.
        this.cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;

        // Pauses app audio before any video starts, so the two do not play together.
        stopAudioPlayer();

        // Listens for the purchase-success broadcast so unlocked rows can be redrawn. onDestroy
        // unregisters it together with the network receiver.
        IntentFilter intentFilter = new IntentFilter("user_product_purchase_success");
        registerReceiver(contentChangedReceiver, intentFilter);

        mHandler = new Handler();
        // Runs before setContentView because it touches no views. It also caches the configuration
        // that the orientation logic reads later.
        getIntentData();
        setContentView(R.layout.activity_detailed_videoplayer);
        setChromeBannerView(findViewById(android.R.id.content));
        AppUtils.changeStatusBarStuff(this);

        adapter = new AdvancedVideoPlayerAdapter(this);
        orientationHandler = new Handler();
        mainFeedThemeInfo = SharedPref.getInstance(this).getMainThemeInfoObject();
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }

        currentVideoPlayerType = PlayerType.AVP;

        //** Thumbnail of the video*//
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);

        // The "video_fragment_layout_type" extra picks an optional panel. Value 1 turns on the
        // learn-more box. This reads getExtras() without a null check, so the activity must be
        // started with extras.
        initViews(this.getIntent().getExtras().getInt("video_fragment_layout_type"));
        initDiscussionDetails();
        populateDiscussionDetails(newsFeedItem);
        startVideoPlayer(savedInstanceState);
        fetchRelatedVideos();
        // Watches the system auto-rotate setting. Any change clears the requested orientation, so
        // the sensor decides again.
        this.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver);
        // A custom "action_network_change" broadcast restarts playback from stopPosition when the
        // device is back online.
        registerReceiver(networkReceiver, new IntentFilter("action_network_change"));

        // Registers this activity with the cast data provider before the cast button is set up, so
        // cast events and data requests reach it.
        CastDataProviderSingleton.getInstance(this).setInterFace(this);
        //====Vizbee code========//
        initChromeCast(metadataBar);
        // Hides the cast button for live-streaming items and ends any cast already running for
        // them.
        setCastButtonVisibility();
        //=======================//
    }

    /**
     * Pauses the shared audio player. A failure does not stop the screen from opening. It is
     * logged only when the exception carries a message.
     */
    private void stopAudioPlayer() {
        try {
            AudioPlayerInterface.getInstance(getApplicationContext()).pause();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Looks up the footer's comment text, like, comment and menu icons and sends their taps to
     * onClick, which dispatches on the view id.
     */
    private void initDiscussionDetails() {
        tvComment = findViewById(R.id.tv_comment);
        tvComment.setOnClickListener(this);
        ivLike = findViewById(R.id.ivLike);
        ivLike.setOnClickListener(this);
        ivComment = findViewById(R.id.ivComment);
        ivComment.setOnClickListener(this);
        ivCardActionMenu = findViewById(R.id.ivCardActionMenu);
        ivCardActionMenu.setOnClickListener(this);
    }

    /**
     * Loads one page of related cards. In single-video mode there is no list to load, so only the
     * synthetic row is added. When rows already exist this is a further page: the footer spinner
     * is shown and, while casting, the cast page counter advances and the provider's custom data
     * is sent again. The network call runs on a new thread. Location is read before that thread
     * starts.
     */
    private void fetchRelatedVideos() {

        if (isSingleVideo) {
            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
            addCurrentPlayingVideo();
            return;
        }

        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);

            if (isChromeConnected) {
                cCastPage++;
                if (CastDataProviderSingleton.getInstance().sendCustomData() != null) {
                    CastDataProviderSingleton.getInstance().startCustomMessageChannel(CastDataProviderSingleton.getInstance().sendCustomData() + "", true);
                }
            }
        }

        // The request asks only for cards of the same type as the current one.
        final List<String> cardTypes = new ArrayList<>();
        cardTypes.add(newsFeedItem.getType());

        // Location
        String latitude = null;
        String longitude = null;
        Location location = AppDelegate.getInstance().getCurrentLocation();

        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }

        final String endPointlatitude = latitude;
        final String endPointlongitude = longitude;

        // Everything in this thread ends in the finally block, which runs on the UI thread even
        // after an early return such as a missing access token.
        new Thread(new Runnable() {

            public void run() {
                String userAge = null;
                String userGender = null;

                // With no OAuth token a warning dialog is shown and no request is made. The
                // finally block still hides the list spinner.
                try {
                    final OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    if (token == null) {
                        showWarningDialog(getString(R.string.warning_access_token));
                        return;
                    }

                    // Age
                    if (AppSession.getInstance().getMainUser() != null) {

                        // Age and gender are sent only for signed-in, non-guest users. For guests
                        // both stay null.
                        if (!AppSession.getInstance().getMainUser().isGuest()) {
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    final DateTimeFormatter birthDateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                                    String formattedDob = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                    // The birth year taken from the formatted date is used as a
                                    // count of years to subtract from now. The year left over is
                                    // the age by calendar year, for example a current year minus a
                                    // birth year 30 smaller gives "30". A date that cannot be
                                    // parsed is logged and the age stays null.
                                    String actualDob = DateTime.parse(formattedDob, birthDateFormatter).year().get() + "";
                                    userAge = DateTime.now().minusYears(Integer.parseInt(actualDob)).getYear() + "";
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }

                            // Gender
                            userGender = AppSession.getInstance().getMainUser().getGender();

                            if (userGender != null) {
                                userGender = userGender.toLowerCase();
                            }

                        }
                    }

                    // Chooses the endpoint. fetchFeaturedFeeds starts true when the card's theme
                    // name equals the main feed theme's name, or when the card has no theme. An
                    // exception while comparing leaves it false. Outside the extras flow that
                    // result moves into fetchNormalFeeds. Example: not from extras with matching
                    // themes, the plain "feeds" call is used. From extras, fetchNormalFeeds is
                    // false, so the featured call is always made with the card's theme id.
                    boolean fetchFeaturedFeeds = false;

                    try {
                        fetchFeaturedFeeds = mainFeedThemeInfo.getTheme_info().getName().equals(newsFeedItem.getThemeInfo().getName());
                    } catch (Exception e) {
                    }

                    if (newsFeedItem.getThemeInfo() == null) {
                        fetchFeaturedFeeds = true;
                    }

                    boolean fetchNormalFeeds = false;

                    if (isFromExtras) {
                        fetchNormalFeeds = false;
                    } else {
                        fetchNormalFeeds = fetchFeaturedFeeds;
                        fetchFeaturedFeeds = false;
                    }

                    // Both calls take the page number from getPageNumber, so a further page
                    // follows the pagination next link kept in the adapter.
                    final Response response;

                    if (fetchNormalFeeds) {
                        response = RestContext.getNewsFeedWithFilter(token.getAccessToken(), getPageNumber(), cardTypes, null,
                                endPointlatitude, endPointlongitude, userAge, userGender, false, false,
                                AdvancedVideoPlayerActivity.this, false);
                        endPointMethodName = "feeds";
                    } else {
                        response = RestContext.getFeaturedFeedsWithFilter(token.getAccessToken(), getPageNumber(), newsFeedItem.getThemeInfo().getId(), cardTypes, null,
                                endPointlatitude, endPointlongitude, userAge, userGender, false, AdvancedVideoPlayerActivity.this, false);
                        endPointMethodName = "featured_feeds";
                        endPointMethodId = newsFeedItem.getThemeInfo().getId() + "";
                    }

                    // A successful response is passed to the UI thread through onNewsFeedResponse.
                    // A failed one only turns the cast button on.
                    if (response.isSuccess()) {

                        final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        onNewsFeedResponse(newsFeedResponse);
                    } else {
                        setCastButtonVisibility(true);
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // Hides the list spinner, makes sure the opened card is in the list and shows
                    // the empty-list text only when the adapter has no rows. Because this runnable
                    // is posted after the one from onNewsFeedResponse, its visibility choice is
                    // the last one applied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                            addCurrentPlayingVideo();

                            if (adapter != null && adapter.getCount() == 0) {
                                tvNoContent.setVisibility(View.VISIBLE);
                            } else
                                tvNoContent.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Returns "1" until the adapter has a next link. After that it returns the link's "page" query
     * value. Example: a next link whose query holds page=3 gives "3". A next link without that
     * parameter gives null.
     */
    private String getPageNumber() {
        String pageNo = "1";
        String pageNumber = pageNo;
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(adapter.getPagination().getNext());
            pageNumber = uri.getQueryParameter("page");

        }
        return pageNumber;
    }

    /**
     * Runs on the UI thread. The opened card is added first so it stays at the top. It is then
     * removed from the new page so it does not appear twice. URL resolution starts for each new
     * card before they are appended. Once the list has rows, casting restarts if needed and the
     * cast row is selected. Then pagination, controller counts and the live-stream cast button are
     * updated.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {

            public void run() {
                List<NewsFeedItem> newsFeedItems = newsFeedResponse.getCards();
                addCurrentPlayingVideo();

                // A response without cards only refreshes the list. Its pagination is not stored,
                // so the next load asks for the same page again.
                if (newsFeedItems == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                // Only the first card with the opened id is removed, because the loop breaks after
                // one removal.
                removeCardIfExist(newsFeedItems, openVideoId);
                fetchUrlsForAll(newsFeedItems);
                adapter.addAll(newsFeedItems);

                if (adapter.getAllItems().size() > 0)
                    restartCasting();

                setSelectedCastPos();


                adapter.setPagination(newsFeedResponse.getPagination());
                initList();

                adapter.notifyDataSetChanged();
                /**==== CHROME CAST BTN=====**/
                setCastButtonVisibility(!newsFeedItem.getContent().isEnable_live_streaming());

                // Shows the empty text when there is no previous link, which is the case for the
                // first page. The runnable from the fetch thread's finally block runs after this
                // one and sets the final visibility from the row count.
                if (null == newsFeedResponse.getPagination() || StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) {
                    tvNoContent.setVisibility(View.VISIBLE);
                }
                /**track card impressions**/

                JSONObject list_of_items = new JSONObject();
                // Sends one impression event with the page's card count, then one analytics and
                // one Google Analytics impression for each card.
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedImpression", false, null, false,
                        null, null, null, null, null, String.valueOf(newsFeedItems.size()));

                for (NewsFeedItem item : newsFeedResponse.getCards()) {
                    // send event to Analytics
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivity.this, null, item));
                    // send event to Google Analytics
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivity.this, null, item);

                    /** FEED ID -> CARD TYPE**/
                    try {
                        list_of_items.put(item.getId() + "", item.getType());
                    } catch (JSONException e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Tells the controller the current index and the row count, which it needs for next and
     * previous. It also colors the list header.
     */
    private void initList() {
        adapter.setListBgColor(listTop);
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
    }

    /**
     * In single-video mode, builds a synthetic row from the intent's thumbnail, title and optional
     * generated bitmap. Otherwise it adds the opened card once, and only while the card playing is
     * still the opened one. In both cases it hides the loading footer.
     */
    private void addCurrentPlayingVideo() {
        // add current play item
        if (isSingleVideo) {

            NewsFeedItem nfmi = new NewsFeedItem();
            nfmi.setSingleVideoItem(true);
            nfmi.setSingleVideoThumbUrl(thumbnailUrl);
            nfmi.setSingleVideoTitle(singleVideoTitle);
            nfmi.setSingleVideoThumb(thumb);
            if (mainFeedThemeInfo != null) {
                nfmi.setSingleVideoTopic(mainFeedThemeInfo.getName());
            }
            adapter.add(nfmi);
            initList();
        } else {

            // Compares openVideoId with the current card's id, so a different row playing by the
            // time a page arrives is not added here.
            if (newsFeedItem != null && openVideoId.equals(newsFeedItem.getId()) && ifNotAddedYet) {
                ifNotAddedYet = false;
                adapter.add(newsFeedItem);
                initList();
            }
        }

        progressBarLoadingMore.setVisibility(View.GONE);

    }

    /**
     * Starts resolving a playable URL for each card that has a content URL. Vimeo and YouTube
     * links resolve asynchronously. Other links are stored at once.
     */
    private void fetchUrlsForAll(List<NewsFeedItem> newsFeedItems) {
        for (int i = 0; i < newsFeedItems.size(); i++) {

            if (newsFeedItems.get(i).getContent().getUrl() != null) {
                setUrl(newsFeedItems.get(i));
            }
        }
    }

    /**
     * Removes at most one card, the first with the given id. Ids are compared with equals, so the
     * list's ids must not be null.
     */
    private void removeCardIfExist(List<NewsFeedItem> newsFeedItems, String id) {
        for (int i = 0; i < newsFeedItems.size(); i++) {
            if (newsFeedItems.get(i).getId().equals(id)) {
                newsFeedItems.remove(i);
                break;
            }
        }
    }

    /**
     * Old-layout footer. The new layout has its own method. A null item hides both the metadata
     * bar and the discussion row. Otherwise it sets counts, registers the counts with the tracker,
     * wires the closed-caption buttons, builds the metadata bar and colors the like icon.
     */
    private void populateDiscussionDetails(NewsFeedItem item) {

        if (this.cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
            populateDiscussionDetailsForNewCard(item);
            return;
        }

        if (item == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }
        // toggle lIke comment share CMS
        AppUtils.changeLikeCommentShareOnCondition(ivLike, ivComment, ivCardActionMenu);
        // The comment text is hidden at zero and otherwise shows the plural comment string with a
        // shortened number.
        int commentsCount = item.getTotalComments();
        if (commentsCount == 0) {
            tvComment.setVisibility(View.GONE);
        } else {
            commentsCount = item.getTotalComments();
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.comments, commentsCount, StringUtils.formatRelativeNumber(commentsCount))));
        }

        // Likes overwrite the same text view. With 3 likes and 2 comments the text becomes the
        // likes plural, a space, then the comments plural. With 3 likes and no comments it is the
        // likes plural alone.
        int likesCount = item.getLikes_count();
        if (likesCount > 0) {
            tvComment.setVisibility(View.VISIBLE);

            if (commentsCount > 0) {

                tvComment.setText(Html.fromHtml(String.format(getResources().getQuantityString(R.plurals.likes, likesCount, StringUtils.formatRelativeNumber(likesCount)) + " "
                        + getResources().getQuantityString(R.plurals.comments, commentsCount, StringUtils.formatRelativeNumber(commentsCount)))));

            } else {
                tvComment.setText(Html.fromHtml(String.format(getResources().getQuantityString(R.plurals.likes, likesCount, StringUtils.formatRelativeNumber(likesCount)))));
            }

        }
        // Stores these counts with the tracker, so refreshView can merge in changes made on the
        // discussion screen after the user returns.
        tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());

        // Both caption buttons are registered with the Ooyala wrapper and call
        // onClosedCaptioningClick. They are looked up again on each call because populate runs
        // once per played item.
        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);

        mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });

        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);

        // Default color for the comment text and the menu and comment icons. The like icon gets
        // its own color further down.
        int defaultActionbarBgColor = ContextCompat.getColor(this, R.color.avp_default_bg_color);
        tvComment.setTextColor(defaultActionbarBgColor);
        ivCardActionMenu.setColorFilter(defaultActionbarBgColor);
        ivComment.setColorFilter(defaultActionbarBgColor);

        setMetaData();
        // Captions apply only to Ooyala playback, so the buttons are shown only for vr_player 3,
        // the same value setPlayerType uses to pick Ooyala.
        if (item != null && item.getContent().getVr_player() != null && item.getContent().getVr_player() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        final NewsFeedThemeInfo feedThemeInfo = item.getThemeInfo();

        // The like icon takes the theme's action-button color when the main user has liked the
        // card and the theme defines that color. It takes the app primary color when liked without
        // a theme color, and the default color when not liked. Any exception, such as a bad color
        // string, skips coloring.
        try {
            int themeButtonColor = defaultActionbarBgColor;
            if (feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {

                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                    themeButtonColor = Color.parseColor(feedThemeInfo.getCard_abutton_color());
            } else {
                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId()))
                    themeButtonColor = getResources().getColor(R.color.obvomex_primary_color);

            }
            ivLike.setColorFilter(themeButtonColor);
            ivMetaDataLike.setColorFilter(themeButtonColor);
        } catch (Exception e) {
        }

        // Updates the metadata bar from the cached configuration, which updateLayout keeps in step
        // with the screen.
        boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        updateMetaDataBar(isPortrait);

    }

    /**
     * New-layout footer. Icons come from the client's icon setting, where value 1 selects the new
     * set. Counts appear as bare numbers and become INVISIBLE at zero, so the row keeps its
     * spacing. Colors come from the card theme's footer colors, with defaults when the theme has
     * no action-button color.
     */
    private void populateDiscussionDetailsForNewCard(NewsFeedItem item) {

        if (item == null) {
            findViewById(R.id.bottom_meta_data_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.layout_discussion_container).setVisibility(View.GONE);
            return;
        }

        // toggle like comment share CMS
        boolean isObvomexNewIcons = false;
        // Icons stay as they are when the client has no icon setting, and isObvomexNewIcons stays
        // false for the later image choices.
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            isObvomexNewIcons = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1;
            if (isObvomexNewIcons) {
                ivLike.setImageResource(R.drawable.like_new);
                ivComment.setImageResource(R.drawable.comment_new);
                ivCardActionMenu.setImageResource(R.drawable.share_new);
            } else {
                ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                ivComment.setImageResource(R.drawable.discussion_post_icon_comment);
                ivCardActionMenu.setImageResource(R.drawable.icon_menu);
            }
        }

        discussionActionsLayout = findViewById(R.id.layout_discussion_container);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        // Closed Captioning buttons for both orientations
        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        mOoyala.setClosed_captioning_button(closed_captioning_button);

        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);

        closed_captioning_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosedCaptioningClick(closed_captioning_button);
            }
        });

        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        closed_captioning_button_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClosedCaptioningClick(closed_captioning_button_portrait);
            }
        });

        // The old-layout text view is hidden because the numbers sit next to the icons here.
        FontManager.setFont(this, "Roboto-Light.ttf", tvLikeCount, tvCommentCount);

        tvComment.setVisibility(View.GONE);
        if (item != null && item.getContent().getVr_player() != null && item.getContent().getVr_player() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }

        int commentsCount = item.getTotalComments();
        if (commentsCount == 0) {
            tvCommentCount.setVisibility(View.INVISIBLE);
        } else {
            commentsCount = item.getTotalComments();
            tvCommentCount.setVisibility(View.VISIBLE);
            tvCommentCount.setText(StringUtils.formatRelativeNumber(commentsCount));
        }

        int likesCount = item.getLikes_count();

        if (likesCount > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(StringUtils.formatRelativeNumber(likesCount));
        } else {
            tvLikeCount.setVisibility(View.INVISIBLE);
        }

        // Tracker registration works as in the old layout, so refreshView can reconcile counts
        // later.
        tracker.addItem(item.getId(), likesCount, item.getTotalComments(), item.getHas_liked());
        int obvoMexColor = AppUtils.getObvomexPrimaryColorCms(AdvancedVideoPlayerActivity.this);

        setMetaData();

        final NewsFeedThemeInfo feedThemeInfo = item.getThemeInfo();

        try {
            // Themed branch. Footer text color tints every icon when it is set. A liked card then
            // overrides the like icons with the theme's action-button color. For an unliked card
            // the icon images are reset and keep the footer tint.
            if (feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getCard_abutton_color())) {

                if (!TextUtils.isEmpty(feedThemeInfo.getFooter_text_color())) {
                    int footerTextColor = Color.parseColor(feedThemeInfo.getFooter_text_color());
                    ivCardActionMenu.setColorFilter(footerTextColor);
                    ivComment.setColorFilter(footerTextColor);
                    ivMetaDataActionMenu.setColorFilter(footerTextColor);
                    ivMetaDataComment.setColorFilter(footerTextColor);
                    ivLike.setColorFilter(footerTextColor);
                    ivMetaDataLike.setColorFilter(footerTextColor);

                }

                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {

                    if (isObvomexNewIcons) {
                        ivLike.setImageResource(R.drawable.like_new);
                        ivMetaDataLike.setImageResource(R.drawable.like_new);
                    } else {
                        ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }

                    ivLike.setColorFilter(Color.parseColor(feedThemeInfo.getCard_abutton_color()));
                    ivMetaDataLike.setColorFilter(Color.parseColor(feedThemeInfo.getCard_abutton_color()));
                } else {
                    if (isObvomexNewIcons) {
                        ivLike.setImageResource(R.drawable.like_new);
                        ivMetaDataLike.setImageResource(R.drawable.like_new);
                    } else {
                        ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }
                }

            } else {
                // Unthemed branch. Icons use the default text color. A liked card gets the CMS
                // primary color on both like icons.
                int defaultFooterColor = ContextCompat.getColor(AdvancedVideoPlayerActivity.this, R.color.default_text_color);

                // footer text color
                ivCardActionMenu.setColorFilter(defaultFooterColor);
                ivComment.setColorFilter(defaultFooterColor);

                ivMetaDataActionMenu.setColorFilter(defaultFooterColor);
                ivMetaDataComment.setColorFilter(defaultFooterColor);

                if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    ivLike.setColorFilter(obvoMexColor);
                    ivMetaDataLike.setColorFilter(obvoMexColor);
                    if (isObvomexNewIcons) {
                        ivLike.setImageResource(R.drawable.like_new);
                        ivMetaDataLike.setImageResource(R.drawable.like_new);
                    } else {
                        ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }
                } else {
                    if (isObvomexNewIcons) {
                        ivLike.setImageResource(R.drawable.like_new);
                        ivMetaDataLike.setImageResource(R.drawable.like_new);
                    } else {
                        ivLike.setImageResource(R.drawable.discussion_post_icon_like);
                        ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                    }
                    ivLike.setColorFilter(defaultFooterColor);
                    ivMetaDataLike.setColorFilter(defaultFooterColor);
                }

            }

            // Parsing the footer text color can throw when it is empty. The catch below then skips
            // the remaining font, background and icon setup, and only logs the error.
            if (feedThemeInfo != null && null != tvLikeCount) {
                tvLikeCount.setTextColor(Color.parseColor(feedThemeInfo.getFooter_text_color()));
            }

            // Comment text color
            if (feedThemeInfo != null && null != tvCommentCount) {
                tvCommentCount.setTextColor(Color.parseColor(feedThemeInfo.getFooter_text_color()));
            }

            // tvComment font
            if (tvComment != null) {
                FontManager.setFont(AdvancedVideoPlayerActivity.this, "Roboto-Light.ttf", tvCommentCount);
            }

            // tvLike font
            if (tvLikeCount != null) {
                FontManager.setFont(AdvancedVideoPlayerActivity.this, "Roboto-Light.ttf", tvLikeCount);
            }
            // discussionActionsLayout bg
            if (discussionActionsLayout != null && feedThemeInfo != null && !TextUtils.isEmpty(feedThemeInfo.getFooter_background_color())) {
                discussionActionsLayout.setBackgroundColor(Color.parseColor(feedThemeInfo.getFooter_background_color()));
            }

            if (isObvomexNewIcons) {
                ivMetaDataActionMenu.setImageResource(R.drawable.share_new);
                ivMetaDataComment.setImageResource(R.drawable.comment_new);
            } else {
                ivMetaDataActionMenu.setImageResource(R.drawable.icon_menu);
                ivMetaDataComment.setImageResource(R.drawable.discussion_post_icon_comment);
            }


        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // Applies the orientation-specific layout to the freshly built metadata bar.
        boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        updateMetaDataBar(isPortrait);
    }

    /**
     * Looks up the portrait metadata bar, keeps it in metadataBar for the show and hide
     * animations, and fills it from newsFeedItem.
     */
    private void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        setMetaData(metadataBar);
    }

    /**
     * Slides the metadata bar up by its own height and fades it out, or moves it back and fades it
     * in, over 100 ms. The bar is made visible first so the animation can be seen. The end
     * listener sets the final state, INVISIBLE rather than GONE, so the bar keeps its layout
     * space.
     */
    private void changeVisiblityWithAnimation(boolean shouldShow) {

        if (null != metadataBar) {
            final boolean doShow = shouldShow;
            metadataBar.setVisibility(View.VISIBLE);
            metadataBar.animate()
                    .translationY(doShow ? 0 : -metadataBar.getHeight())
                    .alpha(doShow ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            metadataBar.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
                        }
                    })
                    .setDuration(100);
        }

    }

    /**
     * Fills a metadata bar from newsFeedItem, which must not be null. A square topic shape shows
     * the rectangular logo and a round one the circular logo. Topic name and logo fall back from
     * the card theme to the main feed theme and then to the community. Subscriber info is drawn
     * through the adapter's view holder at position 0, and the bar's like, comment and menu icons
     * are bound to onClick.
     */
    private void setMetaData(View view) {

        CircularImageView featuredIcon = (CircularImageView) view.findViewById(R.id.meta_data_logo);
        ImageView featuredIconRect = (ImageView) view.findViewById(R.id.meta_data_logo_rect);
        ImageView featuredIconView = featuredIcon;
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            featuredIcon.setVisibility(View.GONE);
            featuredIconRect.setVisibility(View.VISIBLE);
            featuredIconView = featuredIconRect;
        } else {
            featuredIcon.setBorderWidth(0);
            featuredIcon.setVisibility(View.VISIBLE);
            featuredIconRect.setVisibility(View.GONE);
        }

        /* title */
        TextView title = (TextView) view.findViewById(R.id.meta_data_title);
        title.setText(newsFeedItem.getContent().getTitle());

        TextView feedTopic = (TextView) view.findViewById(R.id.meta_data_feed_topic);
        feedTopic.invalidate();
        // Missing session or community data throws here. The error is logged and the title set
        // above is kept.
        try {
            if (newsFeedItem.getThemeInfo() != null) {
                feedTopic.setText(newsFeedItem.getThemeInfo().getName());
                featuredIconView.invalidate();
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), featuredIconView, imageOptions);
            } else if (mainFeedThemeInfo != null) {
                if (mainFeedThemeInfo.getName() != null) {
                    feedTopic.setText(mainFeedThemeInfo.getName());
                } else {
                    feedTopic.setText(AppSession.getInstance().getCommunity().getName());
                }
                if (mainFeedThemeInfo.getLogo_image() != null) {
                    ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image(), featuredIconView, imageOptions);
                } else {
                    ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), featuredIconView, imageOptions);
                }
            } else {
                feedTopic.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), featuredIconView, imageOptions);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // Reuses the list's row binding, so the metadata bar shows the same subscriber details as
        // a list row.
        AdvancedVideoPlayerAdapter.AvpViewHolder viewHolder = new AdvancedVideoPlayerAdapter.AvpViewHolder(view);
        adapter.setSubscriberInfo(newsFeedItem, viewHolder, 0);
        metaDataControls = view.findViewById(R.id.video_overlay_controls);
        metaDataTopRightLayout = view.findViewById(R.id.locked_layout);

        ivMetaDataLike = (ImageView) view.findViewById(R.id.iv_metadata_Like);
        ivMetaDataLike.setOnClickListener(this);
        ivMetaDataComment = (ImageView) view.findViewById(R.id.iv_metadata_Comment);
        ivMetaDataComment.setOnClickListener(this);
        ivMetaDataActionMenu = (ImageView) view.findViewById(R.id.iv_meta_data_CardActionMenu);
        ivMetaDataActionMenu.setOnClickListener(this);

        // toggle like comment share CMS
        boolean isObvomexNewIcons = false;
        // Same icon rule as in the footer: icon value 1 picks the new icon set, and with no icon
        // setting the current images stay.
        if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
            isObvomexNewIcons = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1;
            if (isObvomexNewIcons) {
                ivMetaDataLike.setImageResource(R.drawable.like_new);
                ivMetaDataComment.setImageResource(R.drawable.comment_new);
                ivMetaDataActionMenu.setImageResource(R.drawable.share_new);
            } else {
                ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                ivMetaDataComment.setImageResource(R.drawable.discussion_post_icon_comment);
                ivMetaDataActionMenu.setImageResource(R.drawable.icon_menu);
            }
        }

        // Only the new card layout colors the topic text, using the theme's header text color when
        // it has one.
        if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {

            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getHeader_text_color() != null) {
                feedTopic.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
            }
        }
    }

    /**
     * Starts the current item from a clean state. Being offline only shows a warning. Both players
     * are stopped and the ExoPlayer instance is released, so the next start builds a new one.
     * Access or a missing URL can stop here. Otherwise the stream URI is set, the player type
     * chosen, and playback starts locally or on the cast session. Layout and the update loop are
     * refreshed at the end.
     */
    private void startVideoPlayer(Bundle savedInstanceState) {
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }
        if (mOoyala != null) {

            mOoyala.stopOoyalaPlayer();
        }
        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        // initList is skipped on the first call from onCreate, when the list is still empty.
        // isFirstVideo is cleared right after.
        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
        if (!isFirstVideo) {
            initList();
        }
        isFirstVideo = false;
        // A blocked item shows a popup from userHasAccess. The flag makes onResume try again after
        // the user returns from that flow.
        if (!userHasAccess(newsFeedItem, true)) {
            askedUserAccessBeforeVideoPlay = true;
            return;
        }

        // urlNotFound is set by the resolvers. The dialog offers next and also moves on by itself
        // after TIMER_ALERT.
        if (newsFeedItem != null && newsFeedItem.urlNotFound) {
            showErrorPlayingDialog(newsFeedItem.getContent().getTitle(), getString(R.string.video_not_available),
                    getString(R.string.button_ok));
            return;
        }
        isReplayAnimationOnGoing = false;
        // Single-video mode plays the intent URL. Otherwise the card's resolved URL is used, and a
        // null URL gives a null URI that preparePlayer ignores.
        String playUrl = isSingleVideo ? url : newsFeedItem.playableUrl;
        contentUri = playUrl != null ? Uri.parse(playUrl) : null;

        // Store - saved position , if any
        getResumePlaybackPosition();

        // When state was saved, playback resumes from the stored position and the UI is left
        // alone. A fresh start instead shows the spinner, redraws the footer for the new item,
        // hides the controller and animates the metadata bar in.
        if (savedInstanceState != null) {
            playerPosition = savedInstanceState.getLong("videoPosition");
        } else {
            isMediaPlayerPrepared = false;
            progressBar.setVisibility(View.VISIBLE);
            populateDiscussionDetails(newsFeedItem);
            if (controller.isShowing()) {
                controller.hide();
            }
            showMetaData(true);
        }

        // Set Type
        setPlayerType(newsFeedItem);
        // check Players type and visibility
        setupPlayersVisibility();

        // With an active cast session, nothing plays locally and the cast UI is shown instead.
        if (!hasChromeCastSession()) {
            startVideo(playerPosition);
        }

        //== CHROME CAST CODE ==//
        else {
            CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
        }

        updateLayout();
        startUpdateThread();
    }

    /**
     * Sends a Google Analytics start event. The label is looked up in the card's meta tags under
     * "V_" plus the content id, for example "V_42" for content 42. The same card goes to the
     * engaged event. A missing item or meta tags is logged.
     */
    public void sendGAnalyticsOnPlayVideo() {

        try {

            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            String label = newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId());

            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);
            AppUtils.sendEngagedevent(this, null, newsFeedItem);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());

        }
    }

    /**
     * Refreshes the metadata bar for the current orientation while keeping its visibility as it
     * was. The bar is handed to the controller as its overlay, with the live-stream flag set. With
     * withAnimation it slides in. Without it, it appears only when the controller is already
     * showing.
     */
    private void showMetaData(boolean withAnimation) {

        if (metadataBar == null) return;

        int visibility = metadataBar.getVisibility();

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        } else {
            updateMetaDataBar(false);
        }

        metadataBar.setVisibility(visibility);

        controller.setMetaDataOverlay(metadataBar);
        /** show live indicator **/
        if (newsFeedItem != null) {
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
        }
        if (controller.isShowing() || withAnimation) {
            if (withAnimation) {
                changeVisiblityWithAnimation(true);
            } else {
                metadataBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Portrait hides the overlay controls and shows the top-right layout. Landscape does the
     * reverse. setMetaData must have run first, because metaDataControls is read here without a
     * null check.
     */
    private void updateMetaDataBar(boolean isPortrait) {
        if (isPortrait) {
            metaDataControls.setVisibility(View.GONE);
            if (null != metaDataTopRightLayout) {
                metaDataTopRightLayout.setVisibility(View.VISIBLE);
            }

        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            if (null != metaDataTopRightLayout) {
                metaDataTopRightLayout.setVisibility(View.GONE);
            }

        }
        //== CHROME CAST ===//
        // Set Cast Button
        setCastButtonMargin(isPortrait);

        controller.showHeader();
        controller.updateFullScreen();
    }

    /**
     * Builds the player area. Layout type 1 enables the learn-more box: opening it pauses
     * playback, and closing it resumes only Ooyala. Background colors come from the app's player
     * color, or from the Ooyala background color when the player feature is off and the Ooyala
     * player is configured. Both players are created here, so later code can use controller and
     * mOoyala.
     */
    private void initViews(int position) {

        switch (position) {

            case 1: {
                TextView learnMoreTitle = (TextView) findViewById(R.id.learn_more_title);
                GradientDrawable drawable = (GradientDrawable) learnMoreTitle.getBackground();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    drawable.setStroke(2, getResources().getColor(R.color.obvomex_primary_color, null));
                    drawable.setColor(getResources().getColor(R.color._mm_black_87, null));
                    learnMoreTitle.setTextColor(getResources().getColor(R.color.obvomex_primary_color, null));
                } else {
                    drawable.setStroke(2, getResources().getColor(R.color.obvomex_primary_color));
                    drawable.setColor(getResources().getColor(R.color._mm_black_87));
                    learnMoreTitle.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                }
                learnMoreTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.VISIBLE);
                        if (isPlaying()) {
                            pause();
                        }
                    }
                });
                ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                        if (!isPlaying() && currentVideoPlayerType == PlayerType.OOYALA) {
                            mOoyala.resume();
                        }
                    }
                });

            }
            break;

            default:
                break;
        }

        // The divider and list separators are the background color darkened by 30 through
        // AppUtils.getDarkerColor.
        int darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);

        if (!AppDelegate.getInstance().isAvpEnabled() && AppUtils.isOoyalaPlayer()) {
            darkerColor = AppUtils.getDarkerColor(Color.parseColor((AppDelegate.getInstance().getObvomexClient().getOoyala_player().getOoyala_bg_color())),
                    30);
        }
        findViewById(R.id.list_layout).setBackgroundColor(AppDelegate.getInstance().getAvpColor());
        if (!AppDelegate.getInstance().isAvpEnabled() && AppUtils.isOoyalaPlayer()) {
            findViewById(R.id.list_layout).setBackgroundColor(android.graphics.Color.parseColor((AppDelegate.getInstance().getObvomexClient().getOoyala_player().getOoyala_bg_color())));
        }
        if (isSingleVideo) {
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.divider).setBackgroundColor(darkerColor);
        }

        ProgressBar progressBarVideoList = (ProgressBar) findViewById(R.id.progressbar_video_list);
        AppUtils.changeIndeterminateProgressColor(this, progressBarVideoList);
        progressBarVideoList.bringToFront();
        initVideoList(darkerColor);
        tvNoContent = (TextView) findViewById(R.id.tvNoContent);
        tvNoContent.bringToFront();

        // Simple ExoPlayer View
        progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
        CastDataProviderSingleton.getInstance().setPlayerLoader(progressBar);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        // The controller is assigned before the Ooyala wrapper because its completion listener is
        // passed to that wrapper.
        controller = (CustomMediaController) findViewById(R.id.controller);
        controller.bringToFront();
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        simpleExoPlayerView.setUseController(false);

        //Ooyala Setup
        ooyalaPlayerLayout = (CustomOoyalaPlayerLayout) findViewById(R.id.fragmentooyalaplayer_videoview);
        // Ooyala videos finish through the same completion listener that onPlayerStateChanged
        // calls for ExoPlayer at STATE_ENDED, so both players advance the list the same way.
        mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
        mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);

        // Set Type
        setPlayerType(newsFeedItem);

        String initialUrl = isSingleVideo ? url : newsFeedItem.playableUrl;
        contentUri = initialUrl != null ? Uri.parse(initialUrl) : null;
        // Only the ExoPlayer path is prepared here, with autoplay on, once a URL is known.
        if (currentVideoPlayerType == PlayerType.AVP && contentUri != null) {
            preparePlayer(contentUri, true);
        }

        // Metadata
        videodescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);
        setCustomActionBar();
        // Shared tracker instance that the footer methods and refreshView read and write.
        tracker = LikeAndCommentTracker.getInstance();
    }

    /**
     * Sets up the related list: adapter, row and highlight colors, click handling, a loading
     * footer and endless scrolling.
     */
    private void initVideoList(int darkerColor) {

        listTop = findViewById(R.id.list_top_bar);
        avpVideoList = (ListView) findViewById(R.id.avp_video_list);
        int bgColor = AppDelegate.getInstance().getAvpColor();

        // OOYALA
        if (!AppDelegate.getInstance().isAvpEnabled() && AppUtils.isOoyalaPlayer()) {
            bgColor = android.graphics.Color.parseColor((AppDelegate.getInstance().getObvomexClient().getOoyala_player().getOoyala_bg_color()));
        }

        avpVideoList.setAdapter(adapter);

        // The highlighted row is the background darkened by 9, lighter than the divider's 30.
        adapter.setHighlightedColor(AppUtils.getDarkerColor(bgColor, 9));
        adapter.setRowColor(bgColor);
        adapter.setDividerColor(darkerColor);
        avpVideoList.setBackgroundColor(bgColor);
        avpVideoList.setOnItemClickListener(this);

        // Endless scrolling with a threshold of 3 loads the next page only when the adapter holds
        // a non-blank next link. Without one nothing is requested.
        avpVideoList.setOnScrollListener(new EndlessScrollListener(3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    fetchRelatedVideos();
                }
            }
        });
        // Footer at loading list
        progressBarLoadingMore = getLayoutInflater().inflate(R.layout.progress_bar_loading_layout, null);
        AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
        ProgressBar loadingVideosProgressbar = (ProgressBar) progressBarLoadingMore.findViewById(R.id.progressBar1);
        loadingVideosProgressbar.setIndeterminate(true);
        // The footer starts hidden. It is shown for further pages and hidden by
        // addCurrentPlayingVideo.
        avpVideoList.addFooterView(progressBarLoadingMore);
        progressBarLoadingMore.setVisibility(View.GONE);
    }

    /**
     * Puts a custom toolbar view in the action bar with no padding or insets. Title and logo fall
     * back from the card theme to the main feed theme and then to the community. The back button
     * goes to onClick, which calls onBackPressed.
     */
    private void setCustomActionBar() {
        View customView = LayoutInflater.from(this).inflate(R.layout.avp_custom_action_bar, null);
        ActionBarUtils.setCustomView(this, customView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0); // To remove border effect
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, "");
        if (newsFeedItem != null && newsFeedItem.getThemeInfo() != null) {
            ActionBarUtils.setCustomHeaderTitle(this, newsFeedItem.getThemeInfo().getName(), true);
            ActionBarUtils.setCustomHeaderLOGO(this, newsFeedItem.getThemeInfo().getLogo_image(), true, feedTopicShape, imageOptions);
        } else {

            if (mainFeedThemeInfo != null) {
                if (mainFeedThemeInfo.getName() != null) {
                    ActionBarUtils.setCustomHeaderTitle(this, mainFeedThemeInfo.getName(), true);
                } else {
                    ActionBarUtils.setCustomHeaderTitle(this, AppSession.getInstance().getCommunity().getName(), true);
                }

                if (mainFeedThemeInfo.getLogo_image() != null) {
                    ActionBarUtils.setCustomHeaderLOGO(this, mainFeedThemeInfo.getLogo_image(), true, feedTopicShape, imageOptions);
                } else {
                    ActionBarUtils.setCustomHeaderLOGO(this, AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
                }
            } else {
                ActionBarUtils.setCustomHeaderTitle(this, AppSession.getInstance().getCommunity().getName(), true);
                ActionBarUtils.setCustomHeaderLOGO(this, AppSession.getInstance().getCommunity().getIconUrl(), true, feedTopicShape, imageOptions);
            }
        }

        customView.findViewById(R.id.toolbar_btn_back).setOnClickListener(this);

        // change header bg color, black when header theme color not available
        try {
            // A missing main theme or a bad header color throws, and the header background becomes
            // black.
            int headerThemeColor = Color.parseColor(mainFeedThemeInfo.getHeader_theme_color());

            customView.findViewById(R.id.home_button_feeds).setBackgroundColor(headerThemeColor);

        } catch (Exception e) {
            customView.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
        }
        // change header imgaeview tint color
        AppUtils.changeHeaderImageViewTintColor(AdvancedVideoPlayerActivity.this, (ImageView) customView.findViewById(R.id.toolbar_btn_back));
        // change header TextView Color
        AppUtils.setTextColorOnToggle(AdvancedVideoPlayerActivity.this, customView.findViewById(R.id.custom_header_title));
        AppUtils.changeHeaderBackgroundFromApi(AdvancedVideoPlayerActivity.this, customView.findViewById(R.id.home_button_feeds));
        setVizbeeCastButton(customView, this);

        AppUtils.changeStatusBarStuff(this);
    }

    /**
     * Reads the launch intent. Outside single-video mode the card is rebuilt from its bundle and
     * the intent URL becomes its playable URL. An Ooyala embed code starts a stream resolver. An
     * empty URL starts setUrl with tempItem set, so the resolver callback starts playback.
     * Single-video mode reads the thumbnail URL and title, and can make a thumbnail from the video
     * file itself.
     */
    private void getIntentData() {
        // Caches the configuration object that the orientation methods read. changeOrientation
        // also writes its orientation field directly.
        configuration = getResources().getConfiguration();
        intent = getIntent();
        isSingleVideo = intent.getBooleanExtra(EXTRA_SINGLE_VIDEO, false);
        isFromExtras = intent.getBooleanExtra("is_from_extras", false);
        url = intent.getStringExtra(EXTRA_URL);

        if (!isSingleVideo) {
            newsFeedItem = (NewsFeedItem) ConversionHelper
                    .objectFromBundle(intent.getExtras().getBundle(EXTRA_NEWS_FEED_ITEM));
            // The intent URL, which may be null, is the playable URL. The checks below decide
            // whether it has to be resolved.
            newsFeedItem.playableUrl = url;
            openVideoId = newsFeedItem.getId();
            firstCardItem = newsFeedItem;

            // Ooyala items are checked first. The resolver only stores the stream URL and does not
            // start playback.
            if (!TextUtils.isEmpty(firstCardItem.getContent().getEmbed_code())) {
                setOoyalaVideo(firstCardItem);
            } else if (TextUtils.isEmpty(firstCardItem.playableUrl)) {
                // The resolver callback starts the first item once its URL is known.
                tempItem = firstCardItem;
                setUrl(firstCardItem);
            }
        } else {
            thumbnailUrl = intent.getStringExtra(EXTRA_URL_THUMBNAIL);
            singleVideoTitle = intent.getStringExtra(EXTRA_TITLE_SINGLE_VIDEO);
            // MINI_KIND thumbnails are made from the file at url. When creation fails the field
            // stays null.
            if (intent.getBooleanExtra(EXTRA_CREATE_VIDEO_THUMB, false)) {
                // create a thumbnail
                thumb = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        }
    }

    /**
     * Any change to the auto-rotate setting unlocks the requested orientation.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    /**
     * Maps MediaPlayer info codes to the spinner and the controller's pause button: rendering
     * start and buffering end hide the spinner and allow pause, buffering start shows it and
     * blocks pause. Returning false leaves the info event marked as not handled.
     */
    private final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
                controller.canShowPause(true);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                progressBar.setVisibility(View.VISIBLE);
                controller.canShowPause(false);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
                controller.canShowPause(true);
            }
            return false;
        }
    };
    /**
     * Polls once per second. Once playback reports playing, the spinner is hidden. Until then the
     * poll reschedules itself through updateBufferingStatus.
     */
    private Handler bufferingHandler = new Handler();
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                updateBufferingStatus();
            }
        }
    };
    /**
     * Wraps showMetaData(false), so updateLayout can post it to the UI thread.
     */
    private Runnable showMetadataOverlay = new Runnable() {
        @Override
        public void run() {
            showMetaData(false);
        }
    };
    // Forwards Ooyala player events to the media controller
    private OyalaController oyalaController = new OyalaController() {
        @Override
        public void updateProgressController() {
            if (controller != null) {
                controller.updateProgressController();
            }
        }

        @Override
        public void updatePausePlay() {
            if (controller != null) {
                controller.updatePausePlay();
            }
        }

        @Override
        public boolean isShowing() {
            return controller != null && controller.isShowing();
        }

        @Override
        public void show() {
            if (controller != null) {
                controller.show();
            }
        }

        @Override
        public void canShowPause(boolean canShow) {
            if (controller != null) {
                controller.canShowPause(canShow);
            }
        }

        // Called when Ooyala playback begins. It hides the metadata bar and turns captions back on
        // when the user had enabled them.
        @Override
        public void startPlaying() {
            changeVisiblityWithAnimation(false);
            if (isCloseCaptionEnable) {
                mOoyala.setClosedCaptioningEnabled(isCloseCaptionEnable);
            }
        }
    };
    /**
     * Refreshes the list for any broadcast it receives. Only the purchase action marks matching
     * cards as purchased first.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("user_product_purchase_success")) {
                String purchaseProductID = intent.getStringExtra("purchase_product_id");
                updateNewsFeedForPurchasedProduct(purchaseProductID);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the spinner unless a cast session is active, then seeks, starts and begins the
     * one-second buffering poll.
     */
    private void startVideo(long playerPosition) {

        if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        seekTo(playerPosition);
        start();
        updateBufferingStatus();
    }

    /**
     * Removing the pending poll first keeps at most one poll queued, however often playback
     * starts.
     */
    private void updateBufferingStatus() {
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }

    /**
     * Back online restarts playback from the last position. Any other broadcast, or still offline,
     * only hides the spinner.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_network_change".equals(intent.getAction())
                    && AppDelegate.getInstance().isOnline()) {
                startVideo(stopPosition);
            } else {
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
            }
        }
    };

    /**
     * The audio callback is added here and removed in onStop, so audio events reach the video only
     * while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
    }

    /**
     * Restarts the update loop and merges counts changed elsewhere, then restores landscape if the
     * screen was in it and releases the orientation lock. A playback blocked on access is retried:
     * it plays when access now passes and skips to the next item otherwise. Otherwise playback
     * paused by onPause resumes locally, unless the user paused it or a cast session is active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startUpdateThread();
        refreshView();
        KeyBoard.hide(this);
        if (isInLandscapeMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        updateLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (askedUserAccessBeforeVideoPlay) {
            askedUserAccessBeforeVideoPlay = false;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (userHasAccess(newsFeedItem, false)) {
                startVideoPlayer(null);
            } else {
                onPlayNext();
            }
            AudioPlayerInterface.getInstance(getApplicationContext()).pause();
            return;
        }
        if (!isPausedButtonClick && !isFromVizbee && isPaused) {
            isPaused = false;
            AudioPlayerInterface.getInstance(getApplicationContext()).pause();

            //== CHROME CAST CODE ==//
            if (!hasChromeCastSession()) {
                startVideo(stopPosition);
            }
        }
        //Vizbee
        addVizbeeDeviceConnectionStateListener();
        resumeCastFromMinibar();
    }

    /**
     * When a cast session should be showing and no restart is under way, the local player is
     * stopped and rewound and the cast UI reflects whether the cast device is playing.
     */
    private void resumeCastFromMinibar() {

        //Icon state
        if (hasChromeCastSession())
            setCastMediaIconState(true);


        //Vizbee
        if (hasChromeCastSession() && CastDataProviderSingleton.getInstance().isShowCastSession() && !isRestarting) {
            checkNSetResumeSession();
            // Stop Playing Video
            stop();
            seekTo(0L);
            CastDataProviderSingleton.getInstance(this).manageUiForCasting(true, checkIsChromeCastPlaying());
        }
    }

    /**
     * While a cast session is shown, selects the row whose content id equals the casting id and
     * records its index in castPos. When no row matches, the selection stays as it was.
     */
    private void setSelectedCastPos() {
        if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
            long castingID = CastDataProviderSingleton.getInstance().getCastingID();
            for (int i = 0; i < adapter.getAllItems().size(); i++) {

                if (adapter.getAllItems().get(i).getContent().getId() == castingID) {
                    castPos = i;
                    adapter.setCurrentVideoPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Reconciles the current card with the tracker after the user comes back, for example from a
     * discussion. Comments go up to the tracker's count when it is higher, such as 5 becoming 7. A
     * like recorded in the tracker but missing on the card adds one like once. Single-video mode
     * has no card and returns at once.
     */
    private void refreshView() {
        if (isSingleVideo)
            return;

        if (newsFeedItem == null) {

            if (adapter == null){
                return;
            }

            newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
        }

        LikeAndCommentTracker.LikeAndComments likeAndComments = tracker.getItem(newsFeedItem.getId());

        if (likeAndComments != null) {
            if (newsFeedItem.getTotalComments() < likeAndComments.comments)
                newsFeedItem.setTotalComments(likeAndComments.comments);

            if (likeAndComments.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
                newsFeedItem.setHas_liked(1);
            }
            populateDiscussionDetails(newsFeedItem);
        }
    }

    /**
     * Closes a showing popup, ends the update loop, records the position and pauses. isPaused lets
     * onResume tell this pause apart from a user's pause.
     */
    @Override
    protected void onPause() {

        //dismiss popup
        if (popup != null && popup.getPopupDialog() != null) {
            if (popup.getPopupDialog().isShowing()) {
                popup.getPopupDialog().dismiss();
                popup = null;
            }
        }

        // The loop reposts itself through mHandler, so removing mHandler's callbacks is what stops
        // it. Interrupting the thread marks it for startUpdateThread to replace.
        if (updateThread != null)
            updateThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        updateThread = null;

        stopPosition = getCurrentPosition();
        pause();
        isPaused = true;
        super.onPause();
        if (runnable != null) {
            orientationHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Interrupts the update thread before closing.
     */
    @Override
    public void finish() {
        if (updateThread != null)
            updateThread.interrupt();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is saved while playing or after onPause paused playback. A restore
        // without it starts from 0.
        if (isPlaying() || isPaused) {
            outState.putLong("videoPosition", getCurrentPosition());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * updateLayout reads the new configuration itself and rebuilds the fullscreen, fragment and
     * action bar state.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        updateLayout();
    }

    /**
     * Landscape hides the description fragment, sets fullscreen, hides navigation in sticky
     * immersive mode and hides the action bar. Portrait reverses this and shows the action bar
     * after 500 ms, only if the screen is still in portrait then. Both end by refreshing the
     * metadata overlay. Errors such as a missing description fragment are logged.
     */
    @SuppressLint("InlinedApi")
    private void updateLayout() {
        try {

            configuration = getResources().getConfiguration();

            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getFragmentManager().beginTransaction().hide(videodescriptionFragment).commit();
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= 14) {
                    View root = findViewById(android.R.id.content).getRootView();
                    hideNevigation(root);
                }
                ActionBarUtils.hide(AdvancedVideoPlayerActivity.this);
                AppUtils.changeStatusBarStuff(this);
                isInLandscapeMode = true;
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getFragmentManager().beginTransaction().show(videodescriptionFragment).commit();

                if (Build.VERSION.SDK_INT >= 14) {
                    View root = findViewById(android.R.id.content).getRootView();
                    root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

                            ActionBarUtils.show(AdvancedVideoPlayerActivity.this);
                        }
                    }
                }, 500);
                AppUtils.changeStatusBarStuff(this);
                isInLandscapeMode = false;
            }
            runOnUiThread(showMetadataOverlay);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * A touch shows the controller when it is hidden and the player is prepared, or at any time
     * while casting. In those cases the touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ((!controller.isShowing() && isMediaPlayerPrepared) || hasChromeCastSession()) {
                controller.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the 100 ms update loop unless a live one exists. Each pass records stopPosition. In
     * landscape, when the system bars have come back, it shows the controller once. After the
     * controller hides it restores fullscreen and immersive navigation. Portrait resets canShow so
     * the next landscape round can show the controller again.
     */
    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {

                // These fields are set when the Runnable is built. mHandler is the activity's
                // handler, made on the main thread in onCreate, so after the first run on the new
                // thread every repeat runs on the main looper until onPause removes it.
                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = AdvancedVideoPlayerActivity.this.mHandler;
                private boolean canShow = true;

                @Override
                public void run() {
                    mHandler.postDelayed(this, 100);
                    stopPosition = getCurrentPosition();
                    if (Build.VERSION.SDK_INT >= 14) {
                        // A system UI visibility of 0 means the bars are visible again, for
                        // example after the user swiped in landscape.
                        if (main_layout.getSystemUiVisibility() == 0 && controller != null && configuration != null
                                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!controller.isShowing() && canShow) {
                                            controller.show();
                                            canShow = false;
                                        }
                                    } catch (WindowManager.BadTokenException e) {

                                    } finally {
                                        // Fullscreen and navigation hiding run in finally so they
                                        // also happen when showing the controller fails with
                                        // BadTokenException.
                                        if (!controller.isShowing()) {
                                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                            getWindow().setAttributes(attrs);
                                            hideNevigation(main_layout);
                                            canShow = true;
                                        }
                                    }

                                }
                            });
                        } else if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            canShow = true;
                        }
                    }
                }
            });
            updateThread.start();
        }
    }

    /**
     * Sticky immersive mode lets a swipe bring the bars back for a short time. The update loop
     * then notices the change.
     */
    private void hideNevigation(View root) {
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Position in milliseconds from the active player type, or 0 when that player does not exist.
     */
    @Override
    public long getCurrentPosition() {

        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getCurrentPosition();
            }
            return 0;
        } else {
            if (player != null) {
                return player.getCurrentPosition();
            }
            return 0;
        }
    }

    @Override
    public Object getCurrentPlayingMedia() {
        return newsFeedItem;
    }

    @Override
    public long getDuration() {

        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                return mOoyala.getDuration();
            }
            return 0;
        } else {
            if (player != null) {
                return player.getDuration();
            }
            return 0;
        }
    }

    /**
     * For Ooyala the wrapper decides. For ExoPlayer, playing means playWhenReady is set and the
     * state is not ENDED, so buffering with playWhenReady counts as playing. With no player, or
     * when an exception is logged, the result is false.
     */
    @Override
    public boolean isPlaying() {

        try {
            if (currentVideoPlayerType == PlayerType.OOYALA && mOoyala != null) {
                return mOoyala.isPlaying();
            }
            if (null != player) {
                int playbackstate = player.getPlaybackState();
                boolean playwhenready = player.getPlayWhenReady();
                return (playwhenready && playbackstate != Player.STATE_ENDED);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        return false;
    }

    /**
     * Pauses without releasing anything: Ooyala through its pause call, ExoPlayer by clearing
     * playWhenReady.
     */
    private void pauseVideoMedia() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.pause();
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Ooyala is stopped fully. ExoPlayer is only paused, so its position is kept until a seek.
     */
    public void stop() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null)
                mOoyala.stopOoyalaPlayer();
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * The Ooyala call takes an int, so the millisecond position is narrowed before it is passed
     * on.
     */
    @Override
    public void seekTo(long length) {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.seekTo((int) length);
            }
        } else {
            if (player != null) {
                player.seekTo(length);
            }
        }
    }

    /**
     * start and pause do nothing while a cast device is connected, so the local player cannot play
     * under a cast.
     */
    @Override
    public void start() {
        if (!isChromeConnected) {
            AndroidLogger.logMessage("$$$ startWithResult");
            startVideoMedia();
        }
    }

    @Override
    public void pause() {
        if (!isChromeConnected) {
            AndroidLogger.logMessage("$$$ pause");
            pauseVideoMedia();
        }
    }

    /**
     * Starts the active player unless back was pressed. For ExoPlayer each start sets
     * playerNeedsPrepare, so preparePlayer hands contentUri to the player again before playback.
     * After that, a false shouldAutoPlay pauses again. The user-pause flag is cleared here.
     */
    private void startVideoMedia() {
        if (isBackPressedClick) {
            return;
        }
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            if (mOoyala != null) {
                mOoyala.start();
            }
        } else {
            playerNeedsPrepare = true;
            preparePlayer(contentUri, true);
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }

        boolean shouldAutoPlay = shouldAutoPlay();
        if (!shouldAutoPlay) {
            pause();
        }
        isPausedButtonClick = false;
    }

    @Override
    public boolean isFullScreen() {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Forces the opposite orientation. The lock is released two seconds later when auto-rotate is
     * on.
     */
    @Override
    public void toggleFullScreen() {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            changeOrientation(Configuration.ORIENTATION_LANDSCAPE, false);
        }
    }

    @Override
    public void onPauseButtonClicked() {
        isPausedButtonClick = true;
    }

    @Override
    public boolean isAapPausedOnCallback() {
        return pauseByCallback;
    }

    /**
     * After 2000 ms, reads the auto-rotate setting and clears the orientation lock only when it
     * equals 1. With auto-rotate off, the forced orientation stays.
     */
    private void changeToUnspecifiedOrientation() {
        runnable = new Runnable() {

            @Override
            public void run() {
                int sensorOrientation = android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                if (sensorOrientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        orientationHandler.postDelayed(runnable, 2000);
    }

    /**
     * Requests the orientation and writes it into the cached configuration, so updateLayout and
     * isFullScreen see the new value before the system reports the change. keepPortrait skips the
     * delayed unlock and is used while dialogs or the discussion screen need portrait to stay.
     */
    private void changeOrientation(int orientation, boolean keepPortrait) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            default:
                break;
        }
        updateLayout();
        if (!keepPortrait) {
            changeToUnspecifiedOrientation();
        }
    }

    /**
     * Routes the footer and metadata bar taps: menu shows card actions, comment opens the
     * discussion, like records analytics and sends a like for signed-in users, back goes through
     * onBackPressed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ivCardActionMenu:
            case R.id.iv_meta_data_CardActionMenu:
                showCardMenu(newsFeedItem, findViewById(R.id.linear_root), v);
                break;

            case R.id.tv_comment:
            case R.id.ivComment:
            case R.id.iv_metadata_Comment:
                openChat();
                break;

            case R.id.ivLike:
            case R.id.iv_metadata_Like:
                if (checkGuestUserWithWarning()) {
                    AppUtils.sendLikedevent(this, null, newsFeedItem);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(this, null, newsFeedItem);
                    requestLike(newsFeedItem);
                }
                break;

            case R.id.toolbar_btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Guests are turned away without the base class warning while a replay animation is running.
     * Otherwise the base class check and its warning apply.
     */
    @Override
    public boolean checkGuestUserWithWarning() {

        if (AppSession.getInstance().getMainUser().isGuest() && isReplayAnimationOnGoing)
            return false;

        return super.checkGuestUserWithWarning();
    }

    /**
     * Optimistic like. A card already liked by the main user is ignored. The client's like coin
     * reward is requested when configured, and the count goes up and is drawn before the request.
     * The request runs on a new thread. A failed response takes the like back on the card, and the
     * tracker then gets the final counts.
     */
    private void requestLike(final NewsFeedItem item) {

        // Auto Like coins funtionality

        if (item.isLikedBy(AppSession.getInstance().getMainUser().getId())) return;
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), "", "", false, true);
        }
        // increment the like counter
        item.setLikes_count(item.getLikes_count() + 1);
        item.setHas_liked(1);
        populateDiscussionDetails(newsFeedItem);

        new Thread(new Runnable() {
            @SuppressWarnings("boxing")
            public void run() {

                try {
                    final Response response = RestContext.likeNewsFeedItem(AdvancedVideoPlayerActivity.this, item);

                    if (response != null && response.isSuccess()) {

                        /** Like Card Completed **/
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedLike",
                                false, null, false, null, null, null, null, null);
                        final LikeAndCommentTracker.LikeAndComments likeAndComments = tracker.getItem(newsFeedItem.getId());
                        if (likeAndComments != null)
                            likeAndComments.isLikedByMainUser = true;

                    } else {
                        item.setLikes_count(item.getLikes_count() - 1);
                        item.setHas_liked(0);
                    }
                    tracker.addItem(newsFeedItem.getId(), item.getLikes_count(), newsFeedItem.getTotalComments(),
                            newsFeedItem.getHas_liked());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Rewards coins only to signed-in non-guests. Articles and products are capped at two per day,
     * counted in shared preferences and reset when the stored date is not today. Example: the
     * first product reward of a day resets and then counts 1, the second counts 2, and the third
     * returns early. Video rewards need a time check against the last video reward time. The event
     * type is 5 for sweepstakes, 9 for product, 7 for article, 6 for video and -1 otherwise.
     */
    private void rewardCoins(final double coins, final String contentType, final String contentActionType,
                             boolean fromSweeptake, final boolean showPopup) {

        final String todayDate = DateUtils.getTodayDate();

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {

            if (contentType.toLowerCase().equals("article") || contentType.toLowerCase().equals("product")) {
                // Get today date
                if (SharedPref.getInstance(this).getCurrentDate() == null || !todayDate.equals(SharedPref.getInstance(this).getCurrentDate())) {
                    //set Current date
                    SharedPref.getInstance(this).setCurrentDate(todayDate);
                    // Reset Product & Article Count
                    SharedPref.getInstance(this).setArticleCount(0);
                    SharedPref.getInstance(this).setProductCount(0);
                } else if ((contentType.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() >= 2)
                        || (contentType.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() >= 2)) {
                    // daily limit of 2 already reached
                    return;
                }

                if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() < 2) {
                    //Increment count
                    SharedPref.getInstance(this).setProductCount(SharedPref.getInstance(this).getProductCount() + 1);
                } else if (contentType.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() < 2) {
                    //Increment count
                    SharedPref.getInstance(this).setArticleCount(SharedPref.getInstance(this).getArticleCount() + 1);
                }

            } else if (!fromSweeptake && (contentType.toLowerCase()
                    .equals("video") || (contentType.toLowerCase()
                    .equals("socialitem") && contentActionType.equalsIgnoreCase("video")))) {


                if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(),
                        SharedPref.getInstance(this).getTimeofVedioReward())) {
                    return;
                }
                SharedPref.getInstance(this).saveTimeofVedioReward(System.currentTimeMillis());

            }

            // The chain is checked in order and stops at the first match. A failed balance call
            // shows a server error message.
            int coinEventType = -1;

            if (fromSweeptake) {
                coinEventType = 5;
            } else if (contentType.toLowerCase().equals("product")) {
                coinEventType = 9;
            } else if (contentType.toLowerCase().equals("article")) {
                coinEventType = 7;
            } else if (!fromSweeptake && (contentType.toLowerCase()
                    .equals("video") || (contentType.toLowerCase()
                    .equals("socialitem") && contentActionType.equalsIgnoreCase("video")))) {
                coinEventType = 6;
            } else if (contentType.toLowerCase().equals("product")) {
                coinEventType = 8;
            }

            // OnresultListener
            CoinManager.incrementUserBalanceAsync(coins, showPopup, coinEventType, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!response.isSuccess()) {
                        showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    }
                }
            });
        }
    }

    /**
     * Opens the discussion only when the user may access the card and no opening is already
     * running.
     */
    private void openChat() {
        if (!userHasAccess(newsFeedItem, true)) {
            return;
        }
        if (!commentClicked)
            openDiscussion(newsFeedItem, false);
    }

    /**
     * Runs on a new thread. Opening is allowed for signed-in non-guests, or for anyone when the
     * card already has a discussion with comments. A missing discussion is created, and an HTTP
     * 451 with an unverified email leads to the verify-email screen. An existing one is fetched
     * with a wait dialog. On success the UI thread locks portrait, resets the tracker to this
     * card, stores the group JSON under "group_key" and opens the discussion screen.
     */
    private void openDiscussion(final NewsFeedItem item, final boolean status) {

        commentClicked = true;

        new Thread(new Runnable() {
            Group g;

            @Override
            public void run() {
                try {
                    final String aftyDiscussionId = item.getAftyDiscussionId();

                    // Anyone else is shown a short no-comments message.
                    if (!(AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) || (!StringUtils.isBlank(aftyDiscussionId) && item.getTotalComments() != 0)) {

                        if (StringUtils.isBlank(aftyDiscussionId)) {
                            final Response response = RestContext.createAltGroup(AdvancedVideoPlayerActivity.this, item);
                            if (response.isSuccess()) {
                                g = (Group) response;
                                item.setAftyDiscussionId(g.getId());
                            } else {
                                commentClicked = false;
                                // A 451 status for a user whose email is not verified opens the
                                // email reminder screen. Other failures show the response error.
                                if (response.getHttpStatusCode() == 451
                                        && !AppSession.getInstance().getMainUser().isEmailVerified()) {
                                    startActivity(new Intent(AdvancedVideoPlayerActivity.this,
                                            ReminderVerifyEmailActivity.class));
                                } else {
                                    showResponseError(response);
                                }
                                return;
                            }
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            final Response response = RestContext.getGroup(aftyDiscussionId);
                            if (response.isSuccess()) {
                                dismissProgressDialog();
                                commentClicked = false;
                                g = (Group) response;
                            } else {
                                showResponseError(response);
                                commentClicked = false;
                                dismissProgressDialog();
                                return;
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
                                // store group Discussion api object with group_key

                                final LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();

                                // clear arraylist
                                tracker.clearTrackerArrayList();
                                int likesCount = item.getLikes_count();
                                tracker.addItem(item.getId(), likesCount, item.getTotalComments(),
                                        item.getHas_liked());
                                Gson gson = new Gson();
                                String json = gson.toJson(g);
                                // The discussion screen gets the group from shared preferences
                                // under "group_key". Its bundle carries a null "group" entry, the
                                // card and the status flag.
                                SharedPref.getInstance(AdvancedVideoPlayerActivity.this).setValueByKey("group_key", json);
                                Bundle bundle = new Bundle();
                                bundle.putBundle("group", null);
                                bundle.putBundle(EXTRA_NEWS_FEED_ITEM, item.toBundle());
                                bundle.putBoolean("status", status);
                                ApplicationPager.openDiscussionChatWithCardUi(AdvancedVideoPlayerActivity.this, bundle);
                                commentClicked = false;
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AdvancedVideoPlayerActivity.this,
                                        R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                                commentClicked = false;
                            }
                        });
                    }
                } catch (final Exception e) {
                    commentClicked = false;
                }
            }
        }).start();
    }

    /**
     * Returns true when the app skips login or plays a single video. Otherwise any saved card is
     * cleared and the unlock type decides. 2 shows the VIP popup. 4 and 7 show it and save the
     * card. 1 starts the coin unlock. 3 reports too little status. Other types pass. With
     * showPopup false a locked type returns false without any UI, which is how onResume checks
     * again.
     */
    private boolean userHasAccess(NewsFeedItem newsFeedItem, boolean showPopup) {

        if(Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return  true;

        // Access
        /**This condition used to play inbox single video **/
        if (isSingleVideo) {
            return true;
        }

        // The saved card is cleared on every check. Only types 4 and 7 store it again.
        SharedPref.getInstance(AdvancedVideoPlayerActivity.this).removeSavedNewsFeedItem();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromAvpPlayer", true);

        switch (newsFeedItem.getUnlockType()) {

            case 2: {
                if (!showPopup) {
                    return false;
                }
                if (checkGuestUserWithWarning()) {
                    // To change trial and premium popups in inbox contents.
                    // It sends trial true if user saw that item
                    new DialogActivity.Builder(AdvancedVideoPlayerActivity.this)
                            .vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle)
                            .enableCloseButton(true).show();
                    changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
                }
                return false;
            }
            case 4:
            case 7: {

                if (!showPopup) {
                    return false;
                }


                if (checkGuestUserWithWarning()) {
                    changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
                    // To change trial and premium popups in inbox contents.
                    // It sends trial true if user saw that item
                    new DialogActivity.Builder(AdvancedVideoPlayerActivity.this)
                            .vipPopUpType(newsFeedItem.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle)
                            .enableCloseButton(true).show();

                    SharedPref.getInstance(AdvancedVideoPlayerActivity.this).saveNewsFeedItemObject(newsFeedItem);
                }
                return false;
            }
            case 1: {
                if (!showPopup) {
                    return false;
                }
                if (checkGuestUserWithWarning()) {
                    unlockCoinCard(newsFeedItem);
                }
                return false;
            }
            case 3: {

                if (!showPopup) {
                    return false;
                }

                String coinsName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null &&
                        !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                if (checkGuestUserWithWarning()) {
                    showErrorPlayingDialog("",
                            getString(R.string.warning_msg_not_enough_status, coinsName), getString(R.string.button_ok));
                }
                return false;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * When the card's coin cost exceeds the balance, for example 50 against 30, a not-enough
     * message appears. With coin purchase allowed, OK goes to the purchase screen and Cancel plays
     * the next item. Otherwise only OK shows, and it plays the next item. With enough coins a
     * spend confirmation appears, and OK calls requestUnlockCard. Both dialogs lock portrait and
     * close themselves after TIMER_ALERT, then play the next item.
     */
    private void unlockCoinCard(final NewsFeedItem item) {

        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null &&
                !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {
            final boolean shouldTakeMeToPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            String coinsMessage = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);

            changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(coinsMessage)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (shouldTakeMeToPurchaseCoins) {
                                Intent intent = new Intent(AdvancedVideoPlayerActivity.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            } else {
                                onPlayNext();
                            }
                        }
                    });

            if (shouldTakeMeToPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        onPlayNext();
                    }
                });
            }

            AlertDialog popupDialog = builder.create();
            popupDialog.show();
            Button nButton = popupDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (nButton != null) {
                nButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }

            Button pButton = popupDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (pButton != null) {
                pButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }

            setTimerOnAlert(popupDialog, true);
        } else {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
            AlertDialog popupDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            NumberFormat.getInstance().format(item.getAccess().getCoinAccessCost()),
                            coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            onPlayNext();
                        }
                    })
                    .create();
            popupDialog.show();
            Button nButton = popupDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (nButton != null) {
                nButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }
            Button pButton = popupDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (pButton != null) {
                pButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }

            setTimerOnAlert(popupDialog, true);
        }
    }

    /**
     * Subtracts the cost behind a wait dialog. On success the card id is added to the user's
     * unlocked content and an UnlockContent request is sent with the user and card ids. A failure
     * shows the response error and changes nothing.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }

                        MainUser user = AppSession.getInstance().getMainUser();
                        user.addUnlockedContent(String.valueOf(item.getId()));

                        // execute the un-lock card analytics api
                        APIRequest.Builder builder = RequestBuilder.getBuilder();
                        builder.setPathIds(user.getId(), item.getId());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    }
                });
    }

    /**
     * A click outside the rows resolves through getSelectedNewsFeedItem. smartPlay from the base
     * class may handle the item fully. Otherwise the row is selected and the cast button set.
     * During a cast, a live-stream row stops casting and plays locally, and any other new row is
     * loaded on the cast device with the card details saved. Without a cast the row plays locally.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int clickedposition, long id) {


        NewsFeedItem item = getSelectedNewsFeedItem(clickedposition);
        if (item == null) {
            return;
        }

        item.setPositionOfVideoPlayedonVizbee(clickedposition);
        /**=====SMART PLAY======**/
        if (item != null && smartPlay(item, 0L))  // No Action is there
            return;

        // Hide previous seconds loaded images
        if (ivThumbnail != null)
            ivThumbnail.setVisibility(View.GONE);

        // set current video Position , need it in `controller`
        adapter.setCurrentVideoPosition(clickedposition);
        setCastButtonVisibility(!item.getContent().isEnable_live_streaming());
        //==============================//
        if (hasChromeCastSession()) {

            //== No casting -- Normal Play ===//
            if (item.getContent().isEnable_live_streaming()) {
                CastDataProviderSingleton.getInstance(this).stopCasting();
                play(clickedposition, false);

            } else {
                // Clicking the row already being cast does nothing more.
                if (clickedposition != getStartCastingPos()) {
                    castPos = clickedposition;
                    seekTo(0L);
                    CastDataProviderSingleton.getInstance(this).setInterFace(this);
                    CastDataProviderSingleton.getInstance().loadChromeData();
                    // Save Card item
                    saveCardDetailsDataForMinibarNNoti(true);
                }
            }
            //==============================//
        } else {
            play(clickedposition, false);
        }
        //==============================//
        //== CHROME CAST CODE -- END ==//
        //==============================//
    }

    /**
     * Single-video mode restarts its one video. The card already playing is ignored unless this is
     * a replay. A card without a URL that has not failed waits behind a progress dialog until its
     * resolver calls updatePlaying. Every other card plays now. The start analytics event is sent
     * in all cases that reach the end.
     */
    private void play(int pos, boolean fromReplay) {

        if (isSingleVideo) {
            startVideoPlayer(null);
            return;
        }

        NewsFeedItem item = getSelectedNewsFeedItem(pos);
        if (item == null) {
            return;
        }
        if (item == newsFeedItem && !fromReplay) {
            return;
        }

        // Set Type
        setPlayerType(item);
        // check Players type and visibility
        setupPlayersVisibility();

        if (item.playableUrl == null && !item.urlNotFound) {
            tempItem = item;
            tempPosition = pos;
            showProgressDialog(R.string.dialog_msg_wait);
        } else {
            updatePlaying(item, pos);
        }
        sendGAnalyticsOnPlayVideo();
    }

    /**
     * An index beyond the rows falls back to the first row, and an empty list gives null. Example:
     * with 4 rows, position 4, such as the loading footer, gives row 0.
     */
    private NewsFeedItem getSelectedNewsFeedItem(int pos) {
        NewsFeedItem item = null;

        if (pos < adapter.getCount()) {
            item = adapter.getItem(pos);
        } else if ((adapter.getCount() > 0)) {
            item = adapter.getItem(0);
        }

        return item;
    }

    /**
     * Resolver callbacks can arrive after the activity is destroyed, and are ignored then.
     * Position -1 marks a call from a resolver, which uses the index saved in tempPosition. The
     * progress dialog stays up for cards whose URL failed.
     */
    private void updatePlaying(NewsFeedItem item, int pos) {
        if (isDestroyed()) {
            return;
        }
        if (!item.urlNotFound) {
            dismissProgressDialog();
        }
        this.newsFeedItem = item;
        if (pos == -1) {
            adapter.setCurrentVideoPosition(tempPosition);
        } else {
            adapter.setCurrentVideoPosition(pos);
            castPos = pos;
        }
        startVideoPlayer(null);

        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the resolver by substring. "vimeo" uses the best Vimeo stream. "youtube" or "youtu.be"
     * uses the YouTube extractor. Any other URL plays as it is. Results for the card waiting in
     * tempItem start playback. Results for other cards only fill playableUrl or urlNotFound for
     * later.
     */
    private void setUrl(final NewsFeedItem item) {
        AndroidLogger.logMessage(TAG + "!!!!item! setUrl url : " + item.getContent().getUrl());
        String videoUrl = item.getContent().getUrl();

        if (videoUrl.contains("vimeo")) {
            VimeoExtractor.getInstance().fetchVideoWithURL(videoUrl, null, new OnVimeoExtractionListener() {
                @Override
                public void onSuccess(VimeoVideo video) {
                    String url = video.getBestStream();
                    if (url != null) {
                        item.playableUrl = url;
                        // The Vimeo result is moved to the UI thread before updatePlaying runs.
                        if (tempItem == item) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePlaying(item, -1);
                                }
                            });
                        }
                    } else {
                        markVimeoUrlNotFound(item);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    AndroidLogger.logException(t.getMessage());
                    markVimeoUrlNotFound(item);
                }
            });
        } else if (videoUrl.contains("youtube") || videoUrl.contains("youtu.be")) {
            new YoutubeExtractor(videoUrl, new YouTubeExtractionCallback() {
                @Override
                public void onUrlExtracted(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        item.playableUrl = url;
                        if (tempItem == item) {
                            updatePlaying(item, -1);
                        }
                    } else {
                        onFailed(null);
                        return;
                    }

                }

                @Override
                public void onFailed(String msg) {
                    // On YouTube failure the card is marked so play and startVideoPlayer show the
                    // unavailable dialog. A waiting card without access is kept as the current
                    // card instead, so onResume can ask again.
                    item.urlNotFound = true;
                    if (tempItem == item) {
                        if (userHasAccess(tempItem, true)) {
                            showErrorPlayingDialog(item.getContent().getTitle(),
                                    getString(R.string.video_not_available),
                                    getString(R.string.button_ok));
                        } else {
                            // Save , if user is not have access to that
                            newsFeedItem = tempItem;
                            askedUserAccessBeforeVideoPlay = true;
                        }
                    }
                    dismissProgressDialog();
                }
            }).extract();
        } else {
            item.playableUrl = videoUrl;
        }
    }

    /**
     * Marks a Vimeo card as unresolvable. If it is the card being waited for, the wait dialog
     * closes and the unavailable dialog opens on the UI thread.
     */
    private void markVimeoUrlNotFound(final NewsFeedItem item) {
        item.urlNotFound = true;
        if (tempItem == item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showErrorPlayingDialog(item.getContent().getTitle(),
                            getString(R.string.video_not_available), getString(R.string.button_ok));
                }
            });
        }
    }

    /**
     * Resolves the Ooyala stream URL and stores it on the card. A failure is only logged and
     * leaves playableUrl as it was.
     */
    public void setOoyalaVideo(final NewsFeedItem item) {

        OoyalaStreamURLResolver resolver = new OoyalaStreamURLResolver(AdvancedVideoPlayerActivity.this, item);
        resolver.execute(new VideoURLResolver.VideoURLRequestCallback() {
            @Override
            public void onSuccess(String url) {
                AndroidLogger.logMessage(TAG + "streamURL: " + url);
                item.playableUrl = url;
            }

            @Override
            public void onFailure(String errorMessage) {
                AndroidLogger.logMessage(TAG + "failure");
            }
        });
    }

    /**
     * Pauses Ooyala first when it is playing. Then it plays the next row, or wraps to row 0 as a
     * replay. Example: at the last of 5 rows, row 0 plays, and with a single row fromReplay lets
     * it play again. The cast button is updated for the new card.
     */
    @Override
    public void onPlayNext() {

        if (currentVideoPlayerType == PlayerType.OOYALA) {

            if (isPlaying()) {
                pause();
            }
        }

        if (adapter.hasNextVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() + 1);
            play(adapter.getCurrentVideoPosition(), false);

        } else {
            play(0, true);
        }

        setCastButtonVisibility();
    }

    /**
     * Live-streaming cards cannot be cast: the button is hidden and any cast in progress is
     * stopped.
     */
    private void setCastButtonVisibility() {

        if (newsFeedItem == null)
            return;

        boolean enable = !newsFeedItem.getContent().isEnable_live_streaming();
        setCastButtonVisibility(enable);

        if (CastDataProviderSingleton.getInstance().isCastConnected() && !enable)
            CastDataProviderSingleton.getInstance().stopCasting();
    }

    @Override
    public void onReplay() {
        play(adapter.getCurrentVideoPosition(), true);
    }

    /**
     * Goes back one row, or wraps to the last. Example: at row 0 of 5 rows, row 4 plays.
     */
    @Override
    public void onPlayPrevious() {
        if (adapter.hasPreviousVideo()) {
            adapter.setCurrentVideoPosition(adapter.getCurrentVideoPosition() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        } else {
            adapter.setCurrentVideoPosition(adapter.getCount() - 1);
            play(adapter.getCurrentVideoPosition(), false);
        }
    }

    /**
     * While this flag is set, guests tapping like get no warning, through
     * checkGuestUserWithWarning.
     */
    @Override
    public void onReplayAnimationStart() {
        isReplayAnimationOnGoing = true;
    }

    @Override
    public void onReplayAnimationEnd() {
        isReplayAnimationOnGoing = false;
    }

    /**
     * Sends progress events only at exactly 25, 50, 75 and 100 percent, each labelled from the
     * card's "V_" plus content id meta tag. Other values and cards without an id send nothing.
     */
    @Override
    public void fireAnalyticEvent(int percentageOfDuration) {

        if (newsFeedItem == null || (StringUtils.isBlank(newsFeedItem.getId())))
            return;

        String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
        String action;
        String label = "";

        if (percentageOfDuration == 25) {

            action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT;
            label = newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);

        } else if (percentageOfDuration == 50) {

            action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_FIFTY_PERCENT;
            label = newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);

        } else if (percentageOfDuration == 75) {

            action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT;
            label = newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);


        } else if (percentageOfDuration == 100) {

            action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_HUNDRED_PERCENT;
            label = newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, label);

        }
    }

    @Override
    public int getListCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * Locks portrait and shows a dialog that back cannot cancel. OK clears the orientation lock
     * and plays the next item, and the timer does the same after TIMER_ALERT.
     */
    private void showErrorPlayingDialog(String title, String message, String buttonText) {
        changeOrientation(Configuration.ORIENTATION_PORTRAIT, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                onPlayNext();
            }
        });
        // A failure to show the dialog, such as on a closing window, is logged, and the timer is
        // still set.
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        Button nButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (nButton != null) {
            nButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        Button pButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (pButton != null) {
            pButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        setTimerOnAlert(alert, true);
    }

    /**
     * Cancels an earlier pending timer so only one dialog timer runs. After TIMER_ALERT, a dialog
     * still showing is closed and playback moves to the next item, or restarts the current one
     * when playNext is false. Closing the dialog by hand removes the timer.
     */
    private void setTimerOnAlert(final AlertDialog alertDialog, final boolean playNext) {

        removeRunningRunnable();
        timerOnAlertRunnable = new Runnable() {
            public void run() {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    if (playNext) {
                        onPlayNext();
                    } else {
                        startVideoPlayer(null);
                    }
                }
            }
        };

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                timerHandler.removeCallbacks(timerOnAlertRunnable);
            }
        });

        timerHandler.postDelayed(timerOnAlertRunnable, TIMER_ALERT);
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

    /**
     * In landscape, back only returns to portrait and releases the lock later. In portrait it
     * stops the active player, releasing ExoPlayer, and sets isBackPressedClick so later start
     * requests return early before the screen closes.
     */
    @Override
    public void onBackPressed() {

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeOrientation(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            if (currentVideoPlayerType == PlayerType.OOYALA) {
                if (mOoyala != null) {
                    mOoyala.stopOoyalaPlayer();
                }
            } else {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.releasePlayer();
                    player = null;
                }
            }
            isBackPressedClick = true;
            super.onBackPressed();
        }
    }

    /**
     * Releases the ExoPlayer instance and unregisters both receivers. IllegalArgumentException
     * from unregistering a receiver that is not registered is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contentObserver);
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        try {
            unregisterReceiver(contentChangedReceiver);
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Hides the music bar and marks it unavailable while the video screen is shown. onStop clears
     * the video-visible flag.
     */
    @Override
    protected void onMusicBarShowHide() {
        super.onMusicBarShowHide();

        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        AppDelegate.getInstance().setVideoPlayerVisible(true);
    }

    //OOYALA
    @Override
    public void update(Observable observable, Object data) {

        // Ooyala state updates reach the controller and spinner through oyalaController only when
        // no cast session is active.
        if (!hasChromeCastSession())
            /*Update oyala player with oyala controller*/
            mOoyala.update(observable, data, oyalaController, progressBar);
    }

    /**
     * A touch on the Ooyala layout shows the controller when it is hidden.
     */
    @Override
    public void playerTouched() {

        if (!controller.isShowing()) {
            controller.show();
        }
    }

    /**
     * Called once ExoPlayer has been given a URI. isMediaPlayerPrepared lets touches show the
     * controller, and the metadata bar is hidden.
     */
    private void initiatePlayerControls() {
        isMediaPlayerPrepared = true;
        changeVisiblityWithAnimation(false);
        controller.setMediaPlayer(this);
    }

    /**
     * Only one player view is visible at a time. Switching to ExoPlayer also stops Ooyala.
     * Switching to Ooyala connects the controller to this activity.
     */
    private void setupPlayersVisibility() {
        if (currentVideoPlayerType == PlayerType.OOYALA) {
            simpleExoPlayerView.setVisibility(View.GONE);
            mOoyala.setOoyalaPlayerLayoutVisibilty(true);
            controller.setMediaPlayer(this);
        } else {
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            mOoyala.setOoyalaPlayerLayoutVisibilty(false);
            mOoyala.stopOoyalaPlayer();
        }
    }

    /**
     * vr_player 3 selects Ooyala and loads the card's embed code into the wrapper. Any other
     * value, a null card or a missing vr_player selects ExoPlayer.
     */
    private void setPlayerType(NewsFeedItem newsFeedItem) {

        if (newsFeedItem != null && newsFeedItem.getContent().getVr_player() != null && newsFeedItem.getContent().getVr_player() == 3) {
            currentVideoPlayerType = PlayerType.OOYALA;
            EMBED = newsFeedItem.getContent().getEmbed_code();
            mOoyala.setEmbedCode(EMBED);
        } else {
            currentVideoPlayerType = PlayerType.AVP;
        }
    }

    /**
     * ExoPlayer states drive the spinner: buffering shows it unless casting, and ready hides it.
     * ENDED calls the controller's completion listener, which Ooyala also uses, so both players
     * finish a video the same way.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(this);
                break;
            case Player.STATE_ENDED:
                controller.onCompleteListener.onCompletion(null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a generic error toast and marks the player to be given its URI again on the next
     * start.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (error.getCause().toString() != null) {
            Toast.makeText(this, getString(R.string.warning_msg_undefined_error), Toast.LENGTH_LONG).show();
        }
        playerNeedsPrepare = true;
    }

    /**
     * A new VideoPlayer seeks to playerPosition before its first URI, so a restored position
     * applies to the new player. shouldAutoPlay sets playWhenReady on every call.
     */
    private void preparePlayer(Uri uri, boolean shouldAutoPlay) {

        // A URL still being resolved gives no Uri; the resolver starts the player later.
        if (isBackPressedClick || uri == null) {
            return;
        }

        if (player == null) {
            player = new VideoPlayer(this, simpleExoPlayerView);
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.initializePlayer(uri, this);
            playerNeedsPrepare = false;
            initiatePlayerControls();
        }
        player.setPlayWhenReady(shouldAutoPlay);
    }

    /**
     * When a cast device connects, local playback stops and the card's thumbnail replaces the
     * player.
     */
    @Override
    public void onCastDeviceConnected() {
        stop();
        updateUiOnStop();
    }

    /**
     * When the cast ends, the player layout returns and local playback seeks to the cast's
     * approximate position.
     */
    @Override
    public void onCastDeviceDisconnected() {
        if (ooyalaPlayerLayout != null)
            ooyalaPlayerLayout.setVisibility(View.VISIBLE);

        if (ivThumbnail != null)
            ivThumbnail.setVisibility(View.GONE);

        seekTo(CastDataProviderSingleton.getInstance().getApproxStreamPosition());
    }

    /**
     * Shows the card's thumbnail when it has an original URL and hides it otherwise. Missing image
     * data is logged. The spinner and Ooyala layout are hidden.
     */
    private void updateUiOnStop() {

        try {
            if (newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl() != null &&
                    !newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl().isEmpty()) {
                ivThumbnail.setVisibility(View.VISIBLE);
                ImageHelper.displayVideoImage(newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl(), ivThumbnail);
            } else {
                ivThumbnail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (ooyalaPlayerLayout != null)
            ooyalaPlayerLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the dialog timer, clears the video-visible flag and removes the audio callback added
     * in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (null != timerOnAlertRunnable)
            timerHandler.removeCallbacks(timerOnAlertRunnable);

        AppDelegate.getInstance().setVideoPlayerVisible(false);
        AudioPlayerInterface.getInstance(getApplicationContext()).removeAudioPlayerCallback(this);
    }

    //=== VIZBEE =======//
    @Override
    public void playCasting() {
        playChromeCast();
    }

    /**
     * These cast interface methods pass calls through to the base class cast helpers and the cast
     * data provider.
     */
    @Override
    public void pauseCasting() {
        pauseChromeCast();
    }

    @Override
    public void seekToChromeCastingPos(long progress) {
        CastDataProviderSingleton.getInstance().seekToPosition(progress);
    }

    @Override
    public boolean isChromeCastPlaying() {
        return checkIsChromeCastPlaying();
    }

    @Override
    public boolean isChromeCastingPause() {
        return checkIsCastingPause();
    }

    @Override
    public long chromeCastApproximateDuration() {
        return getApproximateSeekBarPosition();
    }

    @Override
    public long chromeGetStreamDuration() {
        return getStreamDuration();
    }

    /**
     * Resets the controller's cast progress to 0 before moving the cast to the next item, then
     * selects the matching row.
     */
    @Override
    public void onNextBtnClickedForCasting() {
        controller.setChromeProgress(0, true);
        plaNextChromeCast();
        setSelectedCastPos();
    }

    @Override
    public void onPrevBtnClikedForCasting() {
        controller.setChromeProgress(0, true);
        playPrevChromeCast();
        setSelectedCastPos();
    }

    @Override
    public boolean isChromeCastConnected() {
        return hasChromeCastSession();
    }

    /**
     * Before connecting, rewinds and stops local playback and tells the provider to show the cast
     * session.
     */
    @Override
    public void startChromeCastConnecting() {
        seekTo(0L);
        stop();
        CastDataProviderSingleton.getInstance().setShowCastSession(true);
    }

    /**
     * Records the connection state and saves the card details for the mini bar. When connected,
     * local playback stops at position 0.
     */
    @Override
    public void startConnectingToChromeCast(boolean isChromeConnected) {
        this.isChromeConnected = isChromeConnected;
        AndroidLogger.logMessage("===isChromeConnected" + this.isChromeConnected);
        //Card Item,  EndPoint id, endpoint name
        saveCardDetailsDataForMinibarNNoti(isChromeConnected);
        if (this.isChromeConnected) {
            stop();
            seekTo(0L);
        }
    }

    @Override
    public int getStartCastingPos() {
        return castPos;
    }

    /**
     * Page counter for the cast layer, advanced in fetchRelatedVideos.
     */
    @Override
    public int getPageNo() {
        return cCastPage;
    }

    @Override
    public void seekBarCastingCurrentStatus(long currentStreamDur) {
        controller.setChromeProgress(currentStreamDur, false);
    }

    @Override
    public void setSelectedCastPosition() {
        setSelectedCastPos();
    }

    @Override
    public String getEndPointMethodName() {
        return endPointMethodName;
    }

    @Override
    public String getMethodId() {
        return endPointMethodId;
    }

    @Override
    public NewsFeedItem getFirstCardItem() {
        return firstCardItem;
    }

    /**
     * Runs on the UI thread. It acts only when a cast device is connected but its session is not
     * shown, such as after a list page loads. Local playback stops, isRestarting is set so
     * onResume does not resume the cast again, and the cast UI and data are loaded.
     */
    private void restartCasting() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CastDataProviderSingleton.getInstance().isCastConnected()
                        && !CastDataProviderSingleton.getInstance().isShowCastSession()) {
                    stop();
                    seekTo(0L);
                    isRestarting = true;
                    CastDataProviderSingleton.getInstance().setShowCastSession(true);
                    CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
                    saveCardDetailsDataForMinibarNNoti(true);
                    CastDataProviderSingleton.getInstance().loadChromeData();
                }
            }
        });

    }

    /**
     * Stores the opened card, not the one playing now, with the endpoint name for the cast mini
     * bar and notification. Nothing is stored when not connected.
     */
    private void saveCardDetailsDataForMinibarNNoti(boolean isChromeConnected) {
        if (isChromeConnected) {
            AndroidLogger.logMessage(TAG + " video type ::" + newsFeedItem.getType());
            CardDetailsForMinibar cardDataForCastNoti = new CardDetailsForMinibar();
            cardDataForCastNoti.setNewsFeedItem(getFirstCardItem());
            cardDataForCastNoti.setEndPointType(getEndPointMethodName());
            CastDataProviderSingleton.getInstance(this).saveCardItem(cardDataForCastNoti);
        }
    }
    //=============CHROME CAST============//

    private enum PlayerType {
        /**
         * OOYALA is used for cards with vr_player 3. AVP, the ExoPlayer-backed VideoPlayer, is
         * used for every other card and for single videos.
         */
        OOYALA, AVP
    }
}
