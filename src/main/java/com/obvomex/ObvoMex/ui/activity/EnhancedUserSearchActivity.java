package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.people.EnhancedUserSearchFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * User search. "fromCTA" (read by the search from this screen's intent) opens the search
 * field at once; "search_query" is searched for as soon as the search's menu is there.
 */
public class EnhancedUserSearchActivity extends BaseActivity {

    private boolean queryApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.makeActionBarThemeColored(this);
        queryApplied = savedInstanceState != null;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && !isFinishing()) {
            getSegueBuilderTo(EnhancedUserSearchFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        String query = getIntent().getStringExtra(EnhancedUserSearchFragment.EXTRA_SEARCH_QUERY);
        MenuItem searchItem = menu.findItem(R.id.search);
        if (!queryApplied && !StringUtils.isBlank(query) && searchItem != null
                && MenuItemCompat.getActionView(searchItem) instanceof SearchView) {
            queryApplied = true;
            searchItem.expandActionView();
            ((SearchView) MenuItemCompat.getActionView(searchItem)).setQuery(query, true);
        }
        return show;
    }
}
