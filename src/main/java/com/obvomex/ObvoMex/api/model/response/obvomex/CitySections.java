package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A city of the store locator, or a heading row of the city list.
 */
public class CitySections implements Serializable, Comparable<CitySections> {
    private static final long serialVersionUID = 1L;

    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    @Expose
    private boolean header;

    public CitySections() {
    }

    /**
     * A row of the city list: a city, or (header true) the letter heading a group of cities.
     */
    public CitySections(String name, boolean header) {
        this.name = name;
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Alphabetical by name, ignoring case.
     */
    @Override
    public int compareTo(CitySections other) {
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        return mine.compareToIgnoreCase(theirs);
    }

    public boolean isHeader() {
        return header;
    }
}
