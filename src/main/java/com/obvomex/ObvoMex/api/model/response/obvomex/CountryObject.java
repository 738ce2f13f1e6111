package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;

import java.io.Serializable;
import java.util.List;

/**
 * A country of the address form with its states (read from the bundled country list).
 */
public class CountryObject implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private DropDownItem country;
    @Expose
    private List<DropDownItem> states;

    public DropDownItem getCountry() {
        return country;
    }

    public List<DropDownItem> getStates() {
        return states;
    }
}
