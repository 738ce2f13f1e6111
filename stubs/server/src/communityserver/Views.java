/* Stand-in for the app's community API server: records as a given caller sees them, with counts worked out now. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Users (GuestUser / MainUser), discussion groups (Group), forum groups (GroupItem), messages
 * (DiscussionMessage), cards (NewsFeedItem) and notifications (Interaction) in the app's wire
 * format, for the viewer (the signed-in user, or null).
 */
final class Views {
    /** Replies a top-level message carries with it; the app asks for the rest. */
    static final int INLINE_REPLIES = 3;

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    // Users --------------------------------------------------------------------------------------

    JsonObject user(JsonObject user, JsonObject viewer) {
        String id = Json.str(user, "_id");
        String viewerId = viewer == null ? null : Json.str(viewer, "_id");
        boolean self = id.equals(viewerId);
        JsonObject out = Store.publicCopy(user);
        double score = Json.dbl(user, "score", 0);
        out.addProperty("level", level(score));
        out.addProperty("display_level", level(score) + " Fan");
        JsonObject subscription = Json.object(user, "$subscription");
        boolean vip = subscription != null && isActive(subscription);
        out.addProperty("is_obvomex_vip", vip);
        out.addProperty("can_access_content", vip);
        if (self) {
            out.addProperty("package_name", subscription == null ? null : Json.str(subscription, "package_name"));
            out.addProperty("inception_date", subscription == null ? null : Json.str(subscription, "start_date"));
            out.addProperty("in_trial", subscription != null && Json.bool(subscription, "in_trial"));
            out.addProperty("fixed_price_subscription", subscription != null && Json.bool(subscription, "fixed_price"));
            // the app manages (changes) only a subscription bought in its own store
            out.addProperty("display_manage_subscription_button", subscription == null || "store".equals(Json.str(subscription, "source")));
            out.add("forum_groups", joinedForumGroups(id));
        } else {
            Store.PRIVATE_USER_FIELDS.forEach(out::remove);
        }
        out.addProperty("is_guest", false);
        out.addProperty("online", store.isOnline(id));
        out.addProperty("followers_count", store.followers(id).size());
        out.addProperty("following_count", store.following(user).size());
        boolean iFollow = viewer != null && !self && store.following(viewer).contains(id);
        boolean followsMe = viewer != null && !self && store.following(user).contains(viewerId);
        out.addProperty("is_following", iFollow);
        out.addProperty("is_friend", iFollow && followsMe);
        out.addProperty("friend_status", iFollow && followsMe ? "friends" : iFollow ? "i_follow" : followsMe ? "they_follow" : "none");
        return out;
    }

    /** The user's level from their score and the client's level bounds. */
    String level(double score) {
        if (score <= Json.dbl(store.client, "bronze_level_max_amount", 25000)) {
            return "Bronze";
        }
        if (score <= Json.dbl(store.client, "silver_level_max_amount", 50000)) {
            return "Silver";
        }
        return score <= Json.dbl(store.client, "gold_level_max_amount", 100000) ? "Gold" : "Platinum";
    }

    /** A subscription is in force from its start to its end date (none = open-ended). */
    static boolean isActive(JsonObject subscription) {
        Instant now = Instant.now();
        Instant start = Json.time(Json.str(subscription, "start_date"));
        Instant end = Json.time(Json.str(subscription, "end_date"));
        return (start == null || !now.isBefore(start)) && (end == null || now.isBefore(end));
    }

    // Forum groups -------------------------------------------------------------------------------

    /** A forum group with the viewer's membership: 0 join, 1 joined, 2 requested, 3 rejected. */
    JsonObject forumGroup(JsonObject group, String viewerId) {
        JsonObject out = Store.publicCopy(group);
        String state = viewerId == null ? null : Json.str(Json.object(group, "$members"), viewerId);
        int status = state == null ? 0 : switch (state) {
            case "approved" -> 1;
            case "pending" -> 2;
            case "rejected" -> 3;
            default -> 0;
        };
        out.addProperty("membership_status", status);
        return out;
    }

