/*
 * Hosts the profile-area fragments. onCreate adds the toolbar, colors it from the saved theme, and
 * chooses a starting fragment from the intent action, passing all intent extras as its arguments.
 * After that, fragments request navigation through onShowAppAction with an integer code and an
 * optional Bundle, and each code maps to a segue to one fragment. onCreateOptionsMenu inflates the
 * cast menu and shows the cast button only when the Vizbee wrapper reports it available.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.DigitalIdFragment;
import com.obvomex.ObvoMex.ui.fragment.MangeSubscriptionFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.BrowseGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.GiftDetailFragment;
import com.obvomex.ObvoMex.ui.fragment.gifts.UserGiftsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.VizbeeProxy;

public class ProfileActivity extends BaseActivity implements AppNavigator {
    public static final String ACTION_SHOW_PURCHASE_COIN = "show_purchase_coin";
    public static final String ACTION_SHOW_GIFTS = "show_gifts";
    public static final String ACTION_SHOW_GIFT_DETAILS = "show_gift_details";
    public static final String ACTION_SHOW_SUBSCRIPTION = "show_subscription";
    public static boolean isIgnoreUserActionPerformed = false;
    public static final String ACTION_PROFILE_INFO = "com.obvomex.ObvoMex.intent.action.PROFILE_INFO";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(ProfileActivity.this, true);
        setDrawerCloseState();
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(this).getMainThemeInfoObject();
        // A missing theme or blank header color falls back to the default theme-colored action
        // bar.
        if (featuredFeeds != null && !StringUtils.isBlank(featuredFeeds.getHeader_theme_color()))
            ActionBarUtils.setColor(this, featuredFeeds.getHeader_theme_color());
        else
            ActionBarUtils.makeActionBarThemeColored(this);

        // The first matching action wins, and any other or absent action opens ProfileFragment;
        // these starting segues are not added to the back stack.
        if (isAction(ACTION_SHOW_GIFTS)) {
            getSegueBuilderTo(UserGiftsFragment.class).withArgs(getIntent().getExtras()).segueTo();
        } else if (isAction(ACTION_SHOW_GIFT_DETAILS)) {
            getSegueBuilderTo(GiftDetailFragment.class).withArgs(getIntent().getExtras()).segueTo();
        } else if (isAction(ACTION_SHOW_PURCHASE_COIN)) {
            getSegueBuilderTo(PurchaseCoinsFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }else if (isAction(ACTION_SHOW_SUBSCRIPTION)){
            getSegueBuilderTo(MangeSubscriptionFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }else {
            getSegueBuilderTo(ProfileFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }

    /**
     * Fragment changes need no handling here.
     */
    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }

    @Override
    public void onShowAppAction(int action, Object param) {
        // A non-null param must be a Bundle, or the cast throws ClassCastException; a null param
        // gives the fragment no arguments.
        Bundle bundle = (param != null) ? (Bundle) param : null;
        // Codes not listed here are ignored; every listed code except 121 adds the new fragment to
        // the back stack.
        switch (action) {
            case 115: {
                getSegueBuilderTo(ProfileEditFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
            case 116: {
                getSegueBuilderTo(UserGiftsFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
            case 118: {
                getSegueBuilderTo(PurchaseCoinsFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
            case 119: {
                getSegueBuilderTo(FollowersFragment.class).animate(true).withArgs(bundle).addToBackStack().segueTo();
                break;
            }
            case 120: {
                getSegueBuilderTo(FriendsFragment.class).animate(true).withArgs(bundle).addToBackStack().segueTo();
                break;
            }
            case 117: {
                getSegueBuilderTo(BrowseGiftsFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
            case 114:{
                getSegueBuilderTo(GiftDetailFragment.class).animate(true).withArgs(bundle).addToBackStack().segueTo();
                break;
            }
            // Returns to the main profile without adding to the back stack, unlike the other
            // codes.
            case 121: {
                getSegueBuilderTo(ProfileFragment.class).withArgs(bundle).animate(true).segueTo();
                break;
            }
            // User search is pushed onto the back stack without animation, the only listed code
            // that does not animate.
            case 122:{
                getSegueBuilderTo(UserSearchFragment.class).withArgs(bundle).addToBackStack().segueTo();
                break;
            }
            case 127:{
                getSegueBuilderTo(MangeSubscriptionFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
            case 128:{
                getSegueBuilderTo(DigitalIdFragment.class).withArgs(bundle).animate(true).addToBackStack().segueTo();
                break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast item is always inflated and then only shown or hidden, so the menu layout stays
        // the same either way.
        getMenuInflater().inflate(R.menu.vizbee_menu_cast_button, menu);
        // if vizbee is on display cast button
        if (AppDelegate.getInstance().getVizbeeWrapper().isVizbeeAvailable()) {
            VizbeeProxy.setCastButtonVisibility(menu, true);

        } else {
            VizbeeProxy.setCastButtonVisibility(menu, false);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
