/*
 * Shows the forum's discussion groups as a paged, endlessly scrolling list inside ForumActivity,
 * choosing the server request from a filter argument (community, following, near me, popular) or
 * from a search query. Pages come back through the base list fragment, which passes each one
 * through insertAdCardsInList so ManualAdCardsProvider can mix ad cards in, and taps on the parts
 * of a row reach onClick, which branches on whether the row is a Group or a NewsFeedItem ad card.
 * Group actions such as like, join, leave, hide, report, delete, edit, share and ignore user go
 * out through RestContext, through blocking API calls on background threads that post back with
 * runOnUiThread, or through the shared API client, whose answers reach mApiListaner by
 * per-instance tags. The broadcast receiver field is registered in onCreate and released in
 * onDestroy, while the notification receiver and the API listener are paired in onStart and
 * onStop.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.LikeCommentData;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.PackageLockedActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a list of Response rows, which may be Group or NewsFeedItem. It is its own row, sub-item,
 * group and default-popup click listener, so all callbacks land on this one instance and share its
 * fields.
 */
public class DiscussionsFragment extends BaseAPIListFragment<Response> implements
        AdapterView.OnItemClickListener, OnSubItemClickListener<Response>,
        GroupClickListener, Popup.DefaultPopupClickListener {


    /**
     * Argument key holding one of the FILTER_ values; onCreate reads it and falls back to
     * FILTER_COMMUNITY when it is absent.
     */
    public static final String EXTRA_FILTER = "discussions_filter";

    /**
     * Argument key for the search text; any non-blank value switches the fragment into search mode
     * through isSearch.
     */
    public static final String EXTRA_SEARCH_QUERY = "search_query";

    /**
     * When true, comment taps on ad cards are ignored in handleAdCardsClick.
     * onGroupEnabledForNextClick sets it and onGroupOpen clears it.
     */
    private boolean commentClicked;
    /**
     * Filter values read by getRequestType; any value other than 1, 2 or 3 falls to the default
     * branch and loads all groups, just as 0 does.
     */
    public static final int FILTER_COMMUNITY = 0;

    public static final int FILTER_FOLLOWING = 1;

    public static final int FILTER_NEAR_ME = 2;

    public static final int FILTER_POPULAR = 3;
    /**
     * Empty header row whose height is later set to the tab bar's height, reserving that much
     * space above the first card.
     */
    private View mHeaderView;


    /**
     * Host activity, taken in onViewCreated by casting getActivity, so this fragment can only be
     * hosted by ForumActivity. It supplies the theme, the tab host and the options menu.
     */
    private ForumActivity forumActivity;


    private NativeAdsManager mNativeAdsManager;
    /**
     * Created in onViewCreated; until then insertAdCardsInList and refresh see null and skip ad
     * handling.
     */
    private ManualAdCardsProvider adProvider;

    /**
     * Current FILTER_ value, fixed in onCreate from the arguments and exposed through getFilter.
     */
    private int filter;

    /**
     * Search text from the arguments; it may be null, and a non-blank value takes priority over
     * the filter when the request is built.
     */
    private String searchQuery;

    /**
     * Search mode exists only for a non-blank query, so a query of spaces behaves like no search
     * at all.
     */
    public boolean isSearch() {
        return !StringUtils.isBlank(searchQuery);
    }

    /**
     * Set from outside through showSearchView; when false, onCreateOptionsMenu hands the menu to
     * the base class without touching any item.
     */
    private boolean doShowView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Sets the base-class flag through setFromForunFragment as soon as the fragment is
        // attached, before onCreate runs.
        setFromForunFragment(true);
    }

    @Override
    protected String getNoContentText() {
        // In search mode the empty-list text names the query, e.g. a query of abc yields the
        // no-result string followed by a space and "abc" in quotes.
        if (isSearch()) {
            return getString(R.string.no_search_result) + " \"" + searchQuery + "\"";
        } else {
            return getString(R.string.text_no_posts_to_view);
        }
    }

    /**
     * Gives the base class a single action name for its broadcast handling; the actions for this
     * fragment's own receivers are registered in onCreate and onStart instead.
     */
    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"};
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment add to the options menu, which is what makes onCreateOptionsMenu and
        // onOptionsItemSelected get called.
        setHasOptionsMenu(true);

        // getArgument returns an Object, so the default FILTER_COMMUNITY is boxed and then unboxed
        // through the Integer cast.
        filter = (Integer) getArgument(EXTRA_FILTER, FILTER_COMMUNITY);

        searchQuery = (String) getArgument(EXTRA_SEARCH_QUERY, null);

        // When groups are active the side drawer is unlocked so the filter drawer can open;
        // otherwise the activity is told to keep it closed.
        if (AppUtils.isGroupActive()) {
            DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
            }
        } else {
            ((BaseActivity) getActivity()).setDrawerCloseState();
        }

        // Reuses the host activity's loader view as the loading indicator of this list.
        setLoderView(((BaseActivity) getBaseActivity()).getLoaderView());

        // The receiver is registered only when an activity is present; onDestroy wraps the
        // unregister call in a try block, so a missing registration does not crash it.
        if (getBaseActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_group_delete");
            intentFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");

            getBaseActivity().registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * Adds an empty, full-width header view whose height is filled in once the tab layout has been
     * measured in onViewCreated.
     */
    @Override
    protected void setListHeader() {
        mHeaderView = new View(getActivity());
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getListView().addHeaderView(mHeaderView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        forumActivity = (ForumActivity) getActivity();
        // Side and bottom padding of the empty-text view come from a dimension resource; the top
        // padding is computed separately on the next line.
        int padding = (int) getResources().getDimension(R.dimen.core_space_big);
        // Converts 120 dp to pixels using the screen density, e.g. a density of 2.0 gives 240 px
        // and 3.0 gives 360 px of top padding.
        int pixelFromDp = (int) (120 * getResources().getDisplayMetrics().density);

        super.getNoContentTextView().setPadding(padding, pixelFromDp, padding, padding);
        // Refreshes the adapter so it redraws with the empty-text padding; the theme and list view
        // are given to it only when it really is a DiscussionAdapter.
        super.getListViewAdapter().notifyDataSetChanged();
        if (super.getListViewAdapter() instanceof DiscussionAdapter) {
            ((DiscussionAdapter) super.getListViewAdapter()).setThemeObject(forumActivity.getMainFeedThemeInfo());
            ((DiscussionAdapter) super.getListViewAdapter()).setmListView(getListView());
        }

        // Theming only applies when the host supplies main feed theme info. The list background
        // takes the card color, and the gap between cards (the divider) shows either the
        // background color or a pattern built from a background image.
        if (forumActivity.getMainFeedThemeInfo() != null) {
            final ListView discussionListView = getListView();
            getListView().setBackground(
                    new ColorDrawable(Color.parseColor(forumActivity.getMainFeedThemeInfo().getCard_bg_color())));
            // background color
            final int backgroundColor = Color.parseColor(forumActivity.getMainFeedThemeInfo().getBackground_color());
            // With a background image, the bitmap loads asynchronously through Glide; until it
            // arrives, the divider keeps whatever drawable it had before.
            if (!StringUtils.isBlank(forumActivity.getMainFeedThemeInfo().getBackground_image())) {
                // background image

                SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                        // Glide may deliver no bitmap, in which case the divider stays unchanged;
                        // any exception while building the pattern is printed and ignored.
                        if (resource != null) {
                            try {
                                Drawable d = new BitmapDrawable(getResources(), resource);
                                // setDivider can reset the divider height from the drawable, so
                                // the 15 px height is set again right after the new divider.
                                discussionListView.setDivider(ActionBarUtils.getBgPattern(backgroundColor, d));
                                discussionListView.setDividerHeight(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };
                // Caches the source image on disk, so later loads of the same theme image can be
                // served from disk.
                Glide.with(getActivity()).load(forumActivity.getMainFeedThemeInfo().getBackground_image()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);

            } else {
                // Without an image, the divider is a plain drawable of the theme's background
                // color.
                Drawable d = new ColorDrawable(backgroundColor);
                discussionListView.setDivider(d);
            }
            // Divider height is 15 pixels, not dp, so the gap looks thinner on denser screens.
            getListView().setDividerHeight(15);
        }

        super.getListView().setOnItemClickListener(this);

        // The scroll listener both asks for further pages and hides or shows the activity's tab
        // bar according to the scroll direction.
        super.getListView().setOnScrollListener(new EndlessScrollListener() {
            // First visible position seen in the previous scroll event; it starts at 0, so the
            // first downward movement hides the tabs.
            private int mLastFirstVisibleItem;

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                BaseListAdapter<Response> adapter = DiscussionsFragment.this.getAdapter();

                // Loads the next page only when paging is on, an adapter exists and the adapter's
                // page info pid is not "1". request(true) fetches the next page instead of
                // restarting.
                if (DiscussionsFragment.this.isPagingEnabled() && adapter != null && !adapter.getPageInfo().pid.equals("1")) {
                    DiscussionsFragment.this.request(true);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Compares the first visible positions of two events. A move from 3 to 4 hides the
                // tab bar, a move from 4 to 3 shows it, and equal positions change nothing.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (forumActivity != null) {
                        forumActivity.getTabHostFragment().hideTabsBar();
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    if (forumActivity != null) {
                        forumActivity.getTabHostFragment().showTabsBar();
                    }
                }
                // Remembered after both checks, so each event is compared only with the one just
                // before it.
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });


        // The header height is set only after the tab layout has been laid out, because its height
        // is zero before measurement.
        if (forumActivity != null && forumActivity.getTabHostFragment() != null) {
            ViewTreeObserver viewTreeObserver = forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself first, so the header height is copied once and not on
                        // every later layout pass.
                        forumActivity.getTabHostFragment().tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Changes the existing layout params in place; no requestLayout is made
                        // here, so the new height shows from the next layout of the list.
                        mHeaderView.getLayoutParams().height = forumActivity.getTabHostFragment().tabLayout.getHeight();

                    }
                });
            }
        }
        // Creates the ad provider only after the view exists, so pages loaded before this point
        // pass through insertAdCardsInList without ads.
        adProvider = new ManualAdCardsProvider();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // While doShowView is false the menu is left exactly as inflated, and the host activity is
        // not given a reference to it.
        if (!doShowView) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        // Outside search mode, the filter item is visible only when groups are active, and the
        // new-post item appears only for the community filter, with its icon tinted by the app
        // helper.
        if (!isSearch()) {

            MenuItem item = menu.findItem(R.id.action_filter);
            item.setVisible(AppUtils.isGroupActive());

            if (filter != FILTER_COMMUNITY) {
                menu.findItem(R.id.menu_new).setVisible(false);

            } else {
                menu.findItem(R.id.menu_new).setVisible(true);
                AppUtils.changeMenuItemColor(getContext(), menu.findItem(R.id.menu_new).getIcon());

            }
        }

        // Hands the configured menu to the host activity, which keeps the reference.
        forumActivity.setmMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        switch (item.getItemId()) {
            case R.id.menu_new:
                // Posting a new discussion goes through checks in order: the guest check must
                // pass, then an unverified email opens the reminder screen, then a VIP-only
                // comment setting shows a subscription screen, and only then is the new-discussion
                // screen opened.
                if (getBaseActivity().checkGuestUserWithWarning()) {

                    if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
                        startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
                    } else if (AppUtils.isVipCommentEnableShowDialog(true)) {

                        // With the new subscription system on but not enabled for this platform, a
                        // locked-package screen opens instead of any VIP offer.
                        if (AppUtils.isNewSubscriptionEnable() && !AppSession.getInstance().getObvoMexClient().
                                getNewSubscriptionInfoBean().isEnabled_for_android()) {
                            Intent intent = new Intent(getActivity(), PackageLockedActivity.class);
                            startActivity(intent);
                        } else {

                            // Shows NewVipPopupFragment when the new subscription system is on and
                            // BecomeVIPFragment otherwise, as a dimmed dialog with a close button.
                            DialogActivity.Builder b = new DialogActivity.Builder(getActivity()).
                                    fragmentClass
                                            (AppUtils.isNewSubscriptionEnable() ?
                                                    NewVipPopupFragment.class : BecomeVIPFragment.class)
                                    .dimBackground(true)
                                    .enableCloseButton(true);

                            b.show();
                        }


                    } else {
                        // Started for result with REQUEST_CODE; onActivityResult here acts only on
                        // REQUEST_CODE_EDIT, so this result is left to the base class.
                        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
                        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE);
                    }
                }
                break;


            // The filter action opens the host's drawer, where the filters are chosen.
            case R.id.action_filter:
                if (getActivity() != null) {
                    ((ForumActivity) getActivity()).openDrawer();
                }
                break;

        }

        // The base class still receives every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API listener only receives results while the fragment is started; onStop unregisters
        // it, so results that arrive later are not seen here.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

        // This local filter hides the field of the same name; the receiver it registers is not
        // exported, so only broadcasts from this app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
        ContextCompat.registerReceiver(getActivity(), mNotificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rebuilds the menu when the fragment stops, so items set here do not linger in the host's
        // menu.
        getBaseActivity().invalidateOptionsMenu();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
        // Unregistered on the same activity it was registered on in onStart, keeping each start
        // paired with one stop.
        getActivity().unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns the window to resize mode when the fragment leaves the screen; onResume sets pan
        // mode instead.
        revertToDefaultSoftInputBehavior();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped in a try block because unregisterReceiver throws when the receiver was never
        // registered, which happens when onCreate had no activity.
        if (receiver != null) {
            try {
                getBaseActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pan mode while visible makes the window shift rather than shrink the list when a
        // keyboard opens; both modes also keep the keyboard hidden on entry.
        overrideDefaultSoftInputBehavior();
        KeyBoard.hideActivityKeyboard(getActivity());
        if (getActivity() != null) {
          KeyBoard.hide(getActivity());
        }
        // A pending ignore action recorded in SharedPref triggers a full reload, and the flag is
        // cleared so the reload happens only once.
        if (  SharedPref.getInstance(getActivity()).isUserIgnoreActionTaken()) {
            swipeRefresh();
            SharedPref.getInstance(getActivity()).setUserIgnorAction(false);
        }
        // Pulls like and comment counts back into the rows after returning from other screens. The
        // cast sits inside the try, so an adapter of another type only logs an exception.
        if (getAdapter() != null) {
            try {
                ((DiscussionAdapter) getAdapter()).updateLikeAndComment();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Resize mode shrinks the window to make room for the keyboard; STATE_HIDDEN keeps it closed
     * when the window gains focus.
     */
    private void revertToDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Pan mode moves the window content up to keep the focused field visible instead of resizing
     * the list.
     */
    private void overrideDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    protected RequestType getRequestType() {
        // A search overrides every filter, so a search under the following filter still sends the
        // searched-groups request.
        if (isSearch()) {
            return RequestType.GetSerchedGroups;
        }

        // Maps each filter to its request; FILTER_COMMUNITY and any unknown value fall to
        // GetAllGroups.
        switch (filter) {
            case FILTER_FOLLOWING:
                return RequestType.GetFollowingGroups;
            case FILTER_NEAR_ME:
                return RequestType.GetNearMeGroups;
            case FILTER_POPULAR:
                return RequestType.GetAllPapularGroups;
            default:
                return RequestType.GetAllGroups;
        }
    }

    @Override
    protected RequestBuilder.PageBuilder getRequestBuilder() {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();

        // Every request, including the like request built from this builder, carries the saved
        // group id list.
        builder.setGroupIds(getGroupIds());

        // The query is added only in search mode, so filter requests never carry a q parameter.
        if (isSearch()) {
            builder.setQ(searchQuery);
        }
        return builder;
    }

    @Override
    protected BaseListAdapter<Response> createAdapter() {
        DiscussionAdapter adapter = new DiscussionAdapter(getActivity());

        // Sub-item clicks inside each row come back to onClick in this fragment.
        adapter.setOnSubItemClickListener(this);

        return adapter;
    }


    private ArrayList<String> getGroupIds() {
        // Reads the saved group list as one underscore-separated string.
        String groupIDs = SharedPref.getInstance(getActivity().getApplicationContext()).getGroupList(true);
        // Splitting on underscores and dropping blank parts and "0" turns, for example, "12_0__34"
        // into the list 12, 34.
        String[] GroupArryWithwhiteSpace = groupIDs.split("_");
        if (GroupArryWithwhiteSpace == null) return null;
        ArrayList<String> Grousids = new ArrayList<String>();
        for (int i = 0; i < GroupArryWithwhiteSpace.length; i++) {
            // An empty saved string splits into one empty part, which this check drops, so the
            // result is an empty list rather than a list holding an empty id.
            if (!StringUtils.isBlank(GroupArryWithwhiteSpace[i]) && !GroupArryWithwhiteSpace[i].equals("0"))
                Grousids.add(GroupArryWithwhiteSpace[i]);
        }

        return Grousids;
    }


    /**
     * Join and leave go through RestContext with only the group id; this fragment does not update
     * the row itself afterwards.
     */
    private void addGroupRequest(final Group group) {
        RestContext.addUserGroup(group.getId());

    }

    private void removeGroupRequest(final Group group) {

        RestContext.removeUserGroup(group.getId());

    }


    /**
     * Groups whose hide request is still outstanding, oldest first. Each IgnoreGroup result in
     * mApiListaner polls one entry, so results are matched to groups by the order the requests
     * were sent.
     */
    private Queue<Group> groupQueue = new LinkedList<>();

    private void hideGroupRequest(final Group group) {
        showProgressDialog(R.string.dialog_msg_wait);
        // Queued before the request is sent, so the group is already there when its result
        // arrives.
        groupQueue.add(group);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(group.getId());
        APIRequest request = builder.build();
        // Tagged with TAG_API, which mApiListaner subscribes to; the progress dialog shown above
        // is dismissed there.
        AppDelegate.getAPIClient().request(RequestType.IgnoreGroup, request, TAG_API);
    }

    private void reportGroupRequest(final Group group) {
        RestContext.reportGroup(group.getId());
    }

    /**
     * Created in the email share branch of showPopupMenu; showAlertDialog uses it later to request
     * permissions after an explanation.
     */
    private PermissionHelper permissionHelper;


    /**
     * Builds the group popup menu: the resource depends on membership, share items are hidden by
     * client settings, and owner-only or non-owner items are removed before the click handler is
     * attached.
     */
    public void showPopupMenu(View v,final  Group group){


        PopupMenu popupMenu = AppUtils.getPopupMenuWithIconsEnabled(getActivity(), v);


          // Members get the first menu resource and non-members the second; the index-based share
          // hiding below expects mail, the two social items and SMS to be the first four items in
          // both.
          if (isUserInGroup(group)) {
                popupMenu.inflate(R.menu.discassion_popupmenu1);
            } else {
                popupMenu.inflate(R.menu.discassion_popupmenu2);
            }

            //remove share authorisation by client
            if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
                // Items are hidden by position 0 to 3, not by id, so reordering either menu
                // resource would hide the wrong items.
                popupMenu.getMenu().getItem(0).setVisible(false);
            }
            if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook()) {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
            if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter()) {
                popupMenu.getMenu().getItem(2).setVisible(false);
            }
            if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
                popupMenu.getMenu().getItem(3).setVisible(false);
            }

            // Compares creator and current user ids without regard to case. Non-owners lose
            // delete, and if the creator is verified they also lose hide and report.
            if (!group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.hideFromMenu(R.id.menu_delete_discussion, popupMenu);
                GuestUser createBy = group.getCreatedBy();
                // A creator counts as verified when the verified string is "true" or "1" in any
                // case; a blank or null value counts as not verified.
                if (createBy != null && !StringUtils.isBlank(createBy.getVerified())
                        && (createBy.getVerified().equalsIgnoreCase("true") || createBy.getVerified().equalsIgnoreCase("1"))) {

                    AppUtils.hideFromMenu(R.id.menu_hide_discussion, popupMenu);
                    AppUtils.hideFromMenu(R.id.menu_report, popupMenu);

                }

            } else {
                // Owners cannot leave, report or join their own group, so those items are removed.
                AppUtils.hideFromMenu(R.id.menu_leave, popupMenu);
                AppUtils.hideFromMenu(R.id.menu_report, popupMenu);
                AppUtils.hideFromMenu(R.id.menu_join, popupMenu);
            }

            // Every branch that handles an item returns true to consume the click; ids not listed
            // fall through to return false.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int id = item.getItemId();

                    // When no share URL can be built, share items are consumed here with no action.
                    if ((id == R.id.menu_mail || id == R.id.menu_facebook || id == R.id.menu_twitter || id == R.id.menu_sms)
                            && AppUtils.getShareUrl(false, group.getId(), false) == null) return true;

                    // Built for each click but not read by any branch below.
                    JSONObject shareInfo = new JSONObject();
                    try {
                        shareInfo.put("" + group.getId(), group.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Email sharing first needs the storage permissions in the permissions field.
                    // When granted, it credits share coins, opens the email share and sends the
                    // two analytics events; the same steps run directly below when permission was
                    // already granted.
                    if (id == R.id.menu_mail) {
                        // The helper callback covers grant, decline, a needed explanation and a
                        // permanent decline.
                        permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                            private boolean hasAskedFor;

                            @Override
                            public void onPermissionGranted(String[] permissionName) {

                                // Coins are credited only when the client has a coin
                                // configuration, using its share amount with the fixed arguments
                                // false and 5.
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, 5, new OnResultListener<Response>() {
                                        @Override
                                        public void onResult(Response result) {

                                            // The coin callback may arrive after the fragment is
                                            // gone, so it checks isAlive before touching the
                                            // activity or strings.
                                            if (!isAlive()) {
                                                return;
                                            }

                                            // A failed coin credit shows a server error but does
                                            // not stop the share, which has already been started
                                            // below.
                                            if (!result.isSuccess()) {
                                                getBaseActivity().showMsgServerError(
                                                        getString(R.string.error_message_coin_api_failed)
                                                );
                                                return;
                                            }

                                        }

                                    });

                                SharingUtils.shareViaEmail(group, getBaseActivity());

                                AppDelegate.getInstance()
                                        .getGoogleAnalyticsProvider()
                                        .sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                                GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL,

                                                group.getType() + " - " + group.getName());


                                AppUtils.sendSharedEvent(getActivity(), group, null, "Email");


                            }

                            // A decline shows the explanation dialog, whose button asks again
                            // through requestAfterExplanation.
                            @Override
                            public void onPermissionDeclined(String[] permissionName) {
                                showAlertDialog(getString(R.string.permission_text),
                                        getString(R.string.permission_desc_msg),
                                        permissionName);
                            }

                            @Override
                            public void onPermissionNeedExplanation(String[] permissionName) {
                                // Shows the explanation only once per callback instance; later
                                // explanation requests in the same session of this callback are
                                // ignored.
                                if (!hasAskedFor) {

                                    showAlertDialog(getString(R.string.permission_text),
                                            getString(R.string.permission_desc_msg),
                                            permissions);

                                    hasAskedFor = true;
                                }

                            }

                            // After a permanent decline, PermissionHelper shows its own dialog,
                            // since asking again would not show the system prompt.
                            @Override
                            public void onPermissionPermanentlyDeclined(String permissionsName) {
                                PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionsName);
                            }
                        });
                        // Asks for permission only when not yet granted; the result then comes
                        // back through the callback above.
                        if (!permissionHelper.isPermissionGranted(permissions)) {
                            permissionHelper.request(permissions);
                        } else {


                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, 5, new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(Response result) {

                                        if (!isAlive()) {
                                            return;
                                        }

                                        if (!result.isSuccess()) {
                                            getBaseActivity().showMsgServerError(
                                                    getString(R.string.error_message_coin_api_failed)
                                            );
                                            return;
                                        }

                                    }

                                });

                            SharingUtils.shareViaEmail(group, getBaseActivity());

                            AppDelegate.getInstance()
                                    .getGoogleAnalyticsProvider()
                                    .sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                            GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL,

                                            group.getType() + " - " + group.getName());


                            AppUtils.sendSharedEvent(getActivity(), group, null, "Email");
                        }
                        return true;

                    } else if (id == R.id.menu_facebook) {


                        // Coins are credited before the share URL is checked again here, so the
                        // credit request goes out even if this branch later returns without
                        // sharing.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, 5, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {

                                    if (!isAlive()) {
                                        return;
                                    }

                                    if (!result.isSuccess()) {
                                        getBaseActivity().showMsgServerError(
                                                getString(R.string.error_message_coin_api_failed)
                                        );
                                        return;
                                    }

                                }

                            });


                        // The share URL is looked up again and passed on; the shared link and the
                        // image URL are sent to the social share helper.
                        if (AppUtils.getShareUrl(false, group.getId(), false) == null) return true;

                        shareFacebook(AppUtils.getShareUrl(false, group.getId(), false), group.getImgFullUrl());

                        AppDelegate.getInstance()
                                .getGoogleAnalyticsProvider()
                                .sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                        GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_FACEBBOK,

                                        group.getType() + " - " + group.getName());

                        AppUtils.sendSharedEvent(getActivity(), group, null, "Facebook");
                        return true;


                    } else if (id == R.id.menu_twitter) {


                        // Same order as the menu_facebook branch: coin credit, URL check, share,
                        // analytics event and shared event.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, 5, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {

                                    if (!isAlive()) {
                                        return;
                                    }

                                    if (!result.isSuccess()) {
                                        getBaseActivity().showMsgServerError(
                                                getString(R.string.error_message_coin_api_failed)
                                        );
                                        return;
                                    }

                                }

                            });

                        if (AppUtils.getShareUrl(false, group.getId(), false) == null) return true;
                        shareTwitter(AppUtils.getShareUrl(false, group.getId(), false), group.getImgFullUrl());

                        AppDelegate.getInstance()
                                .getGoogleAnalyticsProvider()
                                .sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                        GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_TWITTER,

                                        group.getType() + " - " + group.getName());
                        AppUtils.sendSharedEvent(getActivity(), group, null, "Twitter");


                        return true;

                    } else if (id == R.id.menu_sms) {

                        // SMS sharing builds the text from the share string, a space and the share
                        // URL, e.g. the share string followed by a space and the group link.
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false, 5, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {

                                    if (!isAlive()) {
                                        return;
                                    }

                                    if (!result.isSuccess()) {
                                        getBaseActivity().showMsgServerError(
                                                getString(R.string.error_message_coin_api_failed)
                                        );
                                        return;
                                    }

                                }

                            });


                        if (AppUtils.getShareUrl(false, group.getId(), false) == null) return true;
                        String message = getString(R.string.share_feed_card_sms) + " " +
                                AppUtils.getShareUrl(false, group.getId(), false);
                        SharingUtils.shareViaSMS(message, null, getBaseActivity());

                        AppDelegate.getInstance()
                                .getGoogleAnalyticsProvider()
                                .sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
                                        GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_SMS,

                                        group.getType() + " - " + group.getName());


                        AppUtils.sendSharedEvent(getActivity(), group, null, "SMS");
                        return true;

                    } else if (id == R.id.menu_leave) {
                        // Leaving sends RestContext.removeUserGroup; the row stays in the list
                        // until the next reload.
                        removeGroupRequest(group);
                        return true;

                    } else if (id == R.id.menu_join) {
                        addGroupRequest(group);
                        return true;

                    } else if (id == R.id.menu_hide_discussion) {
                        // Hiding goes through the queued IgnoreGroup request, whose result removes
                        // the row.
                        hideGroupRequest(group);
                        return true;

                    } else if (id == R.id.menu_report) {
                        reportGroupRequest(group);
                        return true;
                    } else if (id == R.id.menu_delete_discussion) {


                        // Deleting asks first; on yes it removes the row from the adapter, sends
                        // the delete request and drops the locally stored interactions for that
                        // group, in that order.
                        AlertDialog confirmationDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        getAdapter().remove(group);
                                        deleteGroupRequest(group);
                                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                                    }
                                })

                                .setNegativeButton(R.string.button_no, null)
                                .create();
                        // The dialog's buttons exist only after show(), which is why they are
                        // styled after this call and checked for null.
                        confirmationDialog.show();

                        // The yes action sits on the neutral button, so the neutral and negative
                        // buttons are the ones recolored and set to mixed case.
                        Button button = confirmationDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (button != null) {
                            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                            button.setAllCaps(false);
                        }
                        Button button1 = confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (button1 != null) {
                            button1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                            button1.setAllCaps(false);
                        }

                        return true;
                    }

                    return false;
                }
            });
            popupMenu.show();


    }


    /**
     * Delete requests go through RestContext by group id; all three delete paths in this fragment
     * end here.
     */
    private void deleteGroupRequest(final Group group) {
        RestContext.deleteSelfForumGroup(group.getId());


    }

    public void shareFacebook(final String url, String imageUrl) {
        SharingUtils.shareViaFBGroup(getActivity(), url, imageUrl);

    }

    public void shareTwitter(final String url, String imageUrl) {
        SharingUtils.shareViaTwitterGroup(getActivity(), url, imageUrl);
    }


    /**
     * Membership comes from the local data context, not from the group object.
     */
    private boolean isUserInGroup(Group group) {
        return AppDelegate.getDataContext().isUserGroup(group.getId());
    }

    /**
     * Adds one like to every Group row whose id matches, then redraws; rows of other types are
     * skipped.
     */
    private void likeGroup(String groupId) {

        for (int index = 0; index < getAdapter().getCount(); index++) {

            // The list also holds ad cards, so only Group rows are checked.
            if (getAdapter().getItem(index) instanceof Group) {
                Group item = (Group) getAdapter().getItem(index);
                if (item.getId().equals(groupId)) {
                    item.increaseLikeCount();
                }
            }
        }
        // Redraws the list once, after every matching row has been updated.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Takes one like back from every matching Group row; used to undo likeGroup when the server
     * rejects the like.
     */
    private void removelikeGroup(String groupId) {
        for (int index = 0; index < getAdapter().getCount(); index++) {

            if (getAdapter().getItem(index) instanceof Group) {
                Group item = (Group) getAdapter().getItem(index);
                if (item.getId().equals(groupId)) {
                    item.decreaseLikeCount();
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }


    /**
     * Blocking call, so callers run it off the main thread. It reuses the page builder, which also
     * carries the group ids and, in search mode, the query.
     */
    private Response requestLikeGroupSync(Group groups) {
        RequestBuilder.PageBuilder builder = getRequestBuilder();
        builder.setPathIds(groups.getId());
        // Tagged with TAG_LIKE_GROUP, which mApiListaner also subscribes to.
        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, builder.build(), TAG_LIKE_GROUP);
    }


    /**
     * Opens the image viewer with the full image URL as the intent data; a group without an image
     * URL does nothing.
     */
    private void showImage(final Group group) {
        String path = group.getImgFullUrl();

        if (path != null) {
            final Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            Uri uri = Uri.parse(path);
            intent.setData(uri);
            startActivity(intent);
        }
    }


    /**
     * On Click CallbacK's
     */

    @Override
    public void onClick(View view, final Response response, int position) {

        // Group rows are handled by the id of the tapped view; views not listed do nothing.
        if (response instanceof Group) {
            final Group group = (Group) response;
            switch (view.getId()) {
                // The card action icon opens the activity's card menu; picks from it return to
                // onDefaultPopupClick.
                case R.id.ivCardActionMenu:


                    getBaseActivity().showCardMenu(group,getListView(),view, this);


                    break;
                // The more-options icon builds its popup only when the guest check passes.
                case R.id.iv_more_options:


                    if (getBaseActivity().checkGuestUserWithWarning()) {
                        showMoreOptionsPopup(view, group);
                    }

                    break;

                // A like is sent only by a passing guest check, on someone else's post, that the
                // user has not liked yet; each failed check returns without any change.
                case R.id.ivLike:
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                    if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                        return;
                    }
                    if (group.isLikedBy()) {
                        return;
                    }
                    AppUtils.sendLikedevent(getActivity(), group, null);
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);

                    // The like count goes up at once on the UI thread, before the server answers.
                    likeGroup(group.getId());
                    // The blocking like request runs on its own thread. On failure the local like
                    // is undone on the UI thread; on success coins and an analytics event follow.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Response responce = requestLikeGroupSync(group);
                            if (!responce.isSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removelikeGroup(group.getId());
                                    }
                                });

                            } else {
                                // Coin credit for a like uses the like amount with the fixed
                                // arguments 0, true and 11.
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                                    CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), 0, true, 11, new OnResultListener<Response>() {
                                        @Override
                                        public void onResult(Response result) {
                                            if (!result.isSuccess()) {
                                                if (isAlive())
                                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                                return;
                                            }

                                        }
                                    });
                                // Analytics call made only after a successful like.
                                TammAnalyticsManager.callNewTammAnalytics("feed_forum","ForumLike",false,null,false,null,null,null,null,null);
                            }

                        }
                    }).start();
                    break;

                // Both the comment icon and the comment text open the chat for this group.
                case R.id.ivComment:
                case R.id.tv_comment:

                    MainUser mainUser = AppSession.getInstance().getMainUser();

                    // When the client limits forum comments to VIP users, a non-VIP user gets the
                    // subscription popup and the chat is not opened; the break leaves the switch.
                    if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_forum_comments_to_vip()) {

                     // A null main user passes this check and goes on to open the chat.
                     if (mainUser != null && !mainUser.isObvoMexVip()) {


                          new DialogActivity.Builder(getActivity())
                                    .fragmentClass
                                            (AppUtils.isNewSubscriptionEnable() ?
                                                    NewVipPopupFragment.class : BecomeVIPFragment.class)
                                    .dimBackground(true)
                                    .enableCloseButton(true).show();
                            break;
                     }


                    }
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getActivity(), group, null);
                    // The tracker is cleared and then given this group's current counts, so the
                    // chat screen starts from them. For example, 7 likes, 3 comments and a like by
                    // the user add (id, 7, 3, 1).
                    LikeAndCommentTracker likeAndCommentTracker = LikeAndCommentTracker.getInstance();
                    likeAndCommentTracker.clearTrackerArrayList();
                    int likeCount = group.getLikes();
                    int commentCount = group.getMessagesCount();
                    likeAndCommentTracker.addItem(group.getId(), likeCount, commentCount, group.isLikedBy() ? 1 : 0);
                    // Opens the chat in its card-based layout; a row tap through onItemClick uses
                    // the plain chat instead.
                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
                    break;


                 // Media taps play a video when the group has one and show the full image
                 // otherwise.
                 case R.id.ivDiscussionImage:
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getActivity(), group, null);
                    if (group.hasVideo()) {
                        Intent intent = new Intent(getActivity(), InternalVideoPlayer.class);
                        intent.putExtra("url", group.getVideoFullUrl());
                        intent.putExtra("card_content_id", group.getId());
                        startActivity(intent);
                        // Returns from the whole method after starting the video, which skips the
                        // ad-card check at the end.
                        return;
                    }else {
                        showImage(group);
                    }

                    break;

                // Tapping the author opens their profile; the interaction events are sent before
                // the guest check, so they are counted even for guests.
                case R.id.ivUserPicture:
                case R.id.tvUserName:
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                    AppUtils.sendEngagedevent(getActivity(), group, null);
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                    MainUser mainUser1 = AppSession.getInstance().getMainUser();
                    // With profiles limited to VIP users, a non-VIP user sees the subscription
                    // popup instead of the profile.
                    if (AppUtils.isAccessToUserProfileToVip()){
                        if (mainUser1 != null && !mainUser1.isObvoMexVip()) {
                            DialogActivity.Builder b = new DialogActivity.Builder(getActivity())
                                    .fragmentClass
                                            (AppUtils.isNewSubscriptionEnable() ?
                                                    NewVipPopupFragment.class : BecomeVIPFragment.class)
                                    .dimBackground(true)
                                    .enableCloseButton(true);

                            b.show();
                            break;
                        }}
                    // The profile opens from the creator's bundle.
                    ApplicationPager.openProfile(getActivity(), group.getCreatedBy().toBundle());
                    break;
            }
        }
        // Checked separately from Group, so ad and feed cards also reach handleAdCardsClick.
        if (response instanceof NewsFeedItem) {

            NewsFeedItem newsFeedItem = (NewsFeedItem) response;
            handleAdCardsClick(view, newsFeedItem);
        }
    }

    /**
     * Builds the more-options popup from the forum post list and trims it by ownership and creator
     * verification before showing it.
     */
    private void showMoreOptionsPopup(View v, Group group) {

        // Items are removed by the ordinal of the CardOptionsPopUp constants, so the list must
        // follow that enum's order.
        List<PopupItem> cardMenuPopupListForumPost = AppUtils.getCardMenuPopupListForumPost(getContext());
        // Trimming happens only when the guest check passes; otherwise the full list is shown.
        if (getBaseActivity().checkGuestUserWithWarning()) {
            // Owners keep edit and delete but lose report and ignore; other users lose edit and
            // delete.
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {

                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());


            } else {

                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }

            // A verified creator, with verified equal to "true" or "1" in any case, cannot be
            // reported or ignored.
            GuestUser createBy = group.getCreatedBy();
            if (createBy != null && !StringUtils.isBlank(createBy.getVerified())
                    && (createBy.getVerified().equalsIgnoreCase("true") || createBy.getVerified().equalsIgnoreCase("1"))) {

                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(cardMenuPopupListForumPost, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }


        // Picks come back as ordinals and are mapped through CardOptionsPopUp; values not listed
        // here are ignored.
        AppUtils.showPopup(getActivity(), getListView(), v, group, cardMenuPopupListForumPost).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int id, Object item, Popup.DefaultPopupClickListener popupClickListener) {
                switch (Constants.CardOptionsPopUp.values()[id]) {
                    case MENU_EDIT: editUserDiscussion(group); break;
                    case MENU_DELETE: deleteUserDiscussion(group); break;

                    case MENU_REPORT: reportGroupRequest(group); break;
                    case MENU_START_IGNORE_USER:
                        showIgnoreUserDialog(group.getCreatedBy()
                        );
                        break;
                }
            }
        });
    }

    /**
     * Asks to confirm ignoring the author, naming them in the message, and calls requestIgnoreUser
     * only on the positive button.
     */
    private void showIgnoreUserDialog(final GuestUser ignoreUser) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)



                .setMessage(getString(R.string.ignore_user_confirmation_msg, ignoreUser.getDisplayName()));

        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(ignoreUser);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog d = builder.create();
        d.show();


        // Buttons are read after show(), because AlertDialog creates them only when it is shown.
        Button button = d.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            button.setAllCaps(false);
        }
        Button button1 = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button1 != null) {
            button1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            button1.setAllCaps(false);
        }
    }


    /**
     * Ignores a user with a blocking request on a background thread and reports the outcome on the
     * UI thread.
     */
    private void requestIgnoreUser(final GuestUser ignoreUser) {

        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(ignoreUser.getId());

                // requestSync is called without a tag here, unlike the like request.
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build());

                // On failure the progress dialog closes and a warning says the change did not take
                // effect.
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On success the user id is added to the saved ignored list and saved
                            // before the local discussion messages from that user are removed.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoreUser.getId());
                            AppDelegate.getUserManager().save();
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoreUser.getId());

                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                            // Clears the list and calls refresh, so the rows are reloaded from the
                            // server without the ignored user's posts.
                            if (getAdapter() != null) {
                                getAdapter().clear();
                            }
                            refresh();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens the editor with the group as a bundle; the edited group comes back in onActivityResult
     * under REQUEST_CODE_EDIT.
     */
    private void editUserDiscussion(Group group) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, group.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }




    /**
     * Same confirmation and delete steps as the delete item of the group popup menu: remove the
     * row, send the request, drop local interactions.
     */
    private void deleteUserDiscussion(final Group group) {
        AlertDialog confirmationDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed before the delete request is sent and is not restored
                        // if the request fails.
                        getAdapter().remove(group);
                        deleteGroupRequest(group);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                    }
                })

                .setNegativeButton(R.string.button_no, null)
                .create();
        confirmationDialog.show();


        Button button = confirmationDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            button.setAllCaps(false);
        }
        Button button1 = confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button1 != null) {
            button1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            button1.setAllCaps(false);
        }
    }

    /**
     * Click handlings
     */
    private void handleAdCardsClick(View view, NewsFeedItem newsFeedItem) {

        // Ad cards may handle the click themselves; when handleAdCardClick returns true nothing
        // else runs.
        if (newsFeedItem.isAdCard()) {
            if (newsFeedItem.handleAdCardClick(getBaseActivity(), view)) {

                return;
            }
        }

        // Remaining taps on feed cards map to comment, like and card menu; other views are
        // ignored.
        switch (view.getId()) {
            case R.id.tv_comment:
            case R.id.ivComment:
                // A true commentClicked blocks opening the chat, so repeated taps do nothing until
                // onGroupOpen clears it.
                if (!commentClicked)
                    openChatScreen(newsFeedItem);
                break;

            case R.id.ivLike:
                onAdLikeClick(newsFeedItem);
                break;

            // Opens the card menu for a feed card only while the fragment is alive.
            case R.id.ivCardActionMenu:
                if (isAlive())
                    getBaseActivity().showCardMenu(newsFeedItem, getListView(), view);
                break;
        }

    }


    /**
     * Opens the discussion for a feed card after the alive and guest checks, and redraws that card
     * when the discussion reports a change.
     */
    private void openChatScreen(NewsFeedItem newsFeedItem) {
        if (isAlive()) {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                getBaseActivity().openDiscussion(newsFeedItem, false, this, new OnItemRefreshListener() {
                    @Override
                    public void onItemRefresh(NewsFeedItem newsFeedItem) {
                        refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);

                    }
                });
            }
        }
    }


    /**
     * Asks the activity to like the feed card and redraws the card when the like finishes.
     */
    private void onAdLikeClick(final NewsFeedItem newsFeedItem) {

        if (getBaseActivity().checkGuestUserWithWarning()) {
            getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem newsFeedItem) {
                    refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);

                }
            });
        }
    }


    /**
     * Redraws one visible row in place instead of redrawing the whole list; ids that are not on
     * screen are left alone.
     */
    private void refreshChild(String cardId, NewsFeedFragment.RefreshType refreshType) {
        ListView discussionListView = getListView();
        // A null id, such as a broadcast without an itemID extra, or a missing list ends the call
        // at once.
        if (cardId == null || discussionListView == null)
            return;

        // Only visible positions are scanned; these positions count the header row too, matching
        // getItemAtPosition.
        int firstVisibleClosest = discussionListView.getFirstVisiblePosition();
        int lastVisibleClosest = discussionListView.getLastVisiblePosition();

        for (int index = firstVisibleClosest; index <= lastVisibleClosest; index++) {

            try {
                // Group rows fail this cast; the exception is logged and the loop goes on to the
                // next position.
                NewsFeedItem newsFeedItem = (NewsFeedItem) discussionListView.getItemAtPosition(index);

                if (newsFeedItem != null && cardId.equals(newsFeedItem.getId())) {

                    // Child views are indexed from the first visible row, so with first 5 and a
                    // match at 7 the child at index 2 is used.
                    View view = discussionListView.getChildAt(index - firstVisibleClosest);

                    switch (refreshType) {

                        // A full refresh clears the item's image-refresh flag before rebinding.
                        case COMPLETE_ITEM:
                            newsFeedItem.setDoRefreshImages(false);
                            break;

                        // A count refresh first copies stored like and comment data into the item.
                        case REFRESH_LIKE_COMMENT_COUNT:
                            updateLikeCommentCount(newsFeedItem);
                            break;
                    }


                    // Passing the existing child view makes the adapter rebind it in place, which
                    // updates the row without a notifyDataSetChanged.
                    discussionListView.getAdapter().getView(index, view, discussionListView);

                    // Stops at the first match, so a card that appears twice is redrawn only once.
                    return;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }



    /**
     * Paging is always on, so the scroll listener's next-page check depends only on the adapter
     * and its page info.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void updateLikeCommentCount(NewsFeedItem newsFeedItem) {
        // Only ad cards are updated, from the like and comment data stored for that card; other
        // items and missing data are left as they are.
        if (newsFeedItem != null && newsFeedItem.isAdCard()) {
            LikeCommentData adData = AppDelegate.getDataContext().getAdCard(newsFeedItem.getId());

            if (adData != null) {

                newsFeedItem.setHas_liked(adData.isLikedByMainUser() ? 1 : 0);
                newsFeedItem.setLikes_count(adData.getLikeCount());
                newsFeedItem.setTotalComments(adData.getCommentCount());
            }
        }
    }

    /**
     * A tap on the row itself opens the plain chat for a Group; the header and ad rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        if (item instanceof Group) {
            ApplicationPager.openDiscussionChatOnly(getActivity(), (Group) item);
        }

    }

    @Override
    public int getFilter() {
        return filter;
    }

    /**
     * Storage permissions requested before email sharing in the group popup menu.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Explains a permission and asks again through permissionHelper when the button is pressed, so
     * the helper must have been created first in the email branch.
     */
    private void showAlertDialog(String title, String description, final String[] permission) {

        new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(description)
                .setPositiveButton(getString(R.string.request_btn_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                })
                .create().show();
    }

    /**
     * Set by the host; onCreateOptionsMenu reads it the next time the menu is built.
     */
    public void showSearchView(boolean b) {
        doShowView = b;
    }

    /**
     * Full reload: clears the rows and ad slots, resets paging and requests the first page with
     * the loader showing. Does nothing before the adapter exists.
     */
    public void refreshFragment() {
        if (getAdapter() != null) {
            getAdapter().clear();

            // Ad placement restarts too, so the reloaded first page gets ads placed again.
            adProvider.clear();

            getAdapter().notifyDataSetChanged();
            // PageInfo.NULL restarts paging, so request(false) loads from the first page.
            getAdapter().setPageInfo(PageInfo.NULL);
            showLoaderView();
            request(false);

        }
    }

    /**
     * Reloads from the first page without clearing rows or ads, unlike refreshFragment.
     */
    public void callAPi() {
        getAdapter().setPageInfo(PageInfo.NULL);
        request(false);
    }

    /**
     * Handles picks from the activity's card menu; only Group items are acted on, and id is an
     * ordinal of PopupId.
     */
    @Override
    public void onDefaultPopupClick(int id, Object item) {
        if (!(item instanceof Group) ) {
            return;
        }

        final Group group = (Group) item;

        switch (Constants.PopupId.values()[id]) {
            case MENU_REPORT: reportGroupRequest(group); break;
            case MENU_DELETE_DISCUSSION:
                AlertDialog confirmationDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                        .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

                            // On yes, the matching group is removed straight from the adapter's
                            // item list, then the list is redrawn and the delete and local
                            // clean-up run.
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.dialog_msg_wait);
                                // The list from getAllItems is changed in place, and
                                // notifyDataSetChanged after the loop shows the change.
                                List<Response> list = getAdapter().getAllItems();
                                int index = 0;
                                for (index = 0; index < list.size(); index++) {
                                    Response response  = list.get(index);

                                    if (response instanceof Group) {

                                        Group newsFeedItemTemp = (Group) list.get(index);
                                        // Stops at the first match, so only one row with that id
                                        // is removed.
                                        if (group.getId().equals(newsFeedItemTemp.getId())) {
                                            list.remove(index);
                                            break;
                                        }
                                    }

                                }

                                // The progress dialog is shown and closed on the same thread
                                // within this handler, before the delete request goes out.
                                dismissProgressDialog();
                              getAdapter().notifyDataSetChanged();
                                deleteGroupRequest(group);
                                AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                            }
                        })

                        .setNegativeButton(R.string.button_no, null)
                        .create();
                confirmationDialog.show();

                Button button = confirmationDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (button != null) {
                    button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    button.setAllCaps(false);
                }
                Button button1 = confirmationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (button1 != null) {
                    button1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    button1.setAllCaps(false);
                }
                break;
            // Copies the group's share URL to the clipboard.
            case COPYLINK:
                AppUtils.copyStringToClipboard(getActivity(),AppUtils.getShareUrl(false,group.getId(),false));
                break;
        }


    }

    /**
     * Called when a group opens; clears commentClicked, so the next comment tap on an ad card
     * opens the chat again.
     */
    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    /**
     * Sets commentClicked, which blocks further comment taps on ad cards until onGroupOpen.
     */
    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    /**
     * Redraws the given feed card in full once it is ready for tracking.
     */
    @Override
    public void onGroupReadyForTracker(NewsFeedItem newsFeedItem) {
        refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
    }

    @Override
    public void onGroupLiveChat(Bundle groupBundle) {

    }

    /**
     * Called by the base class for each loaded page. Ad cards are placed by the provider using the
     * app's native ads manager, and before onViewCreated the page passes through unchanged.
     */
    @Override
    protected ResponseList insertAdCardsInList(ResponseList responses) {
        if (adProvider != null) {
            return adProvider.insertAdCardsInList(responses, AppDelegate.getNativeAdsManager());
        }
        return responses;
    }


    /**
     * Clears ad slots after the base refresh, so ads are placed anew in the reloaded pages.
     */
    @Override
    protected void refresh() {
        super.refresh();
        if (adProvider != null) {
            adProvider.clear();
        }
    }

    /**
     * Random id unique to this fragment instance, so each instance subscribes only to its own
     * request tags.
     */
    private final String INSTANCE_ID = UUID.randomUUID().toString();
    /**
     * Declared before mApiListaner, so both tags already hold their values when the listener is
     * created and subscribes to them.
     */
    private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;

    /**
     * Registered in onCreate for group deletion and user feed changes, and released in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A group deletion reloads the whole list.
            if (intent.getAction().equalsIgnoreCase("action_group_delete") ||
                    intent.getAction().equalsIgnoreCase("dss")) {

                refresh();

            } else if (intent.getAction().equals("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED")) {


                // A feed change redraws only the card with the given itemID, refreshing its like
                // and comment counts.
                String itemID = intent.getStringExtra("itemID");
                refreshChild(itemID, NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);

            }
        }
    };


    /**
     * Replaces the edited group in the list, only when the adapter is a DiscussionAdapter.
     */
    private void onGroupUpdated(Group group) {

        if (getAdapter() instanceof DiscussionAdapter) {
            ((DiscussionAdapter) getAdapter()).updateItem(group);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result is handled; the group comes back as a bundle and is
        // converted back into a Group.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            Group groupChange = (Group) ConversionHelper.objectFromBundle(data.getBundleExtra(NewDiscussionActivity.GROUP));
            if (groupChange != null) {
                onGroupUpdated(groupChange);
            }
        }
    }

    /**
     * Simple message dialog with the client name as title and an OK button colored after show().
     */
    private void showAlert(String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();


        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            button.setAllCaps(false);
        }
    }

    /**
     * Receives results for TAG_API and TAG_LIKE_GROUP while registered between onStart and onStop,
     * and branches on the request type of each result.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            // Subscribes to both tags when the listener is initialized; results with other tags
            // are not delivered here.
            addSubscription(TAG_API);
            addSubscription(TAG_LIKE_GROUP);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {

            RequestType type = response.getRequestType();


            switch (type) {

                // Every hide result closes the progress dialog and takes the oldest queued group,
                // whether it succeeded or not, so the queue stays in step with the requests sent.
                case IgnoreGroup:
                    dismissProgressDialog();
                    final Group deleted = groupQueue.poll();

                    // On success the row is removed on the UI thread; on failure the response
                    // error is shown and the row stays.
                    if (response.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter().remove(deleted);
                                getAdapter().notifyDataSetChanged();
                            }
                        });
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
                // A successful like result credits coins with the like amount and the fixed
                // arguments true and 11; a failed one shows the response error.
                case LikeGroup:
                    if (!response.isSuccess()) {
                        getBaseActivity().showResponseError(response);
                    } else {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getLike(), true, 11, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {

                                    if (!isAlive()) {
                                        return;
                                    }

                                    if (!result.isSuccess()) {
                                        getBaseActivity().showMsgServerError(
                                                getString(R.string.error_message_coin_api_failed)
                                        );
                                        return;
                                    }

                                }

                            });

                    }
                    break;
            }
        }
    };

    /**
     * Shows a popup when a group has been reported; registered in onStart and released in onStop.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(intent.getAction())) {
                PopupUtils.showPopup(getActivity(), R.string.group_reported);
            }
        }
    };

}
