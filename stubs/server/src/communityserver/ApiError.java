/* Stand-in for the app's community API server: an error answer (HTTP status and body). */
package communityserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Thrown by a handler to answer with an error. The bodies have the shapes the app's error
 * handling reads off RestError's message: {"status": text}, {"field": {"message": text}, ...},
 * {"errors": "{\"error\": text}"}, OAuth's {"error": code, "error_description": text}, or plain
 * text.
 */
final class ApiError extends RuntimeException {
    final int status;
    final String body;
    final String contentType;

    private ApiError(int status, String body, String contentType) {
        super(status + " " + body);
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** {"status": message} */
    static ApiError status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", message);
        return new ApiError(status, o.toString(), Json.CONTENT_TYPE);
    }

    /** One entry per invalid field: {"username": {"message": "..."}, "email": {...}} */
    static ApiError fields(int status, Map<String, String> messages) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : messages.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("message", e.getValue());
            o.add(e.getKey(), m);
        }
        return new ApiError(status, o.toString(), Json.CONTENT_TYPE);
    }

    /** {"errors": "<JSON object as a string>"}: the inner object is encoded once more. */
    static ApiError errors(int status, JsonObject inner) {
        JsonObject o = new JsonObject();
        o.addProperty("errors", inner.toString());
        return new ApiError(status, o.toString(), Json.CONTENT_TYPE);
    }

    /** OAuth 2 error body (RFC 6749 5.2 / RFC 6750 3.1). */
    static ApiError oauth(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new ApiError(status, o.toString(), Json.CONTENT_TYPE);
    }

    static ApiError text(int status, String text) {
        return new ApiError(status, text, "text/plain; charset=utf-8");
    }

    static ApiError notFound(String what) {
        return status(404, what + " not found");
    }
}
