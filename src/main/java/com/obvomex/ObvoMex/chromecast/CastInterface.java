package com.obvomex.ObvoMex.chromecast;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * What a video screen offers to the cast session (CastDataProviderSingleton): the list it shows and
 * where that list came from, so the receiver can load the same cards, and the hooks the session
 * calls as the device connects, plays and moves through that list.
 */
public interface CastInterface {

    // ---- the list being cast ------------------------------------------------------------------

    /**
     * The card the screen was opened with.
     */
    NewsFeedItem getFirstCardItem();

    /**
     * Name of the API the list was loaded from ("feeds", "featured_feeds", "movies", "seasons").
     */
    String getEndPointMethodName();

    /**
     * The id in that API's path (featured feed, movie or series id), or null.
     */
    String getMethodId();

    /**
     * The page of the list loaded so far, from 1.
     */
    int getPageNo();

    int getListCount();

    /**
     * Position in the list of the item to cast first.
     */
    int getStartCastingPos();

    // ---- state of the cast playback -----------------------------------------------------------

    boolean isChromeCastConnected();

    boolean isChromeCastPlaying();

    boolean isChromeCastingPause();

    /**
     * Position of the cast stream in ms, counted on from the last status the device sent.
     */
    long chromeCastApproximateDuration();

    /**
     * Duration of the cast stream in ms.
     */
    long chromeGetStreamDuration();

    /**
     * Whether the screen's video was paused because the audio player started.
     */
    boolean isAapPausedOnCallback();

    // ---- controls while casting ---------------------------------------------------------------

    void playCasting();

    void pauseCasting();

    void seekToChromeCastingPos(long position);

    void onNextBtnClickedForCasting();

    void onPrevBtnClikedForCasting();

    // ---- session events -----------------------------------------------------------------------

    /**
     * A device was chosen; local playback has to make way for it.
     */
    void startChromeCastConnecting();

    /**
     * The session is (true) or is no longer (false) connected.
     */
    void startConnectingToChromeCast(boolean isChromeConnected);

    void onCastDeviceConnected();

    void onCastDeviceDisconnected();

    /**
     * The device moved to another item: the screen marks it in its list.
     */
    void setSelectedCastPosition();

    /**
     * Progress of the cast stream, in ms.
     */
    void seekBarCastingCurrentStatus(long position);

    /**
     * The receiver reported an error.
     */
    void onError(String message);
}
