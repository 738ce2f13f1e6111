/* Stand-in for the app's community API server: cards that users publish: live chats, live videos, photos, videos, audio. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Verified users with a verified email (UsersApi.canPublish) publish cards: a live chat (type 4)
 * or live video chat (type 5) is a "discussion" card with live_chat_created, open while its
 * status is true; a photo, video or audio file must first be stored on this server ("S3"). Access
 * flags become the card's access levels. Only the author changes a published card.
 */
final class LiveApi {
    private static final String[] LEVELS = {"vip_access", "VIP", "platinum_access", "Platinum", "gold_access", "Gold",
            "silver_access", "Silver", "bronze_access", "Bronze"};

    private final Store store;
    private final Views views;

    LiveApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    /**
     * POST /live_chats {"status", "content_id", "type", access flags, "featured_feed_id",
     * "watch_uri", sharing choices}: without a content id, starts a live chat (4) or live video
     * (5; it needs the stream's watch_uri, else 406); with one, sets that chat's status ("0" ends
     * it).
     */
    Object liveChat(Call call) {
        JsonObject author = publisher(call);
        String contentId = call.param("content_id");
        boolean open = "1".equals(call.param("status"));
        if (contentId != null) {
            JsonObject card = ownChat(call, contentId);
            Json.object(card, "content").addProperty("status", open);
            return Json.wrap("card", views.card(card, call.user));
        }
        if (!open) {
            throw ApiError.fields(422, Map.of("status", "A new live chat starts open."));
        }
        int type = call.intParam("type", 4);
        String watchUri = call.param("watch_uri");
        if (type == 5 && watchUri == null) {
            throw ApiError.status(406, "The live video has no stream address: check the stream credentials.");
        }
        String name = Json.str(author, "first_name") != null ? Json.str(author, "first_name") : Json.str(author, "username");
        JsonObject content = new JsonObject();
        content.addProperty("id", Long.parseLong(store.newId()));
        content.addProperty("title", name + (type == 5 ? "'s live video" : "'s live chat"));
        content.addProperty("caption", type == 5 ? "Watch and chat live." : "Chat live now.");
        content.addProperty("live_chat_created", true);
        content.addProperty("live_video_chat", type == 5);
        content.addProperty("live_video_chat_url", watchUri);
        content.addProperty("status", true);
        content.addProperty("self_published", true);
        JsonObject card = newCard("discussion", content, call, author);
        JsonObject promotion = new JsonObject();
        for (String channel : new String[]{"facebook", "twitter"}) {
            if (call.boolParam("share_on_" + channel)) {
                promotion.addProperty(channel, call.param(channel + "_text"));
            }
        }
        if (call.boolParam("send_push_notification")) {
            promotion.addProperty("push", call.param("push_notification_text"));
        }
        card.add("$promotion", promotion);
        JsonObject group = new JsonObject();
        group.addProperty("name", Json.str(content, "title"));
        group.addProperty("type", "alt");
        group.addProperty("alt_id", Json.str(card, "_id"));
        group.addProperty("is_active", true);
        group.addProperty("$created_by", call.userId());
        store.insert("groups", group);
        return new Router.Reply(201, Json.wrap("card", views.card(card, call.user)));
    }

    /** GET /live_chats/{content}: whether the chat is still open, and its title. */
    Object liveChatStatus(Call call) {
        JsonObject card = chat(call.id("id"));
        JsonObject content = Json.object(card, "content");
        JsonObject out = new JsonObject();
        out.addProperty("status", Json.bool(content, "status"));
        out.addProperty("title", Json.str(content, "title"));
        return out;
    }

    /** PUT /live_chats/{content}/end: the author ends the chat. */
    Object endLiveChat(Call call) {
        publisher(call);
        JsonObject card = ownChat(call, call.id("id"));
        Json.object(card, "content").addProperty("status", false);
        card.addProperty("$ended_at", Json.now());
        return Json.wrap("card", views.card(card, call.user));
    }

    /** PUT /live_chats/{content}/status: the broadcasting author's app says it is still live. */
    Object liveChatHeartbeat(Call call) {
        JsonObject card = ownChat(call, call.id("id"));
        JsonObject content = Json.object(card, "content");
        if (!Json.bool(content, "status")) {
            throw ApiError.status(422, "This live chat has ended.");
        }
        card.addProperty("$last_heartbeat", Json.now());
        return liveChatStatus(call);
    }

    /** PUT /live_videos/{card}/status: the author's live video is on air. */
    Object liveVideoOnAir(Call call) {
        JsonObject card = store.row("cards", call.id("id"));
        if (card == null || !Json.bool(Json.object(card, "content"), "live_video_chat")) {
            throw ApiError.notFound("Live video " + call.id("id"));
        }
        if (!call.userId().equals(Json.str(card, "$author"))) {
            throw ApiError.status(403, "Only the author broadcasts this live video.");
        }
        JsonObject content = Json.object(card, "content");
        if (!Json.bool(content, "status")) {
            throw ApiError.status(422, "This live video has ended.");
        }
        content.addProperty("enable_live_streaming", true);
        card.addProperty("$on_air_since", Json.now());
        return Json.wrap("card", views.card(card, call.user));
    }

