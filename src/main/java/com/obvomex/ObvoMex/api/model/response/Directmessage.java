package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * A direct message as the server sends it. Kept on the device as dao.DirectMessage.
 */
public class Directmessage extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String _id;
    @Expose
    private String conversation_id;
    @Expose
    private String text;
    @Expose
    private String photo_url;
    @Expose
    private String created_at;
    @Expose
    private boolean has_read;
    @Expose
    private boolean deleted;
    @Expose
    private GuestUser created_by;
    @Expose
    private GuestUser recipient;

    public String get_id() {
        return _id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getText() {
        return text;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public GuestUser getCreated_by() {
        return created_by;
    }

    public GuestUser getRecipient() {
        return recipient;
    }

    public boolean getHas_read() {
        return has_read;
    }

    public boolean getDeleted() {
        return deleted;
    }
}
