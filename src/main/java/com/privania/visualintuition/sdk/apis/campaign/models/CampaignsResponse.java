/*
 * Root JSON body of both campaign requests; the list stays empty when the "campaigns" key is
 * absent.
 */
package com.privania.visualintuition.sdk.apis.campaign.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CampaignsResponse {

    @SerializedName("campaigns")
    @Expose
    private List<Campaign> campaigns = new ArrayList<>();

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
