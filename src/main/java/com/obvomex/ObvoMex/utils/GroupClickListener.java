package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Steps of opening a card's discussion from a list, reported to the list's screen.
 */
public interface GroupClickListener {

    /**
     * The discussion is opening; further taps wait.
     */
    void onGroupOpen();

    /**
     * Taps may open a discussion again.
     */
    void onGroupEnabledForNextClick();

    /**
     * The card is a live chat, given as its group bundle.
     */
    void onGroupLiveChat(Bundle groupBundle);

    /**
     * The card's discussion is known, for the like and comment tracker.
     */
    void onGroupReadyForTracker(NewsFeedItem newsFeedItem);
}
