/*
 * Builds a Retrofit client for file downloads and exposes one download call that returns an RxJava
 * Observable of the raw HTTP response. The constructor stores the generated service in a static
 * field, so creating a new instance replaces the service that every existing instance uses.
 * Callers obtain an instance with getInstance and then call downloadFile.
 */
package com.privania.visualintuition.sdk.apis.files;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class FilesApi {

    private static FilesRestApi service;
    private static FilesApi instance;

    private FilesApi(String baseUrl) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Logs request and response headers only, not bodies, which suits large streamed
        // downloads.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.readTimeout(120, TimeUnit.SECONDS);
        httpClient.connectTimeout(120, TimeUnit.SECONDS);

        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build().create(FilesRestApi.class);


    }

    /**
     * Builds a new client on every call rather than reusing the cached one, so the most recent
     * baseUrl wins for all instances.
     */
    public static FilesApi getInstance(String baseUrl) {
        instance = new FilesApi(baseUrl);
        return instance;
    }

    public Observable<Response<ResponseBody>> downloadFile(String fileName) {

        Log.i("FILENAME", fileName);

        return service.downloadFile(fileName);
    }



}
