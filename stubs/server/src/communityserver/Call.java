/* Stand-in for the app's community API server: one incoming request, as the handlers see it. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The method, path ids, query, body (a JSON object, or a form turned into one; the raw bytes for
 * files) and the caller: the signed-in user (header AUTHORIZATION_TOKEN) and whether an OAuth
 * client token came with it.
 */
final class Call {
    final String method;
    final String path;
    final Map<String, String> pathIds;
    final Map<String, String> query;
    final JsonObject body;
    final byte[] bytes;
    /** Scheme and authority the request came in on, for links such as the next page. */
    final String baseUrl;
    private final HttpExchange exchange;
    /** Set by the router from the route's access rule. */
    JsonObject user;
    String sessionToken;

    Call(HttpExchange exchange, String path, Map<String, String> pathIds, String baseUrl) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = path;
        this.pathIds = pathIds;
        this.baseUrl = baseUrl;
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.bytes = exchange.getRequestBody().readAllBytes();
        this.body = parseBody(bytes, header("Content-Type"));
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String id(String name) {
        return pathIds.get(name);
    }

    /** The signed-in user's id, or null. */
    String userId() {
        return user == null ? null : Json.str(user, "_id");
    }

    /** A parameter from the body, else from the query; blank counts as absent. */
    String param(String name) {
        String v = Json.str(body, name);
        if (v == null) {
            v = query.get(name);
        }
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    int intParam(String name, int fallback) {
        String v = param(name);
        try {
            return v == null ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    boolean boolParam(String name) {
        String v = param(name);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** The body's value under a key that may hold a nested object, e.g. {"user": {...}}. */
    JsonObject section(String name) {
        JsonObject o = Json.object(body, name);
        return o != null ? o : body;
    }

    /** The signed-in user acts on their own record only: "me" or their id. */
    void requireSelf(String id) {
        if (!"me".equals(id) && !id.equals(userId())) {
            throw ApiError.status(403, "You can only do this for your own account.");
        }
    }

    /**
     * One page of a list, as the app's list parser reads it: {"wrap_array": [...], "page_info":
     * {"pid": this page, "next": the next page or null}}. The page is asked for by "pid" or
     * "page" (numbers from 1).
     */
    JsonObject page(List<? extends JsonElement> items, int pageSize) {
        String asked = param("pid") != null ? param("pid") : param("page");
        int page = 1;
        try {
            page = asked == null ? 1 : Math.max(1, Integer.parseInt(asked));
        } catch (NumberFormatException e) {
            // an unreadable page is the first
        }
        int from = Math.min((page - 1) * pageSize, items.size());
        int to = Math.min(from + pageSize, items.size());
        JsonArray array = new JsonArray();
        items.subList(from, to).forEach(array::add);
        JsonObject info = new JsonObject();
        info.addProperty("pid", String.valueOf(page));
        info.addProperty("next", to < items.size() ? String.valueOf(page + 1) : null);
        JsonObject out = new JsonObject();
        out.add("wrap_array", array);
        out.add("page_info", info);
        return out;
    }

    private static JsonObject parseBody(byte[] bytes, String contentType) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (bytes.length == 0 || !(type.isEmpty() || type.contains("json") || type.contains("x-www-form-urlencoded"))) {
            return new JsonObject();
        }
        String raw = new String(bytes, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            parseForm(raw).forEach(o::addProperty);
            return o;
        }
        try {
            JsonElement e = JsonParser.parseString(raw);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through to the error below
        }
        throw ApiError.status(400, "The request body is not a JSON object.");
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
