package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasons of the series last listed (the seasons screen, or the series player's own load),
 * in the order the API gave them; the series player reads the season at its position here.
 */
public class SeasonAdapterData {

    private static SeasonAdapterData instance;

    private final List<NewsFeedItem> seasonList = new ArrayList<>();

    private SeasonAdapterData() {
    }

    public static synchronized SeasonAdapterData getInstance() {
        if (instance == null) {
            instance = new SeasonAdapterData();
        }
        return instance;
    }

    public List<NewsFeedItem> getSeasonList() {
        return seasonList;
    }

    /**
     * Replaces the list with these seasons (a copy; null clears it).
     */
    public void setSeasonList(List<NewsFeedItem> seasons) {
        seasonList.clear();
        if (seasons != null) {
            seasonList.addAll(seasons);
        }
    }
}
