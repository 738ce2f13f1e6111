/*
 * Shows a pageable list of users from the SearchUsers request: a suggested list at first, then
 * results once a query is submitted from the action-bar search view. Submitting stores the text in
 * searchQuery, clears the adapter and requests again, and getRequestBuilder turns that text into
 * the q parameter; collapsing the search view clears it and reloads the unfiltered list. Follow
 * and unfollow requests carry the row position and the user as metadata. mApiListener, registered
 * only between onStart and onStop, reads the position back and flips that row's following flag.
 * Tapping a row opens the profile, or a VIP popup when profile access is VIP-gated and the session
 * user is not VIP.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.FriendFinderAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class EnhancedUserSearchFragment extends BaseAPIListFragment<MainUser>
        implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener,
        OnSubItemClickListener<MainUser> {

    /**
     * Stays false until the first onStart sets it, so every later onStart refreshes the list and
     * the first one does not.
     */
    private boolean isNotLoadedFirstTime;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String searchQuery;
    /**
     * Set by a submitted query and read on collapse, so the suggested list is reloaded only if
     * search results replaced it.
     */
    boolean isSearched = false;

    public static final String EXTRA_SEARCH_QUERY = "search_query";

    private static final String KEY_USER_OBJECT = "key_user_object";
    private static final String KEY_LIST_POSITION = "key_list_position";

    /**
     * Taken from the launching intent's "fromCTA" extra; when true, the search view is opened as
     * soon as the first data arrives.
     */
    private boolean isFromCTA = false;
    /**
     * Set when the first data arrives before onCreateOptionsMenu has created the search item;
     * onCreateOptionsMenu clears it and performs the expansion once.
     */
    private boolean expandSearchWithMenu;

    /**
     * Follow and unfollow requests are sent with this tag, and mApiListener subscribes to the same
     * tag in init.
     */
    private static final String TAG_API_LISTENER = "followers_fragment_api_listener";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);

        getListView().setBackgroundColor(0xffffffff);

        getListView().setPadding(0, 0, 0, 0);

        getListView().setDivider(new ColorDrawable(Color.LTGRAY));
        getListView().setDividerHeight(1);

        getListView().setOnItemClickListener(this);

        getTvUserSearchMessage().setVisibility(View.VISIBLE);

        getTvUserSearchMessage().setText(getResources().getString(R.string.suggested_user_list_message));

        // Pushes the swipe layout down by 50dp converted to pixels for the current density, e.g.
        // 100px at density 2.0.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getmSwipeLayout().getLayoutParams();
        layoutParams.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()), 0, 0);
    }

    @Override
    protected boolean isDoShowLoadmoreProgress() {
        return true;
    }

    @Override
    protected BaseListAdapter<MainUser> createAdapter() {
        FriendFinderAdapter friendFinderAdapter = new FriendFinderAdapter(getActivity());
        friendFinderAdapter.setOnSubItemClickListener(this);
        return friendFinderAdapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {

        RequestBuilder.PageBuilder pageBuilder = RequestBuilder.getPageBuilder();

        // The q parameter is added only for a non-blank query, so a null query (initial load or
        // after collapse) requests the unfiltered page shown as the suggested list.
        if (!StringUtils.isBlank(searchQuery)) {
            pageBuilder.setQ(searchQuery);
        }
        return pageBuilder;
    }

    @Override
    protected String getNoContentText() {

        // With a query such as abc the empty-list text is the no_search_result string followed by
        // "abc" in quotes; without a query the empty text is blank.
        if (!StringUtils.isBlank(searchQuery)) {
            return getString(R.string.no_search_result) + " \"" + searchQuery + "\"";
        } else {
            return "";
        }

    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.SearchUsers;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.user_search_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        setHasOptionsMenu(true);

        // The extra defaults to false when absent.
        if (getActivity() != null && getActivity().getIntent() != null)
            isFromCTA = getActivity().getIntent().getBooleanExtra("fromCTA", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_menu, menu);
        // forum_menu is inflated and its settings, filter, DM and new items are hidden here.
        searchMenuItem = menu.findItem(R.id.search);
        MenuItem settingItem = menu.findItem(R.id.menu_user_search);
        settingItem.setVisible(false);

        MenuItem filter = menu.findItem(R.id.action_filter);
        filter.setVisible(false);

        MenuItem dmItem = menu.findItem(R.id.action_dm);
        dmItem.setVisible(false);

        MenuItem menuNew = menu.findItem(R.id.menu_new);
        menuNew.setVisible(false);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        AppUtils.changeSearchViewCursor(getContext(), searchView);

        searchView.setQueryHint(getString(R.string.user_search_query_hint));

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        searchView.setOnQueryTextListener(this);

        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);
        // Completes an expansion that onDataUpdatedFirstTime could not perform because the menu
        // did not exist yet.
        if (expandSearchWithMenu) {
            expandSearchWithMenu = false;
            searchMenuItem.expandActionView();
            searchView.requestFocus();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Non-VIP users get the VIP popup instead of the profile; the popup class depends on
        // whether the new subscription flow is enabled.
        if (AppUtils.isAccessToUserProfileToVip() && mainUser != null && !mainUser.isObvoMexVip()) {
            new DialogActivity.Builder(getActivity())
                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true).enableCloseButton(true).show();
        } else {
            // The tapped row's user is converted to a Bundle and passed as the profile arguments.
            Bundle args = (((MainUser) getAdapter().getItem(position))).toBundle();
            ApplicationPager.openProfile(getActivity(), args);
        }

    }

    /*  (non-Javadoc)
     * @see com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener#onClick(android.view.View, java.lang.Object, int)
     */
    @Override
    public void onClick(View v, MainUser item, int position) {

        // Only the follow button is handled; taps on other sub-views are ignored.
        switch (v.getId()) {
            case R.id.btnFollow:
                showMessageDialog(item, position);
                break;

            default:
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setFromUserSearchFragment(true);

    }

    /**
     * Follow {@link MainUser}
     *
     * @param userObject
     * @param listPosition
     */
    private void followUser(MainUser userObject, int listPosition) {
        // The progress dialog is dismissed in mApiListener.onAPIResult when the response arrives.
        showProgressDialog(R.string.dialog_msg_wait);

        // A user already followed is unfollowed, otherwise followed. Both requests put the user's
        // id in the path and attach the list position and user bundle as metadata, which the
        // response returns so the callback knows which row to update.
        if (userObject.getIs_following()) {
//          unfollow
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setPathIds(userObject.getId());
            Bundle metadata = new Bundle();
            metadata.putInt(KEY_LIST_POSITION, listPosition);
            metadata.putBundle(KEY_USER_OBJECT, userObject.toBundle());
            builder.setMetadata(metadata);
            AppDelegate.getAPIClient().request(RequestType.UnfollowUser, builder.build(),
                    TAG_API_LISTENER);

        } else {
//          follow
            APIRequest.Builder builder = RequestBuilder.getBuilder();
            builder.setPathIds(userObject.getId());
            Bundle metadata = new Bundle();
            metadata.putInt(KEY_LIST_POSITION, listPosition);
            metadata.putBundle(KEY_USER_OBJECT, userObject.toBundle());
            builder.setMetadata(metadata);
            AppDelegate.getAPIClient().request(RequestType.FollowUser, builder.build(),
                    TAG_API_LISTENER);
        }

    }

    /**
     * Update following status.
     *
     * @param position
     * @param isFollowing
     */
    private void updateFollowingStatus(int position, boolean isFollowing) {
        // The position stored at request time is used directly, so it refers to whatever row is at
        // that index when the response arrives. Unfollowing also clears the friend flag; following
        // leaves it unchanged. notifyDataSetChanged redraws the rows with the new state.
        GuestUser node = ((GuestUser) getAdapter().getItem(position));
        node.setIs_following(isFollowing);
        if (node.getIs_friend() && !isFollowing) {
            node.setIs_friend(false);
        }
        getAdapter().notifyDataSetChanged();
    }

    private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            super.init();
            addSubscription(TAG_API_LISTENER);
        }

        @Override
        protected void onAPIResult(String reqTag, Response response) {

            // Dismissed for every response delivered here, success or failure, before the request
            // type is examined.
            dismissProgressDialog();

            switch (response.getRequestType()) {

                // On success the stored row is marked as followed; on failure the hosting activity
                // shows the response error and the row is left as it was.
                case FollowUser: {
                    if (response.isSuccess()) {
                        int listPosition = response.getRequstMetadata().getInt(KEY_LIST_POSITION);
                        updateFollowingStatus(listPosition, true);
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                }
                break;

                // Mirrors FollowUser: on success the stored row is marked as not followed, which
                // also clears its friend flag.
                case UnfollowUser: {
                    if (response.isSuccess()) {
                        int listPosition = response.getRequstMetadata().getInt(KEY_LIST_POSITION);
                        updateFollowingStatus(listPosition, false);
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                }
                break;

                default:
                    break;

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterListener in onStop, so follow results reach this fragment only
        // while it is started.
        AppDelegate.getAPIClient().registerListener(mApiListener);

        // The first onStart only sets the flag; every later onStart reloads the list through
        // swipeRefresh and hides the loader.
        if (isNotLoadedFirstTime) {
            swipeRefresh();
            loaderVisibilityGone();
        } else {
            isNotLoadedFirstTime = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    /**
     * Show messaging dialog.
     *
     * @param user
     */
    private void showMessageDialog(final MainUser user, final int listPosition) {

        // Only unfollowing asks for confirmation; following is sent at once.
        if (user.getIs_following()) {

            String message = getString(R.string.unfollowing_alert_msg, user.getFirstName());
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.client_name)
                    .setMessage(message);

            adb.setPositiveButton(getString(R.string.unfollow_txt),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // The follow status is read again inside followUser, so a confirmed
                            // unfollow sends UnfollowUser.
                            followUser(user, listPosition);
                        }
                    });

            adb.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = adb.create();

            dialog.show();

            // The buttons are recolored after show(), and each is null-checked before use.
            Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveBtn != null)
                positiveBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            Button nagativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nagativeBtn != null)
                nagativeBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        } else {
            followUser(user, listPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the shared preference reports an ignore action, the list is reloaded each time the
        // fragment resumes.
        if (SharedPref.getInstance(getActivity()).isUserIgnoreActionTaken()) {
            swipeRefresh();
        }
    }

    @Override
    protected void onDataUpdatedFirstTime() {
        // The search view is opened only for a fromCTA launch: right away when the menu exists, or
        // deferred through expandSearchWithMenu when the data came first.
        if (isFromCTA && searchMenuItem == null) {
            expandSearchWithMenu = true; // the data came before the menu
        } else if (isFromCTA) {
            searchMenuItem.expandActionView();
            searchView.requestFocus();
        }
    }

    private void showInputMethod(View view) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Returning true lets the search view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The query is always cleared on collapse, but the adapter is cleared and the suggested
        // list requested again only if a search had been submitted.
        searchQuery = null;
        if (isSearched) {
            isSearched = false;
            getAdapter().clear();
            request(false);
            getTvUserSearchMessage().setText(getResources().getString(R.string.suggested_user_list_message));

        }
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the default SearchView behavior; no request is made
        // until the query is submitted.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is stored before request(false) so getRequestBuilder includes it, and the
        // adapter is cleared first so earlier rows do not mix with the results.
        this.searchQuery = query;
        getAdapter().clear();
        request(false);
        // Marks the list as showing search results, so collapsing the search view restores the
        // suggested list.
        isSearched = true;
        getTvUserSearchMessage().setText(getResources().getString(R.string.search_results));
        searchView.clearFocus();
        return true;
    }
}
