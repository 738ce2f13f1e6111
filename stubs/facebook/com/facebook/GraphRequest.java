/* Stand-in for the Facebook SDK's GraphRequest; written for this project from its callers. The Graph API is not
 * reached: every request completes, on the main thread, with an error response. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** A request to Facebook's Graph API. */
public final class GraphRequest {

    /** Hears the JSON object a request answered with (null on error) and the response. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /** A request for the signed-in user ("/me"). */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** The request's parameters, e.g. "fields". */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request in the background; the callback is called on the main thread. */
    public void executeAsync() {
        if (callback == null) return;
        final GraphResponse response = new GraphResponse(new FacebookRequestError("The Facebook Graph API is not available"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, response);
            }
        });
    }
}
