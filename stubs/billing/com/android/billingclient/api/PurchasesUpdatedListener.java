/* Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing, v4 API shape);
 * written for this project from its callers. */
package com.android.billingclient.api;

import java.util.List;

/** Hears the end of a purchase flow (and purchases that change outside one). */
public interface PurchasesUpdatedListener {

    /** purchases is null unless the result is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
