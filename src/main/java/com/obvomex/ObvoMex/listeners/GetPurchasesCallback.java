package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.dao.PurchaseDetails;

/**
 * The answer of PurchaseUtils.getUserPurchases: the user's VIP subscription bought in the store, or null when there
 * is none to restore.
 */
public interface GetPurchasesCallback {
    void gotPurchasesInformationCallback(PurchaseDetails purchaseDetails);
}
