/*
 * Rotation components are stored as strings and parsed to float on every read.
 */
package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rotation {

    @SerializedName("x")
    @Expose
    private String x;

    @SerializedName("y")
    @Expose
    private String y;

    @SerializedName("z")
    @Expose
    private String z;

    public Rotation(String x, String y, String z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getFloatX() {
        // An empty string reads as 0 for x and y but 1 for z, so ("", "", "") yields (0, 0, 1).
        // Any other text goes to Float.parseFloat, which throws NumberFormatException when it is
        // not a number.
        return x.isEmpty() ? 0 : Float.parseFloat(x);
    }

    public float getFloatY() {
        return y.isEmpty() ? 0 : Float.parseFloat(y);
    }

    public float getFloatZ() {
        return z.isEmpty() ? 1 : Float.parseFloat(z);
    }
}
