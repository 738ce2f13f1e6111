package com.obvomex.youtube_extractor.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What YouTube says about a video (the player response's videoDetails).
 */
public class YoutubeMeta {

    private String videoId;
    private String title;
    private String author;
    private String channelId;
    private long lengthSeconds;
    private long viewCount;
    private String shortDescription;
    private boolean isLiveContent;
    private final List<String> keywords = new ArrayList<>();
    private final List<String> thumbnails = new ArrayList<>();

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getLengthSeconds() {
        return lengthSeconds;
    }

    public void setLengthSeconds(long lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public boolean isLiveContent() {
        return isLiveContent;
    }

    public void setLiveContent(boolean liveContent) {
        isLiveContent = liveContent;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Thumbnail URLs, smallest first.
     */
    public List<String> getThumbnails() {
        return thumbnails;
    }
}
