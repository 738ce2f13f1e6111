package com.obvomex.youtube_extractor;

/**
 * The answer of a {@link YoutubeExtractor}, on the main thread.
 */
public interface YouTubeExtractionCallback {

    /**
     * A stream URL of the video that a player can open (MP4 or HLS).
     */
    void onUrlExtracted(String url);

    /**
     * No playable stream was found; the message may be null.
     */
    void onFailed(String message);
}
