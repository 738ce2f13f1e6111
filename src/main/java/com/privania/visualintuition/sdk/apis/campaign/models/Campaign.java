/*
 * Gson model of one campaign. JSON keys map onto fields through @SerializedName: database files,
 * name, licence, targets, top-bar title and top-bar hex color. The fields are read only through
 * the getters.
 */
package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Campaign {

    @SerializedName("database")
    @Expose
    private Database database;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("licence")
    @Expose
    private String licence;
    @SerializedName("targets")
    @Expose
    private List<Target> targets = new ArrayList<>();
    @SerializedName("topBarTitle")
    @Expose
    private String topBarTitle;

    public String getTopBarHexColor() {
        return topBarHexColor;
    }

    @SerializedName("topBarHexColor")
    @Expose
    private String topBarHexColor;

    public Database getDatabase() {
        return database;
    }

    public String getName() {
        return name;
    }

    public String getLicence() {
        return licence;
    }

    public List<Target> getTargets() {
        return targets;
    }

    public String getTopBarTitle() {
        return topBarTitle;
    }

}
