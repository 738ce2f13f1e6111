/* Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient:billing, v4 API shape); written
 * for this project from its callers. */
package com.android.billingclient.api;

/** What a purchase flow sells (SkuDetails from querySkuDetailsAsync) and for which account of the app. */
public final class BillingFlowParams {

    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** Stored with the purchase and given back by Purchase.getAccountIdentifiers(). */
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            return new BillingFlowParams(skuDetails, obfuscatedAccountId);
        }
    }
}
