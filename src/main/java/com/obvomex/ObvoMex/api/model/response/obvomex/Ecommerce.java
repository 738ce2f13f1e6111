package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Client wording for the shop.
 */
public class Ecommerce implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String ticket_name;
    @Expose
    private String ticket_name_plural;

    public String getTicketName() {
        return ticket_name;
    }

    public String getTicketNamePlural() {
        return ticket_name_plural;
    }
}
