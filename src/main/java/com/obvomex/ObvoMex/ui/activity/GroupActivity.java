/*
 * Shows groups in two fixed tabs, all groups and my groups, both backed by GroupFragment, under a
 * custom header with a back button. TabHostFragment reads the tab list from getTabs and reports
 * itself through onTabsInitialized. onTabSelected then asks it to show the tab's fragment with
 * that tab's bundle, and ignores any selection made before that.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class GroupActivity extends BaseActivity implements View.OnClickListener, TabHostFragment.TabListener {


    private TabHostFragment tabHostFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.removeToolBar(GroupActivity.this);
        setCustomActionBar();

        enableTabs();
    }

    @Override
    public Tab[] getTabs() {
        return new Tab[]{
                new Tab(getString(R.string.title_all_groups), GroupFragment.class, getBundleForGroup(false)),
                new Tab(getString(R.string.title_my_groups), GroupFragment.class, getBundleForGroup(true)),
        };
    }

    /**
     * Stores the groupType ordinal as an int under "group_type", so the stored number depends on
     * the declaration order of groupType.
     */
    private Bundle getBundleForGroup(boolean myGroups) {
        Bundle b = new Bundle();
        GroupFragment.groupType type = myGroups ? GroupFragment.groupType.MY_GROUP : GroupFragment.groupType.ALL_GROUP;
        b.putInt("group_type", type.ordinal());

        return b;
    }

    @Override
    public void onTabSelected(Tab selectedTab) {
        if (tabHostFragment != null) {
            tabHostFragment.showFragment(selectedTab.getFragmentClazz(), selectedTab.getBundle());
        }
    }

    @Override
    public void onTabsInitialized(TabHostFragment tabHostFragment) {
        this.tabHostFragment = tabHostFragment;
        // MODE_FIXED spreads both tabs across the width instead of scrolling them.
        tabHostFragment.tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Any exception while building the header is logged and swallowed, so the screen still opens.
     */
    private void setCustomActionBar() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.avp_custom_action_bar, null);
            ActionBarUtils.setCustomView(GroupActivity.this,view);
            ActionBarUtils.setDisplayShowCustomEnabled(this,true);

            // The toolbar is reached as the custom view's parent, which exists only after
            // setCustomView has attached it. Zero insets let the view span the full width.
            Toolbar toolbar = (Toolbar) (view.getParent());
            toolbar.setContentInsetsAbsolute(0, 0);

            ActionBarUtils.setTitle(this, "");
            ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.title_group), true);
            ImageView ivBack = (ImageView) view.findViewById(R.id.toolbar_btn_back);

            ivBack.setOnClickListener(this);
            // INVISIBLE hides the image container but keeps its space in the layout.
            view.findViewById(R.id.image_container).setVisibility(View.INVISIBLE);

            // Set Background View for actionbar

            View btn_back = view.findViewById(R.id.home_button_feeds);
            // Black is a fallback that changeHeaderBackgroundFromApi may replace.
            btn_back.setBackgroundColor(Color.BLACK);
            AppUtils.changeHeaderBackgroundFromApi(this, btn_back);
            AppUtils.changeHeaderImageViewTintColor(this, ivBack);

        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn_back:
                finish();
                break;
        }

    }
}
