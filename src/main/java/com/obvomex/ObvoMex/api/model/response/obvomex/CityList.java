package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Cities of the store locator, and the retailer types to filter stores by.
 */
public class CityList extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private ArrayList<CitySections> list_sections;
    @Expose
    private boolean retailer_type_filter;
    @Expose
    private List<RetailerType> retailer_types;

    public ArrayList<CitySections> getList_sections() {
        return list_sections;
    }

    public boolean isRetailer_type_filter() {
        return retailer_type_filter;
    }

    public List<RetailerType> getRetailer_types() {
        return retailer_types;
    }

    /**
     * A kind of retailer the store list can be filtered by.
     */
    public static class RetailerType implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private int id;
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
