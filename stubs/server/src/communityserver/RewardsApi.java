/* Stand-in for the app's community API server: coins, score, swags and gifts, unlocked content, rewards, challenges and polls. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A user's coins are their "coin_balance" and show as their coin swag (type 5); their score
 * sets their level. The app reports what it pays or earns; the server keeps the balances, never
 * lets one go below zero, and tells the user (InteractionTypeUserScoreCoin) what they earned: for an action (the
 * score's user_action) or from a user they referred.
 */
final class RewardsApi {
    static final int COIN_SWAG_TYPE = 5;
    static final int PAGE_SIZE = 20;
    /**
     * The app's user actions (CoinManager) -> Interaction.coinInteractionType ordinals: post 3,
     * share 5, video 6, article 7, song 8, merchandise 9, comment 10, like 11.
     */
    private static final Map<Integer, Integer> COIN_ACTIONS = Map.of(3, 4, 5, 14, 6, 15, 7, 11, 8, 7, 9, 0, 10, 3, 11, 6);

    private final Store store;
    private final Views views;

    RewardsApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    // Coins and score ----------------------------------------------------------------------------

    /**
     * PUT /users/{id}/swag {"points"}: adds points to the user's coins (negative:
     * the user spends them, only their own and only what they have; positive: a reward, also to
     * another user who referred them).
     */
    Object changeCoins(Call call) {
        JsonObject user = found(call, call.id("id"));
        double points = Json.dbl(call.body, "points", Double.NaN);
        if (Double.isNaN(points)) {
            throw ApiError.fields(422, Map.of("points", "The number of coins is missing."));
        }
        boolean self = Json.str(user, "_id").equals(call.userId());
        if (points < 0 && !self) {
            throw ApiError.status(403, "You can only spend your own coins.");
        }
        double balance = Json.dbl(user, "coin_balance", 0);
        if (balance + points < 0) {
            throw ApiError.status(422, "Not enough " + coinsName() + ": you have " + Json.number(balance) + ".");
        }
        user.add("coin_balance", Json.number(balance + points));
        if (points > 0 && !self) {
            notifyEarned(user, points, 12, call.user);
        }
        return wallet(user);
    }

    /** Tells the user what they earned (user_points) and for what (action, an Interaction.coinInteractionType ordinal). */
    private void notifyEarned(JsonObject user, double points, int action, JsonObject from) {
        JsonObject fields = new JsonObject();
        fields.addProperty("quantity", points);
        fields.addProperty("user_points", points);
        fields.addProperty("action", action);
        store.notify(Json.str(user, "_id"), "InteractionTypeUserScoreCoin", from, fields);
    }

    /** PUT /users/{id}/score {"points", "user_action"}: the user's score, which sets their level. */
    Object changeScore(Call call) {
        JsonObject user = found(call, call.id("id"));
        double points = Json.dbl(call.body, "points", 0);
        if (points < 0) {
            throw ApiError.status(422, "A score only grows.");
        }
        user.add("score", Json.number(Json.dbl(user, "score", 0) + points));
        Integer action = COIN_ACTIONS.get(call.intParam("user_action", -1));
        if (points > 0 && action != null) {
            notifyEarned(user, points, action, null);
        }
        return wallet(user);
    }

    /** GET /users/{id}/swags: the user's coins, then the gifts they were given, newest first. */
    Object userSwags(Call call) {
        JsonObject user = found(call, call.id("id"));
        List<JsonObject> out = new ArrayList<>();
        out.add(wallet(user));
        List<JsonObject> gifts = store.rows("user_swags", s -> Json.str(user, "_id").equals(Json.str(s, "$user")));
        gifts.sort(Json.byTime("created_at").reversed());
        for (JsonObject gift : gifts) {
            out.add(userSwag(gift));
        }
        return call.page(out, PAGE_SIZE);
    }

    /**
     * POST /users/{id}/swags {"type", "quantity", "swag_id", "message"}: with a swag id the
     * caller gives the user that gift (paid for before) and the user is told; type 5 without one
     * is the user's coin swag.
     */
    Object addSwag(Call call) {
        JsonObject user = found(call, call.id("id"));
        String swagId = call.param("swag_id");
        if (swagId == null) {
            if (call.intParam("type", -1) != COIN_SWAG_TYPE) {
                throw ApiError.fields(422, Map.of("swag_id", "Which gift?"));
            }
            return wallet(user);
        }
        JsonObject swag = store.row("swags", swagId);
        if (swag == null) {
            throw ApiError.notFound("Gift " + swagId);
        }
        if (Json.str(user, "_id").equals(call.userId())) {
            throw ApiError.status(422, "Gifts are for other users.");
        }
        int quantity = Math.max(1, call.intParam("quantity", 1));
        JsonObject gift = new JsonObject();
        gift.addProperty("$user", Json.str(user, "_id"));
        gift.addProperty("$swag", swagId);
        gift.addProperty("$from", call.userId());
        gift.addProperty("quantity", String.valueOf(quantity));
        gift.addProperty("message", call.param("message"));
        store.insert("user_swags", gift);
        JsonObject fields = new JsonObject();
        fields.addProperty("$swag", swagId);
        fields.addProperty("quantity", quantity);
        fields.addProperty("text", call.param("message"));
        store.notify(Json.str(user, "_id"), "InteractionTypeGift", call.user, fields);
        return new Router.Reply(201, userSwag(gift));
    }

