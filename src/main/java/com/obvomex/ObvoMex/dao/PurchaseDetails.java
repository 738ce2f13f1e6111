/*
 * Plain holder for a purchase token, a numeric subscription type and a subscription name, with no
 * validation or defaults beyond Java's null and 0.
 */
package com.obvomex.ObvoMex.dao;

public class PurchaseDetails {

    private String purchaseToken;
    private int subscriptionType;
    private String subs_name;


    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSubs_name() {
        return subs_name;
    }

    public void setSubs_name(String subs_name) {
        this.subs_name = subs_name;
    }

    @Override
    public String toString() {
        // Prints all three fields on one line, including the full purchase token and literal
        // "null" for unset strings.
        return "PurchaseDetails{" +
                "purchaseToken='" + purchaseToken + '\'' +
                ", subscriptionType=" + subscriptionType +
                ", subs_name='" + subs_name + '\'' +
                '}';
    }
}
