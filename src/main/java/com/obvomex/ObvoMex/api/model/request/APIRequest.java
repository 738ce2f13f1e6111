package com.obvomex.ObvoMex.api.model.request;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a call sends besides its RequestType: the ids that fill the placeholders of the endpoint
 * path, in order; the URL query parameters; the JSON body; and metadata that is not sent but
 * handed back on the Response (Response.getRequstMetadata).
 */
public class APIRequest {

    private final List<String> pathIds = new ArrayList<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final JSONObject body = new JSONObject();
    private Bundle metadata;

    public APIRequest() {
    }

    /**
     * Puts a body field. value may be a String, number, boolean, JSONObject or JSONArray.
     */
    public void setKeyValue(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    public List<String> getPathIds() {
        return Collections.unmodifiableList(pathIds);
    }

    public Map<String, String> getQueryParameters() {
        return Collections.unmodifiableMap(queryParameters);
    }

    public JSONObject getBody() {
        return body;
    }

    public Bundle getMetadata() {
        return metadata;
    }

    /**
     * Fills an APIRequest field by field. build() hands back the request itself, so later changes
     * to the builder show on requests already built.
     */
    public static class Builder {
        protected final APIRequest request = new APIRequest();

        public void setPathIds(Object... ids) {
            request.pathIds.clear();
            for (Object id : ids) request.pathIds.add(String.valueOf(id));
        }

        public void setQueryParameter(String key, String value) {
            if (value == null) {
                request.queryParameters.remove(key);
            } else {
                request.queryParameters.put(key, value);
            }
        }

        /**
         * Page number, for lists the server pages by "page".
         */
        public void setPage(String page) {
            setQueryParameter("page", page);
        }

        /**
         * Page cursor, for lists the server pages by "pid" (PageInfo.next of the previous page).
         */
        public void setPid(String pid) {
            setQueryParameter("pid", pid);
        }

        public void setDistance(String distance) {
            setQueryParameter("distance", distance);
        }

        /**
         * Distances in miles where the device's country measures in miles (US, LR, MM), else in
         * kilometres.
         */
        public void setUnitType() {
            String country = Locale.getDefault().getCountry();
            boolean miles = "US".equals(country) || "LR".equals(country) || "MM".equals(country);
            setQueryParameter("unit_type", miles ? "mi" : "km");
        }

        public void setTimeZone(String timeZone) {
            setQueryParameter("time_zone", timeZone);
        }

        public void setMetadata(Bundle metadata) {
            request.metadata = metadata;
        }

        protected void setKeyValue(String key, Object value) {
            request.setKeyValue(key, value);
        }

        public APIRequest build() {
            return request;
        }
    }
}
