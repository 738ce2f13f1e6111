package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the playable streams of a Vimeo video: it reads the video's player config
 * (player.vimeo.com/video/ID/config), which lists the progressive MP4 files by quality and the
 * adaptive (HLS) stream. Each look-up runs on its own worker thread, and the listener is called
 * there.
 */
public class VimeoExtractor {

    private static final String CONFIG_URL = "https://player.vimeo.com/video/%s/config";
    private static final int TIMEOUT_MS = 15000;
    /**
     * The video id: the last run of digits in the path of a vimeo.com or player.vimeo.com URL.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)(?:[/?#].*)?$");

    private static VimeoExtractor instance;

    private VimeoExtractor() {
    }

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * Looks the video up.
     *
     * @param videoUrl a Vimeo URL, or a bare numeric video id
     * @param referrer the page the video is embedded in, for videos that may only play there; or null
     */
    public void fetchVideoWithURL(final String videoUrl, final String referrer, final OnVimeoExtractionListener listener) {
        final String videoId = videoIdOf(videoUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoId == null) {
                        throw new IllegalArgumentException("Not a Vimeo video URL: " + videoUrl);
                    }
                    VimeoVideo video = parseConfig(videoId, fetchConfig(videoId, referrer));
                    listener.onSuccess(video);
                } catch (Exception e) {
                    AndroidLogger.logException("Vimeo extraction failed: " + e.getMessage());
                    listener.onFailure(e);
                }
            }
        }, "VimeoExtractor").start();
    }

    static String videoIdOf(String videoUrl) {
        if (videoUrl == null) {
            return null;
        }
        String trimmed = videoUrl.trim();
        if (trimmed.matches("\\d+")) {
            return trimmed;
        }
        Matcher matcher = VIDEO_ID.matcher(trimmed);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String fetchConfig(String videoId, String referrer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(String.format(CONFIG_URL, videoId)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        if (referrer != null) {
            connection.setRequestProperty("Referer", referrer);
        }
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Vimeo config of video " + videoId + " answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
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
     * Reads video.title, video.duration, video.thumbs, request.files.progressive (quality, url) and
     * the URL of request.files.hls's default CDN.
     */
    static VimeoVideo parseConfig(String videoId, String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        VimeoVideo video = new VimeoVideo(videoId);

        JSONObject details = config.optJSONObject("video");
        if (details != null) {
            video.setTitle(details.optString("title", null));
            video.setDuration(details.optLong("duration"));
            JSONObject thumbs = details.optJSONObject("thumbs");
            if (thumbs != null) {
                for (Iterator<String> keys = thumbs.keys(); keys.hasNext(); ) {
                    String width = keys.next();
                    video.addThumb(width, thumbs.optString(width));
                }
            }
        }

        JSONObject request = config.optJSONObject("request");
        JSONObject files = request == null ? null : request.optJSONObject("files");
        if (files != null) {
            JSONArray progressive = files.optJSONArray("progressive");
            if (progressive != null) {
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject file = progressive.optJSONObject(i);
                    if (file != null && file.has("url")) {
                        String quality = file.optString("quality", file.optInt("height") + "p");
                        video.addStream(quality, file.getString("url"));
                    }
                }
            }
            JSONObject hls = files.optJSONObject("hls");
            JSONObject cdns = hls == null ? null : hls.optJSONObject("cdns");
            if (cdns != null) {
                JSONObject cdn = cdns.optJSONObject(hls.optString("default_cdn"));
                if (cdn == null && cdns.keys().hasNext()) {
                    cdn = cdns.optJSONObject(cdns.keys().next());
                }
                if (cdn != null && cdn.has("url")) {
                    video.addStream(VimeoVideo.QUALITY_HLS, cdn.getString("url"));
                }
            }
        }
        return video;
    }
}
