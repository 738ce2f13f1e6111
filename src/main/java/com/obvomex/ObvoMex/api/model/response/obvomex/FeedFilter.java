package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A card-type filter of the feed.
 */
public class FeedFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String card_type;
    @Expose
    private boolean lock_photo_to_content;

    /**
     * The card type the filter applies to.
     */
    public String getCard_type() {
        return card_type;
    }

    /**
     * Whether photos of this filter's cards open the card's content rather than the photo alone.
     */
    public boolean isLockPhotoToContent() {
        return lock_photo_to_content;
    }
}
