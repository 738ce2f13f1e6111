/* Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient:billing, v4 API shape);
 * written for this project from its callers. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    /** purchases is never null; it is empty when the result is not OK. */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
