/*
 * Loads a list of items from an API and shows it in a ListView with pull-to-refresh,
 * endless-scroll paging, an optional near-me distance selector and an empty-state text. Subclasses
 * supply the adapter, request type and request builder, and override hooks to change behaviour.
 * onCreate builds the adapter and registers a broadcast receiver that refreshes the list.
 * onCreateView wires the views, and onViewCreated registers the listener with both API clients
 * and, after an optional OAuth token fetch, sends the first request. Each request carries a
 * "loadmore" flag and is tagged with TAG_API, so onAPIResult can match the response and either
 * replace or extend the list.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.FanWallPurchaseTypesAdapter;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates commong logic for fragments that display a list of data items
 * obtained from an API call.
 */
public abstract class BaseAPIListFragment<T> extends BaseFragment {

    /**
     * The tag includes this instance's hash code, so each fragment subscribes to and sends its own
     * tag, and the shared clients deliver its responses to it rather than to other list fragments.
     */
    private final String TAG_API = "get_api_call_" + hashCode();

    /**
     * Set by setFromForunFragment before the view is created; it changes how the empty-state text
     * is set up and when it appears after a failed request.
     */
    private boolean fromForunFragment = false;

    private ListView mListView;
    private BaseListAdapter<T> mAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    private EndlessScrollListener endlessScrollListener;

    private View footerView;
    /**
     * Tracks whether footerView is attached, so that addFooterView is never called twice for the
     * same footer.
     */
    private boolean isLoadMoreAlreadyShowing;

    private TextView tvNoContent;
    /**
     * Taken from the layout only for user-search fragments; otherwise it stays null unless
     * setLoderView is called, which is why every use is null-checked.
     */
    private View loderView;
    private boolean isFromUserSearchFragment = false;

    private String[] broadcastActions;
    private BroadcastReceiver refreshListener;

    /**
     * Pairs the registerReceiver call in onCreate with the unregisterReceiver call in onDestroy.
     */
    private boolean isRefreshListenerRegistered;

    /**
     * Set only when requiresOAuthToken is true and the token fetch succeeds; subclasses read it
     * through getAccessToken, typically when building the request.
     */
    private OAuthAccessToken accessToken;

    /**
     * Set to true in onDestroyView and back to false in onCreateView and onLoadMore; while it is
     * true, request returns without sending anything.
     */
    private boolean isViewDestoryed;

    private RelativeLayout distancelayout;
    private Spinner spnPurchaseType;
    private TextView tvUserSearchMessage;
    /**
     * getAdapter and getListViewAdapter return the same adapter, which createAdapter builds in
     * onCreate; both return null before that.
     */
    protected BaseListAdapter<T> getAdapter() { return mAdapter; }
    protected OAuthAccessToken getAccessToken() { return accessToken; }
    protected BaseListAdapter<T> getListViewAdapter() {
        return mAdapter;
    }

    protected ListView getListView() {
        return mListView;
    }

    /**
     * When true, onViewCreated fetches an OAuth token first and only sends the first request once
     * that fetch succeeds.
     */
    protected boolean requiresOAuthToken() {
        return false;
    }

    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * Also used in onAPIResult to drop responses of any other type; a null value makes request
     * call showDummyContent instead of calling an API.
     */
    protected abstract RequestType getRequestType();

    /**
     * Called on every request; request then sets the metadata, the page parameter and, for near-me
     * lists, the unit and distance on the builder it gets back.
     */
    protected abstract APIRequest.Builder getRequestBuilder();

    /**
     * Chooses the client in request: the ObvoMex client when true, otherwise the general API
     * client.
     */
    protected boolean isObvomexApi() {
        return false;
    }

    protected boolean pullDownRefreshEnabled() {
        return true;
    }

    /**
     * onCreateView calls this twice, once for the null check and once to add the header, so an
     * override should return the same view both times.
     */
    protected View getHeaderView() {
        return null;
    }

    protected String getNoContentText() {
        return null;
    }

    protected void setListHeader() {

    }
    /**
     * A value of 2 selects near-me mode: the distance bar is shown, the list gets a bottom margin
     * and the missing-location check applies. The default of -1 hides the bar.
     */
    protected int getFilter() {
        return -1;
    };

    /**
     * When true, an endless scroll listener is installed, and load-more requests go out only while
     * the adapter's page info has a non-blank next token.
     */
    protected abstract boolean isPagingEnabled();

