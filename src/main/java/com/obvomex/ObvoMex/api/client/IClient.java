package com.obvomex.ObvoMex.api.client;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of one API host. A call names its RequestType (HTTP method, path, parser) and an
 * APIRequest (path ids, query, body, metadata). requestSync blocks and is for callers already off
 * the main thread; request runs the call in the background and hands the Response, with the tag,
 * to every registered listener on the main thread.
 * <p>
 * The signed-in user's session token (SharedPref access token) goes with every call in the
 * AUTHORIZATION_TOKEN header; it is stored from the "auth_token" of the answers to the sign-in
 * calls. A body of a GET or DELETE is sent as query parameters.
 */
public class IClient {

    /**
     * Hears every answer of request(); the first argument is the call's tag.
     */
    public interface IClientAPIListener {
        void onResponse(String tag, Response response);
    }

    public static final String HEADER_SESSION_TOKEN = "AUTHORIZATION_TOKEN";
    private static final String KEY_SESSION_TOKEN = "auth_token";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "api-client");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IClientAPIListener> listeners = new CopyOnWriteArrayList<>();

    public IClient(Context context, String baseUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void registerListener(IClientAPIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IClientAPIListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the call in the background; its tag is the request type's name.
     */
    public void request(RequestType type, APIRequest request) {
        request(type, request, type.name());
    }

    public void request(final RequestType type, final APIRequest request, final String tag) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response response = requestSync(type, request, tag);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IClientAPIListener listener : listeners) {
                            listener.onResponse(tag, response);
                        }
                    }
                });
            }
        });
    }

    public Response requestSync(RequestType type, APIRequest request) {
        return requestSync(type, request, type.name());
    }

    /**
     * Makes the call on this thread and returns the parsed answer; a failed call gives a Response
     * whose RestError holds the HTTP status and the body, or the connection error.
     */
    public Response requestSync(RequestType type, APIRequest request, String tag) {
        if (request == null) {
            request = new APIRequest();
        }
        JSONObject json = null;
        RestError error = null;
        try {
            Answer answer = execute(type, request);
            if (answer.status >= 200 && answer.status < 300) {
                json = toJsonObject(answer.body);
                if (type.startsSession()) {
                    saveSessionToken(json);
                }
            } else {
                error = new RestError(answer.status, answer.body);
            }
        } catch (IOException e) {
            error = new RestError(new NoConnectionError(e));
            error.setHttpErrorCode(RestError.ERROR_UNKNOWN);
        } catch (JSONException | RuntimeException e) {
            error = new RestError(e);
            error.setHttpErrorCode(RestError.ERROR_UNKNOWN);
        }
        if (error != null) {
            AndroidLogger.logErrorMessage(type + " [" + tag + "] failed: " + error.getErrorCode() + " " + error.getErrorMsg());
        }
        Response response = parse(type, json, error);
        response.setRequestType(type);
        response.setRequstMetadata(request.getMetadata());
        return response;
    }

    // --------------------------------------------------------------------------------------------

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Answer execute(RequestType type, APIRequest request) throws IOException {
        String method = type.getMethod();
        boolean sendsBody = "POST".equals(method) || "PUT".equals(method);
        Uri.Builder uri = Uri.parse(baseUrl + type.getPath(request.getPathIds())).buildUpon();
        for (Map.Entry<String, String> parameter : request.getQueryParameters().entrySet()) {
            uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        if (!sendsBody) {
            JSONObject body = request.getBody();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                uri.appendQueryParameter(key, String.valueOf(body.opt(key)));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            String session = SharedPref.getInstance(context).getAccessToken();
            if (session != null && session.length() > 0) {
                connection.setRequestProperty(HEADER_SESSION_TOKEN, session);
            }
            if (sendsBody) {
                byte[] bytes = request.getBody().toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Answer(status, read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An empty body gives an empty object; a top-level array is wrapped as {"wrap_array": [...]}.
     */
    private static JSONObject toJsonObject(String body) throws JSONException {
        String text = body == null ? "" : body.trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof JSONArray) {
            return new JSONObject().put(APIParsingModule.KEY_ARRAY, value);
        }
        throw new JSONException("Not a JSON object or array: " + text);
    }

    /**
     * Runs the request type's parser; a parser that fails leaves an empty Response with the error.
     */
    private static Response parse(RequestType type, JSONObject json, RestError error) {
        Response response = null;
        try {
            response = type.getParser().parse(type, json, error);
        } catch (RuntimeException e) {
            AndroidLogger.logException(type + ": " + e);
            if (error == null) {
                error = new RestError(e);
                error.setHttpErrorCode(RestError.ERROR_UNKNOWN);
            }
        }
        if (response == null) {
            response = new Response.OKResponse();
            response.setRestError(error);
        }
        return response;
    }

    private void saveSessionToken(JSONObject json) {
        String token = json.optString(KEY_SESSION_TOKEN, null);
        if (token != null && token.length() > 0) {
            SharedPref.getInstance(context).setAccessToken(token);
        }
    }
}
