/* Stand-in for the app's community API server: subscriptions and packages, merchandise, concert tickets, cards and payments. */
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What users buy. Store purchases (subscriptions, packages) are recorded as the app reports them
 * but grant nothing: this server cannot check a store receipt, so a user's subscription stays what
 * it was. Seats and merchandise are held for the community's item_lock_time minutes while the
 * order is filled in, and count against what is left until released or expired. A payment is
 * recorded against a hold still in force (the card itself is checked by the app's card service);
 * cards are kept masked.
 */
final class CommerceApi {
    private static final int DEFAULT_LOCK_MINUTES = 10;

    private final Store store;
    private final Views views;

    CommerceApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    // Subscriptions --------------------------------------------------------------------------------

    /** GET /subscriptions: where users change their plan. */
    Object subscription(Call call) {
        return Store.publicCopy(store.subscription);
    }

    /** GET /package_plans: the active packages, by rank. */
    Object packagePlans(Call call) {
        List<JsonObject> plans = store.rows("package_plans", p -> "true".equals(Json.str(p, "is_active")));
        plans.sort(Comparator.comparingLong(p -> (long) Json.dbl(p, "package_rank", 0)));
        JsonArray out = new JsonArray();
        plans.forEach(p -> out.add(Store.publicCopy(p)));
        return Json.wrap("package_plans", out);
    }

    /**
     * POST /users/me/subscriptions {"receipt", "subscription_type", "product_name", ...}: a store
     * subscription the app reports, recorded once per receipt.
     */
    Object reportSubscription(Call call) {
        JsonObject purchase = recordPurchase(call, "subscription", "product_name");
        purchase.addProperty("subscription_type", call.param("subscription_type"));
        purchase.addProperty("coupon_code", call.param("coupon_code"));
        purchase.addProperty("fixed_price_start_date", call.param("fixed_price_start_date"));
        purchase.addProperty("fixed_price_end_date", call.param("fixed_price_end_date"));
        purchase.addProperty("payment_mode", call.param("payment_mode"));
        return subscriptionState(call, purchase);
    }

    /**
     * POST /users/me/package_purchases {"package_id", "product_id", "plan_type", "receipt", ...}: a
     * package bought in the store; the product must be one of the package's.
     */
    Object reportPackagePurchase(Call call) {
        JsonObject plan = store.row("package_plans", call.param("package_id"));
        if (plan == null) {
            throw ApiError.notFound("Package " + call.param("package_id"));
        }
        String product = call.param("product_id");
        boolean known = false;
        for (Map.Entry<String, JsonElement> period : Json.object(plan, "plan") == null ? List.<Map.Entry<String, JsonElement>>of()
                : Json.object(plan, "plan").entrySet()) {
            known |= period.getValue().isJsonObject() && String.valueOf(product).equals(Json.str(period.getValue().getAsJsonObject(), "android_product_id"));
        }
        if (!known) {
            throw ApiError.fields(422, Map.of("product_id", "That product is not part of " + Json.str(plan, "title") + "."));
        }
        JsonObject purchase = recordPurchase(call, "package", "product_id");
        purchase.addProperty("package_id", Json.str(plan, "_id"));
        purchase.addProperty("title", Json.str(plan, "title"));
        purchase.addProperty("plan_type", call.param("plan_type"));
        purchase.addProperty("merchandise_enabled", call.boolParam("merchandise_enabled"));
        purchase.addProperty("fixed_period_start_date", call.param("fixed_period_start_date"));
        purchase.addProperty("fixed_period_end_date", call.param("fixed_period_end_date"));
        return subscriptionState(call, purchase);
    }

    /** GET /users/me/alternate_subscription: whether the user holds a subscription bought on the web. */
    Object alternateSubscription(Call call) {
        JsonObject web = Json.object(call.user, "$subscription");
        JsonObject out = new JsonObject();
        out.addProperty("is_obvomex_vip", web != null && "web".equals(Json.str(web, "source")) && Views.isActive(web));
        return out;
    }

    // Merchandise --------------------------------------------------------------------------------

    /** GET /merchandise/{content}: the product with what is left of each variant combination. */
    Object product(Call call) {
        JsonObject product = productOf(call.id("id"));
        JsonObject detail = Store.publicCopy(product);
        JsonArray shown = Json.array(detail, "variant_combinations");
        JsonArray raw = Json.array(product, "variant_combinations");
        for (int i = 0; i < raw.size(); i++) {
            shown.get(i).getAsJsonObject().addProperty("inventory", remaining(raw.get(i).getAsJsonObject()));
        }
        return Json.wrap("product_detail_with_variant", detail);
    }

    /**
     * GET /merchandise/availability?combinations=1,2: what is left of each, in all and for the
     * caller (no more than is left in all).
     */
    Object availability(Call call) {
        String ids = call.param("combinations");
        if (ids == null) {
            throw ApiError.fields(422, Map.of("combinations", "Which variant combinations?"));
        }
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject combination = combination(id.trim());
            JsonObject info = new JsonObject();
            info.addProperty("id", Integer.parseInt(id.trim()));
            info.addProperty("total_remaining_inventory", remaining(combination));
            info.addProperty("remaining_combination_per_user", remainingForUser(combination, call.userId()));
            out.add(info);
        }
        return Json.wrap("combination_info", out);
    }

    /**
     * POST /merchandise_blocks {"variant_combination_id", "quantity"}: holds the items while the
     * order is filled in; the answer's purchase_id names the hold.
     */
    Object holdMerchandise(Call call) {
        String id = call.param("variant_combination_id");
        JsonObject combination = combination(id);
        int quantity = quantity(call.param("quantity"));
        int left = remaining(combination);
        if (quantity > left) {
            throw ApiError.status(422, left == 0 ? "This item is sold out." : "Only " + left + " left.");
        }
        int mine = remainingForUser(combination, call.userId());
        if (quantity > mine) {
            throw ApiError.status(422, "You can buy " + mine + " more of this item.");
        }
        JsonObject hold = new JsonObject();
        hold.addProperty("$user", call.userId());
        hold.addProperty("variant_combination_id", id);
        hold.addProperty("quantity", quantity);
        hold.addProperty("price", Json.str(combination, "price"));
        hold.addProperty("status", "held");
        hold.addProperty("expires_at", Json.iso(Instant.now().plusSeconds(60L * lockMinutes())));
        store.insert("merchandise_blocks", hold);
        JsonObject out = new JsonObject();
        out.addProperty("purchase_id", Json.str(hold, "_id"));
        out.addProperty("expires_at", Json.str(hold, "expires_at"));
        return out;
    }

    /** DELETE /merchandise_blocks/{id}: the user lets their hold go. */
    Object releaseMerchandise(Call call) {
        JsonObject hold = ownHold(call, "merchandise_blocks", call.id("id"));
        hold.addProperty("status", "released");
        JsonObject out = new JsonObject();
        out.addProperty("purchase_id", Json.str(hold, "_id"));
        out.addProperty("status", "released");
        return out;
    }

    // Concerts -------------------------------------------------------------------------------------

    /** GET /cards/{content}/concerts: the coming dates of a ticket card, with the tickets left for the caller. */
    Object concerts(Call call) {
        String content = call.id("id");
        JsonObject card = views.cardByIdOrContent(content);
        String contentId = card == null ? content : Json.str(Json.object(card, "content"), "id");
        Instant now = Instant.now();
        List<JsonObject> dates = store.rows("concerts", c -> contentId.equals(Json.str(c, "$content_id"))
                && (Json.time(Json.str(c, "start_time")) == null || now.isBefore(Json.time(Json.str(c, "start_time")))));
        if (card == null && dates.isEmpty()) {
            throw ApiError.notFound("Card " + content);
        }
        dates.sort(Json.byTime("start_time"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : dates) {
            JsonObject shown = Store.publicCopy(c);
            JsonObject availability = new JsonObject();
            availability.addProperty("remaining_ticket_per_user", Math.min(seatsLeft(c), seatsLeftForUser(c, call.userId())));
            shown.add("ticket_availability", availability);
            shown.addProperty("remaining_seats", seatsLeft(c));
            out.add(shown);
        }
        return call.page(out, 100);
    }

    /** POST /seat_blocks {"concert_id", "count"}: holds seats while the order is filled in. */
    Object holdSeats(Call call) {
        JsonObject concert = store.row("concerts", call.param("concert_id"));
        if (concert == null) {
            throw ApiError.notFound("Concert " + call.param("concert_id"));
        }
        Instant start = Json.time(Json.str(concert, "start_time"));
        if (start != null && !Instant.now().isBefore(start)) {
            throw ApiError.status(422, "This concert has started.");
        }
        int count = quantity(call.param("count"));
        int left = seatsLeft(concert);
        if (count > left) {
            throw ApiError.status(422, left == 0 ? "This concert is sold out." : "Only " + left + " seats left.");
        }
        int mine = seatsLeftForUser(concert, call.userId());
        if (count > mine) {
            throw ApiError.status(422, "You can buy " + mine + " more tickets for this concert.");
        }
        JsonObject hold = new JsonObject();
        hold.addProperty("$user", call.userId());
        hold.addProperty("concert_id", Json.str(concert, "id"));
        hold.addProperty("count", count);
        hold.addProperty("price", Json.str(concert, "price"));
        hold.addProperty("status", "held");
        hold.addProperty("expires_at", Json.iso(Instant.now().plusSeconds(60L * lockMinutes())));
        store.insert("seat_blocks", hold);
        JsonObject out = new JsonObject();
        out.addProperty("seat_id", Json.str(hold, "id"));
        out.addProperty("expires_at", Json.str(hold, "expires_at"));
        return out;
    }

    /** DELETE /seat_blocks/{id}: the user lets their seats go. */
    Object releaseSeats(Call call) {
        JsonObject hold = ownHold(call, "seat_blocks", call.id("id"));
        hold.addProperty("status", "released");
        JsonObject out = new JsonObject();
        out.addProperty("seat_id", Json.str(hold, "id"));
        return out;
    }

    // Cards and payments ---------------------------------------------------------------------------

    /** GET /users/me/credit_cards: the user's saved card, masked (null when none). */
    Object creditCards(Call call) {
        List<JsonObject> cards = store.rows("credit_cards", c -> call.userId().equals(Json.str(c, "$user")) && Json.bool(c, "$saved"));
        JsonObject out = new JsonObject();
        out.add("card", cards.isEmpty() ? null : Store.publicCopy(cards.get(cards.size() - 1)));
        return out;
    }

    /**
     * POST /users/me/credit_cards {"card_token", "save"}: a card token from the card service,
     * kept for the payment (and listed when saved); only its last four characters are shown.
     */
    Object saveCreditCard(Call call) {
        String token = call.param("card_token");
        if (token == null || !token.startsWith("tok_") || token.length() < 8) {
            throw ApiError.fields(422, Map.of("card_token", "This is not a card token."));
        }
        String brand = token.substring(4).split("_")[0];
        JsonObject card = new JsonObject();
        card.addProperty("$user", call.userId());
        card.addProperty("$token", token);
        card.addProperty("$saved", call.boolParam("save"));
        card.addProperty("card_type", brand.matches("[a-z]+") && brand.length() > 2
                ? brand.substring(0, 1).toUpperCase(Locale.ROOT) + brand.substring(1) : "Card");
        card.addProperty("card_last4", token.substring(token.length() - 4));
        card.addProperty("name_on_card", ((Json.str(call.user, "first_name") == null ? "" : Json.str(call.user, "first_name") + " ")
                + (Json.str(call.user, "last_name") == null ? "" : Json.str(call.user, "last_name"))).trim());
        store.insert("credit_cards", card);
        return new Router.Reply(201, Store.publicCopy(card));
    }

    /** DELETE /users/me/credit_cards/{id} */
    Object deleteCreditCard(Call call) {
        JsonObject card = store.row("credit_cards", call.id("id"));
        if (card == null || !call.userId().equals(Json.str(card, "$user"))) {
            throw ApiError.notFound("Card " + call.id("id"));
        }
        store.delete("credit_cards", call.id("id"));
        JsonObject out = new JsonObject();
        out.addProperty("status", "deleted");
        return out;
    }

    /**
     * POST /payments {"seat_id" (a seat or merchandise hold), "id" (the card), "idempotency_key",
     * buyer details}: records the payment for a hold still in force (404 once it has expired);
     * the same idempotency key gives back the same payment.
     */
    Object pay(Call call) {
        return recordPayment(call, false);
    }

    /** POST /payments/zero_price: the same for free tickets, without a card. */
    Object payNothing(Call call) {
        return recordPayment(call, true);
    }

    // ------------------------------------------------------------------------------------------

    private JsonObject recordPayment(Call call, boolean free) {
        String key = call.param("idempotency_key");
        if (key != null) {
            List<JsonObject> same = store.rows("payments", p -> key.equals(Json.str(p, "$idempotency_key")) && call.userId().equals(Json.str(p, "$user")));
            if (!same.isEmpty()) {
                return Store.publicCopy(same.get(0));
            }
        }
        String holdId = call.param("seat_id");
        JsonObject hold = store.row("seat_blocks", holdId);
        String kind = "tickets";
        int quantity;
        if (hold == null) {
            hold = store.row("merchandise_blocks", holdId);
            kind = "merchandise";
        }
        if (hold == null || !call.userId().equals(Json.str(hold, "$user")) || !isHeld(hold)) {
            throw ApiError.status(404, "Your hold has expired: please start the order again.");
        }
        quantity = Json.integer(hold, "tickets".equals(kind) ? "count" : "quantity", 1);
        BigDecimal amount = new BigDecimal(Json.str(hold, "price") == null ? "0" : Json.str(hold, "price")).multiply(BigDecimal.valueOf(quantity));
        JsonObject card = null;
        if (free) {
            if (amount.signum() != 0) {
                throw ApiError.status(422, "This order is not free.");
            }
        } else {
            card = store.row("credit_cards", call.param("id"));
            if (card == null || !call.userId().equals(Json.str(card, "$user"))) {
                throw ApiError.fields(422, Map.of("id", "Choose a card to pay with."));
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("$user", call.userId());
        payment.addProperty("$idempotency_key", key);
        payment.addProperty("kind", kind);
        payment.addProperty("hold_id", holdId);
        payment.addProperty("quantity", quantity);
        payment.addProperty("amount", amount.toPlainString());
        payment.addProperty("card", card == null ? null : Json.str(card, "card_type") + " " + Json.str(card, "card_last4"));
        for (String field : new String[]{"first_name", "last_name", "email", "phone", "gender", "dob", "shipping_address", "city",
                "state", "country", "zip_code", "gift_msg"}) {
            payment.addProperty(field, call.param(field));
        }
        payment.addProperty("is_gifted", call.boolParam("is_gifted"));
        payment.addProperty("send_reciept", call.boolParam("send_reciept"));
        payment.addProperty("status", "recorded");
        store.insert("payments", payment);
        hold.addProperty("status", "paid");
        hold.addProperty("payment_id", Json.str(payment, "_id"));
        return Store.publicCopy(payment);
    }

    private JsonObject recordPurchase(Call call, String kind, String productField) {
        String receipt = call.param("receipt");
        if (receipt == null) {
            throw ApiError.fields(422, Map.of("receipt", "The store's purchase token is missing."));
        }
        for (JsonObject p : store.rows("purchases", p -> receipt.equals(Json.str(p, "$receipt")))) {
            if (!call.userId().equals(Json.str(p, "$user"))) {
                throw ApiError.status(409, "This purchase belongs to another account.");
            }
            return p;
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("$user", call.userId());
        purchase.addProperty("$receipt", receipt);
        purchase.addProperty("kind", kind);
        purchase.addProperty("product_id", call.param(productField));
        purchase.addProperty("status", "recorded, not verified");
        return store.insert("purchases", purchase);
    }

    /** The user's subscription as it stands (a reported purchase does not change it). */
    private JsonObject subscriptionState(Call call, JsonObject purchase) {
        JsonObject user = views.user(call.user, call.user);
        JsonObject out = new JsonObject();
        out.add("is_obvomex_vip", user.get("is_obvomex_vip"));
        out.add("can_access_content", user.get("can_access_content"));
        out.add("fixed_price_subscription", user.get("fixed_price_subscription"));
        out.addProperty("_id", Json.str(purchase, "_id"));
        out.addProperty("status", Json.str(purchase, "status"));
        return out;
    }

    private JsonObject productOf(String contentId) {
        for (JsonObject m : store.rows("merchandise")) {
            if (contentId.equals(Json.str(m, "$content_id"))) {
                return m;
            }
        }
        throw ApiError.notFound("Product " + contentId);
    }

    private JsonObject combination(String id) {
        if (id != null) {
            for (JsonObject m : store.rows("merchandise")) {
                for (JsonElement c : Json.array(m, "variant_combinations")) {
                    if (id.equals(Json.str(c.getAsJsonObject(), "_id"))) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        throw ApiError.notFound("Variant combination " + id);
    }

    /** Stock less the items held or sold. */
    private int remaining(JsonObject combination) {
        String id = Json.str(combination, "_id");
        int taken = 0;
        for (JsonObject h : store.rows("merchandise_blocks", h -> id.equals(Json.str(h, "variant_combination_id")) && counts(h))) {
            taken += Json.integer(h, "quantity", 0);
        }
        return Math.max(0, Json.integer(combination, "$stock", 0) - taken);
    }

    private int remainingForUser(JsonObject combination, String userId) {
        String id = Json.str(combination, "_id");
        int max = Json.integer(combination, "max_qty_user_can_buy", 0);
        int mine = 0;
        for (JsonObject h : store.rows("merchandise_blocks", h -> id.equals(Json.str(h, "variant_combination_id"))
                && String.valueOf(userId).equals(Json.str(h, "$user")) && counts(h))) {
            mine += Json.integer(h, "quantity", 0);
        }
        return max <= 0 ? remaining(combination) : Math.min(remaining(combination), Math.max(0, max - mine));
    }

    private int seatsLeft(JsonObject concert) {
        String id = Json.str(concert, "id");
        int taken = 0;
        for (JsonObject h : store.rows("seat_blocks", h -> id.equals(Json.str(h, "concert_id")) && counts(h))) {
            taken += Json.integer(h, "count", 0);
        }
        return Math.max(0, Json.integer(concert, "$seats", 0) - taken);
    }

    private int seatsLeftForUser(JsonObject concert, String userId) {
        String id = Json.str(concert, "id");
        int max = Json.integer(concert, "$per_user_limit", 0);
        int mine = 0;
        for (JsonObject h : store.rows("seat_blocks", h -> id.equals(Json.str(h, "concert_id"))
                && String.valueOf(userId).equals(Json.str(h, "$user")) && counts(h))) {
            mine += Json.integer(h, "count", 0);
        }
        return max <= 0 ? seatsLeft(concert) : Math.max(0, max - mine);
    }

    /** A hold counts while it is in force, and for good once paid. */
    private static boolean counts(JsonObject hold) {
        return "paid".equals(Json.str(hold, "status")) || isHeld(hold);
    }

    private static boolean isHeld(JsonObject hold) {
        Instant expires = Json.time(Json.str(hold, "expires_at"));
        return "held".equals(Json.str(hold, "status")) && expires != null && Instant.now().isBefore(expires);
    }

    private JsonObject ownHold(Call call, String table, String id) {
        JsonObject hold = store.row(table, id);
        if (hold == null || !call.userId().equals(Json.str(hold, "$user"))) {
            throw ApiError.notFound("Hold " + id);
        }
        if (!"held".equals(Json.str(hold, "status"))) {
            throw ApiError.status(422, "This hold is " + Json.str(hold, "status") + ".");
        }
        return hold;
    }

    private int lockMinutes() {
        int minutes = Json.integer(store.community, "item_lock_time", DEFAULT_LOCK_MINUTES);
        return minutes > 0 ? minutes : DEFAULT_LOCK_MINUTES;
    }

    private static int quantity(String text) {
        try {
            int n = text == null ? 0 : Integer.parseInt(text.trim());
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw ApiError.fields(422, Map.of("quantity", "Choose how many (1 or more)."));
    }
}
