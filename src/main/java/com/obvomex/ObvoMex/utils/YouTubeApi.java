package com.obvomex.ObvoMex.utils;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The YouTube Live calls of a live video chat, made with the signed-in user's YouTube
 * client: create a broadcast bound to an RTMP stream, list the user's upcoming broadcasts with
 * their ingestion address, put the chosen broadcast live and complete it. All calls block (run
 * them off the main thread) and fail with the client library's IOException, for example when
 * there is no signed-in account.
 */
public class YouTubeApi {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";
    private static final String STATUS_LIVE = "live";
    private static final String STATUS_COMPLETE = "complete";

    private static YouTube youtube;
    private static String broadcastId;

    private YouTubeApi() {
    }

    /**
     * The YouTube client (with the signed-in user's credential) the calls go through.
     */
    public static void setyoutubeObject(YouTube youtubeObject) {
        youtube = youtubeObject;
    }

    /**
     * The broadcast that startEvent and endEvent act on.
     */
    public static void setBroadcastIdKey(String id) {
        broadcastId = id;
    }

    /**
     * Creates a public broadcast starting now, and an RTMP stream it is bound to.
     */
    public static void createLiveEvent(String description, String name) throws IOException {
        YouTube client = client();

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet()
                .setTitle(name)
                .setDescription(description)
                .setScheduledStartTime(new DateTime(System.currentTimeMillis()));
        LiveBroadcast broadcast = new LiveBroadcast()
                .setKind("youtube#liveBroadcast")
                .setSnippet(broadcastSnippet)
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus("public"))
                .setContentDetails(new LiveBroadcastContentDetails().setEnableAutoStart(true).setEnableAutoStop(true));
        LiveBroadcast insertedBroadcast = client.liveBroadcasts()
                .insert(Arrays.asList("snippet", "status", "contentDetails"), broadcast).execute();

        LiveStream stream = new LiveStream()
                .setKind("youtube#liveStream")
                .setSnippet(new LiveStreamSnippet().setTitle(name))
                .setCdn(new CdnSettings().setIngestionType("rtmp").setResolution("variable").setFrameRate("variable"));
        LiveStream insertedStream = client.liveStreams()
                .insert(Arrays.asList("snippet", "cdn"), stream).execute();

        client.liveBroadcasts().bind(insertedBroadcast.getId(), Arrays.asList("id", "contentDetails"))
                .setStreamId(insertedStream.getId()).execute();
        AndroidLogger.logMessage("YouTube broadcast " + insertedBroadcast.getId() + " bound to stream " + insertedStream.getId());
    }

    /**
     * The user's upcoming broadcasts, oldest first, each with its watch URL and the RTMP address
     * its stream takes ("ingestion address/stream name").
     */
    public static List<EventData> getLiveEvents() throws IOException {
        YouTube client = client();
        LiveBroadcastListResponse broadcasts = client.liveBroadcasts()
                .list(Arrays.asList("id", "snippet", "contentDetails"))
                .setBroadcastType("all")
                .setBroadcastStatus("upcoming")
                .execute();
        List<EventData> events = new ArrayList<>();
        List<LiveBroadcast> items = broadcasts.getItems() == null ? Collections.<LiveBroadcast>emptyList() : broadcasts.getItems();
        for (LiveBroadcast broadcast : items) {
            EventData event = new EventData();
            event.setId(broadcast.getId());
            event.setWatchUri(WATCH_URL + broadcast.getId());
            String streamId = broadcast.getContentDetails() == null ? null : broadcast.getContentDetails().getBoundStreamId();
            if (streamId != null) {
                LiveStreamListResponse streams = client.liveStreams().list(Arrays.asList("cdn"))
                        .setId(Collections.singletonList(streamId)).execute();
                if (streams.getItems() != null && !streams.getItems().isEmpty()
                        && streams.getItems().get(0).getCdn() != null) {
                    IngestionInfo ingestion = streams.getItems().get(0).getCdn().getIngestionInfo();
                    if (ingestion != null) {
                        event.setIngestionAddress(ingestion.getIngestionAddress() + "/" + ingestion.getStreamName());
                    }
                }
            }
            events.add(event);
        }
        return events;
    }

    /**
     * Puts the broadcast live once its stream is ready; nothing when it already is.
     */
    public static void startEvent() throws IOException {
        String status = broadcastStatus();
        if ("ready".equals(status) || "testing".equals(status)) {
            client().liveBroadcasts().transition(STATUS_LIVE, broadcastId(), Collections.singletonList("status")).execute();
        }
    }

    /**
     * Completes the broadcast if it started.
     */
    public static void endEvent() throws IOException {
        String status = broadcastStatus();
        if (STATUS_LIVE.equals(status) || "liveStarting".equals(status) || "testing".equals(status)) {
            client().liveBroadcasts().transition(STATUS_COMPLETE, broadcastId(), Collections.singletonList("status")).execute();
        }
    }

    /**
     * The broadcast's life cycle status ("ready", "testing", "live", "complete", ...), null when
     * YouTube does not list it.
     */
    private static String broadcastStatus() throws IOException {
        LiveBroadcastListResponse response = client().liveBroadcasts().list(Collections.singletonList("status"))
                .setId(Collections.singletonList(broadcastId())).execute();
        if (response.getItems() == null || response.getItems().isEmpty() || response.getItems().get(0).getStatus() == null) {
            return null;
        }
        return response.getItems().get(0).getStatus().getLifeCycleStatus();
    }

    private static YouTube client() throws IOException {
        if (youtube == null) {
            throw new IOException("No YouTube client: the user has not signed in with Google");
        }
        return youtube;
    }

    private static String broadcastId() throws IOException {
        if (broadcastId == null) {
            throw new IOException("No YouTube broadcast chosen");
        }
        return broadcastId;
    }
}
