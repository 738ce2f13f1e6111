package com.obvomex.ObvoMex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.EventData;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.YouTubeApi;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Description : This class is mainly responsible to create main feeds screen<br>
 * <br>
 */
public class NewsFeedFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener, BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>,
        SelfPublishDialogs.OnNextClick,
        BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {


    public static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    public ImageView fab;
    int selfPublishType;
    private Activity mActivity;
    private boolean doShowView;
    private NewsFeedAdapter adapter;
    private TextView tvNoContentIfHeaderShown;
    private SelfPublishImagePicker spPhotoImagePicker;
    private ArrayList<String> cardTypes;
    private ManualAdCardsProvider cardProvider;
    private GoogleSignInClient mSignInClient;
    GoogleAccountCredential credential;
    private NewsFeedItem currentPlayingSong;
    private int currentPlayingSongIndex;
    MultipartModel gMultipartModel;
    boolean isImpressionEventTriggered;

    public SelfPublishImagePicker getSpPhotoImagePicker() {
        return spPhotoImagePicker;
    }

    public void showSearchView(boolean doShow) {
        this.doShowView = doShow;
    }
 /*
 * This method will call when user wants to navigate to
 * different tab
 * */

    public void onTabChanged() {
        killFeedAudioPlayer();
        cardProvider.clear();
        // The impression flag is reset only when no card is selected on the activity, so a
        // selected card keeps its impression state.
        if (((FeedActivity) mActivity).getFeedItem() == null)
            isImpressionEventTriggered = false;
    }

    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With IS_AAP_ENABLED the playing song and its index survive the kill, so playback state
        // is kept.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    private void openConcertScreen(NewsFeedItem feedItem) {
        // Categories are matched case-insensitively; a null item or any other category opens
        // nothing.
        if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory())
                && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
            ProductVariantActivity.start(getActivity(), feedItem);
            return;
        }
        if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory())
                && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
            ConcertActivity.start(getActivity(), feedItem);
            return;
        }
    }

    private void redirectToCard(NewsFeedItem feedItem) {
        FeedActivity feedActivity = (FeedActivity) getActivity();
        if (feedActivity != null) {
            if (AppUtils.shouldOpenInFeedtopicScreen(feedItem)) {
                FeaturedFeeds selectedFeatureFeed = AppSession.getInstance().getFeaturedFeedByID(feedItem.getThemeInfo().getId());
                Intent intent = new Intent(feedActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(feedItem.getType()));
                intent.putExtra("CARD_DATA", feedItem.toBundle());
                intent.putExtra("selected_featured_feed_id", feedItem.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", feedItem.getThemeInfo().getName());
                intent.putExtra("newsfeed_show_logo_or_title", selectedFeatureFeed.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", selectedFeatureFeed.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                intent.setFlags(android.R.id.background);
                startActivity(intent);
            } else if (feedActivity.getTabOfSelectedCardType(feedItem.getType()) != null) {
                // Clearing the adapter, stopping audio and dropping pagination before seeding
                // keeps rows from the previous tab from mixing with the new card.
                feedActivity.setFeedItem(feedItem);
                if (adapter != null) {
                    adapter.clear();
                    killFeedAudioPlayer();
                    adapter.setPagination(null);
                    if (tvNoContentIfHeaderShown != null)
                        tvNoContentIfHeaderShown.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                // The tab is limited to the tapped card's type, and the feed is seeded with that
                // single card before any request.
                this.cardTypes = new ArrayList<>(Arrays.asList(feedItem.getType()));
                feedActivity.moveToSelectedPosition(feedItem.getType());
                ArrayList<NewsFeedItem> feedItems = new ArrayList<>();
                // This reads back the item stored by setFeedItem above, so that call must come
                // first.
                feedItems.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(feedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                // The filter cache is looked up by the lowercased type.
                if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                }
            }
        }
    }

    private void setVisiblityOfSelfPublishButton() {
        VerifyDetailBean verifyDetail = AppDelegate.getInstance().getUserSelfPublishDetail();
        // When the user may not publish, the button's visibility is left as it is and no click
        // listener is set.
        if (verifyDetail != null && verifyDetail.isCan_publish_content()) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateFAB();
                }
            });
        }
    }

    private void getDealDetail(final NewsFeedItem feedItem) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.GetDealDetail(feedItem.getContent().getId() + "");
                if (response != null && response.isSuccess()) {
                    // The cast to DealDetailBean is made only after a non-null, successful
                    // response.
                    DealDetailBean dealDetailBean = (DealDetailBean) response;
                    if (dealDetailBean.isIs_sold_out()) {
                        dismissProgressDialog();
                        showWarningDialog(dealDetailBean.getSold_out_text());
                    } else {
                        feedItem.setDealDetailBean(dealDetailBean);
                        Intent intent = new Intent(getActivity(), DealsDetailActivity.class);
                        intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(feedItem));
                        dismissProgressDialog();
                        startActivity(intent);
                    }
                } else {
                    dismissProgressDialog();
                    if (response != null) {
                        // HTTP 406 shows the deal's own expiry text and any other failure shows a
                        // generic message; a null response only dismisses the progress dialog.
                        if (response.getHttpStatusCode() != 406) {
                            showWarningDialog(getString(R.string.message_reset_password_fail));
                        } else {
                            showWarningDialog(feedItem.getContent().getDeal_expired_text());
                        }
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onAdError(AdError p1) {
        Log.e(" ## error", " error code: " +
                p1.getErrorCode() + " error msg : " + p1.getErrorMessage());
    }

    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // For example, with first visible position 10 and 5 children, positions 10 to 14 are on
        // screen and position 12 maps to child 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // Off-screen positions get a newly inflated row with no recycled view, so it is not
            // attached to the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onConectionError() {

    }

    @SuppressLint("RestrictedApi")
    private void initializeGoogleApiClient() {

        showProgressDialogOnUIThread();

        GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.readonly"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.upload"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.force-ssl"))
                .requestEmail()
                .build();
        mSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        AppSession.getInstance().setGoogleSignClient(mSignInClient);
        // The sign-in result returns through onActivityResult with request code 9001.
        startActivityForResult(mSignInClient.getSignInIntent(), 9001);
    }

    /**
     * One transport and JSON factory are shared by every YouTube client this fragment builds.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();

    private void initializeGoogleLogin(GoogleSignInAccount account) {
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES));
        credential.setSelectedAccount(account.getAccount());
        // ExponentialBackOff makes the credential retry token requests with growing delays instead
        // of failing at once.
        credential.setBackOff(new ExponentialBackOff());

        // The sign-in progress dialog is closed here because the task's onPreExecute shows its
        // own.
        dismissProgressDialog();
        new CreateLiveEventTask().execute();
    }

    EventData geEventData;

    public void startStreaming(EventData eventData) {
        this.geEventData = eventData;
        // The broadcast id must be set before executeChatCardApi, which runs with the type and
        // model stored earlier.
        YouTubeApi.setBroadcastIdKey(geEventData.getId());
        executeChatCardApi(selfPublishType, gMultipartModel);
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {

    }

    // Listener for various Google Play Billing notifications.
    @Override
    public void onPurchaseConsumeError(int resultCode) {

    }

    @Override
    public void onDrawerSlide(View p1, float p2) {

    }

    @Override
    public void onDrawerOpened(View p1) {

    }

    @Override
    public void onDrawerClosed(View p1) {

    }

    @Override
    public void onDrawerStateChanged(int p1) {

    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem newsFeedItem) {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void showDownloadingOptions() {

    }

    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    @Override
    public void onSongProgressSetZero(View v) {

    }

    @Override
    public void resetPlayerInfo(int position) {

    }

    public enum RefreshType {
        LIVE_CHAT_COMPLETE, COMPLETE_ITEM,
        DEAL_EXPIRED, DEAL_SOLD_OUT, REFRESH_LIKE_COMMENT_COUNT
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Type erasure removes the cast to T, so any throwable, checked or not, leaves here
        // without a throws clause; the RuntimeException return type lets callers write "throw
        // rethrow$(e)".
        throw (T) thrown;
    }


    private class CreateLiveEventTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            showProgressDialogOnUIThread();
        }

        @Override
        protected Object doInBackground(Void... inputs) {
            // A new YouTube client is built on each run and handed to YouTubeApi before
            // createLiveEvent and getLiveEvents use it.
            YouTubeApi.setyoutubeObject(new YouTube.Builder(transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name)).build());

            try {
                // The current date in the title makes each created event's name differ between
                // runs.
                YouTubeApi.createLiveEvent("Event - " + new Date().toString(), getString(R.string.app_name));
                return YouTubeApi.getLiveEvents();
            } catch (UserRecoverableAuthIOException e) {
                // This intent asks the user to grant access, and its result returns with request
                // code 9993; the task still returns null, so the warning dialog is shown as well.
                startActivityForResult(e.getIntent(), 9993);
            } catch (IOException e) {
                AndroidLogger.logException(e.getMessage());
                if (e instanceof GoogleJsonResponseException) {
                    // A 403 gives the message text only while the fragment is attached; otherwise
                    // null is returned and onPostExecute uses the generic branch.
                    if (((GoogleJsonResponseException) e).getStatusCode() == 403) {
                        //means live broadcasting is not enabled/setup on google api
                        if (getActivity() != null) {
                            return getActivity().getString(R.string.enable_youtube_live_broadcasting);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object events) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });

            // The task result is either the event list on success, a message String for a 403, or
            // null for any other failure, which falls back to the same broadcasting message
            // resource.
            if (events instanceof List) {
                List<EventData> eventItems = (List<EventData>) events;
                // The last event returned is taken as the one to stream, so this needs at least
                // one event in the list; an empty list throws IndexOutOfBoundsException here.
                startStreaming(eventItems.get(eventItems.size() - 1));
            } else if (events instanceof String) {
                showWarningDialog((String) events);
            } else {
                showWarningDialog(getString(R.string.enable_youtube_live_broadcasting));
            }
        }
    }

}
