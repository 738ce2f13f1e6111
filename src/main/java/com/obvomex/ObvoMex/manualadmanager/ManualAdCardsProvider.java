/*
 * Places stored manual ad cards into each page of feed or forum cards as it arrives, and hands
 * programmatic ads off to ProgrammaticAdsManager. Which path runs depends on which of the two ad
 * kinds are enabled; when both are, programmatic ads go in first and manual ads are then placed
 * into that result. Two counters carry state between pages: cardsServed counts manual ads placed
 * so far and is the offset used when fetching stored ads, and lastPageLeftCardsCount holds the
 * cards after the last ad so spacing continues across pages. After placing ads, each path may ask
 * the pool to load more and posts impression ids on a background thread.
 */
package com.obvomex.ObvoMex.manualadmanager;

import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.ManualAds;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdPoolManager;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

public class ManualAdCardsProvider {

    /**
     * Share of fetched ads that may be served before loadMore is asked for; see loadMoreAdCards.
     */
    private static final int PERCENTAGE_TO_MAINTAIN_IN_POOL = 60;

    /**
     * Manual ads placed since the last clear; it also limits a page's ad count to what the pool
     * has fetched.
     */
    private int cardsServed = 0;
    /**
     * Cards after the most recent manual ad, carried into the next page's first ad index; once
     * updatePageFirstAdIndex runs it is never above one frequency.
     */
    private int lastPageLeftCardsCount = 0;


    /**
     * Resets both counters, so the next page places its first manual ad after a full frequency and
     * fetches stored ads from offset zero.
     */
    public void clear() {
        cardsServed = 0;
        lastPageLeftCardsCount = 0;
    }

    public List<NewsFeedItem> insertAdsBetweenCards(List<NewsFeedItem> cardsList, NativeAdsManager nativeAdsManager) {

        ManualAdPoolManager manualAdPoolManager = ManualAdPoolManager.getInstance();
        ProgrammaticAdPoolManager programmaticAdPoolManager = ProgrammaticAdPoolManager.getInstance();

        // A disabled kind keeps frequency 0, and that 0 is still passed to the programmatic
        // manager.
        int manualAdFrequencyFeed = 0;
        int programmaticAdFrequencyFeed = 0;
        if (manualAdPoolManager.isAdEnabled())
            manualAdFrequencyFeed = manualAdPoolManager.getAdFrequencyFeed();
        if (programmaticAdPoolManager.isProgrammaticAdEnabled())
            programmaticAdFrequencyFeed = programmaticAdPoolManager.getProgrammaticAdFrequencyFeed();

        if (!programmaticAdPoolManager.isProgrammaticAdEnabled() && !manualAdPoolManager.isAdEnabled())
            return cardsList;

        else if (programmaticAdPoolManager.isProgrammaticAdEnabled() && !manualAdPoolManager.isAdEnabled()) {
            ProgrammaticAdsManager programmaticAdsManager = new ProgrammaticAdsManager();
            programmaticAdsManager.insertProgrammaticAdsBetweenCards(cardsList, programmaticAdFrequencyFeed, manualAdFrequencyFeed, false, nativeAdsManager);
            return cardsList;
        } else if (manualAdPoolManager.isAdEnabled() && !programmaticAdPoolManager.isProgrammaticAdEnabled())
            return listAfterAddingManualAds(cardsList, manualAdPoolManager, manualAdFrequencyFeed, programmaticAdFrequencyFeed, false);
        else {
            // Both kinds enabled: programmatic ads are inserted first with the flag true, then
            // manual ads are placed into the returned list using the combined spacing.
            ProgrammaticAdsManager programmaticAdsManager = new ProgrammaticAdsManager();
            List<NewsFeedItem> listAfterInsertingProgrammaticAds = programmaticAdsManager.insertProgrammaticAdsBetweenCards(cardsList, programmaticAdFrequencyFeed, manualAdFrequencyFeed, true, nativeAdsManager);
            return listAfterAddingManualAds(listAfterInsertingProgrammaticAds, manualAdPoolManager, manualAdFrequencyFeed, programmaticAdFrequencyFeed, true);
        }

    }


