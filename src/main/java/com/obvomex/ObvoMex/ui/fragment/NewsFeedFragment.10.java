package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener,
        NewsFeedAdapter.SongChangeProgress, AudioPlayerInterface.AudioPlayerCallback, OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick,
        BaseFragment.DownloaderListener, IDialogListener, BillingManager.DeadObjectNotify, GroupClickListener {

    private TextView tvNoContent, tvNoContentIfHeaderShown;
    private Activity mActivity;
    private NewsFeedAdapter adapter;
    private ListView listView;
    private RoundProgress roundProgress;

    private ManualAdCardsProvider cardProvider;
    private ArrayList<String> cardTypes;
    private String pendingCurrentRequestTag;
    private String pendingSearchQuery;
    private boolean pendingIsTabSelected;
    private boolean isCallToOnNewsFeedResponsePending;
    private NewsFeedResponse pendingNewsFeedResponse;
    private boolean isPurchasesFetched;
    /**
     * Passed as the request token with every requestSkuDetails call, so it is fixed per fragment
     * instance by its identity hash code.
     */
    private int billingManagerRequestToken = hashCode();

    public enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED,
        DEAL_SOLD_OUT,
        REFRESH_LIKE_COMMENT_COUNT
    }

    private NewsFeedItem currentPlayingSong;
    private int currentPlayingSongIndex;
    private long songTotalDuration;

    private AudioPlayerInterface audioPlayerInterface;

    @Override
    public void onPreparedAudio(Audio audio, int duration) {
        // Progress values are kept at the raw duration divided by 100, so 245000 becomes 2450.
        // seekPositionChange uses the same scale, so the max and the position on a card line up.
        songTotalDuration = duration / 100;
        if (currentPlayingSongIndex > adapter.getCount() - 1) return;
        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
        item.getContent().setProgressMaxTime(songTotalDuration);
    }

    @Override
    public void onPlayingNextSong(final int position) {
        // Card state is only tracked while the player shows cards. In any other screen type every
        // card is simply marked paused.
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            // Clears the playing flag on the previously playing card before the index moves to the
            // new song. -1 means no card is current.
            if (currentPlayingSongIndex != -1) {
                if (isInvalidIndex()) return;
                NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                item.getContent().setPlaying(false);
            }

            try {
                setAllSongPause(adapter.getAllItems());

                // The player's position indexes its original playlist, not the adapter. The card's
                // adapter position is therefore looked up from the item itself.
                currentPlayingSong = (NewsFeedItem) audioPlayerInterface.getOriginalPlaylist().get(position);
                currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);

                if (audioPlayerInterface.isPlaying()) {
                    NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                    item.getContent().setPlaying(true);
                }
                NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                item.getContent().setRunningMediaState(true);
                roundProgress.setProgress(0.0);
            } catch (Exception e) {
                currentPlayingSong = null;
                currentPlayingSongIndex = -1;
            }

            // Player callbacks may arrive off the main thread, and the adapter must be notified on
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            setAllSongPause(adapter.getAllItems());
        }
    }

    public void refreshSong() {
        // Only resyncs when the player has started and has a current audio. Otherwise there is no
        // position to map to a card.
        if (Constants.IS_AAP_ENABLED) {
            if (audioPlayerInterface != null && audioPlayerInterface.isStarted() && audioPlayerInterface.getCurrentAudio() != null) {
                onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
            }
        }
    }

    @Override
    public void onSongResume() {
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setPlaying(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSongPause() {
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setPlaying(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onTimeChange(long position) {
        seekPositionChange(position);
    }

    private void seekPositionChange(long position) {
        if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
            if (isInvalidIndex()) return;
            final NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
            item.getContent().setProgressTimeChanged(position / 100);
            // A max of 0 means onPreparedAudio was never received for this card, for example when
            // the feed opens mid-song. The player's paused total duration is used instead, on the
            // same /100 scale.
            if (item.getContent().getProgressMaxTime() == 0) {
                item.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration() / 100);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each time tick redraws only the matching visible row, not the whole list.
                    refreshChild(item);
                }
            });
        }
    }

    /**
     * If a song is being played in AAP mode, gets and sets the current song details
     * (position, duration etc.) so that the feed cards refresh their state.
     */
    public void getCurrentAAPPlayingSong() {
        try {
            if (AppUtils.getAapSetting() == null) return;
            if (!AppUtils.getAapSetting().is_aap_enable()) return;
            audioPlayerInterface = AudioPlayerInterface.getInstance(mActivity.getApplicationContext());
            audioPlayerInterface.addAudioPlayerCallback(this);

            // Maps the player's current playlist entry to this feed's adapter. If the song is not
            // in the feed, the index becomes invalid and nothing is marked.
            currentPlayingSong = (NewsFeedItem)audioPlayerInterface.getOriginalPlaylist().get(audioPlayerInterface.getCurrentAudio().getPosition());
            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            if (isInvalidIndex())
                return;

            currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
            try {
                setAllSongPause(adapter.getAllItems());
                if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
                    if (audioPlayerInterface.isPlaying()) {
                        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                        item.getContent().setPlaying(true);
                    }
                    NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);
                    item.getContent().setRunningMediaState(true);
                    // Pushes the current position so the card's progress ring starts at the right
                    // place instead of 0.
                    seekPositionChange(audioPlayerInterface.getPausedSongCurrentDuration());
                } else {
                    return;
                }
            } catch (Exception e) {}
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            currentPlayingSong = null;
        }
    }

    private void refreshChild(NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null)
            return;
        // Only visible rows have child views. The child index is the list position minus the first
        // visible position, so position 12 with first visible 10 is child 2.
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = listView.getLastVisiblePosition();
        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem)listView.getItemAtPosition(i);
                if (item == null)
                    continue;
                if(newsFeedItem.getId().equals(item.getId())){
                    // This flag is cleared on the item before getView rebinds the row below.
                    item.setDoRefreshImages(false);
                    View view = listView.getChildAt(i - firstListItemPosition);
                    ImageView ivAudioPlayerState = null;
                    try {
                        if (newsFeedItem.getContent().isPlaying()) {
                            ivAudioPlayerState = (ImageView) view.findViewById(R.id.ivAudioPlayerState);
                            ivAudioPlayerState.setImageResource(R.drawable.media_pause_icon);
                        } else {
                            ivAudioPlayerState = (ImageView) view.findViewById(R.id.ivAudioPlayerState);
                            ivAudioPlayerState.setImageResource(R.drawable.media_play_icon);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    try {
                        if (newsFeedItem.getContent().isRunningMediaState()) {
                            RoundProgress roundprogress = ((RoundProgress) view.findViewById(R.id.blue_progress_bar));
                            roundprogress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                            roundprogress.setProgress(newsFeedItem.getContent().getProgressTimeChanged());
                        } else {
                            if (audioPlayerInterface != null) {
                                RoundProgress roundprogress = ((RoundProgress) view.findViewById(R.id.blue_progress_bar));
                                roundprogress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                                roundprogress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    // Passing the existing row view to getView rebinds it in place, without
                    // notifyDataSetChanged rebuilding every row.
                    listView.getAdapter().getView(i, view, listView);
                    return;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Updates the visible card with the given id according to the refresh type.
     * If no visible card has that id, only its like and comment count is updated.
     */
    private void refreshSingleFeedCard(String id,RefreshType type) {
        if (id == null) return;
        int posToRefresh = -1;
        View view = null;

        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = listView.getLastVisiblePosition();

        boolean found = false;

        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item == null)
                    continue;
                if (id.equals(item.getId())) {
                    found = true;
                    view = listView.getChildAt(i - firstListItemPosition);
                    // COMPLETE_ITEM changes no field here, but the row is still rebound below.
                    switch (type){
                        case DEAL_SOLD_OUT:
                            item.getContent().setIs_sold_out(true);
                            break;
                        case LIVE_CHAT_COMPLETE:
                            item.getContent().setStatus(false);
                            break;
                        case DEAL_EXPIRED:
                            item.getContent().setDealExpired(true);
                            break;
                        case REFRESH_LIKE_COMMENT_COUNT:
                            updateLikeCommentCount(item);
                            break;
                    }
                    posToRefresh = i;
                    listView.getAdapter().getView(posToRefresh, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        if (!found){
            if(this.adapter != null) {
                NewsFeedItem feedItem = this.adapter.getItem(id);
                updateLikeCommentCount(feedItem);

            }
        }
    }

    @Override
    public void onSongChangeProgress(View view) {
        if (isInvalidIndex())
            return;
        NewsFeedItem item = adapter.getItem(currentPlayingSongIndex);

        item.getContent().setProgressMaxTime(songTotalDuration);
    }

    /**
     * Valid indexes run from 0 to count - 1. The -1 sentinel and any index left over after the
     * feed shrank both count as invalid.
     */
    private boolean isInvalidIndex() {
        if (currentPlayingSongIndex > adapter.getCount() - 1 || currentPlayingSongIndex < 0)
            return true;
        else
            return false;
    }

    private String requestTag;
    private ArrayList<String> listProductId;
    private String latitude, longitude;

    /**
     * Loads the news feed for the given query. If the purchases haven't been fetched yet,
     * the request is postponed until they are.
     *
     * @param currentQuery
     * @param isTabSelected
     */
    private void requestNewsFeedWithFilter(final String currentQuery, final boolean isTabSelected) {
        // Only the latest query and tab flag are kept. Calls made before the purchases arrive
        // overwrite each other, and one fetch is requested per call.
        if (!isPurchasesFetched) {

            // if the purchases haven't yet been updated, we postpone the call
            // until we know for sure that purchases have been updated
            this.pendingSearchQuery = currentQuery;
            this.pendingIsTabSelected = isTabSelected;
            requestFetchPurchases();
        } else {
            // the purchases have been updated

            this.pendingSearchQuery = currentQuery;
            if (isAlive()) {
                Location coordinates = ((FeedActivity) getActivity()).getCurrentLocationObject();
                // With no location, latitude and longitude keep the values from the previous
                // request, or stay null if none has been made.
                if (coordinates != null) {
                    latitude = "" + coordinates.getLatitude();
                    longitude = "" + coordinates.getLongitude();
                }
            }
            // Every request gets a fresh tag, and the thread keeps its own copy. A newer request
            // replaces requestTag, so an older response fails the equality checks below and is
            // neither shown nor used to show the no-content text.
            requestTag = UUID.randomUUID().toString();
            final String currentRequestTag = requestTag;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the empty-state views while loading, so the list doesn't show "no
                    // content" before the response arrives.
                    tvNoContent.setVisibility(View.GONE);
                    listView.setEmptyView(null);
                }
            });

            // The network call runs off the UI thread. Every view change inside goes back through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // set once the response has been handed on; otherwise the loader is hidden
                    // and refreshing is finished below
                    boolean isResponseHandled = false;
                    try {
                        // Retrieving access token
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken == null) {
                            showWarningDialog(getString(R.string.error_access_token_not_found));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            String feedAge = null, gender = null;
                            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                                // sending the age and gender of the user only if not a guest
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                                    // The age is only the difference in years. It subtracts the
                                    // birth year from the current date, so a birth year 30 years
                                    // back gives "30" whatever the month and day.
                                    DateTime zoneTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                            DateTimeFormat.forPattern("MM/dd/yyyy"));
                                    int year = zoneTime.year().get();
                                    DateTime dateTime = DateTime.now();
                                    dateTime = dateTime.minusYears(year);
                                    feedAge = "" + dateTime.getYear();
                                }
                                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                    gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                            }
                            String pageNumber = getPageNumber();
                            // Page "1" means the feed starts over, so the manual ad cards are
                            // cleared before they are placed again.
                            if (pageNumber.equals("1")) { // new page is starting
                                cardProvider.clear();
                            }

                            final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(
                                    accessToken.getAccessToken(), pageNumber, cardTypes,
                                    currentQuery, latitude, longitude,
                                    feedAge, gender, false, Constants.IS_AAP_ENABLED, getBaseActivity(), true);
                            List<NewsFeedItem> content = newsFeedResponse.getCards();
                            // An empty page leaves isResponseHandled false, so the finally block
                            // also runs. It hides the loader and may show the no-content text.
                            if (content == null || content.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                listProductId = getListProductId(content);
                                // Cards with product ids need SKU details first. The response,
                                // query tag and pending flag are stored so that the billing answer
                                // can complete the load. The flag is set before the request goes
                                // out.
                                if (listProductId != null && listProductId.size() > 0) {
                                    // updating flag to true just before initiating the call to get sku details
                                    pendingNewsFeedResponse = newsFeedResponse;
                                    isCallToOnNewsFeedResponsePending = true;
                                    pendingCurrentRequestTag = currentRequestTag;
                                    ((BaseActivity) getBaseActivity()).getBillingManager().requestSkuDetails(
                                            billingManagerRequestToken,
                                            listProductId,
                                            "inapp",
                                            AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
                                    // Marked handled so the finally block leaves the loader and
                                    // refreshing state to the billing continuation.
                                    isResponseHandled = true;
                                } else {
                                    boolean isProceed = true;
                                    // A response is dropped when a newer request has started since
                                    // this one began.
                                    if (!currentRequestTag.equals(requestTag)) {
                                        isProceed = false;
                                    }
                                    if (isProceed) {
                                        onNewsFeedResponse(newsFeedResponse, currentQuery, null);
                                        isResponseHandled = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // the loader is hidden and refreshing finished in the finally block
                    } finally {
                        // This covers a missing token, an empty page, a stale response and any
                        // exception. In each case the loader is hidden and refreshing ends.
                        if (!isResponseHandled) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    // The no-content text is shown only when the adapter is empty
                                    // and this request is still the newest one.
                                    if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                        tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                                    } else {
                                        tvNoContentIfHeaderShown.setVisibility(View.GONE);
                                    }
                                }
                            });
                            finishRefreshing();
                        }
                    }
                }
            }).start();
        }
    }
}
