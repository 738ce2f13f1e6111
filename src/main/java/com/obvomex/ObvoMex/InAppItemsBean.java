package com.obvomex.ObvoMex;

import java.util.HashMap;

/**
 * The "inapp" products the user owns, by product id, shared by the screens that show purchasable cards. Null until
 * the store has been asked (BillingManager.requestGetPurchases); screens then add what is bought meanwhile.
 */
public class InAppItemsBean {

    private static InAppItemsBean instance;

    private HashMap<String, BillingManager.Sku> purchasedItems;

    private InAppItemsBean() {
    }

    public static synchronized InAppItemsBean getInstance() {
        if (instance == null) {
            instance = new InAppItemsBean();
        }
        return instance;
    }

    public HashMap<String, BillingManager.Sku> getPurchasedItems() {
        return purchasedItems;
    }

    public void setPurchasedItems(HashMap<String, BillingManager.Sku> purchasedItems) {
        this.purchasedItems = purchasedItems;
    }
}
