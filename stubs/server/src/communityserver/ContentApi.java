/* Stand-in for the app's community API server: the client's settings, feeds, cards, videos and the home screen. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Content calls (OAuth client token required; the user's session is read when it comes along).
 * Who sees a card, a topic or a button follows its targeting: "gender" ({"male","female","other"}
 * flags) and "age" ({"min_age","max_age"}) against the "age" and "gender" the app sends; cards
 * also follow their start_date/end_date window. Movies, series, seasons, episodes and extras are
 * cards whose "$parent" is the content id of the movie, series or season they belong to.
 */
final class ContentApi {
    static final int PAGE_SIZE = 10;

    private final Store store;
    private final Views views;

    ContentApi(Store store, Views views) {
        this.store = store;
        this.views = views;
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

    // Settings and home screen ---------------------------------------------------------------------

    /** GET /client: the client's (app's) settings. */
    Object client(Call call) {
        return Store.publicCopy(store.client);
    }

    /** GET /feed_filters?feed_id=: the card-type filters of one feed, or of all feeds for -1. */
    Object feedFilters(Call call) {
        String feedId = call.param("feed_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.feedFilters) {
            JsonObject f = e.getAsJsonObject();
            boolean allFeeds = !f.has("$feed_ids");
            if (feedId == null || "-1".equals(feedId) || allFeeds || Json.arrayContains(Json.array(f, "$feed_ids"), feedId)) {
                out.add(Store.publicCopy(f));
            }
        }
        return Json.wrap("feed_filters", out);
    }

    /** GET /featured_feeds: the main feed and the topics the caller may see. */
    Object featuredFeeds(Call call) {
        Audience who = new Audience(call);
        JsonObject out = new JsonObject();
        for (String key : store.featuredFeeds.keySet()) {
            if (!key.equals("featured_feeds")) {
                out.add(key, store.featuredFeeds.get(key).deepCopy());
            }
        }
        views.completeTheme(Json.object(Json.object(out, "main_feed"), "theme_info"));
        JsonArray topics = new JsonArray();
        for (JsonElement e : Json.array(store.featuredFeeds, "featured_feeds")) {
            if (who.allows(e.getAsJsonObject())) {
                JsonObject topic = Store.publicCopy(e.getAsJsonObject());
                views.completeTheme(Json.object(topic, "theme_info"));
                topics.add(topic);
            }
        }
        out.add("featured_feeds", topics);
        return out;
    }

    /** GET /home_screen/feeds: the carousel cards, with the carousel's look. */
    Object homeScreenFeeds(Call call) {
        Audience who = new Audience(call);
        JsonObject out = new JsonObject();
        List<JsonObject> cards = new ArrayList<>();
        for (String key : store.carousel.keySet()) {
            if (!key.startsWith("$")) {
                out.add(key, store.carousel.get(key).deepCopy());
            }
        }
        for (JsonElement id : Json.array(store.carousel, "$card_ids")) {
            JsonObject card = store.row("cards", id.getAsString());
            if (card != null && who.sees(card)) {
                cards.add(card);
            }
        }
        out.add("cards", views.cards(cards, call.user));
        out.addProperty("current_time", Json.now());
        return out;
    }

    /**
     * GET /home_screen/cta_rows: a list (JSON array) of rows of the buttons the caller may see,
     * each button with its card; empty rows are left out.
     */
    Object ctaRows(Call call) {
        Audience who = new Audience(call);
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.ctaRows) {
            JsonArray buttons = buttons(Json.array(e.getAsJsonObject(), "$button_keys"), who, call.user);
            if (buttons.size() > 0) {
                JsonObject row = Store.publicCopy(e.getAsJsonObject());
                row.add("cta_buttons", buttons);
                rows.add(row);
            }
        }
        return rows;
    }

    /** GET /home_screen/cta_buttons: every button of every row, in row order. */
    Object ctaButtons(Call call) {
        Audience who = new Audience(call);
        JsonArray all = new JsonArray();
        for (JsonElement e : store.ctaRows) {
            all.addAll(buttons(Json.array(e.getAsJsonObject(), "$button_keys"), who, call.user));
        }
        return Json.wrap("cta_buttons", all);
    }

