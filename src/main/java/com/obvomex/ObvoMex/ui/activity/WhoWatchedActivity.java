package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * Who watched a video: the video and how many of the user's friends watched it (the card's
 * friend_view_count). Extra: {@link #EXTRA_NEWS_FEED_ITEM}, the card as a bundle.
 */
public class WhoWatchedActivity extends BaseActivity {

    public static final String EXTRA_NEWS_FEED_ITEM = "newsfeeditem";

    public static void start(Context context, NewsFeedItem item) {
        Intent intent = new Intent(context, WhoWatchedActivity.class);
        intent.putExtra(EXTRA_NEWS_FEED_ITEM, item.toBundle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_watched);
        AppUtils.addToolBar(this);
        ActionBarUtils.setTitle(this, getString(R.string.video_who_watched_title));
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);

        NewsFeedItem item = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(EXTRA_NEWS_FEED_ITEM));
        if (item == null || item.getContent() == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.who_watched_title)).setText(item.getContent().getTitle());
        if (item.getContent().getImages() != null && item.getContent().getImages().getThumbnail() != null) {
            ImageHelper.displayVideoImage(item.getContent().getImages().getThumbnail().getOriginalUrl(),
                    (ImageView) findViewById(R.id.who_watched_thumbnail));
        }

        int count = item.getFriend_view_count();
        TextView countView = findViewById(R.id.who_watched_count);
        if (count == 0) {
            countView.setText(R.string.video_who_watched_none);
        } else {
            countView.setText(count + " " + getString(count == 1 ? R.string.friend_also_watch_this : R.string.friends_also_watch_this));
        }
    }
}
