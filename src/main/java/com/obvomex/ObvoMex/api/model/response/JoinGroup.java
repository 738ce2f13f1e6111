package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * Reply to a request to join a forum group: status "approved" or "pending".
 */
public class JoinGroup extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String status;
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
