package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Ages a card or button is shown to.
 */
public class AgeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int min_age;
    @Expose
    private int max_age;

    /**
     * True when the card is limited to an age range (either bound set), so that a user whose age
     * is unknown (a guest) must not see it.
     */
    public boolean isRestrictedByage() {
        return min_age > 0 || max_age > 0;
    }
}