    /** GET /home_screen/html_widget */
    Object htmlWidget(Call call) {
        return Store.publicCopy(store.htmlWidget);
    }

    // Feeds and cards ----------------------------------------------------------------------------

    /** GET /feeds: the main feed, newest first, a page at a time. */
    Object feeds(Call call) {
        return feedPage(call, null, "/api/feeds");
    }

    /** GET /featured_feeds/{id}/feeds: one topic's feed. */
    Object topicFeeds(Call call) {
        String topic = call.id("id");
        return feedPage(call, topic, "/api/featured_feeds/" + topic + "/feeds");
    }

    /** GET /cards/{id}?count_view=: {"card": {...}}; count_view counts the caller's view. */
    Object card(Call call) {
        JsonObject card = visibleCard(call.id("id"), call);
        if (call.boolParam("count_view")) {
            countView(card, call);
        }
        return Json.wrap("card", views.card(card, call.user));
    }

    /** POST /cards/{id}/views: the caller watched or read the card. */
    Object view(Call call) {
        JsonObject card = visibleCard(call.id("id"), call);
        countView(card, call);
        JsonObject out = new JsonObject();
        out.addProperty("group_view_count", Store.ids(card, "$viewed_by").size());
        out.addProperty("views_count", Json.integer(card, "$views", 0));
        return out;
    }

    /** POST /cards/{id}/like {"user_id"}: the signed-in user likes the card (once). */
    Object like(Call call) {
        JsonObject card = visibleCard(call.id("id"), call);
        String user = liker(call);
        Store.setMember(card, "$likes", user, true);
        JsonObject shown = views.card(card, call.user);
        JsonObject out = new JsonObject();
        out.add("likes_count", shown.get("likes_count"));
        out.add("has_liked", shown.get("has_liked"));
        return out;
    }

    /** POST /photos/{id}/like: the signed-in user likes one photo of a gallery (once). */
    Object likePhoto(Call call) {
        String user = liker(call);
        String photoId = call.id("id");
        for (JsonObject card : store.rows("cards")) {
            for (JsonElement p : Json.array(Json.object(card, "content"), "cover_images")) {
                JsonObject photo = p.getAsJsonObject();
                if (photoId.equals(Json.str(photo, "_id"))) {
                    Store.setMember(photo, "$likes", user, true);
                    JsonObject out = new JsonObject();
                    out.addProperty("likes_count", Store.ids(photo, "$likes").size());
                    out.addProperty("has_liked", 1);
                    return out;
                }
            }
        }
        throw ApiError.notFound("Photo " + photoId);
    }

    /**
     * GET /articles/{id} (the content id): {"article": card} with up to three suggestions, the
     * newest other articles of its topic.
     */
    Object article(Call call) {
        JsonObject card = visibleCard(call.id("id"), call);
        String topic = topicOf(card);
        Audience who = new Audience(call);
        List<JsonObject> others = store.rows("cards", c -> "article".equals(Json.str(c, "type")) && c != card
                && who.sees(c) && (topic == null || topic.equals(topicOf(c))));
        others.sort(newestFirst());
        JsonObject article = views.card(card, call.user);
        Json.object(article, "content").add("suggestions", views.cards(others.subList(0, Math.min(3, others.size())), call.user));
        return Json.wrap("article", article);
    }

    /** GET /movies/{id}: the movie and a page of its extras. */
    Object movie(Call call) {
        JsonObject movie = videoCard(call.id("id"), "movie", call);
        return videoPage(call, movie, c -> "movieextra".equals(Json.str(c, "type")));
    }

    /** GET /series/{id}/seasons: the series and a page of its seasons. */
    Object seasons(Call call) {
        JsonObject series = videoCard(call.id("id"), "series", call);
        return videoPage(call, series, c -> "season".equals(Json.str(c, "type")));
    }

    /** GET /seasons/{id}/episodes: a season's episodes, in order. */
    Object episodes(Call call) {
        JsonObject season = videoCard(call.id("id"), "season", call);
        return videoPage(call, season, c -> List.of("episode", "seasonepisode").contains(Json.str(c, "type")));
    }

