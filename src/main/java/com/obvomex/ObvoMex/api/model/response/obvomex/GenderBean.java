package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Genders a card or button is shown to.
 */
public class GenderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean male;
    @Expose
    private boolean female;
    @Expose
    private boolean other;

    public boolean isMale() {
        return male;
    }

    public boolean isFemale() {
        return female;
    }

    public boolean isOther() {
        return other;
    }

    /**
     * True when the card is meant for only some genders, so that a user whose gender is unknown
     * (a guest) must not see it.
     */
    public boolean isRestrictedByGender() {
        return !(male && female && other);
    }
}
