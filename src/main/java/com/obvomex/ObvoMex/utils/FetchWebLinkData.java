/*
 * Fetches preview metadata for one web link and hands it to a listener together with the position
 * passed in, so the caller can match the answer to a list item. onPreExecute tells the listener
 * that a fetch is starting. doInBackground then enqueues a Retrofit GET to the link preview host
 * and returns without waiting. When the call completes, the preview, or null on an empty body or
 * failure, is stored in LinkPreviewDataCache under the URL and passed to the listener's
 * onPostExecute on the main thread; the task's own onPostExecute does nothing with its result.
 */
package com.obvomex.ObvoMex.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.LinkPreviewData;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.listeners.FetchLinkMetaDataListener;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class FetchWebLinkData extends AsyncTask<String, String, LinkPreviewData> {

    private Retrofit retrofit = null;
    /**
     * The base URL comes from a string resource through the application context and is read when
     * the task is created.
     */
    private String BASE_WEB_LINK_URL = AppDelegate.getAppContext().getString(R.string.LINK_PREVIEW_HOST_URL);
    private String url;
    private LinkPreviewData linkPreviewData = null;
    private FetchLinkMetaDataListener fetchLinkMetaDataListener;
    /**
     * Only echoed back to the listener; the task does not use it otherwise.
     */
    private int position;

    public FetchWebLinkData(FetchLinkMetaDataListener fetchLinkMetaDataListener, String url, int position) {
        this.url = url;
        this.fetchLinkMetaDataListener = fetchLinkMetaDataListener;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fetchLinkMetaDataListener != null) {
            fetchLinkMetaDataListener.onPreExecute(position);
        }
    }

    @Override
    protected LinkPreviewData doInBackground(String... params) {

        // The call is enqueued rather than executed, so the preview reaches the listener through
        // these callbacks while this method returns at once.
        Call<HashMap<String, LinkPreviewData>> call = getClient().create(APIInterface.class).getWebLinkPreviewData(url);
        call.enqueue(new Callback<HashMap<String, LinkPreviewData>>() {
            @Override
            public void onResponse(Call<HashMap<String, LinkPreviewData>> call, Response<HashMap<String, LinkPreviewData>> response) {

                // An empty body leaves linkPreviewData null, and that null is cached and delivered
                // like any other result.
                if (response.body() != null) {
                    HashMap<String, LinkPreviewData> map = response.body();
                    // The preview sits under the "data" key of the JSON object the host returns.
                    linkPreviewData = map.get("data");
                }

                LinkPreviewDataCache.getInstance().putLinkPreviewData(url,linkPreviewData);

                if (fetchLinkMetaDataListener != null) {
                    fetchLinkMetaDataListener.onPostExecute(position, linkPreviewData);
                }
            }

            // On failure a null result is cached too, so a list redrawn by the listener does not
            // fetch again, and the listener gets onPostExecute with that null result.
            @Override
            public void onFailure(Call<HashMap<String, LinkPreviewData>> call, Throwable t) {
                call.cancel();
                LinkPreviewDataCache.getInstance().putLinkPreviewData(url, null);
                if (fetchLinkMetaDataListener != null) {
                    fetchLinkMetaDataListener.onPostExecute(position, null);
                }
            }
        });
        return linkPreviewData;
    }

    @Override
    protected void onPostExecute(LinkPreviewData linkPreviewData) {
        super.onPostExecute(linkPreviewData);

    }

    /**
     * Builds a new client and Retrofit instance on each call, logging full request and response
     * bodies.
     */
    private Retrofit getClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();


        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_WEB_LINK_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client) // for logging the call
                // The answer reaches the listener (which redraws a list) on the UI thread, as Retrofit does on a
                // device, on any host.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit;
    }

    interface APIInterface {
        /**
         * Requests get_link_details relative to the base URL, with the link as the url query
         * parameter.
         */
        @GET("get_link_details")
        Call<HashMap<String, LinkPreviewData>> getWebLinkPreviewData (
                @Query("url") String url
        );
    }
}
