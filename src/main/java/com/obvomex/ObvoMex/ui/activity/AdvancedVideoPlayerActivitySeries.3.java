package com.obvomex.ObvoMex.ui.activity;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.LikeCommentBar;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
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

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback,
        CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    private LinearLayout season_detail_parent_layout;
    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    private ProgressBar progressBar;
    private View listTop;
    private View metaDataControls;
    private String endPointMethodId;
    private String endPointMethodName;
    private boolean allCardLocked = true;
    private CustomMediaController controller;
    private boolean isChromeConnected;
    private View metadataBar;
    private ImageView closed_captioning_button, closed_captioning_button_portrait;
    private Ooyala mOoyala;
    private NewsFeedItem directPlayVideo = null;
    private View progressBarLoadingMore;
    private LikeCommentBar likeCommentBar = null;
    private TextView tvNoContent;
    private boolean isSeasonTabSelected = true;
    private Thread fetchEpisodeThred = null;
    private int cCastPage = 1;
    private long seriesId = -1;
    private boolean isSingleVideo;
    private NewsFeedItem newsFeedItem;
    private String openVideoId;
    private long id = -1L;
    /**
     * Identifies this activity's SKU requests to the billing manager, so they are passed as a tag
     * with each request.
     */
    private int billingManagerRequestToken = hashCode();


    /**
     * Clears the episode list and reloads it from the page given by getPageNumber() on a
     * background thread. Results reach the UI only through onNewsFeedResponse.
     */
    private void fetchRelatedVideosFreshCall() {
        findViewById(R.id.progressbar_video_list).setVisibility(View.VISIBLE);
        isSeasonTabSelected = true;
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                adapter.removeAll(adapter.getAllItems());
                allCardLocked = true;
            }
        }

        adapter.notifyDataSetChanged();
        adapter.isViewExtras = false;

        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                cCastPage++;
                if (CastDataProviderSingleton.getInstance().sendCustomData() != null)
                    CastDataProviderSingleton.getInstance().startCustomMessageChannel("" + 1, true);
            }
        }

        List<String> typeList = new ArrayList<>();
        typeList.add(newsFeedItem.getType());

        // The location is read here, before the worker starts, and copied into finals because the
        // anonymous Runnable can only capture effectively final locals. Both values stay null when
        // no location is known.
        Location myLocation = AppDelegate.getInstance().getCurrentLocation();
        String lat = null;
        String lng = null;
        if (myLocation != null) {
            lat = myLocation.getLatitude() + "";
            lng = myLocation.getLongitude() + "";
        }
        final String finalLat = lat;
        final String finalLng = lng;

        fetchEpisodeThred = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    OAuthAccessToken authAccessToken = ObvoMexOAuthManager.getAccessToken();


                    // Returning here still runs the finally block, so the adapter is refreshed
                    // even without a token.
                    if (authAccessToken == null) {
                        showWarningDialog(getResources().getString(R.string.error_access_token_not_found));
                        return;
                    }

                    String birthYear = null;
                    String gender = null;
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Age and gender filters are sent only for a signed-in, non-guest user.
                    // Otherwise both stay null.
                    if (mainUser != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String birthDate = AppSession.getInstance().getMainUser().getBirthDate();
                                // The parse below expects MM/dd/yyyy, so the stored birth date is
                                // normalised first.
                                birthDate = DateUtils.formatBirthDate(birthDate);
                                DateTime date = DateTime.parse(birthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                DateTime now = DateTime.now();
                                // Subtracting the birth year from now leaves the age, not a year.
                                // Born 30 years ago gives "30". A parse failure leaves it null,
                                // and gender is still sent.
                                DateTime newDate = now.minusYears(date.year().get());
                                birthYear = newDate.getYear() + "";
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        gender = AppSession.getInstance().getMainUser().getGender();

                        if (gender != null) {
                            gender = gender.toLowerCase();
                        }
                    }

                    Response responseObj = RestContext.getEpisodesWithFilters(authAccessToken.getAccessToken(), "" + seriesId,
                            getPageNumber(), finalLat,
                            finalLng, birthYear,
                            gender,
                            AdvancedVideoPlayerActivitySeries.this);

                    endPointMethodId = "" + seriesId;
                    endPointMethodName = "seasons";

                    if (responseObj.isSuccess()) {

                        NewsFeedResponse feedResponse = (NewsFeedResponse) responseObj;
                        adapter.isViewExtras = false;
                        adapter.setMovieTheme(feedResponse.getTheme_info());
                        // A response that arrives after the season tab was left is dropped rather
                        // than shown.
                        if (isSeasonTabSelected)
                            onNewsFeedResponse(feedResponse);

                    } else {
                        showResponseError(responseObj);
                    }

                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                } finally {
                    // Runs on success, on error and after the early return, so the list always
                    // gets a final refresh on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
        fetchEpisodeThred.start();

    }

    /**
     * Takes the "page" query parameter of the pagination's next link. Returns "1" when there is no
     * adapter, pagination or next link. It can return null when the link has no "page" parameter.
     */
    private String getPageNumber() {
        if (adapter != null)
            if (adapter.getPagination() != null)
                if (adapter.getPagination().getNext() != null)
                    return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        return "1";
    }


    /**
     * Everything here runs on the UI thread, because it touches views and the adapter.
     */
    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            public void run() {
                setCastButtonVisibility(true);

                if (findViewById(R.id.progressbar_video_list).getVisibility() == View.VISIBLE)
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);

                List<NewsFeedItem> cards = newsFeedResponse.getCards();

                List<NewsFeedItem> trendingCardItemList = new ArrayList<>();

                // With no cards, only the list is refreshed. The spinner was already hidden above.
                if (cards == null) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                if (adapter.getCount() == 0) {
                    allCardLocked = true;
                }

                // Drops the video that is already open, so it is not listed a second time. This
                // edits the response's own list.
                removeCardIfExist(cards, openVideoId);

                boolean isAVP = AppDelegate.getInstance().isAvpEnabled();

                // Without AVP only cards with player type 3 are listed
                for (NewsFeedItem card : cards) {
                    if (card != null) {
                        if (isAVP) {
                            trendingCardItemList.add(card);
                        } else {
                            // getVr_player() is checked for null first, because comparing a null
                            // boxed value with 3 would throw on unboxing.
                            if (card.getContent().getVr_player() != null && card.getContent().getVr_player() == 3) {
                                trendingCardItemList.add(card);
                            }
                        }
                    }
                }


                adapter.addAll(trendingCardItemList);
                // Requests store prices for the cards just listed, tagged with this activity's
                // token.
                getBillingManager().requestSkuDetails(billingManagerRequestToken,
                        getListProductId(trendingCardItemList),
                        "inapp",
                        AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                if (hasChromeCastSession()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    startUpdateThread();
                }
                if (adapter.getAllItems().size() > 0) {
                    restartCasting();
                }

                setSelectedCastPos();
                adapter.setMovieTheme(newsFeedResponse.getTheme_info());
                adapter.setPagination(newsFeedResponse.getPagination());
                // Already on the UI thread, so runOnUiThread runs this at once instead of queuing
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });


                if (isSeasonTabSelected) {
                    findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                    if (adapter != null && adapter.getCount() == 0) {
                        // A null page counts as 0. The "no episodes" text is shown only while on
                        // the first page, i.e. below page 2.
                        int page = Integer.parseInt((getPageNumber() == null ? "0" : getPageNumber()));
                        if (page < 2) {
                            tvNoContent.setVisibility(View.VISIBLE);
                            tvNoContent.setText(R.string.no_epishode_available_for_season);
                        }
                    } else {
                        tvNoContent.setVisibility(View.GONE);
                    }
                }

                if (adapter.getCount() == 1) {
                    isSingleVideo = true;
                } else {
                    isSingleVideo = false;
                }
                try {
                    // A pending direct-play video replaces the current item once, then is cleared
                    // so later pages do not override it again.
                    if (directPlayVideo != null) {
                        newsFeedItem = directPlayVideo;
                        if (hasChromeCastSession()) {
                            saveCardDetailsDataForMinibarNNoti(newsFeedItem, true);
                        }
                        directPlayVideo = null;
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                // Only episodes and season extras are looked up in the list. The match is by id,
                // ignoring case.
                if (newsFeedItem.getType().equalsIgnoreCase("episode")
                        || newsFeedItem.getType().equalsIgnoreCase("seasonextra")) {
                    for (int i = 0; i < adapter.getAllItems().size(); i++) {
                        NewsFeedItem item = (NewsFeedItem) adapter.getItem(i);
                        if (newsFeedItem.getId().equalsIgnoreCase(item.getId())) {
                            adapter.setCurrentVideoPosition(i);
                            populateDiscussionDetails(newsFeedItem);
                            // This compares references, not ids, so a copy with the same id still
                            // counts as different. Local playback starts only when nothing is
                            // playing and no cast session is connected.
                            if (!isPlaying() && newsFeedItem != item) {
                                if (!CastDataProviderSingleton.getInstance().isCastConnected()) {
                                    play(i, false);
                                }
                                Log.e("playingg", "playing");

                            }
                        }
                    }
                }

                Log.e(AdvancedVideoPlayerActivitySeries.class.getSimpleName(), "Calling init list");
                // Needs the current video position set above, so the controller gets the right
                // index and count.
                initList();

                handleVisibilityNextPrevious();

                if (adapter.getCount() == 1) {
                    isSingleVideo = true;
                } else {
                    isSingleVideo = false;
                }

                // The count is taken after the open video was removed, but before the AVP filter.
                TammAnalyticsManager.callNewTammAnalytics("feed_forum",
                        "FeedImpression", false, null,
                        false, null, null, null, null,
                        null, cards.size() + "");

                for (NewsFeedItem card : newsFeedResponse.getCards()) {
                    AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions",
                            AppUtils.getEventPropsImpressions(AdvancedVideoPlayerActivitySeries.this, null, card));
                    AppDelegate.getInstance().getGoogleAnalyticsProvider()
                            .sendImpressionEvent(AdvancedVideoPlayerActivitySeries.this, null, card);
                }

                if (CastDataProviderSingleton.getInstance(AdvancedVideoPlayerActivitySeries.this).isCastConnected()) {
                    showMetaData(true);
                }
            }
        });
    }


    private void initList() {
        // List setup
        adapter.setListBgColor(listTop);
        controller.setCurrentPlayingIndex(adapter.getCurrentVideoPosition(), adapter.getCount());
    }

    /**
     * Removes only the first card whose id matches exactly, with case counted. A null openVideoId
     * matches nothing.
     */
    private void removeCardIfExist(List<NewsFeedItem> cards, String openVideoId) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getId().equals(openVideoId)) {
                cards.remove(i);
                break;
            }
        }
    }


    private void populateDiscussionDetails(NewsFeedItem feedItemObj) {
        // The bar gets the card as JSON in its tag before populateCardInfo is called.
        likeCommentBar.setTag(ConversionHelper.objectToJson(feedItemObj));
        likeCommentBar.populateCardInfo();

        // The caption buttons are looked up again on each call and handed to the player only when
        // both exist.
        closed_captioning_button = findViewById(R.id.closed_captioning_button);
        if (mOoyala != null && closed_captioning_button != null)
            mOoyala.setClosed_captioning_button(closed_captioning_button);
        closed_captioning_button_portrait = findViewById(R.id.closed_captioning_button_portrait);
        if (mOoyala != null && closed_captioning_button_portrait != null)
            mOoyala.setClosed_captioning_button_portrait(closed_captioning_button_portrait);
        // Caption buttons are shown only for cards with player type 3.
        if (feedItemObj != null && feedItemObj.getContent().getVr_player() != null && feedItemObj.getContent().getVr_player() == 3) {
            closed_captioning_button.setVisibility(View.VISIBLE);
            closed_captioning_button_portrait.setVisibility(View.VISIBLE);
        } else {
            closed_captioning_button.setVisibility(View.GONE);
            closed_captioning_button_portrait.setVisibility(View.GONE);
        }
    }

    @Override
    public View getChromeView() {
        // Binds the player controls and the portrait metadata bar, and returns that bar. With an
        // active cast session, this activity becomes the controller's media player.
        controller = (CustomMediaController) findViewById(R.id.controller);
        progressBar = findViewById(R.id.progressbar_video);
        CastDataProviderSingleton.getInstance().setPlayerLoader(progressBar);
        View metaDataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        metaDataControls = metaDataBar.findViewById(R.id.video_overlay_controls);

        season_detail_parent_layout = findViewById(R.id.season_detail_parent_layout);
        if (hasChromeCastSession()) {
            isChromeConnected = true;
            controller.setMediaPlayer(AdvancedVideoPlayerActivitySeries.this);
            initiatePlayerControls();
            showMetaData(true);
        }
        return metaDataBar;
    }

    @Override
    public void setMetaData() {
        // The bar is hidden before it is filled. Showing it is left to showMetaData.
        metadataBar = findViewById(R.id.bottom_meta_data_bar_portrait);
        metadataBar.setVisibility(View.GONE);
        setMetaData(metadataBar);
    }


}
