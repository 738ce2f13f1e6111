package com.obvomex.youtube_extractor.library.model;

/**
 * One stream of a YouTube video, as the player response lists it: a muxed stream (video with
 * audio), an adaptive stream (video only or audio only), or the HLS manifest of a live video.
 */
public class YTMedia {

    private int itag;
    private String mimeType;
    private String url;
    private String quality;
    private String qualityLabel;
    private int width;
    private int height;
    private int fps;
    private long bitrate;
    private long contentLength;
    private long approxDurationMs;
    private String audioQuality;
    private int audioSampleRate;
    private int audioChannels;

    public int getItag() {
        return itag;
    }

    public void setItag(int itag) {
        this.itag = itag;
    }

    /**
     * For example "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"".
     */
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * YouTube's quality name, such as "medium" or "hd720".
     */
    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * The quality shown to users, such as "360p" or "720p60"; null for audio and HLS streams.
     */
    public String getQualityLabel() {
        return qualityLabel;
    }

    public void setQualityLabel(String qualityLabel) {
        this.qualityLabel = qualityLabel;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Size in bytes; 0 when not given (live streams).
     */
    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getApproxDurationMs() {
        return approxDurationMs;
    }

    public void setApproxDurationMs(long approxDurationMs) {
        this.approxDurationMs = approxDurationMs;
    }

    public String getAudioQuality() {
        return audioQuality;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isAudioOnly() {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
