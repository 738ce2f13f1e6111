package com.obvomex.ObvoMex.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Movie detail screen. It plays the movie or its extras through Ooyala or ExoPlayer, supports
 * casting, and shows the description, friends-who-watched and the movie/extras tabs.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout season_detail_parent_layout;
    private LinearLayout parent_stripe;
    private TextView learn_more;
    private TextView season_extra_name;
    private TextView season_name;
    private TextView tvNoContent;
    private CustomMediaController controller;
    private CustomOoyalaPlayerLayout ooyalaPlayerLayout;
    private Ooyala mOoyala;
    private SimpleExoPlayerView simpleExoPlayerView;
    private PlayerType currentVideoPlayerType;
    private Intent intent;
    private boolean isSingleVideo;

    private ImageView closed_captioning_button;

    private Fragment videodescriptionFragment;
    public LikeAndCommentTracker tracker;

    private View learn_more_descriptionText = null;
    private View progressBarLoadingMore;
    private boolean isParentVideo = true;
    private MovieThemeInfo movieThemeInfo;

    private boolean isMovieTabSelected = true;
    private NewsFeedItem movieVideo = null;
    private NewsFeedItem newsFeedItem;
    private boolean isExtraAvailable = true;
    private boolean isExtraResponseReceived = false;

    private enum PlayerType {
        OOYALA, AVP
    }

    private ImageView play_icon;
    private View layoutViewWho;
    private ImageView series_image_image_view;

    /**
     * Sets up the movie screen: header, rating and date labels, description,
     * the movie and extras tabs, and the player views.
     */
    private void initViews(final NewsFeedItem feedItem) {
        // A failure here is logged so that the rest of the screen still gets built.
        try {
            setSubscriberInfo(feedItem);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }

        // Everything below runs inside one try, so the first exception ends the rest of the setup
        // and is only logged. Later listeners then stay unattached. One cause is Color.parseColor
        // throwing IllegalArgumentException on a theme colour it cannot parse. Another is a null
        // view.
        try {
            layoutViewWho = findViewById(R.id.btn_who_view);
            learn_more = (TextView) findViewById(R.id.learn_more_title);
            if (learn_more != null) {
                learn_more.setVisibility(feedItem.shouldShowLearnMoreButton() ? View.VISIBLE : View.GONE);
            }
            findViewById(R.id.stripe_extra).setVisibility(View.GONE);
            findViewById(R.id.parent_stripe).setVisibility(View.VISIBLE);
            // The season details stay hidden while any cast session is active.
            if (!hasChromeCastSession() && !CastDataProviderSingleton.getInstance().isShowCastSession())
                season_detail_parent_layout.setVisibility(View.VISIBLE);
            final TextView season_title_parent = (TextView) findViewById(R.id.season_title_parent);
            final TextView rating_textview = (TextView) findViewById(R.id.rating);
            final TextView date_textview = (TextView) findViewById(R.id.date);
            series_image_image_view = (ImageView) findViewById(R.id.series_image_image_view);
            // Concatenating with "" turns a null title into the text null. The same applies to the
            // release date further down.
            season_title_parent.setText("" + feedItem.getContent().getTitle());
            season_title_parent.setVisibility(View.VISIBLE);
            season_title_parent.requestFocus();
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getTitle_color() != null) {
                    season_title_parent.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
                }
            }
            closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
            season_extra_name = (TextView) findViewById(R.id.season_extra_name);
            final View center_vertical_line = findViewById(R.id.center_vertical_line);
            // Stays true only when both the rating and the release date are missing
            boolean isRatingAndDateHidden = true;
            if (feedItem.getContent().getRating() != null && !feedItem.getContent().getRating()
                    .trim().isEmpty()) {
                rating_textview.setVisibility(View.VISIBLE);
                rating_textview.setText("" + feedItem.getContent().getRating());
                isRatingAndDateHidden = false;
            } else {
                rating_textview.setVisibility(View.GONE);
            }
            // The divider between rating and date appears only when both are non-blank.
            if (feedItem.getContent().getRating() != null && !feedItem.getContent().getRating()
                    .trim().isEmpty() && feedItem.getContent().getRelease_date() != null && !feedItem.getContent().getRelease_date()
                    .trim().isEmpty()) {
                center_vertical_line.setVisibility(View.VISIBLE);
            } else {
                center_vertical_line.setVisibility(View.GONE);
            }
            if (feedItem.getContent().getRelease_date() != null && !feedItem.getContent()
                    .getRelease_date().trim().isEmpty()) {
                date_textview.setVisibility(View.VISIBLE);
                date_textview.setText("" + feedItem.getContent().getRelease_date());
                isRatingAndDateHidden = false;
            } else {
                date_textview.setVisibility(View.GONE);
            }
            LinearLayout movies_rating_date_latout = (LinearLayout) findViewById(R.id.movies_rating_date_latout);
            if (isRatingAndDateHidden) {
                movies_rating_date_latout.setVisibility(View.GONE);
            } else {
                movies_rating_date_latout.setVisibility(View.VISIBLE);
            }
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getCategory_title_color() != null) {
                    rating_textview.setTextColor(Color.parseColor(movieThemeInfo.getCategory_title_color()));
                }
                if (movieThemeInfo.getDate_color() != null) {
                    date_textview.setTextColor(Color.parseColor(movieThemeInfo.getDate_color()));
                }
            }
            season_name = (TextView) findViewById(R.id.season_name);
            TextView video_name = (TextView) findViewById(R.id.video_name);
            video_name.setText(feedItem.getContent().getTitle());
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getTitle_color() != null) {
                    video_name.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
                }
            }
            TextView season_title = (TextView) findViewById(R.id.season_title);
            // Shows only the minutes part of the duration, dropping whole hours. For example, 5460
            // gives 1860 after the modulo and 31 after the division.
            season_title.setText((feedItem.getContent().getDuration() % 3600) / 60 + " " + getString(R.string.mins_text));
            // This try keeps a bad title colour from aborting the setup. The same colour was
            // already parsed earlier without a local catch.
            try {
                if (movieThemeInfo != null) {
                    if (movieThemeInfo.getTitle_color() != null) {
                        season_title.setTextColor(Color.parseColor(movieThemeInfo.getTitle_color()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final TextView view_who_btn = (TextView) findViewById(R.id.view_who_btn);
            final ImageView close_btn = (ImageView) findViewById(R.id.close_btn);

            final View closeLayout = (View) findViewById(R.id.closeLayout);
            final TextView video_rating = (TextView) findViewById(R.id.video_rating);
            video_rating.setText(feedItem.getContent().getRating());
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getCategory_title_color() != null) {
                    video_rating.setTextColor(Color.parseColor(movieThemeInfo.getCategory_title_color()));
                }
            }
            final TextView video_date = (TextView) findViewById(R.id.video_date);
            // Unlike the header date, this label is filled even when the release date is missing.
            video_date.setText("" + feedItem.getContent().getRelease_date());
            if (movieThemeInfo != null) {
                if (movieThemeInfo.getDate_color() != null) {
                    video_date.setTextColor(Color.parseColor(movieThemeInfo.getDate_color()));
                }
            }
            TextView numberViewText = (TextView) findViewById(R.id.number_of_friends_who_viewed_text);
            // The friends-who-watched row is hidden for guests, for a zero count, or when the
            // client series setting disables it.
            if (AppSession.getInstance().getMainUser().isGuest() || feedItem.getFriend_view_count() == 0 || !AppSession
                    .getInstance().getObvoMexClient().getSeries_setting().isFriends_who_viewed_enabled
                            ()) {
                layoutViewWho.setVisibility(View.GONE);
            } else {
                // Singular text for exactly one friend, plural otherwise.
                numberViewText.setText(feedItem.getFriend_view_count() + " " + (feedItem
                        .getFriend_view_count() == 1 ? getString(R.string.friend_also_watch_this) :
                        getString(R.string.friends_also_watch_this)));
                layoutViewWho.setVisibility(View.VISIBLE);
            }
            learn_more_descriptionText = findViewById(R.id.learn_more_description_text);
            RecyclerView rightDrawerRecyclerView = (RecyclerView) findViewById(R.id.right_drawer_recycler_view);
            // Changing the obvomex_primary_color for Who watch view from CMS
            ((ImageView) findViewById(R.id.profile_place_holder_image)).setColorFilter(AppUtils.getObvomexPrimaryColorCms(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                numberViewText.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            } else {
                numberViewText.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }

            final EditText caption_textview = (EditText) findViewById(R.id.video_description);
            // Falls back to the placeholder text when the caption is null, empty, or the literal
            // word null in any case. A caption of only spaces passes these checks and is shown
            // empty after trim.
            caption_textview.setText((feedItem.getContent().getCaption() != null
                    && !feedItem.getContent().getCaption().equalsIgnoreCase("null") && !feedItem
                    .getContent().getCaption().isEmpty()) ? feedItem.getContent().getCaption()
                    .trim() : getString(R.string.empty_caption_in_video));
            try {
                if (movieThemeInfo != null) {
                    if (movieThemeInfo.getCaption_text_color() != null) {
                        caption_textview.setTextColor(Color.parseColor(movieThemeInfo.getCaption_text_color()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closing the description restores the Learn More button. It resumes Ooyala playback
            // only when nothing is playing and Ooyala is the current player.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);
                    learn_more.setVisibility(View.VISIBLE);
                    if (!isPlaying() && currentVideoPlayerType == PlayerType.OOYALA) {
                        if (mOoyala != null) {
                            mOoyala.resume();
                        }
                    }
                }
            });

            view_who_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhoWatchedActivity.start(AdvancedVideoPlayerActivityMovies.this, feedItem);
                }
            });

            // The cast assumes the button background is a GradientDrawable. Any other drawable
            // throws here and ends the setup.
            GradientDrawable shape = (GradientDrawable) learn_more.getBackground();
            // API 23 and later take a theme argument in getColor; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                shape.setStroke(2, Color.parseColor("#ffffff"));
                shape.setColor(getResources().getColor(R.color._mm_black_87,null));
                learn_more.setTextColor(Color.parseColor("#ffffff"));
            } else {
                shape.setStroke(2, Color.parseColor("#ffffff"));
                shape.setColor(getResources().getColor(R.color._mm_black_87));
                learn_more.setTextColor(Color.parseColor("#ffffff"));
            }

            GradientDrawable shape1 = (GradientDrawable) view_who_btn.getBackground();
            if (Build.VERSION.SDK_INT >= 23) {
                shape1.setStroke(2,AppUtils.getObvomexPrimaryColorCms(this));
                shape1.setColor(getResources().getColor(R.color._mm_black_87,null));
                view_who_btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            }else {
                shape1.setStroke(2,AppUtils.getObvomexPrimaryColorCms(this));
                shape1.setColor(getResources().getColor(R.color._mm_black_87));
                view_who_btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

            }

            // Opening the description hides the button and pauses playback if it is running.
            learn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    learn_more_descriptionText.setVisibility(View.VISIBLE);
                    close_btn.requestFocus();
                    learn_more.setVisibility(View.GONE);
                    if (isPlaying()) {
                        pause();
                    }
                }
            });


            // The list is drawn with the player colour darkened by 30.
            int darkerColor = AppUtils.getDarkerColor(AppDelegate.getInstance().getAvpColor(), 30);
            findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.list_layout).setBackgroundColor(Color.parseColor("#000000"));
            findViewById(R.id.progressbar_video_list).bringToFront();
            initVideoList(darkerColor);
            tvNoContent = (TextView) findViewById(R.id.tvNoContent);
            tvNoContent.bringToFront();
            // The list progress bar stays up until the video list loads.
            setProgressBarVisibilty(true);

            AppUtils.changeIndeterminateProgressColor(this, progressBar);
            controller = (CustomMediaController) findViewById(R.id.controller);
            controller.bringToFront();
            controller.setInMoviesSeries(true);

            ooyalaPlayerLayout = (CustomOoyalaPlayerLayout) findViewById(R.id.fragmentooyalaplayer_videoview);
            // The Ooyala player takes its key and domain from string resources. Its completion is
            // reported to the controller's completion listener.
            mOoyala = new Ooyala(this, ooyalaPlayerLayout, getString(R.string.OOYALA_KEY), getString(R.string.OOYALA_DOMAIN));
            mOoyala.setOnVideoCompleteListener(controller.onCompleteListener);

            simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            // ExoPlayer's built-in controls are turned off because CustomMediaController handles
            // playback controls.
            simpleExoPlayerView.setUseController(false);
            // Tapping the video starts the parent movie, but only when the description panel is
            // hidden, nothing is playing and the play icon is showing. Returning false leaves the
            // touch unconsumed. play_icon is assigned further down and is read only when a touch
            // arrives.
            simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (learn_more_descriptionText != null) {
                        if (learn_more_descriptionText.getVisibility() == View.GONE) {
                            if (!isPlaying()) {
                                if (play_icon.getVisibility() == View.VISIBLE) {
                                    isParentVideo = true;
                                    // With a single row, that row is marked current at position 0
                                    // before playback starts.
                                    if (adapter.getCount() == 1) {
                                        isSingleVideo = true;
                                        adapter.setCurrentVideoPosition(0);
                                    } else {
                                        isSingleVideo = false;
                                    }
                                    newsFeedItem = (NewsFeedItem) ConversionHelper
                                            .objectFromBundle(intent.getBundleExtra("newsfeeditem"));
                                    controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
                                    // During a cast session the tap is sent to the cast path
                                    // instead of the local player.
                                    if (!hasChromeCastSession()) {
                                        startVideoPlayer(newsFeedItem, null);
                                    } else {
                                        directTapPlay();
                                    }
                                }
                            }

                        }
                    }
                    return false;
                }

            });
            play_icon = (ImageView) findViewById(R.id.play_icon);
            // The play icon is tinted with the theme colour only when both the item and the theme
            // are present.
            if (newsFeedItem != null) {
                if (movieThemeInfo != null)
                    play_icon.setColorFilter(Color.parseColor(movieThemeInfo.getPlay_button_color()), PorterDuff.Mode.SRC_IN);
            }
            // With a cast session the play icon is hidden and the cast icon shows as active.
            if (hasChromeCastSession()) {
                setCastMediaIconState(true);
                play_icon.setVisibility(View.GONE);
            }
            // Reads the newsFeedItem field, not the feedItem parameter, so that field must already
            // be set before this method runs. An extra, or an active cast session, marks the
            // screen as not showing the parent video and switches the UI to casting. Otherwise the
            // season image is loaded.
            if (newsFeedItem.getType().equalsIgnoreCase("movieextra") ||
                    CastDataProviderSingleton.getInstance().isShowCastSession()) {
                isParentVideo = false;
                CastDataProviderSingleton.getInstance().manageUiForCasting(true, true);
            } else {
                loadSeasonImage();
            }
            videodescriptionFragment = getFragmentManager()
                    .findFragmentById(R.id.fragment_videodetails);

            tracker = LikeAndCommentTracker.getInstance();

            // Initial tab look: the movie tab is filled with the selected colour. The extras tab
            // gets only an outline and a fully transparent fill (alpha 00). Both fall back to
            // #1894c7 when the theme has no selected colour.
            shape = (GradientDrawable) season_name.getBackground();
            if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                shape.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                shape.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
            } else {
                shape.setColor(Color.parseColor("#1894c7"));
                shape.setStroke(1, Color.parseColor("#1894c7"));

            }
            shape1 = (GradientDrawable) season_extra_name.getBackground();
            if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                shape1.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                shape1.setColor(Color.parseColor("#00000000"));
            } else {
                shape1.setStroke(1, Color.parseColor("#1894c7"));
                shape1.setColor(Color.parseColor("#00000000"));
            }
            // Section 0, the movie itself, starts as the section in playing mode.
            adapter.setWhichSectionIsInPlayingMode(0);
            adapter.setMovieTabSelected(isMovieTabSelected);
            if (movieThemeInfo != null) {
                // The client's custom tab labels are applied only when the theme sets a tab text
                // colour and the label is not blank.
                if (movieThemeInfo.getTab_text_color() != null) {

                    season_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));
                    if (AppSession.getInstance().getObvoMexClient().getMovie_detail_label() != null
                            && !AppSession.getInstance().getObvoMexClient().getMovie_detail_label().trim().isEmpty()) {

                        season_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_detail_label());
                    }
                    if (AppSession.getInstance().getObvoMexClient().getMovie_extra_label() != null && !AppSession.getInstance().getObvoMexClient().getMovie_extra_label().trim().isEmpty()) {
                        season_extra_name.setText(AppSession.getInstance().getObvoMexClient().getMovie_extra_label());
                    }
                    season_extra_name.setTextColor(Color.parseColor(movieThemeInfo.getTab_text_color()));

                }
            }
            // Movie tab click. The list is rebuilt to hold only movieVideo. Position 0 is marked
            // current only when that movie is the loaded item and is playing. A different loaded
            // item leaves no row marked (-1). The tab colours change only while extras are
            // available.
            season_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExtraAvailable) {
                        GradientDrawable shape = (GradientDrawable) season_name
                                .getBackground();
                        if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                            shape.setColor(Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                        } else {
                            shape.setColor(Color.parseColor("#1894c7"));
                            shape.setStroke(1, Color.parseColor("#1894c7"));

                        }
                        GradientDrawable shape1 = (GradientDrawable) season_extra_name
                                .getBackground();
                        if (movieThemeInfo != null && movieThemeInfo.getSelected_tab_color() != null) {
                            shape1.setStroke(1, Color.parseColor(movieThemeInfo.getSelected_tab_color()));
                            shape1.setColor(Color.parseColor("#00000000"));
                        } else {
                            shape1.setStroke(1, Color.parseColor("#1894c7"));
                            shape1.setColor(Color.parseColor("#00000000"));
                        }
                    }

                    isMovieTabSelected = true;
                    isExtraResponseReceived = false;
                    adapter.setMovieTabSelected(isMovieTabSelected);
                    adapter.clear();
                    adapter.add(movieVideo);
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                    initList();
                    if (newsFeedItem.getId().equalsIgnoreCase(movieVideo.getId())) {

                        if (isPlaying()) {
                            adapter.setCurrentVideoPosition(0);
                        }
                    } else {
                        adapter.setCurrentVideoPosition(-1);
                    }
                    adapter.notifyDataSetChanged();
                    tvNoContent.setVisibility(View.GONE);
                    handleVisibilityNextPrevious();

                }
            });
            // Extras tab click. isExtraResponseReceived makes repeated taps fetch only once.
            // Selecting the movie tab clears the flag, so returning to extras fetches again. A
            // failure in updateMovieExtraTab is logged, and the tab still switches and fetches.
            season_extra_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isExtraResponseReceived) {
                        try {
                            updateMovieExtraTab();
                            // Clears any expanded row before the extras list is loaded.
                            adapter.expandedPosition = -1;
                            adapter.isViewExtras = false;
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        isMovieTabSelected = false;
                        adapter.setMovieTabSelected(isMovieTabSelected);
                        progressBarLoadingMore.setVisibility(View.GONE);
                        fetchRelatedVideosFreshCall();
                        handleVisibilityNextPrevious();
                        isExtraResponseReceived = true;
                    }
                }
            });
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

}
