package com.obvomex.ObvoMex.ui.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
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
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SeasonAdapterData;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private ProgressBar progressBar;
    private LinearLayout episode_extra_stripe;

    private View progressBarLoadingMore;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private DrawerLayout drawerLayout;
    private TextView tvNoContentMain;
    /**
     * -1 means no series id is known, and fetchSeasons then sends no request.
     */
    private long id = -1;
    private boolean isSeasonTabSelected = true;
    private NewsFeedResponse seasionBean;
    /**
     * Starts true and is cleared only after a season's views are built.
     */
    private boolean isLoading = true;
    private NewsFeedItem newsFeedItem;
    private NewsFeedItem directPlayVideo = null;
    /**
     * Starts as -1 and is overwritten with the selected season's content id after each load.
     */
    private long seriesId = -1;
    private String selectedSeasonTitle = null;
    private boolean isExtraAvailable = true;
    /**
     * Takes the theme's rec-and-extra background colour when the response carries one.
     */
    private LinearLayout parent_stripe;

    private MovieThemeInfo movieThemeInfo;

    private TextView season_name,season_extra_name;
    private String url;
    private Bitmap thumb;

    private LikeCommentBar likeCommentBar = null;
    private String series_title;

    private Thread fetchSeasonThread;

    private String endPointMethodId;
    private String endPointMethodName;
    /**
     * Index into the SeasonAdapterData season list, not into the response cards.
     */
    private int selectedPosition = 0;

    /**
     * Loads the seasons of series id on a worker thread and picks the season at selectedPosition.
     * The UI thread then builds its views and requests extras, and related videos are fetched from
     * the extras callback. Only page "1" shows the full-screen loader.
     */
    private void fetchSeasons(){
        if (getPageNumberAlbum().equalsIgnoreCase("1")) {
            setLoaderVisible(true);
        }

        // RestContext and ThumbnailUtils calls block, so they run here. View changes are posted
        // with runOnUiThread.
        fetchSeasonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    // Without a token no request is made. The loaders are hidden and the worker
                    // ends here.
                    if (accessToken == null) {
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    setLoaderVisible(false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        return;
                    }
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    String age = null, latitude = null, longitude = null, gender = null;
                    // Guests and sessions without a user send no age or gender. These filters,
                    // like the coordinates, go to the request as null.
                    if (null != mainUser && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String date = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // formatBirthDate must yield MM/dd/yyyy. If parsing fails, the outer
                            // catch ends the whole load.
                            DateTime userBirthDate = DateTime.parse(date,
                                    DateTimeFormat.forPattern("MM/dd/yyyy"));
                            // subtracting the birth year from now leaves the age as the year value
                            age = "" + DateTime.now().minusYears(userBirthDate.year().get()).getYear();
                        }
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }

                    // If reading the location fails, it is only logged, and the seasons request
                    // still goes out without coordinates.
                    try {
                        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
                        if (null != currentLocation) {
                            latitude = currentLocation.getLatitude() + "";
                            longitude = currentLocation.getLongitude() + "";
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    // While id is still -1, no request is sent and only the loader is hidden.
                    if (id != -1) {
                        Response response = RestContext.getSeasonsWithFilter(accessToken.getAccessToken(), id + "", getPageNumberAlbum(), latitude, longitude, age, gender, AdvancedVideoPlayerActivitySeries.this);
                        seasionBean = (NewsFeedResponse) response;
                        // These are recorded after the call, so they describe the seasons request
                        // just made for this id.
                        endPointMethodId = id + "";
                        endPointMethodName = "seasons";

                        if (null != seasionBean && null != seasionBean.getCard()){
                            try {
                                series_title = seasionBean.getCard().getContent().getTitle();
                            }catch (Exception e){
                                AndroidLogger.logException(e.getMessage());
                            }
                        }

                        // With a direct-play video, selectedPosition becomes the index of the last
                        // card whose content id equals seriesId. With no match it keeps its
                        // previous value, which starts at 0.
                        if (null != directPlayVideo){
                            for (int i=0;i<seasionBean.getCards().size();i++){
                                NewsFeedItem card = seasionBean.getCards().get(i);
                                if (seriesId == card.getContent().getId()){
                                    selectedPosition=i;
                                }
                            }
                        }

                        // An empty season list locks the drawer closed and shows the no-season
                        // text. Nothing else is loaded.
                        if (null != seasionBean && seasionBean.getCards().size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvNoContentMain.setVisibility(View.VISIBLE);
                                    tvNoContentMain.setText(R.string.no_season_available);
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                }
                            });
                        } else {

                            try {
                                // The season is read from the SeasonAdapterData singleton list,
                                // not from seasionBean, so selectedPosition indexes that list. A
                                // failure here is only logged and selectedSeasonTitle keeps its
                                // old value.
                                NewsFeedItem series = (NewsFeedItem)SeasonAdapterData.getInstance().getSeasonList().get(selectedPosition);
                                selectedSeasonTitle = series.getContent().getTitle();
                            }catch (Exception e){
                                AndroidLogger.logException(e.getMessage());
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvNoContentMain.setVisibility(View.GONE);
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                }
                            });
                            // The direct-play URL is copied onto the selected season item, so the
                            // item passed to initViews carries it.
                            newsFeedItem = (NewsFeedItem) SeasonAdapterData.getInstance().getSeasonList().get(selectedPosition);
                            if (newsFeedItem != null && directPlayVideo != null && directPlayVideo.playableUrl != null) {
                                newsFeedItem.playableUrl = directPlayVideo.playableUrl;
                            }
                            // seriesId is replaced by the selected season's content id. A later
                            // call matches against this value.
                            seriesId = newsFeedItem.getContent().getId();
                            url = newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl();
                            // The thumbnail is built from the URL on this worker thread.
                            // ThumbnailUtils returns null when no frame can be read.
                            thumb = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);

                            adapter.setPagination(seasionBean.getPagination());
                            movieThemeInfo = seasionBean.getTheme_info();
                            if (movieThemeInfo != null && movieThemeInfo.getRec_and_extra_bg_color() != null) {
                                parent_stripe.setBackgroundColor(Color.parseColor(movieThemeInfo.getRec_and_extra_bg_color()));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    initViews(newsFeedItem);
                                    // isLoading is cleared only after the views for the selected
                                    // season exist on the UI thread.
                                    isLoading = false;
                                    likeCommentBar = (LikeCommentBar) findViewById(R.id.layout_discussion_container);
                                    likeCommentBar.setBaseParentActivity(AdvancedVideoPlayerActivitySeries.this);
                                    // The bar receives the item as a JSON tag. Tag and background
                                    // are set before populateCardInfo is called.
                                    likeCommentBar.setTag(ConversionHelper.objectToJson(newsFeedItem));
                                    likeCommentBar.setBackground(seasionBean.getTheme_info().getLike_bar_background_color());

                                    likeCommentBar.populateCardInfo();

                                    if (directPlayVideo != null) {
                                        // A season-extra direct play opens on the Extras tab:
                                        // expandedPosition -1 leaves no episode expanded and the
                                        // adapter switches to extras. The extras request here has
                                        // no callback, so fetchRelatedVideos is not started on
                                        // this path.
                                        if (directPlayVideo.getType().toLowerCase().equalsIgnoreCase("seasonextra")) {
                                            try {
                                                episode_extra_stripe.setVisibility(View.VISIBLE);
                                                adapter.expandedPosition = -1;
                                                adapter.isViewExtras = true;
                                                isSeasonTabSelected = false;
                                            }catch (Exception e){
                                                AndroidLogger.logException(e.getMessage());
                                            }
                                            updateExtraSelectedTab();
                                            adapter.setMovieTabSelected(isSeasonTabSelected);
                                            progressBarLoadingMore.setVisibility(View.GONE);
                                            requestExtrasListFreshCall();
                                        } else {
                                            // Other direct plays stay on the seasons tab. The
                                            // extras count then decides how the season label and
                                            // the Extras label are drawn.
                                            requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                                                @Override
                                                public void onExtraListReceived(int count) {
                                                    // With no extras, the Extras label is made
                                                    // INVISIBLE, so it keeps its space. The season label
                                                    // loses its tab background and is left-aligned like
                                                    // a plain title.
                                                    if (count == 0){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                episode_extra_stripe.setVisibility(View.VISIBLE);
                                                                isExtraAvailable = false;
                                                                if (season_extra_name != null) {
                                                                    season_extra_name.setVisibility(View.INVISIBLE);
                                                                }
                                                                GradientDrawable bgShape = (GradientDrawable) season_name.getBackground();
                                                                if (bgShape != null){
                                                                    bgShape.setColor(Color.TRANSPARENT);
                                                                    bgShape.setStroke(0, 0);
                                                                    season_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                                }
                                                                // Related videos are fetched only after the tab
                                                                // layout is decided, in both count branches.
                                                                fetchRelatedVideos();
                                                            }
                                                        });

                                                    }else {

                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // With extras, the season label is drawn as the
                                                                // selected tab in the theme colour, or #1894c7 when
                                                                // the theme gives none.
                                                                isExtraAvailable = true;
                                                                episode_extra_stripe.setVisibility(View.VISIBLE);
                                                                if (season_extra_name != null) {
                                                                    season_extra_name.setVisibility(View.VISIBLE);
                                                                }
                                                                GradientDrawable bgShape = (GradientDrawable) season_name.getBackground();
                                                                if (null != movieThemeInfo && movieThemeInfo.getSelected_tab_color() != null){
                                                                    bgShape.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                                                                }else {
                                                                    bgShape.setColor(Color.parseColor("#1894c7"));
                                                                    bgShape.setStroke(1, Color.parseColor("#1894c7"));
                                                                }
                                                                if (bgShape != null){
                                                                    bgShape.setStroke(0, 0);
                                                                    season_name.setGravity(Gravity.CENTER);
                                                                }

                                                                fetchRelatedVideos();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                       // Without a direct-play video, the flow is the same as the
                                       // non-extra direct-play case: the extras count sets up the
                                       // tabs, then related videos are fetched.
                                       requestExtrasListFreshCall(new GetSeasonExtraListCallBack() {
                                            @Override
                                            public void onExtraListReceived(int count) {
                                                if (count == 0){
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            episode_extra_stripe.setVisibility(View.VISIBLE);
                                                            isExtraAvailable = false;
                                                            if (season_extra_name != null) {
                                                                season_extra_name.setVisibility(View.INVISIBLE);
                                                            }
                                                            GradientDrawable bgShape = (GradientDrawable) season_name.getBackground();
                                                            if (bgShape != null){
                                                                bgShape.setColor(Color.TRANSPARENT);
                                                                bgShape.setStroke(0, 0);
                                                                season_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            }
                                                            fetchRelatedVideos();
                                                        }
                                                    });

                                                }else {

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            isExtraAvailable = true;
                                                            episode_extra_stripe.setVisibility(View.VISIBLE);
                                                            if (season_extra_name != null) {
                                                                season_extra_name.setVisibility(View.VISIBLE);
                                                            }
                                                            GradientDrawable bgShape = (GradientDrawable) season_name.getBackground();
                                                             if (null != movieThemeInfo && movieThemeInfo.getSelected_tab_color() != null){
                                                                bgShape.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                                                            }else {
                                                                bgShape.setColor(Color.parseColor("#1894c7"));
                                                                bgShape.setStroke(1, Color.parseColor("#1894c7"));
                                                             }
                                                            if (bgShape != null){
                                                                bgShape.setStroke(0, 0);
                                                                season_name.setGravity(Gravity.CENTER);
                                                            }

                                                            fetchRelatedVideos();
                                                        }
                                                    });
                                                }
                                            }
                                       });
                                    }
                                }
                            });

                        }
                    }

                    // Posted after the view-building runnable, so the loader is hidden only once
                    // the earlier UI updates have run. It is reached after a load, after an empty
                    // season list, and when id is -1.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoaderVisible(false);

                        }
                    });
                } catch (Exception e) {
                    // Any failure during the load is only logged. UI updates after the failing
                    // step are not posted.
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });

        fetchSeasonThread.start();
    }
}
