/* Stand-in for the app's community API server: matches a request to a route, checks access, answers. */
package communityserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router implements HttpHandler {
    /** Who may call a route. */
    enum Access {
        /** anyone */
        PUBLIC,
        /**
         * an OAuth client token from /oauth/token, in "Authorization: Bearer ..." or the
         * "access_token" query parameter (RFC 6750); a user session is read when sent
         */
        CLIENT,
        /** a user session (header AUTHORIZATION_TOKEN) from login or register */
        USER
    }

    interface Handler {
        /** Returns the JSON answer (status 200), a Reply, a Raw answer, or throws ApiError. */
        Object handle(Call call);
    }

    /** A JSON answer with a status other than 200. */
    record Reply(int status, JsonElement body) {
    }

    /** An answer as bytes: a stored file, a page, a computed file, a redirect (location). */
    record Raw(int status, String contentType, byte[] body, String location) {
        Raw(int status, String contentType, byte[] body) {
            this(status, contentType, body, null);
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Raw json(JsonElement json) {
            return new Raw(200, Json.CONTENT_TYPE, Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Raw redirect(String location) {
            return new Raw(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8), location);
        }
    }

    /**
     * A route: method, path template ("{name}" = one segment, a last "{name...}" = the rest of
     * the path), who may call it, and its handler.
     */
    record Route(String method, String template, Access access, Handler handler) {
        Map<String, String> match(String[] segments) {
            String[] parts = template.substring(1).split("/");
            boolean rest = parts[parts.length - 1].endsWith("...}");
            if (rest ? segments.length < parts.length : parts.length != segments.length) {
                return null;
            }
            Map<String, String> ids = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (rest && i == parts.length - 1) {
                    String name = parts[i].substring(1, parts[i].length() - 4);
                    ids.put(name, String.join("/", java.util.Arrays.copyOfRange(segments, i, segments.length)));
                } else if (parts[i].startsWith("{")) {
                    ids.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            return ids;
        }
    }

    /** The API's routes live under this prefix; the site's (files, pages, AR) outside it. */
    static final String API = "/api";

    private final List<Route> routes;
    private final Store store;

    Router(List<Route> routes, Store store) {
        this.routes = routes;
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] bytes;
        String type = Json.CONTENT_TYPE;
        try {
            Object answer = dispatch(exchange);
            if (answer instanceof Raw raw) {
                status = raw.status();
                type = raw.contentType();
                bytes = raw.body();
                if (raw.location() != null) {
                    exchange.getResponseHeaders().set("Location", raw.location());
                }
            } else if (answer instanceof Reply reply) {
                status = reply.status();
                bytes = reply.body() == null ? new byte[0] : Json.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 200;
                bytes = Json.GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            bytes = e.body.getBytes(StandardCharsets.UTF_8);
            type = e.contentType;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            bytes = ApiError.status(500, "Internal error: " + e).body.getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] segments = path.substring(1).split("/");
        String method = exchange.getRequestMethod().toUpperCase();
        if (method.equals("HEAD")) {
            method = "GET";
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> ids = route.match(segments);
            if (ids == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(method)) {
                continue;
            }
            Call call = new Call(exchange, path, ids, baseUrl(exchange));
            // One request at a time changes or reads the community: handlers need no locks.
            synchronized (store) {
                authorize(route.access(), call);
                return route.handler().handle(call);
            }
        }
        throw pathKnown ? ApiError.status(405, method + " is not allowed on " + path)
                : ApiError.status(404, "No route for " + method + " " + path);
    }

    private void authorize(Access access, Call call) {
        String session = call.header("AUTHORIZATION_TOKEN");
        if (session != null) {
            call.user = store.userForSession(session);
            call.sessionToken = call.user == null ? null : session;
        }
        switch (access) {
            case PUBLIC:
                return;
            case USER:
                if (call.user == null) {
                    throw ApiError.oauth(401, "invalid_token", session == null
                            ? "The request has no AUTHORIZATION_TOKEN." : "The session token is invalid or expired.");
                }
                return;
            case CLIENT:
                String auth = call.header("Authorization");
                String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim()
                        : call.query.get("access_token");
                if (token == null || !store.isClientTokenValid(token)) {
                    throw ApiError.oauth(401, "invalid_token", token == null
                            ? "The request has no bearer token." : "The access token is invalid or expired.");
                }
                return;
            default:
                throw new IllegalStateException(access.toString());
        }
    }

    /** Scheme and authority the request came in on. */
    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        return (exchange.getHttpContext().getServer() instanceof HttpsServer ? "https://" : "http://") + host;
    }
}
