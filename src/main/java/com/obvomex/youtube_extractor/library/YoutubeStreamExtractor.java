package com.obvomex.youtube_extractor.library;

import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;

import com.obvomex.youtube_extractor.library.model.YTMedia;
import com.obvomex.youtube_extractor.library.model.YoutubeMeta;
import com.obvomex.youtube_extractor.library.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the streams of a YouTube video from its watch page: the page carries the player response
 * (ytInitialPlayerResponse), whose streamingData lists the muxed streams ("formats"), the adaptive
 * streams ("adaptiveFormats") and, for a live video, an HLS manifest; its videoDetails give the
 * {@link YoutubeMeta}. Streams whose URL is only given as a signature cipher are left out (their
 * URL needs YouTube's player script to be run). The page is read on a worker thread and the
 * listener is called on the main thread.
 */
public class YoutubeStreamExtractor {

    /**
     * Hears the result of {@link #Extract}.
     */
    public interface ExtractorListner {
        void onExtractionDone(List<YTMedia> adaptiveMedia, List<YTMedia> muxedMedia, YoutubeMeta videoMeta);

        void onExtractionGoesWrong(ExtractorException e);
    }

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    private static final String PLAYER_RESPONSE_MARKER = "ytInitialPlayerResponse";
    private static final int TIMEOUT_MS = 15000;
    /**
     * An 11-character video id after watch?v=, youtu.be/, embed/, v/, shorts/ or live/.
     */
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:[?&]v=|youtu\\.be/|/embed/|/v/|/shorts/|/live/)([A-Za-z0-9_-]{11})");

    private final ExtractorListner listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The watch page of a video, from its id: a setting. */
    private final String watchUrl = AppDelegate.getAppContext().getString(R.string.YOUTUBE_WATCH_URL);

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * Starts reading the streams of a video, given by its URL or its id.
     */
    public void Extract(final String videoUrlOrId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String videoId = videoIdOf(videoUrlOrId);
                    if (videoId == null) {
                        throw new ExtractorException("Not a YouTube video: " + videoUrlOrId);
                    }
                    JSONObject playerResponse = playerResponseOf(fetch(String.format(watchUrl, videoId)));
                    checkPlayable(playerResponse);
                    final List<YTMedia> adaptive = new ArrayList<>();
                    final List<YTMedia> muxed = new ArrayList<>();
                    readStreams(playerResponse.optJSONObject("streamingData"), adaptive, muxed);
                    final YoutubeMeta meta = readMeta(playerResponse.optJSONObject("videoDetails"), videoId);
                    LogUtils.log("Video " + videoId + ": " + muxed.size() + " muxed, " + adaptive.size() + " adaptive streams");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExtractionDone(adaptive, muxed, meta);
                        }
                    });
                } catch (ExtractorException e) {
                    fail(e);
                } catch (IOException | JSONException | RuntimeException e) {
                    fail(new ExtractorException(e.getClass().getSimpleName() + ": " + e.getMessage()));
                }
            }
        }, "YoutubeStreamExtractor").start();
    }

    private void fail(final ExtractorException e) {
        LogUtils.log("Extraction failed: " + e.getMessage());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionGoesWrong(e);
            }
        });
    }

    static String videoIdOf(String videoUrlOrId) {
        if (videoUrlOrId == null) {
            return null;
        }
        String value = videoUrlOrId.trim();
        if (value.matches("[A-Za-z0-9_-]{11}")) {
            return value;
        }
        Matcher matcher = VIDEO_ID.matcher(value);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String fetch(String address) throws IOException, ExtractorException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.9");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ExtractorException("YouTube answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The JSON object assigned to ytInitialPlayerResponse in the page.
     */
    static JSONObject playerResponseOf(String page) throws ExtractorException, JSONException {
        int marker = page.indexOf(PLAYER_RESPONSE_MARKER);
        while (marker >= 0) {
            int start = page.indexOf('{', marker);
            int assign = page.indexOf('=', marker);
            if (start > 0 && assign > 0 && assign < start && page.substring(assign + 1, start).trim().isEmpty()) {
                return new JSONObject(page.substring(start, endOfObject(page, start)));
            }
            marker = page.indexOf(PLAYER_RESPONSE_MARKER, marker + 1);
        }
        throw new ExtractorException("No player response in the watch page");
    }

    /**
     * The index just after the brace closing the object that opens at start (strings and escapes
     * skipped).
     */
    private static int endOfObject(String text, int start) throws ExtractorException {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        throw new ExtractorException("The player response is cut short");
    }

    private static void checkPlayable(JSONObject playerResponse) throws ExtractorException {
        JSONObject playability = playerResponse.optJSONObject("playabilityStatus");
        String status = playability == null ? null : playability.optString("status", null);
        if (status != null && !"OK".equals(status)) {
            throw new ExtractorException("Video not playable (" + status + "): " + playability.optString("reason", ""));
        }
    }

    private static void readStreams(JSONObject streamingData, List<YTMedia> adaptive, List<YTMedia> muxed) {
        if (streamingData == null) {
            return;
        }
        readFormats(streamingData.optJSONArray("formats"), muxed);
        readFormats(streamingData.optJSONArray("adaptiveFormats"), adaptive);
        String hls = streamingData.optString("hlsManifestUrl", null);
        if (hls != null) {
            YTMedia live = new YTMedia();
            live.setUrl(hls);
            live.setMimeType("application/x-mpegURL");
            muxed.add(live);
        }
    }

    private static void readFormats(JSONArray formats, List<YTMedia> into) {
        if (formats == null) {
            return;
        }
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format == null) {
                continue;
            }
            if (!format.has("url")) {
                LogUtils.log("Stream " + format.optInt("itag") + " is ciphered, left out");
                continue;
            }
            YTMedia media = new YTMedia();
            media.setItag(format.optInt("itag"));
            media.setUrl(format.optString("url"));
            media.setMimeType(format.optString("mimeType", null));
            media.setQuality(format.optString("quality", null));
            media.setQualityLabel(format.optString("qualityLabel", null));
            media.setWidth(format.optInt("width"));
            media.setHeight(format.optInt("height"));
            media.setFps(format.optInt("fps"));
            media.setBitrate(format.optLong("bitrate"));
            media.setContentLength(format.optLong("contentLength"));
            media.setApproxDurationMs(format.optLong("approxDurationMs"));
            media.setAudioQuality(format.optString("audioQuality", null));
            media.setAudioSampleRate(format.optInt("audioSampleRate"));
            media.setAudioChannels(format.optInt("audioChannels"));
            into.add(media);
        }
    }

    private static YoutubeMeta readMeta(JSONObject details, String videoId) {
        YoutubeMeta meta = new YoutubeMeta();
        meta.setVideoId(videoId);
        if (details == null) {
            return meta;
        }
        meta.setTitle(details.optString("title", null));
        meta.setAuthor(details.optString("author", null));
        meta.setChannelId(details.optString("channelId", null));
        meta.setLengthSeconds(details.optLong("lengthSeconds"));
        meta.setViewCount(details.optLong("viewCount"));
        meta.setShortDescription(details.optString("shortDescription", null));
        meta.setLiveContent(details.optBoolean("isLiveContent"));
        JSONArray keywords = details.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            meta.getKeywords().add(keywords.optString(i));
        }
        JSONObject thumbnail = details.optJSONObject("thumbnail");
        JSONArray thumbnails = thumbnail == null ? null : thumbnail.optJSONArray("thumbnails");
        for (int i = 0; thumbnails != null && i < thumbnails.length(); i++) {
            JSONObject image = thumbnails.optJSONObject(i);
            if (image != null && image.has("url")) {
                meta.getThumbnails().add(image.optString("url"));
            }
        }
        return meta;
    }
}
