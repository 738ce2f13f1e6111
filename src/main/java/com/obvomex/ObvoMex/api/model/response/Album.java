package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

import java.io.Serializable;

/**
 * An album of audio tracks: named in the content of a track, or opened from an album card (setContent).
 */
public class Album implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String title;
    @Expose
    private NewsFeedItemContent content;

    public NewsFeedItemContent getContent() {
        return content;
    }

    public void setContent(NewsFeedItemContent content) {
        this.content = content;
    }

    /**
     * The album's own title, else that of the album card it was opened from.
     */
    public String getTitle() {
        if (title == null && content != null) {
            return content.getTitle();
        }
        return title;
    }
}
