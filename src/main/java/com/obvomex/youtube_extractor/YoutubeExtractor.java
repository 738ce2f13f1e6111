/*
 * Resolves one playable stream URL for a video URL and reports it through a callback. extract()
 * hands the stored URL to YoutubeStreamExtractor with a listener. On success only the muxed media
 * list is kept, and getStreamUrl filters it by URL text, buckets streams by the quality parsed
 * from each label, and picks one by a fixed preference. Each failure path, whether an empty list,
 * an extraction error or no matching stream, reports onFailed(null). The url and callback fields
 * are set once in the constructor and read when the listener fires.
 */
package com.obvomex.youtube_extractor;

import com.obvomex.youtube_extractor.library.ExtractorException;
import com.obvomex.youtube_extractor.library.YoutubeStreamExtractor;
import com.obvomex.youtube_extractor.library.model.YTMedia;
import com.obvomex.youtube_extractor.library.model.YoutubeMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A class responsible of extraction URL's for Youtube videos.
 * <p>
 * This class neither store nor downloads any content from provided query.
 */
public class YoutubeExtractor {
    private String url;
    private YouTubeExtractionCallback callback;


    public YoutubeExtractor(String url, YouTubeExtractionCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * The result arrives through the listener below, not as a return value.
     */
    public void extract() {
        YoutubeStreamExtractor extractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> adaptiveMedia, List<YTMedia> muxedMedia, YoutubeMeta videoMeta) {

                // With no callback, a successful extraction is dropped without any report.
                if (callback == null) {
                    return;
                }

                // Only muxed streams are collected; the adaptive media and the metadata are not
                // used here.
                List<YTMedia> ytFiles = new ArrayList<>();

                if (muxedMedia != null) {
                    ytFiles.addAll(muxedMedia);
                }

                // A null or empty muxed list counts as failure.
                if (ytFiles.isEmpty()) {

                    callback.onFailed(null);

                } else {

                    getStreamUrl(ytFiles);

                }
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e) {

                if (callback != null) {
                    callback.onFailed(null);
                }

            }
        });
        extractor.Extract(url);

    }


    /**
     * Maps each usable stream to a quality bucket, then reports the single URL whose bucket ranks
     * highest.
     */
    private void getStreamUrl(final List<YTMedia> ytFiles) {
        HashMap<VideoQuality, String> hashMap = new HashMap<>();

        for (YTMedia media : ytFiles) {

            // URLs containing "mp4" or "m3u8" anywhere in their text are kept, and all others are
            // skipped.
            if (media.getUrl() != null && (media.getUrl().contains("mp4") || media.getUrl().contains("m3u8"))) {

                VideoQuality videoQuality = VideoQuality.getVideoQualityFromLabel(media.getQualityLabel());


                if (videoQuality != null) {
                    // When several streams share a bucket, a later one overwrites an earlier one,
                    // so the last in the list wins.
                    hashMap.put(videoQuality, media.getUrl());
                } else {

                    // A null label, or one that matches no quality, falls into OTHER.
                    hashMap.put(VideoQuality.OTHER, media.getUrl());

                }
            }
        }


        // Preference order: 480p, 720p, 1080p, 360p, then any other stream
        if (hashMap.containsKey(VideoQuality.QUALITY_480P)) {
            callback.onUrlExtracted(hashMap.get(VideoQuality.QUALITY_480P));

        } else if (hashMap.containsKey(VideoQuality.QUALITY_720P)) {

            callback.onUrlExtracted(hashMap.get(VideoQuality.QUALITY_720P));

        } else if (hashMap.containsKey(VideoQuality.QUALITY_1080P)) {

            callback.onUrlExtracted(hashMap.get(VideoQuality.QUALITY_1080P));

        } else if (hashMap.containsKey(VideoQuality.QUALITY_360P)) {

            callback.onUrlExtracted(hashMap.get(VideoQuality.QUALITY_360P));
        } else if (hashMap.containsKey(VideoQuality.OTHER)) {
            callback.onUrlExtracted(hashMap.get(VideoQuality.OTHER));

        } else {

            // Reached only when no URL passed the filter.
            callback.onFailed(null);

        }
    }


    enum VideoQuality {


        QUALITY_360P("360"),
        QUALITY_480P("480"),
        QUALITY_720P("720"),
        QUALITY_1080P("1080"),
        OTHER("other");

        private String qualityLabel;

        VideoQuality(String qualityLabel) {
            this.qualityLabel = qualityLabel;
        }

        /**
         * Returns the first constant, in declaration order, whose label text occurs inside the
         * given label. For example, "720p60" yields QUALITY_720P, while null or an unmatched label
         * yields null.
         */
        public static VideoQuality getVideoQualityFromLabel(String label) {
            if (label == null) {
                return null;
            }

            for (VideoQuality videoQuality : VideoQuality.values()) {
                if (label.contains(videoQuality.qualityLabel)) {
                    return videoQuality;
                }
            }
            return null;

        }
    }

}
