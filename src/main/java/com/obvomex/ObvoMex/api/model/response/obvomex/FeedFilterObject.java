package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

/**
 * The feed filters the client offers.
 */
public class FeedFilterObject extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<FeedFilter> feed_filters;

    public List<FeedFilter> getFeed_filters() {
        return feed_filters;
    }
}
