package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * A fan wall message.
 */
public class WallMessage extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String _id;
    @Expose
    private String text;
    @Expose
    private long duration;
    @Expose
    private GuestUser created_by;

    public String get_id() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public long getDuration() {
        return duration;
    }

    public GuestUser getCreated_by() {
        return created_by;
    }
}
