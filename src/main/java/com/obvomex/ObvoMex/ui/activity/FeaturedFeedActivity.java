package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The feed of one feed topic (featured feed). It is the news feed screen (FeedActivity,
 * whose NewsFeedFragment gets every extra as its arguments) with the topic's theme, and the
 * topic's name in the header: selected_featured_feed_id, selected_featured_feed_name,
 * newsfeed_show_logo_or_title, newsfeed_show_logo_url, extra_from_class (the screen it was opened
 * from), plus FeedActivity's TAB_NAME, CARD_DATA and GET_TIME.
 */
public class FeaturedFeedActivity extends FeedActivity {

    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";
    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";
    public static final String EXTRA_SHOW_LOGO = "newsfeed_show_logo_or_title";
    public static final String EXTRA_LOGO_URL = "newsfeed_show_logo_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeaturedFeeds topic = AppSession.getInstance().getFeaturedFeedByID(getFeaturedFeedId());
        String logoUrl = getIntent().getStringExtra(EXTRA_LOGO_URL);
        if (StringUtils.isBlank(logoUrl) && topic != null) {
            logoUrl = topic.getLogo_image();
        }
        boolean showLogo = getIntent().hasExtra(EXTRA_SHOW_LOGO) ? getIntent().getBooleanExtra(EXTRA_SHOW_LOGO, false)
                : topic != null && topic.getLogo_title_toggle();
        if (showLogo && !StringUtils.isBlank(logoUrl)) {
            showHeaderLogo(logoUrl);
        } else {
            String name = getIntent().getStringExtra(EXTRA_FEATURED_FEED_NAME);
            if (StringUtils.isBlank(name) && topic != null) {
                name = topic.getName();
            }
            ActionBarUtils.setTitle(this, name == null ? "" : name);
        }
    }

    /**
     * The topic's logo in the header, in place of its name.
     */
    private void showHeaderLogo(String logoUrl) {
        ImageView logo = new ImageView(this);
        logo.setAdjustViewBounds(true);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageHelper.displayDefaultImage(logoUrl, logo);
        ActionBarUtils.setCustomView(this, logo);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        ActionBarUtils.setDisplayShowTitleEnabled(this, false);
    }

    /**
     * The topic this feed shows.
     */
    public int getFeaturedFeedId() {
        return getIntent().getIntExtra(EXTRA_FEATURED_FEED_ID, -1);
    }

    /**
     * The topic's theme (colours, header image, name); the main feed's while the topics are not
     * known yet.
     */
    @Override
    public FeaturedFeeds getMainFeedThemeInfo() {
        FeaturedFeeds topic = AppSession.getInstance().getFeaturedFeedByID(getFeaturedFeedId());
        return topic != null ? topic : super.getMainFeedThemeInfo();
    }

    /**
     * Callers bring an open topic screen to the front (REORDER_TO_FRONT) with another topic or
     * card: the screen starts again with the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent restart = new Intent(intent);
        restart.setFlags(0);
        finish();
        startActivity(restart);
    }
}
