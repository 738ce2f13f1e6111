package com.obvomex.ObvoMex.programmaticadmanager;

import com.google.gson.JsonObject;

/**
 * The community's settings for programmatic (Facebook Audience Network) ads: whether they are
 * shown, every how many cards in the feed and in the forum, and the sponsor label put on them.
 * They come with the manual ad pool (ManualAdPoolManager reads both from the ads file); until then
 * programmatic ads are off.
 */
public class ProgrammaticAdPoolManager {

    private static ProgrammaticAdPoolManager instance;

    private boolean programmaticAdEnabled;
    private int programmaticAdFrequencyFeed;
    private int programmaticAdFrequencyForum;
    private boolean sponsorEnable;
    private String sponsorText;

    private ProgrammaticAdPoolManager() {
    }

    public static synchronized ProgrammaticAdPoolManager getInstance() {
        if (instance == null) {
            instance = new ProgrammaticAdPoolManager();
        }
        return instance;
    }

    /**
     * On only with a frequency for both lists: the ad placement divides by them.
     */
    public synchronized boolean isProgrammaticAdEnabled() {
        return programmaticAdEnabled && programmaticAdFrequencyFeed > 0 && programmaticAdFrequencyForum > 0;
    }

    /**
     * Cards between two programmatic ads in the feed.
     */
    public synchronized int getProgrammaticAdFrequencyFeed() {
        return programmaticAdFrequencyFeed;
    }

    /**
     * Posts between two programmatic ads in the forum.
     */
    public synchronized int getProgrammaticAdFrequencyForum() {
        return programmaticAdFrequencyForum;
    }

    public synchronized boolean isSponsorEnable() {
        return sponsorEnable;
    }

    public synchronized String getSponsorText() {
        return sponsorText;
    }

    /**
     * Takes the "programmatic_ads" part of the ads file: enabled, feed_frequency,
     * forum_frequency, sponsor_enabled, sponsor_text. null turns programmatic ads off.
     */
    public synchronized void updateSettings(JsonObject settings) {
        programmaticAdEnabled = settings != null && settings.has("enabled") && settings.get("enabled").getAsBoolean();
        programmaticAdFrequencyFeed = intOf(settings, "feed_frequency");
        programmaticAdFrequencyForum = intOf(settings, "forum_frequency");
        sponsorEnable = settings != null && settings.has("sponsor_enabled") && settings.get("sponsor_enabled").getAsBoolean();
        sponsorText = settings != null && settings.has("sponsor_text") && !settings.get("sponsor_text").isJsonNull()
                ? settings.get("sponsor_text").getAsString() : null;
    }

    private static int intOf(JsonObject settings, String name) {
        return settings != null && settings.has(name) && !settings.get(name).isJsonNull() ? settings.get(name).getAsInt() : 0;
    }
}
