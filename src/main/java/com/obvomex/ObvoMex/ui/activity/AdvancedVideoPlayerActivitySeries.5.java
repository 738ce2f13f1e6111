package com.obvomex.ObvoMex.ui.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.FilterRecyclerViewAdapterSeries;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener,
        AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick,
        ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener,
        Observer {

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private CustomMediaController controller;
    private FrameLayout frame_parent_video_player_view;
    private View layoutViewWho;
    public LikeAndCommentTracker tracker;
    private LinearLayout parent_stripe;
    private LinearLayout season_detail_parent_layout;

    private LinearLayout parent_over_lay_details;
    private LinearLayout episode_extra_stripe;
    private TextView season_name;
    private TextView season_extra_name;
    private ImageView series_image_image_view;
    private View progressBarLoadingMore;
    private NewsFeedResponse seasionBean;
    private MovieThemeInfo movieThemeInfo;
    /**
     * Index of the current episode in the season's cards; it starts at the first card.
     */
    private int selectedPosition = 0;
    private boolean isMediaPlayerPrepared;
    private TextView tvNoContent;

    private TextView learn_more;

    private String series_title;
    private long id = -1;
    private NewsFeedItem directPlayVideo = null;

    private boolean isSeasonTabSelected = true;

    protected FilterRecyclerViewAdapterSeries filterRecyclerViewAdapter;

    /**
     * The episode and extras fetch threads are kept so each tab can interrupt the other's pending
     * load.
     */
    private Thread fetchEpisodeThred = null;

    private Thread requestExtraListThred = null;

    private boolean isExtraAvailable = true;

    /**
     * Which player is driving the current video. The close handler checks it before resuming.
     */
    private enum PlayerType {
        OOYALA, AVP;
    }

    private PlayerType currentVideoPlayerType;
    private Ooyala mOoyala;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ProgressBar progressBar;
    private Fragment videodescriptionFragment;
    /**
     * Fixed at construction from this instance's hash code and sent with the SKU details request.
     */
    private int billingManagerRequestToken = this.hashCode();
    private boolean isPlayerReady;
    /**
     * Binds the detail panel, the tab strip and both players for one episode. Before it runs,
     * seasionBean (with theme info) and the fields used unguarded here must already be set:
     * controller, adapter, progressBar, progressBarLoadingMore, episode_extra_stripe and
     * parent_over_lay_details. Otherwise it throws.
     */
    private void initViews(final NewsFeedItem newsFeedItem) {
        layoutViewWho = (View) findViewById(R.id.btn_who_view);
        frame_parent_video_player_view = (FrameLayout) findViewById(R.id.frame_parent);
        frame_parent_video_player_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the video frame show the controller only once either readiness flag is
                // set. Before that, and while it is already showing, a tap does nothing.
                if (controller != null && !controller.isShowing() && (isMediaPlayerPrepared || isPlayerReady)) {
                    controller.show();
                }
            }
        });
        learn_more = (TextView) findViewById(R.id.learn_more_title);
        if (learn_more != null)
            learn_more.setVisibility(newsFeedItem.shouldShowLearnMoreButton()
                    ? View.VISIBLE : View.GONE);

        season_detail_parent_layout = (LinearLayout) findViewById(R.id.season_detail_parent_layout);

        final TextView season_title_parent = (TextView) findViewById(R.id.season_title_parent);
        TextView video_rating = (TextView) findViewById(R.id.rating);
        TextView video_date = (TextView) findViewById(R.id.date);
        TextView season_name_parent = (TextView) findViewById(R.id.season_name_parent);

        if(series_title != null){
            season_title_parent.setText(series_title);
        }

        if(movieThemeInfo != null && movieThemeInfo.getTitle_color() != null){

            season_title_parent.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
        }
        series_image_image_view = (ImageView) findViewById(R.id.series_image_image_view);
        season_extra_name = (TextView) findViewById(R.id.season_extra_name);

        season_name_parent.setText(newsFeedItem.getContent().getTitle());
        // Unlike the movieThemeInfo colours, the season theme colours are not null-checked. A null
        // or unparseable value makes Color.parseColor throw.
        season_name_parent.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));

        LinearLayout rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
        LinearLayout date_layout = (LinearLayout) findViewById(R.id.date_layout);
        // Rating and date rows are hidden when the value is null or only whitespace.
        if(newsFeedItem.getContent().getRating() != null && !newsFeedItem.getContent().getRating().trim().isEmpty()) {
            rating_layout.setVisibility(View.VISIBLE);
            video_rating.setText("" + newsFeedItem.getContent().getRating());
            video_rating.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));
        } else {
            rating_layout.setVisibility(View.GONE);
        }
        if(newsFeedItem.getContent().getRelease_date() != null && !newsFeedItem.getContent().getRelease_date().trim().isEmpty()) {
            date_layout.setVisibility(View.VISIBLE);
            video_date.setText("" + newsFeedItem.getContent().getRelease_date());
            video_date.setTextColor(Color.parseColor(seasionBean.getTheme_info().getDate_color()));
        } else {
            date_layout.setVisibility(View.GONE);
        }



        findViewById(R.id.parent_stripe).setVisibility(View.VISIBLE);
        season_name = (TextView) findViewById(R.id.season_name);
        // A null or blank episode label falls back to the upper-cased plural string resource.
        if(AppSession.getInstance().getObvoMexClient().getEpisode_detail_label() != null && !AppSession.getInstance().getObvoMexClient().getEpisode_detail_label().trim().isEmpty()) {
            season_name.setText(AppSession.getInstance().getObvoMexClient().getEpisode_detail_label());
        }else{
            season_name.setText(getResources().getString(R.string.epishods_plural).toUpperCase());
        }
        if(movieThemeInfo != null && movieThemeInfo.getTab_text_color() != null) {
            season_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));

            if (AppSession.getInstance().getObvoMexClient().getSeason_extra_label() != null && !AppSession.getInstance().getObvoMexClient().getSeason_extra_label().trim().isEmpty()) {
                season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getSeason_extra_label());
            }
            season_extra_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));
        }

        TextView title=(TextView)findViewById(R.id.video_name);
        title.setText(""+series_title);

        if(movieThemeInfo != null && movieThemeInfo.getTitle_color() != null) {
            title.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
        }


        TextView season_title = (TextView) findViewById(R.id.season_title);
        season_title.setText(newsFeedItem.getContent().getTitle());
        season_title.setTextColor(Color.parseColor(seasionBean.getTheme_info().getTitle_color()));


        final TextView viewwho = (TextView) findViewById(R.id.view_who_btn);
        ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
        final View closeLayout = findViewById(R.id.closeLayout);

        TextView video_rating_details = (TextView) findViewById(R.id.video_rating);
        video_rating_details.setText(newsFeedItem.getContent().getRating());
        video_rating_details.setTextColor(Color.parseColor(seasionBean.getTheme_info().getCategory_title_color()));

        TextView video_date_details = (TextView) findViewById(R.id.video_date);
        video_date_details.setText(newsFeedItem.getContent().getRelease_date());
        video_date_details.setTextColor(Color.parseColor(seasionBean.getTheme_info().getDate_color()));

        final TextView number_of_friends_who_viewed_text=(TextView)findViewById(R.id.number_of_friends_who_viewed_text);
        ImageView profilePlaceHolderImage = (ImageView) findViewById(R.id.profile_place_holder_image);

        profilePlaceHolderImage.setColorFilter(AppUtils.getObvomexPrimaryColorCms(this));
        // The friends row needs three things: a non-guest user, a non-zero friend view count, and
        // the series setting enabled. Otherwise the whole layout is hidden.
        if (!AppSession.getInstance().getMainUser().isGuest() && newsFeedItem.getFriend_view_count() != 0 && AppSession.getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled()) {
            // The plural depends on the count. For example, 1 gives "1 " + friend_also_watch_this,
            // and 3 gives "3 " + friends_also_watch_this.
            number_of_friends_who_viewed_text.setText(newsFeedItem.getFriend_view_count() + " " + getString(newsFeedItem.getFriend_view_count() == 1 ? R.string.friend_also_watch_this : R.string.friends_also_watch_this));
            layoutViewWho.setVisibility(View.VISIBLE);
        } else {
            layoutViewWho.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        } else {
            number_of_friends_who_viewed_text.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        EditText video_description = (EditText) findViewById(R.id.video_description);
        // The fallback text is used when the caption is null, empty, or the literal word "null" in
        // any letter case.
        video_description.setText(((newsFeedItem.getContent().getCaption() != null && !newsFeedItem.getContent().getCaption().equalsIgnoreCase("null") && !newsFeedItem.getContent().getCaption().isEmpty()) ? newsFeedItem.getContent().getCaption().trim() : getString(R.string.empty_caption_in_video)));

        // Only the caption colour is guarded. A bad colour string is logged and the view keeps its
        // default text colour instead of crashing setup.
        try {
            video_description.setTextColor(Color.parseColor(seasionBean.getTheme_info().getCaption_text_color()));

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                learn_more.setVisibility(View.VISIBLE);

                // Only Ooyala playback is resumed when the description closes. An ExoPlayer video
                // paused by the learn-more button stays paused.
                if (!isPlaying() && currentVideoPlayerType == PlayerType.OOYALA && null != mOoyala) {
                    mOoyala.resume();
                }
            }
        });

        viewwho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhoWatchedActivity.start(AdvancedVideoPlayerActivitySeries.this, newsFeedItem);
            }
        });

        // One filter item per season card, in card order. This keeps selectedPosition valid as an
        // index into both.
        final ArrayList<GenreItem> audioFilterItems = new ArrayList<>();

        for (NewsFeedItem item : seasionBean.getCards()) {
            audioFilterItems.add(new GenreItem(item));
        }

        filterRecyclerViewAdapter = new FilterRecyclerViewAdapterSeries(this, null, audioFilterItems);
        // Single selection, so picking an episode replaces the previous choice.
        filterRecyclerViewAdapter.IS_MULTIPLE_SELECTION = false;

        filterRecyclerViewAdapter.setSelectedPosition(selectedPosition);
        // SKU details are requested as "inapp" products for every card in the season. The token
        // identifies this activity instance's request.
        getBillingManager().requestSkuDetails(billingManagerRequestToken, getListProductId(seasionBean.getCards()),
                "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());

        // The cast requires the view's background to be a GradientDrawable, otherwise it throws
        // ClassCastException. The branches differ only in the getColor overload: the two-argument
        // form with a theme exists from API 23 (M), and older devices use the one-argument form.
        GradientDrawable gdLearnMore = (GradientDrawable) learn_more.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gdLearnMore.setStroke(2, Color.parseColor("#ffffff"));
            gdLearnMore.setColor(getResources().getColor(R.color._mm_black_87, null));
            learn_more.setTextColor(Color.parseColor("#ffffff"));
        } else {
            gdLearnMore.setStroke(2, Color.parseColor("#ffffff"));
            gdLearnMore.setColor(getResources().getColor(R.color._mm_black_87));
            learn_more.setTextColor(Color.parseColor("#ffffff"));
        }

        GradientDrawable gdViewWho = (GradientDrawable) viewwho.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gdViewWho.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this));
            gdViewWho.setColor(getResources().getColor(R.color._mm_black_87, null));
            viewwho.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        } else {
            gdViewWho.setStroke(2, AppUtils.getObvomexPrimaryColorCms(this));
            gdViewWho.setColor(getResources().getColor(R.color._mm_black_87));
            viewwho.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        // Show the description and pause playback while it is open
        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The learn-more button and the description swap visibility. The close layout
                // reverses this.
                findViewById(R.id.learn_more_description_text).setVisibility(View.VISIBLE);
                learn_more.setVisibility(View.GONE);
                if (isPlaying()) {
                    pause();
                }
            }
        });

        // The list colour is the AVP colour darkened by 30 and passed to the list setup.
        int darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
        findViewById(R.id.list_layout).setBackgroundColor(Color.parseColor("#000000"));
        // Drawn above the list so the loading indicator is not covered by rows.
        findViewById(R.id.progressbar_video_list).bringToFront();
        initVideoList(darkerColor);
        tvNoContent = (TextView) findViewById(R.id.tvNoContent);
        // Kept above the list so the empty-state message stays visible.
        tvNoContent.bringToFront();

        AppUtils.changeIndeterminateProgressColor(AdvancedVideoPlayerActivitySeries.this,progressBar);
        // The loading spinner is skipped while a cast session is being shown.
        if (!CastDataProviderSingleton.getInstance().isShowCastSession())
            progressBar.setVisibility(View.VISIBLE);

        // Raised above the player views so the overlay controls receive touches.
        controller.bringToFront();
        controller.requestLayout();
        controller.setInMoviesSeries(true);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // ExoPlayer's built-in controls are turned off, so only the custom controller appears over
        // the video.
        simpleExoPlayerView.setUseController(false);
        ooyalaPlayerLayout = (CustomOoyalaPlayerLayout) findViewById(R.id.fragmentooyalaplayer_videoview);
        mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY),
                getString(R.string.OOYALA_DOMAIN));
        // Ooyala completion goes to the custom controller's listener, so end of playback is
        // handled there for this player too.
        mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);
        if(hasChromeCastSession()){
            setCastMediaIconState(true);
        }
        // The season image is loaded only when no direct-play video was given.
        if(directPlayVideo == null){
            loadSeasonImage();
        }

        videodescriptionFragment = getFragmentManager().findFragmentById(R.id.fragment_videodetails);
        setCustomActionBar();

        tracker = LikeAndCommentTracker.getInstance();
        // This runs whatever the theme and replaces the label set in the themed block above. It
        // falls back to the extras string resource when the client label is null or blank.
        if(AppSession.getInstance().getObvoMexClient().getSeason_extra_label() != null && !AppSession.getInstance().getObvoMexClient().getSeason_extra_label().trim().isEmpty()) {
            season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getSeason_extra_label());
        }else{
            season_extra_name.setText(getString(R.string.extras_plural));
        }
        episode_extra_stripe.setVisibility(View.GONE);
        parent_over_lay_details.setVisibility(View.VISIBLE);

        // Initial tab state. The episodes tab is filled with the selected colour, and the extras
        // tab gets the same stroke with a transparent fill (alpha 00). Without a theme colour,
        // both use #1894c7.
        final GradientDrawable gd = (GradientDrawable) season_name.getBackground();
        if(movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
            gd.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
            gd.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
        }else{
            gd.setColor(Color.parseColor("#1894c7"));
            gd.setStroke(1, Color.parseColor("#1894c7"));
        }

        GradientDrawable gd2 = (GradientDrawable) season_extra_name.getBackground();
        if(movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
            gd2.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
            gd2.setColor(Color.parseColor("#00000000"));
        }else{
            gd2.setStroke(1, Color.parseColor("#1894c7"));
            gd2.setColor(Color.parseColor("#00000000"));
        }



        adapter.setMovieTabSelected(isSeasonTabSelected);
        season_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tab colours are swapped back only when extras exist. The list reload below runs
                // either way.
                if(isExtraAvailable) {
                    GradientDrawable gd  = (GradientDrawable) season_name.getBackground();
                    if(movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null){
                        gd.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                    }else{
                        gd.setColor(Color.parseColor("#1894c7"));
                        gd.setStroke(1, Color.parseColor("#1894c7"));
                    }

                    GradientDrawable gd2  = (GradientDrawable) season_extra_name.getBackground();
                    if(movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null){
                        gd2.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                        gd2.setColor(Color.parseColor("#00000000"));
                    }else{
                        gd2.setStroke(1, Color.parseColor("#1894c7"));
                        gd2.setColor(Color.parseColor("#00000000"));
                    }
                }

                try{
                    // -1 collapses any expanded row before the list is rebuilt for the other tab.
                    adapter.expandedPosition = -1;
                    adapter.isViewExtras = false;
                }catch(Exception e){
                    e.printStackTrace();
                }

                progressBarLoadingMore.setVisibility(View.GONE);
                isSeasonTabSelected = true;
                adapter.setMovieTabSelected(isSeasonTabSelected);
                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
                // interrupt() only sets the thread's interrupt flag. The extras fetch stops early
                // only if it checks that flag, so its results can still arrive after this point.
                if (requestExtraListThred != null && requestExtraListThred.isAlive()) {
                    requestExtraListThred.interrupt();
                }
                // Pagination is cleared before the fresh request, so paging state from the other
                // tab is not carried into this list.
                adapter.setPagination(null);
                fetchRelatedVideosFreshCall();

                handleVisibilityNextPrevious();


            }
        });

        season_extra_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateExtraSelectedTab();

                try{
                    adapter.expandedPosition = -1;
                    adapter.isViewExtras = true;
                }catch(Exception e){
                    e.printStackTrace();
                }
                progressBarLoadingMore.setVisibility(View.GONE);
                isSeasonTabSelected = false;
                adapter.setMovieTabSelected(isSeasonTabSelected);
                if (adapter.getCount() > 0) {
                    adapter.clear();
                }
                // Same as the episodes tab. Interrupting only flags the episode thread, and the
                // fetch ends early only if it checks for interruption.
                if (fetchEpisodeThred != null && fetchEpisodeThred.isAlive()) {
                    fetchEpisodeThred.interrupt();
                }
                adapter.setPagination(null);
                requestExtrasListFreshCall();

                handleVisibilityNextPrevious();
            }
        });



    }

}
