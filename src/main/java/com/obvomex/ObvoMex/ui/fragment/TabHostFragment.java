package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A strip of tabs over a content area. The tabs come from the host (the parent fragment or the
 * activity), a {@link TabListener}, which is told when they are ready and which tab was chosen,
 * and usually answers with showFragment. The first tab is chosen unless the host picks another
 * with selectTab in onTabsInitialized.
 */
public class TabHostFragment extends Fragment {

    public interface TabListener {
        Tab[] getTabs();

        void onTabSelected(Tab tab);

        void onTabsInitialized(TabHostFragment tabHostFragment);
    }

    public TabLayout tabLayout;
    /**
     * The area the tabs' fragments are shown in; it lies under the tab strip unless the host
     * places it below.
     */
    public View container;
    /**
     * Set by a host that opened a given tab by name.
     */
    public boolean isFanwall;

    private Tab[] tabs = new Tab[0];
    private TabListener listener;
    private boolean tabShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, parent, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_host_tabs);
        container = view.findViewById(R.id.tab_host_container);
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        tabLayout.setBackgroundColor(color);
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getTitleTextColor(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof TabListener) {
            listener = (TabListener) getParentFragment();
        } else if (getActivity() instanceof TabListener) {
            listener = (TabListener) getActivity();
        }
        if (listener == null) {
            return;
        }
        Tab[] given = listener.getTabs();
        tabs = given == null ? new Tab[0] : given;
        for (Tab tab : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                dispatchSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!tabShown) {
                    dispatchSelected(tab.getPosition());
                }
            }
        });
        listener.onTabsInitialized(this);
        if (!tabShown && tabs.length > 0) {
            dispatchSelected(Math.max(0, tabLayout.getSelectedTabPosition()));
        }
    }

    private void dispatchSelected(int position) {
        if (listener != null && position >= 0 && position < tabs.length) {
            tabShown = true;
            listener.onTabSelected(tabs[position]);
        }
    }

    /**
     * Chooses the tab with this title; nothing happens when there is none.
     */
    public void selectTab(String title) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].getTitle() != null && tabs[i].getTitle().equals(title)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
                return;
            }
        }
    }

    /**
     * Shows a new fragment of this class, with these arguments, in the content area.
     */
    public void showFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        if (!isAdded()) {
            return;
        }
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(),
                args == null ? new Bundle() : new Bundle(args));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tab_host_container, fragment)
                .commitAllowingStateLoss();
    }

    public void hideTabsBar() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void showTabsBar() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
