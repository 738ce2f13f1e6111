/*
 * Builds and caches a Retrofit client for the campaign endpoints and returns their results as
 * RxJava 1 Observables of CampaignsResponse. getInstance keeps one instance and rebuilds it only
 * when a different base URL is requested. The constructor replaces the static service each time,
 * so after a rebuild every caller talks to the new host.
 */
package com.privania.visualintuition.sdk.apis.campaign;

import com.privania.visualintuition.sdk.apis.campaign.models.CampaignsResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class CampaignApi {

    private static CampaignApi instance;
    private static CampaignRestApi service;
    /**
     * Used as both the connect and the read timeout, in seconds.
     */
    private final int DEFAULT_TIMEOUT = 120;
    private String currentBaseUrl = null;

    private CampaignApi(String baseUrl) {
        currentBaseUrl = baseUrl;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // NONE keeps request and response headers and bodies out of the device log.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(httpLoggingInterceptor);
        httpClient.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClient.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);


        // Retrofit requires the base URL to end with "/" and throws IllegalArgumentException
        // otherwise.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build();

        service = retrofit.create(CampaignRestApi.class);
    }

    public static CampaignApi getInstance(String baseUrl) {
        if (instance == null || !instance.getCurrentBaseUrl().equals(baseUrl)) {
            instance = new CampaignApi(baseUrl);
        }
        return instance;
    }

    public Observable<CampaignsResponse> getCampaignResponse() {
        // The returned Observable is cold, so no request is sent until something subscribes.
        return service.campaignResponse();
    }

    public Observable<CampaignsResponse> getCampaignResponseCMS(String appName) {
        return service.campaignResponseCMS(appName);
    }

    private String getCurrentBaseUrl() {
        return currentBaseUrl;
    }
}
