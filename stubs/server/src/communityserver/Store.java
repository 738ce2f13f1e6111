/* Stand-in for the app's community API server: the community's state, in memory, seeded from seed.json. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Users (with hashed passwords), sessions, OAuth client tokens, the client's settings, feed
 * filters, featured feeds, cards, home carousel and CTA rows, the HTML widget, groups, messages,
 * likes, follows and coins. Records are kept as JSON objects in the app's wire format; fields
 * whose names start with "$" are the server's own and never leave it. Every method is
 * synchronized: the HTTP server runs handlers on several threads.
 */
final class Store {
    static final long CLIENT_TOKEN_SECONDS = 7200;
    /** The fields of a user that only the user sees. */
    static final List<String> PRIVATE_USER_FIELDS = List.of("email", "email_verified", "birth_date", "mobile_number", "address",
            "city", "state", "country", "zipcode", "coin_balance", "unlocked_contents", "completed_feeds", "ignored_users",
            "user_attempts", "package_name", "inception_date", "in_trial");

    private final SecureRandom random = new SecureRandom();

    final JsonObject community;
    final JsonObject client;
    final JsonObject htmlWidget;
    final JsonObject carousel;
    final JsonObject featuredFeeds;
    final JsonArray feedFilters;
    final JsonArray ctaRows;
    private final List<JsonObject> oauthClients = new ArrayList<>();
    private final Map<String, Long> clientTokens = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final Map<String, JsonObject> ctaButtons = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    /** card id -> ids of the users who like it */
    private final Map<String, Set<String>> cardLikes = new HashMap<>();
    private int nextId = 5000;

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        community = seed.getAsJsonObject("community");
        client = seed.getAsJsonObject("client");
        htmlWidget = seed.getAsJsonObject("html_widget");
        carousel = seed.getAsJsonObject("carousel");
        featuredFeeds = seed.getAsJsonObject("featured_feeds");
        feedFilters = seed.getAsJsonArray("feed_filters");
        ctaRows = seed.getAsJsonArray("cta_rows");
        for (JsonElement e : seed.getAsJsonArray("oauth_clients")) {
            oauthClients.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String password = Json.str(u, "$password");
            u.remove("$password");
            setPassword(u, password);
            users.put(Json.str(u, "_id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            cards.put(Json.str(c, "_id"), c);
            Set<String> likers = new HashSet<>();
            for (JsonElement l : Json.array(c, "$liked_by")) {
                likers.add(l.getAsString());
            }
            c.remove("$liked_by");
            cardLikes.put(Json.str(c, "_id"), likers);
        }
        for (JsonElement e : seed.getAsJsonArray("cta_buttons")) {
            JsonObject b = e.getAsJsonObject();
            ctaButtons.put(Json.str(b, "$key"), b);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            groups.put(Json.str(g, "id"), g);
            messages.put(Json.str(g, "id"), new ArrayList<>());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            messages.computeIfAbsent(Json.str(m, "group_id"), k -> new ArrayList<>()).add(m);
        }
    }

    // OAuth clients ----------------------------------------------------------------------------

    synchronized boolean isClient(String clientId, String secret) {
        for (JsonObject c : oauthClients) {
            if (c.get("client_id").getAsString().equals(clientId) && c.get("client_secret").getAsString().equals(secret)) {
                return true;
            }
        }
        return false;
    }

    synchronized String issueClientToken() {
        String token = newToken();
        clientTokens.put(token, System.currentTimeMillis() + CLIENT_TOKEN_SECONDS * 1000);
        return token;
    }

    synchronized boolean isClientTokenValid(String token) {
        Long expires = clientTokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    // Users and sessions -----------------------------------------------------------------------

    synchronized JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    synchronized JsonObject userByName(String username) {
        for (JsonObject u : users.values()) {
            if (username != null && username.equalsIgnoreCase(Json.str(u, "username"))) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(Json.str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject addUser(JsonObject user, String password) {
        String id = String.valueOf(nextId++);
        user.addProperty("_id", id);
        user.addProperty("created_at", Instant.now().toString());
        setPassword(user, password);
        users.put(id, user);
        return user;
    }

    synchronized boolean checkPassword(JsonObject user, String password) {
        return password != null && hash(password, Json.str(user, "$password_salt")).equals(Json.str(user, "$password_hash"));
    }

    synchronized String openSession(JsonObject user) {
        String token = newToken();
        sessions.put(token, Json.str(user, "_id"));
        return token;
    }

    synchronized JsonObject userForSession(String token) {
        return users.get(sessions.get(token));
    }

    /** Ids of the users this user follows. */
    synchronized Set<String> following(JsonObject user) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : Json.array(user, "$following")) {
            out.add(e.getAsString());
        }
        return out;
    }

    synchronized int followerCount(String userId) {
        int n = 0;
        for (JsonObject u : users.values()) {
            if (following(u).contains(userId)) {
                n++;
            }
        }
        return n;
    }

    // Content ----------------------------------------------------------------------------------

    synchronized List<JsonObject> cards() {
        return new ArrayList<>(cards.values());
    }

    synchronized JsonObject card(String id) {
        return cards.get(id);
    }

    synchronized int likeCount(String cardId) {
        return cardLikes.getOrDefault(cardId, Set.of()).size();
    }

    synchronized boolean likes(String cardId, JsonObject user) {
        return user != null && cardLikes.getOrDefault(cardId, Set.of()).contains(Json.str(user, "_id"));
    }

    synchronized JsonObject ctaButton(String id) {
        return ctaButtons.get(id);
    }

    synchronized JsonObject group(String id) {
        return groups.get(id);
    }

    synchronized List<JsonObject> groupMessages(String groupId) {
        return new ArrayList<>(messages.getOrDefault(groupId, List.of()));
    }

    // Helpers ----------------------------------------------------------------------------------

    private void setPassword(JsonObject user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        String saltText = Base64.getEncoder().encodeToString(salt);
        user.addProperty("$password_salt", saltText);
        user.addProperty("$password_hash", hash(password, saltText));
    }

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(h);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Deep copy of a record without the server's own "$" fields. */
    static JsonObject publicCopy(JsonObject record) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (!e.getKey().startsWith("$")) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }
}
