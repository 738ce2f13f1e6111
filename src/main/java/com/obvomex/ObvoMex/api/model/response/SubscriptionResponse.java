package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * Where the user manages their subscription.
 */
public class SubscriptionResponse extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String change_my_plan_url;
    @Expose
    private boolean change_my_plan_url_embedded;

    public String getChange_my_plan_url() {
        return change_my_plan_url;
    }

    /**
     * Whether the change-plan page opens inside the app.
     */
    public boolean getChange_my_plan_url_embedded() {
        return change_my_plan_url_embedded;
    }
}
