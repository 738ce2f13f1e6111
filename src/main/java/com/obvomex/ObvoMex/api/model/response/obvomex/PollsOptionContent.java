package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One option of a poll card.
 */
public class PollsOptionContent implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private long _id;
    @Expose
    private String description;
    @Expose
    private String image;
    @Expose
    private Integer percentage;

    public long get_id() {
        return _id;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    /**
     * Share of the votes in percent; 0 before any result came.
     */
    public int getPercentage() {
        return percentage == null ? 0 : percentage;
    }
}
