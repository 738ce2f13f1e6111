/*
 * Gson model holding a campaign's "dat" and "xml" source file values and its "version" as raw
 * strings, null for keys missing from the JSON.
 */
package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Database {

    @SerializedName("dat")
    @Expose
    private String datSourceFile;
    @SerializedName("xml")
    @Expose
    private String xmlSourceFile;
    @SerializedName("version")
    @Expose
    private String version;

    public String getDatSourceFile() {
        return datSourceFile;
    }

    public String getXmlSourceFile() {
        return xmlSourceFile;
    }

    public String getVersion() {
        return version;
    }
}
