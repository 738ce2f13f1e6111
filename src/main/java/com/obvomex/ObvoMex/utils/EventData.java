package com.obvomex.ObvoMex.utils;

/**
 * A YouTube live event made for broadcasting from the app: the broadcast id, the RTMP address the
 * camera stream is sent to, and the page viewers watch it on.
 */
public class EventData {

    private String id;
    private String ingestionAddress;
    private String watchUri;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIngestionAddress() {
        return ingestionAddress;
    }

    public void setIngestionAddress(String ingestionAddress) {
        this.ingestionAddress = ingestionAddress;
    }

    public String getWatchUri() {
        return watchUri;
    }

    public void setWatchUri(String watchUri) {
        this.watchUri = watchUri;
    }
}
