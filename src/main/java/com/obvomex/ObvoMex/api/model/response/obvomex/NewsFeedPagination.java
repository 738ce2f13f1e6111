package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Paging of the feed: the page numbers to ask for next and before; blank at either end.
 */
public class NewsFeedPagination implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String next;
    @Expose
    private String prev;

    public String getNext() {
        return next;
    }

    public String getPrev() {
        return prev;
    }
}
