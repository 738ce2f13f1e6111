/*
 * Represents a genre as an id and a name. It may also carry access, unlock, SKU, product and
 * purchase details copied from a NewsFeedItem. PARSER logs the raw JSON under the tag "GenreList"
 * before parsing it into a GenreItem through Gson. Only id and name are exposed fields, so parsed
 * or (id, name)-built items keep null access, sku and productId, unlockType 0 and both flags
 * false.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.json.JSONObject;

public class GenreItem extends Response {

    public static final APIParsingModule<GenreItem> PARSER = new APIParsingModule<GenreItem>() {
        @Override
        public final GenreItem parse(RequestType type, JSONObject json, RestError error) {
            if (json != null) {
                // Logged only when json is non-null, so a missing body skips logging but is still
                // passed to parseGson.
                AppUtils.printLongMessage("GenreList", json.toString());
            }

            return parseGson(json, error, GenreItem.class);
        }
    };
    @Expose
    private int id;
    @Expose
    private String name;
    private NewsFeedItemAccess access;
    private int unlockType;
    private boolean isRestrictedByAgeOrGender;
    private String productId;
    private BillingManager.Sku sku;
    private boolean purchased;

    /**
     * Sets only id and name; the purchase and access fields keep their defaults.
     */
    public GenreItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public GenreItem(NewsFeedItem newsFeedItem) {
        // Integer.parseInt throws NumberFormatException when the feed item's id is null or not a
        // decimal integer; for example, "42" gives 42.
        this.id = Integer.parseInt(newsFeedItem.getId());
        // The title is resolved with the application context from AppDelegate at construction and
        // is not updated later.
        this.name = newsFeedItem.getDisplayTitle(AppDelegate.getAppContext());
        this.unlockType = newsFeedItem.getUnlockType();
        this.access = newsFeedItem.getAccess();
        this.sku = newsFeedItem.getSku();
        this.isRestrictedByAgeOrGender = newsFeedItem.isRestrictedByAgeOrGender();
        this.productId = newsFeedItem.getProductId();
        this.purchased = newsFeedItem.isPurchased();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public BillingManager.Sku getSku() {
        return sku;
    }

    public void setSku(BillingManager.Sku sku) {
        this.sku = sku;
    }

    public boolean isRestrictedByAgeOrGender() {
        return isRestrictedByAgeOrGender;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
