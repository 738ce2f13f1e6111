package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Stock of the variant combinations asked about.
 */
public class VariantsAvailabilityBean extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<CombinationInfo> combination_info;

    public List<CombinationInfo> getCombinationInfo() {
        return combination_info;
    }
}
