package com.obvomex.ObvoMex.dao;

import com.google.gson.annotations.Expose;

/**
 * A language the app offers (from assets/locale.json): language and country code, the name to
 * show, and whether it is the one in use.
 */
public class ObvoMexLocale {

    @Expose
    private String language;
    @Expose
    private String country;
    @Expose
    private String name;

    private boolean isSelected;

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
