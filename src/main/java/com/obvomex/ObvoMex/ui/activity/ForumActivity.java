package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The forum. Tabs of forum posts (community, following, near me, popular; the tab named by
 * the "discussions_filter" extra is chosen first), or the results of "search_query" when given;
 * the group filter (GroupNavigationFragment) in a drawer on the right.
 */
public class ForumActivity extends BaseActivity implements TabHostFragment.TabListener,
        GroupNavigationFragment.GroupApplyCallback {

    private static final String TAG_GROUP_NAVIGATION = "forum_group_navigation";

    private TabHostFragment tabHostFragment;
    private DrawerLayout drawerLayout;
    private Menu mMenu;
    private int filter;
    private String searchQuery;

    /**
     * The forum's search results for query.
     */
    public static void startSearch(Context context, String query) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(DiscussionsFragment.EXTRA_SEARCH_QUERY, query);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_activity_forum);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        FeaturedFeeds theme = getMainFeedThemeInfo();
        if (theme != null && !StringUtils.isBlank(theme.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, theme.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }
        filter = getIntent().getIntExtra(DiscussionsFragment.EXTRA_FILTER, DiscussionsFragment.FILTER_COMMUNITY);
        searchQuery = getIntent().getStringExtra(DiscussionsFragment.EXTRA_SEARCH_QUERY);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The forum's post lists customise the menu (new post, group filter) in this screen.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedState) {
                if (fragment instanceof DiscussionsFragment) {
                    ((DiscussionsFragment) fragment).showSearchView(true);
                }
            }
        }, true);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GroupNavigationFragment navigation = (GroupNavigationFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_GROUP_NAVIGATION);
        if (navigation == null) {
            navigation = new GroupNavigationFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screensa_forum_drawer, navigation, TAG_GROUP_NAVIGATION)
                    .commitAllowingStateLoss();
        }
        navigation.setDrawer(drawerLayout);
        navigation.setGroupApplyCallback(this);
        enableTabs();
    }

    @Override
    public Tab[] getTabs() {
        if (!StringUtils.isBlank(searchQuery)) {
            return new Tab[]{new Tab(getString(R.string.search_results), DiscussionsFragment.class,
                    discussionsArgs(DiscussionsFragment.FILTER_COMMUNITY, searchQuery))};
        }
        return new Tab[]{
                new Tab(getString(R.string.screensa_forum_community), DiscussionsFragment.class,
                        discussionsArgs(DiscussionsFragment.FILTER_COMMUNITY, null)),
                new Tab(getString(R.string.screensa_forum_following), DiscussionsFragment.class,
                        discussionsArgs(DiscussionsFragment.FILTER_FOLLOWING, null)),
                new Tab(getString(R.string.screensa_forum_near_me), DiscussionsFragment.class,
                        discussionsArgs(DiscussionsFragment.FILTER_NEAR_ME, null)),
                new Tab(getString(R.string.screensa_forum_popular), DiscussionsFragment.class,
                        discussionsArgs(DiscussionsFragment.FILTER_POPULAR, null))
        };
    }

    private static Bundle discussionsArgs(int filter, String query) {
        Bundle args = new Bundle();
        args.putInt(DiscussionsFragment.EXTRA_FILTER, filter);
        if (query != null) {
            args.putString(DiscussionsFragment.EXTRA_SEARCH_QUERY, query);
        }
        return args;
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (tabHostFragment != null) {
            tabHostFragment.showFragment(tab.getFragmentClazz(), tab.getBundle());
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
        if (StringUtils.isBlank(searchQuery) && filter > DiscussionsFragment.FILTER_COMMUNITY) {
            Tab[] tabs = getTabs();
            if (filter < tabs.length) {
                tabHostFragment.selectTab(tabs[filter].getTitle());
            }
        }
    }

    public TabHostFragment getTabHostFragment() {
        return tabHostFragment;
    }

    /**
     * The community's main theme (background, card colours) the forum lists are drawn in.
     */
    public FeaturedFeeds getMainFeedThemeInfo() {
        return SharedPref.getInstance(this).getMainThemeInfoObject();
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * The menu as the shown post list set it up.
     */
    public void setmMenu(Menu menu) {
        this.mMenu = menu;
    }

    /**
     * The group filter changed: the shown post list starts again with it.
     */
    @Override
    public void onApplyGroupFilter() {
        if (tabHostFragment == null || !tabHostFragment.isAdded()) {
            return;
        }
        Fragment shown = tabHostFragment.getChildFragmentManager().findFragmentById(R.id.tab_host_container);
        if (shown instanceof DiscussionsFragment) {
            ((DiscussionsFragment) shown).refreshFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            AppUtils.changeSearchViewCursor(this, searchView);
            AppUtils.changeSearchViewTextColor(this, searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (StringUtils.isBlank(query)) {
                        return false;
                    }
                    startSearch(ForumActivity.this, query.trim());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        AppUtils.changeMenuItemColor(this, searchItem.getIcon());
        AppUtils.changeMenuItemColor(this, menu.findItem(R.id.action_filter).getIcon());
        AppUtils.changeMenuItemColor(this, menu.findItem(R.id.action_dm).getIcon());
        AppUtils.changeMenuItemColor(this, menu.findItem(R.id.menu_user_search).getIcon());
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_dm) {
            if (checkGuestUserWithWarning()) {
                ApplicationPager.openMyActivityWithDesiredTab(this, getString(R.string.title_messages));
            }
            return true;
        } else if (id == R.id.menu_user_search) {
            if (checkGuestUserWithWarning()) {
                AppUtils.openSearchActivity(this);
            }
            return true;
        }
        // new post and the group filter are the post list's
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        super.onBackPressed();
    }
}
