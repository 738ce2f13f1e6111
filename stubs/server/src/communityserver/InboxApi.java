/* Stand-in for the app's community API server: the user's notifications (interactions) and direct messages. */
package communityserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class InboxApi {
    static final int PAGE_SIZE = 20;

    private final Store store;
    private final Views views;
    private final GroupsApi groups;

    InboxApi(Store store, Views views, GroupsApi groups) {
        this.store = store;
        this.views = views;
        this.groups = groups;
    }

    /** GET /interactions?page=: what others did that concerns the caller, newest first. */
    Object interactions(Call call) {
        groups.expireWallPosts();
        List<JsonObject> mine = store.rows("interactions", i -> call.userId().equals(Json.str(i, "$recipient"))
                && !Store.ignores(call.user, Json.str(i, "$created_by")));
        mine.sort(Json.byTime("created_at").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : mine) {
            out.add(views.interaction(i, call.user));
        }
        return call.page(out, PAGE_SIZE);
    }

    /** GET /interactions/{id} */
    Object interaction(Call call) {
        return views.interaction(mine(call), call.user);
    }

    /** PUT /interactions/{id}/read */
    Object read(Call call) {
        JsonObject interaction = mine(call);
        interaction.addProperty("has_read", true);
        return views.interaction(interaction, call.user);
    }

    /** PUT /interactions/read: all of the caller's. */
    Object readAll(Call call) {
        int count = 0;
        for (JsonObject i : store.rows("interactions", i -> call.userId().equals(Json.str(i, "$recipient")) && !Json.bool(i, "has_read"))) {
            i.addProperty("has_read", true);
            count++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("marked_read", count);
        return out;
    }

    /** GET /direct_messages: the caller's conversations' messages, newest first. */
    Object directMessages(Call call) {
        List<JsonObject> mine = store.rows("direct_messages", m -> !Json.bool(m, "deleted") && involves(m, call)
                && !Store.ignores(call.user, Json.str(m, "$from")));
        mine.sort(Json.byTime("created_at").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : mine) {
            out.add(directMessage(m, call));
        }
        return call.page(out, 50);
    }

    /** GET /direct_messages/{id}: one message; the recipient has now read it. */
    Object directMessage(Call call) {
        JsonObject message = store.row("direct_messages", call.id("id"));
        if (message == null || !involves(message, call)) {
            throw ApiError.notFound("Direct message " + call.id("id"));
        }
        if (call.userId().equals(Json.str(message, "$to"))) {
            message.addProperty("has_read", true);
        }
        return directMessage(message, call);
    }

    /**
     * POST /direct_messages {recipient_id, text}: one message from the caller, listed for both
     * (conversation_id is the two user ids, the smaller first, as the seed's).
     */
    Object sendDirectMessage(Call call) {
        JsonObject to = store.user(call.param("recipient_id"));
        if (to == null) {
            throw ApiError.notFound("User " + call.param("recipient_id"));
        }
        String text = call.param("text");
        if (text == null) {
            throw ApiError.fields(422, Map.of("text", "The message is empty."));
        }
        String from = call.userId();
        String toId = Json.str(to, "_id");
        JsonObject message = new JsonObject();
        message.addProperty("conversation_id", from.compareTo(toId) < 0 ? from + "-" + toId : toId + "-" + from);
        message.addProperty("$from", from);
        message.addProperty("$to", toId);
        message.addProperty("text", text);
        message.addProperty("has_read", false);
        store.insert("direct_messages", message);
        return directMessage(message, call);
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject directMessage(JsonObject message, Call call) {
        JsonObject out = Store.publicCopy(message);
        JsonObject from = store.user(Json.str(message, "$from"));
        JsonObject to = store.user(Json.str(message, "$to"));
        out.add("created_by", from == null ? null : views.user(from, call.user));
        out.add("recipient", to == null ? null : views.user(to, call.user));
        return out;
    }

    private static boolean involves(JsonObject message, Call call) {
        return call.userId().equals(Json.str(message, "$from")) || call.userId().equals(Json.str(message, "$to"));
    }

    private JsonObject mine(Call call) {
        JsonObject interaction = store.row("interactions", call.id("id"));
        if (interaction == null || !call.userId().equals(Json.str(interaction, "$recipient"))) {
            throw ApiError.notFound("Notification " + call.id("id"));
        }
        return interaction;
    }
}
