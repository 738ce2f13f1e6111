package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * Told when a card has been reloaded (after a like or an unlock), with its new state.
 */
public interface OnItemRefreshListener {
    void onItemRefresh(NewsFeedItem newsFeedItem);
}
