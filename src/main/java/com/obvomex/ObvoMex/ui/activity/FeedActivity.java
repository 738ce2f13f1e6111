package com.obvomex.ObvoMex.ui.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.GroupNavigationFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;

/**
 * The news feed (NewsFeedFragment), with the extras it was started with as the fragment's
 * arguments: TAB_NAME (a card type: only cards of that type), CARD_DATA (a card shown first, on
 * its own), search_extra (a search), GET_TIME, extra_from_class. The feed has one tab, whose
 * card type follows the card being shown. The user's groups filter it (GroupNavigationFragment, in
 * a drawer on the right): the feed then shows the cards of the chosen groups.
 */
public class FeedActivity extends BaseActivity implements GroupNavigationFragment.GroupApplyCallback {

    private static final String TAG_GROUP_NAVIGATION = "feed_group_navigation";

    public static final String TAB_NAME = "TAB_NAME";
    public static final String CARD_DATA = "CARD_DATA";

    private NewsFeedItem feedItem;
    private boolean requestApiCalled;
    private String selectedCardType;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        drawerLayout = (DrawerLayout) findViewById(R.id.feed_drawer_layout);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, !isTaskRoot());
        FeaturedFeeds mainTheme = getMainFeedThemeInfo();
        if (mainTheme != null && !StringUtils.isBlank(mainTheme.getHeader_theme_color())) {
            ActionBarUtils.setColor(this, mainTheme.getHeader_theme_color());
        } else {
            ActionBarUtils.makeActionBarThemeColored(this);
        }
        Bundle card = getIntent().getBundleExtra(CARD_DATA);
        if (card != null) {
            Object item = ConversionHelper.objectFromBundle(card);
            if (item instanceof NewsFeedItem) {
                feedItem = (NewsFeedItem) item;
            }
        }
        selectedCardType = getIntent().getStringExtra(TAB_NAME);
        // The feed offers its search in this screen's menu (a search_extra runs at once).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedState) {
                if (fragment instanceof NewsFeedFragment) {
                    ((NewsFeedFragment) fragment).showSearchView(true);
                }
            }
        }, true);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        GroupNavigationFragment navigation = (GroupNavigationFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_GROUP_NAVIGATION);
        if (navigation == null) {
            navigation = new GroupNavigationFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feed_group_drawer, navigation, TAG_GROUP_NAVIGATION)
                    .commitAllowingStateLoss();
        }
        navigation.setDrawer(drawerLayout);
        navigation.setGroupApplyCallback(this);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (!StringUtils.isBlank(selectedCardType)) {
            args.putStringArrayList(NewsFeedFragment.EXTRA_CARD_TYPES, cardTypes(selectedCardType));
        }
        getSegueBuilderTo(NewsFeedFragment.class).withArgs(args).segueTo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_menu, menu);
        MenuItem filter = menu.findItem(R.id.action_filter);
        filter.setVisible(AppUtils.isGroupActive());
        AppUtils.changeMenuItemColor(this, filter.getIcon());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            drawerLayout.openDrawer(Gravity.RIGHT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The group filter changed (it is kept in SharedPref): the feed starts again with it.
     */
    @Override
    public void onApplyGroupFilter() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment instanceof NewsFeedFragment) {
            ((NewsFeedFragment) fragment).refreshList();
        }
    }

    private static ArrayList<String> cardTypes(String type) {
        ArrayList<String> types = new ArrayList<>();
        types.add(type);
        return types;
    }

    /**
     * The card this feed shows first (CARD_DATA, or one set later); null for the whole feed.
     */
    public NewsFeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(NewsFeedItem feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * Whether the feed request for the card shown has been made.
     */
    public boolean isRequestApiCalled() {
        return requestApiCalled;
    }

    public void setRequestApiCalled(boolean requestApiCalled) {
        this.requestApiCalled = requestApiCalled;
    }

    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    /**
     * The main feed's theme (colours, header image), as the home saved it; null before.
     */
    public FeaturedFeeds getMainFeedThemeInfo() {
        return SharedPref.getInstance(this).getMainThemeInfoObject();
    }

    /**
     * The texture between the cards, when the community's topics use one.
     */
    public Drawable getPattern() {
        Response featured = AppSession.getInstance().getFeaturedFeedsResponse();
        if (featured instanceof FeaturedFeedsMain && ((FeaturedFeedsMain) featured).getFt_apply_texture()) {
            return ContextCompat.getDrawable(this, R.drawable.repeat_pattern_file);
        }
        return null;
    }

    /**
     * This feed shows its cards in one list, without a tab strip.
     */
    public TabHostFragment getTabHostFragment() {
        return null;
    }

    /**
     * The tab for cards of this type: the feed's list, limited to the type.
     */
    public Tab getTabOfSelectedCardType(String cardType) {
        if (StringUtils.isBlank(cardType)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(NewsFeedFragment.EXTRA_CARD_TYPES, cardTypes(cardType));
        return new Tab(cardType, NewsFeedFragment.class, bundle);
    }

    /**
     * The feed goes on with cards of this type (its arguments say so for the next load).
     */
    public void moveToSelectedPosition(String cardType) {
        selectedCardType = cardType;
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment instanceof NewsFeedFragment && fragment.getArguments() != null) {
            fragment.getArguments().putStringArrayList(NewsFeedFragment.EXTRA_CARD_TYPES, cardTypes(cardType));
            ((NewsFeedFragment) fragment).onTabChanged();
        }
    }

    /**
     * A card shown with GET_TIME (a sale or a hold counts down from the server's time) comes on
     * screen once the feed has fetched that time: the feed is asked for it once, when it shows.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (feedItem != null && !requestApiCalled && getIntent().hasExtra("GET_TIME")) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
            if (fragment instanceof NewsFeedFragment && fragment.getView() != null) {
                requestApiCalled = true;
                ((NewsFeedFragment) fragment).updateCardTypes(false);
            }
        }
    }
}
