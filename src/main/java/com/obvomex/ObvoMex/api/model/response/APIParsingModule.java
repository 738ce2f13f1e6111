package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON of one API reply into the model its caller expects. The network layer hands every
 * reply body to the parser of its RequestType as a JSONObject (a top-level array arrives wrapped as
 * {"wrap_array": [...]}), together with the RestError of a failed call, or null.
 * <p>
 * An abstract class rather than an interface so that its anonymous implementations can call
 * parseGson unqualified.
 */
public abstract class APIParsingModule<T> {

    /**
     * Key of the array in a list reply, and of the paging object next to it.
     */
    public static final String KEY_ARRAY = "wrap_array";
    public static final String KEY_PAGE_INFO = "page_info";

    /**
     * Maps JSON fields onto model fields by name. Response's own bookkeeping (error, metadata,
     * request type, page info) and fields holding Android runtime objects (bitmaps, views, ads...)
     * never come from JSON and are left out.
     */
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass() == Response.class || isRuntimeType(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * The value as text; null when missing or JSON null (optString would give "null").
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static boolean isRuntimeType(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || Throwable.class.isAssignableFrom(type);
    }

    public abstract T parse(RequestType requestType, JSONObject json, RestError restError);

    /**
     * Maps json onto a new M. A missing body gives an M with default values. When M is a Response
     * the error is attached to it; a body that does not fit M becomes such an error.
     */
    public static <M> M parseGson(JSONObject json, RestError restError, Class<M> type) {
        RestError error = restError;
        M model;
        try {
            model = GSON.fromJson(json == null ? "{}" : json.toString(), type);
        } catch (JsonParseException e) {
            if (error == null) {
                error = new RestError(e);
                error.setHttpErrorCode(RestError.ERROR_UNKNOWN);
            }
            model = GSON.fromJson("{}", type);
        }
        if (model instanceof Response) {
            ((Response) model).setRestError(error);
        }
        return model;
    }

    /**
     * Parser of a reply that is one M.
     */
    public static <M> APIParsingModule<M> of(final Class<M> type) {
        return new APIParsingModule<M>() {
            @Override
            public M parse(RequestType requestType, JSONObject json, RestError restError) {
                return parseGson(json, restError, type);
            }
        };
    }

    /**
     * Parser of a reply that is a page of M: the items under "wrap_array" and, when the server
     * pages the list, {"pid": current page, "next": next page} under "page_info". A failed call
     * gives an empty list carrying the error.
     */
    public static <M> APIParsingModule<ResponseList<M>> listOf(final Class<M> type) {
        return new APIParsingModule<ResponseList<M>>() {
            @Override
            public ResponseList<M> parse(RequestType requestType, JSONObject json, RestError restError) {
                ResponseList<M> list = new ResponseList<M>();
                list.setRestError(restError);
                if (restError != null || json == null) {
                    return list;
                }
                JSONArray items = json.optJSONArray(KEY_ARRAY);
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            list.add(parseGson(item, null, type));
                        }
                    }
                }
                JSONObject pageInfo = json.optJSONObject(KEY_PAGE_INFO);
                if (pageInfo != null) {
                    list.setPageInfo(new PageInfo(text(pageInfo, "pid"), text(pageInfo, "next")));
                }
                return list;
            }
        };
    }
}
