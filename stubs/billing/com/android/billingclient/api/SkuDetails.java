/* Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing, v4 API shape); written for this
 * project from its callers. The store sends a product's details as JSON; this reads the fields the app uses. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it: id, type, localized price, title and description. */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
        if (getSku().isEmpty()) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    /** The price as the store shows it, with its currency, e.g. "$4.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** The price in millionths of the currency unit: 4990000 for 4.99. */
    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    /** ISO 4217 code of the price's currency. */
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
