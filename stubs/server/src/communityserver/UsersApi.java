/* Stand-in for the app's community API server: sign-in, sign-up, profiles and the relations between users. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class UsersApi {
    static final int PAGE_SIZE = 20;
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.]{3,30}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 6;
    /** The profile fields a user may change on their own record. */
    private static final List<String> EDITABLE = List.of("first_name", "last_name", "bio", "location", "gender", "birth_date",
            "mobile_number", "avatar_org", "avatar_thumb", "background", "is_daily_digest_enabled");

    private final Store store;
    private final Views views;

    UsersApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    // Community -----------------------------------------------------------------------------------

    /** GET /community: the community's settings. */
    Object community(Call call) {
        return Store.publicCopy(store.community);
    }

    // Sign-in -------------------------------------------------------------------------------------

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
        refuseBlocked(user);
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
        checkUsername(username, null, problems);
        checkEmail(email, null, problems);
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
        JsonObject dynamic = Json.object(form, "dynamic_field_values");
        if (dynamic != null) {
            user.add("dynamic_fields", dynamic.deepCopy());
        }
        user.addProperty("is_daily_digest_enabled", Json.bool(form, "is_daily_digest_enabled"));
        user.addProperty("email_optin", Json.bool(form, "email_optin_check"));
        user.addProperty("email_verified", false);
        user.addProperty("coin_balance", Json.integer(store.community, "signup_coins", 0));
        user.addProperty("score", 0);
        for (String list : new String[]{"ignored_users", "unlocked_contents", "completed_feeds", "user_attempts"}) {
            user.add(list, new JsonArray());
        }
        user.add("$following", new JsonArray());
        store.addUser(user, password);
        rememberDevice(user, call);
        mailVerificationLink(user, call);
        return new Router.Reply(201, signedIn(user));
    }

    /**
     * POST /users/facebook_login and /users/fsd_facebook_login: this server cannot ask Facebook
     * whether a token is genuine, so it signs nobody in with one.
     */
    Object facebookLogin(Call call) {
        throw ApiError.status(401, "Facebook sign-in is not available on this server.");
    }

    /**
     * POST /users/openid_login {"code", "provider_name", ...}: the authorization code that this
     * server's sign-in page (/oauth/authorize) gave out, once.
     */
    Object openIdLogin(Call call) {
        String code = call.param("code");
        JsonObject grant = code == null ? null : store.takeAuthorizationCode(code);
        if (grant == null) {
            throw ApiError.status(401, "The authorization code is invalid or has been used.");
        }
        JsonObject user = store.user(Json.str(grant, "user_id"));
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        refuseBlocked(user);
        rememberDevice(user, call);
        return signedIn(user);
    }

    /** POST /users/verification_email: sends the sign-up verification link again. */
    Object resendVerification(Call call) {
        JsonObject user = call.user;
        if (Json.bool(user, "email_verified")) {
            throw ApiError.status(422, "Your email address is already verified.");
        }
        mailVerificationLink(user, call);
        JsonObject out = new JsonObject();
        out.addProperty("status", "A new verification link was sent to " + Json.str(user, "email") + ".");
        return out;
    }

    /**
     * GET /users/confirmation?confirmation_token= (the link in the verification mail, outside the
     * API): marks the email the link was sent to as verified; the app reads it with the user.
     */
    Object confirmEmail(Call call) {
        String token = call.param("confirmation_token");
        List<JsonObject> found = store.rows("users", u -> token != null && token.equals(Json.str(u, "$verification_token")));
        if (found.isEmpty()) {
            throw ApiError.text(404, "This link is not valid, or the email was changed or verified since.");
        }
        JsonObject user = found.get(0);
        user.remove("$verification_token");
        user.addProperty("email_verified", true);
        return Router.Raw.html(SiteApi.html("Email verified", "<p>" + SiteApi.escape(Json.str(user, "email"))
                + " is verified. Go back to the app and continue.</p>"));
    }

    /** GET /users/password_check: the user, and whether their password must become a strong one. */
    Object passwordCheck(Call call) {
        JsonObject out = views.user(call.user, call.user);
        out.addProperty("need_password_update", !Json.bool(call.user, "$password_strong"));
        return out;
    }

    // Profiles ------------------------------------------------------------------------------------

    /**
     * GET /users/{id} (an id or a username): the caller's own profile in full; anyone else's
     * without private fields.
     */
    Object get(Call call) {
        return views.user(found(call.id("id")), call.user);
    }

    /** PUT /users/{id}: the user changes their own profile (and username or email). */
    Object update(Call call) {
        JsonObject user = found(call.id("id"));
        call.requireSelf(Json.str(user, "_id"));
        Map<String, String> problems = new LinkedHashMap<>();
        String username = call.param("username");
        String email = call.param("email");
        if (username != null) {
            checkUsername(username, user, problems);
        }
        if (email != null) {
            checkEmail(email, user, problems);
        }
        if (!problems.isEmpty()) {
            throw ApiError.fields(422, problems);
        }
        if (username != null) {
            user.addProperty("username", username);
        }
        if (email != null && !email.equalsIgnoreCase(Json.str(user, "email"))) {
            user.addProperty("email", email);
            user.addProperty("email_verified", false);
            user.remove("$verification_token");
        }
        for (String field : EDITABLE) {
            if (call.body.has(field)) {
                user.add(field, call.body.get(field).deepCopy());
            }
        }
        JsonObject dynamic = Json.object(call.body, "dynamic_field_values");
        if (dynamic != null) {
            JsonObject fields = Json.object(user, "dynamic_fields");
            if (fields == null) {
                fields = new JsonObject();
                user.add("dynamic_fields", fields);
            }
            for (Map.Entry<String, JsonElement> e : dynamic.entrySet()) {
                fields.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return views.user(user, call.user);
    }

    /**
     * GET /users?q=: users whose username or name holds q; without q, suggestions (the most
     * followed users the caller does not follow yet). Never the caller or users they ignore.
     */
    Object search(Call call) {
        String q = call.param("q");
        String me = call.userId();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : store.rows("users")) {
            String id = Json.str(u, "_id");
            if (id.equals(me) || Store.ignores(call.user, id) || Json.object(u, "$blocked") != null) {
                continue;
            }
            if (q == null ? store.following(call.user).contains(id) : !matches(u, q)) {
                continue;
            }
            found.add(u);
        }
        if (q == null) {
            found.sort(Comparator.comparingInt((JsonObject u) -> -store.followers(Json.str(u, "_id")).size()));
        } else {
            found.sort(Comparator.comparing((JsonObject u) -> Json.str(u, "username").toLowerCase(Locale.ROOT)));
        }
        return call.page(viewsOf(found, call.user), PAGE_SIZE);
    }

    /** GET /users/{id}/followers */
    Object followers(Call call) {
        JsonObject user = found(call.id("id"));
        return call.page(viewsOf(store.followers(Json.str(user, "_id")), call.user), PAGE_SIZE);
    }

    /** GET /users/{id}/following */
    Object following(Call call) {
        JsonObject user = found(call.id("id"));
        List<JsonObject> users = new ArrayList<>();
        for (String id : store.following(user)) {
            JsonObject u = store.user(id);
            if (u != null) {
                users.add(u);
            }
        }
        return call.page(viewsOf(users, call.user), PAGE_SIZE);
    }

    /** POST /users/{id}/follow: the caller follows the user, who is told so. */
    Object follow(Call call) {
        JsonObject user = found(call.id("id"));
        String id = Json.str(user, "_id");
        if (id.equals(call.userId())) {
            throw ApiError.status(422, "You cannot follow yourself.");
        }
        if (Store.ignores(user, call.userId())) {
            throw ApiError.status(403, "This user does not take followers from you.");
        }
        if (Store.setMember(call.user, "$following", id, true)) {
            boolean back = store.following(user).contains(call.userId());
            store.notify(id, back ? "InteractionTypeFollowBack" : "InteractionTypeFollow", call.user, null);
        }
        return views.user(user, call.user);
    }

    /** DELETE /users/{id}/follow */
    Object unfollow(Call call) {
        JsonObject user = found(call.id("id"));
        Store.setMember(call.user, "$following", Json.str(user, "_id"), false);
        return views.user(user, call.user);
    }

    /** POST /users/{id}/ignore: the caller no longer sees the user's posts, messages or notifications. */
    Object ignore(Call call) {
        JsonObject user = found(call.id("id"));
        if (Json.str(user, "_id").equals(call.userId())) {
            throw ApiError.status(422, "You cannot ignore yourself.");
        }
        Store.setMember(call.user, "ignored_users", Json.str(user, "_id"), true);
        return ignored(call);
    }

    /** DELETE /users/{id}/ignore */
    Object stopIgnoring(Call call) {
        JsonObject user = found(call.id("id"));
        Store.setMember(call.user, "ignored_users", Json.str(user, "_id"), false);
        return ignored(call);
    }

    /** POST /users/{id}/report {"reason"}: recorded for the moderators. */
    Object report(Call call) {
        JsonObject user = found(call.id("id"));
        return recordReport(store, call, "user", Json.str(user, "_id"));
    }

    /** Records a report once per reporter and target. */
    static JsonObject recordReport(Store store, Call call, String kind, String targetId) {
        boolean known = !store.rows("reports", r -> kind.equals(Json.str(r, "kind")) && targetId.equals(Json.str(r, "target_id"))
                && call.userId().equals(Json.str(r, "$reported_by"))).isEmpty();
        if (!known) {
            JsonObject report = new JsonObject();
            report.addProperty("kind", kind);
            report.addProperty("target_id", targetId);
            report.addProperty("reason", call.param("reason"));
            report.addProperty("$reported_by", call.userId());
            store.insert("reports", report);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", known ? "You have already reported this." : "Thank you: the report was sent to the moderators.");
        return out;
    }

    /**
     * PUT /users/me/address: {"user": {"user_address_attributes": {...},
     * "user_subscription_statistics_attributes": {"id", "size", "merchandise_opted"}}}: the
     * address, and the size for a package purchase's merchandise (id 0: the latest purchase).
     */
    Object updateAddress(Call call) {
        JsonObject form = call.section("user");
        JsonObject address = Json.object(form, "user_address_attributes");
        if (address == null) {
            throw ApiError.fields(422, Map.of("user_address_attributes", "The address is missing."));
        }
        setAddress(call.user, address);
        JsonObject statistics = Json.object(form, "user_subscription_statistics_attributes");
        if (statistics != null) {
            JsonObject purchase = store.row("purchases", Json.str(statistics, "id"));
            if (purchase == null && Json.integer(statistics, "id", 0) == 0) {
                // no id: the user's latest package purchase
                List<JsonObject> mine = store.rows("purchases", p -> call.userId().equals(Json.str(p, "$user")) && "package".equals(Json.str(p, "kind")));
                purchase = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            }
            if (purchase == null || !call.userId().equals(Json.str(purchase, "$user"))) {
                throw ApiError.notFound("Subscription purchase " + Json.str(statistics, "id"));
            }
            purchase.addProperty("size", Json.str(statistics, "size"));
            purchase.addProperty("merchandise_opted", Json.bool(statistics, "merchandise_opted"));
            purchase.add("shipping_address", address.deepCopy());
        }
        return views.user(call.user, call.user);
    }

    /** PUT /users/me/shipping_address: the buyer's details and the address goods are sent to. */
    Object updateShippingAddress(Call call) {
        for (String field : new String[]{"first_name", "last_name", "mobile_number", "birth_date"}) {
            String value = call.param(field);
            if (value != null) {
                call.user.addProperty(field, value);
            }
        }
        JsonObject address = Json.object(call.body, "user_address");
        if (address != null) {
            setAddress(call.user, address);
            call.user.addProperty("user_shipping_address_id", Integer.parseInt(store.newId()));
        }
        return views.user(call.user, call.user);
    }

    /**
     * GET /users/{id}/self_publish: verified users with a verified email publish to the topics
     * open to self-publishing.
     */
    Object selfPublishDetail(Call call) {
        JsonObject user = found(call.id("id"));
        JsonObject out = new JsonObject();
        // A verified user may publish; the app itself sends one whose email is not verified yet to
        // verify it first (publishing still needs both, see canPublish).
        out.addProperty("can_publish_content", "true".equals(Json.str(user, "verified")));
        JsonArray topics = new JsonArray();
        for (JsonElement t : Json.array(store.featuredFeeds, "featured_feeds")) {
            if (Json.bool(t.getAsJsonObject(), "$self_publish")) {
                topics.add(t.getAsJsonObject().get("_id"));
            }
        }
        out.add("self_publish_featured_feed_ids", topics);
        return out;
    }

    static boolean canPublish(JsonObject user) {
        return user != null && "true".equals(Json.str(user, "verified")) && Json.bool(user, "email_verified");
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject found(String idOrName) {
        JsonObject user = store.userByIdOrName(idOrName);
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        return user;
    }

    private JsonObject ignored(Call call) {
        JsonObject out = new JsonObject();
        out.add("ignored_users", call.user.get("ignored_users").deepCopy());
        return out;
    }

    private static void setAddress(JsonObject user, JsonObject address) {
        user.addProperty("address", Json.str(address, "address"));
        user.addProperty("city", Json.str(address, "city"));
        user.addProperty("state", Json.str(address, "state"));
        user.addProperty("country", Json.str(address, "country"));
        user.addProperty("zipcode", Json.str(address, "zip_code"));
    }

    private void checkUsername(String username, JsonObject self, Map<String, String> problems) {
        JsonObject other = username == null ? null : store.userByName(username);
        if (username == null || !USERNAME.matcher(username).matches()) {
            problems.put("username", "Username must be 3 to 30 letters, digits, '_' or '.'.");
        } else if (other != null && other != self) {
            problems.put("username", "Username has already been taken.");
        }
    }

    private void checkEmail(String email, JsonObject self, Map<String, String> problems) {
        JsonObject other = email == null ? null : store.userByEmail(email);
        if (email == null || !EMAIL.matcher(email).matches()) {
            problems.put("email", "Email is not a valid address.");
        } else if (other != null && other != self) {
            problems.put("email", "Email has already been taken.");
        }
    }

    /** A blocked account is told why, in the {"errors": "..."} form the app reads. */
    private static void refuseBlocked(JsonObject user) {
        JsonObject blocked = Json.object(user, "$blocked");
        if (blocked != null) {
            JsonObject inner = new JsonObject();
            inner.addProperty("error", Json.str(blocked, "message"));
            inner.addProperty("reported_time", Json.str(blocked, "reported_time"));
            inner.addProperty("is_blocked", true);
            throw ApiError.errors(422, inner);
        }
    }

    private static boolean matches(JsonObject user, String q) {
        String needle = q.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"username", "first_name", "last_name"}) {
            String value = Json.str(user, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        String full = (Json.str(user, "first_name") + " " + Json.str(user, "last_name")).toLowerCase(Locale.ROOT);
        return full.contains(needle);
    }

    private List<JsonObject> viewsOf(List<JsonObject> users, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            out.add(views.user(u, viewer));
        }
        return out;
    }

    private JsonObject signedIn(JsonObject user) {
        String token = store.openSession(user);
        JsonObject out = views.user(user, user);
        out.addProperty("auth_token", token);
        return out;
    }

    /**
     * Sends the link that verifies the user's email: this server's log stands in for the mail. The
     * link stays the same until it is opened or the email changes.
     */
    private void mailVerificationLink(JsonObject user, Call call) {
        String token = Json.str(user, "$verification_token");
        if (token == null) {
            token = store.newToken();
            user.addProperty("$verification_token", token);
        }
        user.addProperty("$verification_sent_at", Json.now());
        user.addProperty("$verification_sent_count", Json.integer(user, "$verification_sent_count", 0) + 1);
        System.out.println("verification email to " + Json.str(user, "email") + ": " + call.baseUrl
                + "/users/confirmation?confirmation_token=" + token);
    }

    private void rememberDevice(JsonObject user, Call call) {
        String deviceId = call.param("device_id");
        if (deviceId == null) {
            return;
        }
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
