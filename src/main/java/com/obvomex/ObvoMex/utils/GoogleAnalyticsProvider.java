package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.logs.L;

/**
 * Google Analytics events (category, action, label). The Google Analytics SDK is not part of this
 * build, so each event is written to the app log under the "GA" tag.
 */
public class GoogleAnalyticsProvider {

    private static final String TAG = "GA";

    public static final String SIGNUP_CATEGORY = "Sign Up";
    public static final String SIGNUP_ACTION = "Sign Up Completed";
    public static final String SIGNUP_LABEL_EMAIL = "Email";
    public static final String SIGNUP_LABEL_FACEBBOK = "Facebook";

    public static final String LOGIN_ACTION = "Login Completed";
    public static final String LOGIN_LABEL_EMAIL = "Email";
    public static final String LOGIN_LABEL_FACEBBOK = "Facebook";

    public static final String NAV_LINKS_CATEGORY = "Navigation Links";
    public static final String NAV_LINKS_ACTION = "Click";
    public static final String NAV_LINKS_LABEL_ALL_NEWS = "All News";

    public static final String PURCHASE_INTENT_LINKS_CATEGORY = "Purchase Intent";
    public static final String PURCHASE_INTENT_LINKS_ACTION_CARD = "Card Purchase";
    public static final String PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION = "Subscription Purchase";

    public static final String SOCIAL_MEDIA_CATEGORY = "Social Media Share";
    public static final String SOCIAL_MEDIA_LABEL_EMAIL = "Email";
    public static final String SOCIAL_MEDIA_LABEL_FACEBBOK = "Facebook";
    public static final String SOCIAL_MEDIA_LABEL_SMS = "SMS";
    public static final String SOCIAL_MEDIA_LABEL_TWITTER = "Twitter";

    public static final String CATEGORY_POLL = "Poll";
    public static final String QUIZ_POLL_LABEL_COMPLETE = "Completed";
    public static final String GA_EVENT_TYPE_CHALLENGE = "Challenge";

    public static final String VIDEO_ENGAGEMENT_CATEGORY = "Video Engagement";
    public static final String VIDEO_ENGAGEMENT_ACTION_START = "Start";
    public static final String VIDEO_ENGAGEMENT_TWENTY_FIVE_PERCENT = "25%";
    public static final String VIDEO_ENGAGEMENT_FIFTY_PERCENT = "50%";
    public static final String VIDEO_ENGAGEMENT_SEVENTY_FIVE_PERCENT = "75%";
    public static final String VIDEO_ENGAGEMENT_HUNDRED_PERCENT = "100%";

    private static final String ACTION_LIKE = "Like";
    private static final String ACTION_INTERACTION = "Interaction";
    private static final String ACTION_IMPRESSION = "Impression";

    public void sendGAEvent(String category, String action, String label) {
        L.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
    }

    /**
     * A like on a forum post (group) or, when group is null, on a feed card.
     */
    public void sendGALikedevent(Context context, Group group, NewsFeedItem item) {
        sendContentEvent(context, group, item, Constants.EVENT_NAME_FORUM_POST_LIKED,
                Constants.EVENT_NAME_FEED_CONTENT_LIKED, ACTION_LIKE);
    }

    public void sendInteractionEvent(Context context, Group group, NewsFeedItem item) {
        sendContentEvent(context, group, item, Constants.EVENT_NAME_FORUM_POST_INTERACTIONS,
                Constants.EVENT_NAME_FEED_CONTENT_INTERACTIONS, ACTION_INTERACTION);
    }

    public void sendImpressionEvent(Context context, Group group, NewsFeedItem item) {
        sendContentEvent(context, group, item, Constants.EVENT_NAME_FORUM_POST_IMPRESSIONS,
                Constants.EVENT_NAME_FEED_CONTENT_IMPRESSIONS, ACTION_IMPRESSION);
    }

    /**
     * Forum posts are labelled with their name, feed cards with their display title; the card type
     * is part of the action.
     */
    private void sendContentEvent(Context context, Group group, NewsFeedItem item, String forumCategory,
                                  String feedCategory, String action) {
        if (group != null) {
            sendGAEvent(forumCategory, action, group.getName());
        } else if (item != null) {
            sendGAEvent(feedCategory, action + " - " + item.getType(), item.getDisplayTitle(context));
        }
    }
}
