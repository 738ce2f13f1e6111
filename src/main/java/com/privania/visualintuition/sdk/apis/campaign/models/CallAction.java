package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One call-to-action button of a target, from the "callActions" array of the campaign JSON. A
 * "call" type holds a phone number in url; any other type holds a link.
 */
public class CallAction {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("icon")
    @Expose
    private String icon;

    /**
     * Hex colours without the leading '#', e.g. "f85d29".
     */
    @SerializedName("colorIcon")
    @Expose
    private String colorIcon;

    @SerializedName("colorTitle")
    @Expose
    private String colorTitle;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getColorIcon() {
        return colorIcon;
    }

    public String getColorTitle() {
        return colorTitle;
    }
}
