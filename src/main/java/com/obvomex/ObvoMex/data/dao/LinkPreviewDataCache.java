package com.obvomex.ObvoMex.data.dao;

import com.obvomex.ObvoMex.api.model.response.LinkPreviewData;

import java.util.HashMap;
import java.util.Map;

/**
 * Link previews already fetched in this run, by URL, so a chat message's link is fetched once.
 * A URL whose fetch gave nothing is kept too (with null), and is not fetched again.
 */
public class LinkPreviewDataCache {

    private static LinkPreviewDataCache instance;

    private final Map<String, LinkPreviewData> cache = new HashMap<>();

    private LinkPreviewDataCache() {
    }

    public static synchronized LinkPreviewDataCache getInstance() {
        if (instance == null) {
            instance = new LinkPreviewDataCache();
        }
        return instance;
    }

    public synchronized boolean hasLinkPreviewData(String url) {
        return cache.containsKey(url);
    }

    public synchronized LinkPreviewData getLinkPreviewData(String url) {
        return cache.get(url);
    }

    public synchronized void putLinkPreviewData(String url, LinkPreviewData data) {
        cache.put(url, data);
    }
}
