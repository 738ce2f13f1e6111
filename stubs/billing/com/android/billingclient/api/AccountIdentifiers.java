/* Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient:billing, v4 API shape); written
 * for this project from its callers. */
package com.android.billingclient.api;

/** The app's own account id that a purchase was made for (BillingFlowParams.Builder.setObfuscatedAccountId). */
public final class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
