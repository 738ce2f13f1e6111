/* Stand-in for the app's community API server: the client's settings, feeds, cards and home screen. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Content calls (OAuth client token required). Who sees a card, a topic or a button follows its
 * targeting: "gender" ({"male","female","other"} flags) and "age" ({"min_age","max_age"}) against
 * the "age" and "gender" the app sends; cards also follow their start_date/end_date window.
 */
final class ContentApi {
    static final int PAGE_SIZE = 10;

    private final Store store;

    ContentApi(Store store) {
        this.store = store;
    }

    /** POST /oauth/token: client credentials grant (form or JSON). */
    Object token(Call call) {
        String grant = call.param("grant_type");
        if (!"client_credentials".equals(grant)) {
            throw ApiError.oauth(400, "unsupported_grant_type", "Only client_credentials is supported.");
        }
        String id = call.param("client_id");
        String secret = call.param("client_secret");
        if (id == null || secret == null || !store.isClient(id, secret)) {
            throw ApiError.oauth(401, "invalid_client", "Client authentication failed.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", store.issueClientToken());
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", Store.CLIENT_TOKEN_SECONDS);
        out.addProperty("created_at", Instant.now().getEpochSecond());
        return out;
    }

    /** GET /client: the client's (app's) settings. */
    Object client(Call call) {
        synchronized (store) {
            return Store.publicCopy(store.client);
        }
    }

    /** GET /feed_filters?feed_id=: the card-type filters of one feed, or of all feeds for -1. */
    Object feedFilters(Call call) {
        String feedId = call.param("feed_id");
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.feedFilters) {
                JsonObject f = e.getAsJsonObject();
                boolean allFeeds = !f.has("$feed_ids");
                if (feedId == null || "-1".equals(feedId) || allFeeds || Json.arrayContains(Json.array(f, "$feed_ids"), feedId)) {
                    out.add(Store.publicCopy(f));
                }
            }
        }
        return Json.wrap("feed_filters", out);
    }

    /** GET /featured_feeds: the main feed and the topics the caller may see. */
    Object featuredFeeds(Call call) {
        Audience who = new Audience(call);
        JsonObject out = new JsonObject();
        synchronized (store) {
            for (String key : store.featuredFeeds.keySet()) {
                if (!key.equals("featured_feeds")) {
                    out.add(key, store.featuredFeeds.get(key).deepCopy());
                }
            }
            JsonArray topics = new JsonArray();
            for (JsonElement e : Json.array(store.featuredFeeds, "featured_feeds")) {
                if (who.allows(e.getAsJsonObject())) {
                    topics.add(Store.publicCopy(e.getAsJsonObject()));
                }
            }
            out.add("featured_feeds", topics);
        }
        return out;
    }

    /** GET /home_screen/feeds: the carousel cards, with the carousel's look. */
    Object homeScreenFeeds(Call call) {
        Audience who = new Audience(call);
        JsonObject out = new JsonObject();
        List<JsonObject> cards = new ArrayList<>();
        synchronized (store) {
            for (String key : store.carousel.keySet()) {
                if (!key.startsWith("$")) {
                    out.add(key, store.carousel.get(key).deepCopy());
                }
            }
            for (JsonElement id : Json.array(store.carousel, "$card_ids")) {
                JsonObject card = store.card(id.getAsString());
                if (card != null && who.sees(card)) {
                    cards.add(card);
                }
            }
        }
        out.add("cards", decorate(cards, call.user));
        out.addProperty("current_time", Instant.now().toString());
        return out;
    }

    /**
     * GET /home_screen/cta_rows: a list (JSON array) of rows of the buttons the caller may see,
     * each button with its card; empty rows are left out.
     */
    Object ctaRows(Call call) {
        Audience who = new Audience(call);
        JsonArray rows = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.ctaRows) {
                JsonArray buttons = buttons(Json.array(e.getAsJsonObject(), "$button_keys"), who, call.user);
                if (buttons.size() > 0) {
                    JsonObject row = Store.publicCopy(e.getAsJsonObject());
                    row.add("cta_buttons", buttons);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** GET /home_screen/cta_buttons: every button of every row, in row order. */
    Object ctaButtons(Call call) {
        Audience who = new Audience(call);
        JsonArray all = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.ctaRows) {
                all.addAll(buttons(Json.array(e.getAsJsonObject(), "$button_keys"), who, call.user));
            }
        }
        return Json.wrap("cta_buttons", all);
    }

    /** GET /home_screen/html_widget */
    Object htmlWidget(Call call) {
        synchronized (store) {
            return Store.publicCopy(store.htmlWidget);
        }
    }

    /** GET /cards/{id}: {"card": {...}} */
    Object card(Call call) {
        JsonObject card = store.card(call.id("id"));
        if (card == null) {
            throw ApiError.notFound("Card " + call.id("id"));
        }
        return Json.wrap("card", decorate(List.of(card), call.user).get(0));
    }

    /** GET /feeds: the main feed, newest first, a page at a time. */
    Object feeds(Call call) {
        return feedPage(call, null, "/feeds");
    }

    /** GET /featured_feeds/{id}/feeds: one topic's feed. */
    Object topicFeeds(Call call) {
        String topic = call.id("id");
        return feedPage(call, topic, "/featured_feeds/" + topic + "/feeds");
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject feedPage(Call call, String topicId, String path) {
        Audience who = new Audience(call);
        String query = call.param("q");
        String types = call.param("card_types");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject card : store.cards()) {
            if (!who.sees(card)) {
                continue;
            }
            if (topicId == null ? Json.bool(card, "exclude_from_main_feed") : !topicId.equals(topicOf(card))) {
                continue;
            }
            if (types != null && !List.of(types.toLowerCase(Locale.ROOT).split(",")).contains(String.valueOf(Json.str(card, "type")).toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (query != null && !matches(card, query)) {
                continue;
            }
            matching.add(card);
        }
        matching.sort(Comparator.comparing((JsonObject c) -> String.valueOf(Json.str(c, "start_date"))).reversed());
        int page = Math.max(1, parseInt(call.param("page"), 1));
        int from = Math.min((page - 1) * PAGE_SIZE, matching.size());
        int to = Math.min(from + PAGE_SIZE, matching.size());
        JsonObject out = new JsonObject();
        out.add("cards", decorate(matching.subList(from, to), call.user));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("next", to < matching.size() ? call.baseUrl + path + "?page=" + (page + 1) : null);
        pagination.addProperty("prev", page > 1 ? call.baseUrl + path + "?page=" + (page - 1) : null);
        pagination.addProperty("count", matching.size());
        out.add("pagination", pagination);
        out.addProperty("current_time", Instant.now().toString());
        return out;
    }

    private JsonArray buttons(JsonArray keys, Audience who, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement key : keys) {
            JsonObject button = store.ctaButton(key.getAsString());
            if (button == null || !who.allows(button)) {
                continue;
            }
            JsonObject b = Store.publicCopy(button);
            String cardId = Json.str(button, "feed_item_id");
            JsonObject card = cardId == null ? null : store.card(cardId);
            if (card != null) {
                b.add("card", decorate(List.of(card), user).get(0));
            }
            out.add(b);
        }
        return out;
    }

    /** Copies the cards for the caller, with their like counts and the caller's own like. */
    private JsonArray decorate(List<JsonObject> cards, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject card : cards) {
            JsonObject c = Store.publicCopy(card);
            String id = Json.str(card, "_id");
            c.addProperty("likes_count", store.likeCount(id));
            c.addProperty("has_liked", store.likes(id, user) ? 1 : 0);
            out.add(c);
        }
        return out;
    }

    private static String topicOf(JsonObject card) {
        JsonObject theme = Json.object(card, "theme_info");
        return theme == null ? null : Json.str(theme, "id");
    }

    private static boolean matches(JsonObject card, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        JsonObject content = Json.object(card, "content");
        for (String field : new String[]{"title", "caption", "name"}) {
            String value = content == null ? null : Json.str(content, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The age and gender a request speaks for (query "age", "gender"), and the time now. */
    private static final class Audience {
        final Integer age;
        final String gender;
        final Instant now = Instant.now();

        Audience(Call call) {
            String a = call.param("age");
            Integer parsed = null;
            try {
                parsed = a == null ? null : Integer.valueOf(a);
            } catch (NumberFormatException e) {
                // an unreadable age targets like no age
            }
            age = parsed;
            String g = call.param("gender");
            gender = g == null ? null : g.toLowerCase(Locale.ROOT);
        }

        /**
         * Targeting only, where the caller's age or gender is known: a gender flag left out counts
         * as false, and max_age 0 as no upper bound. Items for callers of unknown age or gender
         * are sent; the app itself gates them for guests.
         */
        boolean allows(JsonObject item) {
            JsonObject g = Json.object(item, "gender");
            if (g != null && gender != null && List.of("male", "female", "other").contains(gender) && !Json.bool(g, gender)) {
                return false;
            }
            JsonObject a = Json.object(item, "age");
            if (a != null && age != null) {
                int min = Json.integer(a, "min_age", 0);
                int max = Json.integer(a, "max_age", 0);
                return age >= min && (max <= 0 || age <= max);
            }
            return true;
        }

        /** Targeting and the card's date window. */
        boolean sees(JsonObject card) {
            if (!allows(card)) {
                return false;
            }
            Instant start = time(Json.str(card, "start_date"));
            Instant end = time(Json.str(card, "end_date"));
            return (start == null || !now.isBefore(start)) && (end == null || now.isBefore(end));
        }

        private static Instant time(String s) {
            if (s == null) {
                return null;
            }
            try {
                return OffsetDateTime.parse(s).toInstant();
            } catch (DateTimeParseException e) {
                try {
                    return LocalDate.parse(s).atStartOfDay().toInstant(java.time.ZoneOffset.UTC);
                } catch (DateTimeParseException e2) {
                    return null;
                }
            }
        }
    }
}