    private List<NewsFeedItem> listAfterAddingManualAds(List<NewsFeedItem> cardsList, ManualAdPoolManager manualAdPoolManager,
                                                        int manualAdFrequencyFeed, int programmaticAdFrequencyFeed,
                                                        boolean isProgrammaticAdEnabled) {

        // Caps any carried-over cards at one frequency before the first index is derived from
        // them.
        updatePageFirstAdIndex(manualAdFrequencyFeed);

        // Ads for this page are the page's cards plus the carried cards, divided by the spacing.
        // Example: 12 cards, 0 carried and frequency 5 give 2.
        int totalNoOfAdsForCurPage;
        if (isProgrammaticAdEnabled)
            totalNoOfAdsForCurPage = (cardsList.size() + lastPageLeftCardsCount) / (manualAdFrequencyFeed + programmaticAdFrequencyFeed);
        else
            totalNoOfAdsForCurPage = (cardsList.size() + lastPageLeftCardsCount) / manualAdFrequencyFeed;

        // Never plan more ads than the pool still holds unserved. When none remain, every card on
        // this page is added to the carry-over and the list is returned unchanged.
        int totalNoOfAdsLeftInPool = manualAdPoolManager.getNoOfFilteredAdsFetched() - cardsServed;
        if (totalNoOfAdsForCurPage > totalNoOfAdsLeftInPool)
            totalNoOfAdsForCurPage = totalNoOfAdsLeftInPool;

        if (totalNoOfAdsForCurPage <= 0) {
            lastPageLeftCardsCount += cardsList.size();
            return cardsList;
        }

        // Fetches the next stored ads from offset cardsServed; an empty result is handled like an
        // empty pool.
        List<ManualAds> myAds = AppDelegate.getDataContext().getManualAds(cardsServed, totalNoOfAdsForCurPage);
        if (myAds.size() == 0) {
            lastPageLeftCardsCount += cardsList.size();
            return cardsList;
        }

        // Without programmatic ads, the first ad lands after the cards still missing from the last
        // gap. Example: frequency 5 with 2 carried gives index 3, so 2 + 3 cards separate the ads
        // across the page break. With both kinds, frequencies 3 and 4 give a first index of 8 and
        // then steps of 9.
        int indexToAddAd;
        if (isProgrammaticAdEnabled)
            indexToAddAd = manualAdFrequencyFeed + programmaticAdFrequencyFeed + 1;
        else
            indexToAddAd = manualAdFrequencyFeed - lastPageLeftCardsCount;

        ArrayList<String> adIds = new ArrayList<>();

        try {

            // Each ad is inserted in place, so later indexes already count the ads before them.
            // Trace: 12 cards, frequency 5, index 5 makes the carry 12 - 5 = 7, size 13 and next
            // index 11; the second ad makes the carry 13 - 11 = 2 and size 14.
            for (int i = 0; i < totalNoOfAdsForCurPage; i++) {

                NewsFeedItem newsFeedItem = myAds.get(i).getGson();
                // An index past the end appends the ad instead, leaving no cards after it to
                // carry.
                if (indexToAddAd > cardsList.size() - 1) {
                    lastPageLeftCardsCount = 0;
                    cardsList.add(newsFeedItem);
                } else {
                    lastPageLeftCardsCount = cardsList.size() - indexToAddAd;
                    cardsList.add(indexToAddAd, newsFeedItem);
                }

                if (newsFeedItem != null && newsFeedItem.getContent() != null) {
                    adIds.add("" + newsFeedItem.getContent().getId());
                }

                cardsServed++;

                if (isProgrammaticAdEnabled)
                    indexToAddAd = indexToAddAd + manualAdFrequencyFeed + programmaticAdFrequencyFeed + 2;
                else
                    indexToAddAd = indexToAddAd + manualAdFrequencyFeed + 1;
            }
        } catch (Exception e) {
            // A failure, such as fewer fetched ads than planned, ends the loop. Ads already placed
            // stay in the list, which is still returned with analytics posted.
            AndroidLogger.logException(e.getMessage());
        }

        loadMoreAdCards(manualAdPoolManager);
        postFeedAdImpressionEvent(adIds);

        return cardsList;
    }

