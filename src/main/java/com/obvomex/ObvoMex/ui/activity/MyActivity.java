/*
 * Shows the user's notifications, discussions and messages as three tabs inside a TabHostFragment.
 * onActivityCreated reads an optional tab name from the intent, sets up a themed toolbar and calls
 * enableTabs. The host then calls onTabsInitialized, which stores the host, adjusts the tab strip
 * on wider screens, places the container below the tabs and selects the requested tab.
 * onTabSelected passes selections to the stored host and ignores them until it is set.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.MyDiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.NotificationsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class MyActivity extends BaseActivity implements TabHostFragment.TabListener {
    public static final String TAB_NAME = "TAB_NAME";
    /**
     * An empty string means no tab is preselected; it is replaced only when the intent carries
     * TAB_NAME.
     */
    private String tabNameToBeSelected = "";
    private TabHostFragment tabHostFragment;
    private Toolbar toolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra(TAB_NAME)) {
            tabNameToBeSelected = getIntent().getStringExtra(TAB_NAME);
        }
        toolbar = AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(this).getMainThemeInfoObject();
        // Uses the default theme colour when no theme is saved or its header colour is blank,
        // otherwise the saved colour.
        if (mainThemeInfoObject == null || StringUtils.isBlank(mainThemeInfoObject.getHeader_theme_color())) {
            ActionBarUtils.makeActionBarThemeColored(this);
        } else {
            ActionBarUtils.setColor(this, mainThemeInfoObject.getHeader_theme_color());
        }

        enableTabs();
    }

    @Override
    public Tab[] getTabs() {
        return new Tab[]{
                new Tab(getString(R.string.title_notifications), NotificationsFragment.class),
                new Tab(getString(R.string.title_discussions), MyDiscussionsFragment.class),
                new Tab(getString(R.string.title_messages), ConversationsFragment.class)
        };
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

        // Compares against the whole device's width in pixels from getScreenWidth; at 480 or less
        // the tab layout keeps its default mode.
        if (getScreenWidth() > 480) {
            tabHostFragment.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabHostFragment.tabLayout.setFillViewport(true);
            tabHostFragment.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Reaches into the TabLayout's first child, the tab strip, and gives its third tab
            // view (index 2, the messages tab in getTabs order) a weight of 1.08.
            LinearLayout.LayoutParams layoutParams_2 = (LinearLayout.LayoutParams) ((LinearLayout) tabHostFragment.tabLayout.getChildAt(0)).getChildAt(2).getLayoutParams();
            layoutParams_2.weight = 1.08f;
        }

        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) tabHostFragment.container.getLayoutParams();
        // Lays the fragment container out below the tab layout so the tabs do not cover it.
        containerLayoutParams.addRule(RelativeLayout.BELOW, tabHostFragment.tabLayout.getId());


        // Selects the tab named in the intent and sets the host's isFanwall flag; without a name
        // neither happens.
        if (tabNameToBeSelected != null && !tabNameToBeSelected.equals("")) {
            MyActivity.this.tabHostFragment.selectTab(tabNameToBeSelected);
            MyActivity.this.tabHostFragment.isFanwall = true;
        }

    }

    /**
     * Resources.getSystem() gives the device's display metrics rather than this activity's.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The custom header title is set again on every resume.
        ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.title_myactivity), true);
    }
}
