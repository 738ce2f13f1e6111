package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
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
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Video player screen for a movie and its extras, with a list, casting, closed captions and a like
 * and comment bar.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, Popup.OnPopupItemClickListener, Observer {

    /**
     * -1 until a movie id is assigned; it is sent as text to the movie details request.
     */
    private long _movieId = -1;

    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;

    private ListView avpVideoList;

    private NewsFeedItem newsFeedItem;

    private boolean isParentVideo = true;

    private String parentVideoId;

    private boolean isSingleVideo;

    private TextView tvNoContent;

    private LikeCommentBar likeCommentBar = null;

    private boolean allCardLocked = true;

    private boolean isMovieTabSelected = true;

    private NewsFeedItem movieVideo = null;

    private boolean isExtraResponseReceived = false;

    /**
     * Cast page counter. It starts at 1 and only moves up when a fresh fetch runs with cast
     * connected and the list not empty.
     */
    private int cCastPage = 1;
    private ImageView closed_captioning_button, closed_captioning_button_portrait;

    private View listTop;
    private View metadataBar;
    private CustomMediaController controller;
    private Ooyala mOoyala;
    private boolean isChromeConnected;

    /**
     * Clears the list and loads related videos on a worker thread. The progress bar and the
     * no-content label are always restored in the finally block, even on an early return or an
     * exception.
     */
    private void fetchRelatedVideosFreshCall() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        if (adapter.getCount() > 0) {
            adapter.removeAll(adapter.getAllItems());
            adapter.notifyDataSetChanged();
        }
        adapter.isViewExtras = false;
        if (adapter.getCount() > 0) {
            if (isChromeConnected) {
                cCastPage++;
                CastDataProviderSingleton.getInstance().startCustomMessageChannel(CastDataProviderSingleton.getInstance().sendCustomData() + "", true);

            }
        }
        final List<String> cardTypes = new ArrayList<>();
        cardTypes.add(newsFeedItem.getType());

        // The location is read before the thread starts. Without a fix, latitude and longitude
        // stay null and are passed as null.
        final Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        String latitude = null;
        String longitude = null;
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude() + "";
            longitude = currentLocation.getLongitude() + "";
        }
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // Without a token no request is made, but the finally block still hides the
                    // progress bar.
                    if (token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String age = null, gender = null;
                    // Age and gender are sent only for a signed-in, non-guest user. Otherwise both
                    // stay null.
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
                                DateTime dateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), formatter);
                                // Age is the current year minus the birth year. Month and day are
                                // ignored, so before the birthday this is one more than the exact
                                // age.
                                age = (DateTime.now().minusYears(dateTime.year().get()).getYear() + "");
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();
                        if (gender != null)
                            gender = gender.toLowerCase();
                    }

                    Response userResponse;

                    userResponse = RestContext.getMovieDetailsWithFilter(token.getAccessToken(), _movieId + "", getPageNumber(), finalLatitude, finalLongitude, age, gender, AdvancedVideoPlayerActivityMovies.this);


                    if (userResponse.isSuccess()) {
                        NewsFeedResponse response = (NewsFeedResponse) userResponse;
                        // On the movie tab the response is dropped. The list there is built from
                        // movieVideo instead.
                        if (!isMovieTabSelected)
                            onNewsFeedResponse(response);

                    } else {
                        showResponseError(userResponse);
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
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


    /**
     * @return page number from the 'page' query parameter of the pagination's next url, or "1"
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            String nextUrl = adapter.getPagination().getNext();
            return Uri.parse(nextUrl).getQueryParameter("page");
        }
        return "1";
    }

    private void onNewsFeedResponse(final NewsFeedResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (findViewById(R.id.progressbar_video_list).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                }
                List<NewsFeedItem> newCards = new ArrayList<NewsFeedItem>();
                List<NewsFeedItem> finalCards = new ArrayList<NewsFeedItem>();
                setCastButtonVisibility(true);
                // On the movie tab the list holds only movieVideo. Clearing pagination stops any
                // further page from being asked for.
                if (isMovieTabSelected) {
                    newCards.clear();
                    if (!newCards.contains(movieVideo))
                        newCards.add(movieVideo);
                    adapter.setPagination(null);

                } else {
                    newCards.addAll(response.getCards());
                    adapter.setPagination(response.getPagination());
                }

                // The locked flag is reset only for an empty list. fetchUrlsForAll then clears it
                // once any card is accessible, so one accessible card unlocks the whole set.
                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }

                boolean avpEnabled = AppDelegate.getInstance().isAvpEnabled();
                // Null cards are skipped. With the advanced player disabled, only cards whose
                // vr_player is 3 are kept.
                for (NewsFeedItem item : newCards) {
                    if (item != null) {
                        if (avpEnabled)
                            finalCards.add(item);
                        else if (item.getContent().getVr_player() != null && item.getContent().getVr_player() == 3)
                            finalCards.add(item);
                    }
                }


                // URLs and access are resolved before the cards enter the adapter.
                fetchUrlsForAll(finalCards);
                adapter.addAll(finalCards);

                if (hasChromeCastSession()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    startUpdateThread();
                }

                if (adapter.getAllItems().size() > 0) {
                    restartCasting(false);
                }


                setSelectedCastPos();

                adapter.setMovieTheme(response.getTheme_info());
                adapter.notifyDataSetChanged();


                // Exactly one item counts as a single video. Zero or several do not.
                if (adapter.getCount() == 1)
                    isSingleVideo = true;
                else
                    isSingleVideo = false;

                findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContent.setVisibility(View.VISIBLE);
                    tvNoContent.setText(R.string.no_extra_available_for_movies);
                } else {
                    tvNoContent.setVisibility(View.GONE);
                }


                // The impression count uses newCards, taken before the player filter. So it can
                // exceed the number of cards shown: for example, 5 received with 2 kept reports 5.
                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedImpression", false, null, false, null, null, null, null, null, newCards.size() + "");

                int index = 0;
                for (NewsFeedItem card : finalCards) {

                    // For a movie extra, the list scrolls to the card whose id matches the parent
                    // video. The index is the card's position within finalCards.
                    if (newsFeedItem.getType().equalsIgnoreCase("movieextra") && card.getId().equals(parentVideoId)) {
                        adapter.setCurrentVideoPosition(index);
                        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
                    }
                    index++;

                    /* Recording Feed content impressions event */

                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions", AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivityMovies.this, null, card));
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(AdvancedVideoPlayerActivityMovies.this, null, card);


                }
                initList();
                handleVisibilityNextPrevious();
                if (!isMovieTabSelected) {
                    isExtraResponseReceived = false;
                }

                if (CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivityMovies.this).isCastConnected())
                    showMetaData(true);
            }


        });
    }

    private void initList() {
        adapter.setListBgColor(listTop);
        // A parent video reports a total of 1, so the controller treats it as a single item.
        // Otherwise it gets the full adapter count.
        if (!isParentVideo)
            controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
        else
            controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), 1);
    }

    private void fetchUrlsForAll(List<NewsFeedItem> newCards) {


        for (int index = 0; index < newCards.size(); index++) {
            NewsFeedItem card = newCards.get(index);


            if (allCardLocked && userHasAccess(card, false))
                allCardLocked = false;

            if (card.getContent().getUrl() != null) {
                setUrl(card);
            }
        }
    }


    /**
     * Removes only the first card with a matching id.
     */
    private void removeCardIfExist(List<NewsFeedItem> newCards, String id) {

        for (int index = 0; index < newCards.size(); index++) {
            NewsFeedItem card = newCards.get(index);
            if (card.getId().equals(id)) {
                newCards.remove(index);
                break;
            }
        }
    }


    private void populateDiscussionDetails(NewsFeedItem newsFeedItem) {
        // The item is attached to the bar as JSON before the bar fills in its card info.
        likeCommentBar.setTag(ConversionHelper.objectToJson(newsFeedItem));
        likeCommentBar.populateCardInfo();
        closed_captioning_button = (ImageView) findViewById(R.id.closed_captioning_button);
        if (mOoyala != null && closed_captioning_button != null)
            mOoyala.setClosed_captioning_button(closed_captioning_button);

        closed_captioning_button_portrait = (ImageView) findViewById(R.id.closed_captioning_button_portrait);
        if (mOoyala != null && closed_captioning_button_portrait != null) {
            mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        }

        // Caption buttons are shown only for items whose vr_player is 3. A null item hides them.
        if (newsFeedItem != null && newsFeedItem.getContent().getVr_player() != null && newsFeedItem.getContent().getVr_player() == 3){
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        }else{
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }


    }

    public void setMetaData() {
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        // The bar starts hidden until changeVisiblityWithAnimation shows it.
        metadataBar.setVisibility(View.GONE);
        setMetaData(metadataBar);
    }

    private void changeVisiblityWithAnimation(final boolean doShow) {
        if (metadataBar != null) {
            // The bar is made visible first so the show animation can be seen.
            metadataBar.setVisibility(View.VISIBLE);
            // Hiding slides the bar up by its own height while fading it out over 100 ms.
            metadataBar.animate()
                    .translationY(doShow ? 0 : -metadataBar.getHeight())
                    .alpha(doShow ? 1.0f : 0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // After hiding, the bar is INVISIBLE rather than GONE, so it keeps its
                            // space in the layout.
                            metadataBar.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
                        }
                    }).setDuration(100);
        }

    }


}
