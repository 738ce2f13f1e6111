package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Moves model objects in and out of JSON, Bundles and dates. Only the @Expose fields travel, as
 * with the API parsers, so view state such as bitmaps stays behind.
 */
public class ConversionHelper {

    private static final String KEY_OBJECT_CLASS = "conversion_object_class";
    private static final String KEY_OBJECT_JSON = "conversion_object_json";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private ConversionHelper() {
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for blank or malformed JSON.
     */
    public static <T> T objectFromJson(String json, Class<T> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    /**
     * For generic types such as {@code new TypeToken<List<CountryObject>>(){}.getType()}.
     */
    public static <T> T objectFromJson(String json, Type type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    /**
     * The object's class name and JSON in a new Bundle, which {@link #objectFromBundle(Bundle)}
     * turns back into an object of the same class. Null gives an empty Bundle.
     */
    public static Bundle bundleFromObject(Object object) {
        Bundle bundle = new Bundle();
        if (object != null) {
            bundle.putString(KEY_OBJECT_CLASS, object.getClass().getName());
            bundle.putString(KEY_OBJECT_JSON, GSON.toJson(object));
        }
        return bundle;
    }

    /**
     * The object stored by {@link #bundleFromObject(Object)}, or null when the Bundle is null or
     * holds none (other keys in it are ignored).
     */
    @SuppressWarnings("unchecked")
    public static <T> T objectFromBundle(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_OBJECT_CLASS)) {
            return null;
        }
        try {
            Class<?> type = Class.forName(bundle.getString(KEY_OBJECT_CLASS));
            return (T) GSON.fromJson(bundle.getString(KEY_OBJECT_JSON), type);
        } catch (ClassNotFoundException | RuntimeException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
    }

    /**
     * Obvomex server dates ("2019-05-01T18:30:00.000Z"); text without a zone is read as UTC. Null
     * for blank or unreadable text.
     */
    public static Date parseObvomexDate(String date) {
        return DateUtils.parse(date, TimeZone.getTimeZone("UTC"));
    }

    /**
     * As {@link #parseObvomexDate(String)}, but text without a zone is read in the device's zone,
     * so a card's local start time stays as written.
     */
    public static Date parseObvomexDateWithTimeZone(String date) {
        return DateUtils.parse(date, TimeZone.getDefault());
    }

    /**
     * Dates of the chat (Affinity) server, same ISO 8601 form, UTC.
     */
    public static Date parseAffinityDate(String date) {
        return DateUtils.parse(date, TimeZone.getTimeZone("UTC"));
    }

    /**
     * The chat server's form of {@code date}: "2019-05-01T18:30:00.000Z".
     */
    public static String formatAffinityDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * 0 for blank or non-numeric text.
     */
    public static double stringToDouble(String value) {
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
