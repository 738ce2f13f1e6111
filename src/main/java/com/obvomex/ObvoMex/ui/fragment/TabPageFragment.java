package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Pages that can be swiped, with their titles in a tab strip above. Subclasses give the pages.
 */
public abstract class TabPageFragment extends BaseFragment {

    private ViewPager viewPager;

    public abstract CharSequence getPageTitle(int position);

    public abstract Fragment getItem(int position);

    public abstract int getPageCount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.tab_page_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_page_tabs);
        tabLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TabPageFragment.this.getItem(position);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TabPageFragment.this.getPageTitle(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The title of the page being shown.
     */
    @Override
    protected CharSequence getTitle() {
        if (viewPager == null || getPageCount() == 0) {
            return super.getTitle();
        }
        return getPageTitle(viewPager.getCurrentItem());
    }
}
