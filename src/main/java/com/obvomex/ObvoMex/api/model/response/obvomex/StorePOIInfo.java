package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The store entry (city section and entry) a profile belongs to.
 */
public class StorePOIInfo extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private int list_section_id;
    @Expose
    private int list_section_entry_id;

    public int getList_section_id() {
        return list_section_id;
    }

    public int getList_section_entry_id() {
        return list_section_entry_id;
    }
}
