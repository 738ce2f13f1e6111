package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * The payment card saved for the user, if any.
 */
public class ListCardResponse extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private AddCardResponse card;

    public AddCardResponse getCard() {
        return card;
    }
}
