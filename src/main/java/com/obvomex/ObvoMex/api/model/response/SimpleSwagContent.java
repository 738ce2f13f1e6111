package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * An item a user can own (gift, badge, coin pack); type 5 is the coin wallet.
 */
public class SimpleSwagContent extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String _id;
    @Expose
    private String name;
    @Expose
    private int type;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
