package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Carousel presentation of a card; a title here overrides the card's own.
 */
public class NewsFeedCarouselInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String title;

    public String getTitle() {
        return title;
    }
}
