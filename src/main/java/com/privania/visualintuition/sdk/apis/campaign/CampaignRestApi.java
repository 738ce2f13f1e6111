/*
 * Declares the two campaign GET requests that CampaignApi turns into Observables.
 */
package com.privania.visualintuition.sdk.apis.campaign;

import com.privania.visualintuition.sdk.apis.campaign.models.CampaignsResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface CampaignRestApi {

    /**
     * The leading slash resolves against the host root and discards any path in the base URL.
     */
    @GET("/vivideos2/campaigns.json")
    Observable<CampaignsResponse> campaignResponse();

    @GET("{appName}")
    Observable<CampaignsResponse> campaignResponseCMS(@Path("appName") String appName);
}