    JsonArray joinedForumGroups(String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject g : store.rows("forum_groups")) {
            if ("approved".equals(Json.str(Json.object(g, "$members"), userId))) {
                out.add(forumGroup(g, userId));
            }
        }
        return out;
    }

    JsonObject forumGroupByCmsId(String cmsId) {
        for (JsonObject g : store.rows("forum_groups")) {
            if (String.valueOf(Json.str(g, "cms_id")).equals(cmsId)) {
                return g;
            }
        }
        return null;
    }

    // Discussion groups --------------------------------------------------------------------------

    /** Posts in a locked forum group are for its members (userId null: nobody signed in). */
    boolean mayRead(String userId, JsonObject group) {
        for (String cmsId : Store.ids(group, "$forum_group_ids")) {
            JsonObject fg = forumGroupByCmsId(cmsId);
            if (fg != null && Json.bool(fg, "locked") && (userId == null || !"approved".equals(Json.str(Json.object(fg, "$members"), userId)))) {
                return false;
            }
        }
        return true;
    }

    JsonObject group(JsonObject group, JsonObject viewer) {
        String id = Json.str(group, "_id");
        String viewerId = viewer == null ? null : Json.str(viewer, "_id");
        JsonObject out = Store.publicCopy(group);
        JsonObject creator = store.user(Json.str(group, "$created_by"));
        out.add("created_by", creator == null ? null : user(creator, viewer));
        JsonArray forumGroups = new JsonArray();
        for (String cmsId : Store.ids(group, "$forum_group_ids")) {
            JsonObject fg = forumGroupByCmsId(cmsId);
            if (fg != null) {
                forumGroups.add(forumGroup(fg, viewerId));
            }
        }
        out.add("forum_groups", forumGroups);
        Set<String> likers = Store.ids(group, "$likes");
        out.addProperty("likes_count", likers.size());
        out.addProperty("has_liked", viewerId != null && likers.contains(viewerId));
        List<JsonObject> messages = messagesOf(id, viewer);
        out.addProperty("messages_count", messages.size());
        Instant last = Json.time(Json.str(group, "created_at"));
        int lastDay = 0;
        Instant dayAgo = Instant.now().minusSeconds(24 * 3600);
        for (JsonObject m : messages) {
            Instant t = Json.time(Json.str(m, "created_at"));
            if (t != null && (last == null || t.isAfter(last))) {
                last = t;
            }
            if (t != null && t.isAfter(dayAgo)) {
                lastDay++;
            }
        }
        out.addProperty("last_update_time", last == null ? null : Json.iso(last));
        out.addProperty("trending", lastDay >= 3);
        return out;
    }

    /**
     * The messages of a group the viewer may see: not deleted, not from users the viewer ignores
     * or the group has blocked.
     */
    List<JsonObject> messagesOf(String groupId, JsonObject viewer) {
        JsonObject group = store.row("groups", groupId);
        Set<String> blocked = group == null ? Set.of() : Store.ids(group, "$blocked_users");
        return store.rows("messages", m -> groupId.equals(Json.str(m, "group_id")) && !Json.bool(m, "$deleted")
                && !blocked.contains(Json.str(m, "$created_by")) && !Store.ignores(viewer, Json.str(m, "$created_by")));
    }

    // Messages -----------------------------------------------------------------------------------

    JsonObject message(JsonObject message, JsonObject viewer) {
        String id = Json.str(message, "_id");
        String viewerId = viewer == null ? null : Json.str(viewer, "_id");
        JsonObject out = Store.publicCopy(message);
        JsonObject author = store.user(Json.str(message, "$created_by"));
        out.addProperty("created_by_id", Json.str(message, "$created_by"));
        if (author != null) {
            out.addProperty("created_by_username", Json.str(author, "username"));
            out.addProperty("first_name", Json.str(author, "first_name"));
            out.addProperty("last_name", Json.str(author, "last_name"));
            out.addProperty("user_image", Json.str(author, "avatar_org"));
            out.addProperty("user_image_thumb", Json.str(author, "avatar_thumb"));
            out.addProperty("is_verified", Json.str(author, "verified"));
            out.addProperty("verified_user_label", Json.str(author, "verified_user_label"));
            out.addProperty("verified_user_icon", Json.str(author, "verified_user_icon"));
        }
        Set<String> likes = Store.ids(message, "$likes");
        Set<String> dislikes = Store.ids(message, "$dislikes");
        out.addProperty("liked", viewerId != null && likes.contains(viewerId));
        out.addProperty("likes_count", likes.size());
        out.addProperty("likes_json", Json.GSON.toJson(likes));
        out.addProperty("disliked", viewerId != null && dislikes.contains(viewerId));
        out.addProperty("dislikes_count", dislikes.size());
        out.addProperty("dislikes_json", Json.GSON.toJson(dislikes));
        out.addProperty("cached_votes_score", likes.size() - dislikes.size());
        out.addProperty("is_owned", viewerId != null && viewerId.equals(Json.str(message, "$created_by")));
        String text = Json.str(message, "text");
        out.addProperty("actual_text", text);
        out.addProperty("is_approved", text == null || !text.startsWith("kMessage#UnApproved$=Key"));
        out.addProperty("tagged", viewer != null && text != null
                && text.toLowerCase(Locale.ROOT).contains("@" + Json.str(viewer, "username").toLowerCase(Locale.ROOT)));
        out.addProperty("has_read", true);
        if (Json.str(message, "last_update_time") == null) {
            out.addProperty("last_update_time", Json.str(message, "created_at"));
        }
        String root = Json.str(message, "root_message_id");
        if (root == null || root.equals(id)) {
            List<JsonObject> replies = repliesOf(id, viewer);
            out.addProperty("total_reply_messages", replies.size());
            JsonArray inline = new JsonArray();
            for (JsonObject r : replies.subList(0, Math.min(INLINE_REPLIES, replies.size()))) {
                inline.add(message(r, viewer));
            }
            out.addProperty("replies_list", inline.toString());
        }
        return out;
    }

    /** The replies under a top-level message, oldest first. */
    List<JsonObject> repliesOf(String rootId, JsonObject viewer) {
        JsonObject root = store.row("messages", rootId);
        if (root == null) {
            return List.of();
        }
        List<JsonObject> replies = messagesOf(Json.str(root, "group_id"), viewer);
        replies.removeIf(m -> !rootId.equals(Json.str(m, "root_message_id")) || rootId.equals(Json.str(m, "_id")));
        replies.sort(Json.byTime("created_at"));
        return replies;
    }

    // Cards --------------------------------------------------------------------------------------

    /**
     * A card with its likes, comments (its discussion's messages), views, the viewer's poll vote,
     * what is left of its stock, and the suggestions of an article.
     */
    JsonObject card(JsonObject card, JsonObject viewer) {
        String id = Json.str(card, "_id");
        String viewerId = viewer == null ? null : Json.str(viewer, "_id");
        JsonObject out = Store.publicCopy(card);
        Set<String> likers = Store.ids(card, "$likes");
        out.addProperty("likes_count", likers.size());
        out.addProperty("has_liked", viewerId != null && likers.contains(viewerId) ? 1 : 0);
        JsonObject discussion = discussionOf(id);
        if (discussion != null) {
            out.addProperty("aftyDiscussionId", Json.str(discussion, "_id"));
            out.addProperty("totalComments", messagesOf(Json.str(discussion, "_id"), viewer).size());
        }
        Set<String> viewers = Store.ids(card, "$viewed_by");
        int friends = 0;
        if (viewer != null) {
            Set<String> following = store.following(viewer);
            friends = (int) viewers.stream().filter(following::contains).count();
        }
        out.addProperty("friend_view_count", friends);
        out.addProperty("group_view_count", viewers.size());
        completeTheme(Json.object(out, "theme_info"));
        if (card.has("$forum_group_ids")) {
            JsonArray forumGroups = new JsonArray();
            for (String cmsId : Store.ids(card, "$forum_group_ids")) {
                JsonObject fg = forumGroupByCmsId(cmsId);
                if (fg != null) {
                    forumGroups.add(forumGroup(fg, viewerId));
                }
            }
            out.add("forum_groups", forumGroups);
        }
        JsonObject content = Json.object(out, "content");
        if (content != null) {
            JsonObject votes = card.has("$votes") ? card.getAsJsonObject("$votes") : new JsonObject();
            if (content.has("options")) {
                int total = votes.size();
                for (JsonElement o : content.getAsJsonArray("options")) {
                    JsonObject option = o.getAsJsonObject();
                    String optionId = Json.str(option, "_id");
                    long count = votes.entrySet().stream().filter(v -> v.getValue().getAsString().equals(optionId)).count();
                    option.addProperty("percentage", total == 0 ? 0 : Math.round(100.0 * count / total));
                }
                if (viewerId != null && votes.has(viewerId)) {
                    content.addProperty("choosen_poll_option_id", votes.get(viewerId).getAsLong());
                }
            }
            if (content.has("quantity_available") && !content.get("quantity_available").isJsonNull()) {
                content.addProperty("is_sold_out", content.get("quantity_available").getAsInt() <= 0);
            }
            JsonArray photos = Json.array(Json.object(card, "content"), "cover_images");
            JsonArray shown = Json.array(content, "cover_images");
            for (int i = 0; i < photos.size() && i < shown.size(); i++) {
                Set<String> photoLikers = Store.ids(photos.get(i).getAsJsonObject(), "$likes");
                shown.get(i).getAsJsonObject().addProperty("likes_count", photoLikers.size());
                shown.get(i).getAsJsonObject().addProperty("has_liked", viewerId != null && photoLikers.contains(viewerId) ? 1 : 0);
            }
        }
        if (!out.has("meta_tags")) { // a card always comes with its analytics labels, even none
            JsonObject tags = new JsonObject();
            tags.add("labels", new JsonObject());
            out.add("meta_tags", tags);
        }
        return out;
    }

    /** Theme colours a card's theme_info takes from the community's main feed when its topic has none. */
    private static final String[] THEME_COLOURS = {"background_color", "card_abutton_color", "card_bg_color", "card_link_color",
            "card_shadow_color", "card_sub_text_color", "card_text_color", "card_title_color"};

    /**
     * A card is drawn in its topic's look: its theme_info gets what the topic's theme_info sets and
     * the card does not, then the colours the main feed sets and neither does.
     */
    void completeTheme(JsonObject theme) {
        if (theme == null) {
            return;
        }
        String id = Json.str(theme, "id");
        for (JsonElement t : Json.array(store.featuredFeeds, "featured_feeds")) {
            JsonObject topic = t.getAsJsonObject();
            if (id != null && id.equals(Json.str(topic, "_id"))) {
                fillMissing(theme, Json.object(topic, "theme_info"));
            }
        }
        JsonObject main = Json.object(store.featuredFeeds, "main_feed");
        fillMissing(theme, Json.object(main, "theme_info"));
        for (String colour : THEME_COLOURS) {
            if (!theme.has(colour) && main != null && main.has(colour)) {
                theme.add(colour, main.get(colour).deepCopy());
            }
        }
    }

    private static void fillMissing(JsonObject theme, JsonObject from) {
        if (from == null) {
            return;
        }
        for (String key : from.keySet()) {
            if (!theme.has(key) && !key.startsWith("$")) {
                theme.add(key, from.get(key).deepCopy());
            }
        }
    }

    /** The discussion group under a card, if it has one. */
    JsonObject discussionOf(String cardId) {
        List<JsonObject> found = store.rows("groups", g -> cardId.equals(Json.str(g, "alt_id")) && !Json.bool(g, "$deleted"));
        return found.isEmpty() ? null : found.get(0);
    }

    JsonArray cards(List<JsonObject> cards, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject card : cards) {
            out.add(card(card, viewer));
        }
        return out;
    }

    /** A card by its id, or by its content's id. */
    JsonObject cardByIdOrContent(String id) {
        JsonObject card = store.row("cards", id);
        if (card != null) {
            return card;
        }
        for (JsonObject c : store.rows("cards")) {
            if (id.equals(Json.str(Json.object(c, "content"), "id"))) {
                return c;
            }
        }
        return null;
    }

    // Notifications ------------------------------------------------------------------------------

    JsonObject interaction(JsonObject interaction, JsonObject viewer) {
        JsonObject out = Store.publicCopy(interaction);
        JsonObject actor = store.user(Json.str(interaction, "$created_by"));
        JsonObject recipient = store.user(Json.str(interaction, "$recipient"));
        out.add("created_by", actor == null ? null : user(actor, viewer));
        out.add("recipient", recipient == null ? null : user(recipient, viewer));
        String swagId = Json.str(interaction, "$swag");
        JsonObject swag = swagId == null ? null : store.row("swags", swagId);
        if (swag != null) {
            out.add("swag", Store.publicCopy(swag));
        }
        String groupId = Json.str(interaction, "group_id");
        JsonObject group = groupId == null ? null : store.row("groups", groupId);
        if (group != null) {
            out.addProperty("group_name", Json.str(group, "name"));
        }
        return out;
    }
}
