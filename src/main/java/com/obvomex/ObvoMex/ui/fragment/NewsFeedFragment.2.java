package com.obvomex.ObvoMex.ui.fragment;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.Timer;

public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener,
        BillingManager.BillingListener, BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback,
        NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick,
        BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    public ImageView imgHeroImage;
    private ImageView imgHeroImageOverlayStrip;
    public ImageView fab;
    private FeedActivity feedActivity;

    private View newsFeedHeaderLayout;

    private View news_feed_list_header_bg_view;

    private NewsFeedAdapter adapter;

    private ListView listView;

    private SwipeRefreshLayout mSwipeLayout;

    private TextView tvNoContent;

    private TextView tvNoContentIfHeaderShown;

    private FeaturedFeeds mainFeedThemeInfo;

    private Activity mActivity;

    /**
     * The search query.
     */
    private String searchQuery;

    boolean isInBackground = false;

    private boolean doRefreshOnresume;
    private boolean hasVideoPlayed;
    private NewsFeedItem tempVideoItem;
    private SelfPublishImagePicker spPhotoImagePicker;

    private Timer timer;
    private SaleTimerTask customRunnable = null;
    boolean isImpressionEventTriggered;
    private ArrayList<String> cardTypes;

    /**
     * Empties the list and drops pagination so the next request starts from the first page. If the
     * host carries a feed item, it either waits for server time (GET_TIME) or shows that one card.
     * Otherwise it runs the filtered feed request.
     */
    public void updateCardTypes(boolean sleepCallPending) {

        cardTypes = (ArrayList<String>) getArgument("newsfeed_card_types", null);
        if (adapter != null) {
            adapter.clear();
            killFeedAudioPlayer();
            // A null pagination stops onLoadMore from paging until a fresh response sets it.
            adapter.setPagination(null);
            if (tvNoContentIfHeaderShown != null) {
                tvNoContentIfHeaderShown
                        .setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {

            /*
            With GET_TIME in the intent the server time is fetched first;
            otherwise the passed feed item is shown directly.
             */
            if (mActivity.getIntent() != null && mActivity.getIntent().hasExtra("GET_TIME")) {
                requestNewsFeedWithFilterToGetServerTime();
                Log.e("####News feed", "correct case fetching server time");
                mActivity.findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
            } else {
                Log.e("####News feed", "incorrect case not fetching server time");
                ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<>();
                newsFeedItems.add(((FeedActivity) mActivity).getFeedItem());
                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                newsFeedResponse.setCards(newsFeedItems);
                onNewsFeedResponse(newsFeedResponse, null, null);
                mActivity.findViewById(R.id.loaderview).setVisibility(View.GONE);
                finishRefreshing();
                ((FeedActivity) mActivity).setRequestApiCalled(true);
            }
        } else {
            requestNewsFeedWithFilter(searchQuery, sleepCallPending);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Keeps the first visible row index, which counts the header as position 0.
            outState.putInt("listview_position", listView.getFirstVisiblePosition());
        }

        // The nested bundle goes into outState before the picker fills it. putBundle keeps the
        // same Bundle object, so what the picker writes still gets saved.
        if (spPhotoImagePicker != null) {
            Bundle backgroundImagePickerBundle = new Bundle();
            outState.putBundle("backgroundImagePicker_state", backgroundImagePickerBundle);
            spPhotoImagePicker.getImagePicker().saveState(backgroundImagePickerBundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        if (!Constants.IS_HOME_ENABLED) {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                    GoogleAnalyticsProvider.NAV_LINKS_CATEGORY, GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                    GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS);
        }

        // The fragment assumes a FeedActivity host; any other activity makes this cast throw.
        feedActivity = (FeedActivity) getActivity();

        mainFeedThemeInfo = feedActivity.getMainFeedThemeInfo();

        listView = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new NewsFeedAdapter(getActivity(), this, listView);
        adapter.setOnSubItemClickListener(this);
        fab = (ImageView) rootView.findViewById(R.id.fab_add);
        AppUtils.changeDrawableSolidColor(getContext(), fab.getBackground());

        listView.setBackgroundColor(getActivity().getApplicationContext().getResources()
                .getColor(android.R.color.white));

        int primaryColorCms = AppUtils.getObvomexPrimaryColorCms(getContext());

        rootView.findViewById(R.id.relative_distance).setBackgroundColor(primaryColorCms);
        rootView.findViewById(R.id.linear_distance).setBackgroundColor(primaryColorCms);

        AppUtils.setProgressColor(getContext(), rootView, R.id.progressbar);

        View pinnedHeaderView = View.inflate(getActivity(), R.layout.fragment_newsfeed_header, null);

        newsFeedHeaderLayout = pinnedHeaderView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = pinnedHeaderView.findViewById(R.id.item_news_feed_headerView);
        if (feedActivity.getTabHostFragment() != null && feedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }

        imgHeroImage = (ImageView) pinnedHeaderView.findViewById(R.id.imgHeroImage);
        imgHeroImageOverlayStrip = (ImageView) pinnedHeaderView.findViewById(R.id.img_overlay);
        imgHeroImageOverlayStrip.setVisibility(AppUtils.isSlantEnabled() ? View.VISIBLE : View.GONE);
        tvNoContentIfHeaderShown = (TextView) pinnedHeaderView.findViewById(R.id.tvNoContent_headerView);
        tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));

        // The header takes list position 0, so every card sits one position later. That offset is
        // why the scroll loop skips 0. On older platform versions a header had to be added before
        // setAdapter, so keep this order.
        listView.addHeaderView(pinnedHeaderView);
        listView.setAdapter(adapter);

        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // These convert dp to pixels. At density 2.0, 80 dp is 160 px and 16 dp is 32 px.
        int actionBarHeight = (int) (80 * getResources()
                .getDisplayMetrics().density);
        int padding_22dp = (int) (16 * getResources()
                .getDisplayMetrics().density);

        tvNoContent.setPadding(padding_22dp, actionBarHeight, padding_22dp, padding_22dp);

        // Ends the refresh spinner at the same 80 dp offset used as the empty-text top padding.
        mSwipeLayout.setProgressViewOffset(false, 0, actionBarHeight);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        // Stop the sale timer first, because its task holds view holders of rows that are about to
        // be cleared. Clearing the FeedActivity item makes this refresh load the full feed rather
        // than the single passed card. Resetting the impression flag lets impressions fire again
        // for the new list.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("@@@destrrr", "adadasdadsads");
                if (customRunnable != null) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    customRunnable.finishTask();
                }

                adapter.clear();
                killFeedAudioPlayer();
                adapter.setPagination(null);
                if (mActivity != null && mActivity instanceof FeedActivity) {
                    ((FeedActivity) mActivity).setFeedItem(null);
                }
                isImpressionEventTriggered = false;
                requestNewsFeedWithFilter(searchQuery, false);
            }
        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeLayout.setEnabled(true);

        if (mainFeedThemeInfo != null && !mainFeedThemeInfo.isToggle_hero_image()) {
            imgHeroImage.setVisibility(View.GONE);
            imgHeroImageOverlayStrip.setVisibility(View.GONE);
        }

        boolean isScrollable = AppSession.getInstance().getObvoMexClient().isScrolling_header_toggle();

        listView.setOnScrollListener(new EndlessScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Scroll direction comes from the change in first visible item. When it is
                // unchanged, neither branch runs and the bars keep their state.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (isScrollable && feedActivity != null && feedActivity.getTabHostFragment() != null) {
                        feedActivity.getTabHostFragment().hideTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.GONE);
                    }
                    hideFab();
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (isScrollable && feedActivity != null && feedActivity.getTabHostFragment() != null) {
                        feedActivity.getTabHostFragment().showTabsBar();
                        news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
                    }
                    showFab();
                }
                mLastFirstVisibleItem = firstVisibleItem;

                // This map is shared with the sale timer task, so it is rebuilt under a lock on
                // the map itself. Keys are list positions, and position 0 is skipped because it is
                // the pinned header. -1 is ListView.INVALID_POSITION, returned before any child is
                // laid out.
                if (customRunnable != null) {
                    synchronized (customRunnable.getViewHolderMap()) {
                        customRunnable.getViewHolderMap().clear();
                        if (listView.getFirstVisiblePosition() != -1 && listView.getLastVisiblePosition() != -1) {
                            for (int position = listView.getFirstVisiblePosition(); position <= listView.getLastVisiblePosition(); position++) {
                                if (position != 0) {
                                    NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(position);
                                    if (isMerchandiseItem(item)) {
                                        customRunnable.getViewHolderMap().put(position, (NewsFeedAdapter.MerchandiseViewHolder) getViewByPosition(position, listView).getTag());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only a non-blank next link means another page exists. Otherwise scrolling to the
                // end does nothing.
                if (adapter.getPagination() != null && !StringUtils.isBlank(adapter.getPagination().getNext())) {
                    requestNewsFeedWithFilter(searchQuery, false);
                }
            }
        });

        if (feedActivity != null && feedActivity.getTabHostFragment() != null && feedActivity.getTabHostFragment().tabLayout != null) {
            ViewTreeObserver vto = feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                // This listener runs once: it removes itself, then sizes the header background to
                // the tab bar's measured height.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (feedActivity != null) {
                            feedActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewGroup.LayoutParams params = news_feed_list_header_bg_view.getLayoutParams();
                            params.height = feedActivity.getTabHostFragment().tabLayout.getHeight();
                        }
                    }
                });
            }
        }

        if (mainFeedThemeInfo != null) {
            if (!TextUtils.isEmpty(mainFeedThemeInfo.getHeader_image())) {
                ImageHelper.displayDefaultImage(mainFeedThemeInfo.getHeader_image(), imgHeroImage);
            } else {
                ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(),
                        imgHeroImage);
            }
            updateUiWithTheme();
        } else {
            ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            ImageHelper.displayDefaultImage(AppSession.getInstance().getCommunity().getHeroImageUrl(), imgHeroImage);
        }

        // A null query means this is the first load, not a search.
        if (searchQuery == null) {

            if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {
                /*
                Without GET_TIME in the intent the passed feed item is shown directly.
                 */
                if (mActivity.getIntent() != null && !mActivity.getIntent().hasExtra("GET_TIME")) {
                    ArrayList<NewsFeedItem> newsFeedItems = new ArrayList<>();
                    newsFeedItems.add(((FeedActivity) mActivity).getFeedItem());
                    NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                    newsFeedResponse.setCards(newsFeedItems);
                    onNewsFeedResponse(newsFeedResponse, null, null);
                    getActivity().findViewById(R.id.loaderview).setVisibility(View.GONE);
                    finishRefreshing();
                    // The request is marked as already made only when no card-type filter exists
                    // for this card's type, lowercased.
                    if (AppSession.getInstance().getFeedsFilterByCardType(((FeedActivity) mActivity).getFeedItem().getType().toLowerCase()) == null) {
                        ((FeedActivity) mActivity).setRequestApiCalled(true);
                    }
                }
            } else {
                requestNewsFeed(true);
            }
        }

        if (Constants.IS_AAP_ENABLED) {
            initDownloder();
        }

        AppUtils.setGenreList(getContext());
        requestVerifiedSelfPublishDetail();
        return rootView;

    }

    /**
     * Every ExternalMerchandise item counts, whatever its category. An InternalMerchandise item
     * counts only with category merchandise_item or concert_ticket. Both checks ignore case. A
     * null item or null product type gives false.
     */
    private boolean isMerchandiseItem(NewsFeedItem item) {
        if (item != null && item.getContent().getProductType() != null && (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                || item.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise"))) {
            return item.getContent().getCategory() != null && (item.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || item.getContent().getCategory().equalsIgnoreCase("concert_ticket")) || item.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise");

        }
        return false;
    }

    /**
     * Runs only for a verified main user. The detail is fetched once and kept in AppDelegate.
     * Later calls just update the button from that stored detail.
     */
    private void requestVerifiedSelfPublishDetail() {

        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser == null || !mainUser.isVarifieduser()) {
            return;
        }
        if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
            RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (response != null && response.isSuccess()) {
                        AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) response);
                        setVisiblityOfSelfPublishButton();
                    }
                }
            });
        } else {
            setVisiblityOfSelfPublishButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        feedActivity = null;
        // Stops audio player callbacks from reaching this fragment while it is stopped.
        AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        dismissProgressDialog();
    }


    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        ((BaseActivity) getBaseActivity()).getBillingManager().setDeadObjectNotify(this);

        // The activity is taken again here because onStop sets feedActivity to null.
        feedActivity = (FeedActivity) getActivity();

        // A pending refresh reloads the first page once and returns early. That skips video
        // resume, like and comment updates and the card redirect for this resume.
        if (doRefreshOnresume) {
            doRefreshOnresume = false;
            adapter.setPagination(null);
            adapter.clear();
            killFeedAudioPlayer();
            getActivity().findViewById(R.id.loaderview).setVisibility(View.VISIBLE);
            requestNewsFeed(false);
            return;
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The stored video resumes only if it had played and its unlock type is 0.
        if (hasVideoPlayed && tempVideoItem != null && tempVideoItem.getUnlockType() == 0) {
            playVideo(tempVideoItem);
        }

        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()
                && AppSession.getInstance().getMainUser().getVerified() != null) {
            AppSession.getInstance().getMainUser().getVerified().equalsIgnoreCase("true");
        }
        if (adapter != null) {
            // A failure while updating likes and comments is logged and does not stop the rest of
            // onResume.
            try {
                adapter.updateLikeAndComment();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }


        if (getActivity() != null) {
            KeyBoard.hide(getActivity());
        }

        getCurrentAAPPlayingSong();

        // The card ID is removed from prefs before the request, so it is handled only once, even
        // if fetching the card fails.
        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);
            String cardID = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();
            RestContext.getSingleCardAsync(cardID, getActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    if (response != null && response.isSuccess()) {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem feedItem = singleCard.getCard();
                            if (feedItem != null) {
                                redirectToCard(feedItem);
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

}
