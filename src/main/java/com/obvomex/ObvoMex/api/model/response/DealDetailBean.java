package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * Live state of a deal card: whether it is sold out, and the message then.
 */
public class DealDetailBean extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean is_sold_out;
    @Expose
    private String sold_out_text;

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }
}