    /**
     * POST /self_published_posts {"type" (1 audio, 2 photo, 3 video), "url" (a file stored here),
     * "title", "caption", "featured_feed_id", access flags}: the user's post as a new card.
     */
    Object publish(Call call) {
        JsonObject author = publisher(call);
        int type = call.intParam("type", 0);
        String cardType = type == 1 ? "audiotrack" : type == 2 ? "photo" : type == 3 ? "video" : null;
        if (cardType == null) {
            throw ApiError.fields(422, Map.of("type", "Publish a photo (2), video (3) or audio file (1)."));
        }
        String url = call.param("url");
        int key = url == null ? -1 : url.indexOf("/s3/");
        if (key < 0 || store.file(url.substring(key + 4)) == null) {
            throw ApiError.fields(422, Map.of("url", "The file has not been stored on this server."));
        }
        String title = call.param("title");
        if (title == null) {
            throw ApiError.fields(422, Map.of("title", "The post needs a title."));
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", Long.parseLong(store.newId()));
        content.addProperty("title", title);
        content.addProperty("caption", call.param("caption"));
        content.addProperty("self_published", true);
        JsonObject image = new JsonObject();
        image.addProperty("original_url", url);
        JsonObject images = new JsonObject();
        if (type == 2) {
            images.add("photo", image);
            images.add("thumbnail", image.deepCopy());
        } else {
            content.addProperty("url", url);
        }
        content.add("images", images);
        JsonObject card = newCard(cardType, content, call, author);
        return new Router.Reply(201, Json.wrap("card", views.card(card, call.user)));
    }

    /** PUT /self_published_posts/{card} {"title", "caption"}: the author edits their post. */
    Object editPost(Call call) {
        JsonObject card = store.row("cards", call.id("id"));
        if (card == null || !Json.bool(Json.object(card, "content"), "self_published")) {
            throw ApiError.notFound("Post " + call.id("id"));
        }
        if (call.user == null || !call.userId().equals(Json.str(card, "$author"))) {
            throw ApiError.status(403, "Only the author edits this post.");
        }
        JsonObject content = Json.object(card, "content");
        if (call.param("title") != null) {
            content.addProperty("title", call.param("title"));
        }
        if (call.body.has("caption")) {
            content.addProperty("caption", call.param("caption"));
        }
        card.addProperty("updated_at", Json.now());
        return Json.wrap("card", views.card(card, call.user));
    }

    // ------------------------------------------------------------------------------------------

    /** A new card of the user's, in the topic asked for (one open to self-publishing) or the main feed. */
    private JsonObject newCard(String type, JsonObject content, Call call, JsonObject author) {
        JsonObject card = new JsonObject();
        card.addProperty("type", type);
        String now = Json.now();
        card.addProperty("start_date", now);
        card.addProperty("created_at", now);
        card.add("content", content);
        int topicId = call.intParam("featured_feed_id", -1);
        if (topicId > 0) {
            JsonObject topic = null;
            for (JsonElement t : Json.array(store.featuredFeeds, "featured_feeds")) {
                if (Json.integer(t.getAsJsonObject(), "_id", 0) == topicId) {
                    topic = t.getAsJsonObject();
                }
            }
            if (topic == null || !Json.bool(topic, "$self_publish")) {
                throw ApiError.fields(422, Map.of("featured_feed_id", "Posts cannot be published in that topic."));
            }
            card.add("theme_info", Store.publicCopy(Json.object(topic, "theme_info")));
        }
        JsonObject access = new JsonObject();
        JsonArray levels = new JsonArray();
        for (int i = 0; i < LEVELS.length; i += 2) {
            if (call.boolParam(LEVELS[i])) {
                levels.add(LEVELS[i + 1]);
            }
        }
        access.add("access_levels", levels);
        access.addProperty("coin_access", call.boolParam("coin_access"));
        access.addProperty("coin_access_cost", call.boolParam("coin_access") ? Math.max(0, call.intParam("coin_access_cost", 0)) : 0);
        card.add("access", access);
        card.addProperty("$author", Json.str(author, "_id"));
        return store.insert("cards", card);
    }

    private static JsonObject publisher(Call call) {
        if (call.user == null) {
            throw ApiError.oauth(401, "invalid_token", "Sign in to publish.");
        }
        if (!UsersApi.canPublish(call.user)) {
            throw ApiError.status(403, "Only verified users with a verified email publish.");
        }
        return call.user;
    }

    private JsonObject chat(String contentId) {
        for (JsonObject c : store.rows("cards")) {
            JsonObject content = Json.object(c, "content");
            if (Json.bool(content, "live_chat_created") && contentId.equals(Json.str(content, "id"))) {
                return c;
            }
        }
        throw ApiError.notFound("Live chat " + contentId);
    }

    private JsonObject ownChat(Call call, String contentId) {
        JsonObject card = chat(contentId);
        if (call.user == null || !call.userId().equals(Json.str(card, "$author"))) {
            throw ApiError.status(403, "Only the host changes this live chat.");
        }
        return card;
    }
}