    /**
     * Clears every progress indicator before the type check, so even a response of another type
     * stops the spinners. On success it fills the adapter and updates paging; on failure it may
     * show the empty text or log out.
     */
    protected void onAPIResult(String tag, Response response) {
        if(isDoShowLoadmoreProgress()) {
            setLoadMoreVisibility(false);
        }

        if(mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }

        if(loderView != null)
            loderView.setVisibility(View.GONE);

         if(isFromUserSearchFragment == true && !StringUtils.isBlank(getNoContentText())){
             tvNoContent.setText(getNoContentText());
         }

        RequestType type = response.getRequestType();

        if(type != getRequestType()) {
            // Ignore responses that belong to another request type
            return;
        }

        if (response.isSuccess()) {
            ResponseList list = (ResponseList) response;

            // A "loadmore" value of false marks a first-page load or a refresh, so the old items
            // are cleared first and the new page replaces them. A value of true appends the page.
            // With no metadata the items are appended without clearing.
            if(response.getRequstMetadata() != null) {
                boolean newEntries = !response.getRequstMetadata().getBoolean("loadmore");
                if (newEntries) {
                    mAdapter.clear();

                    onDataUpdatedFirstTime();
                }
            }


            // The page info is read from the response before ad cards are inserted, and the list
            // that may contain ad cards is the one that is added, reported and counted.
            PageInfo pageInfo = list.getPageInfo();
            ResponseList listToAdd =  insertAdCardsInList(list);

            mAdapter.addAll(listToAdd);
            // The empty text depends on the adapter's total count after adding, not on the size of
            // this batch.
            if (mAdapter.getCount() > 0) {
                tvNoContent.setVisibility(View.GONE);
            }
            else {
                tvNoContent.setVisibility(View.VISIBLE);
            }

            sendEvents(type, listToAdd);
            updatePageInfo(listToAdd, pageInfo);
            onDataUpdated();
        } else {
            // After a failure, the empty text is shown only for forum and user-search lists, and
            // only when nothing is loaded yet.
            if (fromForunFragment || isFromUserSearchFragment) {
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    tvNoContent.setVisibility(View.VISIBLE);
                }
            }


            // An invalid-token failure on the group list ends the session and opens the login
            // screen.
            if (type == RequestType.GetAllGroups && AppAuthTokenValidator.isTokenInValid(response)) {
                BaseActivity activity = (BaseActivity) getBaseActivity();
                activity.logoutAndGoToLoginScreen();
            }

        }
    }

    /**
     * If the response has a blank pid, the app tracks paging itself. An empty batch stops further
     * loads, and any non-empty batch advances the adapter's own page state. Otherwise the server's
     * PageInfo is stored. For example, a batch of 20 with a blank pid calls updatePageInfo, and a
     * later batch of 0 calls stopNextHits.
     */
    private void updatePageInfo(ResponseList listToAdd, PageInfo pageInfo) {
        if(isPaginationManagedOnApp(listToAdd)) {
            int newItems = listToAdd.size();
            if(newItems == 0) {
                mAdapter.stopNextHits();
            } else {
                mAdapter.updatePageInfo();
            }
        }
        else {
            mAdapter.setPageInfo(pageInfo);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the pid from the list returned by insertAdCardsInList, so an override that returns a
     * new list must carry the page info over.
     */
    private boolean isPaginationManagedOnApp(ResponseList listToAdd) {
        return StringUtils.isBlank(listToAdd.getPageInfo().pid);
    }

    protected void onDataUpdated() {
    }

    protected void onDataUpdatedFirstTime() {
    }

    /**
     * Starts a new thread for each response. For the two group request types, it records one
     * impression per Group with both analytics providers and then sends the count. For example, 18
     * groups and 2 ad cards produce "18".
     */
    private void sendEvents(final RequestType type, final ResponseList<Group> list) {
        Thread impressionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == RequestType.GetAllGroups || type == RequestType.GetOwnUserGroup) {
                    int count = 0;
                    JSONObject groupObject = new JSONObject();
                    // The list may also hold ad cards, so every item is type-checked
                    for (Object item : (ResponseList) list) {
                        if (item != null && item instanceof Group) {
                            count++;
                            Group newGroup = (Group) item;
                            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Forum post Impressions", AppUtils.getEventPropsImpressions(getActivity(), newGroup, null));
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(), newGroup, null);
                            try {
                                groupObject.put("" + newGroup.getId(), newGroup.getType());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (list != null) {
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumImpression", false, null, false, null, null, null, null, null, "" + count);
                    }
                }
            }
        });
        impressionThread.start();


    }

    /**
     * Adds the footer only if it is not already attached and removes it whenever it is hidden. It
     * does nothing until getRootView has created footerView and the list view exists.
     */
    private void setLoadMoreVisibility(boolean visibility) {
        if(getListView() != null && footerView != null) {
            if(visibility && !isLoadMoreAlreadyShowing) {
                getListView().addFooterView(footerView);
                isLoadMoreAlreadyShowing = true;
            }
            else if(!visibility) {
                getListView().removeFooterView(footerView);
                isLoadMoreAlreadyShowing = false;
            }
        }
    }


    protected void showLoaderView() {
        if (loderView != null)
            loderView.setVisibility(View.VISIBLE);
    }

    /**
     * init subscribes to this fragment's tag; each result is passed to the outer onAPIResult on
     * the fragment instance.
     */
    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

        @Override
        protected void init() {
            addSubscription(TAG_API);
        }

        @Override
        protected void onAPIResult(String tag, Response result) {
            BaseAPIListFragment.this.onAPIResult(tag, result);
        }
    };

    protected String[] getBroadcastActions() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = createAdapter();


        // The actions are queried once. The receiver is registered on the hosting activity, so a
        // matching broadcast refreshes the list as long as the fragment has not been destroyed.
        broadcastActions = getBroadcastActions();

        if(broadcastActions != null && broadcastActions.length > 0) {

            refreshListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh();
                }
            };

            IntentFilter filter = new IntentFilter();

            for(String broadcastAction : broadcastActions) {
                filter.addAction(broadcastAction);
            }

            if(!isRefreshListenerRegistered) {
                getActivity().registerReceiver(refreshListener, filter);
                isRefreshListenerRegistered = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // An error from unregistering is logged rather than thrown, and the flag is reset either
        // way.
        if(refreshListener != null && isRefreshListenerRegistered) {
            try {
                getActivity().unregisterReceiver(refreshListener);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            isRefreshListenerRegistered = false;
        }
    }

    /**
     * An override must still create footerView, because setLoadMoreVisibility does nothing without
     * it. Both distance bars are tinted with the CMS primary colour, and the progress bars in the
     * footer and the root get the app's progress colour.
     */
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        int obvomexPrimaryColor = AppUtils.getObvomexPrimaryColorCms(getContext());

        View distanceLayout = rootView.findViewById(R.id.relative_distance);
        distanceLayout.setBackgroundColor(obvomexPrimaryColor);

        View linearLayout = rootView.findViewById(R.id.linear_distance);
        linearLayout.setBackgroundColor(obvomexPrimaryColor);

        footerView = View.inflate(getActivity(), R.layout.item_loading, null);

        AppUtils.setProgressColor(getContext(), footerView, R.id.progressBar);
        AppUtils.setProgressColor(getContext(), rootView, R.id.progressbar);

        return rootView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = getRootView(inflater, container);
        setBackgroundColor(rootView);

        isViewDestoryed = false;
        mListView = (ListView) rootView.findViewById(android.R.id.list);

        distancelayout = (RelativeLayout) rootView.findViewById(R.id.distanceLayout);
        spnPurchaseType = (Spinner) rootView.findViewById(R.id.distance_list);
        tvUserSearchMessage = (TextView) rootView.findViewById(R.id.user_serach_result_message);



        // A new distance is stored in AppDelegate.distancePosition, which getDistance and the
        // spinner's initial selection read. The list is then cleared and reloaded from the first
        // page. In near-me mode, when the user has no location, the only effect is hiding the
        // loader.
        spnPurchaseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                final MainUser user = AppSession.getInstance().getMainUser();

                //checking if it is NEAR me ,then if user have not enable GPS,
                // then we need to stop the loader and wait for the user to chnage position in , from what time we need to fetch the data
                boolean isShowNearMeWhenGpsOff = (getFilter() == 2) && (user != null) && (StringUtils.isBlank(user.getLocation())) ;

                if(isShowNearMeWhenGpsOff) {

                    if (loderView != null) {
                        loderView.setVisibility(View.GONE);
                    }
                }
                else {
                    AppDelegate.distancePosition = position;
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    if (loderView != null) {
                        loderView.setVisibility(View.VISIBLE);
                    }

                    request(false);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        populatePurchaseTypes();

        // Runs after populatePurchaseTypes so the stored index refers to one of the six labels
        // already in the spinner.
        spnPurchaseType.setSelection(AppDelegate.distancePosition);

        mListView.setPadding(0, 0, 0, 0);

        mListView.setDivider(null);
        mListView.setDividerHeight(15);
        mListView.setScrollingCacheEnabled(true);
        mListView.setAnimationCacheEnabled(true);
        mListView.setClipToPadding(false);

        if(isPagingEnabled()) {
            endlessScrollListener = new EndlessScrollListener() {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Clears the destroyed flag before request(true), so the guard in request does
                    // not drop a scroll-triggered load.
                    isViewDestoryed = false;

                    if(isDoShowLoadmoreProgress()) {
                        PageInfo pageInfo = mAdapter.getPageInfo();
                        String pageNumberParameter = null;
                        if(pageInfo != null) {
                            pageNumberParameter = pageInfo.next;
                        }
                    }


                    request(true);
                }

            };
            mListView.setOnScrollListener(endlessScrollListener);
        }

        setListHeader();

        // The header is added before setAdapter below. Without a header, header dividers are
        // turned off.
        if (getHeaderView() != null) {
            mListView.setPadding(0, 0, 0, 0);
            mListView.addHeaderView(getHeaderView());
        }
        else {
            mListView.setHeaderDividersEnabled(false);
        }
        mListView.setAdapter(mAdapter);

        // For non-search fragments the loader is not looked up here and stays whatever
        // setLoderView supplied.
        if (isFromUserSearchFragment == true)
            loderView = rootView.findViewById(R.id.loaderView);

        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // Converts 80dp and 16dp to pixels; at density 2.0 this gives 160 and 32. The empty text
        // is pushed down by the same offset the refresh spinner ends at.
        int margin = (int) (getResources().getDisplayMetrics().density * 80);
        int padding = (int) (getResources().getDisplayMetrics().density * 16);

        tvNoContent.setPadding(padding, margin, padding, padding);
        mSwipeLayout.setProgressViewOffset(false, 0, margin);
        mSwipeLayout.setBackgroundColor(0x00000000);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Assumes the swipe layout sits in a FrameLayout. In near-me mode its 50dp bottom margin
        // leaves room for the distance bar.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwipeLayout.getLayoutParams();
        int distanceSelector = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 50, getResources().getDisplayMetrics());
        if (getFilter() == 2) {
            params.setMargins(0, 0, 0, distanceSelector);
            distancelayout.setVisibility(View.VISIBLE);
        }
        else {
            distancelayout.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setEnabled(pullDownRefreshEnabled());

        // In both branches a non-blank text is applied and a blank one hides the view. Non-forum
        // lists also make it visible first; forum lists keep the visibility from the layout.
        if(fromForunFragment == false) {
            tvNoContent.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(getNoContentText())) {
                tvNoContent.setText(getNoContentText());
            }  else {
                tvNoContent.setVisibility(View.GONE);
            }
        }  else {
            if (!StringUtils.isBlank(getNoContentText())) {
                tvNoContent.setText(getNoContentText());
            }  else {
                tvNoContent.setVisibility(View.GONE);
            }
        }

        // User-search lists start with the text hidden and cleared and the loader shown. loderView
        // is non-null here because it was looked up above under the same flag.
        if (isFromUserSearchFragment == true) {
            tvNoContent.setVisibility(View.GONE);
            tvNoContent.setText("");
            loderView.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    /**
     * GroupFragment keeps its layout background; every other list gets the discussion item colour.
     */
    private void setBackgroundColor(View rootView) {
        if(!(this instanceof GroupFragment)) {
            int obvomexPrimaryColor = getResources().getColor(R.color.discussion_item_background);
            rootView.setBackgroundColor(obvomexPrimaryColor);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter outlives the view because it is created in onCreate, so it is bound again to
        // the list view created in onCreateView.
        mListView.setAdapter(mAdapter);

        // The listener is registered with both clients because isObvomexApi() picks which one
        // serves the request.
        AppDelegate.getAPIClient().registerListener(mApiListener);
        AppDelegate.getObvoMexApiClient().registerListener(mApiListener);
        mApiListener.addSubscription(TAG_API);

        // On a failed token fetch, no request is sent and the activity shows the error.
        if(requiresOAuthToken()) {
            ObvoMexOAuthManager.getAccessTokenAsync(new OnResultListener<OAuthAccessToken>() {

                @Override
                public void onResult(OAuthAccessToken result) {
                    if(result.isSuccess()) {
                        BaseAPIListFragment.this.accessToken = result;
                        request(false);
                    }
                    else {
                        getBaseActivity().showResponseError(result);
                    }

                }
            });
        }
        else {
            request(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag blocks further requests, unregistering stops late responses from reaching a
        // dead view, and clearing the adapter lets a recreated view start from an empty list.
        isViewDestoryed = true;
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
        AppDelegate.getObvoMexApiClient().unregisterListener(mApiListener);
        mAdapter.clear();

    }

    /**
     * In near-me mode without a location, only the spinners stop. Otherwise the page info is reset
     * so the request starts from the first page, and isFromRefresh keeps a user-search list from
     * blanking its text and showing the loader.
     */
    protected void refresh() {
        final MainUser user = AppSession.getInstance().getMainUser();

        boolean isShowNearMeWhenGpsOff = (getFilter() == 2) && (user != null) && (StringUtils.isBlank(user.getLocation())) ;

        if(isShowNearMeWhenGpsOff) {

            if (loderView != null) {
                loderView.setVisibility(View.GONE);
            }
            mSwipeLayout.setRefreshing(false);

        }
        else {
            isFromRefresh = true;
            mAdapter.setPageInfo(PageInfo.NULL);
            request(false);
        }
    }


    /**
     * Read and reset by the next request that gets past its paging check.
     */
    boolean isFromRefresh = false;

    /**
     * Sends a request when paging is off, when loadmore is false, or when a next-page token
     * exists; a load-more with a blank token does nothing. For example, with next "3" a load-more
     * asks for page or pid "3". The token is read for every request, which is why refresh and
     * swipeRefresh reset the page info first.
     */
    protected void request(boolean loadmore) {
        if(isViewDestoryed) {
            return;
        }
        String pageNumberParameter = null;
        PageInfo pageInfo = mAdapter.getPageInfo();
        if(pageInfo != null) {
            pageNumberParameter = pageInfo.next;
        }

        if(!isPagingEnabled() || !loadmore || !StringUtils.isBlank(pageNumberParameter)) {

            showRefreshProgress(loadmore);

            if (isFromUserSearchFragment == true && loadmore == false && !isFromRefresh) {
                tvNoContent.setVisibility(View.GONE);
                tvNoContent.setText("");
                loderView.setVisibility(View.VISIBLE);
            }
            isFromRefresh = false;


            // The footer is shown for a load-more request and removed for a first-page one, and
            // only when the subclass enables load-more progress.
            if(isDoShowLoadmoreProgress() && loadmore) {
                setLoadMoreVisibility(true);
            }
            else if(isDoShowLoadmoreProgress()) {
                setLoadMoreVisibility(false);
            }

            // onAPIResult reads this flag back through getRequstMetadata to decide between
            // replacing and appending.
            Bundle metaData = new Bundle();
            metaData.putBoolean("loadmore", loadmore);

            APIRequest.Builder builder = getRequestBuilder();
            builder.setMetadata(metaData);
            RequestType type = getRequestType();

            if (type == null) {
                if (loderView != null) {
                    loderView.setVisibility(View.GONE);
                }
                showDummyContent();
                return;
            } else {
                // The loader appears only while the list is empty, so load-more and refreshes over
                // existing items do not cover the list.
                if (getAdapter() == null) {
                    if (loderView != null) {
                        loderView.setVisibility(View.VISIBLE);
                    }
                }
                else if (getAdapter().getCount() == 0) {
                    if (loderView != null) {
                        loderView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Near-me requests send the unit and the chosen distance. For example, spinner
            // position 2 sends "50". Without a stored location, the request is dropped and every
            // indicator is cleared.
            if(type == RequestType.GetNearMeGroups){

                MainUser user = AppSession.getInstance().getMainUser();
                //checking if it is NEAR me ,then if user have not enable GPS,
                // then we need to stop the loader and wait for the user to chnage position in , from what time we need to fetch the data
                boolean isShowNearMeWhenGpsOff = (user != null) && (StringUtils.isBlank(user.getLocation())) ;

                if(isShowNearMeWhenGpsOff) {
                    dismissProgressDialog();
                    if (loderView != null) {
                        loderView.setVisibility(View.GONE);
                    }
                    if (mSwipeLayout != null) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    return;
                }
                builder.setUnitType();
                builder.setDistance(getDistance() + "");

            }

            setPageNumberInRequest(builder, pageNumberParameter);

            APIRequest request = builder.build();

            if(isObvomexApi()) {
                AppDelegate.getObvoMexApiClient().request(type, request, TAG_API);
            }
            else {
                // ProfileFragment uses the blocking call on a worker thread. Responses from that
                // path reach onAPIResult.
                if(this instanceof ProfileFragment)
                {
                    hitSynchornously(type, request);
                }
                else
                    AppDelegate.getAPIClient().request(type, request, TAG_API);
            }
        }
    }

    /**
     * Leaves the builder unchanged when paging is off or the token is blank.
     */
    private void setPageNumberInRequest(APIRequest.Builder builder, String pageNumberParameter) {
        if(!isPagingEnabled() || StringUtils.isBlank(pageNumberParameter)) {
        } else {

            // DiscussionsFragment pages by "page"; all other lists page by "pid".
            if(this instanceof DiscussionsFragment) {
                builder.setPage(pageNumberParameter);
            } else {
                builder.setPid(pageNumberParameter);
            }
        }
    }

    /**
     * Blocks a new worker thread on requestSync, then hands the response to onAPIResult on the UI
     * thread through runOnUiThread.
     */
    private void hitSynchornously(final RequestType type, final APIRequest request) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Response response = AppDelegate.getAPIClient().requestSync(type, request, TAG_API);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAPIResult(TAG_API, response);
                    }
                });
            }
        }).start();
    }

    protected void  loaderVisibilityGone() {
        if (loderView != null) {
            loderView.setVisibility(View.GONE);
        }
    }

    protected void  showRefreshProgress(boolean loadmore) {

    }

    protected void showDummyContent() {

    }

    /**
     * When an override returns true, request and onAPIResult add and remove the loading footer.
     */
    protected boolean isDoShowLoadmoreProgress() {
        return false;
    }

    protected TextView getNoContentTextView() { return tvNoContent; }

    public void setLoderView(View loderView) {
        this.loderView = loderView;
    }

    /**
     * Whatever this returns is added to the adapter, counted for analytics and checked for its pid
     * in updatePageInfo.
     */
    protected ResponseList insertAdCardsInList(ResponseList list) {
        return list;
    }

    public void setFromForunFragment(boolean fromForunFragment) {
        this.fromForunFragment = fromForunFragment;
    }

    /**
     * Must be called before onCreateView, which decides from this flag whether to look up the
     * loader view.
     */
    public void setFromUserSearchFragment(boolean fromUserSearchFragment) {
        isFromUserSearchFragment = fromUserSearchFragment;
    }

    /**
     * Shows the refresh spinner and reloads from the first page. Unlike refresh, it skips the
     * near-me location check and does not set isFromRefresh.
     */
    public void swipeRefresh() {
        if(mSwipeLayout != null)
          mSwipeLayout.setRefreshing(true);

        mAdapter.setPageInfo(PageInfo.NULL);
        request(false);
    }

    /**
     * The spinner lists these values in the same order, so a spinner position is also an index
     * into this array.
     */
    Integer[] distanceArray = {10, 25, 50, 100, 250, 500};


        /**
         * AppDelegate.distancePosition must be between 0 and 5; for example, position 3 gives 100.
         */
        protected int getDistance () {
            return distanceArray[AppDelegate.distancePosition];
        }

        /**
         * Builds one label per distance, using the client's configured unit when it is set and the
         * miles_text resource otherwise, for example "25 " followed by the unit.
         */
        private void populatePurchaseTypes () {
            final FanWallPurchaseTypesAdapter Adapter = new FanWallPurchaseTypesAdapter(getActivity());

            for (int index = 0; index < distanceArray.length; ++index) {
                String mileOrKmsText = getString(R.string.miles_text);
                if (AppDelegate.getInstance().getObvomexClient() != null &&
                        !StringUtils.isBlank(AppDelegate.getInstance().getObvomexClient().getShow_near_me_in())) {
                    mileOrKmsText = AppDelegate.getInstance().getObvomexClient().getShow_near_me_in();
                }
                int value = distanceArray[index];
                Adapter.add(value + " " + mileOrKmsText);
            }
            spnPurchaseType.setAdapter(Adapter);
        }

        public TextView getTvUserSearchMessage() {
        return tvUserSearchMessage;
    }

        public SwipeRefreshLayout getmSwipeLayout() {
        return mSwipeLayout;
    }
}
