/* Stand-in for the app's community API server: forum posts and card discussions (groups), their messages, forum groups, the fan wall. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A discussion group is a forum post (type "discussion"), a fan wall post (type "fanwall", shown
 * while it lasts) or the discussion under a card (type "alt", alt_id = the card). Lists leave out
 * deleted posts, posts not yet active (but the author's own), posts and authors the caller
 * ignores. A user takes part in the groups they created, wrote in or joined, and not in those
 * they left. The forum, its messages and profiles can be read without signing in.
 */
final class GroupsApi {
    static final int PAGE_SIZE = 10;
    static final int MESSAGE_PAGE_SIZE = 20;
    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]{3,30})");

    private final Store store;
    private final Views views;

    GroupsApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    // Lists --------------------------------------------------------------------------------------

    /** GET /groups?page=&group_ids=: the forum, newest first, fan wall posts on top while they last. */
    Object all(Call call) {
        return list(call, g -> true, newestFirst());
    }

    /** GET /groups/popular: by likes and messages. */
    Object popular(Call call) {
        return list(call, g -> true, Comparator.comparingInt((JsonObject g) -> -(Store.ids(g, "$likes").size()
                + views.messagesOf(Json.str(g, "_id"), call.user).size())).thenComparing(newestFirst()));
    }

    /** GET /groups/following: posts of the users the caller follows, and the groups they joined. */
    Object following(Call call) {
        Set<String> following = store.following(call.user);
        Set<String> joined = Store.ids(call.user, "$discussions");
        return list(call, g -> following.contains(Json.str(g, "$created_by")) || joined.contains(Json.str(g, "_id")), newestFirst());
    }

    /**
     * GET /groups/near_me?distance=&unit_type=mi|km: posts written within that distance of where
     * the caller is.
     */
    Object nearMe(Call call) {
        double lat = Json.dbl(call.user, "$lat", Double.NaN);
        double lon = Json.dbl(call.user, "$lon", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            throw ApiError.status(422, "Your location is not known.");
        }
        double distance = call.intParam("distance", 50);
        double km = "mi".equals(call.param("unit_type")) ? distance * 1.609344 : distance;
        return list(call, g -> !Double.isNaN(Json.dbl(g, "$lat", Double.NaN))
                && kilometres(lat, lon, Json.dbl(g, "$lat", 0), Json.dbl(g, "$lon", 0)) <= km, newestFirst());
    }

    /** GET /groups/search?q=: posts whose text or author holds q. */
    Object search(Call call) {
        String q = call.param("q");
        if (q == null) {
            throw ApiError.fields(422, Map.of("q", "What should be searched for?"));
        }
        String needle = q.toLowerCase(Locale.ROOT);
        return list(call, g -> {
            JsonObject author = store.user(Json.str(g, "$created_by"));
            return String.valueOf(Json.str(g, "name")).toLowerCase(Locale.ROOT).contains(needle)
                    || author != null && Json.str(author, "username").toLowerCase(Locale.ROOT).contains(needle);
        }, newestFirst());
    }

    /** GET /users/{id}/groups (an id or a username): the user's own posts. */
    Object ofUser(Call call) {
        JsonObject user = "me".equals(call.id("id")) ? call.user : store.userByIdOrName(call.id("id"));
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        String id = Json.str(user, "_id");
        return list(call, g -> id.equals(Json.str(g, "$created_by")), newestFirst());
    }

    /**
     * GET /users/me/discussions?unread=: the groups the caller takes part in, card discussions
     * included; with unread, only those with messages of others since the caller last read them.
     */
    Object discussions(Call call) {
        boolean unread = call.boolParam("unread");
        List<JsonObject> groups = store.rows("groups", g -> !Json.bool(g, "$deleted") && takesPart(call.user, g)
                && (!unread || hasUnread(call.user, g)));
        groups.sort(newestFirst());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : groups) {
            out.add(views.group(g, call.user));
        }
        return call.page(out, 100);
    }

    // One group ----------------------------------------------------------------------------------

    /** GET /groups/{id} */
    Object get(Call call) {
        return views.group(found(call.id("id")), call.user);
    }

    /**
     * POST /groups {"name", "created_by", "forum_groups", "is_active", "image_width",
     * "image_height"}: a new forum post. A post with a picture or video starts inactive until its
     * media_status says the files are stored. Words the community does not allow refuse it (451).
     */
    Object create(Call call) {
        refuseBlockedAuthor(call.user);
        if (!call.body.has("name")) {
            throw ApiError.fields(422, Map.of("name", "The post has no text."));
        }
        String text = Json.str(call.body, "name");
        refuseBlockedWords(text);
        JsonObject group = new JsonObject();
        group.addProperty("name", text);
        group.addProperty("actual_name", text);
        group.addProperty("type", "discussion");
        group.addProperty("$created_by", call.userId());
        setForumGroups(call, group);
        group.addProperty("is_active", !call.body.has("is_active") || Json.bool(call.body, "is_active"));
        group.addProperty("image_width", call.intParam("image_width", 0));
        group.addProperty("image_height", call.intParam("image_height", 0));
        group.addProperty("has_photo", false);
        group.addProperty("has_video", false);
        if (call.user.has("$lat")) {
            group.add("$lat", call.user.get("$lat"));
            group.add("$lon", call.user.get("$lon"));
        }
        store.insert("groups", group);
        Store.setMember(call.user, "$discussions", Json.str(group, "_id"), true);
        notifyMentions(text, call.user, "InteractionTypeMentionPost", group);
        for (JsonObject follower : store.followers(call.userId())) {
            JsonObject fields = new JsonObject();
            fields.addProperty("group_id", Json.str(group, "_id"));
            store.notify(Json.str(follower, "_id"), "InteractionTypeNewFriendGroup", call.user, fields);
        }
        return new Router.Reply(201, views.group(group, call.user));
    }

    /**
     * POST /cards/{id}/discussion {"name", "card_type"}: the discussion under a card, opened on
     * first use; it is the card author's, or (a card of the community's own) the caller's.
     */
    Object cardDiscussion(Call call) {
        JsonObject card = views.cardByIdOrContent(call.id("id"));
        if (card == null) {
            throw ApiError.notFound("Card " + call.id("id"));
        }
        JsonObject group = views.discussionOf(Json.str(card, "_id"));
        if (group == null) {
            group = new JsonObject();
            String name = call.param("name");
            group.addProperty("name", name != null ? name : Json.str(Json.object(card, "content"), "title"));
            group.addProperty("type", "alt");
            group.addProperty("alt_id", Json.str(card, "_id"));
            group.addProperty("is_active", true);
            group.addProperty("$created_by", Objects.requireNonNullElse(Json.str(card, "$author"), call.userId()));
            store.insert("groups", group);
        }
        return views.group(group, call.user);
    }

    /** PUT /groups/{id}: the author edits their post. */
    Object update(Call call) {
        JsonObject group = owned(call);
        if (call.body.has("name")) {
            String text = Json.str(call.body, "name");
            refuseBlockedWords(text);
            group.addProperty("name", text);
            group.addProperty("actual_name", text);
        }
        if (call.body.has("forum_groups")) {
            setForumGroups(call, group);
        }
        if (call.body.has("is_active")) {
            group.addProperty("is_active", Json.bool(call.body, "is_active"));
        }
        for (String field : new String[]{"image_width", "image_height"}) {
            if (call.body.has(field)) {
                group.addProperty(field, call.intParam(field, 0));
            }
        }
        group.addProperty("$edited_at", Json.now());
        return views.group(group, call.user);
    }

    /**
     * PUT /groups/{id}/media_status {"has_image", "has_video"}: the post's files are stored (or
     * were removed): its picture and video are the newest files stored for it, and it becomes
     * active.
     */
    Object mediaStatus(Call call) {
        JsonObject group = owned(call);
        boolean image = call.boolParam("has_image");
        boolean video = call.boolParam("has_video");
        String folder = "forum_posts/" + Json.str(group, "_id") + "/";
        String original = newest(folder + "image_");
        String thumb = newest(folder + "image_thumb_");
        String videoFile = newest(folder + "video_");
        String videoThumb = newest(folder + "video_thumb_");
        if (image && original == null && thumb == null || video && videoFile == null) {
            throw ApiError.status(422, "The post's files have not been stored yet.");
        }
        String base = call.baseUrl + "/s3/";
        group.addProperty("has_photo", image);
        group.addProperty("has_video", video);
        group.addProperty("image_url", image ? base + (original != null ? original : thumb) : video && videoThumb != null ? base + videoThumb : null);
        group.addProperty("image_thumb_url", image ? base + (thumb != null ? thumb : original) : video && videoThumb != null ? base + videoThumb : null);
        group.addProperty("video_url", video ? base + videoFile : null);
        group.addProperty("is_active", true);
        return views.group(group, call.user);
    }

    /** DELETE /groups/{id}: the author deletes their post. */
    Object delete(Call call) {
        JsonObject group = owned(call);
        group.addProperty("$deleted", true);
        JsonObject out = new JsonObject();
        out.addProperty("status", "deleted");
        return out;
    }

    /** POST /groups/{id}/like: once per user; the author is told. */
    Object like(Call call) {
        JsonObject group = found(call.id("id"));
        if (!Store.setMember(group, "$likes", call.userId(), true)) {
            throw ApiError.status(422, "You already like this post.");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("group_id", Json.str(group, "_id"));
        store.notify(Json.str(group, "$created_by"), "InteractionTypeGroupLike", call.user, fields);
        return views.group(group, call.user);
    }

    /** POST /groups/{id}/ignore: the post leaves the caller's lists. */
    Object ignore(Call call) {
        JsonObject group = found(call.id("id"));
        Store.setMember(call.user, "$ignored_groups", Json.str(group, "_id"), true);
        JsonObject out = new JsonObject();
        out.addProperty("status", "ignored");
        return out;
    }

    /** POST /groups/{id}/report */
    Object report(Call call) {
        return UsersApi.recordReport(store, call, "group", Json.str(found(call.id("id")), "_id"));
    }

    /** POST /users/me/discussions/{id}: the caller joins (follows) the discussion. */
    Object join(Call call) {
        JsonObject group = found(call.id("id"));
        Store.setMember(call.user, "$discussions", Json.str(group, "_id"), true);
        Store.setMember(call.user, "$left_discussions", Json.str(group, "_id"), false);
        return views.group(group, call.user);
    }

    /** DELETE /users/me/discussions/{id}: the caller leaves it. */
    Object leave(Call call) {
        JsonObject group = found(call.id("id"));
        Store.setMember(call.user, "$discussions", Json.str(group, "_id"), false);
        Store.setMember(call.user, "$left_discussions", Json.str(group, "_id"), true);
        return views.group(group, call.user);
    }

    /**
     * POST /users/{user}/blocked_groups/{group}: the discussion's author (or, under a card, a
     * verified user) removes a user from it: their messages leave it and they write there no more.
     */
    Object blockUser(Call call) {
        JsonObject group = found(call.id("group"));
        JsonObject user = store.user(call.id("user"));
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        boolean author = call.userId().equals(Json.str(group, "$created_by"));
        boolean host = "alt".equals(Json.str(group, "type")) && "true".equals(Json.str(call.user, "verified"));
        if (!author && !host) {
            throw ApiError.status(403, "Only the discussion's author removes users from it.");
        }
        if (Json.str(user, "_id").equals(call.userId())) {
            throw ApiError.status(422, "You cannot remove yourself.");
        }
        Store.setMember(group, "$blocked_users", Json.str(user, "_id"), true);
        JsonObject out = new JsonObject();
        out.addProperty("status", Json.str(user, "username") + " was removed from the discussion.");
        return out;
    }

    // Messages -----------------------------------------------------------------------------------

    /**
     * GET /groups/{id}/messages?order=chronological|upvoting&before=&after=: top-level messages.
     * Chronological: newest first, a page before "before"; upvoting: best voted first. "after"
     * gives every message since then, oldest first.
     */
    Object messages(Call call) {
        JsonObject group = found(call.id("id"));
        String before = call.param("before");
        String after = call.param("after");
        List<JsonObject> top = views.messagesOf(Json.str(group, "_id"), call.user);
        Instant from = after == null ? null : time(after);
        Instant until = before == null ? null : time(before);
        top.removeIf(m -> isReply(m) || until != null && !Json.time(Json.str(m, "created_at")).isBefore(until)
                || from != null && !Json.time(Json.str(m, "created_at")).isAfter(from));
        Comparator<JsonObject> byTime = Json.byTime("created_at");
        if (after != null) {
            top.sort(byTime);
        } else if ("upvoting".equals(call.param("order"))) {
            top.sort(Comparator.comparingInt((JsonObject m) -> -(Store.ids(m, "$likes").size() - Store.ids(m, "$dislikes").size()))
                    .thenComparing(byTime.reversed()));
        } else {
            top.sort(byTime.reversed());
        }
        if (after == null && top.size() > MESSAGE_PAGE_SIZE) {
            top = top.subList(0, MESSAGE_PAGE_SIZE);
        }
        if (call.user != null) {
            markRead(call.user, group);
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : top) {
            out.add(views.message(m, call.user));
        }
        return Json.wrap("wrap_array", out);
    }

    /** GET /groups/{id}/messages/{message}/replies?after=: the replies after the one named, oldest first. */
    Object replies(Call call) {
        found(call.id("id"));
        JsonObject root = foundMessage(call.id("message"));
        List<JsonObject> replies = views.repliesOf(Json.str(root, "_id"), call.user);
        String after = call.param("after");
        if (after != null) {
            int at = -1;
            for (int i = 0; i < replies.size(); i++) {
                if (after.equals(Json.str(replies.get(i), "_id"))) {
                    at = i;
                }
            }
            replies = replies.subList(at + 1, replies.size());
        }
        if ("upvoting".equals(call.param("order"))) {
            replies = new ArrayList<>(replies);
            replies.sort(Comparator.comparingInt((JsonObject m) -> -(Store.ids(m, "$likes").size() - Store.ids(m, "$dislikes").size())));
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : replies) {
            out.add(views.message(m, call.user));
        }
        return Json.wrap("wrap_array", out);
    }

    /** POST /groups/{id}/messages {"text", "youtube_url", "vimeo_url"}: a comment; the post's author and those mentioned are told. */
    Object send(Call call) {
        JsonObject group = found(call.id("id"));
        JsonObject message = newMessage(call, group, null);
        JsonObject fields = new JsonObject();
        fields.addProperty("group_id", Json.str(group, "_id"));
        fields.addProperty("text", Json.str(message, "text"));
        store.notify(Json.str(group, "$created_by"), "InteractionGroupComment", call.user, fields);
        return new Router.Reply(201, views.message(message, call.user));
    }

    /** POST /groups/{id}/messages/{message}/replies {"text", "reply_to_id"}: the author of the message answered is told. */
    Object reply(Call call) {
        JsonObject group = found(call.id("id"));
        JsonObject root = foundMessage(call.id("message"));
        if (!Json.str(group, "_id").equals(Json.str(root, "group_id"))) {
            throw ApiError.notFound("Message " + call.id("message") + " in this discussion");
        }
        JsonObject answered = store.row("messages", call.param("reply_to_id"));
        JsonObject message = newMessage(call, group, Json.str(root, "_id"));
        JsonObject fields = new JsonObject();
        fields.addProperty("group_id", Json.str(group, "_id"));
        fields.addProperty("text", Json.str(message, "text"));
        store.notify(Json.str(answered != null ? answered : root, "$created_by"), "InteractionTypeReplied", call.user, fields);
        return new Router.Reply(201, views.message(message, call.user));
    }

    /** PUT /messages/{id} {"text", "has_new_image"}: the author edits their message. */
    Object edit(Call call) {
        JsonObject message = foundMessage(call.id("id"));
        if (!call.userId().equals(Json.str(message, "$created_by"))) {
            throw ApiError.status(403, "You can only edit your own messages.");
        }
        String text = call.param("text");
        refuseBlockedWords(text);
        message.addProperty("text", text);
        if (call.body.has("youtube_url")) {
            message.addProperty("youtube_url", call.param("youtube_url"));
        }
        if (call.body.has("vimeo_url")) {
            message.addProperty("vimeo_url", call.param("vimeo_url"));
        }
        if (call.boolParam("has_new_image")) {
            String file = newest("messages/" + Json.str(message, "_id") + "/");
            if (file == null) {
                throw ApiError.status(422, "The new picture has not been stored yet.");
            }
            message.addProperty("photo_url", call.baseUrl + "/s3/" + file);
        }
        message.addProperty("last_update_time", Json.now());
        return views.message(message, call.user);
    }

    /** POST /messages/{id}/like {"action": "like" | "unlike"}: a like takes back a dislike. */
    Object likeMessage(Call call) {
        JsonObject message = foundMessage(call.id("id"));
        boolean like = !"unlike".equals(call.param("action"));
        if (Store.setMember(message, "$likes", call.userId(), like) && like) {
            Store.setMember(message, "$dislikes", call.userId(), false);
            JsonObject fields = new JsonObject();
            fields.addProperty("group_id", Json.str(message, "group_id"));
            fields.addProperty("text", Json.str(message, "text"));
            store.notify(Json.str(message, "$created_by"), "InteractionTypeLikeMessage", call.user, fields);
        }
        return views.message(message, call.user);
    }

    /** POST /messages/{id}/dislike {"action": "dislike" | "undislike"}: a dislike takes back a like. */
    Object dislikeMessage(Call call) {
        JsonObject message = foundMessage(call.id("id"));
        boolean dislike = !"undislike".equals(call.param("action"));
        if (Store.setMember(message, "$dislikes", call.userId(), dislike) && dislike) {
            Store.setMember(message, "$likes", call.userId(), false);
        }
        return views.message(message, call.user);
    }

    /** DELETE /messages/{id}: by its author or the discussion's author. */
    Object deleteMessage(Call call) {
        JsonObject message = foundMessage(call.id("id"));
        JsonObject group = store.row("groups", Json.str(message, "group_id"));
        if (!call.userId().equals(Json.str(message, "$created_by")) && (group == null || !call.userId().equals(Json.str(group, "$created_by")))) {
            throw ApiError.status(403, "You can only delete your own messages.");
        }
        message.addProperty("$deleted", true);
        JsonObject out = new JsonObject();
        out.addProperty("status", "deleted");
        return out;
    }

    /** POST /messages/{id}/report */
    Object reportMessage(Call call) {
        return UsersApi.recordReport(store, call, "message", Json.str(foundMessage(call.id("id")), "_id"));
    }

    // Fan wall -------------------------------------------------------------------------------------

    /**
     * POST /fan_wall/messages {"text", "duration" (seconds)}: a post shown on top of the forum for
     * that long (the app has taken its price in coins). Its author is told when it ends.
     */
    Object wallPost(Call call) {
        refuseBlockedAuthor(call.user);
        String text = call.param("text");
        long duration = (long) Json.dbl(call.body, "duration", 0);
        if (text == null || duration <= 0) {
            throw ApiError.fields(422, text == null ? Map.of("text", "The post has no text.") : Map.of("duration", "How long should it show?"));
        }
        refuseBlockedWords(text);
        JsonObject group = new JsonObject();
        group.addProperty("name", text);
        group.addProperty("actual_name", text);
        group.addProperty("type", "fanwall");
        group.addProperty("promotion", true);
        group.addProperty("is_active", true);
        group.addProperty("duration", duration);
        group.addProperty("$created_by", call.userId());
        group.addProperty("$expires_at", Json.iso(Instant.now().plusSeconds(duration)));
        store.insert("groups", group);
        Store.setMember(call.user, "$discussions", Json.str(group, "_id"), true);
        return new Router.Reply(201, views.group(group, call.user));
    }

    /** GET /fan_wall/messages/{id} */
    Object wallMessage(Call call) {
        JsonObject group = store.row("groups", call.id("id"));
        if (group == null || !"fanwall".equals(Json.str(group, "type"))) {
            throw ApiError.notFound("Fan wall message " + call.id("id"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("_id", Json.str(group, "_id"));
        out.addProperty("text", Json.str(group, "name"));
        out.add("duration", group.get("duration"));
        JsonObject author = store.user(Json.str(group, "$created_by"));
        out.add("created_by", author == null ? null : views.user(author, call.user));
        out.addProperty("expires_at", Json.str(group, "$expires_at"));
        return out;
    }

    /** Tells the authors of fan wall posts that ended so. */
    void expireWallPosts() {
        Instant now = Instant.now();
        for (JsonObject g : store.rows("groups", g -> "fanwall".equals(Json.str(g, "type")) && !Json.bool(g, "$expiry_told"))) {
            Instant end = Json.time(Json.str(g, "$expires_at"));
            if (end != null && !now.isBefore(end)) {
                g.addProperty("$expiry_told", true);
                JsonObject fields = new JsonObject();
                fields.addProperty("group_id", Json.str(g, "_id"));
                fields.addProperty("text", Json.str(g, "name"));
                store.notify(Json.str(g, "$created_by"), "InteractionTypeFanwallExpire", null, fields);
            }
        }
    }

    // Forum groups -------------------------------------------------------------------------------

    /** GET /forum_groups: the forum groups, with the caller's membership. */
    Object forumGroups(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.rows("forum_groups", g -> Json.bool(g, "forum_enabled"))) {
            out.add(views.forumGroup(g, call.userId()));
        }
        return call.page(out, 50);
    }

    /** GET /users/{id}/forum_groups: those the user is a member of. */
    Object userForumGroups(Call call) {
        JsonObject user = "me".equals(call.id("id")) ? call.user : store.userByIdOrName(call.id("id"));
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : views.joinedForumGroups(Json.str(user, "_id"))) {
            out.add(g.getAsJsonObject());
        }
        return call.page(out, 50);
    }

    /** POST /forum_groups/members?id=cms_id: an open group takes the caller at once; a locked one asks its moderators. */
    Object joinForumGroup(Call call) {
        JsonObject group = forumGroup(call);
        JsonObject members = members(group);
        String state = Json.str(members, call.userId());
        if (state == null || "rejected".equals(state)) {
            state = Json.bool(group, "locked") ? "pending" : "approved";
            members.addProperty(call.userId(), state);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", state);
        out.addProperty("message", "approved".equals(state) ? "You joined " + Json.str(group, "title") + "."
                : "Your request to join " + Json.str(group, "title") + " was sent to its moderators.");
        return out;
    }

    /** DELETE /forum_groups/members?id=cms_id */
    Object leaveForumGroup(Call call) {
        JsonObject group = forumGroup(call);
        if (members(group).remove(call.userId()) == null) {
            throw ApiError.status(404, "You are not a member of " + Json.str(group, "title") + ".");
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "left");
        return out;
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject list(Call call, Predicate<JsonObject> which, Comparator<JsonObject> order) {
        expireWallPosts();
        Set<String> forumFilter = new HashSet<>();
        String ids = call.param("group_ids");
        if (ids != null) {
            forumFilter.addAll(List.of(ids.split(",")));
        }
        Instant now = Instant.now();
        Set<String> ignoredGroups = Store.ids(call.user, "$ignored_groups");
        List<JsonObject> groups = store.rows("groups", g -> {
            String type = Json.str(g, "type");
            if (Json.bool(g, "$deleted") || "alt".equals(type) || ignoredGroups.contains(Json.str(g, "_id"))
                    || Store.ignores(call.user, Json.str(g, "$created_by"))) {
                return false;
            }
            if (!Json.bool(g, "is_active") && !Objects.equals(call.userId(), Json.str(g, "$created_by"))) {
                return false;
            }
            Instant end = Json.time(Json.str(g, "$expires_at"));
            if (end != null && !now.isBefore(end)) {
                return false;
            }
            if (!forumFilter.isEmpty() && Store.ids(g, "$forum_group_ids").stream().noneMatch(forumFilter::contains)) {
                return false;
            }
            if (!Objects.equals(call.userId(), Json.str(g, "$created_by")) && !views.mayRead(call.userId(), g)) {
                return false;
            }
            return which.test(g);
        });
        groups.sort(Comparator.comparing((JsonObject g) -> !"fanwall".equals(Json.str(g, "type"))).thenComparing(order));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : groups) {
            out.add(views.group(g, call.user));
        }
        return call.page(out, PAGE_SIZE);
    }

    private static Comparator<JsonObject> newestFirst() {
        return Json.byTime("created_at").reversed();
    }

    private JsonObject newMessage(Call call, JsonObject group, String rootId) {
        refuseBlockedAuthor(call.user);
        if (Store.ids(group, "$blocked_users").contains(call.userId())) {
            JsonObject inner = new JsonObject();
            inner.addProperty("error", "You were removed from this discussion.");
            inner.addProperty("is_blocked", true);
            throw ApiError.errors(403, inner);
        }
        String text = call.param("text");
        if (text == null && call.param("youtube_url") == null && call.param("vimeo_url") == null) {
            throw ApiError.fields(422, Map.of("text", "The message is empty."));
        }
        refuseBlockedWords(text);
        JsonObject message = new JsonObject();
        message.addProperty("group_id", Json.str(group, "_id"));
        message.addProperty("$created_by", call.userId());
        message.addProperty("text", text);
        message.addProperty("youtube_url", call.param("youtube_url"));
        message.addProperty("vimeo_url", call.param("vimeo_url"));
        message.addProperty("root_message_id", rootId);
        message.addProperty("created_at", Json.now());
        store.insert("messages", message);
        if (!Store.ids(call.user, "$left_discussions").contains(Json.str(group, "_id"))) {
            Store.setMember(call.user, "$discussions", Json.str(group, "_id"), true);
        }
        notifyMentions(text, call.user, "InteractionTypeMention", group);
        return message;
    }

    private void notifyMentions(String text, JsonObject author, String type, JsonObject group) {
        if (text == null) {
            return;
        }
        Matcher m = MENTION.matcher(text);
        Set<String> told = new HashSet<>();
        while (m.find()) {
            JsonObject user = store.userByName(m.group(1));
            if (user != null && told.add(Json.str(user, "_id"))) {
                JsonObject fields = new JsonObject();
                fields.addProperty("group_id", Json.str(group, "_id"));
                fields.addProperty("text", text);
                store.notify(Json.str(user, "_id"), type, author, fields);
            }
        }
    }

    private void setForumGroups(Call call, JsonObject group) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : Json.array(call.body, "forum_groups")) {
            JsonObject fg = views.forumGroupByCmsId(e.getAsString());
            if (fg == null) {
                throw ApiError.fields(422, Map.of("forum_groups", "There is no forum group " + e.getAsString() + "."));
            }
            if (Json.bool(fg, "locked") && !"approved".equals(Json.str(members(fg), call.userId()))) {
                throw ApiError.status(403, "Only members post in " + Json.str(fg, "title") + ".");
            }
            ids.add(e.getAsString());
        }
        group.add("$forum_group_ids", ids);
    }

    private void refuseBlockedWords(String text) {
        if (text == null) {
            return;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (JsonElement word : Json.array(store.community, "$blocked_words")) {
            if (lower.contains(word.getAsString().toLowerCase(Locale.ROOT))) {
                throw ApiError.status(451, "Your post uses words this community does not allow.");
            }
        }
    }

    private static void refuseBlockedAuthor(JsonObject user) {
        JsonObject blocked = Json.object(user, "$blocked");
        if (blocked != null) {
            JsonObject inner = new JsonObject();
            inner.addProperty("error", Json.str(blocked, "message"));
            inner.addProperty("is_blocked", true);
            throw ApiError.errors(403, inner);
        }
    }

    private boolean takesPart(JsonObject user, JsonObject group) {
        String id = Json.str(group, "_id");
        if (Store.ids(user, "$left_discussions").contains(id)) {
            return false;
        }
        return Store.ids(user, "$discussions").contains(id) || Json.str(user, "_id").equals(Json.str(group, "$created_by"))
                || !store.rows("messages", m -> id.equals(Json.str(m, "group_id")) && Json.str(user, "_id").equals(Json.str(m, "$created_by"))).isEmpty();
    }

    private boolean hasUnread(JsonObject user, JsonObject group) {
        Instant read = Json.time(Json.str(Json.object(user, "$group_reads"), Json.str(group, "_id")));
        for (JsonObject m : views.messagesOf(Json.str(group, "_id"), user)) {
            if (!Json.str(user, "_id").equals(Json.str(m, "$created_by")) && (read == null || Json.time(Json.str(m, "created_at")).isAfter(read))) {
                return true;
            }
        }
        return false;
    }

    private static void markRead(JsonObject user, JsonObject group) {
        JsonObject reads = Json.object(user, "$group_reads");
        if (reads == null) {
            reads = new JsonObject();
            user.add("$group_reads", reads);
        }
        reads.addProperty(Json.str(group, "_id"), Json.now());
    }

    private static boolean isReply(JsonObject m) {
        String root = Json.str(m, "root_message_id");
        return root != null && !root.equals(Json.str(m, "_id"));
    }

    /** The newest stored file whose key starts so; null when there is none. */
    private String newest(String prefix) {
        List<String> keys = store.fileKeys(prefix);
        // "image_" must not pick "image_thumb_" files
        keys.removeIf(k -> prefix.endsWith("image_") && k.startsWith(prefix + "thumb_") || prefix.endsWith("video_") && k.startsWith(prefix + "thumb_"));
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    /** A date the app sends back: ISO, or milliseconds since 1970. */
    private static Instant time(String date) {
        Instant t = date.matches("\\d+") ? Instant.ofEpochMilli(Long.parseLong(date)) : Json.time(date);
        if (t == null) {
            throw ApiError.status(400, "Not a date: " + date);
        }
        return t;
    }

    private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject found(String id) {
        JsonObject group = store.row("groups", id);
        if (group == null || Json.bool(group, "$deleted")) {
            throw ApiError.notFound("Discussion " + id);
        }
        return group;
    }

    private JsonObject owned(Call call) {
        JsonObject group = found(call.id("id"));
        if (!call.userId().equals(Json.str(group, "$created_by"))) {
            throw ApiError.status(403, "Only the post's author may do this.");
        }
        return group;
    }

    private JsonObject foundMessage(String id) {
        JsonObject message = store.row("messages", id);
        if (message == null || Json.bool(message, "$deleted")) {
            throw ApiError.notFound("Message " + id);
        }
        return message;
    }

    private static JsonObject members(JsonObject forumGroup) {
        JsonObject members = Json.object(forumGroup, "$members");
        if (members == null) {
            members = new JsonObject();
            forumGroup.add("$members", members);
        }
        return members;
    }

    private JsonObject forumGroup(Call call) {
        String id = call.param("id");
        JsonObject group = id == null ? null : views.forumGroupByCmsId(id);
        if (group == null) {
            throw ApiError.notFound("Forum group " + id);
        }
        return group;
    }
}
