package com.obvomex.ObvoMex.data.like_comment_enable_disable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Which card actions guests see (client settings, "guest_user_settings"): like, comment, share
 * and the like/comment/share header.
 */
public class GuestUserSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean show_like;
    @Expose
    private boolean show_comment;
    @Expose
    private boolean show_share;
    @Expose
    private boolean show_like_cmt_shr_header;

    public boolean isShow_like() {
        return show_like;
    }

    public boolean isShow_comment() {
        return show_comment;
    }

    public boolean isShow_share() {
        return show_share;
    }

    public boolean isShow_like_cmt_shr_header() {
        return show_like_cmt_shr_header;
    }
}
