package com.obvomex.ObvoMex.ui.activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Movie detail screen. It plays the movie or one of its extras and lists the extras below. It also
 * handles cast and Vizbee playback, like and comment state, and returning from an access prompt.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback,
        CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    /**
     * -1 means no movie id has been set.
     */
    private long _movieId = -1;
    private NewsFeedItem newsFeedItem;

    private LikeCommentBar likeCommentBar = null;
    private TextView season_name;
    private TextView season_extra_name;
    private ListView avpVideoList;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;

    private Intent intent;
    /**
     * Starts locked. Cleared once the user gains access to a tried item.
     */
    private boolean allCardLocked = true;
    private boolean isMovieTabSelected = true;
    private MovieThemeInfo movieThemeInfo;
    private NewsFeedItem movieVideo = null;
    private String url;
    private String parentVideoId;
    private boolean isExtraAvailable = true;
    private LinearLayout season_detail_parent_layout;
    private LinearLayout parent_stripe;
    private ImageView series_image_image_view;
    private ImageView play_icon;
    private ProgressBar progressBar;
    private TextView learn_more;
    private boolean isPlayerReady;
    private boolean isRestarting = false;
    private boolean askedUserAccessBeforeVideoPlay;
    private boolean isChromeConnected;
    private boolean isInLandscapeMode;
    private boolean isPaused;
    private boolean isPausedButtonClick;
    private boolean isSingleVideo;
    private long stopPosition;
    private NewsFeedItem tempItem;
    public LikeAndCommentTracker tracker;
    /**
     * Created during construction on the main thread, so its posts run on the main looper.
     */
    private Handler bufferingHandler = new Handler();

    private void initCallByMovieId() {
        try {

            // The full-screen loader is shown only for the first page. Later pages load without
            // it.
            if (getPageNumberAlbum().equalsIgnoreCase("1"))
                setLoaderVisible(true);

            Location location = AppDelegate.getInstance().getCurrentLocation();

            String latitude = null;
            String longitude = null;
            if (location != null) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            }

            // Final copies let the worker thread capture the coordinates. Both stay null when no
            // location is known.
            final String finalLatitude = latitude;
            final String finalLongitude = longitude;
            // The network call runs off the main thread. Every view change it makes is posted back
            // with runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                        // Without a token the load stops. The loader is hidden on the UI thread,
                        // since this runs on the worker.
                        if (oAuthAccessToken == null) {
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        setLoaderVisible(false);
                                    } catch (Exception e) {
                                        AndroidLogger.logException(e.getMessage());
                                    }
                                }
                            });
                            return;
                        }

                        String age = null;
                        String gender = null;
                        MainUser mainUser = AppSession.getInstance().getMainUser();
                        // Age and gender are sent only for a signed-in non-guest user. Otherwise
                        // both go as null.
                        if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            // A birth date that fails to parse leaves age null and the request
                            // still goes out.
                            try {
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    String birthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                    DateTimeFormatter formatter_mmddyyyy = DateTimeFormat.forPattern("MM/dd/yyyy");
                                    DateTime dob = DateTime.parse(birthDate, formatter_mmddyyyy);
                                    // Age is the current calendar year minus the birth year, so
                                    // the month and day of birth never change it. A DOB in any
                                    // year Y gives the same age all through any later year.
                                    age = DateTime.now().minusYears(dob.year().get()).getYear() + "";
                                }
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                            gender = AppSession.getInstance().getMainUser().getGender();
                            // Gender is sent in lower case.
                            if (gender != null)
                                gender = gender.toLowerCase();
                        }

                        Response response = RestContext.getMovieDetailsWithFilter(oAuthAccessToken
                                        .getAccessToken(), _movieId + "", getPageNumber(), finalLatitude, finalLongitude,
                                age, gender, getBaseContext());
                        // On failure the error is shown and nothing below runs.
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }
                        NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                        if (newsFeedResponse != null) {
                            adapter = new AdvancedVideoPlayerMoviesExtrasAdapter(AdvancedVideoPlayerActivityMovies.this, true);
                            adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                            movieThemeInfo = newsFeedResponse.getTheme_info();
                            // Color.parseColor throws on a malformed colour string. The outer
                            // catch then ends this load.
                            if (movieThemeInfo != null && movieThemeInfo.getRec_and_extra_bg_color() != null)
                                parent_stripe.setBackgroundColor(Color.parseColor(movieThemeInfo.getRec_and_extra_bg_color()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The item comes from the "newsfeeditem" bundle of the launch
                                    // intent.
                                    newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(intent
                                            .getBundleExtra("newsfeeditem"));
                                    boolean isFromMovie = getIntent().getBooleanExtra("extra_movie_from_feed", false);

                                    parentVideoId = newsFeedItem.getId();

                                    url = newsFeedItem.getContent().getUrl();
                                    ((LikeCommentBar) findViewById(R.id.layout_discussion_container))
                                            .setBackground(movieThemeInfo.getLike_bar_background_color());

                                    if (newsFeedItem != null) {
                                        setLoaderVisible(false);
                                        initViews(newsFeedItem);
                                        movieVideo = newsFeedItem;
                                        likeCommentBar = (LikeCommentBar) findViewById(R.id.layout_discussion_container);
                                        likeCommentBar.setBaseParentActivity(AdvancedVideoPlayerActivityMovies.this);
                                        likeCommentBar.setTag(ConversionHelper.objectToJson(newsFeedItem));
                                        likeCommentBar.populateCardInfo();
                                        // The client's movie label is used when it is non-blank.
                                        // Otherwise the upper-cased built-in label is used.
                                        if (newsFeedResponse.getCard() != null) {
                                            if (AppSession.getInstance().getObvoMexClient().getMovie_detail_label() != null && !AppSession.getInstance().getObvoMexClient().getMovie_detail_label().trim().isEmpty())
                                                season_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_detail_label());
                                            else
                                                season_name.setText(getString(R.string.movie_single_text).toUpperCase());
                                        }
                                        isMovieTabSelected = true;
                                        movieVideo = newsFeedItem;
                                        // The extras stripe shows whenever a card list is present.
                                        // A non-empty list also shows the extras label and centres
                                        // the season label.
                                        if (newsFeedResponse.getCards() != null) {
                                            findViewById(R.id.stripe_extra).setVisibility(View.VISIBLE);
                                            if (newsFeedResponse.getCards().size() > 0) {
                                                if (season_extra_name != null)
                                                    season_extra_name.setVisibility(View.VISIBLE);
                                                isExtraAvailable = true;
                                                GradientDrawable gradientDrawable;
                                                gradientDrawable = (GradientDrawable) season_name.getBackground();
                                                if (gradientDrawable != null) {
                                                    gradientDrawable.setStroke(0, 0);
                                                    season_name.setGravity(Gravity.CENTER);
                                                }
                                            } else {
                                                // INVISIBLE keeps the extras label's space in the
                                                // layout. The season label loses its fill and border
                                                // and aligns left.
                                                if (season_extra_name != null) {
                                                    season_extra_name.setVisibility(View.INVISIBLE);
                                                    if (season_name != null) {
                                                        isExtraAvailable = false;
                                                        GradientDrawable gradientDrawable = (GradientDrawable) season_name.getBackground();
                                                        if (gradientDrawable != null) {
                                                            gradientDrawable.setColor(Color.TRANSPARENT);
                                                            gradientDrawable.setStroke(0, 0);
                                                            season_name.setGravity(Gravity.LEFT | Gravity.CENTER);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // An extra opened directly plays at once and switches the
                                        // list to the extras tab.
                                        if (newsFeedItem.getType().equalsIgnoreCase("movieextra")) {
                                            startVideoPlayer(newsFeedItem, null);
                                            if (progressBar != null)
                                                setProgressBarVisibilty(true);
                                            play_icon.setVisibility(View.GONE);
                                            updateMovieExtraTab();
                                            isMovieTabSelected = false;
                                            adapter.setMovieTabSelected(isMovieTabSelected);
                                            try {
                                                learn_more.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (newsFeedItem.getType().equalsIgnoreCase("movie") && (isFromMovie || isFromVizbee)) {
                                            if(!isChromeConnected)
                                            startVideoPlayer(newsFeedItem, null);
                                            if (progressBar != null)
                                                setProgressBarVisibilty(true);
                                            play_icon.setVisibility(View.GONE);
                                            isMovieTabSelected = true;
                                            adapter.setMovieTabSelected(isMovieTabSelected);
                                            adapter.setCurrentVideoPosition(0);
                                            try {
                                                learn_more.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                AndroidLogger.logException(e.getMessage());
                                            }
                                        }
                                    }
                                }
                            });

                            // Posted after the runnable above, so on the main looper it runs
                            // second and the adapter is attached after the tab state is set.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
                                    AppUtils.changeIndeterminateProgressColor(AdvancedVideoPlayerActivityMovies.this, (ProgressBar) findViewById(R.id.progressbar_video_list));
                                    AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivityMovies.this);

                                    avpVideoList.setAdapter(adapter);
                                }
                            });

                            onNewsFeedResponse(newsFeedResponse);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Seek before start so playback begins at the saved position. The buffering check then follows
     * progress.
     */
    private void startVideo(long stopPosition) {
        setProgressBarVisibilty(true);
        seekTo(stopPosition);
        start();
        updateBufferingStatus();
    }

    private void updateBufferingStatus() {
        // Removing pending posts first keeps at most one buffering check queued. Each call pushes
        // the check one second later.
        bufferingHandler.removeCallbacks(bufferingRunnable);
        bufferingHandler.postDelayed(bufferingRunnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdateThread();
        refreshView();
        KeyBoard.hide(this);
        Log.e("onResume", "ORIENTATION isInLandscapeMode value " + isInLandscapeMode);
        // The saved landscape mode is restored first. When a player exists, the orientation is
        // then released to follow the device again.
        if (isInLandscapeMode)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (isPlayerExist()) {
            updateLayout();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The flag is cleared before use so the access re-check runs once per return from the
        // prompt. The return also skips the cast listener and minibar resume below.
        if (askedUserAccessBeforeVideoPlay) {
            askedUserAccessBeforeVideoPlay = false;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // Play the item the user was asked about only if access is now granted. Otherwise move
            // to the next item if one should play, and pause background audio in both cases.
            if (tempItem != null && userHasAccess(tempItem, false)) {
                allCardLocked = false;
                newsFeedItem = tempItem;
                startVideoPlayer(newsFeedItem, null);
                AudioPlayerInterface.getInstance(getApplicationContext()).pause();
            } else {
                if (shouldPlayNext()) {
                    isPlayerReady = true;
                    onPlayNext();
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                }
            }
            return;
        } else {
            try {
                // A pause the user chose is kept across resume. Only a pause from leaving the
                // screen resumes at stopPosition.
                if (!isPausedButtonClick) {
                    // A Vizbee launch plays the adapter entry for this movie id.
                    // positionFromAdapter falls back to the first entry.
                    if (isFromVizbee)
                        play(positionFromAdapter(_movieId), false);
                    else if (isPaused) {
                        isPaused = false;
                        startVideo(stopPosition);
                    }
                    AudioPlayerInterface.getInstance(getApplicationContext()).pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addVizbeeDeviceConnectionStateListener();
        resumeCastFromMinibar();
    }

    private void resumeCastFromMinibar() {
        // When the minibar is showing a cast session, local playback is stopped and rewound, and
        // the screen switches to the casting UI.
        if (hasChromeCastSession()) {
            if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
                // Skipped while the activity is restarting.
                if(!isRestarting) {
                    stop();
                    seekTo(0);
                    checkNSetResumeSession();
                    {
                        season_detail_parent_layout.setVisibility(View.GONE);
                        if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
                            series_image_image_view.setVisibility(View.GONE);
                        }
                        CastDataProviderSingleton.getInstance(this).manageUiForCasting(true, checkIsChromeCastPlaying());

                        if (checkNSetResumeSession()) {
                            setCastMediaIconState(true);
                        }
                    }
                }
            }
        }
    }

    private int positionFromAdapter(long movieId) {
        if (adapter != null && adapter.getAllItems() != null)
            for (int i = 0; i < adapter.getAllItems().size(); i++) {
                NewsFeedItem item = adapter.getAllItems().get(i);
                long id = item.getType().equalsIgnoreCase("movieextra") ?
                        item.getContent().getMovie_id() : item.getContent().get_id();
                // Extras match on their parent movie id and other items on their own id. With no
                // adapter, no items or no match, position 0 is returned.
                if (id == movieId)
                    return i;
            }
        return 0;
    }

    private void refreshView() {
        boolean hasTotalCommentChanged = isSingleVideo;
        // The else binds to the inner if: with no current item and no adapter the method returns;
        // with no current item but an adapter, the item at the adapter's current video position is
        // used; an existing item is kept as is.
        if (newsFeedItem == null) if (adapter == null) return;
        else newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
        if (this.tracker != null) {
            LikeAndCommentTracker.LikeAndComments currentLac = this.tracker.getItem(newsFeedItem.getId());
            if (currentLac != null) {
                // The tracker's comment count replaces the item's count rather than adding to it.
                newsFeedItem.setTotalComments(currentLac.comments);
                // The like is added only when the tracker marks it and the item is not yet liked
                // by the main user, so repeated resumes add at most one like.
                if (currentLac.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
                    newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
                    newsFeedItem.setHas_liked(1);
                }
                populateDiscussionDetails(newsFeedItem);
            }
        }
    }
}
