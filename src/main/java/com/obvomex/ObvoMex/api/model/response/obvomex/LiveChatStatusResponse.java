package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * State of a card's live chat.
 */
public class LiveChatStatusResponse extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean status;
    @Expose
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * True while the live chat is open.
     */
    public boolean getStatus() {
        return status;
    }
}
