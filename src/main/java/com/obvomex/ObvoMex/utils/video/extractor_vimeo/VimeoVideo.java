package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Vimeo video as its player config describes it: title, duration, thumbnails and the stream URLs
 * by quality ("360p", "720p", ... for the progressive MP4 files, "hls" for the adaptive stream).
 */
public class VimeoVideo {

    static final String QUALITY_HLS = "hls";

    private final String videoId;
    private String title;
    private long duration;
    private final Map<String, String> streams = new LinkedHashMap<>();
    private final Map<String, String> thumbs = new LinkedHashMap<>();

    VimeoVideo(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * Duration in seconds.
     */
    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Stream URLs by quality.
     */
    public Map<String, String> getStreams() {
        return Collections.unmodifiableMap(streams);
    }

    void addStream(String quality, String url) {
        streams.put(quality, url);
    }

    /**
     * Thumbnail URLs by width ("640", "960", "base").
     */
    public Map<String, String> getThumbs() {
        return Collections.unmodifiableMap(thumbs);
    }

    void addThumb(String width, String url) {
        thumbs.put(width, url);
    }

    public boolean hasStreams() {
        return !streams.isEmpty();
    }

    /**
     * The MP4 stream of the highest resolution, or the adaptive (HLS) stream when there is no MP4
     * file; null when the video has no stream.
     */
    public String getBestStream() {
        String best = null;
        int bestHeight = -1;
        for (Map.Entry<String, String> stream : streams.entrySet()) {
            int height = heightOf(stream.getKey());
            if (height > bestHeight) {
                bestHeight = height;
                best = stream.getValue();
            }
        }
        if (best == null) {
            best = streams.get(QUALITY_HLS);
        }
        return best;
    }

    /**
     * The number of a quality such as "1080p" or "720p60" (its lines), -1 for others such as "hls".
     */
    private static int heightOf(String quality) {
        int end = 0;
        while (end < quality.length() && Character.isDigit(quality.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(quality.substring(0, end));
    }
}
