package com.obvomex.ObvoMex.ui.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewsFeedFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, NativeAdsManager.Listener,
        DrawerLayout.DrawerListener, BillingManager.BillingListener, BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private ArrayList<String> cardTypes;
    private String searchQuery;
    MultipartModel gMultipartModel;
    boolean isImpressionEventTriggered;
    private NewsFeedAdapter adapter;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private String facebookShareText;
    private String twitterShareText;
    private String pushNotificationText;
    private boolean isFacebookChecked;
    private boolean isTwitterChecked;
    private boolean isPushNotificationChecked;
    private String requestTag;
    private String latitude, longitude;
    private ManualAdCardsProvider cardProvider;
    private Activity mActivity;

    int selfPublishType;

    /**
     * Requests the news feed to get the server time, then shows the activity's feed item
     * with its sale start/end state computed against that server time.
     */
    private void requestNewsFeedWithFilterToGetServerTime() {
        // Location is read only while the fragment is alive. Without a fix, the last known
        // latitude and longitude are sent again.
        if (isAlive()) {
            Location l = ((FeedActivity)getActivity()).getCurrentLocationObject();
            if (l != null) {
                latitude = l.getLatitude() + "";
                longitude = l.getLongitude() + "";
            }
        }


        // Each call gets a fresh tag. The copy captured below lets the finally block tell whether
        // another request has started since.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        // Hide the empty label and detach the empty view while loading, so the list does not flash
        // "no content".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoContent.setVisibility(View.GONE);
                listView.setEmptyView(null);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                    if (accessToken == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        String age = null;
                        String gender = null;
                        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate()))
                                age = DateTime.now().minusYears(DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy")).year().get()).getYear() + "";
                            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender()))
                                gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }

                        // Page "1" means a fresh load, so the manual ad cards are reset before
                        // requesting.
                        String currentPage = getPageNumber();
                        if (currentPage.equals("1"))
                            cardProvider.clear();

                        final NewsFeedResponse newsFeedResponse = (NewsFeedResponse) RestContext.getNewsFeedWithFilter(accessToken.getAccessToken(),
                                currentPage,
                                cardTypes,
                                searchQuery, latitude, longitude,
                                age, gender, false, Constants.IS_AAP_ENABLED, getBaseActivity(), true);

                        // The server cards are only a check for content; only the server time is
                        // used. Nothing is shown when the list is null or empty.
                        List<NewsFeedItem> items = newsFeedResponse.getCards();
                        if (items == null || items.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter is emptied first so that only the single feed
                                    // item remains afterwards.
                                    if (adapter != null) {
                                        adapter.getAllItems().clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    NewsFeedItem feedItem = ((FeedActivity) mActivity).getFeedItem();
                                        ArrayList<NewsFeedItem> items = new ArrayList<>();
                                        String sale_endTime =  feedItem.getContent().getSale_end_time();
                                        try {
                                            // With no current_time in the response this stays 0,
                                            // so the comparisons below run against the epoch. The
                                            // end time then counts as not reached and the start
                                            // time as passed.
                                            long currentServerTime = 0;
                                            if (newsFeedResponse.getCurrent_time() != null)
                                                currentServerTime = ConversionHelper.parseObvomexDate(newsFeedResponse.getCurrent_time()).getTime();
                                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withLocale(Locale.getDefault());
                                            Date endTime = formatter.parseDateTime(sale_endTime).toDate();
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(currentServerTime);
                                            newsFeedResponse.setCalendar(calendar);

                                            Calendar c = Calendar.getInstance();
                                            newsFeedResponse.setDeviceTime(c.getTimeInMillis());
                                            long endTimeInMS = endTime.getTime();
                                            feedItem.setSaleEndTimeLeft(endTimeInMS);
                                            // Remaining sale time, measured against server time
                                            // rather than device time. For example, an end of
                                            // 10:00:00 with server time 09:59:30 leaves 30000 ms.
                                            // This value replaces the one stored just above.
                                            long currentTimeLeft = endTimeInMS - calendar.getTimeInMillis();
                                            feedItem.setSaleEndTimeLeft(currentTimeLeft);

                                            // Product stays true only while the sale has started
                                            // and not ended. An ended sale is also flagged
                                            // saleEnded.
                                            feedItem.setProduct(true);
                                            if (currentTimeLeft <= 0) {
                                                feedItem.setSaleEnded(true);
                                                feedItem.setProduct(false);
                                            }
                                            // If this parse throws, the end-time flags above are
                                            // already set but hasProduct below is not.
                                            Date saleStartTime = formatter.parseDateTime(feedItem.getContent().getSale_start_time()).toDate();
                                            if (saleStartTime.getTime() > calendar.getTimeInMillis()) {
                                                feedItem.setProduct(false);
                                            }
                                            newsFeedResponse.setHasProduct(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        items.add(feedItem);

                                        // The response passed on holds just the activity's feed
                                        // item plus server time, hasProduct and device time. The
                                        // calendar set above is not copied.
                                        NewsFeedResponse newNewsResponse = new NewsFeedResponse();
                                        newNewsResponse.setCurrent_time(newsFeedResponse.getCurrent_time());
                                        newNewsResponse.setHasProduct(newsFeedResponse.isHasProduct());
                                        newNewsResponse.setDeviceTime(newsFeedResponse.getDeviceTime());
                                        newNewsResponse.setCards(items);
                                        onNewsFeedResponse(newNewsResponse, null, null);


                                    mActivity.findViewById(R.id.loaderview).setVisibility(View.GONE);
                                    finishRefreshing();
                                    ((FeedActivity) mActivity).setRequestApiCalled(true);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // errors are handled by the common cleanup below
                } finally {
                    // Runs on every path, including a null token and exceptions swallowed above.
                    // On success this is queued after the success runnable, so the adapter count
                    // seen here already includes the new item.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                            // Show the empty label only if this is still the latest request; a
                            // newer call has replaced requestTag by now, so a stale request cannot
                            // show it over fresh results.
                            if (adapter != null && adapter.getCount() == 0 && currentRequestTag.equals(requestTag)) {
                                tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                            } else
                                tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                    });
                    finishRefreshing();
                }
            }
        }).start();
    }

    private void instantiateCustomRunnable(NewsFeedResponse newsFeedResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        // Clears the download state after the file is deleted, then redraws the row.
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);
        updateDownloadingStatus(item);
    }


    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        updateDownloadingStatus(item);
    }

    /**
     * Updates the download state of the visible row that shows the given item and redraws it.
     */
    private void updateDownloadingStatus(final NewsFeedItem item) {
        // Download callbacks may pass null; nothing to update then.
        if (item == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                // Only rows on screen are updated; items scrolled out of view are not touched
                // here.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    try {
                        NewsFeedItem item1 = (NewsFeedItem) listView.getItemAtPosition(i);
                        if (item1 != null && item.getId().equals(item1.getId())) {
                            // Child views are indexed from the first visible row, not from the
                            // adapter position.
                            View childAt = listView.getChildAt(i - firstVisiblePosition);
                            ProgressBar progressBar = (ProgressBar) childAt.findViewById(R.id.progress_download);
                            // A row already showing a full visible bar is left alone, so a late
                            // progress event cannot pull it back below 100.
                            if (progressBar.getProgress() == 100 && progressBar.getVisibility() == View.VISIBLE)
                                return;
                            if (item.isDownloading()) {
                                item1.setIsDownloading(true);
                                item1.setPercent(item.getPercent());
                            } else {
                                item1.setIsDownloading(false);
                                item1.setPercent(0);
                            }

                            Adapter listAdapter = listView.getAdapter();
                            // Rebinds just this row into its existing view instead of refreshing
                            // the whole list. The returned view is ignored, so this relies on the
                            // adapter reusing convertView.
                            listAdapter.getView(i, childAt, listView);
                            // Stops at the first row whose id matches.
                            break;
                        }
                    }
                    catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public void onDownloadProcess(long mLastDownloadIdString, final NewsFeedItem item, int progress, long total) {
        super.onDownloadProcess(mLastDownloadIdString, item, progress, total);

        item.setPercent(progress);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadFinished(long mLastDownloadIdString, final NewsFeedItem item) {
        super.onDownloadFinished(mLastDownloadIdString, item);
        // isDownloading stays true at 100 percent, so the row keeps its full bar and the guard in
        // updateDownloadingStatus holds it there.
        item.setPercent(100);
        item.setIsDownloading(true);
        updateDownloadingStatus(item);
    }

    @Override
    public void onDownloadingError(final NewsFeedItem item) {
        // Nothing to reset without an item.
        if (item == null)
            return;

        item.setPercent(0);
        item.setIsDownloading(false);

        updateDownloadingStatus(item);
    }

    public void showSocialPromotionPopup(final int type, final MultipartModel multipartModel) {

        final Dialog popupSocialPromotion = new Dialog(getActivity());
        popupSocialPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupSocialPromotion.setContentView(R.layout.popup_social_promotion);

        Window window = popupSocialPromotion.getWindow();
        window.setGravity(Gravity.CENTER);
        // Full-screen window with a transparent background, so the layout draws its own frame.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        popupSocialPromotion.show();
        CheckBox checkbox_facebook = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_facebook);
        CheckBox checkbox_twitter = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_twitter);
        CheckBox checkbox_push_notification = (CheckBox) popupSocialPromotion.findViewById(R.id.checkbox_push_notification);
        checkbox_facebook.setOnCheckedChangeListener(this);
        checkbox_twitter.setOnCheckedChangeListener(this);
        checkbox_push_notification.setOnCheckedChangeListener(this);
        CompoundButtonCompat.setButtonTintList(checkbox_facebook, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkbox_twitter, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkbox_push_notification, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        String hintText;
        // type 5 is a live streaming card
        if (type == 5)
            hintText = getString(R.string.self_publish_live_streaming, AppSession.getInstance().getCommunity().getName());
        else
            hintText = getString(R.string.self_publish_live_chat, AppSession.getInstance().getCommunity().getName());

        final EditText facebookText = (EditText) popupSocialPromotion.findViewById(R.id.facebook_text);
        final EditText edtTwitter = (EditText) popupSocialPromotion.findViewById(R.id.twitter_text);
        final EditText edtPushNotification = (EditText) popupSocialPromotion.findViewById(R.id.push_notification_text);
        AppUtils.changeEditTextCursor(getActivity(), facebookText);
        AppUtils.changeEditTextCursor(getActivity(), edtTwitter);
        AppUtils.changeEditTextCursor(getActivity(), edtPushNotification);

        facebookText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        edtTwitter.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        edtPushNotification.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        // Facebook and Twitter only get a hint, so their text stays empty unless typed. The push
        // notification text is prefilled and is sent as-is unless edited.
        facebookText.setHint(hintText);
        edtTwitter.setHint(hintText);
        edtPushNotification.setText(hintText);

        LinearLayout btnOK = (LinearLayout) popupSocialPromotion.findViewById(R.id.btnOK);
        btnOK.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditTexts keep their contents after dismiss, so reading them afterwards
                // still works.
                popupSocialPromotion.dismiss();
                facebookShareText = facebookText.getText().toString();
                twitterShareText = edtTwitter.getText().toString();
                pushNotificationText = edtPushNotification.getText().toString();

                // Live streaming stores the type and model in fields and continues through the
                // Google API client setup. Other types call the chat card API directly.
                if (type == 5) {
                    selfPublishType = type;
                    gMultipartModel = multipartModel;
                    initializeGoogleApiClient();
                } else {
                    executeChatCardApi(type, multipartModel);

                }
            }
        });

        ImageView ivClose = (ImageView) popupSocialPromotion.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSocialPromotion.dismiss();
            }
        });

    }


    /**
     * Refreshes the news feed
     */
    public void refreshList() {
        // Does nothing until the adapter and swipe layout exist.
        if (adapter == null || mSwipeLayout == null)
            return;
        adapter.clear();
        killFeedAudioPlayer();
        mSwipeLayout.setRefreshing(true);
        // Pagination and the activity's feed item are cleared before the new request.
        adapter.setPagination(null);
        if (mActivity != null && mActivity instanceof  FeedActivity)
        {
            FeedActivity activity = (FeedActivity) mActivity;
            activity.setFeedItem(null);
        }
        // Lets the next load fire the impression event again.
        isImpressionEventTriggered = false;
        requestNewsFeedWithFilter(searchQuery, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The flags are fields and are not reset when the popup opens, so they keep values from an
        // earlier popup until a box changes.
        switch (buttonView.getId()) {
            case R.id.checkbox_facebook:
                isFacebookChecked = isChecked;
                break;
            case R.id.checkbox_twitter:
                isTwitterChecked = isChecked;
                break;
            case R.id.checkbox_push_notification:
                isPushNotificationChecked = isChecked;
                break;
        }
    }
}
