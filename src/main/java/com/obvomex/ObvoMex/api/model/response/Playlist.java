package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

import java.io.Serializable;

/**
 * A playlist card opened in the audio player. The tracks on the device are dao.Playlist.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private NewsFeedItemContent content;

    public NewsFeedItemContent getContent() {
        return content;
    }

    public void setContent(NewsFeedItemContent content) {
        this.content = content;
    }
}