    /**
     * Sends the placed ad ids as an impression event off the calling thread; the list is empty if
     * no placed ad had content.
     */
    private void postFeedAdImpressionEvent(final ArrayList<String> adIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestContext.postFeedAdsAnalytics(adIds, "impression");
            }
        }).start();
    }

    /**
     * Runs only after a page that received manual ads, because the early returns skip it.
     */
    private void loadMoreAdCards(ManualAdPoolManager manualAdPoolManager) {
        // The multiplication runs first. 250 fetched gives 250 * 60 / 100 = 150, so more ads are
        // loaded once over 150 are served.
        if (manualAdPoolManager.getNoOfFilteredAdsFetched() * PERCENTAGE_TO_MAINTAIN_IN_POOL / 100 < cardsServed)
            manualAdPoolManager.loadMore();
    }

    /**
     * Forum counterpart of insertAdsBetweenCards using the forum frequencies. The manual path
     * builds a new ResponseList instead of inserting in place, so the result is cast back.
     */
    public ResponseList insertAdCardsInList(ResponseList responseList, NativeAdsManager nativeAdsManager) {

        ManualAdPoolManager manualAdPoolManager = ManualAdPoolManager.getInstance();
        ProgrammaticAdPoolManager programmaticAdPoolManager = ProgrammaticAdPoolManager.getInstance();

        int manualAdFrequencyForum = 0;
        int programmaticAdFrequencyForum = 0;

        if (manualAdPoolManager.isAdEnabled())
            manualAdFrequencyForum = manualAdPoolManager.getAdFrequencyForum();

        if (programmaticAdPoolManager.isProgrammaticAdEnabled())
            programmaticAdFrequencyForum = programmaticAdPoolManager.getProgrammaticAdFrequencyForum();

        if (!manualAdPoolManager.isAdEnabled() && !programmaticAdPoolManager.isProgrammaticAdEnabled())
            return responseList;
        else if (manualAdPoolManager.isAdEnabled() && !programmaticAdPoolManager.isProgrammaticAdEnabled())
            return (ResponseList) addManualListInForum(responseList, manualAdPoolManager, programmaticAdPoolManager, false);
        else if (programmaticAdPoolManager.isProgrammaticAdEnabled() && !manualAdPoolManager.isAdEnabled()) {
            return (ResponseList) new ProgrammaticAdsManager().insertProgrammaticAdsInForum(responseList, programmaticAdFrequencyForum, manualAdFrequencyForum, false, nativeAdsManager);
        }

        // Reached only when both kinds are enabled.
        List<NewsFeedItem> responseListAfterInsertingProgrammaticAds = new ProgrammaticAdsManager().insertProgrammaticAdsInForum(responseList, programmaticAdFrequencyForum, manualAdFrequencyForum, true, nativeAdsManager);
        return (ResponseList) addManualListInForum(responseListAfterInsertingProgrammaticAds, manualAdPoolManager, programmaticAdPoolManager, true);
    }

    /**
     * Reads the forum frequencies itself from the two pool managers instead of taking them as
     * arguments.
     */
    private List addManualListInForum(List responseList, ManualAdPoolManager manualAdPoolManager, ProgrammaticAdPoolManager programmaticAdPoolManager, boolean isProgrammaticAdEnabled) {
        int manualAdFrequencyForum = 0;
        int programmaticAdFrequencyForum = 0;

        if (manualAdPoolManager.isAdEnabled())
            manualAdFrequencyForum = manualAdPoolManager.getAdFrequencyForum();

        if (programmaticAdPoolManager.isProgrammaticAdEnabled())
            programmaticAdFrequencyForum = programmaticAdPoolManager.getProgrammaticAdFrequencyForum();

        updatePageFirstAdIndex(manualAdFrequencyForum);

        int totalNoOfAdsForCurPage;

        if (isProgrammaticAdEnabled)
            totalNoOfAdsForCurPage = (responseList.size() + lastPageLeftCardsCount) / (manualAdFrequencyForum + programmaticAdFrequencyForum);
        else
            totalNoOfAdsForCurPage = (responseList.size() + lastPageLeftCardsCount) / manualAdFrequencyForum;


        int totalNoOfAdsLeftInPool = manualAdPoolManager.getNoOfFilteredAdsFetched() - cardsServed;
        if (totalNoOfAdsForCurPage > totalNoOfAdsLeftInPool)
            totalNoOfAdsForCurPage = totalNoOfAdsLeftInPool;
        if (totalNoOfAdsForCurPage <= 0) {
            lastPageLeftCardsCount += responseList.size();
            return responseList;
        }

        List<ManualAds> myCardAdsFilteredList = AppDelegate.getDataContext().getManualAds(cardsServed, totalNoOfAdsForCurPage);
        if (myCardAdsFilteredList.size() == 0) {
            lastPageLeftCardsCount += responseList.size();
            return responseList;
        }

        int indexToAddAd;

        if (isProgrammaticAdEnabled)
            indexToAddAd = manualAdFrequencyForum + programmaticAdFrequencyForum + 1;
        else
            indexToAddAd = manualAdFrequencyForum - lastPageLeftCardsCount;

        // Merges by output position: totalNoOfList is the final size, and slot i takes an ad when
        // i equals indexToAddAd, otherwise the card at i minus the ads placed so far.
        int cardsListIterator = responseList.size();
        int totalNoOfList = cardsListIterator + totalNoOfAdsForCurPage;
        int adListIterator = 0;

        ArrayList<String> adIds = new ArrayList<>();
        List responseListWithMyCardAds = new ResponseList();

        try {
            // Trace: frequency 3, 7 cards and 0 carried give 2 ads and first index 3. The output
            // is cards 0 to 2, ad, cards 3 to 5, ad, card 6, with carry 7 - 3 = 4 after the first
            // ad and 7 - 6 = 1 after the second.
            for (int i = 0; i < totalNoOfList; i++) {
                if (indexToAddAd == i) {
                    NewsFeedItem newsFeedItem = myCardAdsFilteredList.get(adListIterator).getGson();
                    responseListWithMyCardAds.add(newsFeedItem);

                    if (newsFeedItem != null && newsFeedItem.getContent() != null) {
                        adIds.add("" + newsFeedItem.getContent().getId());
                    }

                    // Cards remaining after this ad. They are carried to the next page
                    // as leftover cards.
                    lastPageLeftCardsCount = cardsListIterator - (i - adListIterator);
                    cardsServed++;
                    adListIterator++;
                    if (isProgrammaticAdEnabled)
                        indexToAddAd = indexToAddAd + manualAdFrequencyForum + programmaticAdFrequencyForum + 2;
                    else
                        indexToAddAd = indexToAddAd + manualAdFrequencyForum + 1;
                } else {
                    int cardDataIterator;
                    cardDataIterator = i - adListIterator;
                    if (cardDataIterator <= 0)
                        cardDataIterator = i;

                    responseListWithMyCardAds.add(responseList.get(cardDataIterator));
                }
            }
        } catch (Exception e) {
            // A failure ends the merge early and returns what was built so far, which can be
            // shorter than the input.
            AndroidLogger.logException(e.getMessage());
        }

        loadMoreAdCards(manualAdPoolManager);
        postFeedAdImpressionEvent(adIds);

        return responseListWithMyCardAds;
    }

    /**
     * Limits the carried cards to one frequency. Example: frequency 5 with 9 carried becomes 5, so
     * the first index without programmatic ads is 5 - 5 = 0 and the page opens with an ad; 2
     * carried stays 2.
     */
    private void updatePageFirstAdIndex(int manualAdFrequencyFeed) {

        if (lastPageLeftCardsCount == 0)
            return;

        if (lastPageLeftCardsCount >= manualAdFrequencyFeed) {
            lastPageLeftCardsCount = manualAdFrequencyFeed;
            return;
        }
    }
}
