package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;

/**
 * What the user picked in the self-publish dialogs that the publishing request needs later.
 */
public class SelfPublishData {

    private static SelfPublishData instance;

    /**
     * 0 while nothing is picked.
     */
    private int selectedFeedCategoryId;

    private SelfPublishData() {
    }

    public static synchronized SelfPublishData getInstance() {
        if (instance == null) {
            instance = new SelfPublishData();
        }
        return instance;
    }

    /**
     * The feed topic to publish in: the one picked, else the main feed (0 when it is not known).
     */
    public int getSelectedFeedCategoryId() {
        if (selectedFeedCategoryId > 0) {
            return selectedFeedCategoryId;
        }
        FeaturedFeeds mainFeed = SharedPref.getInstance(AppDelegate.getAppContext()).getMainThemeInfoObject();
        return mainFeed == null ? 0 : mainFeed.get_id();
    }

    public void setSelectedFeedCategoryId(int selectedFeedCategoryId) {
        this.selectedFeedCategoryId = selectedFeedCategoryId;
    }
}
