package com.obvomex.ObvoMex.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;

/**
 * Opens a card by its type, for cards shown outside the feed lists (the suggestions under an
 * article, the card behind a promo image).
 */
public class CardClickUtil {

    private CardClickUtil() {
    }

    /**
     * After the access check: videos, movies, episodes and series go to their players,
     * articles to the article screen, comics, social items and products to their link or page,
     * tracks to their store link or the audio player, and every other card to its feed. A
     * {@code fragment} that is a {@link ContentAccessUtil.IapUnlockCallback} is told about in-app
     * purchases the card needs.
     */
    public static void onCardClicked(BaseActivity activity, Fragment fragment, NewsFeedItem item) {
        if (activity == null || item == null || item.getType() == null || item.getContent() == null) {
            return;
        }
        ContentAccessUtil.IapUnlockCallback callback = fragment instanceof ContentAccessUtil.IapUnlockCallback
                ? (ContentAccessUtil.IapUnlockCallback) fragment : null;
        if (!ContentAccessUtil.userHasAccess(activity, item, callback)) {
            return;
        }
        AppUtils.sendEngagedevent(activity, null, item);
        String type = item.getType().toLowerCase();
        switch (type) {
            case "video":
                if (item.getContent().isLive_commentingEnable()) {
                    activity.openDiscussion(item, false, null, null);
                } else {
                    AppUtils.playVideo(item, activity, fragment);
                }
                break;
            case "movie":
            case "movieextra":
                AppUtils.playVideoForMoviesFeed(0, item, activity, fragment, null);
                break;
            case "episode":
            case Constants.SEASON_EXTRA:
                AppUtils.playVideoPlayerForSeriesFromFeed(item, activity, fragment);
                break;
            case "series":
                NewsFeedResponse response = new NewsFeedResponse();
                response.setCard(item);
                AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0, response, activity, fragment,
                        "" + item.getSlug(), null);
                break;
            case "article":
                ApplicationPager.openArticle(activity, item);
                break;
            case "comic":
            case "socialitem":
            case "product":
                if (!StringUtils.isBlank(item.getContent().getUrl())) {
                    AppUtils.openUrl(activity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(),
                            !item.getContent().isOpen_externally_on_android(), true, null);
                } else if (!StringUtils.isBlank(item.getContent().getInternalContent())) {
                    ApplicationPager.openWebView(activity, item.getContent().getInternalContent(), type, item.getContent().getIc_title());
                } else {
                    openFeed(activity, item);
                }
                break;
            case "audiotrack":
                if (!StringUtils.isBlank(item.getContent().getGooglePlayUrl())) {
                    AppUtils.openUrl(activity, item.getContent().isUse_restricted_internal_browser(), item.getContent().getGooglePlayUrl(),
                            false, true, null);
                } else if (Constants.IS_AAP_ENABLED) {
                    if (item.isAudioAlbum()) {
                        activity.openPlayerForAlbum(item, activity);
                    } else if (item.isAudioPlaylist()) {
                        activity.openPlayerForPlaylist(item, activity);
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(activity, item.toBundle());
                    }
                } else {
                    openFeed(activity, item);
                }
                break;
            default:
                openFeed(activity, item);
                break;
        }
    }

    /**
     * The card in its feed topic's screen, or in the feed on the tab of its type.
     */
    private static void openFeed(BaseActivity activity, NewsFeedItem item) {
        Intent intent;
        if (AppUtils.shouldOpenInFeedtopicScreen(item)) {
            FeaturedFeeds topic = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
            intent = new Intent(activity, FeaturedFeedActivity.class);
            intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
            intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
            intent.putExtra("newsfeed_show_logo_or_title", topic.getLogo_title_toggle());
            intent.putExtra("newsfeed_show_logo_url", topic.getLogo_image());
        } else {
            intent = new Intent(activity, FeedActivity.class);
        }
        intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
        intent.putExtra("CARD_DATA", item.toBundle());
        activity.startActivity(intent);
    }
}
