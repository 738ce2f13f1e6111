/* Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing, v4 API
 * shape); written for this project from its callers. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
