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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The community's state. Settings (community, client, feed filters, topics, home screen, pages,
 * AR campaigns, ads settings) are single objects; everything that grows is a table of records in
 * the app's wire format, keyed by id: users, cards, groups, messages, forum groups, interactions,
 * direct messages, swags and the users' swags, package plans, purchases, concerts, seat and
 * merchandise holds, merchandise, credit cards, payments, reports, views, redemptions, stores,
 * overlays, events, files. Fields whose names start with "$" are the server's own and never leave
 * it. The router runs one request at a time, so nothing here needs a lock.
 */
final class Store {
    static final long CLIENT_TOKEN_SECONDS = 7200;
    /** The fields of a user that only the user sees. */
    static final List<String> PRIVATE_USER_FIELDS = List.of("email", "email_verified", "birth_date", "mobile_number", "address",
            "city", "state", "country", "zipcode", "coin_balance", "unlocked_contents", "completed_feeds", "ignored_users",
            "user_attempts", "package_name", "inception_date", "in_trial", "user_shipping_address_id");
    /** The tables seed.json may fill, with the key of their records' ids. */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        for (String t : new String[]{"users", "cards", "groups", "messages", "forum_groups", "interactions", "direct_messages",
                "swags", "user_swags", "package_plans", "overlays", "stores", "merchandise", "purchases", "payments",
                "merchandise_blocks", "reports", "redemptions", "events", "wall_messages", "password_resets"}) {
            TABLES.put(t, "_id");
        }
        for (String t : new String[]{"concerts", "seat_blocks", "credit_cards"}) {
            TABLES.put(t, "id");
        }
    }

    private final SecureRandom random = new SecureRandom();

    final JsonObject community;
    final JsonObject client;
    final JsonObject htmlWidget;
    final JsonObject carousel;
    final JsonObject featuredFeeds;
    final JsonArray feedFilters;
    final JsonArray ctaRows;
    final JsonObject subscription;
    final JsonObject cities;
    final JsonObject pages;
    final JsonObject arCampaigns;
    final JsonObject ads;
    final JsonObject youtube;
    private final List<JsonObject> oauthClients = new ArrayList<>();
    private final Map<String, Long> clientTokens = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> authorizationCodes = new HashMap<>();
    private final Map<String, JsonObject> ctaButtons = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    /** Stored files ("S3"): key -> bytes and content type. */
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int nextId = 5000;

    record StoredFile(String contentType, byte[] bytes, Instant stored) {
    }

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        community = seed.getAsJsonObject("community");
        client = seed.getAsJsonObject("client");
        htmlWidget = seed.getAsJsonObject("html_widget");
        carousel = seed.getAsJsonObject("carousel");
        featuredFeeds = seed.getAsJsonObject("featured_feeds");
        feedFilters = seed.getAsJsonArray("feed_filters");
        ctaRows = seed.getAsJsonArray("cta_rows");
        subscription = seed.getAsJsonObject("subscription");
        cities = seed.getAsJsonObject("cities");
        pages = seed.getAsJsonObject("pages");
        arCampaigns = seed.getAsJsonObject("ar_campaigns");
        ads = seed.getAsJsonObject("ads");
        youtube = seed.getAsJsonObject("youtube");
        for (JsonElement e : seed.getAsJsonArray("oauth_clients")) {
            oauthClients.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("cta_buttons")) {
            JsonObject b = e.getAsJsonObject();
            ctaButtons.put(Json.str(b, "$key"), b);
        }
        for (Map.Entry<String, String> t : TABLES.entrySet()) {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            tables.put(t.getKey(), rows);
            for (JsonElement e : Json.array(seed, t.getKey())) {
                JsonObject row = e.getAsJsonObject();
                rows.put(Json.str(row, t.getValue()), row);
            }
        }
        for (JsonObject u : rows("users")) {
            String password = Json.str(u, "$password");
            u.remove("$password");
            setPassword(u, password);
        }
        for (JsonElement e : Json.array(seed, "files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] bytes = f.has("base64") ? Base64.getDecoder().decode(Json.str(f, "base64"))
                    : Json.str(f, "text").getBytes(StandardCharsets.UTF_8);
            for (JsonElement key : Json.array(f, "keys")) {
                files.put(key.getAsString(), new StoredFile(Json.str(f, "content_type"), bytes, Instant.now()));
            }
        }
    }

    // Tables -------------------------------------------------------------------------------------

    List<JsonObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (which.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    JsonObject row(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    /** Adds a record with a new id (under the table's id key) and, where it has none, created_at. */
    JsonObject insert(String table, JsonObject row) {
        String key = TABLES.get(table);
        String id = newId();
        row.addProperty(key, id);
        if (!row.has("created_at")) {
            row.addProperty("created_at", Json.now());
        }
        table(table).put(id, row);
        return row;
    }

    JsonObject delete(String table, String id) {
        return table(table).remove(id);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    private Map<String, JsonObject> table(String name) {
        Map<String, JsonObject> t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("No table " + name);
        }
        return t;
    }

    // OAuth clients ----------------------------------------------------------------------------

    boolean isClient(String clientId, String secret) {
        for (JsonObject c : oauthClients) {
            if (c.get("client_id").getAsString().equals(clientId) && c.get("client_secret").getAsString().equals(secret)) {
                return true;
            }
        }
        return false;
    }

    JsonObject oauthClient(String clientId) {
        for (JsonObject c : oauthClients) {
            if (c.get("client_id").getAsString().equals(clientId)) {
                return c;
            }
        }
        return null;
    }

    String issueClientToken() {
        String token = newToken();
        clientTokens.put(token, System.currentTimeMillis() + CLIENT_TOKEN_SECONDS * 1000);
        return token;
    }

    boolean isClientTokenValid(String token) {
        Long expires = clientTokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    // Users and sessions -----------------------------------------------------------------------

    JsonObject user(String id) {
        return row("users", id);
    }

    /** A user by id or by username. */
    JsonObject userByIdOrName(String idOrName) {
        JsonObject u = user(idOrName);
        return u != null ? u : userByName(idOrName);
    }

    JsonObject userByName(String username) {
        for (JsonObject u : table("users").values()) {
            if (username != null && username.equalsIgnoreCase(Json.str(u, "username"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : table("users").values()) {
            if (email != null && email.equalsIgnoreCase(Json.str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject addUser(JsonObject user, String password) {
        insert("users", user);
        setPassword(user, password);
        return user;
    }

    boolean checkPassword(JsonObject user, String password) {
        return password != null && hash(password, Json.str(user, "$password_salt")).equals(Json.str(user, "$password_hash"));
    }

    void setPassword(JsonObject user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        String saltText = Base64.getEncoder().encodeToString(salt);
        user.addProperty("$password_salt", saltText);
        user.addProperty("$password_hash", hash(password, saltText));
        user.addProperty("$password_strong", isStrong(password));
    }

    /** At least 8 characters with a lower-case letter, an upper-case letter and a digit. */
    static boolean isStrong(String password) {
        return password.length() >= 8 && password.chars().anyMatch(Character::isLowerCase)
                && password.chars().anyMatch(Character::isUpperCase) && password.chars().anyMatch(Character::isDigit);
    }

    String openSession(JsonObject user) {
        String token = newToken();
        sessions.put(token, Json.str(user, "_id"));
        return token;
    }

    JsonObject userForSession(String token) {
        return user(sessions.get(token));
    }

    /** Whether the user has an open session. */
    boolean isOnline(String userId) {
        return sessions.containsValue(userId);
    }

    /** The ids in one of a record's id lists (e.g. a user's "$following"); changes show in the record. */
    static Set<String> ids(JsonObject record, String key) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement e : Json.array(record, key)) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** Adds or removes an id in one of a record's id lists; true when the list changed. */
    static boolean setMember(JsonObject record, String key, String id, boolean member) {
        JsonArray list = record.has(key) && record.get(key).isJsonArray() ? record.getAsJsonArray(key) : new JsonArray();
        record.add(key, list);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString().equals(id)) {
                if (!member) {
                    list.remove(i);
                }
                return !member;
            }
        }
        if (member) {
            list.add(id);
        }
        return member;
    }

    Set<String> following(JsonObject user) {
        return ids(user, "$following");
    }

    List<JsonObject> followers(String userId) {
        return rows("users", u -> following(u).contains(userId));
    }

    /** Whether the user ignores the other user. */
    static boolean ignores(JsonObject user, String otherId) {
        return user != null && ids(user, "ignored_users").contains(otherId);
    }

    // OpenID sign-in -----------------------------------------------------------------------------

    /** A one-time code for the user, good for ten minutes, from the sign-in page. */
    String issueAuthorizationCode(String userId, String clientId, String redirectUri) {
        String code = newToken();
        JsonObject grant = new JsonObject();
        grant.addProperty("user_id", userId);
        grant.addProperty("client_id", clientId);
        grant.addProperty("redirect_uri", redirectUri);
        grant.addProperty("expires", System.currentTimeMillis() + 600_000);
        authorizationCodes.put(code, grant);
        return code;
    }

    /** The code's grant for the token exchange, once; the code stays good for the app's sign-in call. */
    JsonObject peekAuthorizationCode(String code) {
        JsonObject grant = code == null ? null : authorizationCodes.get(code);
        if (grant == null || grant.get("expires").getAsLong() < System.currentTimeMillis() || grant.has("exchanged")) {
            return null;
        }
        grant.addProperty("exchanged", true);
        return grant;
    }

    /** The code's grant, used up; null when unknown, used or expired. */
    JsonObject takeAuthorizationCode(String code) {
        JsonObject grant = authorizationCodes.remove(code);
        return grant == null || grant.get("expires").getAsLong() < System.currentTimeMillis() ? null : grant;
    }

    // Notifications ------------------------------------------------------------------------------

    /**
     * Tells the recipient what the actor did: a new interaction of the given InteractionType
     * name. Nobody is told of their own doings, nor of those of a user they ignore.
     */
    JsonObject notify(String recipientId, String type, JsonObject actor, JsonObject fields) {
        String actorId = actor == null ? null : Json.str(actor, "_id");
        JsonObject recipient = user(recipientId);
        if (recipient == null || recipientId.equals(actorId) || ignores(recipient, actorId)) {
            return null;
        }
        JsonObject i = fields == null ? new JsonObject() : fields;
        i.addProperty("type", type);
        i.addProperty("$recipient", recipientId);
        i.addProperty("$created_by", actorId);
        i.addProperty("has_read", false);
        return insert("interactions", i);
    }

    // Files ------------------------------------------------------------------------------------

    StoredFile file(String key) {
        return files.get(key);
    }

    void putFile(String key, String contentType, byte[] bytes) {
        files.put(key, new StoredFile(contentType, bytes, Instant.now()));
    }

    /** The keys of the stored files under a folder, oldest first. */
    List<String> fileKeys(String prefix) {
        List<String> out = new ArrayList<>();
        for (String key : files.keySet()) {
            if (key.startsWith(prefix)) {
                out.add(key);
            }
        }
        return out;
    }

    // CTA buttons --------------------------------------------------------------------------------

    JsonObject ctaButton(String key) {
        return ctaButtons.get(key);
    }

    // Helpers ----------------------------------------------------------------------------------

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(h);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Deep copy of a record without the server's own "$" fields, at any depth. */
    static JsonObject publicCopy(JsonObject record) {
        return (JsonObject) publicCopy((JsonElement) record);
    }

    private static JsonElement publicCopy(JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                if (!e.getKey().startsWith("$")) {
                    out.add(e.getKey(), publicCopy(e.getValue()));
                }
            }
            return out;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(publicCopy(e));
            }
            return out;
        }
        return value.deepCopy();
    }
}