    /** GET /swags: the gifts on offer, cheapest first. */
    Object swags(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject swag : store.rows("swags", s -> Json.integer(s, "type", 0) != COIN_SWAG_TYPE)) {
            out.add(Store.publicCopy(swag));
        }
        out.sort(Comparator.comparingDouble(s -> Json.dbl(s, "price", 0)));
        return call.page(out, PAGE_SIZE);
    }

    // Unlocked content -----------------------------------------------------------------------------

    /**
     * POST /users/{id}/unlocked_contents/{content}: the user unlocked a card, topic or overlay
     * (with coins or a purchase the app made).
     */
    Object unlock(Call call) {
        call.requireSelf(call.id("id"));
        String content = call.id("content");
        boolean known = views.cardByIdOrContent(content) != null || store.row("overlays", content) != null;
        // a card bought in the store is unlocked under its product id
        for (JsonObject card : store.rows("cards")) {
            known |= content.equals(Json.str(Json.object(card, "in_app_purchase"), "android_product_id"));
        }
        for (JsonElement t : Json.array(store.featuredFeeds, "featured_feeds")) {
            String topic = Json.str(t.getAsJsonObject(), "_id");
            // a topic is unlocked under "featuredfeed_<id>" (FeaturedFeeds.getIDWithName)
            known |= content.equals(topic) || content.equals("featuredfeed_" + topic);
        }
        if (!known) {
            throw ApiError.notFound("Content " + content);
        }
        Store.setMember(call.user, "unlocked_contents", content, true);
        JsonObject out = new JsonObject();
        out.add("unlocked_contents", call.user.get("unlocked_contents").deepCopy());
        return out;
    }

    // Rewards, deals, challenges, polls ----------------------------------------------------------

    /**
     * POST /users/{id}/rewards {"card_id"}: redeems a reward or deal card: not after it ended
     * (406), not when none are left or the user has redeemed it as often as allowed (422); its
     * point cost comes off the user's coins.
     */
    Object redeem(Call call) {
        call.requireSelf(call.id("id"));
        JsonObject card = views.cardByIdOrContent(required(call, "card_id"));
        if (card == null) {
            throw ApiError.notFound("Card " + call.param("card_id"));
        }
        String type = Json.str(card, "type");
        if (!"reward".equals(type) && !"deal".equals(type)) {
            throw ApiError.status(422, "Only rewards and deals are redeemed.");
        }
        JsonObject content = Json.object(card, "content");
        Instant end = Json.time(Json.str(card, "end_date"));
        if (end != null && !Instant.now().isBefore(end)) {
            String text = Json.str(content, "deal_expired_text");
            throw ApiError.status(406, text != null ? text : "This offer has ended.");
        }
        if (content.has("quantity_available") && Json.integer(content, "quantity_available", 0) <= 0) {
            String text = Json.str(content, "sold_out_text");
            throw ApiError.status(422, text != null ? text : "None are left.");
        }
        String cardId = Json.str(card, "_id");
        int max = Json.integer(content, "max_redemption_per_user", 0);
        int mine = store.rows("redemptions", r -> cardId.equals(Json.str(r, "card_id")) && call.userId().equals(Json.str(r, "$user"))).size();
        if (max > 0 && mine >= max) {
            throw ApiError.status(422, "You have redeemed this " + max + (max == 1 ? " time" : " times") + ", the most allowed.");
        }
        double cost = Json.dbl(content, "point_cost", 0);
        double balance = Json.dbl(call.user, "coin_balance", 0);
        if (cost > balance) {
            throw ApiError.status(422, "Not enough " + coinsName() + ": this costs " + Json.number(cost) + ".");
        }
        call.user.add("coin_balance", Json.number(balance - cost));
        if (content.has("quantity_available")) {
            content.addProperty("quantity_available", Json.integer(content, "quantity_available", 0) - 1);
        }
        JsonObject redemption = new JsonObject();
        redemption.addProperty("card_id", cardId);
        redemption.addProperty("$user", call.userId());
        redemption.addProperty("point_cost", cost);
        store.insert("redemptions", redemption);
        JsonObject out = new JsonObject();
        out.addProperty("status", "redeemed");
        out.addProperty("redemptions", mine + 1);
        out.add("coin_balance", call.user.get("coin_balance"));
        out.add("card", views.card(card, call.user));
        return out;
    }

    /**
     * POST /cards/{id}/completions {"card_type"}: the user completed a challenge, quiz or poll;
     * their attempts are counted against the card's daily and overall caps.
     */
    Object complete(Call call) {
        JsonObject card = views.cardByIdOrContent(call.id("id"));
        if (card == null) {
            throw ApiError.notFound("Card " + call.id("id"));
        }
        String cardId = Json.str(card, "_id");
        JsonObject content = Json.object(card, "content");
        JsonObject user = call.user;
        JsonArray attempts = user.has("user_attempts") ? user.getAsJsonArray("user_attempts") : new JsonArray();
        user.add("user_attempts", attempts);
        JsonObject dates = Json.object(user, "$attempt_dates");
        if (dates == null) {
            dates = new JsonObject();
            user.add("$attempt_dates", dates);
        }
        JsonObject entry = null;
        for (JsonElement e : attempts) {
            if (cardId.equals(Json.str(e.getAsJsonObject(), "card_id"))) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("card_id", cardId);
            entry.addProperty("attempts_today", 0);
            entry.addProperty("total_attempts", 0);
            attempts.add(entry);
        }
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        int todayCount = today.equals(Json.str(dates, cardId)) ? Json.integer(entry, "attempts_today", 0) : 0;
        int total = Json.integer(entry, "total_attempts", 0);
        int dailyCap = Json.integer(content, "per_user_daily_participation_cap", 0);
        int cap = Json.integer(content, "per_user_participation_cap", 0);
        if (cap > 0 && total >= cap) {
            throw ApiError.status(422, "You have taken part the most times allowed.");
        }
        if (dailyCap > 0 && todayCount >= dailyCap) {
            throw ApiError.status(422, "You have taken part the most times allowed today.");
        }
        entry.addProperty("attempts_today", todayCount + 1);
        entry.addProperty("total_attempts", total + 1);
        dates.addProperty(cardId, today);
        Store.setMember(user, "completed_feeds", cardId, true);
        JsonObject out = new JsonObject();
        out.add("user_attempts", attempts.deepCopy());
        return out;
    }

    /**
     * POST /polls/{id}/votes {"poll_option_id"}: the user's vote (a new one replaces theirs);
     * the answer is the options with their shares now.
     */
    Object vote(Call call) {
        JsonObject card = views.cardByIdOrContent(call.id("id"));
        if (card == null || !"poll".equals(Json.str(card, "type"))) {
            throw ApiError.notFound("Poll " + call.id("id"));
        }
        String option = required(call, "poll_option_id");
        boolean known = false;
        for (JsonElement o : Json.array(Json.object(card, "content"), "options")) {
            known |= option.equals(Json.str(o.getAsJsonObject(), "_id"));
        }
        if (!known) {
            throw ApiError.fields(422, Map.of("poll_option_id", "The poll has no such option."));
        }
        JsonObject votes = Json.object(card, "$votes");
        if (votes == null) {
            votes = new JsonObject();
            card.add("$votes", votes);
        }
        votes.addProperty(call.userId(), option);
        JsonObject out = new JsonObject();
        out.add("options", Json.object(views.card(card, call.user), "content").get("options"));
        return out;
    }

    // ------------------------------------------------------------------------------------------

    /** The user's coins as their coin swag. */
    private JsonObject wallet(JsonObject user) {
        List<JsonObject> coins = store.rows("swags", s -> Json.integer(s, "type", 0) == COIN_SWAG_TYPE);
        String balance = Json.number(Json.dbl(user, "coin_balance", 0)).getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("_id", "coins-" + Json.str(user, "_id"));
        out.add("swag", coins.isEmpty() ? null : Store.publicCopy(coins.get(0)));
        out.addProperty("quantity", balance);
        out.addProperty("coin_balance", balance);
        out.addProperty("score", Json.number(Json.dbl(user, "score", 0)).getAsString());
        out.addProperty("_create_date", Json.str(user, "created_at"));
        return out;
    }

    private JsonObject userSwag(JsonObject gift) {
        JsonObject out = new JsonObject();
        out.addProperty("_id", Json.str(gift, "_id"));
        JsonObject swag = store.row("swags", Json.str(gift, "$swag"));
        out.add("swag", swag == null ? null : Store.publicCopy(swag));
        out.addProperty("quantity", Json.str(gift, "quantity"));
        out.addProperty("_create_date", Json.str(gift, "created_at"));
        out.addProperty("_expires", Json.str(gift, "expires"));
        out.addProperty("message", Json.str(gift, "message"));
        JsonObject from = store.user(Json.str(gift, "$from"));
        out.addProperty("from", from == null ? null : Json.str(from, "username"));
        return out;
    }

    private JsonObject found(Call call, String id) {
        JsonObject user = "me".equals(id) ? call.user : store.userByIdOrName(id);
        if (user == null) {
            throw ApiError.text(404, "User Not Found");
        }
        return user;
    }

    private String coinsName() {
        String name = Json.str(store.client, "coins_name");
        return name == null ? "coins" : name.toLowerCase();
    }

    private static String required(Call call, String name) {
        String value = call.param(name);
        if (value == null) {
            throw ApiError.fields(422, Map.of(name, name + " is missing."));
        }
        return value;
    }
}
