/* Stand-in for the app's community API server: small JSON helpers over Gson's tree model. */
package communityserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;

final class Json {
    static final String CONTENT_TYPE = "application/json; charset=utf-8";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null || key == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        try {
            return s == null ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double dbl(JsonObject o, String key, double fallback) {
        String s = str(o, key);
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A time as the server writes it: UTC with milliseconds, "2025-03-02T12:20:00.000Z". */
    static String iso(Instant t) {
        return ISO.format(t);
    }

    static String now() {
        return iso(Instant.now());
    }

    /** Orders records by one of their times (missing ones first). */
    static Comparator<JsonObject> byTime(String key) {
        return Comparator.comparing((JsonObject o) -> {
            Instant t = time(str(o, key));
            return t == null ? Instant.EPOCH : t;
        });
    }

    /** An ISO date-time ("2025-03-01T10:00:00Z") or date ("2025-03-01", UTC midnight); null if neither. */
    static Instant time(String s) {
        if (s == null) {
            return null;
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static boolean arrayContains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A number as JSON: whole numbers without a fraction. */
    static JsonPrimitive number(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
    }

    static JsonPrimitive of(String s) {
        return new JsonPrimitive(s);
    }

    /** Wraps a list answer in an object under the given key: {"cards": [...]}. */
    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
