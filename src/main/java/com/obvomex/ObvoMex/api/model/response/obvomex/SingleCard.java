package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Reply holding one feed card.
 */
public class SingleCard extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private NewsFeedItem card;

    public NewsFeedItem getCard() {
        return card;
    }
}
