/*
 * Declares the Retrofit endpoint that streams a single file by name.
 */
package com.privania.visualintuition.sdk.apis.files;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import rx.Observable;

public interface FilesRestApi {

    /**
     * Streaming keeps the body unbuffered; encoded=true inserts the name as given, so slashes stay
     * path separators.
     */
    @Streaming
    @GET("/{fileName}")
    rx.Observable<Response<ResponseBody>> downloadFile(
            @Path(value = "fileName", encoded = true) String filename);
}
