package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Another user on another device, talking to the server stand-in directly while the app under test shows its screens:
 * what they write is what the app then has to bring in.
 */
final class OtherDevice {

    private static final String API = "http://localhost:8180/api";
    private final String token;

    private OtherDevice(String token) {
        this.token = token;
    }

    static OtherDevice signIn(String username, String password) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", password);
        JsonObject form = new JsonObject();
        form.add("user", user);
        JsonObject answer = call("POST", "/users/login", form, null).getAsJsonObject();
        return new OtherDevice(answer.get("auth_token").getAsString());
    }

    /** Writes text in the discussion group; the message's id. */
    String comment(String groupId, String text) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        JsonElement answer = call("POST", "/groups/" + groupId + "/messages", body, token);
        JsonObject message = answer.isJsonArray() ? answer.getAsJsonArray().get(0).getAsJsonObject() : answer.getAsJsonObject();
        return message.get("_id").getAsString();
    }

    /** A forum post; its id. */
    String post(String text) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", text);
        body.addProperty("is_active", true);
        return call("POST", "/groups", body, token).getAsJsonObject().get("_id").getAsString();
    }

    /** Deletes the user's own forum posts holding this text (what a test wrote), so the forum is left as it was. */
    void deletePosts(String text) throws Exception {
        JsonElement page = get("/groups/search?q=" + java.net.URLEncoder.encode(text, "UTF-8"));
        for (JsonElement post : page.getAsJsonObject().getAsJsonArray("wrap_array")) {
            delete("/groups/" + post.getAsJsonObject().get("_id").getAsString());
        }
    }

    /** The discussion under a card (opened on first use); its group id. */
    String cardDiscussion(String cardId) throws Exception {
        return call("POST", "/cards/" + cardId + "/discussion", new JsonObject(), token).getAsJsonObject().get("_id").getAsString();
    }

    /** Deletes; the HTTP status (what is not there answers 404). */
    int delete(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("AUTHORIZATION_TOKEN", token);
        return c.getResponseCode();
    }

    JsonElement get(String path) throws Exception {
        return call("GET", path, null, token);
    }

    private static JsonElement call(String method, String path, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("AUTHORIZATION_TOKEN", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(method + " " + path + " -> " + status + " " + text, status < 400);
            return JsonParser.parseString(text);
        }
    }
}
