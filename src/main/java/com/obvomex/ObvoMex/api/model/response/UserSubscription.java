package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * The user's subscription state after a purchase was reported to the server.
 */
public class UserSubscription extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean is_obvomex_vip;
    @Expose
    private boolean can_access_content;
    @Expose
    private boolean fixed_price_subscription;

    public boolean isCan_access_content() {
        return can_access_content;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }

    public boolean is_obvomex_vip() {
        return is_obvomex_vip;
    }
}
