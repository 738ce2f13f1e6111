package com.obvomex.ObvoMex.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerMoviesExtrasAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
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
 * Movie player screen that adds a locked-content bar for paid items and a paged list of related
 * videos fetched off the main thread.
 */
public class AdvancedVideoPlayerActivityMovies extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener,
        AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl, Observer, CustomMediaController.OnAutoPlayListener,Popup.OnPopupItemClickListener {

    /**
     * -1 means no movie id is set; related videos are requested only for other values.
     */
    private long _movieId = -1;
    private boolean isMovieTabSelected = true;
    private NewsFeedItem newsFeedItem;
    private AdvancedVideoPlayerMoviesExtrasAdapter adapter;
    /**
     * Cast page counter; it starts at 1 and goes up by one each time a further page is loaded
     * while a Chromecast is connected.
     */
    private int cCastPage = 1;
    private TextView tvNoContent;
    private boolean isChromeConnected;
    private View progressBarLoadingMore;

    /**
     * Fills the locked bar for the item. The bar stays hidden when the item has no access data.
     * Otherwise the cards in lockedItems are what the bottom sheet shows on tap.
     */
    public void setSubscriberInfo(final NewsFeedItem item) {
        View lockedLayout = findViewById(R.id.locked_layout);
        // Hide first so a bar left from an earlier item does not stay visible.
        lockedLayout.setVisibility(View.GONE);
        if(item.getAccess()!=null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();
            final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
            lockedLayout.setVisibility(View.VISIBLE);
            LockedContentCard lockedContentCardMoney = new LockedContentCard();
            // Type 1 is the coin-price card. It is added only if a coin amount ends up set on it.
            lockedContentCardMoney.setItemType(1);

            if (accessLevels.size() > 0) {
                LockedContentCard lockedContentCardTitle = new LockedContentCard();
                lockedContentCardTitle.setItemType(2);
                SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if(subscriptionControls!=null && accessLevels.contains("VIP")){
                    String iconUrl = subscriptionControls.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
                    if (!StringUtils.isBlank(iconUrl)) {
                        lockedContentCardTitle.setVipIconUrl(iconUrl);
                    }
                    if (!StringUtils.isBlank(subscriptionControls.getSubscription_program_name())) {
                        lockedContentCardTitle.setTitle(subscriptionControls.getSubscription_program_name());
                    }else if(accessLevels.contains("VIP")){
                        lockedContentCardTitle.setTitle("VIP");
                    }
                }else if(accessLevels.contains("VIP")){
                    lockedContentCardTitle.setTitle("VIP");
                }
                // The user's access-level text gets its own type 2 card, added ahead of the coin
                // card.
                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard lockedContentCardTitleDislaye = new LockedContentCard();
                    lockedContentCardTitleDislaye.setItemType(2);
                    lockedContentCardTitleDislaye.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(lockedContentCardTitleDislaye);
                }
            }

            int unlockType = item.getUnlockType();

            // Add coins on locked bottom sheet.
            if ((item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) ) {
                // The coin price of live-chat or self-published content is shown only to verified
                // users, and only when the cost is above zero.
                if(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true")) {

                    if(item.getAccess().getCoinAccessCost() > 0) {
                        lockedLayout.setVisibility(View.VISIBLE);
                        if(AppSession.getInstance().getObvoMexClient()!=null){
                            lockedContentCardMoney.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                        }
                        lockedContentCardMoney.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                    }
                }
            }
            // Unlock types 4 and 1 always show a price and override any amount set above. Reward
            // items are priced by the content's point cost, all others by the coin access cost.
            if (unlockType == 4 || unlockType == 1) {
                lockedLayout.setVisibility(View.VISIBLE);
                if(AppSession.getInstance().getObvoMexClient()!=null){
                    lockedContentCardMoney.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
                }
                if("reward".equals(item.getType())) {
                    lockedContentCardMoney.setCoinAmount(StringUtils.formatRelativeNumber(item.getContent().getPointCost()));
                }else{
                    lockedContentCardMoney.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
                }

            }

            // An empty amount means no price applies, so no coin card is added.
            if (!TextUtils.isEmpty(lockedContentCardMoney.getCoinAmount())) {
                lockedItems.add(lockedContentCardMoney);
            }

            // The same list is stored as the view tag and captured by the click listener.
            lockedLayout.setTag(lockedItems);
            lockedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setContentLockedOnBottomSheet(AdvancedVideoPlayerActivityMovies.this, lockedItems, item);
                }
            });
        }else{
            lockedLayout.setVisibility(View.GONE);
        }
    }

    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> lockedItems, NewsFeedItem newsFeedItem) {
        AccessLevelBottomSheetFragment accessLevelBottomSheetFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the cards under "map" and the item under "bundle_extras_key".
        bundle.putSerializable("map", lockedItems);
        bundle.putBundle("bundle_extras_key", newsFeedItem.toBundle());
        accessLevelBottomSheetFragment.setArguments(bundle);
        accessLevelBottomSheetFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    private void fetchRelatedVideos() {
        // A non-empty list means this is a follow-up page, so the small loading-more indicator is
        // shown instead of the full-list one.
        if (adapter.getCount() > 0) {
            progressBarLoadingMore.setVisibility(View.VISIBLE);
            if (isChromeConnected) {
                cCastPage++;
                if (CastDataProviderSingleton.getInstance().sendCustomData() != null) {
                    CastDataProviderSingleton.getInstance().startCustomMessageChannel(CastDataProviderSingleton.getInstance().sendCustomData() + "", true);
                }
            }
        }
        ArrayList<String> cardTypeFilterList = new ArrayList<>();
        cardTypeFilterList.add(newsFeedItem.getType());

        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        // Coordinates stay null when no location is known and are passed on as null.
        String latitude = null, longitude = null;
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude() + "";
            longitude = currentLocation.getLongitude() + "";
        }
        // Final copies so the background thread can read them.
        final String finalLatitude = latitude;
        final String finalLongitude = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    Response response = null;
                    String age = null;
                    String mGender = null;

                    // Age and gender are sent only for a signed-in, non-guest user.
                    if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                        try {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                String convertedBirthDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                                DateTime bitrhDateTime = DateTime.parse(convertedBirthDate, DateTimeFormat.forPattern("MM/dd/yyyy"));
                                // Age is the current year minus the birth year, ignoring month and
                                // day. A birth date that cannot be parsed is logged and leaves age
                                // null.
                                age = DateTime.now().minusYears(bitrhDateTime.year().get()).getYear() + "";
                            }
                        } catch (Exception e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                        mGender = AppSession.getInstance().getMainUser().getGender();
                        if (mGender != null) {
                            // Gender is sent in lower case.
                            mGender = mGender.toLowerCase();
                        }
                    }

                    if (_movieId != -1) {
                        response = RestContext.getMovieDetailsWithFilter(accessToken.getAccessToken(), _movieId + "", getPageNumber(), finalLatitude, finalLongitude, age, mGender, AdvancedVideoPlayerActivityMovies.this);
                    }

                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;

                    }
                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                    // The result is delivered only while the extras tab, not the movie tab, is
                    // selected.
                    if (!isMovieTabSelected) {
                        onNewsFeedResponse(newsFeedResponse);
                    }
                } catch (Exception exc) {
                    AndroidLogger.logException(exc.getMessage());
                } finally {
                    // Runs on every path, including early returns and exceptions, so the progress
                    // indicators are always cleared on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.progressbar_video_list).setVisibility(View.GONE);
                            progressBarLoadingMore.setVisibility(View.GONE);
                            // The empty-state text is shown only when the adapter exists and holds
                            // no items.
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
}
