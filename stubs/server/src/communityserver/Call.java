/* Stand-in for the app's community API server: one incoming request, as the handlers see it. */
package communityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The method, path ids, query, body (a JSON object, or a form turned into one) and the caller:
 * the signed-in user (header AUTHORIZATION_TOKEN) and whether an OAuth client token came with it.
 */
final class Call {
    final String method;
    final String path;
    final Map<String, String> pathIds;
    final Map<String, String> query;
    final JsonObject body;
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
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        this.body = parseBody(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String id(String name) {
        return pathIds.get(name);
    }

    /** A parameter from the body, else from the query; blank counts as absent. */
    String param(String name) {
        String v = Json.str(body, name);
        if (v == null) {
            v = query.get(name);
        }
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /** The body's value under a key that may hold a nested object, e.g. {"user": {...}}. */
    JsonObject section(String name) {
        JsonObject o = Json.object(body, name);
        return o != null ? o : body;
    }

    private static JsonObject parseBody(String raw, String contentType) {
        if (raw.isEmpty()) {
            return new JsonObject();
        }
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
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
