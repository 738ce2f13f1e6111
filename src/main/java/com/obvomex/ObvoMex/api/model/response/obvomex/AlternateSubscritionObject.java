package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Reply to a subscription check made outside the store: whether the user is VIP now.
 */
public class AlternateSubscritionObject extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean is_obvomex_vip;

    public boolean is_obvomex_vip() {
        return is_obvomex_vip;
    }
}
