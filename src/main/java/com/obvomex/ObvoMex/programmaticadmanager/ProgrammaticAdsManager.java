package com.obvomex.ObvoMex.programmaticadmanager;

import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

import java.util.List;

/**
 * Puts Facebook native ad cards between the cards of a page, in the list itself. Only a native
 * ads manager that has ads loaded gets any placed; the card only marks the place, and the list
 * adapter takes the manager's next ad when it shows the card.
 * <p>
 * An ad goes after every programmaticFrequency cards. When manual ads are placed as well, a
 * programmatic ad goes after every programmaticFrequency + manualFrequency cards, and the manual
 * ad is then put right after it (see ManualAdCardsProvider).
 */
public class ProgrammaticAdsManager {

    public List<NewsFeedItem> insertProgrammaticAdsBetweenCards(List<NewsFeedItem> cards, int programmaticFrequency,
                                                                int manualFrequency, boolean isManualAdEnabled,
                                                                NativeAdsManager nativeAdsManager) {
        insertAds(cards, programmaticFrequency, manualFrequency, isManualAdEnabled, nativeAdsManager);
        return cards;
    }

    /**
     * As insertProgrammaticAdsBetweenCards, for a page of forum posts; returns the same list.
     */
    @SuppressWarnings("unchecked")
    public List<NewsFeedItem> insertProgrammaticAdsInForum(ResponseList posts, int programmaticFrequency,
                                                           int manualFrequency, boolean isManualAdEnabled,
                                                           NativeAdsManager nativeAdsManager) {
        insertAds(posts, programmaticFrequency, manualFrequency, isManualAdEnabled, nativeAdsManager);
        return posts;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void insertAds(List list, int programmaticFrequency, int manualFrequency, boolean isManualAdEnabled,
                                  NativeAdsManager nativeAdsManager) {
        if (list == null || nativeAdsManager == null || !nativeAdsManager.isLoaded()) {
            return;
        }
        int step = programmaticFrequency + (isManualAdEnabled ? manualFrequency : 0);
        if (step <= 0) {
            return;
        }
        // Each ad placed shifts the following cards by one.
        for (int index = step; index <= list.size(); index += step + 1) {
            list.add(index, newAdCard());
        }
    }

    private static NewsFeedItem newAdCard() {
        NewsFeedItem card = new NewsFeedItem();
        card.setType(NewsFeedItem.ITEM_TYPE_FACEBOOK_ADS);
        card.setContent(new NewsFeedItemContent());
        return card;
    }
}
