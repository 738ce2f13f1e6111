/* Stand-in for the app's community API server: sign-in, sign-up and user profiles. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class UsersApi {
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.]{3,30}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 6;

    private final Store store;

    UsersApi(Store store) {
        this.store = store;
    }

    /** POST /users/login: {"user": {"username" or "email", "password"}, "device_id", ...} */
    Object login(Call call) {
        JsonObject form = call.section("user");
        String username = Json.str(form, "username");
        String email = Json.str(form, "email");
        String password = Json.str(form, "password");
        if (username == null && email == null) {
            throw ApiError.fields(422, Map.of("username", "Enter your username or email."));
        }
        JsonObject user = username != null ? store.userByName(username) : store.userByEmail(email);
        if (user != null && Json.bool(user, "$facebook_only")) {
            throw ApiError.status(401, "UsesFacebookLogin");
        }
        if (user == null || !store.checkPassword(user, password)) {
            throw ApiError.status(401, "Invalid username or password.");
        }
        String communityId = Json.str(form, "community_id");
        if (communityId != null && !communityId.equals(Json.str(store.community, "id"))) {
            throw ApiError.status(403, "This account does not belong to this community.");
        }
        JsonObject blocked = Json.object(user, "$blocked");
        if (blocked != null) {
            JsonObject inner = new JsonObject();
            inner.addProperty("error", Json.str(blocked, "message"));
            inner.addProperty("reported_time", Json.str(blocked, "reported_time"));
            inner.addProperty("is_blocked", true);
            throw ApiError.errors(422, inner);
        }
        rememberDevice(user, call);
        return signedIn(user);
    }

    /** POST /users: sign-up; {"user": {...}} as the UserBuilder fills it. */
    Object register(Call call) {
        JsonObject form = call.section("user");
        String username = Json.str(form, "username");
        String email = Json.str(form, "email");
        String password = Json.str(form, "password");
        Map<String, String> problems = new LinkedHashMap<>();
        if (username == null || !USERNAME.matcher(username).matches()) {
            problems.put("username", "Username must be 3 to 30 letters, digits, '_' or '.'.");
        } else if (store.userByName(username) != null) {
            problems.put("username", "Username has already been taken.");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            problems.put("email", "Email is not a valid address.");
        } else if (store.userByEmail(email) != null) {
            problems.put("email", "Email has already been taken.");
        }
        if (password == null || password.length() < MIN_PASSWORD) {
            problems.put("password", "Password must be at least " + MIN_PASSWORD + " characters.");
        }
        if (!problems.isEmpty()) {
            throw ApiError.fields(422, problems);
        }
        JsonObject user = new JsonObject();
        for (String field : new String[]{"username", "email", "first_name", "last_name", "gender", "location", "birth_date"}) {
            String value = Json.str(form, field);
            if (value != null) {
                user.addProperty(field, value);
            }
        }
        String birthDate = Json.str(user, "birth_date");
        if (birthDate != null) {
            // the date picker's yyyy/MM/dd, kept as yyyy-MM-dd
            user.addProperty("birth_date", birthDate.replace('/', '-'));
        }
        user.addProperty("email_verified", false);
        user.addProperty("coin_balance", Json.integer(store.community, "signup_coins", 0));
        user.addProperty("score", 0);
        user.addProperty("level", "Bronze");
        user.addProperty("display_level", "Bronze Fan");
        for (String list : new String[]{"forum_groups", "ignored_users", "unlocked_contents", "completed_feeds"}) {
            user.add(list, new JsonArray());
        }
        user.add("$following", new JsonArray());
        store.addUser(user, password);
        rememberDevice(user, call);
        return new Router.Reply(201, signedIn(user));
    }

    /**
     * GET /users/{id} (an id or a username): the caller's own profile in full; anyone else's
     * without private fields.
     */
    Object get(Call call) {
        JsonObject user = store.user(call.id("id"));
        if (user == null) {
            user = store.userByName(call.id("id"));
        }
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        return view(user, call.user);
    }

    /** POST /users/verification_email: sends the sign-up verification link again. */
    Object resendVerification(Call call) {
        JsonObject user = call.user;
        if (Json.bool(user, "email_verified")) {
            throw ApiError.status(422, "Your email address is already verified.");
        }
        synchronized (store) {
            user.addProperty("$verification_sent_at", Instant.now().toString());
            user.addProperty("$verification_sent_count", Json.integer(user, "$verification_sent_count", 0) + 1);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "A new verification link was sent to " + Json.str(user, "email") + ".");
        return out;
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject signedIn(JsonObject user) {
        JsonObject out = view(user, user);
        out.addProperty("auth_token", store.openSession(user));
        return out;
    }

    private void rememberDevice(JsonObject user, Call call) {
        String deviceId = call.param("device_id");
        if (deviceId == null) {
            return;
        }
        synchronized (store) {
            JsonObject devices = Json.object(user, "$devices");
            if (devices == null) {
                devices = new JsonObject();
                user.add("$devices", devices);
            }
            JsonObject device = new JsonObject();
            device.addProperty("device_type", call.param("device_type"));
            device.addProperty("notification_token", call.param("notification_token"));
            device.addProperty("time_zone", call.param("time_zone"));
            devices.add(deviceId, device);
        }
    }

    /** A user as the viewer may see them, with the counts and relations worked out now. */
    JsonObject view(JsonObject user, JsonObject viewer) {
        String id = Json.str(user, "_id");
        String viewerId = viewer == null ? null : Json.str(viewer, "_id");
        boolean self = id.equals(viewerId);
        JsonObject out = Store.publicCopy(user);
        if (!self) {
            Store.PRIVATE_USER_FIELDS.forEach(out::remove);
        }
        boolean vip = Json.bool(user, "is_obvomex_vip");
        out.addProperty("is_guest", false);
        out.addProperty("can_access_content", vip);
        out.addProperty("followers_count", store.followerCount(id));
        out.addProperty("following_count", store.following(user).size());
        boolean iFollow = viewer != null && !self && store.following(viewer).contains(id);
        boolean followsMe = viewer != null && !self && store.following(user).contains(viewerId);
        out.addProperty("is_following", iFollow);
        out.addProperty("is_friend", iFollow && followsMe);
        out.addProperty("friend_status", iFollow && followsMe ? "friends" : iFollow ? "i_follow" : followsMe ? "they_follow" : "none");
        return out;
    }
}