    /** GET /videos/{id}/extras: the extras of a movie or a season. */
    Object extras(Call call) {
        JsonObject video = videoCard(call.id("id"), null, call);
        return videoPage(call, video, c -> List.of("movieextra", "seasonextra").contains(Json.str(c, "type")));
    }

    /** GET /deals/{id} (the content id): whether any are left; 406 once the deal has ended. */
    Object deal(Call call) {
        JsonObject card = visibleCard(call.id("id"), call);
        JsonObject content = Json.object(card, "content");
        Instant end = Json.time(Json.str(card, "end_date"));
        if (end != null && !Instant.now().isBefore(end)) {
            String text = Json.str(content, "deal_expired_text");
            throw ApiError.status(406, text != null ? text : "This deal has ended.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("is_sold_out", content.has("quantity_available") && Json.integer(content, "quantity_available", 0) <= 0);
        out.addProperty("sold_out_text", Json.str(content, "sold_out_text"));
        out.add("quantity_available", content.get("quantity_available"));
        return out;
    }

    /** POST /feed_ads/analytics {"card_ids", "event"}: impressions or taps of ad cards, counted. */
    Object feedAdsAnalytics(Call call) {
        String event = call.param("event");
        JsonArray ids = Json.array(call.body, "card_ids");
        if (event == null || ids.isEmpty()) {
            throw ApiError.fields(422, Map.of(event == null ? "event" : "card_ids", "Missing."));
        }
        for (JsonElement id : ids) {
            JsonObject e = new JsonObject();
            e.addProperty("kind", "feed_ad");
            e.addProperty("event", event);
            e.addProperty("card_id", id.getAsString());
            e.addProperty("$user", call.userId());
            store.insert("events", e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("recorded", ids.size());
        return out;
    }

    // Places, stores, overlays -----------------------------------------------------------------------

    /** GET /cities: the retail locator's cities and retailer types. */
    Object cities(Call call) {
        return Store.publicCopy(store.cities);
    }

    /** GET /stores/{username}: where the user's store is in the retail locator. */
    Object store(Call call) {
        String username = call.id("username");
        for (JsonObject s : store.rows("stores")) {
            if (username.equalsIgnoreCase(Json.str(s, "$username"))) {
                return Store.publicCopy(s);
            }
        }
        throw ApiError.notFound("Store of " + username);
    }

    /** GET /overlays: the overlay editor's overlays and backgrounds, each with its id as a number. */
    Object overlays(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject overlay : store.rows("overlays")) {
            JsonObject shown = Store.publicCopy(overlay);
            shown.addProperty("id", Integer.parseInt(Json.str(overlay, "_id")));
            out.add(shown);
        }
        return out;
    }

    /** PUT /overlays/{id}/count: an overlay was used once more. */
    Object overlayUsed(Call call) {
        JsonObject overlay = store.row("overlays", call.id("id"));
        if (overlay == null) {
            throw ApiError.notFound("Overlay " + call.id("id"));
        }
        overlay.addProperty("count", Json.integer(overlay, "count", 0) + 1);
        return Store.publicCopy(overlay);
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject feedPage(Call call, String topicId, String path) {
        Audience who = new Audience(call);
        String query = call.param("q");
        String types = call.param("card_types");
        boolean liveOnly = call.boolParam("live_only");
        String groups = call.param("group_ids");
        List<String> groupIds = groups == null ? null : List.of(groups.split(","));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject card : store.rows("cards")) {
            if (!who.sees(card) || card.has("$parent") || Json.bool(card, "$deleted") || Json.bool(card, "$ad")) {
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
            if (liveOnly && !Json.bool(Json.object(card, "content"), "status")) {
                continue;
            }
            // the feed's group filter: cards posted in one of the chosen forum groups (by cms id)
            if (groupIds != null && Store.ids(card, "$forum_group_ids").stream().noneMatch(groupIds::contains)) {
                continue;
            }
            matching.add(card);
        }
        matching.sort(newestFirst());
        return paged(call, matching, path);
    }

    /** A page of cards with the app's {"cards", "pagination": {"next", "prev"}} paging. */
    private JsonObject paged(Call call, List<JsonObject> cards, String path) {
        int page = Math.max(1, call.intParam("page", 1));
        int from = Math.min((page - 1) * PAGE_SIZE, cards.size());
        int to = Math.min(from + PAGE_SIZE, cards.size());
        JsonObject out = new JsonObject();
        out.add("cards", views.cards(cards.subList(from, to), call.user));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("next", to < cards.size() ? call.baseUrl + path + "?page=" + (page + 1) : null);
        pagination.addProperty("prev", page > 1 ? call.baseUrl + path + "?page=" + (page - 1) : null);
        pagination.addProperty("count", cards.size());
        out.add("pagination", pagination);
        out.addProperty("current_time", Json.now());
        return out;
    }

    private JsonObject videoPage(Call call, JsonObject parent, Predicate<JsonObject> kind) {
        String parentId = Json.str(Json.object(parent, "content"), "id");
        Audience who = new Audience(call);
        List<JsonObject> children = store.rows("cards", c -> parentId.equals(Json.str(c, "$parent")) && kind.test(c) && who.sees(c));
        children.sort(Comparator.comparingInt((JsonObject c) -> Json.integer(Json.object(c, "content"), "episode_number", 0))
                .thenComparing(c -> Json.str(c, "start_date")));
        JsonObject out = paged(call, children, call.path);
        out.add("card", views.card(parent, call.user));
        out.add("theme_info", themeOf(parent));
        out.addProperty("title", Json.str(Json.object(parent, "content"), "title"));
        return out;
    }

    /** The look of a movie or series page: its own, else its parent's. */
    private JsonElement themeOf(JsonObject video) {
        for (JsonObject v = video; v != null; v = v.has("$parent") ? views.cardByIdOrContent(Json.str(v, "$parent")) : null) {
            if (v.has("$movie_theme")) {
                return v.get("$movie_theme").deepCopy();
            }
        }
        return null;
    }

    /** A movie, series or season by content id (or card id), when the caller may see it. */
    private JsonObject videoCard(String id, String type, Call call) {
        JsonObject card = visibleCard(id, call);
        if (type != null && !type.equals(Json.str(card, "type")) || type == null && !List.of("movie", "season").contains(Json.str(card, "type"))) {
            throw ApiError.notFound((type == null ? "Movie or season" : type) + " " + id);
        }
        return card;
    }

    private JsonObject visibleCard(String id, Call call) {
        JsonObject card = views.cardByIdOrContent(id);
        if (card == null || Json.bool(card, "$deleted") || !new Audience(call).sees(card)) {
            throw ApiError.notFound("Card " + id);
        }
        return card;
    }

    private static void countView(JsonObject card, Call call) {
        card.addProperty("$views", Json.integer(card, "$views", 0) + 1);
        if (call.user != null) {
            Store.setMember(card, "$viewed_by", call.userId(), true);
        }
    }

    private static String liker(Call call) {
        if (call.user == null) {
            throw ApiError.oauth(401, "invalid_token", "Sign in to like.");
        }
        String named = call.param("user_id");
        if (named != null && !named.equals(call.userId())) {
            throw ApiError.status(403, "You can only like as yourself.");
        }
        return call.userId();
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
            JsonObject card = cardId == null ? null : store.row("cards", cardId);
            if (card != null) {
                b.add("card", views.card(card, user));
            }
            out.add(b);
        }
        return out;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Json.byTime("start_date").reversed();
    }

    static String topicOf(JsonObject card) {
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

    /** The age and gender a request speaks for (query "age", "gender"), and the time now. */
    static final class Audience {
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

        /** Targeting and the card's date window (a deal stays visible after it ends, to say so). */
        boolean sees(JsonObject card) {
            if (!allows(card)) {
                return false;
            }
            Instant start = Json.time(Json.str(card, "start_date"));
            Instant end = Json.time(Json.str(card, "end_date"));
            boolean ended = end != null && !now.isBefore(end) && !List.of("deal", "reward").contains(Json.str(card, "type"));
            return (start == null || !now.isBefore(start)) && !ended;
        }
    }
}
