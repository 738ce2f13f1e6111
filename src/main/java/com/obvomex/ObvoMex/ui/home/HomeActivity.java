package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The home screen, showing MosaicHomeFragment. Its toolbar's home icon opens the menu of feed
 * topics and shortcuts (FeaturedFeedListActivity) once the home knows there is something in
 * it. A guest's login and register forms (UserFormFragment) open over the home; a sign-in starts
 * the home again for the user.
 */
public class HomeActivity extends BaseActivity implements UserFormFragment.UserFormDelegate {

    private Toolbar toolbar;
    private boolean homeIconVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = AppUtils.addToolBar(this);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back on the home after a form: its menu icon comes back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showHomeIcon(homeIconVisible);
                }
            }
        });
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && !isFinishing()) {
            getSegueBuilderTo(MosaicHomeFragment.class).segueTo();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The device's location as last known; null when it is not known.
     */
    public Location getCurrentLoacationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /**
     * Shows the menu icon when the menu has a main feed, topics or shortcut buttons.
     */
    public void makeVisibleHomeIcon(boolean doHaveMainFeed, int featuredFeedsCount, int menuButtonsCount) {
        homeIconVisible = doHaveMainFeed || featuredFeedsCount > 0 || menuButtonsCount > 0;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showHomeIcon(homeIconVisible);
        }
    }

    /**
     * Takes the menu icon away while a form is shown over the home.
     */
    public void goneHomeButtonVisibility() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
        }
    }

    private void showHomeIcon(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(visible);
        actionBar.setHomeAsUpIndicator(visible ? R.drawable.icon_menu : 0);
    }

    /**
     * The home icon opens the menu; over a form it is "back".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (homeIconVisible) {
                Intent intent = new Intent(this, FeaturedFeedListActivity.class);
                intent.putExtra("extra_from_class", HomeActivity.class.getName());
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- UserFormFragment.UserFormDelegate -------------------------------------------------------

    /**
     * Signed in: the home starts again, now for the user.
     */
    @Override
    public void onRetriveNewUser(MainUser userResponse) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRegisterRequested() {
        Bundle bundle = new Bundle();
        bundle.putInt(UserFormFragment.EXTRA_STATE, UserFormFragment.STATE_REGISTER_FORM);
        getSegueBuilderTo(UserFormFragment.class).withArgs(bundle).addToBackStack().segueTo();
    }

    @Override
    public void onForgotPaswordRequested() {
        Bundle extras = new Bundle();
        extras.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, getString(R.string.forgot_password_title));
        ApplicationPager.openInternalWebView(this, getString(R.string.FORGOT_PASSWORD_URL), true, extras, false, true);
    }
}
