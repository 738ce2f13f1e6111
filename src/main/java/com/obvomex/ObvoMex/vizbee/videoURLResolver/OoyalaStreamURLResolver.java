package com.obvomex.ObvoMex.vizbee.videoURLResolver;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The stream URL of an Ooyala video (a card with an embed code): Ooyala's player authorization API
 * is asked, for the app's provider code (R.string.OOYALA_KEY) and domain (R.string.OOYALA_DOMAIN),
 * which streams of the embed code this device may play. An HLS stream is preferred to an MP4 file.
 */
public class OoyalaStreamURLResolver extends VideoURLResolver {

    private static final String AUTHORIZATION_URL = "https://player.ooyala.com/sas/player_api/v2/authorization/embed_code/";
    private static final int TIMEOUT_MS = 15000;

    private final String providerCode;
    private final String domain;
    private final String embedCode;

    public OoyalaStreamURLResolver(Context context, NewsFeedItem item) {
        this.providerCode = context.getString(R.string.OOYALA_KEY);
        this.domain = context.getString(R.string.OOYALA_DOMAIN);
        this.embedCode = item != null && item.getContent() != null ? item.getContent().getEmbed_code() : null;
    }

    @Override
    protected String resolve() throws Exception {
        if (embedCode == null || embedCode.isEmpty()) {
            throw new IllegalArgumentException("The card has no Ooyala embed code");
        }
        String url = AUTHORIZATION_URL + Uri.encode(providerCode) + "/" + Uri.encode(embedCode)
                + "?device=android_html&supportedFormats=" + Uri.encode("m3u8,mp4") + "&domain=" + Uri.encode(domain);
        JSONObject answer = new JSONObject(get(url));
        JSONObject authorization = answer.getJSONObject("authorization_data").getJSONObject(embedCode);
        if (!authorization.optBoolean("authorized")) {
            throw new IOException("Ooyala refused the video: " + authorization.optString("message", "not authorized"));
        }
        JSONArray streams = authorization.optJSONArray("streams");
        String mp4 = null;
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            String streamUrl = decodeUrl(stream.optJSONObject("url"));
            if (streamUrl == null) {
                continue;
            }
            if ("hls".equalsIgnoreCase(stream.optString("delivery_type"))) {
                return streamUrl;
            }
            if (mp4 == null && "mp4".equalsIgnoreCase(stream.optString("delivery_type"))) {
                mp4 = streamUrl;
            }
        }
        return mp4;
    }

    /**
     * A stream's url object: {"data": ..., "format": "encoded"} carries the URL in Base64.
     */
    private static String decodeUrl(JSONObject url) {
        if (url == null || !url.has("data")) {
            return null;
        }
        String data = url.optString("data");
        if ("encoded".equalsIgnoreCase(url.optString("format"))) {
            return new String(Base64.decode(data, Base64.DEFAULT));
        }
        return data;
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ooyala authorization answered HTTP " + code);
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
}
